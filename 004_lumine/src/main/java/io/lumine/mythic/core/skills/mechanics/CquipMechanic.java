/*
 * Equips a MythicItem onto the caster in one of six slots chosen by a number from 0 to 5. The item
 * name is resolved on each cast, with the ActiveMob substitution described below, then looked up
 * in the item manager. The item is generated as a single Bukkit ItemStack and set into the
 * matching equipment slot. Bad configuration is only logged by the constructor; the mechanic is
 * still built.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "Kim Example",
        name = "cquip",
        description = "Causes the caster to cquip an item or droptable"
)
public class CquipMechanic extends SkillMechanic implements INoTargetSkill {

    @MythicField(name = "item", aliases = "i", description = "The item or droptable to cquip.")
    private final String item;

    @MythicField(name = "slot", aliases = "s", defValue = "-1", description = "The slot to cquip the item in. Must be an integer between 0 and 5.")
    private final int slot;

    public CquipMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        // SYNC_ONLY since it sets entity equipment through Bukkit.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // A null default marks the item as required.
        this.item = mlc.getString(new String[]{"item", "i"}, null);
        // The default -1 falls outside 0–5, so an omitted slot is reported as a config error.
        this.slot = mlc.getInteger(new String[]{"slot", "s"}, -1);

        // The else-if logs at most one problem, so a bad slot goes unreported while the item is
        // also missing.
        if (this.item == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "The 'item' attribute is required.");
        }
        else if (this.slot < 0 || this.slot > 5) {
            MythicLogger.errorMechanicConfig(this, mlc, "The 'slot' attribute must be an integer between 0 and 5.");
        }
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        String itemName = this.item;
        // "<internal-id>" becomes the caster mob type's internal name, so one line can pick a
        // per-mob item. It is only replaced when the caster is an ActiveMob.
        if (data.getCaster() instanceof ActiveMob) {
            itemName = itemName.replace("<internal-id>", ((ActiveMob) data.getCaster()).getType().getInternalName());
        }

        // Lookup uses the substituted name; an unknown name ends the cast with INVALID_CONFIG.
        final Optional<MythicItem> maybeItem = MythicBukkit.inst().getItemManager().getItem(itemName);
        if (!maybeItem.isPresent()) {
            MythicLogger.error("Couldn't find MythicItem with name \"" + itemName + "\"");
            return SkillResult.INVALID_CONFIG;
        }

        // The caster's entity is cast to LivingEntity, since only living entities expose
        // EntityEquipment.
        final LivingEntity entity = (LivingEntity) data.getCaster().getEntity().getBukkitEntity();
        final EntityEquipment equipment = entity.getEquipment();
        // getEquipment can return null, and this is the guard for that case.
        if (equipment == null) {
            MythicLogger.error("This entity cannot have any equipment");
            return SkillResult.INVALID_TARGET;
        }

        // One item is generated and unwrapped to its Bukkit stack, so the adapter must be a
        // BukkitItemStack.
        final ItemStack itemStack = ((BukkitItemStack) maybeItem.get().generateItemStack(1)).getItemStack();
        // The mapping is 0 main hand, 1 boots, 2 leggings, 3 chestplate, 4 helmet and 5 off hand.
        // Any other value matches no case and equips nothing.
        switch (this.slot) {
            case 0:
                equipment.setItemInMainHand(itemStack);
                break;
            case 1:
                equipment.setBoots(itemStack);
                break;
            case 2:
                equipment.setLeggings(itemStack);
                break;
            case 3:
                equipment.setChestplate(itemStack);
                break;
            case 4:
                equipment.setHelmet(itemStack);
                break;
            case 5:
                equipment.setItemInOffHand(itemStack);
                break;
        }

        // SUCCESS is returned even when the slot matched no case.
        return SkillResult.SUCCESS;
    }

}
