/*
 * Turns the set of player UUIDs stored as the execution audience on the skill metadata into player
 * objects.
 */
package io.lumine.mythic.core.skills.audience;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.utils.annotations.MythicAudience;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

@MythicAudience(
        name = "execution",
        aliases = { "exec", "inherited" },
        version = "5.7",
        description = "Players from the execution audience set on the skill metadata")
public class ExecutionAudience extends SkillAudience {

    public ExecutionAudience(MythicLineConfig mlc) {
        super(mlc);
    }

    @Override
    public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {

        // Metadata without an execution audience gives an empty, mutable list rather than null.
        if (!data.hasExecutionAudience())
            return Lists.newArrayList();

        final Set<UUID> uuids = data.getExecutionAudience().get();
        final ArrayList<AbstractPlayer> players = new ArrayList<>(uuids.size());

        for (UUID uuid : uuids) {
            // A UUID for which the bootstrap returns no player is skipped, so the list can be
            // shorter than the set; the list is presized to the set size.
            final AbstractPlayer player = this.getPlugin().getBootstrap().getPlayer(uuid);
            if (player != null) {
                players.add(player);
            }
        }

        return players;
    }
}
