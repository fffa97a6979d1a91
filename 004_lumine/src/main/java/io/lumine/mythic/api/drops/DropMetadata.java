/*
 * Declares the context passed along with a drop: an optional dropper and cause, plus an amount,
 * item and level that can be changed, with placeholder data for resolving text.
 */
package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public interface DropMetadata extends Cloneable, PlaceholderMeta {

    Optional<SkillCaster> getDropper();

    Optional<AbstractEntity> getCause();

    float getAmount();

    void setAmount(float newAmt);

    int getGenerations();

    int tick();

    @Override
    SkillCaster getCaster();

    @Override
    AbstractEntity getTrigger();

    Optional<ItemStack> getItem();

    void setItem(ItemStack item);

    double getLevel();

    void setLevel(double level);

    PlaceholderMeta getExtraPlaceholderMeta();

    /**
     * Narrows clone() to return DropMetadata so no cast is needed; deeperClone() is a separate
     * copy method.
     */
    DropMetadata clone();

    DropMetadata deeperClone();

}
