package io.lumine.mythic.api.volatilecode.handlers;

import com.destroystokyo.paper.ClientOption;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.ConfigExecutor;

import java.util.Collection;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Particle;
import org.bukkit.entity.Player;

public interface VolatileParticleHandler {
    void sendParticle(Collection<? extends Player> audience, Particle particle, Object data, double x, double y, double z, int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force);

    /**
     * Opens a batch of particle sends to the given audience.
     *
     * <p>A {@link ParticleBundle} accumulates {@link ParticleBundle#add}
     * calls until {@link ParticleBundle#close} is called.
     *
     * @param audience players to dispatch to
     * @param initialCapacity size hint for the implementation's internal buffer
     * @return a bundle of accumulated sends
     */
    ParticleBundle openBundle(Collection<? extends Player> audience, int initialCapacity);

    /**
     * Per-tick hook for handlers that buffer sends. Default does nothing.
     */
    default void flushTick() {
    }

    /**
     * Whether particles should be sent to this player, given their client's
     * {@code ClientOption.PARTICLE_VISIBILITY}.
     *
     * <p>Behavior:
     * <ul>
     *   <li>Returns true immediately if the configuration does not respect
     *       client particle visibility.
     *   <li>Returns true if the client option cannot be read.
     *   <li>Otherwise the configured percentage for the client's setting
     *       (ALL, DECREASED, MINIMAL) is the chance of sending.
     * </ul>
     *
     * @param p target player
     * @return true if a particle should be sent, false to suppress
     */
    static boolean shouldDispatchTo(Player p) {
        // This reads the configuration again on every call, so config changes take effect for the
        // next particle.
        ConfigExecutor cfg = MythicBukkit.inst().getConfiguration();
        if (!cfg.isRespectClientParticleVisibility()) return true;
        ClientOption.ParticleVisibility v;
        try {
            // The catch covers servers where client options cannot be read; those players always
            // receive particles.
            v = p.getClientOption(ClientOption.PARTICLE_VISIBILITY);
        } catch (Throwable unsupported) {
            return true;
        }
        // The switch lists the three visibility levels with no default branch.
        int pct = switch (v) {
            case ALL -> cfg.getParticleVisibilityAll();
            case DECREASED -> cfg.getParticleVisibilityDecreased();
            case MINIMAL -> cfg.getParticleVisibilityMinimal();
        };
        // Values outside 0 to 100 are clamped by these two checks, so 150 always sends and -5
        // never does.
        if (pct >= 100) return true;
        if (pct <= 0) return false;
        // nextInt(100) returns 0 to 99, so pct 30 sends when the roll is 0 to 29, 30 times out of
        // 100.
        return ThreadLocalRandom.current().nextInt(100) < pct;
    }
}
