// Stand-in for the Coder debug element base: a DebugElement typed by its debug target, model id taken from the target.
package io.toro.coder.debug.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public abstract class CoderDebugElement<T extends IDebugTarget> extends DebugElement {

    protected CoderDebugElement(IDebugTarget target) { super(target); }

    @SuppressWarnings("unchecked")
    public T getCoderDebugTarget() { return (T) getDebugTarget(); }
    @Override public String getModelIdentifier() { return getDebugTarget().getModelIdentifier(); }

    protected static DebugException notSupported(String message) {
        return new DebugException(new Status(IStatus.ERROR, DebugPlugin.getUniqueIdentifier(),
                DebugException.NOT_SUPPORTED, message, null));
    }
}
