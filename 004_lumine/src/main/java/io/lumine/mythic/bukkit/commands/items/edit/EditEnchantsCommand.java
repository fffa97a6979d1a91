/*
 * Handles the enchantments sub-command for one named item. With only the item name, it prints a
 * clickable chat editor. CLEAR, ADD or REMOVE change the item's enchantment map. Each change runs
 * saveEnchants, which writes the map back into the item's config, then buildItemCache, and then
 * reprints the editor. The editor's click links run this same command with REMOVE or ADD, so the
 * chat menu and the argument handling form a loop. ADD completes later: a chat prompt collects the
 * input, and the rebuild and reprint happen in the prompt's follow-up callback.
 */
package io.lumine.mythic.bukkit.commands.items.edit;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.items.MythicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

public class EditEnchantsCommand extends Command<MythicBukkit> {

    public EditEnchantsCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            sender.sendMessage("用法: /mm i edit enchants <item> [action] [enchant]");
            return true;
        }

        String itemName = args[0];
        Optional<MythicItem> maybeItem = getPlugin().getItemManager().getItem(itemName);
        if (maybeItem.isEmpty()) {
            CommandHelper.sendError(sender, "无效的物品名称");
            return true;
        }
        MythicItem item = maybeItem.get();

        // A bare item name shows the editor without changing anything.
        if (args.length == 1) {
            printEnchantsEditor(sender, item);
            return true;
        }

        // valueOf matches the exact constant name, so the action must be upper case, as in the
        // REMOVE and ADD links printed by the editor.
        EditAction action = EditAction.valueOf(args[1]);
        if (action == EditAction.CLEAR) {
            // The map is emptied in place; the config is rewritten from it before the cached item
            // is rebuilt, so both reflect the cleared state before reprinting.
            item.getEnchantments().clear();
            saveEnchants(item);
            item.buildItemCache();
            printEnchantsEditor(sender, item);
            return true;
        }
        if (action == EditAction.ADD) {
            CommandHelper.sendEditorMessage(sender, "请输入你想添加的附魔。", "格式：[enchantment_type] [amount]", "输入 cancel 以取消编辑。");
            // The prompt reads the sender's chat. "cancel" in any case accepts without changes.
            // Unparseable input returns TRY_AGAIN, so the player is asked again. Valid input is
            // added and saved before accepting, and the following callback then rebuilds the item
            // and reprints the editor.
            ChatPrompt.listen(((Player) sender), (input) -> {
                if (input.equalsIgnoreCase("cancel")) {
                    return ChatPrompt.Response.ACCEPTED;
                }
                if (!item.addEnchantment(input)) {
                    CommandHelper.sendError(sender, "提供的附魔无效");
                    return ChatPrompt.Response.TRY_AGAIN;
                }
                saveEnchants(item);
                return ChatPrompt.Response.ACCEPTED;
            }).thenAcceptSync(in -> {
                item.buildItemCache();
                printEnchantsEditor(sender, item);
            });
            // Returns at once; the item only changes when the player answers the prompt.
            return true;
        }

        // From here the action needs an enchantment name as the third argument.
        if (args.length < 3) {
            CommandHelper.sendError(sender, "请指定附魔名称");
            printEnchantsEditor(sender, item);
            return true;
        }

        // Lookup uses the same getName form that saveEnchants and the editor's remove links write,
        // so names from those links resolve here.
        Enchantment enchant = Enchantment.getByName(args[2]);
        if (enchant == null) {
            CommandHelper.sendError(sender, "无效的附魔");
            printEnchantsEditor(sender, item);
            return true;
        }

        // Only REMOVE has a case; removing an enchantment the item lacks leaves the map unchanged,
        // yet the save, rebuild and reprint below still run.
        switch (action) {
            case REMOVE -> {
                item.getEnchantments().remove(enchant);
            }
        }

        saveEnchants(item);
        item.buildItemCache();
        printEnchantsEditor(sender, item);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] strings) {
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
        return "enchants";
    }

    private enum EditAction {CLEAR, ADD, REMOVE}

    /**
     * Replaces the whole "Enchantments" config list on each call, one string per map entry: the
     * enchantment's name, a space, then the amount's toString. An empty map saves an empty list.
     */
    public static void saveEnchants(MythicItem item) {
        ArrayList<String> saveList = Lists.newArrayList();
        for (Map.Entry<Enchantment, PlaceholderInt> entry : item.getEnchantments().entrySet()) {
            saveList.add(entry.getKey().getName() + " " + entry.getValue().toString());
        }
        item.getConfig().setSave("Enchantments", saveList);
    }

    /**
     * Prints a header, then one line per enchantment with a ✕ link that runs this command's REMOVE
     * form for that enchantment. A final line holds a + link to the ADD form and a link back to
     * the item's main edit command.
     */
    public void printEnchantsEditor(CommandSender sender, MythicItem item) {
        String internalName = item.getInternalName();

        CommandHelper.sendEditorMessage(sender, "<yellow>Editing 物品 Enchantments for: <aqua>" + item.getInternalName());

        Text.sendMessage(sender, "<gray><bold>--------------------</bold>");
        for (Map.Entry<Enchantment, PlaceholderInt> entry : item.getEnchantments().entrySet()) {
            String message = "";
            message += "<red><click:run_command:/mm i edit enchants " + internalName + " REMOVE " + entry.getKey().getName() + ">✕</click> ";
            message += "<gray><bold>┇</bold> ";
            message += "<white>" + entry.getKey().getName() + " " + entry.getValue().toString();
            Text.sendMessage(sender, message);
        }
        Text.sendMessage(sender, "<gray>[<green><bold><click:run_command:/mm i edit enchants " + internalName + " ADD>+</click></bold><gray>] <gray>[<gold><click:run_command:/mm i edit " + internalName + ">Finished Editing</click><gray>]");
    }
}
