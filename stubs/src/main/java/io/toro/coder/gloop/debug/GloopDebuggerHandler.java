// Stand-in for the Gloop debugger handler: builds the process/debug model of a Gloop service launch and runs GloopEngine.
package io.toro.coder.gloop.debug;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.debug.debugger.CoderDebugger;
import io.toro.coder.debug.debugger.CoderDebuggerException;
import io.toro.coder.debug.debugger.CoderDebuggerHandler;
import io.toro.coder.debug.model.CoderDebugSession;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.debug.model.CoderGloopDebugContext;
import io.toro.coder.gloop.debug.model.GloopServiceDebugTarget;
import io.toro.coder.gloop.debug.model.GloopServiceProcess;
import io.toro.coder.gloop.debug.model.GloopServiceStackFrame;
import io.toro.gloop.engine.EngineBreakpoint;
import io.toro.gloop.engine.GloopEngine;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.GloopService;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

// The request is the debug UI plug-in's GloopServiceRunRequest, which this bundle cannot see: its getters are called reflectively.
public class GloopDebuggerHandler implements CoderDebuggerHandler {

    private static final String SERVICE_PATH = "io.toro.coder.debug.servicePath";

    @Override
    public CoderDebugSession createSession(CoderDebugger debugger, ILaunch launch, String mode, Object request)
            throws CoderDebuggerException {
        ILaunchConfiguration configuration = launch.getLaunchConfiguration();
        String servicePath;
        IFile file;
        GloopService service;
        try {
            servicePath = configuration.getAttribute(SERVICE_PATH, "");
            file = CoderResourceUtil.findFile(servicePath)
                    .orElseThrow(() -> new CoderDebuggerException("Gloop service file not found: " + servicePath));
            service = (GloopService) CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class)
                    .getGloopServiceDetails(file).getService();
        } catch (CoreException | RuntimeException e) {
            throw new CoderDebuggerException("Failed to read the Gloop service: " + e.getMessage(), e);
        }

        GloopServiceProcess process = new GloopServiceProcess(launch, configuration.getName());
        GloopEngine engine = new GloopEngine(service, process.getOutputStream(), process.getErrorStream());
        @SuppressWarnings("unchecked")
        List<EngineBreakpoint> breakpoints = (List<EngineBreakpoint>) call(request, "getBreakpoints");
        engine.setBreakpoints(breakpoints);
        launch.addProcess(process);

        GloopServiceDebugTarget target = ILaunchManager.DEBUG_MODE.equals(mode)
                ? new GloopServiceDebugTarget(launch, process, debugger, new CoderGloopDebugContext(engine)) : null;
        if (target != null) {
            target.getThread().attach(engine, service.getName(), servicePath);
            engine.setStepListener(() -> target.fireChangeEvent(DebugEvent.STATE));
            launch.addDebugTarget(target);
        }
        process.setTerminator(() -> {
            engine.terminate();
            if (target != null) {
                target.getThread().abort();
            }
        });

        String instance = CoderResourceUtil.getInstanceName(servicePath);
        String packageName = CoderResourceUtil.getIntegratePackageName(servicePath);
        launch.setSourceLocator(frame -> frame instanceof GloopServiceStackFrame gloopFrame
                ? CoderResourceUtil.findResource(gloopFrame.getServiceName(), "gloop", instance, packageName)
                        .filter(resource -> resource instanceof IFile && resource.exists())
                        .<Object>map(resource -> resource).orElse(file)
                : null);
        return new GloopDebugSession(this, engine, process, target, (String) call(request, "getInput"));
    }

    @Override
    public void run(CoderDebugSession session) throws CoderDebuggerException {
        GloopDebugSession gloopSession = (GloopDebugSession) session;
        Thread thread = new Thread(() -> {
            GloopModel output = null;
            try {
                output = gloopSession.engine.run(gloopSession.input);
            } catch (RuntimeException e) {
                e.printStackTrace(gloopSession.process.getErrorStream());
            } finally {
                gloopSession.process.terminated(output);
                if (gloopSession.target != null) {
                    gloopSession.target.terminated();
                }
            }
        }, "Gloop service " + gloopSession.process.getLabel());
        thread.setDaemon(true);
        thread.start();
    }

    private static Object call(Object request, String method) throws CoderDebuggerException {
        try {
            return request.getClass().getMethod(method).invoke(request);
        } catch (ReflectiveOperationException e) {
            throw new CoderDebuggerException("Unsupported Gloop run request: " + request, e);
        }
    }

    private static class GloopDebugSession extends CoderDebugSession {
        final GloopEngine engine;
        final GloopServiceProcess process;
        final GloopServiceDebugTarget target;
        final String input;

        GloopDebugSession(CoderDebuggerHandler handler, GloopEngine engine, GloopServiceProcess process,
                GloopServiceDebugTarget target, String input) {
            super(handler);
            this.engine = engine;
            this.process = process;
            this.target = target;
            this.input = input;
        }
    }
}
