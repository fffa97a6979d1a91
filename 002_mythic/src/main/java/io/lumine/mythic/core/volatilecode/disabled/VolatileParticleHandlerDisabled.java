/*
 * Sends particles through Bukkit's Player.spawnParticle, one call per player in the audience,
 * instead of building packets. Its bundle is a thin wrapper whose add routes back through
 * sendParticle, so callers can keep the same open, add, close sequence in this mode.
 */
package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.volatilecode.handlers.ParticleBundle;
import io.lumine.mythic.api.volatilecode.handlers.VolatileParticleHandler;

import java.util.Collection;

import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class VolatileParticleHandlerDisabled implements VolatileParticleHandler {

    @Override
    public void sendParticle(Collection<? extends Player> audience, Particle particle, Object data, double x, double y, double z,
                             int count, float offsetX, float offsetY, float offsetZ, float speed, boolean force) {
        // A null particle is dropped before any player is touched.
        if (particle == null) {
            return;
        }
        for (Player p : audience) {
            p.spawnParticle(particle, x, y, z, count, offsetX, offsetY, offsetZ, speed, data, force);
        }
    }

    @Override

    public ParticleBundle openBundle(Collection<? extends Player> audience, int bundleSize) {
        // Passthrough bundle; disabled mode has no packet bundle support.
        // bundleSize is ignored. Each add is sent at once, so close has nothing to flush.
        return new ParticleBundle() {
            @Override public void add(Particle particle, Object data, double x, double y, double z,
                                      int count, float ox, float oy, float oz, float speed, boolean force) {
                // Delegating to sendParticle keeps the null-particle check in one place.
                sendParticle(audience, particle, data, x, y, z, count, ox, oy, oz, speed, force);
            }
            @Override public void close() { /* nothing buffered */ }
        };
    }
}
