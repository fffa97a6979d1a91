/*
 * Gives a target player the item stack found in one of the caster's equipment slots, dropping
 * whatever does not fit at the player's location. The slot is parsed once from config. Each cast
 * reads that slot's current contents and converts them to a Bukkit item. It can also show a fake
 * pickup animation from the skill origin to the player.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "Lorvane",
        name = "giveitemfromslot",
        aliases = {"givefromslot"},
        description = "Gives the target an item in the caster's equipment"
)
public class GiveItemFromSlotMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "slot", aliases = "s",
            description = "The caster's equipment slot",
            defValue = "NONE")
    private final EquipSlot slot;

    @MythicField(name = "doFakeLooting", aliases = {"fl", "fakelooting"},
            description = "Whether to play the pickup animation from the origin",
            defValue = "false")
    private final boolean doFakeLooting;

    public GiveItemFromSlotMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc){
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;


        this.doFakeLooting = mlc.getBoolean(new String[]{"dofakelooting", "fakelooting", "fl"}, false);

        String itemString = mlc.getString(new String[]{"slot", "s"}, "NONE");
        // EquipSlot.of maps the configured name; NONE, which is also the default, is only logged
        // as an error, so the mechanic still loads with slot NONE.
        this.slot = EquipSlot.of(itemString);

        if(slot == EquipSlot.NONE){
            MythicLogger.errorMechanicConfig(this, mlc, "Invalid item slot supplied.");
            return;
        }

    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Slot contents are read from the caster at cast time, so the item given reflects their
        // current equipment.
        Optional<AbstractItemStack> maybeItem = this.slot.get(data.getCaster().getEntity());

        // An empty slot reports INVALID_CONFIG and is checked before the target type.
        if(!maybeItem.isPresent())
            return SkillResult.INVALID_CONFIG;

        if (!target.isPlayer())
            return SkillResult.INVALID_TARGET;

        Player player = (Player) target.getBukkitEntity();
        AbstractItemStack stack = maybeItem.orElse(null);
        if (stack == null) return SkillResult.INVALID_TARGET;


        // The inventory change runs on the player's region scheduler. Bukkit's addItem returns the
        // stacks that did not fit, and each one is dropped naturally at the player's location.
        Schedulers.runOnRegion(player, () -> {
            player.getInventory().addItem(new ItemStack[]{BukkitAdapter.adapt(stack)}).forEach((i, is) -> {
                player.getWorld().dropItemNaturally(player.getLocation(), is);
            });
        });

        if(doFakeLooting){

            // The id returned by spawnFakeItem identifies the same fake item for collectFakeItem,
            // which is scheduled 5 ticks later on the sync scheduler.
            int id = getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, BukkitAdapter.adapt(stack), data.getOrigin());
            Schedulers.sync().runLater(() -> {
                getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id);
            }, 5L);
        }

        return SkillResult.SUCCESS;
    }
}
