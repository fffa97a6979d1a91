/*
 * Finds the server's internal version, loads a class whose name ends in that version and keeps one
 * instance of it. Subclasses supply the item handler.
 */
package io.lumine.mythic.bukkit.utils.version.wrappers;

import io.lumine.mythic.bukkit.utils.logging.Log;

import org.bukkit.Bukkit;

public abstract class VersionWrapper {
    /**
     * Stays null when lookup fails, so each later get call tries again.
     */
    private static VersionWrapper wrapper = null;

    public abstract VersionItemHandler getItemHandler();

    public static final VersionWrapper get() {
        if (wrapper != null) {
            return wrapper;
        }

        final String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // Takes the last package segment of the server class, for example v1_19_R1.
        String version = packageName.substring(packageName.lastIndexOf('.') + 1);
        // v1_19_R1 spans several Bukkit builds. Only 1.19-R0.1-SNAPSHOT keeps that name; the
        // others load the _2 class.
        if (version.equals("v1_19_R1") && !"1.19-R0.1-SNAPSHOT".equals(Bukkit.getBukkitVersion())) {
            version = "v1_19_R1_2";
        }

        try {
            final Class<?> clazz = Class.forName("io.lumine.mythic.bukkit.utils.nms.VersionWrapper_" + version);
            // Only accept the class if it actually extends VersionWrapper
            if (VersionWrapper.class.isAssignableFrom(clazz)) {
                wrapper = (VersionWrapper) clazz.getConstructor().newInstance();
            }
        } catch (final ClassNotFoundException e) {
            // A missing class is logged and get returns null.
            Log.error("No compatible Bukkit version found");
            Log.error("Server NMS Version Detected - {0}", version);
        } catch (Exception e) {
            // Any other reflective failure, such as a missing no-arg constructor or a constructor
            // that throws, is wrapped and rethrown.
            throw new RuntimeException("Unknown exception loading version handler. NMS has been disabled.", e);
        }

        return wrapper;
    }
}
