/*
 * Maps particle names from config onto Bukkit particle types and sends those particles to players
 * through the volatile-code particle handler. Each constant resolves its Bukkit Particle once, in
 * its constructor, choosing between newer and older Bukkit names by server version. The field
 * stays null when the running server has no match, and then every send method returns early,
 * requiresData and validateData return false and parseDataOptions returns null. After all
 * constants exist, the static block fills a shared alias map that get() uses to turn a config
 * string into a constant. Skill code can build a data function with parseDataOptions and check its
 * result with validateData. The send methods filter the audience to the location's world and
 * either make one handler call or add jittered particles to a bundle.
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
import io.lumine.mythic.api.volatilecode.handlers.ParticleBundle;
import io.lumine.mythic.api.volatilecode.handlers.VolatileParticleHandler;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

/**
 * Each constant takes its Bukkit name first, which the constructor resolves, followed by any
 * number of lookup aliases. Only the constant's own name and its aliases become keys in the alias
 * map; the first argument does not.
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
    /**
     * The first argument differs from the constant name here. On 1.20.5 or later the constructor
     * resolves it to Particle.ENTITY_EFFECT, the same Bukkit particle as ENTITY_EFFECT. Lookups
     * reach this constant through SPELL_MOB_AMBIENT or its two aliases.
     */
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
    /**
     * The repeated "item_crack" alias is harmless: insert returns quietly when a key is already
     * mapped to the same constant.
     */
    ITEM("item", "item_crack", "icon_crack", "item_crack", "itemcrack"),
    BLOCK("block", "block_crack", "blockcrack"),
    /**
     * The "block_dust" alias matches the constant's own name, so registering it adds no new key.
     */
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
    GUST_EMITTER_LARGE("gust_emitter_large","large_gust"),
    SMALL_GUST("small_gust","gust_small"),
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
    COPPER_FIRE_FLAME("copper_fire_flame"),
    ;

    /**
     * Map from upper-case name to constant, shared by get() and by ParticleHandler.insert, which
     * checks this static field rather than its own instance. It is assigned before the
     * registration loop, so both refer to the same map.
     */
    private static final ParticleHandler PARTICLE_ALIASES;

    static {
        // Runs after every constant has been constructed, because enum static initialisers follow
        // the constants, so values() returns the full set. Registration follows declaration order,
        // which decides which constant keeps a contested key.
        PARTICLE_ALIASES = new ParticleHandler();
        for (BukkitParticle particle : BukkitParticle.values()) {
            PARTICLE_ALIASES.register(particle);
        }
    }

    /**
     * Looks the key up upper-cased but otherwise unchanged. The underscore-free keys stored at
     * registration let both "ExplosionNormal" and "explosion_normal" reach POOF. An unknown key
     * logs a config error and falls back to CLOUD, so the result is never null, though the
     * returned constant can still hold a null Bukkit particle. A null key throws from toUpperCase.
     */
    public static BukkitParticle get(String key) {
        BukkitParticle particle = PARTICLE_ALIASES.getOrDefault(key.toUpperCase(), null);
        if (particle == null) {
            MythicLogger.errorGenericConfig("Particle '" + key + "' is not supported by this version");
            return CLOUD;
        }
        return particle;
    }

    /**
     * Holds the resolved Bukkit particle, or null when valueOf threw because the running server
     * has no constant of that name. Only the constructor writes it.
     */
    @Getter
	private Particle bukkitParticle;

    /**
     * Holds the extra lookup names passed after the Bukkit name; ParticleHandler.register reads
     * them through the Lombok getter.
     */
    @Getter
    private final String[] aliases;

    /**
     * For names listed in the switch, servers at 1.20.5 or later get the new Bukkit constant and
     * older servers the legacy one; for example DUST resolves to Particle.DUST or to
     * Particle.REDSTONE. Any other name is upper-cased and passed straight to valueOf. An
     * IllegalArgumentException from valueOf is swallowed so the enum still loads on servers that
     * lack a particle, leaving bukkitParticle null.
     */
    BukkitParticle(String bukkitName, String... aliases) {
        try {
            this.bukkitParticle = switch (bukkitName.toUpperCase()) {
                case "POOF" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("POOF") : Particle.valueOf("EXPLOSION_NORMAL");
                case "EXPLOSION" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("EXPLOSION") : Particle.valueOf("EXPLOSION_LARGE");
                case "EXPLOSION_EMITTER" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("EXPLOSION_EMITTER") : Particle.valueOf("EXPLOSION_HUGE");
                case "FIREWORK" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("FIREWORK") : Particle.valueOf("FIREWORKS_SPARK");
                case "BUBBLE" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("BUBBLE") : Particle.valueOf("WATER_BUBBLE");
                case "SPLASH" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("SPLASH") : Particle.valueOf("WATER_SPLASH");
                case "FISHING" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("FISHING") : Particle.valueOf("WATER_WAKE");
                case "UNDERWATER" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("UNDERWATER") : Particle.valueOf("SUSPENDED");
                case "ENCHANTED_HIT" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENCHANTED_HIT") : Particle.valueOf("CRIT_MAGIC");
                case "SMOKE" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("SMOKE") : Particle.valueOf("SMOKE_NORMAL");
                case "LARGE_SMOKE" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("LARGE_SMOKE") : Particle.valueOf("SMOKE_LARGE");
                case "EFFECT" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("EFFECT") : Particle.valueOf("SPELL");
                case "INSTANT_EFFECT" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("INSTANT_EFFECT") : Particle.valueOf("SPELL_INSTANT");
                case "ENTITY_EFFECT" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENTITY_EFFECT") : Particle.valueOf("SPELL_MOB");
                case "AMBIENT_ENTITY_EFFECT" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENTITY_EFFECT") : Particle.valueOf("SPELL_MOB_AMBIENT");
                case "DRIPPING_WATER" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("DRIPPING_WATER") : Particle.valueOf("DRIP_WATER");
                case "DRIPPING_LAVA" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("DRIPPING_LAVA") : Particle.valueOf("DRIP_LAVA");
                case "ANGRY_VILLAGER" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ANGRY_VILLAGER") : Particle.valueOf("VILLAGER_ANGRY");
                case "HAPPY_VILLAGER" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("HAPPY_VILLAGER") : Particle.valueOf("VILLAGER_HAPPY");
                case "MYCELIUM" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("MYCELIUM") : Particle.valueOf("TOWN_AURA");
                case "ENCHANT" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ENCHANT") : Particle.valueOf("ENCHANTMENT_TABLE");
                case "DUST" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("DUST") : Particle.valueOf("REDSTONE");
                case "ITEM_SNOWBALL" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ITEM_SNOWBALL") : Particle.valueOf("SNOWBALL");
                case "ITEM_SLIME" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ITEM_SLIME") : Particle.valueOf("SLIME");
                case "ITEM" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ITEM") : Particle.valueOf("ITEM_CRACK");
                case "BLOCK" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("BLOCK") : Particle.valueOf("BLOCK_CRACK");
                case "RAIN" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("RAIN") : Particle.valueOf("WATER_DROP");
                case "ELDER_GUARDIAN" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("ELDER_GUARDIAN") : Particle.valueOf("MOB_APPEARANCE");
                case "TOTEM_OF_UNDYING" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("TOTEM_OF_UNDYING") : Particle.valueOf("TOTEM");
                case "WITCH" -> ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_5) ? Particle.valueOf("WITCH") : Particle.valueOf("SPELL_WITCH");
                default -> Particle.valueOf(bukkitName.toUpperCase());
            };
        } catch (IllegalArgumentException ignored) {}
        // This assignment sits outside the try, so aliases are set and registered even when the
        // Bukkit particle could not be resolved.
        this.aliases = aliases;
    }

    /**
     * Returns the same field as the Lombok getter getBukkitParticle(), and may return null.
     */
    public Particle toBukkitParticle() {
        return bukkitParticle;
    }

    /**
     *
     * @return true if the particle requires data to be sent
     */
    public boolean requiresData() {
        // An unresolved particle counts as needing no data. Otherwise Bukkit reports Void.class as
        // the data type of particles that take none.
        Particle particle = this.toBukkitParticle();
        if (particle == null)
            return false;
        return !particle.getDataType().equals(Void.class);
    }

    /**
     *
     * @param data Object type will be validated on the particle type
     * @return true if the data provided is valid for the particle, false otherwise and logs the error
     */
    public boolean validateData(Object data) {
        // Checks only the six data types listed below. Any other data type, such as Particle.Spell
        // or Particle.Trail, passes without inspection. A null data object fails every listed
        // check because instanceof is false for null.
        Particle particle = this.toBukkitParticle();
        if (particle == null)
            return false;
        // A particle that takes no data is rejected here, so the data-carrying send overload does
        // nothing for it; the other send overloads pass null data instead.
        if (particle.getDataType().equals(Void.class)) {
            MythicLogger.error("Could not send particle: particle data is void.");
            return false;
        }
        if (particle.getDataType().equals(ItemStack.class)) {
            if (data instanceof ItemStack) return true;
            MythicLogger.error("Could not send particle: particle {0} data must be ItemStack.", particle.getKey());
            return false;
        }
        if (particle.getDataType() == BlockData.class) {
            if (data instanceof BlockData) return true;
            MythicLogger.error("Could not send particle: particle {0} data must be BlockData.", particle.getKey());
            return false;
        }
        if (particle.getDataType() == MaterialData.class) {
            if (data instanceof MaterialData) return true;
            MythicLogger.error("Could not send particle: particle {0} data must be MaterialData.", particle.getKey());
            return false;
        }
        if (particle.getDataType() == Color.class) {
            if (data instanceof Color) return true;
            MythicLogger.error("Could not send particle: particle {0} data must be Color.", particle.getKey());
            return false;
        }
        if (particle.getDataType() == Particle.DustOptions.class) {
            if (data instanceof Particle.DustOptions) return true;
            MythicLogger.error("Could not send particle: particle {0} data must be DustOptions.", particle.getKey());
            return false;
        }
        if (particle.getDataType() == Particle.DustTransition.class) {
            if (data instanceof Particle.DustTransition) return true;
            MythicLogger.error("Could not send particle: particle {0} data must be DustTransition.", particle.getKey());
            return false;
        }

        return true;
    }

    /**
     * Reads the relevant keys from the line config once and returns a function that builds the
     * particle data for each PlaceholderMeta, so placeholder colors, sizes and durations are
     * resolved on each call. Returns null when the particle is unresolved, when its data type
     * matches none of the branches, or when the Trail targeter cannot be found.
     */
    public Function<PlaceholderMeta, Object> parseDataOptions(MythicLineConfig config) {
        final Particle particle = this.toBukkitParticle();
        if (particle == null)
            return null;
        if (particle.getDataType().equals(ItemStack.class)) {
            // The material name defaults to STONE. An unmatched name makes matchMaterial return
            // null, and the lambda then builds a STONE item instead.
            String strMaterial = config.getString(new String[]{"material", "m"}, "STONE");
            try {
                final Material material = Material.matchMaterial(strMaterial.toUpperCase());
                return (data) -> new ItemStack(material != null ? material : Material.STONE);
            } catch (Exception e) {
                return (data) -> new ItemStack(Material.STONE);
            }
        }

        if (particle.getDataType().equals(BlockData.class)) {
            String strMaterial = config.getString(new String[]{"material", "m"}, "STONE");
            try {
                // The material is looked up once, here, and the lambda passes that same value to
                // createBlockData on every call.
                Material material = Material.matchMaterial(strMaterial.toUpperCase());
                return (data) -> Bukkit.getServer().createBlockData(material);
            } catch (Exception e) {
                return (data) -> Bukkit.getServer().createBlockData(Material.STONE);
            }
        }

        if (particle.getDataType().equals(MaterialData.class)) {
            String strMaterial = config.getString(new String[]{"material", "m"}, "STONE");
            try {
                // In this branch the material lookup and getData run inside the lambda, on every
                // call, not while the options are parsed.
                return (data) -> Material.matchMaterial(strMaterial.toUpperCase()).getData();
            } catch (Exception e) {
                return (data) -> Material.STONE.getData();
            }
        }

        if (particle.getDataType().equals(Color.class)) {
            // FLASH defaults to white and every other Color particle to red; the color placeholder
            // is resolved against the meta on each call.
            PlaceholderColor color = config.getPlaceholderColor(new String[]{"color", "c"}, this == FLASH ? "#FFFFFF" : "#FF0000");
            return (data) -> color.get(data).toBukkitColor();
        }

        if (particle.getDataType().equals(Particle.DustOptions.class)) {
            PlaceholderColor color = config.getPlaceholderColor(new String[]{"color", "c"}, "#FF0000");
            // Size defaults to 1 and, like the color, is a placeholder evaluated on each call.
            PlaceholderFloat size = config.getPlaceholderFloat(new String[]{"size"}, 1, new String[0]);
            return (data) -> new Particle.DustOptions(color.get(data).toBukkitColor(), size.get(data));
        }

        if (particle.getDataType().equals(Particle.DustTransition.class)) {
            // The first color accepts six keys and defaults to red, and the second defaults to
            // blue, so a config without colors fades from red to blue at size 1.
            PlaceholderColor color1 = config.getPlaceholderColor(new String[]{"color", "c", "color1", "c1", "fromcolor", "fc"}, "#FF0000");
            PlaceholderColor color2 = config.getPlaceholderColor(new String[]{"color2", "c2", "tocolor", "tc"}, "#0000FF");
            PlaceholderFloat size = config.getPlaceholderFloat(new String[]{"size"}, 1, new String[0]);
            return (data) -> new Particle.DustTransition(color1.get(data).toBukkitColor(), color2.get(data).toBukkitColor(), size.get(data));
        }

        // Throwable rather than Exception is caught, so an Error raised while resolving
        // Particle.Spell does not escape; the method then continues with the checks below.
        try {
            if (particle.getDataType().equals(Particle.Spell.class)) {
                PlaceholderColor color = config.getPlaceholderColor(new String[]{"color", "c"}, "#FF0000");
                PlaceholderFloat power = config.getPlaceholderFloat(new String[]{"power", "p"}, 1, new String[0]);
                return (data) -> new Particle.Spell(color.get(data).toBukkitColor(), power.get(data));
            }
        } catch (Throwable ignored) {}
        // Sculk charge particles take a rotation. The value is read once, and the lambda returns
        // it boxed as a Double.
        if (particle == Particle.SCULK_CHARGE || particle == Particle.SCULK_CHARGE_POP) {
            double r = config.getDouble(new String[]{"rotation", "rot", "r"}, 0);
            // Positive rotations are converted from degrees to radians; others are passed through unchanged.
            final double rotation;
            // For example, a rotation of 90 becomes 90 / 180 * π ≈ 1.5708, while -90 and 0 are
            // returned unchanged.
            if (r > 0) rotation = ((r / 180) * Math.PI); else rotation = r;
            return (data) -> rotation;
        }
        // SHRIEK data is an Integer zero, boxed from the int literal.
        if (particle == Particle.SHRIEK) {
            return (data) -> 0;
        }
        // DRAGON_BREATH data is a Float zero; the 0f literal makes the boxed type Float rather
        // than Integer.
        if (particle == Particle.DRAGON_BREATH) {
            return (data) -> 0f;
        }
        // The same Throwable guard as for Spell surrounds the Trail check.
        try {
            if (particle.getDataType().equals(Particle.Trail.class)) {
                // The target string defaults to "@target" and is resolved to a SkillTargeter once;
                // an unknown targeter makes the whole method return null. The duration defaults to
                // 100.
                String location = config.getString(new String[]{"target", "t", "source", "src"}, "@target");
                PlaceholderColor color = config.getPlaceholderColor(new String[]{"color", "c"}, "#FF0000");
                PlaceholderInt duration = config.getPlaceholderInteger(new String[]{"duration", "d"}, 100, new String[0]);
                SkillTargeter targeter = MythicBukkit.inst().getSkillManager().getTargeter(location);
                if (targeter == null) return null;
                return (data) -> {
                    // A Trail is built only when the meta is a SkillMetadata, because
                    // getLocationTarget needs one to produce the end location; any other meta
                    // yields null data.
                    if (data instanceof SkillMetadata meta) {
                        AbstractLocation loc = MythicBukkit.inst().getSkillManager().getLocationTarget(targeter, meta);
                        return new Particle.Trail(BukkitAdapter.adapt(loc), color.get(data).toBukkitColor(), duration.get(data));
                    }
                    return null;
                };
            }
        } catch (Throwable ignored) {}
        return null;
    }

    // -- Volatile-code send helpers ------------------------------------------

    private static VolatileParticleHandler handler() {
        // The handler is fetched from the plugin instance on every call rather than cached.
        return MythicBukkit.inst().getVolatileCodeHandler().getParticleHandler();
    }

    // Bundle size for the multi-particle send paths, taken from the configuration.
    private static int bundleSize() {
        return MythicBukkit.inst().getConfiguration().getParticleBundleSize();
    }
    /** Picks bulk-bundle or direct dispatch based on the cfg flag. */
    private static ParticleBundle openBundle(List<Player> targets) {
        // The result is used in try-with-resources by every caller, so the bundle is closed when
        // the sending loop ends. With bundling enabled the handler's own bundle is created with
        // the configured size; otherwise ParticleBundle.direct wraps the same handler and targets.
        VolatileParticleHandler h = handler();
        return MythicBukkit.inst().getConfiguration().isParticleBundleEnabled()
            ? h.openBundle(targets, bundleSize())
            : ParticleBundle.direct(h, targets);
    }

    /** Bulk-resolves AbstractPlayers to same-world Bukkit Players. */
    private static List<Player> filterByWorld(Collection<AbstractPlayer> audience, World world) {
        // The list is pre-sized for the whole audience. Each player is adapted through asPlayer()
        // and kept, in iteration order, only when its world equals the given one, so an empty
        // result means nobody is in that world.
        List<Player> out = new ArrayList<>(audience.size());
        for (AbstractPlayer e : audience) {
            Player player = BukkitAdapter.adapt(e.asPlayer());
            if (player.getWorld().equals(world)) out.add(player);
        }
        return out;
    }

    @Override
    public void send(AbstractLocation location) {
        final Particle particle = this.toBukkitParticle();
        if (particle == null) return;

        final Location loc = BukkitAdapter.adapt(location);
        // Sends one particle to every online player in the location's world.
        final List<Player> audience = new ArrayList<>(org.bukkit.Bukkit.getOnlinePlayers().size());
        for (Player p : org.bukkit.Bukkit.getOnlinePlayers()) {
            if (p.getWorld().equals(loc.getWorld())) audience.add(p);
        }
        // A count of 1 with zero offsets and zero speed places exactly one particle at the point.
        // No data is passed, so this overload only suits particles that take none.
        handler().sendParticle(audience, particle, null,
            loc.getX(), loc.getY(), loc.getZ(),
            1, 0F, 0F, 0F, 0F, true);
    }

    @Override
    public void send(AbstractPlayer audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ) {
        final Particle particle = this.toBukkitParticle();
        if (particle == null) return;

        final Location loc = BukkitAdapter.adapt(location);
        // The audience's Bukkit entity is cast straight to Player, and a player in another world
        // receives nothing.
        final Player player = (Player) audience.getBukkitEntity();
        if (!player.getWorld().equals(loc.getWorld())) return;
        handler().sendParticle(Collections.singletonList(player), particle, null,
            loc.getX(), loc.getY(), loc.getZ(),
            amount, offsetX, offsetY, offsetZ, speed, true);
    }

    @Override
    public void send(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ) {
        final Particle particle = this.toBukkitParticle();
        if (particle == null) return;

        final Location loc = BukkitAdapter.adapt(location);
        // Unlike the data and directional overloads, this one passes the filtered list to the
        // handler even when it is empty.
        handler().sendParticle(filterByWorld(audience, loc.getWorld()), particle, null,
            loc.getX(), loc.getY(), loc.getZ(),
            amount, offsetX, offsetY, offsetZ, speed, true);
    }

    @Override
    public void send(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, Object data) {
        // Delegates with exactOffsets false, so the offsets go to the handler in one call instead
        // of being applied per particle here.
        send(audience, location, speed, amount, offsetX, offsetY, offsetZ, data, false);
    }

    /**
     * {@inheritDoc}
     *
     * <p>When <code>exactOffsets</code> is true, each particle is placed at its
     * own random position within the offsets and sent through a bundle;
     * otherwise the offsets are passed to a single handler call.</p>
     */
    @Override
    public void send(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, Object data, boolean exactOffsets) {
        // Data is validated before the null check on the particle. validateData itself returns
        // false for an unresolved particle, so either guard ends the call, with an error logged
        // for mismatched data.
        if (!this.validateData(data)) return;
        final Particle particle = this.toBukkitParticle();
        if (particle == null) return;

        final Location loc = BukkitAdapter.adapt(location);
        final List<Player> targets = filterByWorld(audience, loc.getWorld());
        // When no player is in the world, no bundle is opened and the handler is never called.
        if (targets.isEmpty()) return;

        if (exactOffsets) {
            try (ParticleBundle bundle = openBundle(targets)) {
                for (int i = 0; i < amount; i++) {
                    // Each axis is moved to center - offset + random * 2 * offset. With x = 10,
                    // offsetX = 2 and a random value of 0.25, the particle lands at 10 - 2 + 0.25
                    // * 4 = 9. Each particle is then added with count 1 and zero offsets, so it is
                    // not spread again.
                    double jx = loc.getX() - offsetX + Numbers.randomDouble() * offsetX * 2.0D;
                    double jy = loc.getY() - offsetY + Numbers.randomDouble() * offsetY * 2.0D;
                    double jz = loc.getZ() - offsetZ + Numbers.randomDouble() * offsetZ * 2.0D;
                    bundle.add(particle, data, jx, jy, jz, 1, 0F, 0F, 0F, speed, true);
                }
            }
            // This return keeps the single-call path below from also running; the try block has
            // already closed the bundle.
            return;
        }

        // Without exact offsets, a single handler call carries the amount and the three offsets.
        handler().sendParticle(targets, particle, data,
            loc.getX(), loc.getY(), loc.getZ(),
            amount, offsetX, offsetY, offsetZ, speed, true);
    }

    /**
     * {@inheritDoc}
     *
     * <p>Each particle is sent with a count of 0 so the direction is used as
     * its velocity, at a random position within the offsets.</p>
     */
    @Override
    public void sendDirectional(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, AbstractVector direction) {
        final Particle particle = this.toBukkitParticle();
        if (particle == null) return;

        final Location loc = BukkitAdapter.adapt(location);
        final List<Player> targets = filterByWorld(audience, loc.getWorld());
        if (targets.isEmpty()) return;

        // The direction is narrowed to float once, outside the loop, and reused for every
        // particle. No data is validated or sent.
        final float dx = (float) direction.getX();
        final float dy = (float) direction.getY();
        final float dz = (float) direction.getZ();

        try (ParticleBundle bundle = openBundle(targets)) {
            for (int i = 0; i < amount; i++) {
                double jx = loc.getX() - offsetX + Numbers.randomDouble() * offsetX * 2.0D;
                double jy = loc.getY() - offsetY + Numbers.randomDouble() * offsetY * 2.0D;
                double jz = loc.getZ() - offsetZ + Numbers.randomDouble() * offsetZ * 2.0D;
                // Positions are jittered as in the exact-offset send, while the offset slots carry
                // the direction.
                bundle.add(particle, null, jx, jy, jz, 0, dx, dy, dz, speed, true);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>The color is passed as the {@code (dx, dy, dz)} offset triple scaled
     * to {@code 0..1}, with a count of 0. The red component is raised to at
     * least {@link Float#MIN_NORMAL}.</p>
     */
    @Override
    public void sendLegacyColored(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, Chroma color) {
        final Particle particle = this.toBukkitParticle();
        if (particle == null) return;

        final Location loc = BukkitAdapter.adapt(location);
        final List<Player> targets = filterByWorld(audience, loc.getWorld());
        if (targets.isEmpty()) return;

        // Each channel becomes a fraction of 255; for example red 255 gives 1.0 and 128 gives
        // about 0.502.
        float r = color.red() / 255f;
        float g = color.green() / 255f;
        float b = color.blue() / 255f;
        if (r < Float.MIN_NORMAL) r = Float.MIN_NORMAL;

        // A speed of zero or below is replaced by 1; for example speed 0 gives 1, while speed 0.5
        // stays 0.5.
        final float extra = speed > 0f ? speed : 1f;

        try (ParticleBundle bundle = openBundle(targets)) {
            for (int i = 0; i < amount; i++) {
                double jx = loc.getX() - offsetX + Numbers.randomDouble() * offsetX * 2.0D;
                double jy = loc.getY() - offsetY + Numbers.randomDouble() * offsetY * 2.0D;
                double jz = loc.getZ() - offsetZ + Numbers.randomDouble() * offsetZ * 2.0D;
                // The r, g, b fractions occupy the offset slots of every bundled particle, and
                // each position gets its own jitter.
                bundle.add(particle, null, jx, jy, jz, 0, r, g, b, extra, true);
            }
        }
    }

    /**
     * HashMap from upper-case names to constants that never remaps an existing key; only the
     * enum's static initializer fills it.
     */
    private static class ParticleHandler extends HashMap<String, BukkitParticle> {

        public void register(BukkitParticle particle) {
            // Registers the constant's own name first and then each alias, each one in both
            // spellings produced by insertAllPermutations.
            insertAllPermutations(particle.toString(), particle);
            for (String alias : particle.getAliases())
                insertAllPermutations(alias, particle);
        }

        private void insertAllPermutations(String name, BukkitParticle particle) {
            // Each name is stored upper-cased and also without underscores; for example
            // "water_bubble" becomes WATER_BUBBLE and WATERBUBBLE. A name with no underscore
            // produces the same key twice, and insert ignores the second.
            insert(name.toUpperCase(), particle);
            insert(name.toUpperCase().replace("_", ""), particle);
        }

        private void insert(String name, BukkitParticle particle) {
            // A key already held by the same constant is skipped quietly. A key held by a
            // different constant is logged and left with the earlier constant, so declaration
            // order settles conflicts.
            if (PARTICLE_ALIASES.containsKey(name)) {
                if (particle == PARTICLE_ALIASES.get(name))
                    return;
                MythicLogger.error("Particle alias " + name + " from particle type " + particle.name() + " is already registered under particle " + PARTICLE_ALIASES.get(name).name());
                return;
            }
            put(name, particle);
        }

    }
}
