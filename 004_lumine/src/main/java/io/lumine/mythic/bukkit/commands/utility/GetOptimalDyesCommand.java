/*
 * Works out which dyes, and how many of each, move one colour towards another, then reports them
 * along with the time the search took. Chroma.of parses both colours from the first two arguments.
 * An optional third argument sets diff (default 3) and an optional fourth sets threshold (default
 * 0.9). Both are passed straight to getDyesTowards.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import java.util.List;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.command.CommandSender;

public class GetOptimalDyesCommand extends Command<MythicBukkit> {

    public GetOptimalDyesCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Fewer than two arguments prints the usage line and stops; any arguments past the fourth
        // are ignored.
        if (args.length < 2) {
            CommandHelper.send(sender, "Usage: getoptimaldyes <from> <to> [diff] [threshold]");
            return true;
        }
        Chroma in = Chroma.of(args[0]);
        Chroma out = Chroma.of(args[1]);
        int diff;
        if (args.length > 2) {
            // Integer.parseInt and Double.parseDouble are not wrapped in a try, so a non-numeric
            // value throws NumberFormatException out of this method. For example, "<from> <to> 5"
            // gives diff 5 and threshold 0.9.
            diff = Integer.parseInt(args[2]);
        } else {
            diff = 3;
        }
        double threshold;
        if (args.length > 3) {
            threshold = Double.parseDouble(args[3]);
        } else {
            threshold = 0.9D;
        }
        // Only the getDyesTowards call is timed, in wall-clock milliseconds, so the reported
        // figure leaves out parsing and messaging.
        long start = System.currentTimeMillis();
        Map<DyeColor, Integer> needed = in.getDyesTowards(out, threshold, diff);
        long end = System.currentTimeMillis();

        CommandHelper.sendEditorMessage(sender, "Dyes needed:");
        // Prints one line per map entry, dye name then count. An empty map prints only the heading
        // and the timing line.
        for (Map.Entry<DyeColor, Integer> entry : needed.entrySet()) {
            CommandHelper.send(sender, entry.getKey().toString() + " - " + entry.getValue());
        }
        CommandHelper.send(sender, "Took " + (end - start) + "ms");

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.getoptimaldyes";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "getoptimaldyes";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"god"};
    }
}
