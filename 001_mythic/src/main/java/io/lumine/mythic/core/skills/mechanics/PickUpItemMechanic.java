/*
 * Gives a dropped item entity to the caster. The constructor reads the fake-looting flag and
 * queues lookup of an optional follow-up skill for the skill manager's second pass. castAtEntity
 * clears the fancy-drop marker from the stack, then hands it over: into a player caster's
 * inventory, or as a pickup animation for another living caster. It then runs the follow-up skill
 * at the item's location with the stack as metadata and removes the entity.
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

@MythicMechanic(author = "ExampleAuthor",
		name = "pickupitem",
		aliases = {},
		description = "Picks up the target item entity")
public class PickUpItemMechanic extends SkillMechanic implements ITargetedEntitySkill {
	private boolean doFakeLooting;
	protected Optional<Skill> onPickupSkill = Optional.empty();

	public PickUpItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
        // Bukkit entities and inventories are touched, so casts are kept on the main thread.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;


		this.doFakeLooting = mlc.getBoolean(new String[] { "fakelooting", "fl" }, true);

		String strPickupSkill = mlc.getString(new String[] { "onpickup", "pickup", "then" }, null);
		// Lookup is deferred until the second pass. If no skill name was given, onPickupSkill
		// stays empty and nothing is logged.
		getPlugin().getSkillManager().queueSecondPass(() -> {
            if(strPickupSkill != null) {
                onPickupSkill = getPlugin().getSkillManager().getSkill(file, this, strPickupSkill);
                if (onPickupSkill.isEmpty()) {
                    MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + strPickupSkill);
                }
            }
        });
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (target.getBukkitEntity() instanceof Item item) {
			AbstractEntity caster = data.getCaster().getEntity();
			ItemStack stack = item.getItemStack();
			if (stack.getType() == Material.AIR)
				return SkillResult.INVALID_TARGET;
			ItemMeta stackMeta = stack.getItemMeta();
			// getItemMeta hands back a copy, so the stripped meta must be written back with
			// setItemMeta.
			if (stackMeta != null && stackMeta.getPersistentDataContainer().has(ItemKeys.FANCY_DROP)) {
				stackMeta.getPersistentDataContainer().remove(ItemKeys.FANCY_DROP);
				stack.setItemMeta(stackMeta);
			}
			if (caster.isPlayer()) {
				Player player = (Player) caster.getBukkitEntity();
				if (this.doFakeLooting) {
					// The fake item is only visual and is collected 5 ticks later; the real stack
					// is delivered by addItem below.
					int id = getPlugin().getVolatileCodeHandler().getItemHandler().spawnFakeItem(player, stack, target.getLocation());
					Schedulers.sync().runLater(() -> getPlugin().getVolatileCodeHandler().getItemHandler().collectFakeItem(player, id), 5L);
				}
				// addItem returns what did not fit. For example, 64 items with room for 40 leaves
				// 24, which are dropped at the item's location.
				HashMap<Integer, ItemStack> left = player.getInventory().addItem(new ItemStack[] { stack });
				for (ItemStack entry : left.values())
					item.getLocation().getWorld().dropItem(item.getLocation(), entry);
			} else {
				// A non-living caster returns here before remove, so the item entity stays in the
				// world.
				if (!caster.isLiving())
					return SkillResult.INVALID_TARGET;
				LivingEntity livingEntity = (LivingEntity)caster.getBukkitEntity();
				// Only the animation plays; the stack is not stored anywhere before the entity is
				// removed below.
				livingEntity.playPickupItemAnimation(item);
			}
			onPickupSkill.ifPresent(skill -> {
				// Cloning without targets makes the follow-up skill act on the item's location
				// rather than on the original targets.
				SkillMetadata newData = data.deepCloneNoTargets();
				newData.setOrigin(target.getLocation());
				newData.setLocationTarget(target.getLocation());
				newData.setMetadata(PlaceholderMetadataKey.ITEM_STACK, stack);

				if (skill.isUsable(newData)) {
					skill.execute(newData);
				}
			});

			item.remove();
			return SkillResult.SUCCESS;
		}
		return SkillResult.INVALID_TARGET;
	}
}
