package io.lumine.mythic.core.skills.stats;

import io.lumine.mythic.api.adapters.AbstractEntity;

/**
 * An interface to mark a given StatType as mapping to a Bukkit {@link org.bukkit.attribute.Attribute}
 */
public interface AttributeMappedStat {

    /**
     * Applies the {@link StatType}'s Attribute to the given {@link AbstractEntity}, ensuring
     * that it is on the {@link AbstractEntity} with the given flat value.
     * @param caster The Entity to apply the attribute to.
     * @param flatValue The flat value to apply to the Entity.
     */
    void applyAttribute(final AbstractEntity caster, final double flatValue);

}
