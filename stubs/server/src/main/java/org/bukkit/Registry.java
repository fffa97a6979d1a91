// Stand-in for the server API (org.bukkit.Registry): the keyed values of one kind, looked up by key, with
// the registries that the plugin names.
package org.bukkit;

import java.util.Arrays;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.attribute.Attribute;
import org.bukkit.block.BlockType;
import org.bukkit.block.banner.PatternType;
import org.bukkit.damage.DamageType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemType;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.loot.LootTables;
import org.bukkit.potion.PotionEffectType;

import io.lumine.stub.server.StubRegistry;
import io.lumine.stub.server.StubRegistryKeySet;
import io.papermc.paper.registry.tag.Tag;
import io.papermc.paper.registry.tag.TagKey;
import net.kyori.adventure.key.Key;

public interface Registry<T extends Keyed> extends Iterable<T> {

    Registry<Material> MATERIAL = new StubRegistry<>(() -> Arrays.asList(Material.values()));
    Registry<ItemType> ITEM = new StubRegistry<>(() -> Arrays.stream(Material.values()).filter(Material::isItem).map(Material::asItemType).collect(Collectors.toList()));
    Registry<BlockType> BLOCK = new StubRegistry<>(() -> Arrays.stream(Material.values()).filter(Material::isBlock).map(Material::asBlockType).collect(Collectors.toList()));
    Registry<Attribute> ATTRIBUTE = new StubRegistry<>(() -> Arrays.asList(Attribute.values()));
    Registry<Sound> SOUNDS = new StubRegistry<>(Sound::values);
    Registry<Particle> PARTICLE_TYPE = new StubRegistry<>(() -> Arrays.asList(Particle.values()));
    Registry<EntityType> ENTITY_TYPE = new StubRegistry<>(() -> Arrays.stream(EntityType.values()).filter(type -> type != EntityType.UNKNOWN).collect(Collectors.toList()));
    Registry<Enchantment> ENCHANTMENT = new StubRegistry<>(() -> Arrays.asList(Enchantment.values()));
    Registry<PotionEffectType> EFFECT = new StubRegistry<>(() -> Arrays.asList(PotionEffectType.values()));
    Registry<PotionEffectType> MOB_EFFECT = EFFECT;
    Registry<DamageType> DAMAGE_TYPE = new StubRegistry<>(DamageType::values);
    Registry<PatternType> BANNER_PATTERN = new StubRegistry<>(PatternType::values);
    Registry<TrimMaterial> TRIM_MATERIAL = new StubRegistry<>(TrimMaterial::values);
    Registry<TrimPattern> TRIM_PATTERN = new StubRegistry<>(TrimPattern::values);
    Registry<JukeboxSong> JUKEBOX_SONG = new StubRegistry<>(JukeboxSong::values);
    Registry<MusicInstrument> INSTRUMENT = new StubRegistry<>(MusicInstrument::values);
    Registry<org.bukkit.block.Biome> BIOME = new StubRegistry<>(() -> Arrays.stream(org.bukkit.block.Biome.values()).filter(b -> b != org.bukkit.block.Biome.CUSTOM).collect(Collectors.toList()));
    Registry<org.bukkit.entity.Villager.Type> VILLAGER_TYPE = new StubRegistry<>(() -> Arrays.asList(org.bukkit.entity.Villager.Type.values()));
    Registry<org.bukkit.entity.Villager.Profession> VILLAGER_PROFESSION = new StubRegistry<>(() -> Arrays.asList(org.bukkit.entity.Villager.Profession.values()));
    Registry<org.bukkit.entity.Frog.Variant> FROG_VARIANT = new StubRegistry<>(() -> Arrays.asList(org.bukkit.entity.Frog.Variant.values()));
    Registry<org.bukkit.entity.Chicken.Variant> CHICKEN_VARIANT = new StubRegistry<>(() -> Arrays.asList(org.bukkit.entity.Chicken.Variant.values()));
    Registry<org.bukkit.entity.Cow.Variant> COW_VARIANT = new StubRegistry<>(() -> Arrays.asList(org.bukkit.entity.Cow.Variant.values()));
    Registry<org.bukkit.entity.Pig.Variant> PIG_VARIANT = new StubRegistry<>(() -> Arrays.asList(org.bukkit.entity.Pig.Variant.values()));
    Registry<org.bukkit.entity.ZombieNautilus.Variant> ZOMBIE_NAUTILUS_VARIANT = new StubRegistry<>(() -> Arrays.asList(org.bukkit.entity.ZombieNautilus.Variant.values()));
    Registry<LootTables> LOOT_TABLES = new StubRegistry<>(() -> Arrays.asList(LootTables.values()));

    T get(NamespacedKey key);

    default T get(Key key) {
        return key == null ? null : get(NamespacedKey.fromKey(key));
    }

    default T getOrThrow(NamespacedKey key) {
        T value = get(key);
        if (value == null) {
            throw new NoSuchElementException("No value for " + key + " in this registry");
        }
        return value;
    }

    default T getOrThrow(Key key) {
        return getOrThrow(NamespacedKey.fromKey(key));
    }

    default NamespacedKey getKey(T value) {
        return value.getKey();
    }

    Stream<T> stream();

    default T match(String input) {
        // Each single space becomes one underscore, so "ender pearl" matches "ender_pearl", but
        // tabs and other whitespace are left as they are. Bukkit instead replaces every run of
        // whitespace with one underscore, and throws IllegalArgumentException for null input,
        // where this stub fails on the lowercase call.
        String name = input.toLowerCase(Locale.ROOT).replace(' ', '_');
        NamespacedKey key = NamespacedKey.fromString(name);
        return key == null ? null : get(key);
    }

    default boolean hasTag(TagKey<T> key) {
        return false;
    }

    default Tag<T> getTag(TagKey<T> key) {
        return StubRegistryKeySet.tag(key);
    }

    default int size() {
        return (int) stream().count();
    }
}
