/*
 * Builds a form for one GloopStepBreakpoint and moves values between the form and the breakpoint.
 * createControl must run first to create the widgets, display then loads the first selected
 * element into them and remembers it, and doSave writes all three widget values back to that
 * remembered breakpoint. Errors reading the enabled state are only logged, while errors when
 * saving are both logged and shown.
 */
package io.toro.coder.gloop.debug.ui.views.detailpane;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Edits a step breakpoint's enabled state, hit count and condition
 */
public class GloopStepBreakpointDetailPane {

    /**
     * Set by display and read by doSave, so doSave needs display to have run first.
     */
    private GloopStepBreakpoint breakpoint;
    private Button enabledBtn;
    private Spinner hitCountSpinner;
    private Text conditionText;

    public Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        enabledBtn = new Button(composite, SWT.CHECK);
        enabledBtn.setText("Enabled");
        GridDataFactory.swtDefaults().span(2, 1).applyTo(enabledBtn);
        new Label(composite, SWT.NONE).setText("Hit count (0 = every hit):");
        hitCountSpinner = new Spinner(composite, SWT.BORDER);
        // Arguments are selection, minimum, maximum, digits, increment and page increment: start
        // at 0, allow 0 to Integer.MAX_VALUE, whole numbers, steps of 1 and 10.
        hitCountSpinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 10);
        Label conditionLbl = new Label(composite, SWT.NONE);
        conditionLbl.setText("Condition (Groovy, suspends when true):");
        GridDataFactory.swtDefaults().span(2, 1).applyTo(conditionLbl);
        conditionText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(conditionText);
        return composite;
    }

    public void display(IStructuredSelection selection) {
        // The cast expects the first element to be a GloopStepBreakpoint; any other element throws
        // ClassCastException.
        breakpoint = (GloopStepBreakpoint) selection.getFirstElement();
        try {
            enabledBtn.setSelection(breakpoint.isEnabled());
        } catch (CoreException e) {
            // If isEnabled fails, the checkbox keeps its previous state, and hit count and
            // condition are still loaded.
            StatusManager.getManager().handle(e.getStatus(), StatusManager.LOG);
        }
        hitCountSpinner.setSelection(breakpoint.getHitCount());
        // A null condition is shown as empty text, so a later save writes back "" rather than
        // null.
        conditionText.setText(breakpoint.getCondition() == null ? "" : breakpoint.getCondition());
    }

    public void doSave(IProgressMonitor monitor) {
        try {
            // The setters run in this order; if one throws, the later ones are skipped and the
            // earlier changes stay applied.
            breakpoint.setEnabled(enabledBtn.getSelection());
            breakpoint.setHitCount(hitCountSpinner.getSelection());
            breakpoint.setCondition(conditionText.getText());
        } catch (CoreException e) {
            StatusManager.getManager().handle(ExceptionUtil.createMultiStatus("Failed to save breakpoint", e),
                    StatusManager.SHOW | StatusManager.LOG);
        }
    }

}
