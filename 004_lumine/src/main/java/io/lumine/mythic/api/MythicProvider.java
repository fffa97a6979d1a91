package io.lumine.mythic.api;

/**
 * Holds the running plugin so that code without a plugin reference (placeholders, config parsers)
 * can reach its managers.
 */
public final class MythicProvider {

    private static MythicPlugin instance;

    private MythicProvider() {
    }

    /**
     * Throws rather than returning null; code that may run before register should check
     * isRegistered first.
     */
    public static MythicPlugin get() {
        if (instance == null) {
            throw new IllegalStateException("Mythic has not been registered yet");
        }
        return instance;
    }

    public static void register(MythicPlugin plugin) {
        // A later call replaces the instance; passing null makes get throw again.
        instance = plugin;
    }

    public static boolean isRegistered() {
        return instance != null;
    }
}
