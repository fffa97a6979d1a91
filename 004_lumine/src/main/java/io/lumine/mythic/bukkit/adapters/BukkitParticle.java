/*
 * Maps configured particle names onto Bukkit `Particle` values and sends particles to players.
 * Each enum constant resolves its Bukkit particle once, at class load, and picks the modern or
 * legacy Bukkit name by server version. A static alias table then maps each constant name and
 * alias, with and without underscores, to its constant for `get`. `parseDataOptions` turns a skill
 * line's options into a function that builds the particle's data object. The `send` overloads and
 * the directional and coloured variants use that data. On 1.21 and later they call the
 * `spawnParticle` overloads that take a force flag.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractParticle;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderColor;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Function;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

/**
 * Constants are declared in the order that `values()` returns, and the alias table keeps the first
 * constant that claims a key. So the declaration order decides which constant wins a shared alias.
 */
public enum BukkitParticle implements AbstractParticle {

    POOF("poof", "explosion_normal", "explode", "explosion_small"),
    EXPLOSION("explosion", "explosion_large", "largeexplode", "largeexplosion"),
    EXPLOSION_EMITTER("explosion_emitter", "explosion_huge", "hugeexplode", "hugeexplosion"),
    FIREWORK("firework", "fireworks", "fireworks_spark", "fireworksspark"),
    BUBBLE("bubble", "water_bubble"),
    SPLASH("splash", "water_splash"),
    FISHING("fishing", "water_wake", "wake"),
    UNDERWATER("underwater", "suspended"),
    SUSPENDED_DEPTH("suspended_depth", "depthsuspend"),
    CRIT("crit"),
    ENCHANTED_HIT("enchanted_hit", "crit_magic", "magiccrit"),
    SMOKE("smoke", "smoke_normal"),
    LARGE_SMOKE("large_smoke", "smoke_large", "largesmoke"),
    EFFECT("effect", "spell"),
    INSTANT_EFFECT("instant_effect", "spell_instant", "instant_spell"),
    ENTITY_EFFECT("entity_effect", "spell_mob", "mob_spell"),
    SPELL_MOB_AMBIENT("ambient_entity_effect", "mob_spell_ambient", "spell_mob_ambient"),
    WITCH("witch", "spell_witch", "witch_magic"),

    DRIPPING_WATER("dripping_water", "drip_water", "dripwater"),
    DRIPPING_LAVA("dripping_lava", "drip_lava", "driplava"),

    ANGRY_VILLAGER("angry_villager", "villager_angry", "angryvillager"),
    HAPPY_VILLAGER("happy_villager", "villager_happy", "happyvillager"),
    MYCELIUM("mycelium", "town_aura", "townaura"),
    NOTE("note"),
    PORTAL("portal"),
    ENCHANT("enchant", "enchantment_table", "enchantmenttable", "enchantingtable"),
    FLAME("flame"),
    LAVA("lava"),
    CLOUD("cloud"),
    DUST("dust", "red_dust", "reddust", "redstone"),
    ITEM_SNOWBALL("item_snowball", "snowball", "snowballpoof"),
    ITEM_SLIME("item_slime", "slime"),
    HEART("heart"),
    BARRIER("barrier"),

    ITEM("item", "item_crack", "icon_crack", "item_crack", "itemcrack"),
    BLOCK("block", "block_crack", "blockcrack"),
    BLOCK_DUST("block_dust", "block_dust", "blockdust"),

    RAIN("rain", "water_drop", "droplet"),

    ELDER_GUARDIAN("elder_guardian", "mob_appearance", "mobappearance"),

    DRAGON_BREATH("dragon_breath", "dragonbreath"),
    END_ROD("end_rod", "endrod"),
    DAMAGE_INDICATOR("damage_indicator", "damageindicator"),
    SWEEP_ATTACK("sweep_attack", "sweepattack"),

    FALLING_DUST("falling_dust", "fallingdust"),

    TOTEM_OF_UNDYING("totem_of_undying", "totem"),

    SPIT("spit"),
    SQUID_INK("squid_ink", "squidink"),
    BUBBLE_POP("bubble_pop", "bubblepop"),
    CURRENT_DOWN("current_down", "currentdown"),
    BUBBLE_COLUMN_UP("bubble_column_up", "bubblecolumn", "bubble_column"),
    NAUTILUS("nautilus"),
    DOLPHIN("dolphin"),

    COMPOSTER("composter"),
    FALLING_LAVA("falling_lava", "fallinglava"),
    FALLING_WATER("falling_water", "fallingwater"),
    FLASH("flash"),
    LANDING_LAVA("landing_lava", "landinglava"),
    SNEEZE("sneeze"),
    SNOWFLAKE("snowflake"),
    CAMPFIRE_COSY_SMOKE("campfire_cosy_smoke", "campfire_cosy", "campfire_cozy_smoke", "campfire_cozy", "campfire"),
    CAMPFIRE_SIGNAL_SMOKE("campfire_signal_smoke", "campfire_signal"),
    DRIPPING_HONEY("dripping_honey", "drippinghoney"),
    FALLING_HONEY("falling_honey", "fallinghoney"),
    FALLING_NECTAR("falling_nectar", "fallingnectar"),
    LANDING_HONEY("landing_honey", "landinghoney"),

    ASH("ash"),
    WHITE_ASH("white_ash"),
    CRIMSON_SPORE("crimson_spore", "crimson_spores", "crimsonspore", "crimsonspores"),
    SOUL_FIRE_FLAME("soul_fire_flame", "soulfireflame", "soulfire", "soulflame"),
    WARPED_SPORE("warped_spore", "warped_spores", "warpedspore", "warpedspores"),

    DRIPPING_OBSIDIAN_TEAR("dripping_obsidian_tear", "dropping_obsidian_tear", "drippingobsidiantear"),
    FALLING_OBSIDIAN_TEAR("falling_obsidian_tear", "fallingobsidiantear"),
    LANDING_OBSIDIAN_TEAR("landing_obsidian_tear", "landingobsidiantear"),
    SOUL("soul"),

    DRIPPING_DRIPSTONE_LAVA("dripping_dripstone_lava", "dropping_dripstone_lava"),
    DRIPPING_DRIPSTONE_WATER("dripping_dripstone_water", "dropping_dripstone_water"),
    DUST_COLOR_TRANSITION("dust_color_transition", "dustcolortransition", "dustcolor"),
    ELECTRIC_SPARK("electric_spark", "electricspark", "spark"),
    FALLING_DRIPSTONE_LAVA("falling_dripstone_lava"),
    FALLING_DRIPSTONE_WATER("falling_dripstone_water"),
    GLOW("glow"),
    GLOW_SQUID_INK("glow_squid_ink", "glowingink", "glowink", "glowsquid"),
    LIGHT("light"),
    REVERSE_PORTAL("reverse_portal"),
    SCRAPE("scrape"),
    SMALL_FLAME("small_flame"),
    VIBRATION("vibration"),
    WAX_OFF("wax_off"),
    WAX_ON("wax_on"),

    FALLING_SPORE_BLOSSOM("falling_spore_blossom"),
    SPORE_BLOSSOM_AIR("spore_blossom_air"),

    BLOCK_MARKER("block_marker"),
    SCULK_SOUL("sculk_soul"),
    SHRIEK("shriek"),
    SCULK_CHARGE("sculk_charge"),
    SCULK_CHARGE_POP("sculk_charge_pop"),
    SONIC_BOOM("sonic_boom"),

    CHERRY_LEAVES("cherry_leaves"),
    EGG_CRACK("egg_crack"),
    WHITE_SMOKE("white_smoke"),
    DUST_PLUME("dust_plume"),
    GUST("gust"),
    GUST_EMITTER_SMALL("gust_emitter_small"),
    GUST_EMITTER_LARGE("gust_emitter_large", "large_gust"),
    SMALL_GUST("small_gust", "gust_small"),

    TRIAL_SPAWNER_DETECTION("trial_spawner_detection"),
    TRIAL_SPAWNER_DETECTION_OMINOUS("trial_spawner_detection_ominous"),
    TRIAL_OMEN("trial_omen"),
    DUST_PILLAR("dust_pillar"),
    VAULT_CONNECTION("vault_connection"),
    OMINOUS_SPAWNING("ominous_spawning"),
    RAID_OMEN("raid_omen"),
    INFESTED("infested"),
    BLOCK_CRUMBLE("block_crumble"),
    TRAIL("trail"),
    PALE_OAK_LEAVES("pale_oak_leaves"),
    TINTED_LEAVES("tinted_leaves"),
    COPPER_FIRE_FLAME("copper_fire_flame");

    /**
     * Not final, because it stays null when `Particle.valueOf` throws for a name this server
     * lacks. Lombok generates `getBukkitParticle()`, which returns the same field as
     * `toBukkitParticle()`.
     */
    @Getter
    private Particle bukkitParticle;
    /**
     * Holds only the constructor arguments after the first. The first, `bukkitName`, is used to
     * resolve the particle and is not stored, so it is a lookup key only where it matches the
     * constant name or an alias.
     */
    @Getter
    private final String[] aliases;

    /**
     * Enum constants are built before this static field is set, so a constructor cannot touch the
     * table. It is filled in the static block below instead, after every constant exists.
     */
    private static final ParticleHandler PARTICLE_ALIASES = new ParticleHandler();

    static {
        // Registers the constants in declaration order. On a key clash the earlier constant keeps
        // the key and the later one is logged.
        for (BukkitParticle loopType : BukkitParticle.values()) {
            PARTICLE_ALIASES.register(loopType);
        }
    }

    /**
     * Looks up a name the same way the table was built. The key is uppercased, and the table
     * already holds underscore-free forms, so "Drip_Water", "dripwater" and "DRIPPINGWATER" all
     * return `DRIPPING_WATER`. A null key throws from `toUpperCase`.
     */
    public static BukkitParticle get(String key) {
        // A hit may be a constant whose `bukkitParticle` is null on this server. Callers learn
        // that through `toBukkitParticle()`, not here.
        BukkitParticle type = PARTICLE_ALIASES.getOrDefault(key.toUpperCase(), null);
        if (type != null) {
            return type;
        }

        // An unknown name is never fatal. It is logged and replaced by `CLOUD`, so callers always
        // get a non-null constant.
        MythicLogger.errorGenericConfig("Particle '" + key + "' is not supported by this version");
        return CLOUD;
    }

    /**
     * Resolves the Bukkit particle once, when the constant is created. Names renamed in 1.20.5 get
     * an explicit branch that picks the new name on 1.20.5 or later and the old one before. Every
     * other name is passed to `Particle.valueOf` unchanged.
     */
    BukkitParticle(String bukkitName, String... aliases) {

        try {
            Particle particle;
            // The switch keys are the uppercased first constructor argument. For most constants
            // this equals the constant name, but `SPELL_MOB_AMBIENT` arrives here as
            // "AMBIENT_ENTITY_EFFECT".
            switch (bukkitName.toUpperCase()) {

                case "POOF":
                    // Example: on a 1.20.4 server `POOF` resolves to `Particle.EXPLOSION_NORMAL`,
                    // and on 1.21 to `Particle.POOF`.
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("POOF") : Particle.valueOf("EXPLOSION_NORMAL");
                    break;
                case "EXPLOSION":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("EXPLOSION") : Particle.valueOf("EXPLOSION_LARGE");
                    break;
                case "EXPLOSION_EMITTER":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("EXPLOSION_EMITTER") : Particle.valueOf("EXPLOSION_HUGE");
                    break;
                case "FIREWORK":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("FIREWORK") : Particle.valueOf("FIREWORKS_SPARK");
                    break;
                case "BUBBLE":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("BUBBLE") : Particle.valueOf("WATER_BUBBLE");
                    break;
                case "SPLASH":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("SPLASH") : Particle.valueOf("WATER_SPLASH");
                    break;
                case "FISHING":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("FISHING") : Particle.valueOf("WATER_WAKE");
                    break;
                case "UNDERWATER":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("UNDERWATER") : Particle.valueOf("SUSPENDED");
                    break;
                case "ENCHANTED_HIT":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENCHANTED_HIT") : Particle.valueOf("CRIT_MAGIC");
                    break;
                case "SMOKE":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("SMOKE") : Particle.valueOf("SMOKE_NORMAL");
                    break;
                case "LARGE_SMOKE":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("LARGE_SMOKE") : Particle.valueOf("SMOKE_LARGE");
                    break;
                case "EFFECT":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("EFFECT") : Particle.valueOf("SPELL");
                    break;
                case "INSTANT_EFFECT":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("INSTANT_EFFECT") : Particle.valueOf("SPELL_INSTANT");
                    break;
                case "ENTITY_EFFECT":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENTITY_EFFECT") : Particle.valueOf("SPELL_MOB");
                    break;
                case "AMBIENT_ENTITY_EFFECT":
                    // On 1.20.5 and later this resolves to the same Bukkit particle as
                    // `ENTITY_EFFECT`, so the two constants then send identical particles.
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENTITY_EFFECT") : Particle.valueOf("SPELL_MOB_AMBIENT");
                    break;
                case "DRIPPING_WATER":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("DRIPPING_WATER") : Particle.valueOf("DRIP_WATER");
                    break;
                case "DRIPPING_LAVA":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("DRIPPING_LAVA") : Particle.valueOf("DRIP_LAVA");
                    break;
                case "ANGRY_VILLAGER":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ANGRY_VILLAGER") : Particle.valueOf("VILLAGER_ANGRY");
                    break;
                case "HAPPY_VILLAGER":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("HAPPY_VILLAGER") : Particle.valueOf("VILLAGER_HAPPY");
                    break;
                case "MYCELIUM":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("MYCELIUM") : Particle.valueOf("TOWN_AURA");
                    break;
                case "ENCHANT":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENCHANT") : Particle.valueOf("ENCHANTMENT_TABLE");
                    break;
                case "DUST":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("DUST") : Particle.valueOf("REDSTONE");
                    break;
                case "ITEM_SNOWBALL":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ITEM_SNOWBALL") : Particle.valueOf("SNOWBALL");
                    break;
                case "ITEM_SLIME":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ITEM_SLIME") : Particle.valueOf("SLIME");
                    break;
                case "ITEM":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ITEM") : Particle.valueOf("ITEM_CRACK");
                    break;
                case "BLOCK":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("BLOCK") : Particle.valueOf("BLOCK_CRACK");
                    break;
                case "RAIN":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("RAIN") : Particle.valueOf("WATER_DROP");
                    break;
                case "ELDER_GUARDIAN":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ELDER_GUARDIAN") : Particle.valueOf("MOB_APPEARANCE");
                    break;
                case "TOTEM_OF_UNDYING":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("TOTEM_OF_UNDYING") : Particle.valueOf("TOTEM");
                    break;

                case "WITCH":
                    particle = ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("WITCH") : Particle.valueOf("SPELL_WITCH");
                    break;
                default:
                    // Names added in later versions, such as "copper_fire_flame" on an older
                    // server, make `valueOf` throw `IllegalArgumentException`. The catch below
                    // swallows it and leaves the field null.
                    particle = Particle.valueOf(bukkitName.toUpperCase());
                    break;
            }
            // Reached only when resolution succeeded. Any `IllegalArgumentException` skips the
            // assignment.
            this.bukkitParticle = particle;
        } catch (IllegalArgumentException ignored) {
        }
        // Set outside the try, so the aliases are always registered, even for a constant that did
        // not resolve.
        this.aliases = aliases;
    }

    /**
     * Null when the particle does not exist on the running server. The data-taking `send` checks
     * for this; the other send methods pass the value straight to Bukkit.
     */
    public Particle toBukkitParticle() {
        return this.bukkitParticle;
    }

    @Override
    public boolean requiresData() {
        // False if bukkitParticle is null, that is, if the particle could not be resolved on this
        // server.
        return this.toBukkitParticle() != null && !this.toBukkitParticle().getDataType().equals(Void.class);
    }

    /**
     * Checks that a data object matches the Bukkit particle's data class and logs a reason when it
     * does not. Data classes not listed here, such as `Integer`, `Float` or `Double`, fall through
     * and are accepted unchecked.
     */
    public boolean validateData(Object obj) {
        Particle particle = this.toBukkitParticle();

        // A particle that takes no data is rejected. Such particles therefore cannot be sent
        // through the data-taking `send` overload, only through the overloads without data.
        if (particle.getDataType().equals(Void.class)) {
            MythicLogger.error("Could not send particle: particle data is void.");
            return false;
        }

        if (particle.getDataType().equals(ItemStack.class)) {
            if (obj instanceof ItemStack) {
                return true;
            } else {
                MythicLogger.error("Could not send particle: particle {0} data must be ItemStack.", particle.getKey());
                return false;
            }
        }

        if (particle.getDataType() == BlockData.class) {
            if (obj instanceof BlockData) {
                return true;
            } else {
                MythicLogger.error("Could not send particle: particle {0} data must be BlockData.", particle.getKey());
                return false;
            }
        }

        if (particle.getDataType() == MaterialData.class) {
            if (obj instanceof MaterialData) {
                return true;
            } else {
                MythicLogger.error("Could not send particle: particle {0} data must be MaterialData.", particle.getKey());
                return false;
            }
        }

        if (particle.getDataType() == Color.class) {
            if (obj instanceof Color) {
                return true;
            } else {
                MythicLogger.error("Could not send particle: particle {0} data must be Color.", particle.getKey());
                return false;
            }
        }

        if (particle.getDataType() == Particle.DustOptions.class) {
            if (obj instanceof Particle.DustOptions) {
                return true;
            } else {
                MythicLogger.error("Could not send particle: particle {0} data must be DustOptions.", particle.getKey());
                return false;
            }
        }

        if (particle.getDataType() == Particle.DustTransition.class) {
            if (obj instanceof Particle.DustTransition) {
                return true;
            } else {
                MythicLogger.error("Could not send particle: particle {0} data must be DustTransition.", particle.getKey());
                return false;
            }
        }

        // Reached for any data class not tested above. This lets the boxed numbers built by
        // `parseDataOptions` for sculk charge, shriek and dragon breath pass.
        return true;
    }

    /**
     * Reads the data options from a skill line once and returns a function called per send to
     * build the data object. Placeholder values are resolved inside the function, so they can
     * change between sends, while material names are fixed here. Returns null when the particle
     * takes no supported data, or when a trail source is missing.
     */
    public Function<PlaceholderMeta, Object> parseDataOptions(MythicLineConfig mlc) {
        Particle particle = this.toBukkitParticle();

        if (particle.getDataType().equals(ItemStack.class)) {
            // Material particles read `material` or `m`, defaulting to STONE. An unknown material
            // also falls back to STONE, because `matchMaterial` returns null for it.
            String strMaterial = mlc.getString(new String[]{"material", "m"}, "STONE");
            try {
                Material matched = Material.matchMaterial(strMaterial.toUpperCase());
                Material material = matched != null ? matched : Material.STONE;
                // The material is captured now, so the function ignores its argument and builds a
                // fresh `ItemStack` on every call.
                return (data) -> {
                    return new ItemStack(material);
                };
            } catch (Exception ex) {
                return (data) -> {
                    return new ItemStack(Material.STONE);
                };
            }
        }
        if (particle.getDataType().equals(BlockData.class)) {
            String strMaterial = mlc.getString(new String[]{"material", "m"}, "STONE");
            try {
                Material matched = Material.matchMaterial(strMaterial.toUpperCase());
                Material material = matched != null ? matched : Material.STONE;
                return (data) -> {
                    // Creates a new `BlockData` from the server on each call, using the material
                    // chosen at parse time.
                    return Bukkit.getServer().createBlockData(material);
                };
            } catch (Exception ex) {
                return (data) -> {
                    return Bukkit.getServer().createBlockData(Material.STONE);
                };
            }
        }
        if (particle.getDataType().equals(MaterialData.class)) {
            String strMaterial = mlc.getString(new String[]{"material", "m"}, "STONE");
            try {
                Material matched = Material.matchMaterial(strMaterial.toUpperCase());
                Material material = matched != null ? matched : Material.STONE;
                return (data) -> {
                    return material.getData();
                };
            } catch (Exception ex) {
                return (data) -> {
                    return Material.STONE.getData();
                };
            }
        }
        // Colour options default to "#FF0000". The `PlaceholderColor` is resolved against the
        // metadata passed to each call, then converted to a Bukkit `Color`.
        if (particle.getDataType().equals(Color.class)) {
            PlaceholderColor pc = mlc.getPlaceholderColor(new String[]{"color", "c"}, "#FF0000");
            return (data) -> {
                return pc.get(data).toBukkitColor();
            };
        }
        if (particle.getDataType().equals(Particle.DustOptions.class)) {
            PlaceholderColor pc = mlc.getPlaceholderColor(new String[]{"color", "c"}, "#FF0000");
            // `size` defaults to 1.0 and is a placeholder, so it is read again on every call along
            // with the colour.
            PlaceholderFloat size = mlc.getPlaceholderFloat(new String[]{"size"}, 1.0f);
            return (data) -> {
                return new Particle.DustOptions(pc.get(data).toBukkitColor(), size.get(data));
            };
        }
        if (particle.getDataType().equals(Particle.DustTransition.class)) {
            // The start colour accepts six keys, including the plain `color`/`c`. The end colour
            // uses its own keys and defaults to "#0000FF", so a line with only `c=#00FF00` fades
            // from green to blue.
            PlaceholderColor pc1 = mlc.getPlaceholderColor(new String[]{"color", "c", "color1", "c1", "fromcolor", "fc"}, "#FF0000");
            PlaceholderColor pc2 = mlc.getPlaceholderColor(new String[]{"color2", "c2", "tocolor", "tc"}, "#0000FF");
            PlaceholderFloat size = mlc.getPlaceholderFloat(new String[]{"size"}, 1.0f);
            return (data) -> {
                return new Particle.DustTransition(pc1.get(data).toBukkitColor(), pc2.get(data).toBukkitColor(), size.get(data));
            };
        }
        // Particle.Spell is missing on older servers
        try {
            if (particle.getDataType().equals(Particle.Spell.class)) {
                PlaceholderColor pc = mlc.getPlaceholderColor(new String[]{"color", "c"}, "#FF0000");
                PlaceholderFloat pf = mlc.getPlaceholderFloat(new String[]{"power", "p"}, 1.0f);
                return (data) -> {
                    return new Particle.Spell(pc.get(data).toBukkitColor(), pf.get(data));
                };
            }
        } catch (Throwable ex) {
        }

        // The `rotation` option is given in degrees and stored as radians. Example: 90 becomes
        // 90/180·π ≈ 1.5708. A value of 0 or below skips the conversion and is returned as given.
        if (particle == Particle.SCULK_CHARGE || particle == Particle.SCULK_CHARGE_POP) {
            // Process degree and store as radian
            double r = mlc.getDouble(new String[]{"rotation", "rot", "r"}, 0D);
            if (r > 0) {
                r = (r / 180) * Math.PI;
            }
            double finalR = r;
            // The lambda returns a boxed `Double`. `validateData` lets this through because it
            // does not check numeric data classes.
            return (data) -> finalR;
        } else if (particle == Particle.SHRIEK) {
            // Shriek data is a boxed `Integer` 0 and dragon breath a boxed `Float` 0.0, fixed
            // regardless of the line's options.
            return (data) -> 0;
        } else if (particle == Particle.DRAGON_BREATH) {
            return (data) -> 0.0f;
        }
        try {
            // Any particle that reaches here and is not a trail gets no data function. The
            // enclosing catch also covers servers where `Particle.Trail` cannot be loaded.
            if (!particle.getDataType().equals(Particle.Trail.class)) {
                return null;
            }
            // A trail needs a `source`/`src` targeter, which gives the trail's target point.
            // Without one, or when the skill manager does not know the targeter, no data function
            // is returned.
            String strMechanicTarget = mlc.getString(new String[]{"source", "src"}, null);
            PlaceholderColor pc = mlc.getPlaceholderColor(new String[]{"color", "c"}, "#FF0000");
            // `duration`/`d` defaults to 100 and is resolved per call, like the colour.
            PlaceholderInt duration = mlc.getPlaceholderInteger(new String[]{"duration", "d"}, 100);

            if (strMechanicTarget == null) return null;

            SkillTargeter st = MythicBukkit.inst().getSkillManager().getTargeter(strMechanicTarget);
            if (st == null) return null;

            // The target location is resolved anew for every send by running the targeter against
            // the caster's skill metadata. Metadata of any other kind yields null data.
            return (data) -> {
                if (data instanceof SkillMetadata) {
                    SkillMetadata skillMeta = (SkillMetadata) data;
                    AbstractLocation loc = MythicBukkit.inst().getSkillManager().getLocationTarget(st, skillMeta);

                    return new Particle.Trail(BukkitAdapter.adapt(loc), pc.get(data).toBukkitColor(), duration.get(data));
                }
                return null;
            };
        } catch (Throwable ex) {
            return null;
        }

    }

    /**
     * Sends one particle, with zero offsets and zero speed, to every online player. Unlike the
     * other overloads it does not filter by world.
     */
    public void send(AbstractLocation location) {
        Particle particle = toBukkitParticle();
        Location loc = BukkitAdapter.adapt(location);

        // On 1.21 or later the overload with a data argument (null) and a force flag (true) is
        // used. Older servers get the shorter overload.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21)) {
                for(Player p : Bukkit.getOnlinePlayers()){
                    p.spawnParticle(particle, loc, 1, 0, 0, 0, 0, null, true);
                }
            } else {
                for(Player p : Bukkit.getOnlinePlayers()){
                    p.spawnParticle(particle, loc, 1, 0, 0, 0, 0);
                }
        }
    }
    /**
     * Sends to a single player with Bukkit's own random spread, passing `amount` and the spread
     * values straight to `spawnParticle`. The player's Bukkit entity is cast to `Player`, and
     * there is no world check.
     */
    public void send(AbstractPlayer player, AbstractLocation location, float velocity, int amount, float spreadX, float spreadY, float spreadZ) {
        Particle particle = toBukkitParticle();
        Location loc = BukkitAdapter.adapt(location);
        Player realPlayer = (Player) player.getBukkitEntity();

        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21)) {
            realPlayer.spawnParticle(particle, loc, amount, spreadX, spreadY, spreadZ, velocity, null, true);
        } else {
            realPlayer.spawnParticle(particle, loc, amount, spreadX, spreadY, spreadZ, velocity);
        }
    }

    /**
     * Same as the single-player form, but for each listed player. A player only receives the
     * particle when in the same world as the location.
     */
    public void send(Collection<AbstractPlayer> players, AbstractLocation location, float velocity, int amount, float spreadX, float spreadY, float spreadZ) {
        Particle particle = toBukkitParticle();
        Location loc = BukkitAdapter.adapt(location);

        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21)) {
            for(AbstractPlayer e : players){
                Player player = BukkitAdapter.adapt(e.asPlayer());

                if(player.getWorld().equals(loc.getWorld())){
                    player.spawnParticle(particle, loc, amount, spreadX, spreadY, spreadZ, velocity, null, true);
                }
            }
        } else {
            for(AbstractPlayer e : players){
                Player player = BukkitAdapter.adapt(e.asPlayer());

                if(player.getWorld().equals(loc.getWorld())){
                    player.spawnParticle(particle, loc, amount, spreadX, spreadY, spreadZ, velocity);
                }
            }
        }
    }

    /**
     * Keeps Bukkit's own spread by passing `preciseSpread` as false.
     */
    public void send(Collection<AbstractPlayer> players, AbstractLocation location, float velocity, int amount, float spreadX, float spreadY, float spreadZ, Object data) {
        send(players,location,velocity,amount,spreadX,spreadY,spreadZ,data,false);
    }

    /**
     * Does nothing when the particle did not resolve on this server, or when the data does not fit
     * the particle's data type; validateData has then already logged the reason.
     */
    public void send(Collection<AbstractPlayer> players, AbstractLocation location, float velocity, int amount, float spreadX, float spreadY, float spreadZ, Object data, boolean preciseSpread) {
        // Validation runs before any location is built. A mismatched data object therefore sends
        // nothing to any player.
        if (toBukkitParticle() == null || !validateData(data)) return;

        Particle particle = toBukkitParticle();
        Location loc = BukkitAdapter.adapt(location);

        // With `preciseSpread`, the plugin picks `amount` positions itself and sends each as a
        // single particle with zero offset. Otherwise one call per player hands `amount` and the
        // spreads to Bukkit.
        if (preciseSpread) {
            // Each axis offset is `-spread + randomDouble() * spread * 2`. Example: with spreadX 2
            // and a random value of 0.25, the offset is -2 + 0.25·4 = -1. The loop body runs once
            // per particle for every player, so the cost is `amount` times the player count.
            for (int i = 0; i < amount; i++) {
                // All three axes use the same range, centred on the location.
                Location ln = loc.clone().add(
                    0 - spreadX + (Numbers.randomDouble() * spreadX * 2),
                    0 - spreadY + (Numbers.randomDouble() * spreadY * 2),
                    0 - spreadZ + (Numbers.randomDouble() * spreadZ * 2));

                if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21)) {
                        for(AbstractPlayer e : players){
                            Player player = BukkitAdapter.adapt(e.asPlayer());

                            if(player.getWorld().equals(loc.getWorld())){
                                // With a count of 1 and zero offsets, the velocity is passed as
                                // Bukkit's extra value, and the data object from
                                // `parseDataOptions` goes with every particle.
                                player.spawnParticle(particle, ln, 1, 0, 0, 0, velocity, data, true);
                            }
                        }
                        
                        
                } else {
                    for(AbstractPlayer e : players){
                        Player player = BukkitAdapter.adapt(e.asPlayer());


                        if(player.getWorld().equals(loc.getWorld())){
                            player.spawnParticle(particle, ln, 1, 0, 0, 0, velocity, data);
                        }
                    }
                }
            }
        } else {
            // Non-precise path: one `spawnParticle` call per same-world player, and Bukkit applies
            // the spread to `amount` particles.
            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21)) {
                    for(AbstractPlayer e : players){
                        Player player = BukkitAdapter.adapt(e.asPlayer());

                        if(player.getWorld().equals(loc.getWorld())){
                        player.spawnParticle(particle, loc, amount, spreadX, spreadY, spreadZ, velocity, data, true);
                        }
                    }
                    
            } else {
                for(AbstractPlayer e : players){
                    Player player = BukkitAdapter.adapt(e.asPlayer());

                    if(player.getWorld().equals(loc.getWorld())){
                        player.spawnParticle(particle, loc, amount, spreadX, spreadY, spreadZ, velocity, data);
                    }
                }
            }
        }
    }


    /**
     * Scatters `amount` positions with the same per-axis formula as the precise spread, then sends
     * each with a count of 0. That count makes Bukkit treat the three offsets as a motion vector.
     * Here the offsets are the direction's components, and the velocity scales that motion.
     */
    public void sendDirectional(Collection<AbstractPlayer> players, AbstractLocation location, float velocity, int amount, float spreadX, float spreadY, float spreadZ, AbstractVector direction) {
        Particle particle = toBukkitParticle();
        Location loc = BukkitAdapter.adapt(location);

        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21)) {
                for (int i = 0; i < amount; i++) {
                    Location ln = loc.clone().add(
                            0 - spreadX + (Numbers.randomDouble() * spreadX * 2),
                            0 - spreadY + (Numbers.randomDouble() * spreadY * 2),
                            0 - spreadZ + (Numbers.randomDouble() * spreadZ * 2));

                    for(AbstractPlayer e : players){
                        Player player = BukkitAdapter.adapt(e.asPlayer());

                        if(player.getWorld().equals(loc.getWorld())){
                            // The direction's double components are narrowed to float before being
                            // passed as the offsets.
                            player.spawnParticle(particle, ln, 0 , (float)direction.getX(), (float)direction.getY(), (float)direction.getZ(), velocity, null, true);
                        }
                    }
                }

        } else {
            for (int i = 0; i < amount; i++) {
                    Location ln = loc.clone().add(
                            0 - spreadX + (Numbers.randomDouble() * spreadX * 2),
                            0 - spreadY + (Numbers.randomDouble() * spreadY * 2),
                            0 - spreadZ + (Numbers.randomDouble() * spreadZ * 2));

                    for(AbstractPlayer e : players){
                        Player player = BukkitAdapter.adapt(e.asPlayer());

                    if(player.getWorld().equals(loc.getWorld())){
                        player.spawnParticle(particle, ln, 0, (float)direction.getX(), (float)direction.getY(), (float)direction.getZ(), velocity);
                    }

                }
            }
        }
    }

    /**
     * Sends a colored particle
     *
     * @param players Players to send to
     * @param location Location to play at
     * @param velocity speed, 1 is used when not positive
     * @param amount amount
     * @param spreadX Offset X
     * @param spreadY Offset Y
     * @param spreadZ Offset Z
     * @param color red, green, blue
     */
    public void sendLegacyColored(Collection<AbstractPlayer> players, AbstractLocation location, float velocity, int amount, float spreadX, float spreadY, float spreadZ, Chroma color) {
        // Encodes a colour in the offsets of zero-count particles. Each channel is scaled from
        // 0–255 to 0–1 and passed as the X, Y and Z offsets, after the same random scatter as
        // `sendDirectional`.
        Particle particle = toBukkitParticle();
        Location loc = BukkitAdapter.adapt(location);
        // Example: red 255, green 128, blue 0 give offsets 1.0, about 0.502 and 0.0.
        float r = color.red() / 255.0F;
        float g = color.green() / 255.0F;
        float b = color.blue() / 255.0F;
        // Red is raised to a tiny positive floor, so a colour with no red sends 1.1754944E-38
        // instead of 0 as its X offset. Green and blue are passed unchanged.
        if (r < 1.1754944E-38F) r = 1.1754944E-38F;

        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_21)) {
                for (int i = 0; i < amount; i++) {
                    Location ln = loc.clone().add(
                            0 - spreadX + (Numbers.randomDouble() * spreadX * 2),
                            0 - spreadY + (Numbers.randomDouble() * spreadY * 2),
                            0 - spreadZ + (Numbers.randomDouble() * spreadZ * 2));
                
                    for(AbstractPlayer e : players){
                        Player player = BukkitAdapter.adapt(e.asPlayer());
    
                        if(player.getWorld().equals(loc.getWorld())){
                            // The speed is always positive: a velocity of 0 or below is replaced
                            // by 1.0, while a positive velocity is passed through.
                            player.spawnParticle(particle, ln,0, r, g, b, velocity > 0.0f ? velocity : 1.0, null ,true);
                        }
                    }

                }

        } else {
            for (int i = 0; i < amount; i++) {
                Location ln = loc.clone().add(
                        0 - spreadX + (Numbers.randomDouble() * spreadX * 2),
                        0 - spreadY + (Numbers.randomDouble() * spreadY * 2),
                        0 - spreadZ + (Numbers.randomDouble() * spreadZ * 2));
                
                    for(AbstractPlayer e : players){
                        Player player = BukkitAdapter.adapt(e.asPlayer());
    
                        if(player.getWorld().equals(loc.getWorld())){
                            player.spawnParticle(particle, ln,0, r, g, b, velocity > 0.0f ? velocity : 1.0);
                        }
                    }
            }
        }
    }

    /**
     * Lookup table from uppercased names to constants. It holds one key per name as written and
     * one with underscores removed.
     */
    private static class ParticleHandler extends HashMap<String, BukkitParticle> {
        /**
         * `entry.toString()` is the enum constant name, such as "BUBBLE_COLUMN_UP". The constant
         * name and every alias go through the same two-key insertion.
         */
        public void register(BukkitParticle entry) {
            insertAllPermutations(entry.toString(), entry);
            for (String alias : entry.getAliases()) {
                insertAllPermutations(alias, entry);
            }
        }

        /**
         * Example: the alias "bubble_column" adds "BUBBLE_COLUMN" and "BUBBLECOLUMN". The alias
         * "bubblecolumn" then maps to "BUBBLECOLUMN" again for the same constant and is skipped
         * without a log.
         */
        private void insertAllPermutations(String name, BukkitParticle type) {
            insert(name.toUpperCase(), type);
            insert(name.toUpperCase().replace("_", ""), type);
        }

        /**
         * The first registration of a key wins and is never overwritten. `PARTICLE_ALIASES` is the
         * same map being filled here, because `register` is only called on it.
         */
        private void insert(String name, BukkitParticle type) {
            if (!PARTICLE_ALIASES.containsKey(name)) {
                this.put(name, type);
            } else {
                // A repeat for the same constant is common and silent, for example a constant name
                // that already lacks underscores, or a duplicate alias.
                if (type == PARTICLE_ALIASES.get(name)) {
                    return;
                }
                // A key already owned by another constant stays with the earlier constant, and the
                // later claim is only logged.
                MythicLogger.error("Particle alias " + name + " from particle type " + type.name() + " is already registered under particle " + PARTICLE_ALIASES.get(name).name());
            }
        }
    }

}
