/*
 * Activates the plugin by keeping the running instance in a static field from start to stop and
 * logging each change. getInstance returns null before start and after stop.
 */
package io.toro.coder.gloop.debug.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator for this plugin
 */
public class GloopDebugUIPlugin extends AbstractUIPlugin {

    private static GloopDebugUIPlugin plugin;
    private static final Logger logger = LoggerFactory.getLogger(GloopDebugUIPlugin.class);

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after the superclass start returns, so a failed start leaves the instance
        // unset.
        plugin = this;
        logger.info("GloopDebugUIPlugin started");
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        plugin = null;
        logger.info("GloopDebugUIPlugin stopped");
    }

    public static GloopDebugUIPlugin getInstance() {
        return plugin;
    }

}
