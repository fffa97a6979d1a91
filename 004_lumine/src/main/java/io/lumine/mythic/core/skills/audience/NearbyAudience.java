/*
 * Builds a fresh list of the players in the caster's world who are also in the skill origin's
 * world and close to the origin. Empty or missing world data yields an empty list rather than an
 * error.
 */
package io.lumine.mythic.core.skills.audience;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.utils.annotations.MythicAudience;

import java.util.Collection;
import java.util.List;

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

        AbstractWorld world = data.getCaster().getEntity().getWorld();
        // Both null checks return the still-empty list, so callers always receive a collection.
        if (world == null) return targets;

        List<AbstractPlayer> players = world.getPlayers();
        if (players == null) return targets;

        for (AbstractPlayer player : players) {
            // The world check runs before the distance test, so distances are only compared
            // between locations in the same world.
            if (!player.getWorld().equals(data.getOrigin().getWorld())) continue;
            // within 256 blocks of the origin
            if (!(player.getLocation().distanceSquared(data.getOrigin()) < 65536.0)) continue;
            // 65536.0 is 256 squared and the test is strict, so a player exactly 256 blocks away
            // is skipped.
            targets.add(player);
        }

        return targets;
    }

}
