/*
 * Implements a skill mechanic that, cast at a dropped item entity, hands the item to the caster
 * and then removes the entity. A player caster gets the stack in their inventory, with an optional
 * client-side fake pickup effect. Any other living caster only plays the pickup animation. The
 * constructor reads the config and queues the lookup of an optional follow-up skill, which runs
 * after each successful pickup.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.constants.ItemKeys;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMetadataKey;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.HashMap;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@MythicMechanic(author = "Sam Example", name = "pickupitem", aliases = {}, description = "Picks up the target item entity")
public class PickUpItemMechanic extends  SkillMechanic implements ITargetedEntitySkill {

    // Set from "fakelooting" or "fl"; defaults to true, which shows a fake item being collected by
    // player casters.
    private boolean doFakeLooting;
    // Stays empty when no "onpickup", "pickup" or "then" skill is configured, or when the named
    // skill cannot be found.
    protected  Optional<Skill> onPickupSkill;

    public PickUpItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        onPickupSkill = Optional.empty();

        // Bukkit entity and inventory access belongs on the main server thread.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        doFakeLooting = mlc.getBoolean(new String[] {"fakelooting", "fl"}, true);
        String strPickupSkill = mlc.getString(new String[] {"onpickup", "pickup", "then"}, null);
        // The skill name is resolved in the skill manager's second pass rather than here, and a
        // failed lookup is logged as a config error.
        this.getPlugin().getSkillManager().queueSecondPass(() -> {
            if (strPickupSkill != null) {
                this.onPickupSkill =  this.getPlugin().getSkillManager().getSkill(file, this, strPickupSkill);
                if (this.onPickupSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + strPickupSkill);
                }
            }
        });

    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if(target.getBukkitEntity() instanceof Item) {
            Item item = (Item) target.getBukkitEntity();
            AbstractEntity caster = data.getCaster().getEntity();
            ItemStack stack = item.getItemStack();

            // An air stack has nothing to pick up, so the target is rejected and the entity is
            // left in place.
            if (stack.getType() == Material.AIR)
                return SkillResult.INVALID_TARGET;

            ItemMeta stackMeta = stack.getItemMeta();

            // Bukkit's getItemMeta returns a copy, so the FANCY_DROP marker is removed from that
            // copy and written back before the stack is handed out.
            if(stackMeta != null && stackMeta.getPersistentDataContainer().has(ItemKeys.FANCY_DROP)) {
                stackMeta.getPersistentDataContainer().remove(ItemKeys.FANCY_DROP);
                stack.setItemMeta(stackMeta);
            }


            if(caster.isPlayer()) {
                Player player = (Player) caster.getBukkitEntity();
                if(doFakeLooting) {
                    // The fake item is spawned at the target's location and collected 5 ticks
                    // later, a quarter second at 20 ticks per second.
                    int id = this.getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, stack, target.getLocation());
                    Schedulers.sync().runLater(
                            () -> this.getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id),
                            5L
                    );
                }
                // addItem returns whatever did not fit. For example, a stack of 64 with room for
                // 40 leaves 24, which are dropped back at the item's location.
                HashMap<Integer, ItemStack> left = player.getInventory().addItem(stack);
                for(ItemStack entry : left.values()) {
                    item.getLocation().getWorld().dropItem(item.getLocation(), entry);
                }
            } else if(caster.isLiving()) {
                LivingEntity livingEntity = (LivingEntity) caster.getBukkitEntity();
                livingEntity.playPickupItemAnimation(item);
            } else {
                // A caster that is not living gets INVALID_TARGET, and the item entity is not
                // removed.
                return SkillResult.INVALID_TARGET;
            }

            this.onPickupSkill.ifPresent(skill -> {
                // The follow-up skill gets a deep clone, so setting its origin, location target
                // and ITEM_STACK placeholder does not alter the caller's metadata.
                SkillMetadata newData = data.deepClone();
                newData.setOrigin(target.getLocation());
                newData.setLocationTarget(target.getLocation());
                newData.setMetadata(PlaceholderMetadataKey.ITEM_STACK, stack);
                if(skill.isUsable(newData)){
                    skill.execute(newData);
                }
            });

            // The item entity is removed only after the follow-up skill has run.
            item.remove();
        } else {
            return SkillResult.INVALID_TARGET;
        }


        return SkillResult.SUCCESS;
    }


}
