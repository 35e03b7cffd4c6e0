// Stand-in for the Gloop runtime's resolver: marker for whatever resolves model references (nothing to resolve here).
package io.toro.gloop.resolver;

public interface GloopResolver {
}
