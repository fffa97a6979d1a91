/*
 * Checks whether the running server's implementation package ends in the configured version tag,
 * ignoring case. The tag is read once when the condition is built, and each check reads the
 * server's package name again.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Bukkit;

@MythicCondition(author = "Kestrel", name = "servernmsversion", aliases = {"servernms", "nmsversion"}, description = "Whether or not the server is a specific version")
public class ServerNMSVersionCondition extends SkillCondition implements ICasterCondition {

    @MythicField(name = "version", aliases = {"v", "sv"}, description = "The version to check for.")
    private String version;

    public ServerNMSVersionCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The tag comes from any of three keys, so version=, v= and sv= are interchangeable.
        this.version = mlc.getString(new String[]{"version", "v", "sv"}, "v1_19_R1_2");
    }

    @Override
    public boolean check(SkillCaster caster) {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // Keeps the text after the last dot, so a package named org.bukkit.craftbukkit.v1_19_R1
        // yields v1_19_R1. A name with no dot gives an index of -1 + 1 = 0, so the whole name is
        // kept.
        String version = packageName.substring(packageName.lastIndexOf('.') + 1);
        return version.equalsIgnoreCase(this.version);
    }
}
