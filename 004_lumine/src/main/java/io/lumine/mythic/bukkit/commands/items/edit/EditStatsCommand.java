/*
 * Implements the "stats" subcommand, which edits the stat modifiers held on the crucible item that
 * matches a Mythic item's internal name. On that object, getStats() maps each stat key to an inner
 * map from StatModifierType to amount. ADD reads "[amount] [stat_name] [type]" from chat and puts
 * that entry into the map. REMOVE takes an index into the text lines from
 * EditStatsButton.getItemStats and parses that line back into a stat and a modifier type. Each
 * change is saved through EditStatsButton.saveItemStats, and printEditor then redraws the lines
 * with clickable links that call this command again.
 */
package io.lumine.mythic.bukkit.commands.items.edit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.editor.EditStatsButton;
import io.lumine.mythic.core.skills.stats.StatModifierType;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EditStatsCommand extends Command<MythicBukkit> {

    public EditStatsCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    private enum EditAction {
        CLEAR, ADD, REMOVE
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        var plugin = this.getPlugin();

        if (!MythicBukkit.isVolatile()) {
            CommandHelper.sendError(sender, "This feature requires Mythic Premium");
            return true;
        }

        var itemName = args[0];
        var maybeItem = this.getPlugin().getItemManager().getItem(itemName);
        if (maybeItem.isEmpty()) {
            CommandHelper.sendError(sender, "Invalid Item Name");
            return true;
        }
        var item = maybeItem.get();

        if (args.length == 1) {
            this.printEditor(sender, item);
            return true;
        }

        // valueOf needs the exact constant name; the editor's links send "ADD" and "REMOVE".
        var action = EditAction.valueOf(args[1]);

        // ADD only opens a chat prompt and returns at once. The editor is redrawn on the main
        // thread after the prompt ends with ACCEPTED, either on "cancel" or after a successful
        // add.
        if (action == EditAction.ADD) {
            CommandHelper.sendEditorMessage(sender,
                    "Type in the stat you'd like to add.",
                    "Type cancel to abort editing.");

            ChatPrompt.listen((Player) sender, (input) -> {
                if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;

                // "list" prints every registered stat name in sorted order. TRY_AGAIN keeps the
                // prompt open so the player can then type the actual stat.
                if (input.equalsIgnoreCase("list")) {
                    var sortedStats = Lists.newArrayList(MythicBukkit.inst().getStatManager().getStats().keySet());
                    Collections.sort(sortedStats);
                    for (var statName : sortedStats) {
                        CommandHelper.send(sender, "⟶ " + statName);
                    }

                    return ChatPrompt.Response.TRY_AGAIN;
                }

                var crucibleItem = MythicBukkit.inst().getCompatibility().getCrucible().get().getCrucibleItem(item.getInternalName()).get();
                // The input is split on single spaces. "5 HEALTH" gives amount 5, stat HEALTH and
                // the default ADDITIVE. "0.1 HEALTH MULTIPLICATIVE" sets the multiplicative
                // modifier instead.
                var split = input.split(" ");
                // Any exception raised while parsing or storing the input (a missing word, a bad
                // amount or modifier type) is caught. The format hint is shown and the prompt is
                // kept open.
                try {
                    var amount = PlaceholderDouble.of(split[0]);
                    var maybeStat = MythicBukkit.inst().getStatManager().getStat(split[1]);
                    if (maybeStat.isEmpty()) {
                        CommandHelper.sendError(sender, "Stat '" + split[1] + "' not found. " + "Make sure it's registered in stats.yml!");
                        return ChatPrompt.Response.TRY_AGAIN;
                    }

                    var stat = maybeStat.get();
                    var modifierType = StatModifierType.ADDITIVE;
                    if (split.length > 2) modifierType = StatModifierType.get(split[2]);

                    // computeIfAbsent creates the inner map the first time a stat gets a modifier.
                    // put replaces any amount already stored for the same modifier type, so there
                    // is at most one entry per stat and type.
                    var statMap = crucibleItem.getStats().computeIfAbsent(stat.getKey(), (s) -> Maps.newHashMap());
                    statMap.put(modifierType, amount);

                    EditStatsButton.saveItemStats(crucibleItem);
                } catch (Throwable ex) {
                    CommandHelper.sendError(sender, "Format: [amount] [stat_name] <ADDITIVE/MULTIPLICATIVE/COMPOUND>");
                    return ChatPrompt.Response.TRY_AGAIN;
                }

                return ChatPrompt.Response.ACCEPTED;
            }).thenAcceptSync((in) -> {
                this.printEditor(sender, item);
            });

            return true;
        }

        var maybeLine = Numbers.parseInteger(args[2]);

        if (maybeLine.isEmpty()) {
            CommandHelper.sendError(sender, "Invalid index");
            this.printEditor(sender, item);
            return true;
        }
        var n = item.getInternalName(); // The item id
        var crucibleItem = MythicBukkit.inst().getCompatibility().getCrucible().get().getCrucibleItem(n).get();

        switch (action) {
            case CLEAR -> {
                // CLEAR drops every stat and every modifier type from the crucible item before
                // saving.
                crucibleItem.getStats().clear();
                EditStatsButton.saveItemStats(crucibleItem);
            }
            case REMOVE -> {
                // The index refers to the same list that printEditor numbers, so the displayed
                // text is parsed back in the ADD format. split[1] is the stat name, and split[2],
                // if present, is the modifier type, defaulting to ADDITIVE.
                var itemStats = EditStatsButton.getItemStats(crucibleItem);
                var line = itemStats.get(maybeLine.getAsInt());

                var split = line.split(" ");
                var maybeStat = MythicBukkit.inst().getStatManager().getStat(split[1]);
                var stat = maybeStat.get();

                var modifierType = StatModifierType.ADDITIVE;
                if (split.length > 2) modifierType = StatModifierType.get(split[2]);

                var statMap = crucibleItem.getStats().get(stat.getKey());
                // Only that modifier type's entry is removed; other modifier types for the same
                // stat stay in the inner map.
                statMap.remove(modifierType);
                EditStatsButton.saveItemStats(crucibleItem);
            }
        }

        // Both CLEAR and REMOVE end by redrawing the editor.
        this.printEditor(sender, item);

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.items.edit";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "stats";
    }

    private void saveLore(MythicItem item) {
        var lore = item.getLoreRaw();
        var saveList = Lists.<Object>newArrayList();
        for (var pl : lore) {
            saveList.add(pl.toString());
        }
        item.getConfig().setSave("Lore", saveList);
        item.buildItemCache();
    }

    /**
     * Builds one row per line from getItemStats. Each row has a ✕ link that runs REMOVE with its
     * row index i. The footer links to ADD and back to "/mm i edit <name>".
     */
    public void printEditor(CommandSender sender, MythicItem item) {
        var n = item.getInternalName();
        var crucibleItem = MythicBukkit.inst().getCompatibility().getCrucible().get().getCrucibleItem(n).get();
        var itemStats = EditStatsButton.getItemStats(crucibleItem);
        CommandHelper.sendEditorMessage(sender, "<yellow>Editing Item Stats for: <aqua>" + item.getInternalName());
        Text.sendMessage(sender, "<gray><bold>--------------------</bold>");
        for (var i = 0; i < itemStats.size(); ++i) {
            var message = "";
            message += "<red><click:run_command:/mm i edit stats " + n + " REMOVE " + i + ">✕</click> ";
            message += "<white>" + itemStats.get(i);
            Text.sendMessage(sender, message);
        }
        Text.sendMessage(sender,
                "<gray>[<green><bold><click:run_command:/mm i edit stats " + n + " ADD>+</click></bold><gray>] "
                        + "<gray>[<gold><click:run_command:/mm i edit " + n + ">Finished Editing</click><gray>]"
        );
    }
}
