package io.lumine.mythic.core.skills.triggers;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.damage.DamageMetadata;

import java.util.Map;
import java.util.Set;

/**
 * Data that a trigger carries into the skills it fires. Subclasses publish their data as skill
 * variables in {@link #applyToSkillMetadata(SkillMetadata)}.
 * <p>
 * Every trigger metadata also holds named flags. A flag set to true is a tag: damage modifiers are
 * looked up by tag, and the add-damage-tag mechanic adds one by setting its flag. When built from a
 * skill's {@link DamageMetadata}, the flags and tags of that damage are read through, and a flag
 * set here takes precedence over the damage's own.
 */
public abstract class SkillTriggerMetadata {

    private final DamageMetadata damageMetadata;

    /**
     * Concurrent map, which accepts no null key.
     */
    private final Map<String, Boolean> booleans = Maps.newConcurrentMap();

    public SkillTriggerMetadata() {
        this(null);
    }

    public SkillTriggerMetadata(DamageMetadata damageMetadata) {
        this.damageMetadata = damageMetadata;
    }

    public abstract void applyToSkillMetadata(SkillMetadata skillMetadata);

    public void putBoolean(String key, boolean value) {
        booleans.put(key, value);
    }

    /**
     * A flag set on this metadata wins; otherwise the damage metadata's flag is used, and a flag
     * set nowhere reads as false.
     */
    public boolean getBoolean(String key) {
        Boolean value = booleans.get(key);
        if (value != null) {
            return value;
        }
        // Unset here and true on the damage reads true; false here reads false whatever the damage
        // holds.
        return damageMetadata != null && damageMetadata.getBoolean(key);
    }

    /**
     * The damage metadata's tags followed by every flag set to true here, without duplicates. A
     * flag set to false here removes a tag of the same name.
     */
    public Set<String> getTags() {
        // Keeps insertion order and drops duplicates: damage tags first, then the flags set here.
        Set<String> tags = Sets.newLinkedHashSet();
        if (damageMetadata != null) {
            for (String tag : damageMetadata.getTags()) {
                tags.add(tag);
            }
        }
        // A false flag here removes a tag the damage metadata had, which hides that damage tag.
        booleans.forEach((key, value) -> {
            if (value) {
                tags.add(key);
            } else {
                tags.remove(key);
            }
        });
        return tags;
    }
}
