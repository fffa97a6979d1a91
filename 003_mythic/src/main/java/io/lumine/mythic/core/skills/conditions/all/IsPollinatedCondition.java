/*
 * Passes only for bees carrying nectar; every other entity type returns false. When Folia is
 * active and another region owns the bee, the nectar read is supplied through the bee's scheduler
 * and joined, so the caller waits for that region. Otherwise the bee is read in place.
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

import org.bukkit.entity.Bee;

@MythicCondition(
	name = "pollinated",
	aliases = {"isPollinated", "hasNectar"},
	description = "Checks whether the target bee has nectar"
)
public class IsPollinatedCondition extends SkillCondition implements IEntityCondition {

	public IsPollinatedCondition(String line, MythicLineConfig config) {
		super(line);
	}

	@Override
	public boolean check(AbstractEntity entity) {
		if (entity.getBukkitEntity() instanceof Bee bee) {
			if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(bee)) {
				return Schedulers.of(bee).supply(bee::hasNectar).join();
			}
			return bee.hasNectar();
		}
		return false;
	}

}
