/*
 * Adds an enchantment to the item in a configured equipment slot of a player. Both cast entry
 * points funnel into one private cast, which rejects non-players and resolves the slot. It then
 * builds a namespaced key from the enchantment name, looks the key up in the server's enchantment
 * registry, and applies the enchantment at the resolved level. After the item changes, it fires a
 * MythicModifiedInventoryEvent naming the caster and the player.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicModifiedInventoryEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.drops.EquipSlot;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.io.File;

import net.kyori.adventure.key.Key;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "enchantitem",
        description = "Enchants the target item"
)
public class EnchantItemMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {

    @MythicField(
            name = "enchantment",
            aliases = { "enchant", "ench", "e" },
            description = "The enchantment to apply"
    )
    private final PlaceholderString enchantment;
    @MythicField(
            name = "level",
            aliases = "l",
            description = "The level of the enchantment",
            defValue = "1"
    )
    private final PlaceholderInt level;
    @MythicField(
            name = "slot",
            aliases = "s",
            description = "The equipment slot to target"
    )
    private final PlaceholderString slot;

    /**
     * The defaults give minecraft:sharpness at level 1 on the HAND slot; all three settings stay
     * placeholders and are resolved on each cast.
     */
    public EnchantItemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        enchantment = mlc.getPlaceholderString(new String[]{"enchantment", "enchant", "ench", "e"}, "minecraft:sharpness");
        level = mlc.getPlaceholderInteger(new String[]{"level", "l"}, 1);
        this.slot = mlc.getPlaceholderString(new String[]{"slot", "s"}, "HAND");
    }

    @Override
    public SkillResult cast(SkillMetadata skillMetadata) {
        // With no target, the caster enchants its own item.
        return cast(skillMetadata, skillMetadata.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity target) {
        return cast(skillMetadata, target);
    }

    private SkillResult cast(SkillMetadata data, AbstractEntity target) {
        // Only players have the inventory read below, so mobs and other entities return
        // INVALID_TARGET.
        if (!target.isPlayer()) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Invalid target");
            return SkillResult.INVALID_TARGET;
        }

        EquipmentSlot slot;
        // Any Throwable raised while turning the resolved name into a Bukkit slot counts as bad
        // configuration; the catch resolves the name a second time only to log it.
        try {
            slot = EquipSlot.of(this.slot.get(data, target)).getBukkitSlot();
        } catch (Throwable ex) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Slot {0} not found", this.slot.get(data, target));
            return SkillResult.INVALID_CONFIG;
        }

        Player player = (Player) target.getBukkitEntity();
        ItemStack item = player.getInventory().getItem(slot);

        // Unlike the slot, the enchantment name and the level resolve against the skill data
        // alone, not the target.
        final var enchantString = enchantment.get(data);
        // A name containing a colon is taken as a full key; otherwise it goes in the minecraft
        // namespace, so "sharpness" becomes minecraft:sharpness.
        final var enchantKey = enchantString.contains(":") ? Key.key(enchantString) : Key.key("minecraft", enchantString);
        final var level = this.level.get(data);

        Enchantment enchant = RegistryAccess.registryAccess().getRegistry(RegistryKey.ENCHANTMENT).get(enchantKey);
        if (enchant == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Enchantment {0} not found", enchantKey);
            return SkillResult.INVALID_CONFIG;
        }

        // The unsafe variant skips Bukkit's checks on maximum level and item type, so whatever
        // level the placeholder yields is applied as is.
        item.addUnsafeEnchantment(enchant, level);
        Events.call(new MythicModifiedInventoryEvent(data.getCaster(), player));

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Enchantment {0} applied to {1}", enchantKey, slot.toString());

        return SkillResult.SUCCESS;
    }
}
