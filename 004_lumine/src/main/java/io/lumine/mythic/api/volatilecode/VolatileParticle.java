package io.lumine.mythic.api.volatilecode;

/**
 * A particle in the form the version's code sends it.
 */
public interface VolatileParticle {
}
