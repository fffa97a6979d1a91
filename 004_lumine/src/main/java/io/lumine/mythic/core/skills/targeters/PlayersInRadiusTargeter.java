/*
 * Returns the players closer to the caster's entity than a radius. The radius may hold
 * placeholders, so it is resolved against the skill metadata on every call rather than fixed when
 * the config is loaded.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(author = "Corvin", name = "playersInRadius", aliases = "PIR", description = "Targets the players in a radius around the caster")
public class PlayersInRadiusTargeter extends IEntitySelector {

    private PlaceholderDouble radius;

    public PlayersInRadiusTargeter(final SkillExecutor manager, final MythicLineConfig mlc) {
        super(manager, mlc);

        // Either radius or r sets the value, which defaults to 5 when neither is present.
        this.radius = PlaceholderDouble.of(mlc.getString(new String[]{"radius", "r"}, "5"));
    }

    @Override
    public Collection<AbstractEntity> getEntities(final SkillMetadata data) {
        SkillCaster caster = data.getCaster();

        HashSet<AbstractEntity> targets = new HashSet<>();
        double r = this.radius.get(data);
        // Squared here so it can be compared with squared distances; a resolved radius of 3 gives
        // 9, and the strict test excludes a player at exactly 3 blocks.
        r *= r;

        for (AbstractPlayer p : caster.getEntity().getWorld().getPlayers()) {
            if (!p.getWorld().equals(caster.getEntity().getWorld())) continue;
            if (distanceSquared(caster.getEntity().getLocation(), p) < r) {
                targets.add(p);
            }
        }

        return targets;
    }
}
