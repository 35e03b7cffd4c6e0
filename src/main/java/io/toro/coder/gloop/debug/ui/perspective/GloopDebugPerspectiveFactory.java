package io.toro.coder.gloop.debug.ui.perspective;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Builds the perspective's initial layout. It applies when the perspective is first opened or
 * reset.
 */
public class GloopDebugPerspectiveFactory implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		// A ratio of 0.7 keeps the top 70% for the editor, so this folder takes the bottom 30%.
		IFolderLayout consoleViewFolder = layout.createFolder("io.toro.coder.gloop.debug.ui.perspectives.ConsoleViewFolder", IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
		consoleViewFolder.addView("org.eclipse.ui.console.ConsoleView");
		consoleViewFolder.addView("io.toro.coder.gloop.ui.mapper.MapperView");

		// The editor keeps 60% of the width, and this folder takes the right 40%.
		IFolderLayout debugViewFolder = layout.createFolder("io.toro.coder.gloop.debug.ui.perspectives.DebugViewFolder", IPageLayout.RIGHT, 0.6f, layout.getEditorArea());
		debugViewFolder.addView(IDebugUIConstants.ID_DEBUG_VIEW);
		debugViewFolder.addView("io.toro.coder.servicemanager.ui.view.IntegrateServiceManagerView");
		debugViewFolder.addView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		// The navigator is not opened here, but when shown it lands in this folder.
		debugViewFolder.addPlaceholder("io.toro.coder.ui.navigator.CoderNavigator");
		
		// This refers to the debug folder by its id, so that folder must be created first. This
		// folder takes its lower half.
		IFolderLayout variableViewFolder = layout.createFolder("io.toro.coder.gloop.debug.ui.perspectives.VariableViewFolder", IPageLayout.BOTTOM, 0.5f, "io.toro.coder.gloop.debug.ui.perspectives.DebugViewFolder");
		variableViewFolder.addView(IDebugUIConstants.ID_VARIABLE_VIEW);
		variableViewFolder.addView(IDebugUIConstants.ID_EXPRESSION_VIEW);
		variableViewFolder.addView("io.toro.coder.gloop.debug.ui.views.DebugExecutionHistoryView");
		
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
		layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);
		layout.addActionSet("org.eclipse.debug.ui.breakpointActionSet");
		
		layout.addShowViewShortcut(IDebugUIConstants.ID_DEBUG_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_VARIABLE_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_EXPRESSION_VIEW);
		layout.addShowViewShortcut("io.toro.coder.gloop.debug.ui.views.DebugExecutionHistoryView");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		layout.addShowViewShortcut("io.toro.coder.ui.navigator.CoderNavigator");
		layout.addShowViewShortcut("io.toro.coder.servicemanager.ui.view.IntegrateServiceManagerView");
	}
}
