/*
 * Passes when the running Minecraft version is later than a configured version, or by default
 * equal to it. The version is parsed once in the constructor, and each check only compares it with
 * the server version.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersion;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Kestrel", name = "serverVersionAfterOrEqual", aliases = {"serverAfterEq", "serverAfter", "versionAfterEq", "versionAfter"}, description = "Whether or not the server is after or equal to a specific version")
public class ServerVersionAfterCondition extends SkillCondition implements ICasterCondition {
    @MythicField(name = "version", aliases = {"v", "sv"}, description = "The version to check for", defValue = "1.19.3")
    private MinecraftVersion version;

    // The constructor overwrites this initializer and defaults inclusive to true.
    private boolean inclusive = false;

    public ServerVersionAfterCondition(String line, MythicLineConfig mlc) {
        super(line);

        var version = mlc.getString(new String[] { "version", "v", "sv" }, "1.19.3");
        this.version = MinecraftVersion.parse(version);
        // With the default 1.19.3 and inclusive true, a 1.19.3 server passes. Setting
        // inclusive=false makes that server fail until it runs a later version.
        this.inclusive = mlc.getBoolean(new String[] { "inclusive", "i" }, true);
    }

    @Override
    public boolean check(SkillCaster caster) {
        // The inclusive flag picks between the or-equal and strict comparisons against the stored
        // version.
        if (inclusive)
            return ServerVersion.isAfterOrEq(version);
        else
            return ServerVersion.isAfter(version);
    }
}
