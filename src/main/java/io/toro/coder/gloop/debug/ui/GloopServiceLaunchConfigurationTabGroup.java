/*
 * Gives the Gloop service launch configuration dialog an empty set of tabs, so no settings can be
 * edited there in any launch mode.
 */
package io.toro.coder.gloop.debug.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Configuration tab group for Gloop service launch configurations
 */
public class GloopServiceLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

    public GloopServiceLaunchConfigurationTabGroup() {
    }

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        setTabs(new ILaunchConfigurationTab[]{});
    }

}
