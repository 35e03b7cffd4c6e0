// Stand-in for the Gloop service process: the IProcess of a service run, with in-memory output streams and the output model.
package io.toro.coder.gloop.debug.model;

import io.toro.gloop.object.property.GloopModel;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;

public class GloopServiceProcess extends PlatformObject implements IProcess {
    private final ILaunch launch;
    private final String label;
    private final Map<String, String> attributes = new HashMap<>();
    private final StreamMonitor outMonitor = new StreamMonitor();
    private final StreamMonitor errMonitor = new StreamMonitor();
    private final PrintStream out = new PrintStream(outMonitor, true, StandardCharsets.UTF_8);
    private final PrintStream err = new PrintStream(errMonitor, true, StandardCharsets.UTF_8);
    private final IStreamsProxy streamsProxy = new IStreamsProxy() {
        @Override public IStreamMonitor getOutputStreamMonitor() { return outMonitor; }
        @Override public IStreamMonitor getErrorStreamMonitor() { return errMonitor; }
        // Console input is dropped here, although Eclipse's IStreamsProxy.write is meant to pass
        // the text to the process's standard input.
        @Override public void write(String input) {}
    };
    private volatile boolean terminated;
    private volatile boolean activeStreamProxy;
    private volatile GloopModel outputModel;
    private Runnable terminator;

    public GloopServiceProcess(ILaunch launch, String label) {
        this.launch = launch;
        this.label = label;
        fireEvent(DebugEvent.CREATE);
    }

    @Override public String getLabel() { return label; }
    @Override public ILaunch getLaunch() { return launch; }

    /** Null until a console asks for the streams, so the debug UI does not open its own process console. */
    @Override public IStreamsProxy getStreamsProxy() { return activeStreamProxy ? streamsProxy : null; }
    public void setActiveStreamProxy(boolean active) { this.activeStreamProxy = active; }
    public PrintStream getOutputStream() { return out; }
    public PrintStream getErrorStream() { return err; }

    public void setTerminator(Runnable terminator) { this.terminator = terminator; }
    public GloopModel getOutputModel() { return outputModel; }

    public void terminated(GloopModel output) {
        outputModel = output;
        terminated = true;
        out.flush();
        err.flush();
        fireEvent(DebugEvent.TERMINATE);
    }

    @Override public boolean canTerminate() { return !terminated; }
    @Override public boolean isTerminated() { return terminated; }

    @Override
    public void terminate() throws DebugException {
        if (!terminated && terminator != null) {
            terminator.run();
        }
    }

    @Override public synchronized void setAttribute(String key, String value) { attributes.put(key, value); }
    @Override public synchronized String getAttribute(String key) { return attributes.get(key); }

    @Override
    public int getExitValue() throws DebugException {
        if (!terminated) {
            throw new DebugException(new Status(IStatus.ERROR, DebugPlugin.getUniqueIdentifier(),
                    DebugException.TARGET_REQUEST_FAILED, "The service is still running", null));
        }
        return outputModel == null ? 1 : 0;
    }

    private void fireEvent(int kind) {
        DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, kind) });
    }

    private static class StreamMonitor extends OutputStream implements IStreamMonitor {
        private final StringBuilder contents = new StringBuilder();
        private final List<IStreamListener> listeners = new CopyOnWriteArrayList<>();

        @Override public void write(int b) { write(new byte[] { (byte) b }, 0, 1); }

        @Override
        public synchronized void write(byte[] bytes, int offset, int length) {
            String text = new String(bytes, offset, length, StandardCharsets.UTF_8);
            contents.append(text);
            listeners.forEach(listener -> listener.streamAppended(text, this));
        }

        @Override public synchronized String getContents() { return contents.toString(); }
        @Override public void addListener(IStreamListener listener) { listeners.add(listener); }
        @Override public void removeListener(IStreamListener listener) { listeners.remove(listener); }
    }
}
