/*
 * Puts a material on cooldown for a target player. The material is fixed when the mechanic loads,
 * with ENDER_PEARL as both the default and the fallback. The duration is resolved on each cast.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@MythicMechanic(author = "Kestrel", name = "setMaterialCooldown", description = "Sets the given material to be on cooldown for the target player")
public class SetMaterialCooldownMechanic extends SkillMechanic implements ITargetedEntitySkill {

	private Material material;
	private PlaceholderDuration duration;

	public SetMaterialCooldownMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		// The mechanic is marked to run only on the main thread.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

		// Upper-cased before lookup, so ender_pearl and ENDER_PEARL resolve to the same material.
		String strMaterial = mlc.getString(new String[] { "material", "mat", "m" }, "ENDER_PEARL").toUpperCase();
		// A lookup that throws or returns null logs a config error and falls back to ENDER_PEARL.
		try {
			this.material = Material.matchMaterial(strMaterial);
			if (this.material == null) throw new IllegalArgumentException(strMaterial);
		} catch (Exception | Error ex) {
			MythicLogger.errorMechanicConfig(this, mlc, "Material '" + strMaterial + "' not found");
			this.material = Material.ENDER_PEARL;
		}

		// The default is 100 ticks, five seconds at 20 ticks per second; placeholders are resolved
		// per target at cast time.
		this.duration = mlc.getPlaceholderDuration(new String[] { "duration", "d" }, DurationUnit.TICKS, "100");
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		Entity entity = BukkitAdapter.adapt(target);
		// The target is adapted to its Bukkit entity first; any non-player returns INVALID_TARGET
		// without change.
		if (entity instanceof Player) {
			Player player = (Player)entity;
			// The duration is resolved with this target, so two players hit by one cast can get
			// different lengths.
			player.setCooldown(this.material, this.duration.get(data, target).getTicks());
			return SkillResult.SUCCESS;
		}

		return SkillResult.INVALID_TARGET;
	}
}
