package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaComparisonCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.Entity;

/**
 * Passes when the target entity's UUID equals the configured value, ignoring dashes and letter
 * case.
 */
@MythicCondition(author = "DevCharlie", name = "uuid", aliases = {},
        version = "5.2", description = "Checks if target entity's UUID matches a given UUID")
public class UUIDCondition extends SkillCondition implements ISkillMetaComparisonCondition {

    @MythicField(name = "uuid", aliases = "u",
            description = "The UUID to compare against (supports placeholders)")
    private final PlaceholderString uuidPlaceholder;

    public UUIDCondition(String line, MythicLineConfig mlc) {
        super(line);

        // With no uuid or u key the constructor throws, so the condition fails to load instead of
        // quietly never matching.
        this.uuidPlaceholder = mlc.getPlaceholderString(new String[]{"uuid", "u"}, null);
        if (this.uuidPlaceholder == null) {
            throw new IllegalArgumentException("UUIDCondition requires 'u' or 'uuid' parameter");
        }
    }

    @Override
    public boolean check(SkillMetadata data, AbstractEntity target) {
        // Get the expected UUID from placeholder (resolve against both caster and target context)
        String expectedUuidStr = uuidPlaceholder.get(data, target);
        // A placeholder that resolves to empty or null never matches, even though every real UUID
        // string is non-empty.
        if (expectedUuidStr == null || expectedUuidStr.isEmpty()) {
            return false;
        }

        // The null check covers an adapt that yields no Bukkit entity; that case fails the
        // condition.
        Entity bukkitTarget = BukkitAdapter.adapt(target);
        if (bukkitTarget == null) {
            return false;
        }

        // Get the target's actual UUID
        String targetUuidStr = bukkitTarget.getUniqueId().toString();

        // Normalize both UUIDs (remove dashes, convert to lowercase for consistent comparison)
        return normalizeUUID(expectedUuidStr).equalsIgnoreCase(normalizeUUID(targetUuidStr));
    }

    /**
     * Normalizes a UUID string by removing dashes and converting to lowercase.
     *
     * This ensures consistent comparison regardless of how the UUID is formatted
     * (e.g., "550e8400-e29b-41d4-a716-446655440000" vs "550e8400e29b41d4a716446655440000")
     *
     * @param uuid The UUID string to normalize
     * @return Normalized UUID string (no dashes, lowercase)
     */
    private String normalizeUUID(String uuid) {
        // Only dashes and case are removed, so surrounding spaces or braces in the configured
        // value still cause a mismatch.
        return uuid.replace("-", "").toLowerCase();
    }
}
