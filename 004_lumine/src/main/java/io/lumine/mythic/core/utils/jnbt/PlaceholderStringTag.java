package io.lumine.mythic.core.utils.jnbt;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;

/**
 * A value written as a placeholder, resolved when the tag is put on an item or entity.
 */
public final class PlaceholderStringTag extends Tag {

    private final PlaceholderString value;

    public PlaceholderStringTag(PlaceholderString value) {
        super();
        // The placeholder is stored as given, with no null check; toString shows it through its
        // own toString.
        this.value = value;
    }

    @Override
    public PlaceholderString getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "PlaceholderStringTag(" + this.value + ")";
    }
}
