/*
 * Particle abstraction that only reports whether a particle needs extra data.
 */
package io.lumine.mythic.api.adapters;

public interface AbstractParticle {

    boolean requiresData();

}
