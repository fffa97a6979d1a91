package io.lumine.mythic.core.utils.jnbt;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;

/**
 * A value written as a placeholder, resolved when the tag is put on an item or entity.
 */
public final class PlaceholderDoubleTag extends Tag {

    private final PlaceholderDouble value;

    public PlaceholderDoubleTag(PlaceholderDouble value) {
        super();
        // The placeholder is stored as given, with no null check; toString shows it through its
        // own toString.
        this.value = value;
    }

    @Override
    public PlaceholderDouble getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "PlaceholderDoubleTag(" + this.value + ")";
    }
}
