/*
 * Counts the items that match a configured item matcher, either in a player's inventory or in a
 * container block, and tests the total against an amount range. Each check path adapts its target
 * to Bukkit, picks the inventory, and hands it to checkInventory. checkInventory adds up the
 * amounts of all matching stacks.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.Location;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@MythicCondition(
        author = "Phil",
        name = "HasItem",
        aliases = {},
        description = "Checks the inventory for this item"
)
public class HasItemCondition extends SkillCondition implements IEntityCondition, ILocationCondition {

    private String itemName;

    @MythicField(name = "types",
            aliases = {"types", "type", "t", "material", "mat", "m", "item", "i"},
            description = "A list of materials to check"
    )
    private AbstractItemMatcher matcher;

    @MythicField(
            name = "amount",
            aliases = {"a"},
            description = "The amount to check for"
    )
    private final RangedInt amount;

    public HasItemCondition(String line, MythicLineConfig mlc) {
        super(line);

        // The range defaults to ">0" when no amount is given.
        this.amount = new RangedInt(mlc.getString(new String[]{"amount", "a"}, ">0"));
        this.matcher = getPlugin().getBootstrap().getItemMatcher(mlc, conditionVar);
    }

    @Override
    public boolean check(AbstractEntity target) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking HASITEM Condition...");
        // Entities that are not players fail, since only a player's inventory is scanned.
        if (!target.isPlayer()) {
            return false;
        }
        Player player = BukkitAdapter.adapt(target.asPlayer());
        return checkInventory(player.getInventory());

    }

    @Override
    public boolean check(AbstractLocation target) {
        MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "Checking HASITEM Condition...");
        Location loc = BukkitAdapter.adapt(target);
        // Only block states that are Bukkit Containers have an inventory to scan; any other block
        // fails.
        if (loc.getBlock().getState() instanceof Container container) {
            return checkInventory(container.getInventory());
        } else {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION,
                    "Location " + loc + " is not a container, returning FALSE");
            return false;
        }
    }

    private boolean checkInventory(Inventory inventory) {
        // While the matcher is null, every check returns false and logs a debug message.
        if (matcher == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION,
                    "Matcher is null, something went wrong on load");
            return false;
        }

        int count = 0;
        // Null slots are skipped and amounts are summed across stacks, so two matching stacks of
        // 16 and 5 give 21.
        for (ItemStack item : inventory.getContents()) {
            if (item != null && matcher.matches(BukkitAdapter.adapt(item))) {
                count += item.getAmount();
            }
        }

        // The summed total goes to the amount range for the final answer; an inventory with no
        // matches gives a count of 0.
        return amount.equals(count);
    }
}
