package io.lumine.mythic.api.volatilecode.handlers;

import java.util.Collection;

import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * A batch of particle send requests for a captured audience.
 *
 * <p>{@link #add} records a request; {@link #close} finishes the bundle.
 * {@link #direct} returns a bundle that forwards each {@code add} straight
 * to the handler.
 */
public interface ParticleBundle extends AutoCloseable {

    /**
     * Records one particle send into the bundle.
     *
     * @param particle particle type
     * @param data optional particle data; {@code null} for plain particles
     * @param x world x
     * @param y world y
     * @param z world z
     * @param count particle count
     * @param offsetX spread offset X
     * @param offsetY spread offset Y
     * @param offsetZ spread offset Z
     * @param speed particle speed
     * @param longDistance force flag passed on to the handler
     */
    void add(Particle particle, Object data,
             double x, double y, double z,
             int count,
             float offsetX, float offsetY, float offsetZ,
             float speed,
             boolean longDistance);

    /**
     * Finishes the bundle.
     */
    @Override
    void close();

    /**
     * A {@link ParticleBundle} that forwards each {@code add} directly to
     * {@code handler.sendParticle}. {@link #close} does nothing.
     */
    static ParticleBundle direct(VolatileParticleHandler handler, Collection<? extends Player> audience) {
        // Each add is sent at once, so nothing is batched and the audience is the same collection
        // on every call.
        return new ParticleBundle() {
            @Override
            public void add(Particle particle, Object data,
                            double x, double y, double z,
                            int count,
                            float offsetX, float offsetY, float offsetZ,
                            float speed,
                            boolean longDistance) {
                // The longDistance flag is passed through as the handler's force argument.
                handler.sendParticle(audience, particle, data, x, y, z, count,
                        offsetX, offsetY, offsetZ, speed, longDistance);
            }

            // Nothing is buffered, so closing has no work to do, and a direct bundle may be closed
            // more than once.
            @Override
            public void close() {
            }
        };
    }
}
