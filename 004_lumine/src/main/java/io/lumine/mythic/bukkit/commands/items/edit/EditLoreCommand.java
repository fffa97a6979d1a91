/*
 * Implements the "lore" subcommand, which edits a Mythic item's lore from chat. onCommand looks up
 * the item named in args[0]. With no more arguments it only prints the editor; otherwise args[1]
 * names an EditAction and, for per-line actions, args[2] gives a zero-based line index. Each
 * change goes through saveLore, which writes the lore to the item's config and rebuilds its cache,
 * and then printLoreEditor redraws the list. The redrawn list contains clickable links that run
 * this same command with an action and an index, so each click becomes the next call.
 */
package io.lumine.mythic.bukkit.commands.items.edit;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.items.MythicItem;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EditLoreCommand extends Command<MythicBukkit> {

    public EditLoreCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    private enum EditAction {
        CLEAR, ADD_LINE, REMOVE_LINE, MOVE_LINE_UP, MOVE_LINE_DOWN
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
            this.printLoreEditor(sender, item);
            return true;
        }

        // valueOf needs the exact upper-case constant name, which is the form the editor's links
        // send.
        var action = EditAction.valueOf(args[1]);

        // CLEAR needs no index, so it is handled before args[2] is read.
        if (action == EditAction.CLEAR) {
            item.setLore(Lists.newArrayList());
            this.saveLore(item);
            this.printLoreEditor(sender, item);
            return true;
        }

        // ADD_LINE changes nothing yet: it listens for the player's next chat message and returns
        // at once. The editor is redrawn on the main thread through thenAcceptSync once the prompt
        // finishes. Typing "cancel" in any case still returns ACCEPTED, so the prompt ends and the
        // editor redraws with the lore unchanged.
        if (action == EditAction.ADD_LINE) {

            CommandHelper.sendEditorMessage(sender,
                    "Type in the Lore line you'd like to add.",
                    "Type cancel to abort editing.");

            ChatPrompt.listen((Player) sender, (input) -> {
                if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;

                var lore = item.getLoreRaw();
                lore.add(input);

                item.setLore(lore);
                this.saveLore(item);

                return ChatPrompt.Response.ACCEPTED;
            }).thenAcceptSync((in) -> {
                this.printLoreEditor(sender, item);
            });

            return true;
        }

        // The remaining actions need args[2], which is the same zero-based index printLoreEditor
        // writes into each row's links.
        var maybeLine = Numbers.parseInteger(args[2]);
        if (maybeLine.isEmpty()) {
            CommandHelper.sendError(sender, "Invalid Line Number");
            this.printLoreEditor(sender, item);
            return true;
        }
        var line = maybeLine.getAsInt();
        var itemLore = item.getLoreRaw();

        switch (action) {
            case REMOVE_LINE -> {
                // line is an int, so this removes by position: index 2 removes the third line.
                itemLore.remove(line);
                item.setLore(itemLore);
            }
            case MOVE_LINE_UP -> {
                // Index 0 is already the top row. The break leaves the lore as it is, but it is
                // still saved and redrawn below. Index 3 would swap with index 2.
                if (line == 0) break;
                Collections.swap(itemLore, line, line - 1);
                item.setLore(itemLore);
            }
            case MOVE_LINE_DOWN -> {
                // With 4 lines, index 3 is the last row and cannot move down.
                if (line == itemLore.size() - 1) break;
                Collections.swap(itemLore, line, line + 1);
                item.setLore(itemLore);
            }
        }

        this.saveLore(item);
        this.printLoreEditor(sender, item);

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
        return "lore";
    }

    /**
     * Writes each raw lore entry's toString() form under the "Lore" config key, then calls
     * buildItemCache on the item.
     */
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
     * Shows the lore from getLore and builds one row per line with ✕, ▲ and ▼ links. For an item
     * "Sword", row 1's ✕ runs "/mm i edit lore Sword REMOVE_LINE 1". The footer links to ADD_LINE
     * and back to "/mm i edit <name>".
     */
    public void printLoreEditor(CommandSender sender, MythicItem item) {
        var n = item.getInternalName();
        var itemLore = item.getLore();

        CommandHelper.sendEditorMessage(sender, "<yellow>Editing Item Lore for: <aqua>" + item.getInternalName());
        Text.sendMessage(sender, "<gray><bold>--------------------</bold>");
        for (var i = 0; i < itemLore.size(); ++i) {
            var message = "";
            message += "<red><click:run_command:/mm i edit lore " + n + " REMOVE_LINE " + i + ">✕</click> ";
            message += "<gray><gold><bold><" +
                    "click:run_command:/mm i edit lore " + n + " MOVE_LINE_UP " + i + ">▲</click>"
                    + "<click:run_command:/mm i edit lore " + n + " MOVE_LINE_DOWN " + i + ">▼</click></bold> <gray><bold>┇</bold> ";
            message += "<white>" + itemLore.get(i);
            Text.sendMessage(sender, message);
        }
        Text.sendMessage(sender,
                "<gray>[<green><bold><click:run_command:/mm i edit lore " + n + " ADD_LINE>+</click></bold><gray>] "
                        + "<gray>[<gold><click:run_command:/mm i edit " + n + ">Finished Editing</click><gray>]"
        );
    }
}
