/*
 * Declares an empty public class with no fields, methods or state.
 */
package io.lumine.mythic.api.volatilecode.handlers;

@SuppressWarnings("unused")
public class VolatileParticleHandler {
}
