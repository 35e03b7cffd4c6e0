// Stand-in for the Gloop runtime's block pseudo-steps: marker interface (nothing here implements it).
package io.toro.gloop.service.step.block;

import io.toro.gloop.service.step.Step;

public interface BlockStepChild extends Step {
}
