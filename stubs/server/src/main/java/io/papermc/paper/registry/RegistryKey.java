// Stand-in for the server API (io.papermc.paper.registry.RegistryKey): the name of one registry, with the
// registry it stands for.
package io.papermc.paper.registry;

import java.util.function.Supplier;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.block.BlockType;
import org.bukkit.damage.DamageType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemType;
import org.bukkit.potion.PotionEffectType;

import net.kyori.adventure.key.Key;

/**
 * Only the registries declared below have keys in this stub, and registry() just reads the
 * matching Bukkit Registry field; Paper's RegistryKey declares many more keys, has no registry()
 * method and reaches registries through RegistryAccess.
 */
public final class RegistryKey<T extends Keyed> implements Keyed {

    public static final RegistryKey<ItemType> ITEM = new RegistryKey<>("item", () -> Registry.ITEM);
    public static final RegistryKey<BlockType> BLOCK = new RegistryKey<>("block", () -> Registry.BLOCK);
    public static final RegistryKey<PotionEffectType> MOB_EFFECT = new RegistryKey<>("mob_effect", () -> Registry.EFFECT);
    public static final RegistryKey<DamageType> DAMAGE_TYPE = new RegistryKey<>("damage_type", () -> Registry.DAMAGE_TYPE);
    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>("enchantment", () -> Registry.ENCHANTMENT);

    public static final RegistryKey<org.bukkit.block.Biome> BIOME = new RegistryKey<>("worldgen/biome", () -> Registry.BIOME);
    public static final RegistryKey<org.bukkit.attribute.Attribute> ATTRIBUTE = new RegistryKey<>("attribute", () -> Registry.ATTRIBUTE);
    public static final RegistryKey<org.bukkit.Sound> SOUND_EVENT = new RegistryKey<>("sound_event", () -> Registry.SOUNDS);
    public static final RegistryKey<org.bukkit.entity.Villager.Type> VILLAGER_TYPE = new RegistryKey<>("villager_type", () -> Registry.VILLAGER_TYPE);
    public static final RegistryKey<org.bukkit.entity.Villager.Profession> VILLAGER_PROFESSION = new RegistryKey<>("villager_profession", () -> Registry.VILLAGER_PROFESSION);
    public static final RegistryKey<org.bukkit.entity.Frog.Variant> FROG_VARIANT = new RegistryKey<>("frog_variant", () -> Registry.FROG_VARIANT);
    public static final RegistryKey<org.bukkit.entity.Chicken.Variant> CHICKEN_VARIANT = new RegistryKey<>("chicken_variant", () -> Registry.CHICKEN_VARIANT);
    public static final RegistryKey<org.bukkit.entity.Cow.Variant> COW_VARIANT = new RegistryKey<>("cow_variant", () -> Registry.COW_VARIANT);
    public static final RegistryKey<org.bukkit.entity.Pig.Variant> PIG_VARIANT = new RegistryKey<>("pig_variant", () -> Registry.PIG_VARIANT);
    public static final RegistryKey<org.bukkit.entity.ZombieNautilus.Variant> ZOMBIE_NAUTILUS_VARIANT = new RegistryKey<>("zombie_nautilus_variant", () -> Registry.ZOMBIE_NAUTILUS_VARIANT);

    private final NamespacedKey key;
    private final Supplier<Registry<T>> registry;

    private RegistryKey(String key, Supplier<Registry<T>> registry) {
        this.key = NamespacedKey.minecraft(key);
        this.registry = registry;
    }

    public Registry<T> registry() {
        return registry.get();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public TypedKey<T> typedKey(Key key) {
        return TypedKey.create(this, key);
    }

    @Override
    public String toString() {
        return key.asString();
    }
}
