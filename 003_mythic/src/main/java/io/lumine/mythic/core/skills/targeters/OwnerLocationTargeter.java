/*
 * Yields the location of the caster's owning player, passed through mutate so the usual offsets
 * and overrides apply. A dropped item caster uses the item's owner; otherwise only an ActiveMob
 * caster with an owner UUID yields a result. In both cases the owner must be online.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

@MythicTargeter(
        author = "DevAlpha",
        name = "ownerlocation",
        aliases = {},
        description = "Targets the caster's owner's location"
)
public class OwnerLocationTargeter extends ILocationSelector {
    public OwnerLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
    }

    @Override
    public Collection<AbstractLocation> getLocations(SkillMetadata data) {
        final Collection<AbstractLocation> targets = new ArrayList<>();
        final AbstractEntity caster = data.getCaster().getEntity();
        // Item casters with an owner are settled here: even when that owner is offline, the empty
        // list is returned without trying the ActiveMob path.
        if (caster != null && caster.getBukkitEntity() instanceof Item item && item.getOwner() != null) {
            Player player = Bukkit.getPlayer(item.getOwner());
            if (player != null) {
                targets.add(mutate(data, BukkitAdapter.adapt(player).getLocation()));
            }
            return targets;
        }
        // Any caster that is not an active mob, including an item without an owner, has no owner
        // to look up.
        if (!(data.getCaster() instanceof ActiveMob)) {
            return targets;
        }
        final ActiveMob am = (ActiveMob) data.getCaster();
        if (am.getOwnerUUID().isPresent()) {
            // Bukkit.getPlayer returns null for players who are not online, which leaves the list
            // empty.
            final Player player = Bukkit.getPlayer(am.getOwnerUUID().get());
            if (player != null) {
                targets.add(mutate(data, BukkitAdapter.adapt(player).getLocation()));
            }
        }

        return targets;
    }
}
