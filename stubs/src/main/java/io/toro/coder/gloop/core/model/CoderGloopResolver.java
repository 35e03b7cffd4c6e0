// Stand-in for Coder's Gloop resolver: remembers the workspace path of the service being resolved.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.resolver.GloopResolver;

public class CoderGloopResolver implements GloopResolver {
    private String servicePath;

    private CoderGloopResolver(String servicePath) { this.servicePath = servicePath; }
    public static CoderGloopResolver empty() { return new CoderGloopResolver(null); }
    public static CoderGloopResolver from(String servicePath) { return new CoderGloopResolver(servicePath); }
    public void setFrom(CoderGloopResolver other) { this.servicePath = other.servicePath; }
    public String getServicePath() { return servicePath; }
}
