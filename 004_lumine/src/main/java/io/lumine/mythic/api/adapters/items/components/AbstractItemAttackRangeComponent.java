/*
 * Reads six optional reach settings from the item's config once, when the component is built, and
 * keeps them as boxed floats. When an item stack is made, apply passes the whole component to the
 * stack adapter, which decides how the values take effect.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

/**
 * The reach of attacks with the item, read from the AttackRange section; unset values stay null
 * and keep the game's default.
 */
@Data
public class AbstractItemAttackRangeComponent implements AbstractItemComponent {
    private Float minReach;
    private Float maxReach;
    private Float minCreativeReach;
    private Float maxCreativeReach;
    private Float hitboxMargin;
    private Float mobFactor;

    public AbstractItemAttackRangeComponent(MythicItem item, MythicConfig config) {
        this.minReach = getFloat(config, "AttackRange.MinReach");
        this.maxReach = getFloat(config, "AttackRange.MaxReach");
        this.minCreativeReach = getFloat(config, "AttackRange.MinCreativeReach");
        this.maxCreativeReach = getFloat(config, "AttackRange.MaxCreativeReach");
        this.hitboxMargin = getFloat(config, "AttackRange.HitboxMargin");
        this.mobFactor = getFloat(config, "AttackRange.MobFactor");
    }

    /**
     * isSet tells a missing key from an explicit zero, so a missing key gives null rather than 0.
     * A set value is read as a double and narrowed to float, so 4.5 becomes 4.5f.
     */
    private static Float getFloat(MythicConfig config, String key) {
        return config.isSet(key) ? (float) config.getDouble(key) : null;
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        // Holds no logic of its own and only hands itself and the drop metadata to the item stack.
        itemStack.applyAttackRangeComponent(dropMetadata, this);
    }
}
