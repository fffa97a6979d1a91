/*
 * Tests whether the target entity is frozen, for any entity type the adapter converts. When Folia
 * is running and another region owns the entity, the check is supplied through the entity's
 * scheduler and joined. Otherwise the frozen flag is read on the spot.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Entity;

@MythicCondition(
	author = "Dalton",
	name = "isFrozen",
	aliases = {"freezing", "isfreezing"},
	description = "Tests if the target is frozen")
public class IsFrozenCondition extends SkillCondition implements IEntityCondition {

	public IsFrozenCondition(String line, MythicLineConfig mlc) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity e) {
		// There is no type filter here, so every adapted entity is asked, living or not.
		Entity bukkitEntity = BukkitAdapter.adapt(e);
		if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
			return Schedulers.of(bukkitEntity).supply(bukkitEntity::isFrozen).join();
		}
		return bukkitEntity.isFrozen();
	}

}
