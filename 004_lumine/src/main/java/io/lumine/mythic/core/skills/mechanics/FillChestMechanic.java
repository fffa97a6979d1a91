/*
 * Fills a container block at the target location with items produced by a drop table. The
 * constructor reads the options and defers building the table to the drop manager's second pass,
 * where the text is either a named drop table or a comma-separated inline item list. Each cast
 * generates loot, keeps only item drops as ItemStacks, clears the inventory if asked, and then
 * either stacks items in or places each one in a random empty slot. Placement mostly runs in tasks
 * on the main-thread scheduler.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.LootBag;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillString;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
	author = "ExampleAuthor",
	name = "fillChest",
	aliases = { "populateChest", "fillContainer", "populateContainer" },
	description = "Fills a container with loot"
)
public class FillChestMechanic extends SkillMechanic implements ITargetedLocationSkill {
	
	// Stays null until the second-pass task runs, so castAtLocation depends on that pass having
	// finished.
	@MythicField(
        name = "items",
        aliases = { "item", "i" },
        description = "The item(s) or a droptable to use to fill the chest"
    )
	private DropTable dropTable;
	// Holds the raw config text; the second pass may rewrite it, stripping the quotes and
	// converting special characters.
	private String itemString;
	
	@MythicField(
        name = "shouldEmptyChest",
        aliases = { "empty" },
        description = "Clears the container before filling it with new items",
        defValue = "false"
    )
	private final boolean shouldEmptyChest;
	
	@MythicField(
        name = "shouldStack",
        aliases = { "stack" },
        description = "Whether the item(s) should stack to a similar item",
        defValue = "false"
    )
	private final boolean shouldStack;
	
	// One generator is shared by every cast of this mechanic to pick random slots.
	private final Random random = new Random();
	
    public FillChestMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        
        /**
         * Defines whether the item can stack with other items in the chest
         */
        shouldStack = mlc.getBoolean(new String[] { "shouldstack", "stack" }, false);
        
        /**
         * Item or droptable to use
         */
        itemString = mlc.getString(new String[] { "items", "item", "i" });
        
        /**
         * Defines whether the container should be cleared before adding items
         */
        shouldEmptyChest = mlc.getBoolean(new String[] { "shouldempty", "empty" }, false);
        this.getPlugin().getDropManager().queueSecondPass(() ->
        {
            // A name that matches a registered drop table wins; only otherwise is the text treated
            // as an inline item list.
            Optional<DropTable> maybeTable = getPlugin().getDropManager().getDropTable(itemString);
            if (maybeTable.isPresent())
            {
                dropTable = maybeTable.get();
                return;
            }

            if (itemString.startsWith("\"")) {
                try {
                    // A lone quote of length 1 makes substring(1, 0) throw, which is logged as a
                    // config error.
                    itemString = itemString.substring(1, itemString.length() - 1);
                } catch (Exception ex) {
                    MythicLogger.errorMechanicConfig(this, mlc, "The 'items' attribute is required.");
                }

                itemString = SkillString.parseMessageSpecialChars(itemString);
            }

            // For example "a,b" becomes the entries "a" and "b" of an inline table.
            List<String> items = new ArrayList<>(Arrays.asList(itemString.split(",")));
            dropTable = new DropTable("FillChestMechanic", "FillChestMechanic", items);
        });
	}

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // The loot is generated once per cast, from metadata built around the caster.
        LootBag loot = dropTable.generate(new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity(), data, null));
        Location location = BukkitAdapter.adapt(target);
        // A block whose state is not a Container fails the cast before any loot is placed.
        if (!(location.getBlock().getState() instanceof Container container)) {
            MythicLogger.error("Location " + location + " was not a container");
            return SkillResult.INVALID_TARGET;
        }

        List<ItemStack> items = Lists.newArrayList();
        for (Drop type : loot.getLootTable()) {
            double amount = type.getAmount();
            IDrop drop;
            // A CustomDrop wraps another drop; an empty wrapper yields nothing and is skipped.
            if (type instanceof CustomDrop customDrop) {
                if (!(customDrop.getDrop().isEmpty())) {
                    drop = customDrop.getDrop().get();
                } else continue;
            } else {
                drop = type;
            }
            // Only item drops become stacks; other drop kinds in the loot are ignored here.
            if (drop instanceof IItemDrop itemDrop) {
                ItemStack stack = ((BukkitItemStack) itemDrop.getDrop(new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity(),
                        data, null), amount)).getItemStack();
                items.add(stack);
            }
        }

        // The inventory is cleared right away, so the clear always happens before any scheduled
        // placement.
        if (shouldEmptyChest) container.getInventory().clear();

        // Without stacking, each stack picks its slot inside the scheduled task, so every pick sees
        // the stacks already placed. Stacks that find no empty slot are not placed.
        for (ItemStack itemStack : items) {
            int slot = getRandomSlot(container.getInventory());
            // When the inventory is already full and stacking is on, addItem runs at once; every
            // other case is handed to the sync scheduler.
            if (slot == -1 && shouldStack) {
                container.getInventory().addItem(itemStack);
            } else Schedulers.sync().run(() ->
            {
                if (shouldStack) container.getInventory().addItem(itemStack);
                else {
                    int freeSlot = getRandomSlot(container.getInventory());
                    if (freeSlot != -1) container.getInventory().setItem(freeSlot, itemStack);
                }
            });
        }

        return SkillResult.SUCCESS;
    }

    // Returns -1 when the inventory has no empty slot; otherwise it returns a random slot that
    // holds null or AIR.
    private int getRandomSlot(Inventory inventory) {
        int slot = inventory.firstEmpty(), i = slot;

        if (i == -1) {
            return i;
        }

        ItemStack[] items = inventory.getContents();

        // This loop only runs after firstEmpty found a free slot, so some index can stop it; with
        // 27 slots and one free, it takes about 27 draws on average.
        while (items[(i = random.nextInt(items.length))] != null && items[i].getType() != Material.AIR) {
            //empty loop until an empty slot is found
        }

        return i;
    }

}
