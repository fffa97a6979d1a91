package io.lumine.mythic.core.utils.jnbt;

import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;

/**
 * A value written as a placeholder, resolved when the tag is put on an item or entity.
 */
public final class PlaceholderFloatTag extends Tag {

    private final PlaceholderFloat value;

    public PlaceholderFloatTag(PlaceholderFloat value) {
        super();
        // The placeholder is stored as given, with no null check; toString shows it through its
        // own toString.
        this.value = value;
    }

    @Override
    public PlaceholderFloat getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "PlaceholderFloatTag(" + this.value + ")";
    }
}
