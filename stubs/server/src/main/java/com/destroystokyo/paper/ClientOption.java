// Stand-in for the server API (com.destroystokyo.paper.ClientOption): a setting that a player's client
// reports, with the value a client has until it reports another.
package com.destroystokyo.paper;

public final class ClientOption<T> {

    /**
     * Only this option in this stub; the server's class defines many more client settings.
     */
    public static final ClientOption<ParticleVisibility> PARTICLE_VISIBILITY = new ClientOption<>(ParticleVisibility.ALL);

    private final T defaultValue;

    private ClientOption(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public enum ParticleVisibility {
        ALL,
        DECREASED,
        MINIMAL
    }
}
