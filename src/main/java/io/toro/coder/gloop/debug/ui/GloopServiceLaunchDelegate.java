/*
 * Runs a Gloop service from a launch configuration, in normal or debug mode. findConfig reuses or
 * creates the configuration for a service path and flags it to prompt for input when the service
 * declares inputs. preLaunchCheck then either shows that input dialog or validates the service,
 * asking the user only when errors appear. launch gathers breakpoints in debug mode and starts a
 * session through the shared debugger with a GloopServiceRunRequest holding the input model and
 * converted breakpoints. It then attaches a console to the service process and resumes.
 * Configuration attributes carry the service path, the prompt flag and the input model between
 * these steps.
 */
package io.toro.coder.gloop.debug.ui;

import com.google.common.base.Preconditions;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.debug.debugger.CoderDebugger;
import io.toro.coder.debug.debugger.CoderDebuggerException;
import io.toro.coder.debug.model.CoderDebugSession;
import io.toro.coder.debug.ui.CoderDebugUIPlugin;
import io.toro.coder.debug.util.DebugUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.debug.GloopDebuggerHandler;
import io.toro.coder.gloop.debug.model.GloopServiceProcess;
import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;
import io.toro.coder.gloop.debug.ui.console.GloopConsole;
import io.toro.coder.gloop.ui.serviceviewer.validation.GloopServiceValidator;
import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJob;
import io.toro.coder.job.ui.CoderUIJobRunner;
import io.toro.coder.ui.text.DocumentReader;
import io.toro.gloop.develop.model.GloopServiceDetails;
import io.toro.gloop.engine.EngineBreakpoint;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Launches a Gloop Service in normal or debug mode
 */
public class GloopServiceLaunchDelegate extends LaunchConfigurationDelegate {

    private static final Logger logger = LoggerFactory.getLogger(GloopServiceLaunchDelegate.class);

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        // Stays null when the configuration has no input model, and the run request then carries a
        // null input.
        String inputModel = null;

        if (configuration.hasAttribute("gloopInputModel")) {
            inputModel = configuration.getAttribute("gloopInputModel", StringUtils.EMPTY);
        }

        CoderDebugger debugger = CoderServiceUtil.getBundleService(CoderDebugger.class);
        List<GloopStepBreakpoint> breakpoints;
        // Breakpoints are gathered only in debug mode and only for the service path stored on the
        // configuration. A normal-mode run therefore ignores every breakpoint.
        if (ILaunchManager.DEBUG_MODE.equals(mode) && configuration.hasAttribute("io.toro.coder.debug.servicePath")) {
            breakpoints = DebugUtil.getBreakpoints(configuration.getAttribute("io.toro.coder.debug.servicePath", ""),
                    "io.toro.coder.gloop.debug.GloopDebugModel", true);
        } else {
            // Without debug mode or a service path, no breakpoints are passed
            breakpoints = Collections.emptyList();
        }

        try {
            // The session is opened with a Gloop handler and a request that converts the
            // breakpoints to engine form when it is built.
            CoderDebugSession debugSession = debugger.debug(launch, mode, new GloopDebuggerHandler(),
                    new GloopServiceRunRequest(inputModel, breakpoints));

            // A console is attached only if the launch holds a Gloop service process. Its stream
            // proxy is switched on before the console is created.
            DebugUtil.getProcess(launch, GloopServiceProcess.class).ifPresent(process -> {
                process.setActiveStreamProxy(true);
                GloopConsole console = new GloopConsole(process);
                CoderDebugUIPlugin.getConsoleManager().addConsole(console);
            });

            // Emit a Resume event
            debugger.resume(debugSession);
        } catch (CoderDebuggerException e) {
            StatusManager statusManager = StatusManager.getManager();
            // A debugger failure is shown to the user and logged, then rethrown as a CoreException
            // so the launch framework also sees the launch fail.
            IStatus multiStatus = ExceptionUtil.createMultiStatus("Launch failed", e);
            statusManager.handle(multiStatus, StatusManager.SHOW | StatusManager.LOG);
            throw new CoreException(new Status(IStatus.ERROR, "io.toro.coder.gloop.debug", e.getMessage()));
        }
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        boolean valid = super.preLaunchCheck(configuration, mode, monitor);
        // The flag set by findConfig picks the branch: services with inputs show the input dialog
        // instead of being validated, and all others go through validateLaunch.
        if (configuration.getAttribute("showGloopInputDialog", false)) {
            // The shell is passed as a lambda rather than fetched here.
            GloopServiceLaunchInputDialog dlg = new GloopServiceLaunchInputDialog(() -> PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow()
                    .getShell(), configuration, mode);
            if (PlatformUI.isWorkbenchRunning()) {
                // syncExec runs the open call on the UI thread and waits for it to return before
                // the return code is read. Without a running workbench, the dialog is not opened.
                PlatformUI.getWorkbench().getDisplay().syncExec(() -> dlg.open());
            }
            // Only an OK return code lets the launch go ahead.
            valid = dlg.getReturnCode() == InputDialog.OK;
        } else {
            valid = validateLaunch(configuration, mode, monitor);
        }

        return valid;
    }

    /**
     * Launches a service based on an existing {@link IFile}
     * 
     * @param gloopFile
     * @param mode
     */
    public static void launchFromFile(IFile gloopFile, String mode) {
        // The file's full workspace path serves as the service path stored on configurations.
        final String servicePath = gloopFile.getFullPath().toString();
        ILaunchConfiguration config = findConfig(servicePath);
        try {
            // A launch failure is only logged, so callers see no error.
            config.launch(mode, null);
        } catch (CoreException e) {
            logger.error("Launch from file '" + gloopFile.getFullPath() + "' failed", e);
        }
    }

    /**
     * Returns the first configuration of the Gloop service launch type whose service path
     * attribute equals the given path; otherwise creates, flags and saves a new one. The result is
     * null when the launch type is not registered or a CoreException occurs while searching or
     * saving. SneakyThrows lets other checked exceptions escape without a throws clause.
     */
    @SneakyThrows
    public static ILaunchConfiguration findConfig(String servicePath) {
        // A null path fails at once with NullPointerException.
        Preconditions.checkNotNull(servicePath, "null servicePath");

        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType configType = launchManager
                .getLaunchConfigurationType("io.toro.coder.gloop.debug.GloopServiceLaunchConfigurationType");
        ILaunchConfiguration config = null;

        if (configType != null) {
            try {
                // Look for existing configurations matching this servicePath
                for (ILaunchConfiguration conf : launchManager.getLaunchConfigurations(configType)) {
                    // Matching is exact string equality on the stored path.
                    if (conf.getAttribute("io.toro.coder.debug.servicePath", "").equals(servicePath)) {
                        config = conf;
                        break;
                    }
                }

                // If config not found, create a new one
                if (config == null) {
                    // The launch manager turns the service's namespace into a name not yet taken.
                    // A null container stores the configuration locally rather than as a workspace
                    // file.
                    ILaunchConfigurationWorkingCopy configCopy = configType.newInstance(null,
                            launchManager.generateLaunchConfigurationName(CoderResourceUtil.getNamespace(servicePath)));
                    configCopy.setAttribute("io.toro.coder.debug.servicePath", servicePath);

                    // Check if this service requires input before launching
                    IResource serviceFile = ResourcesPlugin.getWorkspace().getRoot().findMember(servicePath);
                    // findMember gives null for a path not in the workspace, so a missing path or
                    // a non-file skips the input check. The configuration is then saved without
                    // the prompt flag, which preLaunchCheck reads as false.
                    if (serviceFile instanceof IFile && serviceFile.exists()) {
                        try (DocumentReader reader = DocumentReader.read((IFile) serviceFile)) {
                            try {
                                AbstractGloopService service = AbstractGloopService
                                        .unmarshall(reader.getDocument().get());
                                if (service != null) {
                                    // If it has an input
                                    configCopy.setAttribute("showGloopInputDialog",
                                            service.getInput().children().size() > 0);
                                }
                            } catch (GloopException glEx) {
                                // An unreadable service is reported, but the configuration is
                                // still saved, only without the prompt flag.
                                StatusManager.getManager().handle(
                                        ExceptionUtil.toStatus("Failed to read Gloop service file", glEx),
                                        StatusManager.SHOW | StatusManager.LOG);
                            }
                        }
                    }

                    // doSave persists the working copy and returns the saved configuration, which
                    // is what the method hands back.
                    config = configCopy.doSave();
                }
            } catch (CoreException e) {
                logger.error("Failed to configure launch", e);
            }
        }

        return config;
    }

    /**
     * Validates the configured service inside a job and returns the job's boolean result. It is
     * true unless validation finds a status worse than a warning and the user then does not accept
     * the dialog.
     */
    private boolean validateLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) {
        CoderJob<Boolean> job = AbstractCoderJob.createJob(subMonitor -> {
            try {
                // Each failed guard falls through to return true: no path attribute, a blank path,
                // no file found, a service that is not a GloopService, or no statuses. A launch is
                // therefore blocked only by a concrete error.
                if (configuration.hasAttribute("io.toro.coder.debug.servicePath")) {
                    String servicePath = configuration.getAttribute("io.toro.coder.debug.servicePath", "");
                    if (StringUtils.isNotBlank(servicePath)) {
                        Optional<IFile> gloopFile = CoderResourceUtil.findFile(servicePath);
                        if (gloopFile.isPresent()) {
                            GloopResolver gloopResolver = CoderGloopResolver.from(servicePath);
                            GloopResourceMetadataCache metadataCache = CoderServiceUtil
                                    .getBundleService(GloopResourceMetadataCache.class);
                            GloopServiceDetails serviceDetails = metadataCache
                                    .getGloopServiceDetails(gloopFile.get());

                            // The cached details are populated through a resolver for this path
                            // before the service is read from them.
                            serviceDetails.populateMetadata(gloopResolver);

                            AbstractGloopService abstractGloopService = serviceDetails.getService();
                            if (abstractGloopService instanceof GloopService) {
                                GloopServiceValidator validator = new GloopServiceValidator(gloopResolver);
                                validator.validate(abstractGloopService, subMonitor);

                                if (validator.hasStatus()) {
                                    List<IStatus> statuses = validator.getAllStatuses();

                                    // In IStatus ordering, severity above WARNING means ERROR or
                                    // CANCEL. Info and warning statuses alone let the launch
                                    // continue without a dialog.
                                    if (statuses.stream().anyMatch(status -> status.getSeverity() > IStatus.WARNING)) {
                                        GloopServiceLaunchInputDialog dlg = new GloopServiceLaunchInputDialog(
                                                () -> PlatformUI.getWorkbench()
                                                        .getActiveWorkbenchWindow()
                                                        .getShell(),
                                                configuration, mode);
                                        // The input dialog is reused in a mode that shows only the
                                        // validation statuses.
                                        dlg.setShowValidationStatusOnly(true);
                                        dlg.setValidationStatuses(statuses);
                                        if (PlatformUI.isWorkbenchRunning()) {
                                            PlatformUI.getWorkbench().getDisplay().syncExec(() -> dlg.open());
                                        }

                                        // Pressing OK still launches the service despite the
                                        // reported errors.
                                        return dlg.getReturnCode() == InputDialog.OK;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (CoreException e) {
                // Ignored; the launch still goes ahead
            }

            return true;
        });
        // The job runner is called on the display thread through syncExec, and the job's result is
        // read once that call returns.
        PlatformUI.getWorkbench().getDisplay()
                .syncExec(() -> CoderUIJobRunner.getInstance().runUIJob("Validating launch", null, job, true));
        return job.getResult();
    }

    /**
     * Request that is sent to the Gloop service engine when running a configuration
     */
    public static class GloopServiceRunRequest {

        /**
         * The input model text, null when the configuration has none.
         */
        private String input;
        private List<EngineBreakpoint> breakpoints;

        /**
         * Converts each step breakpoint into an EngineBreakpoint carrying its service name, line
         * number, condition and hit count. A blank condition such as "" or "  " is stored as null.
         */
        public GloopServiceRunRequest(String inputModel, List<GloopStepBreakpoint> gloopBreakpoints) {
            this.input = inputModel;
            // A new list is built here, so changes to the caller's breakpoint list after
            // construction do not reach the request.
            this.breakpoints = new ArrayList<>();
            for (GloopStepBreakpoint breakpoint : gloopBreakpoints) {
                String condition = breakpoint.getCondition();
                if (StringUtils.isBlank(condition)) {
                    condition = null;
                }

                // Convert the GloopStepBreakpoint instances to EngineBreakpoint
                this.breakpoints.add(new EngineBreakpoint(breakpoint.getServiceName(), breakpoint.getLineNumber(),
                        condition, breakpoint.getHitCount()));
            }
        }

        public String getInput() {
            return input;
        }

        public List<EngineBreakpoint> getBreakpoints() {
            // Returns the request's own list, not a copy.
            return breakpoints;
        }

    }

}
