package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.skills.SkillMetadata;

/**
 * A filter over items, as written in config.
 */
public abstract class AbstractItemMatcher {

    /**
     * Matches one stack directly, whoever holds it.
     */
    public abstract boolean matches(AbstractItemStack stack);

    /**
     * Matches the item the caster holds.
     */
    public abstract boolean matches(SkillMetadata skillMetadata);

    /**
     * Matches the item the entity holds.
     */
    public abstract boolean matches(AbstractEntity entity);

}
