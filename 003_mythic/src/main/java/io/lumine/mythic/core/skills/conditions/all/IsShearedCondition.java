/*
 * Tests whether the target has been sheared, covering sheep, bogged and snow golems; all other
 * entities return false. On a Folia server, when another region owns the entity, the test is
 * handed to the entity's scheduler and the caller waits on join, with a null outcome treated as
 * false. Otherwise the type checks run directly on the calling thread.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Bogged;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Snowman;

@MythicCondition(
	name = "isSheared",
	aliases = {"sheared"},
	description = "Checks whether the target entity has been sheared"
)
public class IsShearedCondition extends SkillCondition implements IEntityCondition {

	public IsShearedCondition(String line, MythicLineConfig config) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity) {
		var bukkitEntity = entity.getBukkitEntity();
		if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bukkitEntity)) {
			var result = Schedulers.of(bukkitEntity).supply(() -> checkSheared(bukkitEntity)).join();
			// Unboxing a null result would throw, so null is mapped to false first.
			return result != null && result;
		}
		return checkSheared(bukkitEntity);
	}

	private boolean checkSheared(Entity bukkitEntity) {
		if (bukkitEntity instanceof Sheep sheep) return sheep.isSheared();
		if (bukkitEntity instanceof Bogged bogged) return bogged.isSheared();
		// a snow golem without its pumpkin counts as sheared
		if (bukkitEntity instanceof Snowman snowman) return snowman.isDerp();
		return false;
	}
}
