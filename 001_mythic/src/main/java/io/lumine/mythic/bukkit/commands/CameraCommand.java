/*
 * Lets a player edit a named camera path by adding their current location as a keyframe or
 * removing one, and supplies tab completion for the same syntax. onCommand first checks the
 * argument count and that the sender is a player. It then parses an optional positional index and
 * key=value options from args[2] onward, confirms the cinematic manager and the path exist, and
 * delegates to addPoint or removePoint. Afterwards it reports the point count read back from the
 * registry. Tab completion reads the same registry to suggest path ids, actions, option values and
 * index numbers bounded by the path's current size.
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.skills.cinematic.CinematicManager;
import io.lumine.mythic.core.skills.cinematic.Easing;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /mm camera &lt;pathId&gt; add [index] [hold=N] [easing=NAME] [relative=true] — adds the player's current location as
 * a new keyframe at {@code index}; index omitted or 0 = append.<br>
 * /mm camera &lt;pathId&gt; remove [index] — deletes the keyframe at {@code index}; index omitted or 0 =
 * last point.<br>
 */
public class CameraCommand extends Command<MythicBukkit> {

    public CameraCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // With fewer than two tokens the path id or action is missing, so usage is printed and
        // true is returned, treating the command as handled.
        if (args == null || args.length < 2) {
            usage(sender);
            return true;
        }

        // The pattern binding yields the player whose location becomes the keyframe on add;
        // console senders are rejected before any parsing.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command must be run by a player.");
            return true;
        }

        String pathId = args[0];
        String action = args[1].toLowerCase();

        // Defaults are index 0 (append on add, last point on remove, per the class comment), hold
        // 0, a null easing passed straight to addPoint, and not relative.
        int index = 0;
        int hold = 0;
        Easing easing = null;
        boolean relative = false;
        boolean indexParsed = false;

        // Options start after the path id and action. A token counts as key=value only when '='
        // sits past its first character, so "=5" falls through to the positional branch and fails
        // to parse as a number.
        for (int i = 2; i < args.length; i++) {
            String arg = args[i];
            int eq = arg.indexOf('=');
            if (eq > 0) {
                String key = arg.substring(0, eq).toLowerCase();
                String value = arg.substring(eq + 1);
                switch (key) {
                    case "hold":
                    case "h":
                        try {
                            // Negative holds clamp to zero, e.g. hold=-5 stores 0. Non-numeric
                            // text aborts the whole command before anything is changed.
                            hold = Math.max(0, Integer.parseInt(value));
                        } catch( NumberFormatException ex ) {
                            sender.sendMessage(ChatColor.RED + "hold must be a number.");
                            return true;
                        }
                        break;
                    case "easing":
                    case "e":
                        // Passing null as the fallback lets an unrecognised name be detected here
                        // and reported instead of silently using some default.
                        easing = Easing.fromString(value, null);
                        if( easing == null ) {
                            sender.sendMessage(ChatColor.RED + "Unknown easing: " + value);
                            return true;
                        }
                        break;
                    case "relative":
                    case "r":
                    case "rel":
                        // parseBoolean is true only for "true" in any case. Other text such as
                        // "yes" quietly gives false.
                        relative = Boolean.parseBoolean(value);
                        break;
                    case "index":
                    case "i":
                        try {
                            // Setting indexParsed here also makes any later bare token be skipped,
                            // while a later index= option still overwrites the value.
                            index = Integer.parseInt(value);
                            indexParsed = true;
                        } catch( NumberFormatException ex ) {
                            sender.sendMessage(ChatColor.RED + "index must be a number.");
                            return true;
                        }
                        break;
                    default:
                        // Unknown keys only warn and parsing continues, unlike bad values, which
                        // abort.
                        sender.sendMessage(ChatColor.YELLOW + "Unknown option: " + key);
                        break;
                }
            } else if( !indexParsed ) {
                // Positional index: accepted for both add and remove.
                try {
                    // Only the first bare token is parsed; after an index is set, further bare
                    // tokens are ignored without any message.
                    index = Integer.parseInt(arg);
                    indexParsed = true;
                } catch( NumberFormatException ex ) {
                    sender.sendMessage(ChatColor.RED
                            + "index must be a number, or use key=value (hold=, easing=, relative=).");
                    return true;
                }
            }
        }

        CinematicManager mgr = MythicBukkit.inst().getCinematicManager();
        // Without a manager neither action can run, so the command reports and stops.
        if( mgr == null ) {
            sender.sendMessage(ChatColor.RED + "Cinematic system is not available.");
            return true;
        }
        // The path is validated before the action is checked, so an unknown path is reported even
        // when the action word is also invalid.
        if( mgr.getRegistry().get(pathId).isEmpty() ) {
            sender.sendMessage(ChatColor.RED + "No camera path named '" + pathId + "'.");
            return true;
        }

        // The action was lowercased earlier, so "ADD" or "Remove" match too.
        switch (action) {
            case "add": {
                boolean ok = mgr.addPoint(pathId, player.getLocation(), index, hold, easing, relative);
                if( ok ) {
                    // The size is read back from the registry after the change rather than
                    // computed, so it shows what addPoint actually stored; a missing path reads as
                    // 0.
                    int newSize = mgr.getRegistry().get(pathId).map(p -> p.getPoints().size()).orElse(0);
                    StringBuilder msg = new StringBuilder().append(ChatColor.GREEN)
                        .append("Added keyframe to '")
                        .append(pathId)
                        .append("' ")
                        .append(index <= 0 ? "(appended)" : "at index " + index)
                        .append(". Now ")
                        .append(newSize)
                        .append(" points");
                    if( hold > 0 ) msg.append(", hold=").append(hold);
                    if( easing != null ) msg.append(", easing=").append(easing.name());
                    if( relative ) msg.append(", relative");
                    msg.append('.');
                    sender.sendMessage(msg.toString());
                } else {
                    sender.sendMessage(ChatColor.RED + "Failed to add keyframe (no source file or write error).");
                }
                break;
            }
            case "remove": {
                // Remove uses the same parsed index; options such as hold or easing are accepted
                // by the parser but have no effect here.
                boolean ok = mgr.removePoint(pathId, index);
                if( ok ) {
                    int newSize = mgr.getRegistry().get(pathId).map(p -> p.getPoints().size()).orElse(0);
                    sender.sendMessage(ChatColor.GREEN + "Removed keyframe from '" + pathId
                            + "' " + (index <= 0 ? "(last point)" : "at index " + index)
                            + ". Now " + newSize + " points.");
                } else {
                    sender.sendMessage(ChatColor.RED + "Failed to remove keyframe (no source file, write error, or path empty).");
                }
                break;
            }
            default:
                // An unrecognised action only shows usage; it is reached after the path check, so
                // the path must exist first.
                usage(sender);
                return true;
        }
        return true;
    }

    private void usage(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Usage:");
        sender.sendMessage(ChatColor.YELLOW + "  /mm camera <pathId> add [index] [hold=N] [easing=NAME] [relative=true]");
        sender.sendMessage(ChatColor.YELLOW + "  /mm camera <pathId> remove [index]");
        sender.sendMessage(ChatColor.GRAY + "  easing: LINEAR, EASE_IN_OUT_CUBIC, CATMULL_ROM, STEP, SMOOTHSTEP, ...");
    }

    /** args[0] = pathId, args[1] = action (add|remove), args[2..] = [index] and/or key=value pairs. */
    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        CinematicManager mgr = MythicBukkit.inst().getCinematicManager();
        if( mgr == null ) return null;
        // A single token is the path id being typed, matched against registered path keys.
        if( args.length == 1 ) {
            return startsWithFilter(mgr.getRegistry().keys(), args[0]);
        }
        if( args.length == 2 ) {
            return startsWithFilter(List.of("add", "remove"), args[1]);
        }
        // Only the last token, the one being typed, drives suggestions for the third argument
        // onward.
        String cur = args[args.length - 1];
        String curLower = cur.toLowerCase();
        int eq = cur.indexOf('=');
        if( eq > 0 ) {
            // Suggest values for an option key already typed.
            String key = cur.substring(0, eq).toLowerCase();
            // The key and '=' are kept as a prefix so each suggestion replaces the whole token,
            // e.g. typing "e=" yields "e=" followed by each easing name.
            String prefix = cur.substring(0, eq + 1);
            String val = cur.substring(eq + 1);
            switch (key) {
                case "easing":
                case "e": {
                    List<String> out = new ArrayList<>();
                    for( Easing e : Easing.values() ) {
                        // Matching ignores case but the suggestion uses the enum's own name.
                        if( e.name().toLowerCase().startsWith(val.toLowerCase()) ) {
                            out.add(prefix + e.name());
                        }
                    }
                    return out;
                }
                case "relative":
                case "r":
                case "rel": {
                    List<String> out = new ArrayList<>();
                    for( String b : new String[] { "true", "false" } ) {
                        if( b.startsWith(val.toLowerCase()) ) out.add(prefix + b);
                    }
                    return out;
                }
                case "hold":
                case "h":
                case "index":
                case "i":
                    // Hold and index values both get the same numeric suggestions, sized from the
                    // path and the action.
                    return suggestIndices(mgr, args[0], prefix, val, "add".equalsIgnoreCase(args[1]));
                default:
                    return null;
            }
        }
        // No '=' in the current token: while no positional index was given earlier and the token doesn't start with a
        // letter, suggest indices only; otherwise suggest option keys (add only, remove takes just an index).
        boolean isAdd = "add".equalsIgnoreCase(args[1]);
        boolean indexAlreadyGiven = positionalIndexGiven(args);
        // An empty current token counts as not starting with a letter, so a fresh argument offers
        // index numbers first.
        boolean curStartsLetter = !cur.isEmpty() && Character.isLetter(cur.charAt(0));
        List<String> out = new ArrayList<>();
        if( !indexAlreadyGiven && !curStartsLetter ) {
            out.addAll(suggestIndices(mgr, args[0], "", cur, isAdd));
            return out;
        }
        if( isAdd ) {
            // Remove gets no option keys here and ends with an empty list, since it takes only an
            // index.
            for( String s : new String[] { "hold=", "easing=", "relative=true" } ) {
                if( s.startsWith(curLower) ) out.add(s);
            }
        }
        return out;
    }

    /**
     * Matches case-insensitively but returns entries in their original casing.
     */
    private static List<String> startsWithFilter(Iterable<String> source, String prefix) {
        List<String> out = new ArrayList<>();
        String p = prefix.toLowerCase();
        for( String s : source ) {
            if( s.toLowerCase().startsWith(p) ) out.add(s);
        }
        return out;
    }

    /** True if some token between the path/action and the current token parses as a positional index. */
    private static boolean positionalIndexGiven(String[] args) {
        // The loop stops before the last token so a partially typed number does not count as an
        // index already given.
        for( int i = 2; i < args.length - 1; i++ ) {
            String a = args[i];
            if( a.indexOf('=') < 0 ) {
                try {
                    Integer.parseInt(a);
                    return true;
                } catch( NumberFormatException ignored ) {
                    // not a positional index; keep scanning
                }
            }
        }
        return false;
    }

    /** Offer index suggestions from 1 up to the path's point count (+1 on add), filtered by what's been typed. */
    private static List<String> suggestIndices(CinematicManager mgr, String pathId, String prefix, String currentValue, boolean isAdd) {
        // E.g. a path with 3 points suggests 1 to 4 on add and 1 to 3 on remove. Matching is by
        // string prefix, so typing "1" on a 12-point remove offers 1, 10, 11 and 12.
        int size = mgr.getRegistry().get(pathId).map(p -> p.getPoints().size()).orElse(0);
        int max = isAdd ? size + 1 : size; // add can insert after the last point (1-based size+1)
        List<String> out = new ArrayList<>();
        for( int i = 1; i <= max; i++ ) {
            String s = Integer.toString(i);
            if( s.startsWith(currentValue) ) out.add(prefix + s);
        }
        return out;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.camera";
    }

    @Override
    public boolean isConsoleFriendly() {
        // False matches the player check in onCommand, since add needs the sender's location.
        return false;
    }

    @Override
    public String getName() {
        return "camera";
    }
}
