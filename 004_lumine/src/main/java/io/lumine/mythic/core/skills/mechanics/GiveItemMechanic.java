/*
 * Gives items to a player, a container or the ground, taking them from an item variable, a drop
 * table, or a comma-separated list of drop lines. The constructor reads the config. When the items
 * string has no placeholders, a task queued on the drop manager's second pass fixes dropTable
 * once, either to a named table or to an inline table. Otherwise dropTable stays null and getLoot
 * resolves the string again on every cast. Each cast method first hands out the variable's item,
 * then stops if no items string was given, and otherwise generates a LootBag and delivers it. For
 * player targets the fake-looting option adds client-side pickup visuals.
 */
package io.lumine.mythic.core.skills.mechanics;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.LootBag;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.drops.droppables.VanillaItemDrop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.MetaVariableMechanic;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "giveitem",
        aliases = {"give", "giveitems", "itemgive"},
        description = "Gives the target an item or droptable")
public class GiveItemMechanic extends MetaVariableMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    // Set only by the second-pass task, and only when the items string is static. While it is
    // null, getLoot falls back to resolving itemString with each cast's context.
    @MythicField(
            name = "items",
            aliases = {"item", "i"},
            description = "The item(s) or droptable to give")
    private DropTable dropTable;

    // When true and the target is a player, each vanilla item in the loot is shown spawning at the
    // skill origin and is then collected by that player.
    @MythicField(
            name = "doFakeLooting",
            aliases = {"fl", "fakelooting"},
            description = "Whether to play the pickup animation from the origin",
            defValue = "false")
    private final boolean doFakeLooting;

    // Null when none of the item keys is configured. Casts then give only the variable's item and
    // return before any loot is generated.
    private PlaceholderString itemString;

    public GiveItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // Casts edit inventories, blocks and dropped items, so the mechanic is marked to run only
        // synchronously.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        doFakeLooting = mlc.getBoolean(new String[] {"dofakelooting", "fakelooting", "fl"}, false);

        itemString = mlc.getPlaceholderString(
                new String[] {"items", "item", "i", "type", "t", "material", "mat", "m"}, null);

        // Just to show a suggestion ...
        if (itemString == null && this.variableName == null) {
            // Only an error is logged here. Construction goes on, and a mechanic configured this
            // way does nothing on cast.
            MythicLogger.errorMechanicConfig(this, mlc, "Either the 'items' attribute or the `variable` attribute is required.");
        }

        // Try to fetch Droptable, or instantiate an inlined one
        // if the itemString does not change
        if (itemString != null && itemString.isStatic()) {
            // Until this deferred task runs, dropTable stays null, so any cast made before then
            // resolves itemString through getLoot instead.
            getPlugin().getDropManager().queueSecondPass(() -> {
                // The local variable shadows the field. Because the string is static, get() needs
                // no context.
                String itemString = this.itemString.get();

                // A configured drop table name takes priority over parsing the string as item
                // lines.
                Optional<DropTable> maybeTable = getPlugin().getDropManager().getDropTable(itemString);
                if (maybeTable.isPresent()) {
                    this.dropTable = maybeTable.get();
                } else {
                    // Strip surrounding quotes and parse special characters
                    if (itemString.startsWith("\"")) {
                        try {
                            // Strips the first and last character, so "\"a,b\"" becomes "a,b".
                            itemString = itemString.substring(1, itemString.length() - 1);
                        } catch (Exception ex) {
                            MythicLogger.errorMechanicConfig(this, mlc, "The 'items' attribute is required.");
                        }

                        // Special characters are parsed only when the string was quoted.
                        itemString = SkillString.parseMessageSpecialChars(itemString);
                    }

                    // Each comma-separated entry becomes one drop line, so "a,b" gives two
                    // entries.
                    List<String> items = new ArrayList<>(Arrays.asList(itemString.split(",")));
                    this.dropTable = new DropTable("GiveItemMechanic", "GiveItemMechanic", items);
                }
            });

        } else {
            this.dropTable = null;
        }
    }

    // The variable's item is given only when the target is a player. Loot from the items string
    // goes to player inventories, and fake-looting visuals are also limited to players.
    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        // Give the variable's item if a variable is set
        if (variableName != null && target.isPlayer()) {
            // The context carries the target entity and no location, so placeholders resolve
            // against that entity.
            PlaceholderContext context = PlaceholderContext.of(data, target, null, null, null);

            Variable variable = getVariable(context);
            if (variable instanceof ItemVariable itemVariable) {
                BukkitAdapter.adapt(target.asPlayer()).getInventory().addItem(itemVariable.get().getItemStack());
            }
        }

        // Also possibly give an item
        if (itemString == null) return SkillResult.SUCCESS;

        // Get (or resolve) a droptable
        LootBag loot = getLoot(PlaceholderContext.of(data, target, null, null, null));

        // Give the items
        if (target.isPlayer()) {
            // Only players receive loot directly. For other entity targets the generated loot is
            // not placed anywhere.
            loot.give(target.asPlayer(), false);
        }

        // Looting visuals
        if (doFakeLooting) {

            // The visuals need a Player to send the fake item to, so any other target ends the
            // cast here.
            if (!target.isPlayer()) return SkillResult.SUCCESS;

            Player player = (Player) target.getBukkitEntity();
            BukkitAdapter.adapt(data.getOrigin());

            // Walks the generated loot entries. A CustomDrop is unwrapped to its inner drop, and
            // entries whose inner drop is empty are skipped.
            for (Drop entry : loot.getLootTable()) {
                double amount = entry.getAmount();

                @Nullable IDrop drop;

                if (entry instanceof CustomDrop) {

                    if (((CustomDrop) entry).getDrop().isEmpty()) continue;

                    drop = ((CustomDrop) entry).getDrop().get();
                } else drop = entry;

                // Only vanilla item drops get a visual. They are rebuilt as an ItemStack at the
                // entry's amount so the fake item shows the right stack.
                if (drop instanceof VanillaItemDrop) {
                    ItemStack stack = ((BukkitItemStack)
                                    ((VanillaItemDrop) drop).getDrop(new DropMetadataImpl(data.getCaster(), target, data, null), amount))
                            .getItemStack();

                    // spawnFakeItem returns an id that the delayed task below uses to collect that
                    // same fake item.
                    int id = getPlugin()
                            .getVolatileCodeHandler()
                            .getItemHandler()
                            .spawnFakeItem(player, stack, data.getOrigin());

                    // Five ticks later the fake item is collected by the player, which plays the
                    // pickup animation from the origin.
                    Schedulers.sync()
                            .runLater(
                                    () -> getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id),
                                    5L);
                }
            }
        }

        return SkillResult.SUCCESS;
    }

    // Delivery depends on the block at the target: a container receives the items in its
    // inventory, and for any other block they are dropped into the world at that location.
    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {

        Location loc = BukkitAdapter.adapt(target);
        Block block = loc.getBlock();

        // Give the variable's item if a variable is set
        if (variableName != null) {
            // The context carries the target location and no entity.
            PlaceholderContext context = PlaceholderContext.of(data, null, target, null, null);
            Variable variable = getVariable(context);
            if (variable instanceof ItemVariable itemVariable) {
                // Reads the block state so that chests, barrels and other containers are told
                // apart from plain blocks.
                if (block.getState() instanceof Container container) {
                    container.getInventory().addItem(itemVariable.get().getItemStack());
                } else {
                    // Without a container, the variable's item becomes a dropped item entity at
                    // the exact location.
                    loc.getWorld().dropItem(loc, itemVariable.get().getItemStack());
                }
            }
        }

        // Also possibly give an item
        if (itemString == null) return SkillResult.SUCCESS;

        // Get (or resolve) a droptable
        LootBag loot = getLoot(PlaceholderContext.of(data, null, target, null, null));

        // Give the items
        if (block.getState() instanceof Container) {
            // Returns early so that loot placed into the container is not dropped as well.
            loot.putInContainer(target);
            return SkillResult.SUCCESS;
        }

        loot.drop(target, false);
        return SkillResult.SUCCESS;
    }

    // Builds loot in three steps: use the cached dropTable if present, else look up a table named
    // by the resolved string, else parse that string as comma-separated drop lines. In every
    // branch the drop metadata uses the caster both as dropper and as the entity, not the cast
    // target.
    @Nullable
    private LootBag getLoot(PlaceholderContext context) {
        if (dropTable != null) {
            return dropTable.generate(new DropMetadataImpl(
                    context.meta().getCaster(), context.meta().getCaster().getEntity(), context.meta(), null));
        }

        // Placeholders are resolved per cast, so the same line can name different items or tables
        // on each cast.
        String input = itemString.get(context);

        // Check if the droptable exists based on user input
        Optional<DropTable> maybeTable = getPlugin().getDropManager().getDropTable(input);
        // A resolved string that names an existing drop table uses that table rather than being
        // split on commas.
        if (maybeTable.isPresent()) {
            return maybeTable
                    .get()
                    .generate(new DropMetadataImpl(
                            context.meta().getCaster(),
                            context.meta().getCaster().getEntity(),
                            context.meta(), null)); // use the user input
        }

        // Otherwise, parse it as a droptable
        List<String> items = Lists.newArrayList(input.split(","));
        // This inline table is rebuilt on every cast and never stored in dropTable.
        return new DropTable("GiveItemMechanic", "GiveItemMechanic", items)
                .generate(new DropMetadataImpl(
                        context.meta().getCaster(),
                        context.meta().getCaster().getEntity(),
                        context.meta(), null));
    }
}
