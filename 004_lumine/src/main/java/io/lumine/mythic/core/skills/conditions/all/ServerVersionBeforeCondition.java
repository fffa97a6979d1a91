/*
 * Passes when the running Minecraft version is earlier than a version parsed once from the skill
 * line, or optionally equal to it. The caster is ignored.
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

@MythicCondition(author = "Kestrel", name = "serverVersionBefore", aliases = {"serverBefore", "versionBefore"}, description = "Whether or not the server is before a specific version")
public class ServerVersionBeforeCondition extends SkillCondition implements ICasterCondition {
    @MythicField(name = "version", aliases = {"v", "sv"}, description = "The version to check for", defValue = "1.19.3")
    private MinecraftVersion version;

    // The constructor always replaces this initializer with the configured or default value.
    private boolean inclusive = false;

    public ServerVersionBeforeCondition(String line, MythicLineConfig mlc) {
        super(line);

        var version = mlc.getString(new String[] { "version", "v", "sv" }, "1.19.3");
        this.version = MinecraftVersion.parse(version);
        // Unlike the after-condition, inclusive defaults to false here. With the default 1.19.3, a
        // 1.19.3 server fails unless inclusive=true is set.
        this.inclusive = mlc.getBoolean(new String[] { "inclusive", "i" }, false);
    }

    @Override
    public boolean check(SkillCaster caster) {
        // Only the comparison changes with the flag; the stored version is the same in both
        // branches.
        if (inclusive)
            return ServerVersion.isBeforeOrEq(version);
        else
            return ServerVersion.isBefore(version);
    }
}
