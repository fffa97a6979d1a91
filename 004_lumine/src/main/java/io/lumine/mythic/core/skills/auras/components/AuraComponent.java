/*
 * Optional start, tick and stop hooks, each a no-op unless overridden.
 */
package io.lumine.mythic.core.skills.auras.components;

public interface AuraComponent {

    default void auraStart() {
    }

    default void auraTick() {
    }

    default void auraStop() {
    }

}
