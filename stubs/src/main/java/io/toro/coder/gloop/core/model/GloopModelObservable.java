// Stand-in for the observable of a Gloop model (or model array): the root and the model nodes of the model viewer.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;

public class GloopModelObservable extends GloopObjectObservable<GloopModel> {
    public GloopModelObservable(GloopPropertyObservable parent, GloopModel model) { super(parent, model); }
}
