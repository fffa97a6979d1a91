/*
 * Puts one item material on cooldown for a player target, for a duration resolved per cast. The
 * material is looked up once at load. An unknown name is logged and replaced by ender pearl, so
 * the field is never null when a cast runs. Each cast converts the target to a Bukkit entity and
 * applies the cooldown only if it is a player.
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
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@MythicMechanic(
	name = "setMaterialCooldown",
	description = "Sets the given material to be on cooldown for the target player",
	author = "Corvan"
)
public class SetMaterialCooldownMechanic extends SkillMechanic implements ITargetedEntitySkill {
    
    @MythicField(
    	name = "material",
    	aliases = {"mat", "m"},
        description = "The material to apply a cooldown to",
        defValue = "ENDER_PEARL"
    )
    private Material material;
    
    @MythicField(
    	name = "duration",
    	aliases = "d",
        description = "Cooldown duration in ticks",
        defValue = "100"
    )
    private PlaceholderDuration duration;
    
    public SetMaterialCooldownMechanic(
		SkillExecutor manager,
		File file,
		String line,
		MythicLineConfig mlc
	) {
		super(manager, file, line, mlc);
		
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // Upper-cased before lookup; ENDER_PEARL is used when no option is given.
        String strMaterial = mlc.getString(new String[] { "material", "mat", "m" }, "ENDER_PEARL").toUpperCase();
        // Two failure paths end the same way: an exception or error thrown by the lookup here, and
        // a null return checked below.
        try {
            this.material = Material.matchMaterial(strMaterial);
        } catch (Exception | Error ex) {
            MythicLogger.errorMechanicConfig(this, mlc, "Material '" + strMaterial + "' not found");
            this.material = Material.ENDER_PEARL;
        }
        // matchMaterial returns null for unknown names
        if (this.material == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Material '" + strMaterial + "' not found");
            this.material = Material.ENDER_PEARL;
        }
        // A bare number is read as ticks, with a default of 100. It stays a placeholder so each
        // cast can compute its own length.
        this.duration = mlc.getPlaceholderDuration(new String[]{ "duration", "d" }, DurationUnit.TICKS, "100");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
    	Entity entity = BukkitAdapter.adapt(target);
    	if(entity instanceof Player) {
    		Player player = (Player) entity;
    		// The duration is resolved against both the metadata and this target, then converted
    		// to ticks, the unit the player cooldown takes.
    		player.setCooldown(material, this.duration.get(data, target).getTicks());
	        return SkillResult.SUCCESS;
    	}

        // Any non-player, including other living entities, is reported as an invalid target and
        // left untouched.
        return SkillResult.INVALID_TARGET;
    }

}
