/*
 * Checks whether the server reports exactly the configured game version string. The value is read
 * once at construction and compared on each check.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Bukkit;

@MythicCondition(author = "Kestrel", name = "serverversion", aliases = {"server", "version"}, description = "Whether or not the server is a specific version")
public class ServerVersionCondition extends SkillCondition implements ICasterCondition {

    @MythicField(name = "version", aliases = {"v", "sv"}, description = "The version to check for.")
    private String version;

    public ServerVersionCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Defaults to 1.19.3 when none of version, v or sv is set.
        this.version = mlc.getString(new String[]{"version", "v", "sv"}, "1.19.3");
    }

    @Override
    public boolean check(SkillCaster caster) {
        // The match is exact and case-sensitive, so a configured 1.19 does not match a server
        // reporting 1.19.3.
        return Bukkit.getMinecraftVersion().equals(version);
    }
}
