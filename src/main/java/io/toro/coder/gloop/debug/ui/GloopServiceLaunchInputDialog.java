/*
 * Shows a launch configuration's main tab in a dialog so the user can edit service inputs before a
 * launch, and saves them to the configuration when OK is pressed while the tab is valid. The
 * dialog acts as the tab's ILaunchConfigurationDialog, so the tab calls back updateMessage and
 * updateButtons, which re-check validity and show an error or warning line. Building the dialog
 * area also schedules a background system job that validates the Gloop service at the
 * configuration's service path. The job posts its statuses through setValidationStatuses into a
 * table that stays hidden until statuses arrive. A display-wide key filter, added in
 * configureShell and removed in close, maps MOD1+Enter to OK.
 */
package io.toro.coder.gloop.debug.ui;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.gloop.ui.serviceviewer.validation.GloopServiceValidator;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.util.GridUtil;
import io.toro.gloop.develop.model.GloopServiceDetails;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

public class GloopServiceLaunchInputDialog extends Dialog implements ILaunchConfigurationDialog {
	
	private static final String ID_LAUNCH_INPUT_DIALOG = "io.toro.coder.gloop.debug.launchInputDialog";
	/**
	 * Button id for Revert, kept apart from OK_ID (0) and CANCEL_ID (1); buttonPressed sends it to
	 * revertPressed instead of the base handler.
	 */
	private static final int ID_REVERT_BTN = 2;
	private ILaunchConfiguration config;
	private GloopServiceLaunchMainConfigurationTab configTab;
	private CLabel warningLabel;
	private String mode;
	/**
	 * The same list instance is the status viewer's input, so setValidationStatuses only appends
	 * to it and refreshes; entries are never removed.
	 */
	private List<IStatus> validationStatuses;
	private TableViewer statusViewer;
	private Job validationJob;
	private Composite statusViewerComposite;
	private Listener displayKeyListener;
	/**
	 * Must be set before the dialog opens, because createDialogArea, configureShell and
	 * createButtonsForButtonBar read it while building the window; when true, only the status
	 * table and Cancel/OK are shown.
	 */
	private boolean showValidationStatusOnly;

	public GloopServiceLaunchInputDialog(IShellProvider shellProvider, ILaunchConfiguration config, String mode) {
		super(shellProvider);
		this.config = config;
		this.mode = mode;
		this.validationStatuses = new ArrayList<>();
		this.configTab = new GloopServiceLaunchMainConfigurationTab();
		configTab.setLaunchConfigurationDialog(this);
		configTab.setEditableServicePath(false);
		// Registered as a display filter, so it sees every key press on the display; the shell
		// check limits it to presses while this dialog is active.
		this.displayKeyListener = e -> {
			if (Display.getCurrent().getActiveShell() != getShell()) {
				return;
			}
			// While a cell in the model viewer is being edited, Enter is left to the editor
			// instead of pressing OK.
			if ((configTab.getModelViewer() != null)
					&& configTab.getModelViewer().getViewer().isCellEditorActive()) {
				return;
			}
			if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == SWT.CR) {
				buttonPressed(IDialogConstants.OK_ID);
				// Stops the key event from reaching the focused control once it has been turned
				// into OK.
				e.doit = false;
			}
		};
	}
	
	public GloopServiceLaunchInputDialog(Shell shell, ILaunchConfiguration config, String mode) {
		// Wraps the shell in an IShellProvider lambda so both constructors share one setup.
		this(() -> shell, config, mode);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().spacing(0,0).applyTo(dialogArea);
		
		if (!showValidationStatusOnly) {
			configTab.createControl(dialogArea);
			
			// Created before updateMessage runs, since updateMessage dereferences the label and
			// casts its layout data to the GridData applied just below.
			warningLabel = new CLabel(dialogArea, SWT.NONE);
			warningLabel.setImage(CoderUIPlugin.getImage(Images.WARNING));
			GridDataFactory.fillDefaults().grab(true, false).applyTo(warningLabel);
			
			configTab.initializeFrom(config);
			configTab.isValid(config);
			updateMessage();
		}
		createValidationStatusViewer(dialogArea);
		
		if (!showValidationStatusOnly) {
			// Started only after the status viewer exists, because the job's results refresh that
			// viewer.
			validateConfig(config);
		}
		return dialogArea;
	}

	/**
	 * Creates the viewer listing the validation statuses.
	 */
	protected void createValidationStatusViewer(Composite parent) {
		statusViewerComposite = new Composite(parent, SWT.NONE);
		// In status-only mode the area and its table fill and grab vertical space; otherwise they
		// sit at the top and the table gets a 40-pixel height hint.
		GridDataFactory.swtDefaults().align(SWT.FILL, showValidationStatusOnly ? SWT.FILL : SWT.TOP).grab(true, showValidationStatusOnly).applyTo(statusViewerComposite);
		GridLayoutFactory.swtDefaults().margins(10, 10).applyTo(statusViewerComposite);
		
		LabelBuilder.newLabel(statusViewerComposite, "Gloop service has warnings/errors:");
		statusViewer = new TableViewer(statusViewerComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults()
			.align(SWT.FILL, showValidationStatusOnly ? SWT.FILL : SWT.TOP)
			.grab(true, showValidationStatusOnly)
			.hint(SWT.DEFAULT, showValidationStatusOnly ? SWT.DEFAULT : 40)
			.applyTo(statusViewer.getTable());
		statusViewer.setContentProvider(ArrayContentProvider.getInstance());
		statusViewer.setLabelProvider(new LabelProvider() {
			
			public Image getImage(Object element) {
				int severity = ((IStatus) element).getSeverity();
				switch (severity) {
				case IStatus.ERROR:
					return CoderUIPlugin.getImage(Images.ERROR);
				case IStatus.WARNING:
					return CoderUIPlugin.getImage(Images.WARNING);
				default:
					return null;
				}
			}
			
			public String getText(Object element) {
				return ((IStatus) element).getMessage();
			}
			
		});
		statusViewer.setInput(validationStatuses);
		
		// Hidden while empty; setValidationStatuses includes it again once statuses arrive. In
		// status-only mode, statuses added before open are already in the list here, so the area
		// is shown.
		if (validationStatuses.isEmpty()) {
			GridUtil.exclude(statusViewerComposite);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (!showValidationStatusOnly) {
			createButton(parent, ID_REVERT_BTN, "Revert", false);
		}
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		
		// The OK label joins the capitalized mode, the formatted MOD1 key and a return-arrow
		// character, e.g. mode "debug" gives "Debug", the platform's MOD1 text and the arrow.
		createButton(parent, IDialogConstants.OK_ID, StringUtils.capitalize(mode) + " " + KeyStroke.getInstance(SWT.MOD1, SWT.NONE).format() + 
										"\u21a9", false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (!showValidationStatusOnly) {
			newShell.setText("Inputs for " + config.getName());
		} else {
			newShell.setText("Validation for " + config.getName());
		}
		// Removed again in close; without that removal the filter would stay on the display after
		// the dialog is gone.
		newShell.getDisplay().addFilter(SWT.KeyDown, displayKeyListener);
	}
	
	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		// Dialog bounds persist in the plugin's settings under this section; on first use it is
		// created and seeded with 500 by 400 under the width and height keys the base dialog
		// reads.
		IDialogSettings settings = GloopUIPlugin.getInstance().getDialogSettings().getSection(ID_LAUNCH_INPUT_DIALOG);
		if (settings == null) {
			settings = GloopUIPlugin.getInstance().getDialogSettings().addNewSection(ID_LAUNCH_INPUT_DIALOG);
			settings.put("DIALOG_WIDTH", 500);
			settings.put("DIALOG_HEIGHT", 400);
		}
		return settings;
	}

	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
	}

	@Override
	public void updateButtons() {
		// In status-only mode OK is always enabled; otherwise it follows the tab's validity for
		// the current configuration.
		if (showValidationStatusOnly || configTab.isValid(config)) {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
	
	public void setShowValidationStatusOnly(boolean showValidationStatusOnly) {
		this.showValidationStatusOnly = showValidationStatusOnly;
	}
	
	public void setValidationStatuses(List<IStatus> statuses) {
		// getShell is null before the dialog opens or after it closes; then the statuses are only
		// stored and the viewer's setInput shows them later. syncExec runs the refresh on the UI
		// thread and blocks the calling job until it finishes.
		this.validationStatuses.addAll(statuses);
		if (getShell() != null && !statusViewer.getControl().isDisposed()) {
			// The dialog may close before the runnable runs.
			Display.getDefault().syncExec(() -> {
				if (statusViewer.getControl().isDisposed()) {
					return;
				}
				statusViewer.refresh();
				// Including the composite and laying out its parent gives the table space it was
				// denied while excluded.
				GridUtil.include(statusViewerComposite);
				statusViewerComposite.getParent().layout();
			});
		}
	}

	@Override
	public void updateMessage() {
		if (showValidationStatusOnly) {
			return;
		}
		// Three cases: an invalid tab shows its error message with the error icon; a valid tab
		// with input-model warnings shows them with the warning icon; a valid tab without warnings
		// hides the label.
		if (configTab.isValid(config)) {
			String warnings = configTab.isInputModelValid();
			if (warnings == null) {
				// Both hiding and excluding are needed: exclude frees the label's space in the
				// grid layout, visibility keeps it from drawing.
				warningLabel.setVisible(false);
				((GridData) warningLabel.getLayoutData()).exclude = true;
				warningLabel.getParent().layout();
			} else {
				warningLabel.setVisible(true);
				((GridData) warningLabel.getLayoutData()).exclude = false;
				warningLabel.setText(warnings);
				warningLabel.setImage(CoderUIPlugin.getImage(Images.WARNING));
				warningLabel.getParent().layout();
			}
		} else {
			warningLabel.setVisible(true);
			((GridData) warningLabel.getLayoutData()).exclude = false;
			warningLabel.setText(configTab.getErrorMessage());
			warningLabel.setImage(CoderUIPlugin.getImage(Images.ERROR));
			warningLabel.getParent().layout();
		}
	}
	
	@Override
	protected void okPressed() {
		// Saves only when the tab is valid. Otherwise the dialog still closes without saving. If
		// saving throws, the error is shown and the dialog stays open.
		if (!showValidationStatusOnly) {
			if (configTab.isValid(config)) {
				try {
					ILaunchConfigurationWorkingCopy copy = config.getWorkingCopy();
					configTab.performApply(copy);
					copy.doSave();
				} catch (CoreException e) {
					e.printStackTrace();
					StatusManager.getManager().handle(ExceptionUtil.createMultiStatus("Failed to save the inputs", e),
							StatusManager.SHOW);
					return;
				}
			}
		}
		super.okPressed();
	}
	
	@Override
	public boolean close() {
		// Cancels the background validation when the dialog closes; if the job still completes,
		// setValidationStatuses checks for disposed widgets before touching them.
		if (validationJob != null) {
			validationJob.cancel();
		}
		getShell().getDisplay().removeFilter(SWT.KeyDown, displayKeyListener);
		return super.close();
	}
	
	protected void revertPressed() {
		// Reloads the tab from the saved configuration, discarding unsaved edits, then recomputes
		// the message line.
		configTab.initializeFrom(config);
		updateMessage();
	}
	
	protected void buttonPressed(int buttonId) {
		if (buttonId == ID_REVERT_BTN) {
			revertPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	public void setName(String name) {
		
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public String generateName(String name) {
		return null;
	}

	@Override
	public ILaunchConfigurationTab[] getTabs() {
		return null;
	}

	@Override
	public ILaunchConfigurationTab getActiveTab() {
		return null;
	}

	@Override
	public String getMode() {
		return mode;
	}

	@Override
	public void setActiveTab(ILaunchConfigurationTab tab) {
		
	}

	@Override
	public void setActiveTab(int index) {
		
	}
	
	private void validateConfig(ILaunchConfiguration config) {
		try {
			// Validation runs only when the service path attribute exists, resolves to a file, and
			// is not blank.
			if (config.hasAttribute("io.toro.coder.debug.servicePath")) {
				String servicePath = config.getAttribute("io.toro.coder.debug.servicePath", "");
				CoderResourceUtil.findFile(servicePath).ifPresent(gloopFile -> {
					if (StringUtils.isNotBlank(servicePath)) {
						// The resolver is built here on the calling thread and shared by the job
						// for both metadata population and validation.
						GloopResolver gloopResolver = CoderGloopResolver.from(servicePath);
						// Kept in a field so close can cancel it; a system job does not appear in
						// the user's progress views.
						validationJob = Job.createSystem("Validating " + servicePath, (monitor) -> {
							final GloopResourceMetadataCache metadataCache = CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class);
							GloopServiceDetails serviceDetails = metadataCache.getGloopServiceDetails(gloopFile);
							serviceDetails.populateMetadata(gloopResolver);
							final AbstractGloopService abstractGloopService = serviceDetails.getService();
							// Only a GloopService is validated; any other kind of service yields
							// no statuses, and the table stays hidden.
							if (abstractGloopService instanceof GloopService) {
								GloopServiceValidator validator = new GloopServiceValidator(gloopResolver);
								validator.validate(abstractGloopService, monitor);
								if (validator.hasStatus()) {
									setValidationStatuses(validator.getAllStatuses());
								}
							}
						});
						validationJob.schedule();
					}
				});
			}
		} catch (CoreException e) {}
	}

}
