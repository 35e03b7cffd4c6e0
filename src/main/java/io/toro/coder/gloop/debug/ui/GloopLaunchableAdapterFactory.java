/*
 * Adapts every object it is asked about to one shared, empty ILaunchable marker, and
 * getAdapterList advertises only ILaunchable as the type it supplies.
 */
package io.toro.coder.gloop.debug.ui;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/**
 * Tags files as launchable, so that the Run As / Debug As context menus offer the Gloop service
 * launch shortcut for them
 */
public class GloopLaunchableAdapterFactory implements IAdapterFactory {

    private static final ILaunchable LAUNCHABLE = new ILaunchable() {
    };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        // adapterType.cast never gives null here; a request for a type that the marker does not
        // implement throws ClassCastException.
        return adapterType.cast(LAUNCHABLE);
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { ILaunchable.class };
    }

}
