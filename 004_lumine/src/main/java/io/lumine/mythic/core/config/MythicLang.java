/*
 * Resolves localized messages from the config/lang location under the mythicmobs name and sends
 * them to command senders through static helpers. Every helper goes through the shared instance,
 * which only the constructor sets, so a MythicLang must be constructed before any of them run.
 */
package io.lumine.mythic.core.config;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.locale.Language;

import org.bukkit.command.CommandSender;

public class MythicLang extends Language {

    private static MythicLang instance;

    private static MythicLang inst() {
        return instance;
    }
    
    /**
     * Throws NullPointerException if no MythicLang has been constructed yet; def and args are
     * passed on to Language.getString unchanged.
     */
    public static String get(String path, String def, Object... args) {
        return instance.getString(path, def, args);
    }

    public static void send(final CommandSender sender, final String path, final String def, final Object... args) {
        final String message = MythicLang.get(path, def, args);
        // A null or empty result means nothing is sent, so a blank language entry silences the
        // message.
        if (message == null || message.isEmpty()) return;
        CommandHelper.send(sender, message);
    }

    public static void sendSuccess(final CommandSender sender, final String path, final String def, final Object... args) {
        final String message = MythicLang.get(path, def, args);
        if (message == null || message.isEmpty()) return;
        CommandHelper.sendSuccess(sender, get(path, def, args));
    }
    
    public static void sendError(final CommandSender sender, final String path, final String def, final Object... args) {
        final String message = MythicLang.get(path, def, args);
        if (message == null || message.isEmpty()) return;
        CommandHelper.sendError(sender, get(path, def, args));
    }
    
    public MythicLang(MythicBukkit plugin) {
        super(plugin, "config/lang", "mythicmobs");
        instance = this;
    }
}
