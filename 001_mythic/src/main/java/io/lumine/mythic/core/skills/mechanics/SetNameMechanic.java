/*
 * Sets the casting mob's display name from a placeholder template, either when cast with no target
 * or when cast at an entity. The two entry points differ only in whether the target takes part in
 * placeholder resolution; the caster is renamed either way. When the disguise integration is
 * loaded and the mob type defines a disguise, the disguise name is updated to match.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
	name = "setname",
	description = "Sets the casting mob's name",
	author = "Corvan"
)
public class SetNameMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {

    @MythicField(
        name = "name",
        aliases = "n",
        description = "The display name template to assign",
        defValue = "<caster.type.name>"
    )
    private PlaceholderString name;

    public SetNameMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

		// The default template is <caster.type.name>.
		String name = mlc.getString(new String[] {"name", "n"}, "<caster.type.name>");
		// Every <caster.name> token is rewritten before parsing. The template then reads the mob
		// type's name instead of the caster's current display name.
		if(name.contains("<caster.name>")) {
            name = name.replace("<caster.name>", "<caster.type.name>");
        }
		this.name = PlaceholderString.of(name);
    }
    
	@Override
    public SkillResult cast(SkillMetadata data) {
		
		// Check to make sure the caster is a mob
		if (!(data.getCaster() instanceof ActiveMob)) return SkillResult.SUCCESS;
		
		// Set name and return success
        ActiveMob am = (ActiveMob) data.getCaster();
        // Resolved from the metadata alone, since this entry point has no target.
        String newName = this.name.get(data);
        am.setDisplayName(newName);

        // All three checks must pass: the integration is loaded, the mob has a type, and that type
        // defines a disguise. Otherwise only the display name changes.
        if(CompatibilityManager.LibsDisguises != null && am.getType() != null && am.getType().getDisguise() != null) {
        	CompatibilityManager.LibsDisguises.setDisguiseName(am.getEntity(), newName);
        }

        return SkillResult.SUCCESS;
    }

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// Check to make sure the caster is a mob		
		if (!(data.getCaster() instanceof ActiveMob)) return SkillResult.SUCCESS;
		
		// Set name and return success
        ActiveMob am = (ActiveMob) data.getCaster();
        // The target feeds only placeholder resolution; the name written below is still the
        // caster's.
        String newName = this.name.get(data, target);
        am.setDisplayName(newName);

        if(CompatibilityManager.LibsDisguises != null && am.getType() != null && am.getType().getDisguise() != null) {
        	CompatibilityManager.LibsDisguises.setDisguiseName(am.getEntity(), newName);
        }

        return SkillResult.SUCCESS;
     }
}
