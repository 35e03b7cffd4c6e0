/*
 * A resizable JFace dialog that hosts the step breakpoint detail pane for a single breakpoint and
 * saves the pane's edits when OK is pressed. The pane's controls are built inside the dialog area,
 * and the breakpoint is then passed to the pane as a one-element selection. The shell title names
 * the breakpoint's service and line. The dialog's size is kept in a section of the plugin's dialog
 * settings.
 */
package io.toro.coder.gloop.debug.ui.handlers;

import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;
import io.toro.coder.gloop.debug.ui.GloopDebugUIPlugin;
import io.toro.coder.gloop.debug.ui.views.detailpane.GloopStepBreakpointDetailPane;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class GloopStepBreakpointDetailPaneDialog extends Dialog {
	/**
	 * The fully qualified class name serves as the name of the dialog-settings section used for
	 * the dialog's bounds.
	 */
	private final static String ID = GloopStepBreakpointDetailPaneDialog.class.getName();
	
	/**
	 * Each dialog instance owns its own pane, created together with the dialog.
	 */
	private GloopStepBreakpointDetailPane detailPane = new GloopStepBreakpointDetailPane();
	private GloopStepBreakpoint breakpoint;
	
	public GloopStepBreakpointDetailPaneDialog(final Shell parentShell, final GloopStepBreakpoint breakpoint) {
		super(parentShell);
		
		this.breakpoint = breakpoint;
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		
		// The pane's controls are created first so that display has widgets to fill.
		detailPane.createControl(composite);
		detailPane.display(new StructuredSelection(breakpoint));
		
		return composite;
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(String.format("Breakpoint Properties for %s [line: %s]", breakpoint.getServiceName(), breakpoint.getLineNumber()));
	}
	
	@Override
	protected void okPressed() {
		// The save runs before super.okPressed closes the dialog, while the pane's widgets still
		// exist. Cancel skips the save, so edits made in the pane are discarded.
		detailPane.doSave(new NullProgressMonitor());
		
		super.okPressed();
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	/**
	 * On first use this creates the section and seeds it with the width and height keys that JFace
	 * reads for a saved size. The first opening is therefore 500 by 400, and later openings use
	 * whatever size is stored there.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		IDialogSettings settings = GloopDebugUIPlugin.getInstance().getDialogSettings().getSection(ID);
		
		if(settings == null) {
			settings = GloopDebugUIPlugin.getInstance().getDialogSettings().addNewSection(ID);
			settings.put("DIALOG_WIDTH", 500);
			settings.put("DIALOG_HEIGHT", 400);
		}
		
		return settings;
	}
}
