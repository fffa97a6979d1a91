/*
 * Turns the consumable effect lines of an item's configuration into Paper ConsumeEffect objects.
 * The constructor reads the Consumable.ConsumeEffects string list and hands each line to the
 * static getConsumableEffect parser. That parser switches on the line's key to build a clear,
 * apply, remove, sound or random teleport effect, and returns null for an unknown potion type.
 * Other components reuse the same parser for their own effect lists.
 */
package io.lumine.mythic.paper.adapters.item.components.consumable;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.items.components.AbstractItemConsumableComponent;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.items.MythicItem;
import io.papermc.paper.datacomponent.item.consumable.ConsumeEffect;
import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.set.RegistrySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;

import net.kyori.adventure.key.Key;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PaperItemConsumableComponent extends AbstractItemConsumableComponent {

    /**
     * Stays null when the config has no Consumable.ConsumeEffects entry, so a caller can tell an
     * unset list from an empty one.
     */
    @Getter
    private List<ConsumeEffect> consumeEffects;

    public PaperItemConsumableComponent(MythicItem mythicItem, MythicConfig config) {
        super(mythicItem, config);

        if (config.isSet("Consumable.ConsumeEffects")) {
            this.consumeEffects = new ArrayList<>();
            for (String line : config.getStringList("Consumable.ConsumeEffects")) {
                ConsumeEffect effect = getConsumableEffect(line);
                // Lines naming an unknown potion type yield null and are dropped here, so the list
                // may be shorter than the configured one.
                if (effect != null) {
                    consumeEffects.add(effect);
                }
            }
        }
    }

    /**
     * The line's key picks the effect kind, matched case-insensitively, and its options fill in
     * the parameters; any key not listed falls through to the default branch. Returns null only
     * when a named potion type is not in the registry.
     */
    public static ConsumeEffect getConsumableEffect(String line) {
        MythicLineConfig config = MythicBukkit.inst().getConfiguration().createLineConfig(line);

        switch (config.getKey().toUpperCase()) {
            case "CLEARALLEFFECTS", "CLEAR_ALL_EFFECTS", "CLEARALLPOTIONS" -> {
                return ConsumeEffect.clearAllStatusEffects();
            }
            case "APPLYSTATUSEFFECT", "POTION" -> {
                String effectType = config.getString(new String[]{"type", "t"}, "SPEED");
                // Duration is in ticks, so the default 60 is three seconds; level is the
                // amplifier, where 0 is the first level.
                int effectDuration = config.getInteger(new String[]{"duration", "d"}, 60);
                int effectLevel = config.getInteger(new String[]{"level", "lvl", "l"}, 0);
                boolean ambientParticles = config.getBoolean(new String[]{"ambientparticles", "ambient", "a"}, false);
                boolean hasParticles = config.getBoolean(new String[]{"hasparticles", "particles", "p"}, true);
                boolean hasIcon = config.getBoolean(new String[]{"hasicon", "icon", "i"}, true);
                float probability = config.getFloat(new String[]{"probability", "chance", "c"}, 1.0f);

                // The type is lowercased and parsed as a key, so a bare name like SPEED becomes
                // minecraft:speed through the key's default namespace.
                PotionEffectType potionType = RegistryAccess.registryAccess().getRegistry(RegistryKey.MOB_EFFECT).get(Key.key(effectType.toLowerCase()));

                if (potionType == null)
                    return null;

                PotionEffect potionEffect = new PotionEffect(potionType, effectDuration, effectLevel, ambientParticles, hasParticles, hasIcon);

                return ConsumeEffect.applyStatusEffects(Lists.newArrayList(potionEffect), probability);
            }
            case "REMOVESTATUSEFFECT", "REMOVEPOTION", "CLEARPOTION" -> {
                // Several types may be listed, and POISON is used when none is set; unknown names
                // are skipped, so a list of only unknown names yields an effect that removes
                // nothing.
                List<String> effectTypes = config.getStringList(new String[] {"types", "type", "t"}, "POISON");
                Collection<PotionEffectType> potionEffectTypes = Lists.newArrayList();
                for (String type : effectTypes) {
                    // The namespace is added before lowercasing, so Poison becomes
                    // minecraft:Poison and then minecraft:poison.
                    if (!type.startsWith("minecraft:"))
                        type = "minecraft:" + type;
                    PotionEffectType potionType = RegistryAccess.registryAccess().getRegistry(RegistryKey.MOB_EFFECT).get(Key.key(type.toLowerCase()));
                    if (potionType != null)
                        potionEffectTypes.add(potionType);
                }

                return ConsumeEffect.removeEffects(RegistrySet.keySetFromValues(RegistryKey.MOB_EFFECT, potionEffectTypes));
            }
            case "PLAYSOUND", "SOUND" -> {
                String sound = config.getString(new String[]{"sound", "s"}, "minecraft:entity.ghast.scream");
                // Unlike the potion branches, the sound name is not lowercased, so its letters
                // reach the key exactly as written.
                if (!sound.startsWith("minecraft:"))
                    sound = "minecraft:" + sound;

                return ConsumeEffect.playSoundConsumeEffect(Key.key(sound));
            }
            case "TELEPORTRANDOMLY", "RANDOMTELEPORT" -> {
                float radius = config.getFloat(new String[] {"radius", "r"}, 8.0f);
                // An explicit diameter wins; otherwise it is twice the radius, so r=5 gives 10 and
                // the default radius gives 16. Here d means diameter, not duration.
                float diameter = config.getFloat(new String[] {"diameter", "d"}, radius * 2.0f);

                return ConsumeEffect.teleportRandomlyEffect(diameter);
            }
            default -> {
                // the key itself is treated as a potion effect type
                String effectType = config.getKey().toLowerCase();
                int effectDuration = config.getInteger(new String[]{"duration", "d"}, 60);
                int effectLevel = config.getInteger(new String[]{"level", "lvl", "l"}, 0);
                boolean ambientParticles = config.getBoolean(new String[]{"ambientparticles", "ambient", "a"}, false);
                boolean hasParticles = config.getBoolean(new String[]{"hasparticles", "particles", "p"}, true);
                boolean hasIcon = config.getBoolean(new String[]{"hasicon", "icon", "i"}, true);
                float probability = config.getFloat(new String[]{"probability", "chance", "c"}, 1.0f);

                // For example a line keyed Speed looks up minecraft:speed; this branch adds no
                // namespace itself and relies on the key's default one.
                PotionEffectType potionType = RegistryAccess.registryAccess().getRegistry(RegistryKey.MOB_EFFECT).get(Key.key(effectType));

                if (potionType == null)
                    return null;

                PotionEffect potionEffect = new PotionEffect(potionType, effectDuration, effectLevel, ambientParticles, hasParticles, hasIcon);

                return ConsumeEffect.applyStatusEffects(Lists.newArrayList(potionEffect), probability);
            }
        }
    }
}
