// Stand-in for the Gloop model observables' base: a tree element with read-only state and value change events bubbling to the root.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class GloopPropertyObservable {
    private final GloopPropertyObservable parent;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private boolean readOnly;

    protected GloopPropertyObservable(GloopPropertyObservable parent) { this.parent = parent; }
    public GloopPropertyObservable getParent() { return parent; }

    // Read-only when this element or any ancestor was set read-only.
    public boolean isReadOnly() { return readOnly || (parent != null && parent.isReadOnly()); }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

    public abstract String getName();
    public abstract String getType();
    public abstract Object getValue();
    public abstract void setValue(Object value);
    public abstract String asJson(boolean includeNulls);
    public abstract List<GloopPropertyObservable> getChildren();

    public void addPropertyChangeListener(PropertyChangeListener listener) { changes.addPropertyChangeListener(listener); }
    public void removePropertyChangeListener(PropertyChangeListener listener) { changes.removePropertyChangeListener(listener); }

    // Fires a "value" event on this element and every ancestor up to the root.
    protected void fireValueChange(Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "value", oldValue, newValue);
        for (GloopPropertyObservable o = this; o != null; o = o.parent) {
            o.changes.firePropertyChange(event);
        }
    }

    // Reuses the cached observable of each unchanged child object.
    static List<GloopPropertyObservable> syncChildren(GloopPropertyObservable parent, List<GloopObject<?>> objects,
            List<GloopPropertyObservable> cache) {
        List<GloopPropertyObservable> result = new ArrayList<>();
        for (GloopObject<?> object : objects) {
            result.add(cache.stream().filter(c -> ((GloopObjectObservable<?>) c).getObject() == object).findFirst()
                    .orElseGet(() -> GloopObservableFactory.make(null, false, parent, object)));
        }
        cache.clear();
        cache.addAll(result);
        return result;
    }
}
