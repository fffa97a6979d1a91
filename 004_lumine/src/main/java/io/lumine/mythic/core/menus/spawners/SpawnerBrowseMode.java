package io.lumine.mythic.core.menus.spawners;

/**
 * How the spawner browser orders spawners: nearest first, or by name.
 */
public enum SpawnerBrowseMode {
    DISTANCE,
    ALPHABETICAL;

    /**
     * The next view, wrapping around after the last.
     */
    public SpawnerBrowseMode next() {
        final SpawnerBrowseMode[] values = values();
        // With two modes this toggles. ALLPHABETICAL gives (1 + 1) % 2 = 0, which is DISTANCE.
        return values[(this.ordinal() + 1) % values.length];
    }
}
