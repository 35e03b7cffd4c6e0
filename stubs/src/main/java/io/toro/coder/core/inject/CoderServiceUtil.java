// Stand-in for the Coder core service locator: looks up and registers the stand-in OSGi services.
package io.toro.coder.core.inject;

import io.toro.coder.debug.debugger.CoderDebugger;
import io.toro.coder.debug.debugger.DefaultCoderDebugger;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.debug.services.GloopBreakpointService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public final class CoderServiceUtil {
    public static <T> T getBundleService(Class<T> type) {
        BundleContext context = FrameworkUtil.getBundle(CoderServiceUtil.class).getBundleContext();
        ServiceReference<T> reference = context.getServiceReference(type);
        return reference == null ? null : context.getService(reference);
    }

    public static void registerServices(BundleContext context) {
        context.registerService(CoderDebugger.class, new DefaultCoderDebugger(), null);
        context.registerService(GloopResourceMetadataCache.class, new GloopResourceMetadataCache(), null);
        context.registerService(GloopBreakpointService.class, new GloopBreakpointService(), null);
    }
}
