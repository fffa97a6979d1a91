// Stand-in for the server API (org.bukkit.potion.PotionEffectType): the status effects by key and by name.
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class PotionEffectType implements Keyed {

    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = register(1, "speed", false);
    public static final PotionEffectType SLOWNESS = register(2, "slowness", false);
    public static final PotionEffectType HASTE = register(3, "haste", false);
    public static final PotionEffectType MINING_FATIGUE = register(4, "mining_fatigue", false);
    public static final PotionEffectType STRENGTH = register(5, "strength", false);
    public static final PotionEffectType INSTANT_HEALTH = register(6, "instant_health", true);
    public static final PotionEffectType INSTANT_DAMAGE = register(7, "instant_damage", true);
    public static final PotionEffectType JUMP_BOOST = register(8, "jump_boost", false);
    public static final PotionEffectType NAUSEA = register(9, "nausea", false);
    public static final PotionEffectType REGENERATION = register(10, "regeneration", false);
    public static final PotionEffectType RESISTANCE = register(11, "resistance", false);
    public static final PotionEffectType FIRE_RESISTANCE = register(12, "fire_resistance", false);
    public static final PotionEffectType WATER_BREATHING = register(13, "water_breathing", false);
    public static final PotionEffectType INVISIBILITY = register(14, "invisibility", false);
    public static final PotionEffectType BLINDNESS = register(15, "blindness", false);
    public static final PotionEffectType NIGHT_VISION = register(16, "night_vision", false);
    public static final PotionEffectType HUNGER = register(17, "hunger", false);
    public static final PotionEffectType WEAKNESS = register(18, "weakness", false);
    public static final PotionEffectType POISON = register(19, "poison", false);
    public static final PotionEffectType WITHER = register(20, "wither", false);
    public static final PotionEffectType HEALTH_BOOST = register(21, "health_boost", false);
    public static final PotionEffectType ABSORPTION = register(22, "absorption", false);
    public static final PotionEffectType SATURATION = register(23, "saturation", true);
    public static final PotionEffectType GLOWING = register(24, "glowing", false);
    public static final PotionEffectType LEVITATION = register(25, "levitation", false);
    public static final PotionEffectType LUCK = register(26, "luck", false);
    public static final PotionEffectType UNLUCK = register(27, "unluck", false);
    public static final PotionEffectType SLOW_FALLING = register(28, "slow_falling", false);
    public static final PotionEffectType CONDUIT_POWER = register(29, "conduit_power", false);
    public static final PotionEffectType DOLPHINS_GRACE = register(30, "dolphins_grace", false);
    public static final PotionEffectType BAD_OMEN = register(31, "bad_omen", false);
    public static final PotionEffectType HERO_OF_THE_VILLAGE = register(32, "hero_of_the_village", false);
    public static final PotionEffectType DARKNESS = register(33, "darkness", false);
    public static final PotionEffectType TRIAL_OMEN = register(34, "trial_omen", false);
    public static final PotionEffectType RAID_OMEN = register(35, "raid_omen", false);
    public static final PotionEffectType WIND_CHARGED = register(36, "wind_charged", false);
    public static final PotionEffectType WEAVING = register(37, "weaving", false);
    public static final PotionEffectType OOZING = register(38, "oozing", false);
    public static final PotionEffectType INFESTED = register(39, "infested", false);

    private final int id;
    private final NamespacedKey key;
    private final boolean instant;

    protected PotionEffectType(int id, NamespacedKey key, boolean instant) {
        this.id = id;
        this.key = key;
        this.instant = instant;
    }

    private static PotionEffectType register(int id, String key, boolean instant) {
        PotionEffectType type = new PotionEffectType(id, NamespacedKey.minecraft(key), instant);
        BY_KEY.put(type.key, type);
        return type;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        // Always the upper-cased key here, such as SLOWNESS; the real server returns older names
        // for several effects, such as SLOW.
        return key.getKey().toUpperCase(Locale.ROOT);
    }

    public int getId() {
        return id;
    }

    public boolean isInstant() {
        return instant;
    }

    public Color getColor() {
        // A color derived from the hash of the key name; the real server returns each effect's own
        // color.
        return Color.fromRGB((key.getKey().hashCode() & 0xFFFFFF));
    }

    public String getTranslationKey() {
        return "effect.minecraft." + key.getKey();
    }

    public PotionEffect createEffect(int duration, int amplifier) {
        return new PotionEffect(this, instant ? 1 : duration, amplifier);
    }

    public static PotionEffectType getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    public static PotionEffectType getByName(String name) {
        if (name == null) {
            return null;
        }
        return BY_KEY.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT)));
    }

    public static PotionEffectType getById(int id) {
        for (PotionEffectType type : BY_KEY.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    public static PotionEffectType[] values() {
        List<PotionEffectType> list = new ArrayList<>(BY_KEY.values());
        return list.toArray(new PotionEffectType[0]);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}
