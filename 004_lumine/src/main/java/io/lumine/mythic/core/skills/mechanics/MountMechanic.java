/*
 * Spawns a MythicMob named by the skill line at the caster's location and puts the caster on it as
 * a rider. The new mob records the caster as its owner and parent. With stack enabled, a caster
 * who is already riding something dismounts first, and the new mount is seated on the old vehicle
 * instead. An unknown mob name is logged and returns INVALID_CONFIG, and a spawn that yields no
 * mob or no entity returns ERROR.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(author = "ExampleAuthor", name = "mount", aliases = { "vehicle" },
		description = "Summons a vehicle for the caster")
public class MountMechanic extends SkillMechanic implements INoTargetSkill{
	@MythicField(
			name = "strType",
			aliases = { "mob", "m", "type", "t" },
			defValue = "",
			description = "The type of mob to mount.")
	private PlaceholderString strType;
	
	// Read from "stack" or "s" and false by default; it decides whether an existing vehicle is
	// kept beneath the new mount.
	private boolean stack;
	
	public MountMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		
		this.strType = mlc.getPlaceholderString(new String[] { "mob", "m", "type", "t" }, "");
		this.stack = mlc.getBoolean(new String[] {"stack", "s"}, false);
	}
	
	@Override
	public SkillResult cast(SkillMetadata data) {
		// The name is resolved per cast, so placeholders can pick a different mob each time. An
		// empty Optional is turned into null for the check below, which also covers the default
		// empty name.
		var mount = this.getPlugin().getMobManager().getMythicMob(strType.get(data)).orElseGet(() -> null);
		if (mount == null) {
			MythicLogger.errorMechanicConfig(this, config, "The 'mob' attribute must be a valid MythicMob.");
			return SkillResult.INVALID_CONFIG;
		}
		
		// The mount is spawned with the caster's level and the SUMMON reason.
		var mountMob = mount.spawn(data.getCaster().getEntity().getLocation(), data.getCaster().getLevel(), SpawnReason.SUMMON);
		var mountEntity = mountMob != null ? mountMob.getEntity() : null;
		
		if(mountMob != null && mountEntity != null) {
			var mounting = data.getCaster().getEntity();
			
			// Example: a caster riding a horse with stack=true ends up as horse -> new mount ->
			// caster. With stack=false the existing vehicle is left alone before the caster is
			// seated on the new mount.
			if(stack) {
				var current = mounting.getVehicle();
				if(current != null) {
					// The caster leaves the old vehicle before the new mount takes that seat.
					mounting.leaveVehicle();
					current.setPassenger(mountEntity);
				}
			}
			
			mountEntity.setPassenger(mounting);
			// Owner and parent are set only after the caster is seated.
			mountMob.setOwnerUUID(mounting.getUniqueId());
			mountMob.setParent(data.getCaster());
			return SkillResult.SUCCESS;
		} else {
			return SkillResult.ERROR;
		}
	}
}
