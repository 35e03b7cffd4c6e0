// Stand-in for the Coder debug UI plug-in: gives access to the workbench console manager.
package io.toro.coder.debug.ui;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

public final class CoderDebugUIPlugin {

    public static ConsoleManager getConsoleManager() {
        return new ConsoleManager(ConsolePlugin.getDefault().getConsoleManager());
    }

    public static class ConsoleManager {
        private final IConsoleManager manager;

        ConsoleManager(IConsoleManager manager) { this.manager = manager; }
        public IConsoleManager getManager() { return manager; }

        /** Adds the console and brings it to the front of the Console view. */
        public void addConsole(IConsole console) {
            manager.addConsoles(new IConsole[] { console });
            manager.showConsoleView(console);
        }
    }
}
