/*
 * Puts a material on cooldown for a target player, for a duration resolved on each cast. The
 * material is fixed at construction: the configured name is upper-cased and matched. Any failure,
 * whether thrown or a null match, is logged and replaced with ENDER_PEARL, so material is never
 * null when cast runs. Targets that are not players return INVALID_TARGET.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

@MythicMechanic(
        author = "Cory",
        name = "setMaterialCooldown",
        description = "Sets the given material to be on cooldown for the target player"
)
public class SetMaterialCooldownMechanic extends SkillMechanic implements ITargetedEntitySkill {

    private Material material;
    private PlaceholderInt duration;

    public SetMaterialCooldownMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // Upper-casing happens before matching, so "diamond_sword" and "DIAMOND_SWORD" select the
        // same material. With no key given, ENDER_PEARL is used.
        String strMaterial = mlc.getString(new String[]{"material", "mat", "m"}, "ENDER_PEARL").toUpperCase();
        try {
            this.material = Material.matchMaterial(strMaterial);
        } catch (Error | Exception ex) {
            MythicLogger.errorMechanicConfig(this, mlc, "Material '" + strMaterial + "' not found");
            this.material = Material.ENDER_PEARL;
        }
        // matchMaterial returns null for unknown names instead of throwing
        if (this.material == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Material '" + strMaterial + "' not found");
            this.material = Material.ENDER_PEARL;
        }
        // Duration defaults to 100 and is passed straight to Player.setCooldown, which takes
        // ticks.
        this.duration = mlc.getPlaceholderInteger(new String[]{"duration", "d"}, "100");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        Entity entity = BukkitAdapter.adapt(target);
        if (!(entity instanceof Player player)) return SkillResult.INVALID_TARGET;

        // The duration placeholder is resolved against the target, so each targeted player can get
        // a different length.
        player.setCooldown(this.material, this.duration.get(data, target));

        return SkillResult.SUCCESS;
    }
}
