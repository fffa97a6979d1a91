package io.lumine.mythic.core.menus.items;

/**
 * How the item browser lists items: by pack, by item group, or all at once.
 */
public enum ItemBrowseMode {
    PACKS,
    GROUPS,
    ALL;

    /**
     * The next view, wrapping around after the last.
     */
    public ItemBrowseMode next() {
        final ItemBrowseMode[] values = values();
        // ALL.next() gives PACKS, since (2 + 1) % 3 = 0.
        return values[(this.ordinal() + 1) % values.length];
    }
}
