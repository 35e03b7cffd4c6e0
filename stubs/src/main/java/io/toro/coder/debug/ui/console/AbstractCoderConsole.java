// Stand-in for the Coder process console base: an IOConsole showing a process's stdout/stderr, told when the process ends.
package io.toro.coder.debug.ui.console;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

public abstract class AbstractCoderConsole<P extends IProcess> extends IOConsole {
    protected P process;
    private final Map<String, IOConsoleOutputStream> streams = new HashMap<>();
    private final AtomicBoolean terminationNotified = new AtomicBoolean();
    private final IDebugEventSetListener terminationListener = this::handleDebugEvents;

    public AbstractCoderConsole(String name, String consoleType, ImageDescriptor imageDescriptor, P process) {
        super(name, consoleType, imageDescriptor);
        this.process = process;
        IOConsoleOutputStream out = newOutputStream();
        IOConsoleOutputStream err = newOutputStream();
        err.setColor(new Color(200, 0, 0));
        streams.put(IDebugUIConstants.ID_STANDARD_OUTPUT_STREAM, out);
        streams.put(IDebugUIConstants.ID_STANDARD_ERROR_STREAM, err);
        IStreamsProxy proxy = process.getStreamsProxy();
        if (proxy != null) {
            connect(proxy.getOutputStreamMonitor(), out);
            connect(proxy.getErrorStreamMonitor(), err);
        }
        DebugPlugin.getDefault().addDebugEventListener(terminationListener);
        if (process.isTerminated()) {
            notifyTerminated();
        }
    }

    public P getProcess() { return process; }
    public IOConsoleOutputStream getStream(String streamId) { return streams.get(streamId); }

    /** Called once when the process has terminated and all of its output is in the streams. */
    public void processTerminated() {}

    /** Copies the text written so far, then every appended piece; the monitor lock keeps the order. */
    private void connect(IStreamMonitor monitor, IOConsoleOutputStream stream) {
        IStreamListener listener = (text, source) -> write(stream, text);
        synchronized (monitor) {
            write(stream, monitor.getContents());
            monitor.addListener(listener);
        }
    }

    private static void write(IOConsoleOutputStream stream, String text) {
        try {
            stream.write(text);
        } catch (IOException e) {
            // the console was closed
        }
    }

    private void handleDebugEvents(DebugEvent[] events) {
        for (DebugEvent event : events) {
            if (event.getSource() == process && event.getKind() == DebugEvent.TERMINATE) {
                notifyTerminated();
                return;
            }
        }
    }

    private void notifyTerminated() {
        DebugPlugin.getDefault().removeDebugEventListener(terminationListener);
        if (terminationNotified.compareAndSet(false, true)) {
            processTerminated();
        }
    }

    @Override
    protected void dispose() {
        DebugPlugin.getDefault().removeDebugEventListener(terminationListener);
        super.dispose();
    }
}
