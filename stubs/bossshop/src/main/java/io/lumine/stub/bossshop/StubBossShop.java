// Stand-in for the BossShopPro plugin: BossShop's part and no more. On the first tick (its add-ons are enabled by
// then) it fires BSRegisterTypesEvent, so that they register their reward types and item parts, and tells each
// add-on that it has loaded. Its console line `bs buy <player> <reward type> <reward> [<menu item>]` buys a shop
// item for a player: the reward and the menu item are lists of entries split by ';'; the menu item's entries
// ("part:value") build it through the registered item parts, by their priority; the shop item is kept in memory
// under its reward, and its reward type gives the reward.
package io.lumine.stub.bossshop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.black_ixx.bossshop.api.BossShopAddon;
import org.black_ixx.bossshop.core.BSBuy;
import org.black_ixx.bossshop.core.rewards.BSRewardType;
import org.black_ixx.bossshop.events.BSRegisterTypesEvent;
import org.black_ixx.bossshop.managers.ClassManager;
import org.black_ixx.bossshop.managers.item.ItemDataPart;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class StubBossShop extends JavaPlugin {

    private final Map<String, BSBuy> shopItems = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        getServer().getScheduler().runTask(this, () -> {
            getServer().getPluginManager().callEvent(new BSRegisterTypesEvent());
            for (BossShopAddon addon : BossShopAddon.getAddons()) {
                addon.bossShopFinishedLoading();
            }
        });
    }

    // The shop item last bought with this reward.
    public BSBuy getShopItem(String reward) {
        return shopItems.get(reward);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 4 || !args[0].equalsIgnoreCase("buy")) {
            return false;
        }
        Player p = getServer().getPlayerExact(args[1]);
        BSRewardType type = BSRewardType.detectType(args[2]);
        if (p == null || type == null) {
            sender.sendMessage(p == null ? "No player " + args[1] + " is online" : "Unknown reward type " + args[2]);
            return true;
        }
        Object reward = type.createObject(Arrays.asList(args[3].split(";")), true);
        if (!type.validityCheck(args[3], reward)) {
            return true;
        }

        List<String> entries = new ArrayList<>();
        for (String entry : String.join(" ", Arrays.copyOfRange(args, 4, args.length)).split(";")) {
            if (part(entry) != null) {
                entries.add(entry);
            } else if (!entry.isEmpty()) {
                ClassManager.manager.getBugFinder().warn("Unknown item part '" + entry + "' of shop item " + args[3]);
            }
        }
        entries.sort(Comparator.comparingInt(entry -> part(entry).getPriority()));
        ItemStack item = new ItemStack(Material.STONE);
        for (String entry : entries) {
            String[] nameValue = entry.split(":", 2);
            String value = nameValue.length > 1 ? nameValue[1] : "";
            item = part(entry).transform(item, nameValue[0], part(entry).removeSpaces() ? value.replace(" ", "") : value);
        }
        BSBuy buy = new BSBuy(args[3], item);
        shopItems.put(buy.getName(), buy);
        ItemMeta meta = item.getItemMeta();
        sender.sendMessage("Shop item " + buy.getName() + ": " + item.getType() + (meta == null ? "" : " '" + meta.getDisplayName() + "' lore " + meta.getLore()));

        if (!type.canBuy(p, buy, true, reward, ClickType.LEFT)) {
            sender.sendMessage(p.getName() + " cannot buy " + buy.getName());
            return true;
        }
        type.giveReward(p, buy, reward, ClickType.LEFT);
        sender.sendMessage(p.getName() + " bought " + type.getDisplayReward(p, buy, reward, ClickType.LEFT));
        return true;
    }

    private static ItemDataPart part(String entry) {
        return ItemDataPart.detectTypeSpecial(entry.split(":", 2)[0]);
    }
}
