/*
 * Makes the caster pick up a targeted dropped item entity. The constructor reads a fake-looting
 * flag and an optional skill name, and resolves that skill in a queued second pass. A player
 * caster gets the stack added to their inventory, with any overflow dropped. A living non-player
 * only plays a pickup animation. Any other caster is rejected. After a successful pickup, the
 * optional skill runs on cloned metadata and the item entity is removed.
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

@MythicMechanic(
    author = "Ashijin",
    name = "pickupitem",
    aliases = {},
    description = "Picks up the target item entity"
)
public class PickUpItemMechanic extends SkillMechanic implements ITargetedEntitySkill {
    private boolean doFakeLooting;
    protected Optional<Skill> onPickupSkill = Optional.empty();

    public PickUpItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.doFakeLooting = mlc.getBoolean(new String[] { "fakelooting", "fl" }, true);

        String strPickupSkill = mlc.getString(new String[] { "onpickup", "pickup", "then" }, null);
        // Until this queued pass runs, onPickupSkill stays empty. A name that fails to resolve is
        // logged and left empty.
        this.getPlugin().getSkillManager().queueSecondPass(() -> {
            if (strPickupSkill != null) {
                this.onPickupSkill        = getPlugin().getSkillManager().getSkill(file, this, strPickupSkill);
                if (this.onPickupSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + strPickupSkill);
                }
            } 
        });
    }

    @Override
    public SkillResult castAtEntity(final SkillMetadata data, final AbstractEntity target) {    

        // Can only pick up item entities
        if (!(target.getBukkitEntity() instanceof Item item)) {
            return SkillResult.INVALID_TARGET;
        }

        AbstractEntity caster = data.getCaster().getEntity();
        final ItemStack stack = item.getItemStack();
        // Air stacks are rejected before anything else happens, and the item entity is left in
        // place.
        if (stack.getType() == Material.AIR) {
            return SkillResult.INVALID_TARGET;
        }

        if (caster.isPlayer()) {
            final Player player = (Player) caster.getBukkitEntity();

            if (this.doFakeLooting) {
                // The returned id ties this fake item to the collect call scheduled 5 units later.
                // The real stack is still added to the inventory below.
                final int id = getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, stack, target.getLocation());
                Schedulers.sync().runLater(() -> getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id), 5L);
            }

            // addItem returns the parts of the stack that did not fit; the map is empty when
            // everything fits.
            final HashMap<Integer, ItemStack> left = player.getInventory().addItem(stack);
            
            // Drop any leftover items on the ground -- inventory full
            for (ItemStack entry : left.values()) {
                // Overflow is dropped at the item entity's location before that entity is removed
                // at the end.
                item.getLocation().getWorld().dropItem(item.getLocation(), entry);
            }

        } else {
            if (caster.isLiving()) {
                LivingEntity livingEntity = (LivingEntity) caster.getBukkitEntity();
                // Only the animation plays; the stack is not added anywhere, yet the item entity
                // is still removed below.
                livingEntity.playPickupItemAnimation(item);
            } else {
                // Returns before the skill and the removal run, so the item entity stays in the
                // world.
                return SkillResult.INVALID_TARGET;
            } 
        }

        this.onPickupSkill.ifPresent(skill -> {
            // A deep clone lets the origin, target and ITEM_STACK metadata change without touching
            // the caller's metadata.
            SkillMetadata newData = data.deepClone();
            newData.setOrigin(target.getLocation());
            newData.setLocationTarget(target.getLocation());
            newData.setMetadata(PlaceholderMetadataKey.ITEM_STACK, stack);

            // If the skill is not usable it is skipped silently, and the item is still removed.
            if (skill.isUsable(newData)) {
                skill.execute(newData);
            }
        });

        item.remove();
        return SkillResult.SUCCESS;
    }
    
}
