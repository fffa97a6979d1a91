/*
 * Targets the caster's owning player as an entity, following the same two paths as the owner
 * location targeter: an item caster's owner first, then an ActiveMob's owner UUID. The owner must
 * be online, or an empty set is returned.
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
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

@MythicTargeter(
        author = "DevAlpha",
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
        // A HashSet is used, and it holds at most the one owner this method can add.
        final Collection<AbstractEntity> targets = new HashSet<>();
        final AbstractEntity caster = data.getCaster().getEntity();
        if (caster != null && caster.getBukkitEntity() instanceof Item item && item.getOwner() != null) {
            Player player = Bukkit.getPlayer(item.getOwner());
            if (player != null) {
                targets.add(BukkitAdapter.adapt(player));
            }
            // Returning here means an item caster with an owner never falls through to the
            // ActiveMob check.
            return targets;
        }
        // Casters that are not active mobs, including items without an owner, get an empty set.
        if (!(data.getCaster() instanceof ActiveMob)) {
            return targets;
        }
        final ActiveMob am = (ActiveMob) data.getCaster();
        if (am.getOwnerUUID().isPresent()) {
            final UUID uuid = am.getOwnerUUID().get();
            final Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                targets.add(BukkitAdapter.adapt(player));
            }
        }

        return targets;
    }
}
