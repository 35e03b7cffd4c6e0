// Stand-in for the Coder UI plug-in's image registry: workbench/debug images where one fits, else a blank 16x16 placeholder.
package io.toro.coder.ui;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public final class CoderUIPlugin {

    private static ImageRegistry registry;

    public static Image getImage(String key) {
        Image[] image = new Image[1];
        Display.getDefault().syncExec(() -> image[0] = registry(key).get(key));
        return image[0];
    }

    public static ImageDescriptor getImageDescriptor(String key) {
        ImageDescriptor[] descriptor = new ImageDescriptor[1];
        Display.getDefault().syncExec(() -> descriptor[0] = registry(key).getDescriptor(key));
        return descriptor[0];
    }

    /** Runs on the UI thread only (the registry is made and filled there). */
    private static ImageRegistry registry(String key) {
        if (registry == null) {
            registry = new ImageRegistry(Display.getDefault());
            ISharedImages shared = PlatformUI.getWorkbench().getSharedImages();
            registry.put(Images.WARNING, shared.getImageDescriptor(ISharedImages.IMG_OBJS_WARN_TSK));
            registry.put(Images.ERROR, shared.getImageDescriptor(ISharedImages.IMG_OBJS_ERROR_TSK));
            registry.put(Images.COLLAPSE, shared.getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL));
            registry.put(Images.BREAKPOINT_SMALL, DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_OBJS_BREAKPOINT));
            registry.put(Images.DEBUG_TARGET, DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_OBJS_DEBUG_TARGET));
            registry.put(Images.THREAD, DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_OBJS_THREAD_RUNNING));
            registry.put(Images.STACK_FRAME, DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_OBJS_STACKFRAME));
        }
        if (key != null && registry.getDescriptor(key) == null) {
            registry.put(key, blank());
        }
        return registry;
    }

    private static ImageDescriptor blank() {
        ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(0, 0, 0), new RGB(255, 255, 255)));
        data.transparentPixel = 0;
        return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
    }
}
