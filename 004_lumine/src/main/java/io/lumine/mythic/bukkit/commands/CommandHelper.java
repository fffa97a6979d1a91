/*
 * Static helpers that command classes use to print styled chat output and to parse and
 * tab-complete arguments. Messages are built as tag strings such as "<gold>", parsed with
 * Text.parse, and sent through Text.sendMessage, with most lines led by COMMAND_PREFIX. Card
 * methods stack a title line above tree-branch lines, and sendCommandMessage wraps its content
 * between the header and the footer. Completion helpers gather candidates and filter them through
 * CollectionUtils.filterMatches. The parse helpers report bad input to the sender and return null,
 * so callers must stop when they get null.
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHelper {

    /**
     * Header, footer and prefix are parsed once when the class loads and then reused. Adventure
     * components are immutable, so append in the send methods builds a new component and leaves
     * these constants unchanged.
     */
    public static final Component COMMAND_HEADER = Text
            .parse("<yellow><strikethrough>-------------<gold>========</strikethrough> <bold><gradient:#20DAE9:#2815EC>Mythic</gradient></bold> <strikethrough><gold>========<yellow>-------------</strikethrough>");
    public static final Component COMMAND_FOOTER = Text
            .parse("<yellow><strikethrough>-----------------</strikethrough> <gradient:#20DAE9:#2815EC>www.plugin-site.example</gradient> <yellow><strikethrough>-----------------</strikethrough>");
    public static final Component COMMAND_PREFIX = Text
            .parse("<bold><gray>[<gradient:#20DAE9:#2815EC>Mythic</gradient><gray>]</bold> ");

    public static void sendHeader(CommandSender sender) {
        Text.sendMessage(sender, COMMAND_HEADER);
    }

    public static void sendFooter(CommandSender sender) {
        Text.sendMessage(sender, COMMAND_FOOTER);
    }

    public static void send(CommandSender sender, String message) {
        Text.sendMessage(sender, Text.parse("<white>" + message));
    }

    /**
     * Info, success and error differ only in the colour tag placed before the message. The message
     * is parsed as part of the markup, so any tags inside it also take effect.
     */
    public static void sendInfo(CommandSender sender, String message) {
        Text.sendMessage(sender, COMMAND_PREFIX.append(Text.parse("<aqua>" + message)));
    }

    public static void sendSuccess(CommandSender sender, String message) {
        Text.sendMessage(sender, COMMAND_PREFIX.append(Text.parse("<green>" + message)));
    }

    public static void sendError(CommandSender sender, String message) {
        Text.sendMessage(sender, COMMAND_PREFIX.append(Text.parse("<red>" + message)));
    }

    /**
     * Each card variant only picks a coloured symbol for the title and wraps the title in white;
     * sendCard does the layout.
     */
    public static void sendWorkingCard(CommandSender sender, String title, String... lines) {
        sendCard(sender, "<gold>↻</gold> <white>" + title + "</white>", lines);
    }

    public static void sendInfoCard(CommandSender sender, String title, String... lines) {
        sendCard(sender, "<aqua>•</aqua> <white>" + title + "</white>", lines);
    }

    public static void sendSuccessCard(CommandSender sender, String title, String... lines) {
        sendCard(sender, "<green>✓</green> <white>" + title + "</white>", lines);
    }

    public static void sendErrorCard(CommandSender sender, String title, String... lines) {
        sendCard(sender, "<red>✗</red> <white>" + title + "</white>", lines);
    }

    /**
     * Joins a gold label, a dark-gray dot and the value unchanged, so the value can carry its own
     * tags. plainDetail instead forces the value white, and string concatenation turns a null
     * value into "null".
     */
    public static String detail(String label, String value) {
        return "<gold>" + label + "</gold> <dark_gray>·</dark_gray> " + value;
    }

    public static String plainDetail(String label, Object value) {
        return detail(label, "<white>" + value + "</white>");
    }

    /**
     * Puts a space after the world name and commas between the block coordinates, for example
     * "world 10,64,-3". A null location or null world returns the fallback text instead of
     * throwing.
     */
    public static String formatBlockLocation(Location location) {
        if (location == null || location.getWorld() == null) {
            return "未知";
        }
        return location.getWorld().getName() + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    public static List<String> completeMatches(String input, Collection<String> suggestions) {
        // A null input is replaced by an empty string before filtering.
        return CollectionUtils.filterMatches(input == null ? "" : input, suggestions);
    }

    public static List<String> completeMatches(String input, Collection<String> suggestions, int similarityDepth) {
        return CollectionUtils.filterMatches(input == null ? "" : input, suggestions, similarityDepth);
    }

    public static List<String> completeFlags(String input, String... flags) {
        return completeMatches(input, Arrays.asList(flags));
    }

    public static List<String> completeBooleans(String input) {
        return completeMatches(input, Arrays.asList("true", "false"));
    }

    public static List<String> completeOnlinePlayers(String input) {
        ArrayList<String> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            players.add(player.getName());
        }
        // Player names use the overload with a depth of 2, while the other helpers here use the
        // two-argument form.
        return completeMatches(input, players, 2);
    }

    public static List<String> completeWorldLocations(CommandSender sender, String input, boolean includeRotation) {
        // LinkedHashSet keeps insertion order and drops duplicates. A player's exact position
        // therefore comes first, and the "name," entry for their world appears only once even
        // though the world loop adds it again.
        LinkedHashSet<String> suggestions = new LinkedHashSet<>();
        if (sender instanceof Player player) {
            suggestions.add(formatLocation(player.getLocation(), includeRotation));
            suggestions.add(player.getWorld().getName() + ",");
        }
        for (World world : Bukkit.getWorlds()) {
            suggestions.add(world.getName() + ",");
        }
        return completeMatches(input, suggestions);
    }

    public static Integer parseInteger(CommandSender sender, String value, String label) {
        try {
            // Integer.parseInt throws NumberFormatException for decimals, blank text, null and
            // values outside the int range, such as "1.5" or "3000000000". Each of these ends in
            // the error message and a null result.
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            sendError(sender, label + "必须是整数。");
            return null;
        }
    }

    public static Integer parsePositiveInt(CommandSender sender, String value, String label) {
        Integer parsed = parseInteger(sender, value, label);
        if (parsed == null) {
            return null;
        }
        // A non-number gets only the integer error from parseInteger. "0" parses and then fails
        // here, while parseNonNegativeInt accepts 0 and rejects -1.
        if (parsed < 1) {
            sendError(sender, label + "必须大于 0。");
            return null;
        }
        return parsed;
    }

    public static Integer parseNonNegativeInt(CommandSender sender, String value, String label) {
        Integer parsed = parseInteger(sender, value, label);
        if (parsed == null) {
            return null;
        }
        if (parsed < 0) {
            sendError(sender, label + "不能小于 0。");
            return null;
        }
        return parsed;
    }

    private static String formatLocation(Location location, boolean includeRotation) {
        // Unlike formatBlockLocation, this joins every part with commas. With rotation included,
        // yaw 89.6 and pitch -15.2 round to give "world,10,64,-3,90,-15".
        String base = location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
        if (!includeRotation) {
            return base;
        }
        return base + "," + Math.round(location.getYaw()) + "," + Math.round(location.getPitch());
    }

    public static void sendCommandMessage(CommandSender sender, String[]... args) {
        // Rows are flattened in order, with one blank line after the header and another before the
        // footer. The String overload hands raw strings to Text.sendMessage, and the Component
        // overload sends components that are already built.
        sendHeader(sender);
        sender.sendMessage(" ");
        for(String[] row : args) {
            for (String message : row) {
                Text.sendMessage(sender, message);
            }
        }
        sender.sendMessage(" ");
        sendFooter(sender);
    }

    public static void sendCommandMessage(CommandSender sender, Component[]... args) {
        sendHeader(sender);
        sender.sendMessage(" ");
        for(Component[] row : args) {
            for (Component message : row) {
                Text.sendMessage(sender, message);
            }
        }
        sender.sendMessage(" ");
        sendFooter(sender);
    }

    public static void sendEditorMessage(CommandSender sender, String... args) {
        sendHeader(sender);
        for (String arg : args) {
            Text.sendMessage(sender, COMMAND_PREFIX.append(Text.parse("<white>" + arg)));
        }
    }

    // Title line followed by tree-style lines; the last line gets the closing branch
    private static void sendCard(CommandSender sender, String title, String... lines) {
        Text.sendMessage(sender, COMMAND_PREFIX.append(Text.parse(title)));
        for (int i = 0; i < lines.length; i++) {
            // With three lines the branches are ├, ├, └. A single line gets only └, and an empty
            // array sends just the title.
            String branch = i == lines.length - 1 ? "└" : "├";
            Text.sendMessage(sender, COMMAND_PREFIX.append(Text.parse("<gray>" + branch + "</gray> " + lines[i])));
        }
    }

    /**
     * Every member is static, so the private constructor blocks instantiation.
     */
    private CommandHelper() {
    }
}
