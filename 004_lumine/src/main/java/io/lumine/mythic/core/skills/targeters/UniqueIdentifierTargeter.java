/*
 * Targets the single entity whose UUID comes from the uuid (or u) option. The placeholder is
 * resolved on each cast, and the entity is looked up through the plugin bootstrap; no match gives
 * an empty set.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

@MythicTargeter(
        author = "Kestrel",
        name = "UniqueIdentifier",
        aliases = { "uuid" },
        description = "Targets a specific entity with that uuid")
public class UniqueIdentifierTargeter extends IEntitySelector {

    // Placeholder text resolved against the skill metadata on each cast, so the UUID can differ
    // from one cast to the next.
    private final PlaceholderString uuid;

    public UniqueIdentifierTargeter(SkillExecutor manager, MythicLineConfig config) {
        super(manager, config);
        this.uuid = config.getPlaceholderString(new String[] { "uuid", "u" }, "0");

        // targetAll is an inherited flag; setting it after the super call overrides whatever the
        // inherited constructor left there.
        this.targetAll = true;
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        HashSet<AbstractEntity> targets = Sets.newHashSet();

        // The resolved text must parse as a UUID; UUID.fromString throws IllegalArgumentException
        // otherwise, and nothing here catches it.
        var entity = getPlugin().getBootstrap().getEntity(UUID.fromString(this.uuid.get(data)));
        if (entity != null) {
            targets.add(entity);
        }

        return targets;
    }

}
