/*
 * Tests whether any ender dragon entity exists in the world of the checked location. The world
 * query runs directly when already on the server's primary thread. Otherwise it is handed to the
 * main thread through a sync promise and the caller blocks until the count is known.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;

@MythicCondition(author = "Orvel", name = "enderdragonalive", aliases = {"isdragonalive", "dragonalive"}, description = "Tests if an EnderDragon is alive on this map")
public class EnderDragonAliveCondition extends SkillCondition implements ILocationCondition {

    public EnderDragonAliveCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractLocation target) {
        return isDragonAlive(target);
    }

    // Any error while waiting on the sync promise is printed and the condition reports false.
    private boolean isDragonAlive(AbstractLocation location) {
        World world = BukkitAdapter.adapt(location).getWorld();
        // Counting entities is done on the primary thread, so other threads wait for a main-thread
        // task instead of reading the world themselves.
        if (Bukkit.isPrimaryThread()) {
            return world.getEntitiesByClass(EnderDragon.class).size() > 0;
        } else {
            try {
                return Promise.supplyingSync(() -> world.getEntitiesByClass(EnderDragon.class).size() > 0).get();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }
}
