/*
 * Empty implementation of VolatileParticle that adds no members of its own.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

import io.lumine.mythic.api.volatilecode.VolatileParticle;

public class VolatileParticleImpl implements VolatileParticle {

}
