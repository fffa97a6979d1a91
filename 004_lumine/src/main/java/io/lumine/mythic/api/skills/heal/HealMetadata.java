/*
 * Carries the inputs of one heal: the healing caster, the skill context, the healer's item, the
 * target, and an amount and multiplier that stay changeable. Lombok @Data adds getters for all
 * fields but setters only for amount and multiplier, since the rest are final.
 */
package io.lumine.mythic.api.skills.heal;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;

import lombok.Data;

@Data
public class HealMetadata {

    private final SkillCaster healer;
    private final SkillMetadata metadata;
    private final AbstractItemStack healerItem;
    private final AbstractEntity target;
    private double amount;
    private double multiplier = 1D;
    /**
     * Each instance gets its own empty set. The reference is final, but the set can still be
     * changed through its getter.
     */
    private final Collection<String> tags = Sets.newHashSet();

    public HealMetadata(SkillCaster healer, SkillMetadata metadata, AbstractItemStack healerItem, AbstractEntity target, double amount, double multiplier) {
        this.healer = healer;
        this.metadata = metadata;
        this.healerItem = healerItem;
        this.target = target;
        this.amount = amount;
        this.multiplier = multiplier;
    }
}
