// Stand-in for the Gloop UI plug-in; the activator of the stubs bundle: registers the stand-in OSGi services on start.
package io.toro.coder.gloop.ui;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.ui.CoderUIPlugin;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class GloopUIPlugin extends AbstractUIPlugin {
    private static final Set<String> OBJECT_TYPES = Set.of("charSequence", "integer", "long", "boolean", "model");
    private static final Set<String> STEP_TYPES = Set.of("map", "block");
    private static GloopUIPlugin instance;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        instance = this;
        CoderServiceUtil.registerServices(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        instance = null;
        super.stop(context);
    }

    public static GloopUIPlugin getInstance() { return instance; }

    // Blank placeholders for known types, null otherwise.
    public static Image getObjectTypeImage(String type) {
        return type != null && OBJECT_TYPES.contains(type) ? CoderUIPlugin.getImage("gloop.type." + type) : null;
    }

    public static Image getStepTypeImage(String type) {
        return type != null && STEP_TYPES.contains(type) ? CoderUIPlugin.getImage("gloop.step." + type) : null;
    }
}
