package io.lumine.mythic.core.utils.jnbt;

import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;

/**
 * A value written as a placeholder, resolved when the tag is put on an item or entity.
 */
public final class PlaceholderIntTag extends Tag {

    private final PlaceholderInt value;

    public PlaceholderIntTag(PlaceholderInt value) {
        super();
        // The placeholder is stored as given, with no null check; toString shows it through its
        // own toString.
        this.value = value;
    }

    @Override
    public PlaceholderInt getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "PlaceholderIntTag(" + this.value + ")";
    }
}
