/*
 * Collects the players in the caster's world who are within 256 blocks of the skill origin. It
 * walks the Bukkit world's player list and skips anyone whose world differs from the origin's
 * world. It then compares the squared distance with 65536, which is 256 squared, so no square root
 * is needed.
 */
package io.lumine.mythic.core.skills.audience;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.utils.annotations.MythicAudience;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

@MythicAudience(
        name = "nearby",
        aliases = "nearbyplayers",
        version = "5.4",
        description = "All players nearby"
)
public class NearbyAudience extends SkillAudience {

    public NearbyAudience(MythicLineConfig mlc) {
        super(mlc);
    }

    @Override
    public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {
        Collection<AbstractPlayer> targets = Lists.newArrayList();

        // A caster with no world gives an empty list.
        AbstractWorld world = data.getCaster().getEntity().getWorld();
        if (world == null)
            return targets;

        World bukkitWorld = BukkitAdapter.adapt(world);

        for (Player player : bukkitWorld.getPlayers()) {
            // The origin can lie in another world than the caster; then every player fails the
            // world check and the list stays empty.
            AbstractLocation origin = data.getOrigin();
            // The already adapted world is reused when the player is in the caster's world.
            AbstractWorld playerWorld = player.getWorld() == bukkitWorld ? world : BukkitAdapter.adapt(player.getWorld());
            if (!playerWorld.equals(origin.getWorld())) {
                continue;
            }

            Location location = player.getLocation();
            double distance = 0.0D;
            double dx = origin.getX() - location.getX();
            double dy = origin.getY() - location.getY();
            double dz = origin.getZ() - location.getZ();
            distance += dx * dx;
            distance += dy * dy;
            distance += dz * dz;
            // Squared distance, within 256 blocks
            if (distance < 65536.0D) {
                targets.add(BukkitAdapter.adapt(player));
            }
        }

        return targets;
    }
}
