/*
 * Targets entities by UUID, where the uuid placeholder is resolved on each cast. A value without
 * commas is parsed as one UUID and looked up with the bootstrap's getEntity. A comma-separated
 * value is parsed entry by entry into a set and passed to getEntities. Text that does not parse as
 * a UUID produces no target and does not raise an error.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.UUID;

@MythicTargeter(
        name = "UniqueIdentifier",
        aliases = {
                "uuid"
        },
        author = "SampleAuthor",
        description = "Targets entities with the configured UUID or UUID list"
)
public class UniqueIdentifierTargeter extends IEntitySelector {
    private final PlaceholderString uuid;

    public UniqueIdentifierTargeter(SkillExecutor manager, MythicLineConfig config) {
        super(manager, config);

        // The default "0" is not valid UUID text, so without a configured uuid the single-value
        // path returns an empty list.
        this.uuid = config.getPlaceholderString(new String[]{"uuid", "u"}, "0");
        this.targetAll = true;
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        String parsedUuid = uuid.get(data).trim();
        // A value with no comma takes the single-lookup path.
        if(!parsedUuid.contains(",")) {
            try {
                AbstractEntity entity = getPlugin().getBootstrap().getEntity(UUID.fromString(parsedUuid));
                // A lookup that finds no entity gives an empty list rather than a list holding
                // null.
                return entity == null ? Collections.emptyList() : Collections.singletonList(entity);
            } catch(IllegalArgumentException ignored) {
                return Collections.emptyList();
            }
        }

        // LinkedHashSet removes duplicate UUIDs while keeping them in the order they were listed.
        final Collection<UUID> identifiers = new LinkedHashSet<>();
        for(final String entry : parsedUuid.split(",")) {
            try {
                // Each entry is trimmed, so "a, b" parses like "a,b". Entries that fail to parse
                // are skipped one by one, without discarding the rest.
                identifiers.add(UUID.fromString(entry.trim()));
            } catch(IllegalArgumentException ignored) {
            }
        }
        // If every entry was invalid, an empty set is still passed to the lookup.
        return getPlugin().getBootstrap().getEntities(identifiers);
    }
}
