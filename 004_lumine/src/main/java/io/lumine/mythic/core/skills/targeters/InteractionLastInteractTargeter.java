/*
 * Returns the player who last interacted with the casting Interaction entity as the only target,
 * and otherwise an empty set. It works like the last-attacker targeter but reads the interaction
 * record rather than the attack record.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;

@MythicTargeter(name = "interactionLastInteract", aliases = { "lastInteract" })
public class InteractionLastInteractTargeter extends IEntitySelector {

	public InteractionLastInteractTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		HashSet<AbstractEntity> targets = new HashSet<>();
		// Only a caster that is a Bukkit Interaction carries this record; any other caster falls
		// through to the empty set.
		Entity entity = BukkitAdapter.adapt(data.getCaster().getEntity());
		if (entity instanceof Interaction interaction) {

			Interaction.PreviousInteraction lastInteraction = interaction.getLastInteraction();
			if (lastInteraction == null) {
				return targets;
			}
			// getPlayer() on the stored OfflinePlayer is null for an offline player, so such a
			// player is skipped rather than adapted.
			if (lastInteraction.getPlayer().getPlayer() != null) {
				Player p = lastInteraction.getPlayer().getPlayer();
				targets.add(BukkitAdapter.adapt(p));
			}
		}
		return targets;
	}

}
