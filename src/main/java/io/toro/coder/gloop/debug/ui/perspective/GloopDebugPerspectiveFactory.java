/*
 * Builds the initial layout of the Gloop debug perspective. It keeps the editor area visible,
 * places three view folders around it, and adds action sets and show-view shortcuts. The console
 * folder goes below the editor and the debug folder to its right. The variable folder is split
 * from the debug folder by that folder's ID, so it must be created after the debug folder.
 */
package io.toro.coder.gloop.debug.ui.perspective;

import io.toro.coder.gloop.debug.ui.GloopDebugUIConstants;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

public class GloopDebugPerspectiveFactory implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		// With a ratio of 0.7, the editor keeps the top 70 percent of its space and the console
		// folder takes the bottom 30 percent.
		IFolderLayout consoleViewFolder = layout.createFolder(GloopDebugUIConstants.ID_CONSOLE_VIEW_FOLDER, IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
		consoleViewFolder.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		consoleViewFolder.addView("io.toro.coder.gloop.ui.mapper.MapperView");

		// With a ratio of 0.6, the editor keeps the left 60 percent of what remains and the debug
		// folder takes the right 40 percent.
		IFolderLayout debugViewFolder = layout.createFolder(GloopDebugUIConstants.ID_DEBUG_VIEW_FOLDER, IPageLayout.RIGHT, 0.6f, layout.getEditorArea());
		debugViewFolder.addView(IDebugUIConstants.ID_DEBUG_VIEW);
		debugViewFolder.addView("io.toro.coder.servicemanager.ui.view.IntegrateServiceManagerView");
		debugViewFolder.addView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		// A placeholder shows nothing at first. If the navigator is opened later, it appears in
		// this folder.
		debugViewFolder.addPlaceholder("io.toro.coder.ui.navigator.CoderNavigator");
		
		// A ratio of 0.5 splits the debug folder's height in half, with the variable folder in the
		// lower half.
		IFolderLayout variableViewFolder = layout.createFolder(GloopDebugUIConstants.ID_VARIABLE_VIEW_FOLDER, IPageLayout.BOTTOM, 0.5f, GloopDebugUIConstants.ID_DEBUG_VIEW_FOLDER);
		variableViewFolder.addView(IDebugUIConstants.ID_VARIABLE_VIEW);
		variableViewFolder.addView(IDebugUIConstants.ID_EXPRESSION_VIEW);
		variableViewFolder.addView("io.toro.coder.gloop.debug.ui.views.DebugExecutionHistoryView");
		
		// These action sets add launch, debug and breakpoint actions to the menus and toolbar
		// while this perspective is active.
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
		layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);
		layout.addActionSet(GloopDebugUIConstants.BREAKPOINT_ACTION_SET);
		
		// These shortcuts list the views in this perspective's Show View menu. They include the
		// console view, even though it is already placed in the console folder.
		layout.addShowViewShortcut(IDebugUIConstants.ID_DEBUG_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_VARIABLE_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_EXPRESSION_VIEW);
		layout.addShowViewShortcut("io.toro.coder.gloop.debug.ui.views.DebugExecutionHistoryView");
		layout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		layout.addShowViewShortcut("io.toro.coder.ui.navigator.CoderNavigator");
		layout.addShowViewShortcut("io.toro.coder.servicemanager.ui.view.IntegrateServiceManagerView");
	}
}
