/*
 * Hands items to a targeted player, or places them at a targeted block, from two independent
 * sources: an item variable named through the parent's variable option, and an items string naming
 * a drop table or a comma list of drops. A static items string is turned once into the dropTable
 * field by a task queued on the drop manager's second pass; a string with placeholders is resolved
 * on each cast by getLoot. Both cast methods handle the variable first, stop if there is no items
 * string, then generate loot and deliver it. The mechanic is marked sync-only, since it changes
 * inventories, blocks and world entities.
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
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "Mechwright",
        name = "giveitem",
        aliases = {"give", "giveitems", "itemgive"},
        description = "Gives the target an item or droptable"
)
public class GiveItemMechanic extends MetaVariableMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {

    // Null until the second-pass task fills it, and it stays null for dynamic strings; getLoot
    // uses it when set and otherwise parses itemString on each cast.
    @MythicField(name = "items", aliases = {"item", "i"}, description = "The item(s) or droptable to give")
    private DropTable dropTable;

    @MythicField(name = "doFakeLooting", aliases = {"fl", "fakelooting"}, description = "Whether to play the pickup animation from the origin", defValue = "false")
    private final boolean doFakeLooting;

    // Raw items option; null when only a variable is given, in which case both cast methods return
    // right after the variable step.
    private PlaceholderString itemString;

    public GiveItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.doFakeLooting = mlc.getBoolean(new String[] {"dofakelooting","fakelooting","fl"}, false);

        this.itemString = mlc.getPlaceholderString(new String[]{"items","item","i","type","t","material","mat","m"}, null);
        // At least one source is required. When both are missing, the error is logged but
        // construction goes on, and casts then only report success.
        if (itemString == null && variableName == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "Either the 'items' attribute or the `variable` attribute is required.");
        }
        if (itemString != null && itemString.isStatic()) {
            // Deferred to the drop manager's second pass; a cast that runs before then finds
            // dropTable still null and goes through getLoot's per-cast parsing.
            getPlugin().getDropManager().queueSecondPass(() -> {
                String itemString = this.itemString.get();

                Optional<DropTable> maybeTable = getPlugin().getDropManager().getDropTable(itemString);

                // A name that matches a defined drop table takes priority over reading the string
                // as an item list.
                if (maybeTable.isPresent()) {
                    this.dropTable = maybeTable.get();
                    return;
                }

                // A quoted value loses its outer quotes and has its special characters parsed,
                // e.g. "DIAMOND 2,STICK" in quotes becomes DIAMOND 2,STICK. A lone quote character
                // makes substring(1, 0) throw; the error is logged and the string is kept as it
                // was.
                if (itemString.startsWith("\"")) {
                    try {
                        itemString = itemString.substring(1, itemString.length() - 1);
                    }
                    catch (Exception ex) {
                        MythicLogger.errorMechanicConfig(this, mlc, "The 'items' attribute is required.");
                    }
                    itemString = SkillString.parseMessageSpecialChars(itemString);
                }

                // Each comma-separated entry becomes one drop line, e.g. DIAMOND 2,STICK gives the
                // new table two entries.
                List<String> items = new ArrayList<>(Arrays.asList(itemString.split(",")));

                this.dropTable = new DropTable("GiveItemMechanic", "GiveItemMechanic", items);
            });
        }
        else {
            this.dropTable = null;
        }

    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        // The variable is resolved with the target as context. It is given only when the target is
        // a player and the variable holds an item; other variable types are ignored.
        if (variableName != null) {
            if (target.isPlayer()) {
                PlaceholderContext context = PlaceholderContext.of(data, target, null,null, null);
                Variable variable = getVariable(context);
                if (variable instanceof ItemVariable itemV) {
                    BukkitAdapter.adapt(target.asPlayer()).getInventory().addItem(itemV.get().getItemStack());
                }
            }
        }

        if (itemString == null) return SkillResult.SUCCESS;


        // Loot is generated even for non-player targets, but only players receive it.
        LootBag loot = getLoot(PlaceholderContext.of(data, target, null, null, null));

        if (target.isPlayer()) {
            loot.give(target.asPlayer(), false);
        }

        // Fake looting is only visual: the real items were already given above, and this plays
        // pickup animations from the skill origin to that player.
        if (doFakeLooting) {

            if (!target.isPlayer()) return SkillResult.SUCCESS;

            Player player = (Player) target.getBukkitEntity();
            Location origin = BukkitAdapter.adapt(data.getOrigin());

            for (Drop type : loot.getLootTable()) {
                double amount = type.getAmount();

                IDrop drop = type;

                // Custom drops are unwrapped to their inner drop; any without an inner drop are
                // skipped.
                if (type instanceof CustomDrop) {
                    if (((CustomDrop) type).getDrop().isEmpty()) continue;

                    drop = ((CustomDrop) type).getDrop().get();
                }
                // Only vanilla item drops get a fake item entity, built with the drop's amount;
                // other drop kinds are given but not animated.
                if (drop instanceof VanillaItemDrop) {
                    ItemStack stack = ((BukkitItemStack) ((VanillaItemDrop) drop).getDrop(new DropMetadataImpl(data.getCaster(), target, data, null), amount)).getItemStack();
                    int id = getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, stack, data.getOrigin());

                    // The fake item is collected 5 ticks later, using the id that spawnFakeItem
                    // returned.
                    Schedulers.sync().runLater(() -> getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id), 5);
                }
            }
        }

        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {

        Location loc = BukkitAdapter.adapt(target);
        Block block = loc.getBlock();

        // The variable item goes into the block's inventory when the block holds one; otherwise it
        // is dropped as an item entity at the location.
        if (variableName != null) {
            PlaceholderContext context = PlaceholderContext.of(data, null, target,null, null);
            Variable variable = getVariable(context);
            if (variable instanceof ItemVariable itemV) {
                if (block.getState() instanceof InventoryHolder holder) {
                    holder.getInventory().addItem(itemV.get().getItemStack());
                }
                else {
                    loc.getWorld().dropItem(loc, itemV.get().getItemStack());
                }
            }
        }

        if (itemString == null) return SkillResult.SUCCESS;

        LootBag loot = getLoot(PlaceholderContext.of(data, null, target,null, null));

        // Containers receive the loot directly; any other block has the loot dropped at the target
        // location.
        if (block.getState() instanceof InventoryHolder) {
            loot.putInContainer(target);
            return SkillResult.SUCCESS;
        }

        loot.drop(target, false);

        return SkillResult.SUCCESS;
    }

    @Nullable
    private LootBag getLoot(PlaceholderContext context) {

        if (this.dropTable != null) {
            return this.dropTable.generate(new DropMetadataImpl(context.meta().getCaster(), context.meta().getCaster().getEntity(), context.meta(), null));
        }

        String in = this.itemString.get(context);

        Optional<DropTable> maybeTable = getPlugin().getDropManager().getDropTable(in);

        if (maybeTable.isPresent()) {
            return maybeTable.get().generate(new DropMetadataImpl(context.meta().getCaster(), context.meta().getCaster().getEntity(), context.meta(), null));
        }

        // No quote stripping happens on this path, so the resolved text is split as it is.
        List<String> items = Lists.newArrayList(in.split(","));

        return new DropTable("GiveItemMechanic", "GiveItemMechanic", items)
                .generate(new DropMetadataImpl(context.meta().getCaster(), context.meta().getCaster().getEntity(), context.meta(), null));
    }
}
