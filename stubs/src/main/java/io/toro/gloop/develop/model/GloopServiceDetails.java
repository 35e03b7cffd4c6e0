// Stand-in for the Gloop development metadata of a service: the parsed service, named from its resolver's path.
package io.toro.gloop.develop.model;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

public class GloopServiceDetails {
    private final AbstractGloopService service;

    public GloopServiceDetails(AbstractGloopService service) { this.service = service; }

    public void populateMetadata(GloopResolver resolver) {
        if (resolver instanceof CoderGloopResolver coder && coder.getServicePath() != null) {
            service.setName(CoderResourceUtil.getNamespace(coder.getServicePath()));
        }
    }

    public AbstractGloopService getService() { return service; }
}
