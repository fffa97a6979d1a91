/*
 * Opens the item editor menu for a player who names an item, and registers the lore, stats and
 * enchantment editing sub-commands beneath this command. The shared static cache lastEdited, keyed
 * by player UUID, can hold an editor menu context to reuse. This class only reads and removes its
 * entries. A fresh context is built when none is stored or when the stored one belongs to a
 * different item.
 */
package io.lumine.mythic.bukkit.commands.items.edit;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.menus.items.ItemEditorMenuContext;
import io.lumine.mythic.core.menus.items.ItemMenuContext;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ItemEditCommand extends Command<MythicBukkit> {

    /**
     * Holds at most 50 entries, each dropped five minutes after it was written; it is public and
     * static, and this class never adds to it.
     */
    public static Cache<UUID, ItemEditorMenuContext> lastEdited = Caffeine.newBuilder()
            .maximumSize(50)
            .expireAfterWrite(Duration.ofMinutes(5))
            .build();

    public ItemEditCommand(Command<MythicBukkit> parent) {
        super(parent);

        // The enchantment editor's "Finished Editing" link runs this command again for its item.
        addSubCommands(
                new EditLoreCommand(this),
                new EditStatsCommand(this),
                new EditEnchantsCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Non-player senders and a missing item name end silently with no message.
        if (!(sender instanceof Player player)) return true;

        if (args.length == 0) return true;

        String itemName = args[0];
        Optional<MythicItem> maybeItem = getPlugin().getItemManager().getItem(itemName);
        if (maybeItem.isEmpty()) {
            CommandHelper.sendError(sender, "无效的物品名称");
            return true;
        }
        MythicItem item = maybeItem.get();
        // A stored context for the item named is reused as is; it is then dropped so it is used
        // only once.
        ItemEditorMenuContext ctx = lastEdited.getIfPresent(player.getUniqueId());
        // The comparison is by identity: reuse needs the very MythicItem instance the item manager
        // returns now, not just an item with the same name.
        if (ctx == null || ctx.getItem() != item) {
            ItemMenuContext menuContext = new ItemMenuContext();
            ctx = new ItemEditorMenuContext(item, menuContext);
        } else {
            lastEdited.invalidate(player.getUniqueId());
        }

        // Whichever context was chosen, stored or new, is handed to the shared item editor menu.
        getPlugin().getMenuManager().getItemEditorMenu().open(player, ctx);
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
        return "edit";
    }

}
