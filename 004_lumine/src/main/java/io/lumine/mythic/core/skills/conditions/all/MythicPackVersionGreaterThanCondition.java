package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.conditions.ICasterCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        author = "Ellis Marr",
        name = "packversiongreater",
        aliases = {"mythicpackversiongreater", "packversionisgreater"},
        description = "Whether or not a packs version is updated enough."
)
public class MythicPackVersionGreaterThanCondition extends SkillCondition implements ICasterCondition {

    @MythicField(
            name = "pack",
            aliases = {"p", "id", "packid"},
            description = "The pack to check for."
    )
    private String pack;

    @MythicField(
            name = "packVersion",
            aliases = {"packV", "version", "v"},
            description = "The pack version to check for."
    )
    private String packVersion;

    // Parsed once in the constructor so each check only parses the pack's version.
    private final int[] parsedCheckVersion;

    public MythicPackVersionGreaterThanCondition(String line, MythicLineConfig mlc) {
        super(line);

        this.pack = mlc.getString(new String[]{"pack", "p", "id", "packid"}, "");
        this.packVersion = mlc.getString(new String[]{"packVersion", "packV", "version", "v"}, "");
        this.parsedCheckVersion = parseVersion(packVersion);
    }

    // Each dot-separated part must be a plain integer; "1.2a" throws NumberFormatException. An
    // empty or null string gives an empty array, which compares as all zeros.
    private static int[] parseVersion(String version) {
        if (version == null || version.isEmpty())
            return new int[0];

        String[] parts = version.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            result[i] = Integer.parseInt(parts[i]);
        return result;
    }

    @Override
    public boolean check(SkillCaster caster) {

        // Check if the pack is loaded and its version is at least the one we check for.
        return getPlugin().getPackManager().getPack(pack).isPresent() && isGreaterThanOrEqualTo(getPlugin().getPackManager().getPack(pack).get().getVersion(), packVersion);
    }

    /**
     * Will return false, if baseVersion is lower than the configured check version.
     *
     * @param baseVersion  This is the base version you check for.
     * @param checkVersion This is the version you check against the base version
     * @return true/false if it's greater than or equal to e.g. 1.4.0 >= 1.3.0 = true, 1.5.0 >= 1.6.1 = false, 1.5 >= 1.4.0 = true, 1.4.0 >= 1.5.0 = false
     */
    private boolean isGreaterThanOrEqualTo(String baseVersion, String checkVersion) {
        int[] baseParts = parseVersion(baseVersion);
        // The checkVersion argument is not read; the value parsed at construction is used.
        int[] checkParts = parsedCheckVersion;
        int numParts = Math.max(baseParts.length, checkParts.length);
        for (int i = 0; i < numParts; i++) {
            // Missing parts count as 0, so "1.5" compares equal to "1.5.0".
            int basePart = i < baseParts.length ? baseParts[i] : 0;
            int checkPart = i < checkParts.length ? checkParts[i] : 0;

            if (basePart > checkPart)
                return true;
            if (basePart < checkPart)
                return false;
        }
        // Equal versions pass, since the test is greater than or equal.
        return true;
    }
}
