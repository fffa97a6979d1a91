/*
 * Generates loot from a drop table and gives it to the caster when the caster is a player,
 * optionally showing fake items flying from the target location to that player. The table is
 * resolved in the drop manager's second pass: a named drop table if one exists, otherwise a table
 * built inline from the comma-separated items string. Entity casts delegate to the location cast
 * using the entity's position.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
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

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "Ashijin",
        name = "giveitemfromtarget",
        aliases = {"givefromtarget", "giveitemsfromtarget", "itemgivefromtarget"},
        description = "Gives the target an item or droptable"
)
public class GiveItemFromTargetMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
    @MythicField(
            name = "items",
            aliases = {"item", "i"},
            description = "The item(s) or droptable to give"
    )
    private DropTable dropTable;
    @MythicField(
            name = "doFakeLooting",
            aliases = {"fl", "fakelooting"},
            description = "Whether to play the pickup animation from the origin",
            defValue = "false"
    )
    private final boolean doFakeLooting;

    private String itemString;

    public GiveItemFromTargetMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // When no option is given in the line, the code defaults to true.
        this.doFakeLooting = mlc.getBoolean(new String[]{"dofakelooting", "fakelooting", "fl"}, true);
        this.itemString = mlc.getString(new String[]{"items", "item", "i"});

        // A named drop table is tried first; only when none matches is the string treated as an
        // inline item list.
        this.getPlugin().getDropManager().queueSecondPass(() -> {
            Optional<DropTable> maybeTable = this.getPlugin().getDropManager().getDropTable(this.itemString);
            if (maybeTable.isPresent()) {
                this.dropTable = maybeTable.get();
            } else {
                // A quoted value has its surrounding quotes removed and special characters parsed.
                // A value that is a single quote character makes substring(1, 0) throw; the error
                // is logged and the string is kept unchanged.
                if (this.itemString.startsWith("\"")) {
                    try {
                        this.itemString = this.itemString.substring(1, this.itemString.length() - 1);
                    } catch (Exception exception) {
                        MythicLogger.errorMechanicConfig(this, mlc, "The 'items' attribute is required.");
                    }
                    this.itemString = SkillString.parseMessageSpecialChars(this.itemString);
                }
                // Splits on every comma without tracking brackets, so "diamond 2,emerald 1" gives
                // two entries, and a comma inside an item's options also splits.
                List<String> items = new ArrayList<>(Arrays.asList(this.itemString.split(",")));
                this.dropTable = new DropTable("DropItemMechanic", "DropItemMechanic", items);
            }
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The location cast's result is ignored, and this path always reports SUCCESS.
        castAtLocation(data, target.getLocation());
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        AbstractEntity caster = data.getCaster().getEntity();
        // Loot is generated with the caster as the source; the target location takes no part in
        // generation.
        LootBag loot = dropTable.generate(new DropMetadataImpl(data.getCaster(), data.getCaster().getEntity(), data, null));
        // For a non-player caster the generated loot is not given to anyone.
        if (caster.isPlayer()) {
            loot.give(caster.asPlayer(), false);
        }

        if (this.doFakeLooting) {
            if (!caster.isPlayer()) {return SkillResult.SUCCESS;}
            Player player = (Player) caster.getBukkitEntity();
            for (Drop type : loot.getLootTable()) {
                double amount = type.getAmount();
                IDrop drop = type;

                // A CustomDrop is unwrapped to its inner drop; a wrapper with no inner drop
                // produces no animation.
                if (type instanceof CustomDrop) {
                    if (((CustomDrop) type).getDrop().isEmpty()) {
                        continue;
                    }
                    drop = ((CustomDrop) type).getDrop().get();
                }
                if (drop instanceof IItemDrop) {
                    // Builds a separate display stack from the drop using that drop's amount,
                    // solely for the fake-item animation.
                    ItemStack stack = ((BukkitItemStack) ((IItemDrop) drop).getDrop(new DropMetadataImpl(data.getCaster(), caster, data, null), amount)).getItemStack();
                    // Each item drop gets its own fake item at the target location, and each is
                    // collected 5 ticks later by its id.
                    int id = this.getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, stack, target);
                    Schedulers.sync().runLater(() -> {
                        getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id);
                    }, 5L);
                }

            }
        }

        return SkillResult.SUCCESS;
    }

}
