/*
 * Targets the online player whose UUID is stored as the casting mob's owner. Non-mob casters, mobs
 * with no owner and owners who are not currently online all give an empty set.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@MythicTargeter(
        author = "ExampleAuthor",
        name = "owner",
        aliases = {},
        description = "Targets the caster's owner"
)
public class OwnerTargeter extends IEntitySelector {

    public OwnerTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        HashSet<AbstractEntity> targets = new HashSet();
        if (!(data.getCaster() instanceof ActiveMob)) {
            return targets;
        }

        ActiveMob am = (ActiveMob) data.getCaster();

        // The owner is held only as a UUID, so it is looked up through Bukkit, which returns null
        // for a player who is not online. A player who is found is wrapped by BukkitAdapter into
        // the plugin's entity type.
        if (am.getOwner().isPresent()) {
            UUID uuid = am.getOwner().get();
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                targets.add(BukkitAdapter.adapt(player));
            }
        }
        return targets;
    }
}
