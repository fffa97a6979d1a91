/*
 * Targets the owner of a casting wolf. When the caster's Bukkit entity is a Wolf whose owner is an
 * entity, that owner is adapted back to an AbstractEntity and returned as the only target. Any
 * other caster, or a wolf without an entity owner, gives an empty set.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Wolf;

@MythicTargeter(
		author = "Torvel",
		name = "WolfOwner",
		aliases = {},
		description = "Targets the vanilla owner of the caster, if the caster is a wolf"
)
public class WolfOwnerTargeter extends IEntitySelector {
	public WolfOwnerTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
	}

	@Override
	public Collection<AbstractEntity> getEntities(SkillMetadata data) {
		SkillCaster caster = data.getCaster();
		HashSet<AbstractEntity> targets = new HashSet<>();
		if (caster.getEntity().getBukkitEntity() instanceof Wolf) {
			Wolf w = (Wolf) caster.getEntity().getBukkitEntity();
			// The owner is cast to Entity before adapting; an owner that is not an entity is
			// skipped.
			if (w.getOwner() instanceof Entity)
				targets.add(BukkitAdapter.adapt((Entity) w.getOwner()));
		}
		// The set holds at most one entity.
		return targets;
	}
}
