/*
 * Reports whether the server runs Paper or a fork of it. The caster is ignored, so the result is
 * the same for every caster.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(author = "Kestrel", name = "serverispaper", aliases = {"ispaper"}, description = "Whether or not the server is running a fork of paper")
public class ServerIsPaperCondition extends SkillCondition implements ICasterCondition {

    // The condition has no options, and the line config is not read.
    public ServerIsPaperCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(SkillCaster caster) {
        // Detection is left entirely to the version utility; nothing from the skill line affects
        // it.
        return ServerVersion.isPaper();
    }
}
