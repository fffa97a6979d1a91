/*
 * Compares the server implementation's package suffix against a version string read once from the
 * skill line. The caster plays no part.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Bukkit;

@MythicCondition(author = "Marlow", name = "servernmsversion", aliases = {"servernms", "nmsversion"}, description = "Whether or not the server is a specific version")
public class ServerNMSVersionCondition extends SkillCondition implements ICasterCondition {
    @MythicField(name = "version", aliases = {"v", "sv"}, description = "The version to check for", defValue = "v1_19_R1_2")
    private String version;

    public ServerNMSVersionCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The value is read once at load from version, v or sv, and the default applies when none
        // of these keys is given.
        version = mlc.getString(new String[]{"version", "v", "sv"}, "v1_19_R1_2");
    }

    @Override
    public boolean check(SkillCaster caster) {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // Takes the text after the last dot of the server class's package. For example, a package
        // ending in .v1_19_R1 yields v1_19_R1, and a package name with no dot yields the whole
        // name.
        String version = packageName.substring(packageName.lastIndexOf('.') + 1);

        // The comparison ignores case, so V1_19_R1 in config still matches v1_19_R1.
        return version.equalsIgnoreCase(this.version);
    }
}
