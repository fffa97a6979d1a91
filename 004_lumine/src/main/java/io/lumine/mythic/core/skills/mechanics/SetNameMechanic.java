/*
 * Renames the casting mob, resolving the configured name template when the skill runs. Both the
 * no-target and the entity-target entry points set the caster's display name; the target only
 * takes part in placeholder resolution. Casters that are not ActiveMobs are ignored. When the
 * disguise integration is present and the mob's type has a disguise, the disguise name is updated
 * as well. Both entry points return SUCCESS.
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
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvin Hale",
        name = "setname",
        description = "Sets the casting mob's name"
)
public class SetNameMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {
    private PlaceholderString name;

    public SetNameMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Read as a raw string rather than a placeholder, so that it can be rewritten before
        // parsing.
        String name = mlc.getString(new String[]{"name", "n"}, "<caster.type.name>");
        // Every <caster.name> is rewritten to <caster.type.name>, so "Boss <caster.name>" becomes
        // "Boss <caster.type.name>".
        if (name.contains("<caster.name>")) {
            name = name.replace("<caster.name>", "<caster.type.name>");
        }

        // Parsed once here; cast and castAtEntity resolve it again on each cast.
        this.name = PlaceholderString.of(name);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (data.getCaster() instanceof ActiveMob am) {
            String newName = this.name.get(data);
            am.setDisplayName(newName);
            // Each check guards the next one: the integration must be loaded, the mob must have a
            // type, and that type must define a disguise.
            if (CompatibilityManager.LibsDisguises != null && am.getType() != null && am.getType().getDisguise() != null) {
                CompatibilityManager.LibsDisguises.setDisguiseName(am.getEntity(), newName);
            }
        }
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (data.getCaster() instanceof ActiveMob am) {
            // The target only feeds the placeholders; the name is still set on the caster, not on
            // the target.
            String newName = this.name.get(data, target);
            am.setDisplayName(newName);
            if (CompatibilityManager.LibsDisguises != null && am.getType() != null && am.getType().getDisguise() != null) {
                CompatibilityManager.LibsDisguises.setDisguiseName(am.getEntity(), newName);
            }
        }
        // Returns SUCCESS even when the caster is not an ActiveMob and nothing was renamed.
        return SkillResult.SUCCESS;
    }
}
