/*
 * Skill mechanic that removes a named bossbar from the mob casting it. It targets nothing, reads
 * the bar name once from its config line when built, and acts only when the caster is an
 * ActiveMob.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Orrin",
        name = "barRemove",
        version = "4.8",
        description = "Removes a custom bossbar display"
)
public class BarRemoveMechanic extends SkillMechanic implements INoTargetSkill {
    @MythicField(name = "name", aliases = {"n"}, description = "The name of the bossbar to remove", defValue = "infobar")
    protected String barName;

    public BarRemoveMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // Declares this mechanic as one that must run synchronously.
        threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // Reads the bar name from the key name or its alias n; with neither set, the name is
        // infobar, the same as the field annotation's defValue.
        this.barName = mlc.getString(new String[]{"name","n"}, "infobar");
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        SkillCaster skillCaster = data.getCaster();
        // Any caster that is not an ActiveMob ends the cast with INVALID_TARGET, and no bar is
        // touched.
        if (!(skillCaster instanceof ActiveMob)) {
            return SkillResult.INVALID_TARGET;
        }
        ActiveMob activeMob = (ActiveMob) skillCaster;

        // SUCCESS follows this call unconditionally, so the result does not say whether a bar with
        // that name was present.
        activeMob.removeBar(this.barName);

        return SkillResult.SUCCESS;
    }
}
