// Stand-in for the Coder navigator's resource label provider: the workbench's own resource labels and icons.
package io.toro.coder.ui.navigator;

import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ResourceLabelProvider extends WorkbenchLabelProvider {
}
