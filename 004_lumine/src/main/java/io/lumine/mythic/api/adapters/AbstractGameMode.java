package io.lumine.mythic.api.adapters;

/**
 * The game modes a player can be in, independent of the platform.
 */
public enum AbstractGameMode {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    /**
     * The game mode by name ignoring case, or by number (0 survival, 1 creative, 2 adventure, 3
     * spectator); null when it names none.
     */
    public static AbstractGameMode fromString(String name) {
        if (name == null) {
            return null;
        }
        // Trimmed and upper-cased with the root locale, so " creative " parses like "CREATIVE".
        String n = name.trim().toUpperCase(java.util.Locale.ROOT);
        switch (n) {
            case "0": return SURVIVAL;
            case "1": return CREATIVE;
            case "2": return ADVENTURE;
            case "3": return SPECTATOR;
            default:
                try {
                    // valueOf throws on an unknown name; caught so the method returns null.
                    return valueOf(n);
                } catch (IllegalArgumentException ex) {
                    return null;
                }
        }
    }
}
