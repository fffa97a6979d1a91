package io.lumine.mythic.core.menus.mobs;

/**
 * How the mob browser lists mobs: by pack, or all at once.
 */
public enum MobBrowseMode {
    PACKS,
    ALL;

    /**
     * The next view, wrapping around after the last.
     */
    public MobBrowseMode next() {
        final MobBrowseMode[] values = values();
        // With two modes this toggles. ALL (ordinal 1) gives (1 + 1) % 2 = 0, which is PACKS.
        return values[(this.ordinal() + 1) % values.length];
    }
}
