/*
 * Maps particle names from skill configuration to the server's Particle constants and sends those
 * particles to players. Each constant is built by register at class load. register resolves the
 * server constant through resolve, which picks old or new names by server version, and appends the
 * instance to VALUES in declaration order. The static block then keys every value's name and
 * aliases into PARTICLE_ALIASES and adds any server particles still unmapped. get reads that map,
 * and parseDataOptions turns config options into a per-send data supplier that validateData
 * checks. The send methods keep only players in the location's world before handing positions to
 * the volatile particle handler, either directly or through a ParticleBundle.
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
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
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
import org.jetbrains.annotations.NotNull;

/**
 * Instances are created only here, through the private constructor called by register and
 * registerUnmapped, so each name maps to one shared instance and comparisons such as this == FLASH
 * are by identity.
 */
public final class BukkitParticle implements AbstractParticle {

	/**
	 * Holds every instance in creation order: the declared constants first, then those added by
	 * registerUnmapped. It must be declared above the constants, because static fields initialise
	 * in textual order and register appends to it while each constant is being built; placed lower
	 * it would still be null at that point.
	 */
	private static final List<BukkitParticle> VALUES = new ArrayList<>();

	/**
	 * register takes the internal name, the name handed to resolve, and any aliases. Each name and
	 * alias later becomes two lookup keys, upper-cased with and without underscores, so
	 * "explosion_normal" is found as EXPLOSION_NORMAL or EXPLOSIONNORMAL.
	 */
	public static final BukkitParticle POOF = register("POOF", "poof", "explosion_normal", "explode", "explosion_small");
	public static final BukkitParticle EXPLOSION = register("EXPLOSION", "explosion", "explosion_large", "largeexplode", "largeexplosion");
	public static final BukkitParticle EXPLOSION_EMITTER = register("EXPLOSION_EMITTER", "explosion_emitter", "explosion_huge", "hugeexplode", "hugeexplosion");
	public static final BukkitParticle FIREWORK = register("FIREWORK", "firework", "fireworks", "fireworks_spark", "fireworksspark");
	public static final BukkitParticle BUBBLE = register("BUBBLE", "bubble", "water_bubble");
	public static final BukkitParticle SPLASH = register("SPLASH", "splash", "water_splash");
	public static final BukkitParticle FISHING = register("FISHING", "fishing", "water_wake", "wake");
	public static final BukkitParticle UNDERWATER = register("UNDERWATER", "underwater", "suspended");
	public static final BukkitParticle SUSPENDED_DEPTH = register("SUSPENDED_DEPTH", "suspended_depth", "depthsuspend");
	public static final BukkitParticle CRIT = register("CRIT", "crit");
	public static final BukkitParticle ENCHANTED_HIT = register("ENCHANTED_HIT", "enchanted_hit", "crit_magic", "magiccrit");
	public static final BukkitParticle SMOKE = register("SMOKE", "smoke", "smoke_normal");
	public static final BukkitParticle LARGE_SMOKE = register("LARGE_SMOKE", "large_smoke", "smoke_large", "largesmoke");
	public static final BukkitParticle EFFECT = register("EFFECT", "effect", "spell");
	public static final BukkitParticle INSTANT_EFFECT = register("INSTANT_EFFECT", "instant_effect", "spell_instant", "instant_spell");
	public static final BukkitParticle ENTITY_EFFECT = register("ENTITY_EFFECT", "entity_effect", "spell_mob", "mob_spell");
	/**
	 * "ambient_entity_effect" resolves to ENTITY_EFFECT on 1.20.5 and later, so on those servers
	 * this constant and ENTITY_EFFECT wrap the same server particle while keeping separate lookup
	 * names.
	 */
	public static final BukkitParticle SPELL_MOB_AMBIENT = register("SPELL_MOB_AMBIENT", "ambient_entity_effect", "mob_spell_ambient", "spell_mob_ambient");
	public static final BukkitParticle WITCH = register("WITCH", "witch", "spell_witch", "witch_magic");
	public static final BukkitParticle DRIPPING_WATER = register("DRIPPING_WATER", "dripping_water", "drip_water", "dripwater");
	public static final BukkitParticle DRIPPING_LAVA = register("DRIPPING_LAVA", "dripping_lava", "drip_lava", "driplava");
	public static final BukkitParticle ANGRY_VILLAGER = register("ANGRY_VILLAGER", "angry_villager", "villager_angry", "angryvillager");
	public static final BukkitParticle HAPPY_VILLAGER = register("HAPPY_VILLAGER", "happy_villager", "villager_happy", "happyvillager");
	public static final BukkitParticle MYCELIUM = register("MYCELIUM", "mycelium", "town_aura", "townaura");
	public static final BukkitParticle NOTE = register("NOTE", "note");
	public static final BukkitParticle PORTAL = register("PORTAL", "portal");
	public static final BukkitParticle ENCHANT = register("ENCHANT", "enchant", "enchantment_table", "enchantmenttable", "enchantingtable");
	public static final BukkitParticle FLAME = register("FLAME", "flame");
	public static final BukkitParticle LAVA = register("LAVA", "lava");
	public static final BukkitParticle CLOUD = register("CLOUD", "cloud");
	public static final BukkitParticle DUST = register("DUST", "dust", "red_dust", "reddust", "redstone");
	public static final BukkitParticle ITEM_SNOWBALL = register("ITEM_SNOWBALL", "item_snowball", "snowball", "snowballpoof");
	public static final BukkitParticle ITEM_SLIME = register("ITEM_SLIME", "item_slime", "slime");
	public static final BukkitParticle HEART = register("HEART", "heart");
	public static final BukkitParticle BARRIER = register("BARRIER", "barrier");
	/**
	 * "item_crack" appears twice among the aliases; on the second pass insert finds the key
	 * already bound to this same particle and returns without logging.
	 */
	public static final BukkitParticle ITEM = register("ITEM", "item", "item_crack", "icon_crack", "item_crack", "itemcrack");
	/**
	 * The second argument is the lookup name, so "block" is what resolve maps to a server
	 * constant, while "block_crack" stays reachable as an alias.
	 */
	public static final BukkitParticle BLOCK = register("BLOCK", "block", "block_crack", "blockcrack");
	/**
	 * Names with no case in resolve go straight to Particle.valueOf. When the running server lacks
	 * that constant, resolve yields null; get still returns the constant, but requiresData reports
	 * false and every send method returns without sending.
	 */
	public static final BukkitParticle BLOCK_DUST = register("BLOCK_DUST", "block_dust", "block_dust", "blockdust");
	/**
	 * Here "rain" is what is passed to resolve, whose "RAIN" case picks the server's constant
	 * name by version.
	 */
	public static final BukkitParticle RAIN = register("RAIN", "rain", "rain", "droplet");
	public static final BukkitParticle ELDER_GUARDIAN = register("ELDER_GUARDIAN", "elder_guardian", "mob_appearance", "mobappearance");
	public static final BukkitParticle DRAGON_BREATH = register("DRAGON_BREATH", "dragon_breath", "dragonbreath");
	public static final BukkitParticle END_ROD = register("END_ROD", "end_rod", "endrod");
	public static final BukkitParticle DAMAGE_INDICATOR = register("DAMAGE_INDICATOR", "damage_indicator", "damageindicator");
	public static final BukkitParticle SWEEP_ATTACK = register("SWEEP_ATTACK", "sweep_attack", "sweepattack");
	public static final BukkitParticle FALLING_DUST = register("FALLING_DUST", "falling_dust", "fallingdust");
	public static final BukkitParticle TOTEM_OF_UNDYING = register("TOTEM_OF_UNDYING", "totem_of_undying", "totem");
	public static final BukkitParticle SPIT = register("SPIT", "spit");
	public static final BukkitParticle SQUID_INK = register("SQUID_INK", "squid_ink", "squidink");
	public static final BukkitParticle BUBBLE_POP = register("BUBBLE_POP", "bubble_pop", "bubblepop");
	public static final BukkitParticle CURRENT_DOWN = register("CURRENT_DOWN", "current_down", "currentdown");
	public static final BukkitParticle BUBBLE_COLUMN_UP = register("BUBBLE_COLUMN_UP", "bubble_column_up", "bubblecolumn", "bubble_column");
	public static final BukkitParticle NAUTILUS = register("NAUTILUS", "nautilus");
	public static final BukkitParticle DOLPHIN = register("DOLPHIN", "dolphin");
	public static final BukkitParticle COMPOSTER = register("COMPOSTER", "composter");
	public static final BukkitParticle FALLING_LAVA = register("FALLING_LAVA", "falling_lava", "fallinglava");
	public static final BukkitParticle FALLING_WATER = register("FALLING_WATER", "falling_water", "fallingwater");
	public static final BukkitParticle FLASH = register("FLASH", "flash");
	public static final BukkitParticle LANDING_LAVA = register("LANDING_LAVA", "landing_lava", "landinglava");
	public static final BukkitParticle SNEEZE = register("SNEEZE", "sneeze");
	public static final BukkitParticle SNOWFLAKE = register("SNOWFLAKE", "snowflake");
	/**
	 * Several spellings are accepted here; "campfire_cozy" alone yields the keys CAMPFIRE_COZY and
	 * CAMPFIRECOZY.
	 */
	public static final BukkitParticle CAMPFIRE_COSY_SMOKE = register("CAMPFIRE_COSY_SMOKE", "campfire_cosy_smoke", "campfire_cosy", "campfire_cozy_smoke", "campfire_cozy", "campfire");
	public static final BukkitParticle CAMPFIRE_SIGNAL_SMOKE = register("CAMPFIRE_SIGNAL_SMOKE", "campfire_signal_smoke", "campfire_signal");
	public static final BukkitParticle DRIPPING_HONEY = register("DRIPPING_HONEY", "dripping_honey", "drippinghoney");
	public static final BukkitParticle FALLING_HONEY = register("FALLING_HONEY", "falling_honey", "fallinghoney");
	public static final BukkitParticle FALLING_NECTAR = register("FALLING_NECTAR", "falling_nectar", "fallingnectar");
	public static final BukkitParticle LANDING_HONEY = register("LANDING_HONEY", "landing_honey", "landinghoney");
	public static final BukkitParticle ASH = register("ASH", "ash");
	public static final BukkitParticle WHITE_ASH = register("WHITE_ASH", "white_ash");
	public static final BukkitParticle CRIMSON_SPORE = register("CRIMSON_SPORE", "crimson_spore", "crimson_spores", "crimsonspore", "crimsonspores");
	public static final BukkitParticle SOUL_FIRE_FLAME = register("SOUL_FIRE_FLAME", "soul_fire_flame", "soulfireflame", "soulfire", "soulflame");
	public static final BukkitParticle WARPED_SPORE = register("WARPED_SPORE", "warped_spore", "warped_spores", "warpedspore", "warpedspores");
	public static final BukkitParticle DRIPPING_OBSIDIAN_TEAR = register("DRIPPING_OBSIDIAN_TEAR", "dripping_obsidian_tear", "dropping_obsidian_tear", "drippingobsidiantear");
	public static final BukkitParticle FALLING_OBSIDIAN_TEAR = register("FALLING_OBSIDIAN_TEAR", "falling_obsidian_tear", "fallingobsidiantear");
	public static final BukkitParticle LANDING_OBSIDIAN_TEAR = register("LANDING_OBSIDIAN_TEAR", "landing_obsidian_tear", "landingobsidiantear");
	public static final BukkitParticle SOUL = register("SOUL", "soul");
	public static final BukkitParticle DRIPPING_DRIPSTONE_LAVA = register("DRIPPING_DRIPSTONE_LAVA", "dripping_dripstone_lava", "dropping_dripstone_lava");
	public static final BukkitParticle DRIPPING_DRIPSTONE_WATER = register("DRIPPING_DRIPSTONE_WATER", "dripping_dripstone_water", "dropping_dripstone_water");
	/**
	 * The server particle behind this constant takes a DustTransition, which parseDataOptions
	 * builds from two colours and a size.
	 */
	public static final BukkitParticle DUST_COLOR_TRANSITION = register("DUST_COLOR_TRANSITION", "dust_color_transition", "dustcolortransition", "dustcolor");
	public static final BukkitParticle ELECTRIC_SPARK = register("ELECTRIC_SPARK", "electric_spark", "electricspark", "spark");
	public static final BukkitParticle FALLING_DRIPSTONE_LAVA = register("FALLING_DRIPSTONE_LAVA", "falling_dripstone_lava");
	public static final BukkitParticle FALLING_DRIPSTONE_WATER = register("FALLING_DRIPSTONE_WATER", "falling_dripstone_water");
	public static final BukkitParticle GLOW = register("GLOW", "glow");
	public static final BukkitParticle GLOW_SQUID_INK = register("GLOW_SQUID_INK", "glow_squid_ink", "glowingink", "glowink", "glowsquid");
	public static final BukkitParticle LIGHT = register("LIGHT", "light");
	public static final BukkitParticle REVERSE_PORTAL = register("REVERSE_PORTAL", "reverse_portal");
	public static final BukkitParticle SCRAPE = register("SCRAPE", "scrape");
	public static final BukkitParticle SMALL_FLAME = register("SMALL_FLAME", "small_flame");
	public static final BukkitParticle VIBRATION = register("VIBRATION", "vibration");
	public static final BukkitParticle WAX_OFF = register("WAX_OFF", "wax_off");
	public static final BukkitParticle WAX_ON = register("WAX_ON", "wax_on");
	public static final BukkitParticle FALLING_SPORE_BLOSSOM = register("FALLING_SPORE_BLOSSOM", "falling_spore_blossom");
	public static final BukkitParticle SPORE_BLOSSOM_AIR = register("SPORE_BLOSSOM_AIR", "spore_blossom_air");
	public static final BukkitParticle BLOCK_MARKER = register("BLOCK_MARKER", "block_marker");
	public static final BukkitParticle SCULK_SOUL = register("SCULK_SOUL", "sculk_soul");
	public static final BukkitParticle SHRIEK = register("SHRIEK", "shriek");
	public static final BukkitParticle SCULK_CHARGE = register("SCULK_CHARGE", "sculk_charge");
	public static final BukkitParticle SCULK_CHARGE_POP = register("SCULK_CHARGE_POP", "sculk_charge_pop");
	public static final BukkitParticle SONIC_BOOM = register("SONIC_BOOM", "sonic_boom");
	public static final BukkitParticle CHERRY_LEAVES = register("CHERRY_LEAVES", "cherry_leaves");
	public static final BukkitParticle EGG_CRACK = register("EGG_CRACK", "egg_crack");
	public static final BukkitParticle WHITE_SMOKE = register("WHITE_SMOKE", "white_smoke");
	public static final BukkitParticle DUST_PLUME = register("DUST_PLUME", "dust_plume");
	public static final BukkitParticle GUST = register("GUST", "gust");
	public static final BukkitParticle GUST_EMITTER_SMALL = register("GUST_EMITTER_SMALL", "gust_emitter_small");
	public static final BukkitParticle GUST_EMITTER_LARGE = register("GUST_EMITTER_LARGE", "gust_emitter_large", "large_gust");
	public static final BukkitParticle SMALL_GUST = register("SMALL_GUST", "small_gust", "gust_small");
	public static final BukkitParticle TRIAL_SPAWNER_DETECTION = register("TRIAL_SPAWNER_DETECTION", "trial_spawner_detection");
	public static final BukkitParticle TRIAL_SPAWNER_DETECTION_OMINOUS = register("TRIAL_SPAWNER_DETECTION_OMINOUS", "trial_spawner_detection_ominous");
	public static final BukkitParticle TRIAL_OMEN = register("TRIAL_OMEN", "trial_omen");
	public static final BukkitParticle DUST_PILLAR = register("DUST_PILLAR", "dust_pillar");
	public static final BukkitParticle VAULT_CONNECTION = register("VAULT_CONNECTION", "vault_connection");
	public static final BukkitParticle OMINOUS_SPAWNING = register("OMINOUS_SPAWNING", "ominous_spawning");
	public static final BukkitParticle RAID_OMEN = register("RAID_OMEN", "raid_omen");
	public static final BukkitParticle INFESTED = register("INFESTED", "infested");
	public static final BukkitParticle BLOCK_CRUMBLE = register("BLOCK_CRUMBLE", "block_crumble");
	public static final BukkitParticle TRAIL = register("TRAIL", "trail");
	public static final BukkitParticle PALE_OAK_LEAVES = register("PALE_OAK_LEAVES", "pale_oak_leaves");
	public static final BukkitParticle TINTED_LEAVES = register("TINTED_LEAVES", "tinted_leaves");
	public static final BukkitParticle FIREFLY = register("FIREFLY", "firefly");
	public static final BukkitParticle COPPER_FIRE_FLAME = register("COPPER_FIRE_FLAME", "copper_fire_flame");

	// Aliases support
	private static final ParticleHandler PARTICLE_ALIASES = new ParticleHandler();
	static {
		// Register aliases
		for (BukkitParticle particle : BukkitParticle.values())
			PARTICLE_ALIASES.register(particle);

		// Register the server particles that have no mapping yet
		registerUnmapped();
	}

	// Internal stuff
	@Getter private final Particle bukkitParticle;
    /**
     * Internal name, taken from the first argument of register or, for unmapped particles, from
     * the server constant's name; name() and toString() return it, and ParticleHandler keys it
     * alongside the aliases. The field above holds the resolved server particle, or null when
     * resolve found none.
     */
    private final String name;
    @Getter private final String[] aliases;

	/**
	 * Resolves the server particle once, at class load, so each constant's bukkitParticle is fixed
	 * for the life of the server. It only appends to VALUES; aliases are keyed later by the static
	 * block, since PARTICLE_ALIASES is declared below the constants and is still null while they
	 * are built.
	 */
	private static BukkitParticle register(String name, String bukkitName, String... aliases) {
		BukkitParticle particle = new BukkitParticle(name, resolve(bukkitName), aliases);
		VALUES.add(particle);
		return particle;
	}

    /**
     * Any particles without mappings will be registered using their base names
     */
    private static void registerUnmapped() {
        // Collects the server particles already claimed by a declared constant. Null results from
        // resolve are skipped, and a set is used because several constants can resolve to the same
        // server particle.
        Set<Particle> mapped = new HashSet<>();
        for (BukkitParticle particle : VALUES) {
            if (particle.bukkitParticle != null)
                mapped.add(particle.bukkitParticle);
        }

        // Each server particle not yet claimed, other than those whose names start with LEGACY_,
        // gets a new instance named after its constant with no aliases, and is keyed at once. An
        // unclaimed constant named X_Y would be found as X_Y or XY; if either key is already held
        // by another particle, insert logs an error and keeps the earlier entry.
        for (Particle bukkitParticle : Particle.values()) {
            if (!mapped.contains(bukkitParticle) && !bukkitParticle.name().startsWith("LEGACY_")) {
                BukkitParticle particle = new BukkitParticle(bukkitParticle.name(), bukkitParticle);
                VALUES.add(particle);
                PARTICLE_ALIASES.register(particle);
            }
        }
    }

	/**
	 * Returns a read-only view of VALUES, not a copy, so it includes the unmapped particles added
	 * by the static block and reflects the list as it stands.
	 */
	public static Collection<BukkitParticle> values() {
		return Collections.unmodifiableList(VALUES);
	}

	/**
	 * The key is upper-cased before lookup, and both underscored and underscore-free forms were
	 * registered, so "soul_fire_flame", "SoulFireFlame" and the alias "soulflame" all find
	 * SOUL_FIRE_FLAME. An unknown key logs a config error and falls back to CLOUD rather than
	 * returning null. A key matching a constant whose server particle is null is returned as is,
	 * without an error, and a null key throws from toUpperCase.
	 */
	public static BukkitParticle get(final String key) {
		final BukkitParticle particle = PARTICLE_ALIASES.getOrDefault(key.toUpperCase(), null);
		if (particle == null) {
			MythicLogger.errorGenericConfig("Particle '" + key + "' is not supported by this version");
			return CLOUD;
		}
		return particle;
	}

    /**
     * Unmapped particles call this with no aliases, which yields an empty array, so
     * ParticleHandler.register keys only their name.
     */
    private BukkitParticle(String name, Particle bukkitParticle, String... aliases) {
        this.name = name;
        this.bukkitParticle = bukkitParticle;
        this.aliases = aliases;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

	/**
	 * Upper-cases the name and, for particles renamed in 1.20.5, picks the new or the old server
	 * name by running version; any other name is looked up unchanged. valueOf throws
	 * IllegalArgumentException when the server has no such constant, and that case becomes null.
	 * For example, "smoke" resolves to SMOKE on 1.20.5 and later and to SMOKE_NORMAL before that.
	 */
	private static Particle resolve(String bukkitName) {
	    try {
            return switch (bukkitName.toUpperCase()) {
                // On a server before 1.20.5 this case resolves POOF to EXPLOSION_NORMAL, so the
                // POOF constant and its "explosion_normal" alias reach the same server particle on
                // either side of the rename.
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
                // Unlike the other cases, the newer branch does not keep the looked-up name: the
                // ambient variant folds into ENTITY_EFFECT, so it shares its server particle with
                // the ENTITY_EFFECT constant.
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
                // Names outside the cases above are upper-cased and passed to valueOf as they are,
                // so "soul_fire_flame" becomes SOUL_FIRE_FLAME.
                default -> Particle.valueOf(bukkitName.toUpperCase());
            };
        } catch (IllegalArgumentException ex) {
	        // A null result marks the particle as unavailable on this server, and callers check
	        // for it before sending.
	        return null;
        }
    }

	public Particle toBukkitParticle() {
		return bukkitParticle;
	}

	@Override
	public boolean requiresData() {
		Particle particle = this.toBukkitParticle();
		if (particle == null) return false;
		return !particle.getDataType().equals(Void.class);
	}

	@Override
	public boolean validateData(Object obj) {
		Particle particle = this.toBukkitParticle();
		if (particle.getDataType().equals(Void.class)) {
			MythicLogger.error("Could not send particle: particle data is void.");
			return false;
		}
		if (particle.getDataType().equals(ItemStack.class)) {
			if (obj instanceof ItemStack) {
				return true;
			}
			MythicLogger.error("Could not send particle: particle {0} data must be ItemStack.", particle.getKey());
			return false;
		}
		if (particle.getDataType() == BlockData.class) {
			if (obj instanceof BlockData) {
				return true;
			}
			MythicLogger.error("Could not send particle: particle {0} data must be BlockData.", particle.getKey());
			return false;
		}
		if (particle.getDataType() == MaterialData.class) {
			if (obj instanceof MaterialData) {
				return true;
			}
			MythicLogger.error("Could not send particle: particle {0} data must be MaterialData.", particle.getKey());
			return false;
		}
		if (particle.getDataType() == Color.class) {
			if (obj instanceof Color) {
				return true;
			}
			MythicLogger.error("Could not send particle: particle {0} data must be Color.", particle.getKey());
			return false;
		}
		if (particle.getDataType() == Particle.DustOptions.class) {
			if (obj instanceof Particle.DustOptions) {
				return true;
			}
			MythicLogger.error("Could not send particle: particle {0} data must be DustOptions.", particle.getKey());
			return false;
		}
		if (particle.getDataType() == Particle.DustTransition.class) {
			if (obj instanceof Particle.DustTransition) {
				return true;
			}
			MythicLogger.error("Could not send particle: particle {0} data must be DustTransition.", particle.getKey());
			return false;
		}
		// Data types not listed above pass without any check of obj.
		return true;
	}

	@Override
	@SuppressWarnings("deprecation")
	public Function<PlaceholderMeta, Object> parseDataOptions(MythicLineConfig config) {
		Particle particle = this.toBukkitParticle();
		if (particle == null) return null;
		if (particle.getDataType().equals(ItemStack.class)) {
			// The ItemStack and BlockData branches both read the material from "material" or "m",
			// defaulting to STONE, and match it upper-cased.
			String strMaterial = config.getString(new String[] {"material","m"},"STONE");
			try {
				// The material is matched right away, so an unknown material throws here and the
				// catch falls back to STONE.
				Material material = Objects.requireNonNull(Material.matchMaterial(strMaterial.toUpperCase()));
				// The material is captured once, and a new ItemStack is created on every call of
				// the returned function.
				return data -> new ItemStack(material);
			} catch (Exception e) {
				return data -> new ItemStack(Material.STONE);
			}
		} else if (particle.getDataType().equals(BlockData.class)) {
			String strMaterial = config.getString(new String[] {"material","m"},"STONE");
			try {
				// Here the material is matched right away, and an unknown material throws so the
				// catch falls back to STONE.
				Material material = Objects.requireNonNull(Material.matchMaterial(strMaterial.toUpperCase()));
				// createBlockData runs on each call of the supplier, so each send gets a fresh
				// BlockData.
				return data -> Bukkit.getServer().createBlockData(material);
			} catch (Exception e) {
				return data -> Bukkit.getServer().createBlockData(Material.STONE);
			}
		} else if (particle.getDataType().equals(MaterialData.class)) {
			String strMaterial = config.getString(new String[] {"material","m"},"STONE");
			try {
				Material material = Objects.requireNonNull(Material.matchMaterial(strMaterial.toUpperCase()));
				return data -> material.getData();
			} catch (Exception e) {
				return data -> Material.STONE.getData();
			}
		} else if (particle.getDataType().equals(Color.class)) {
			@NotNull
			PlaceholderColor color = config.getPlaceholderColor(new String[] {"color", "c"}, this == BukkitParticle.FLASH ? "#FFFFFF" : "#FF0000");
			return data -> color.get(data).toBukkitColor();
		}
		else if (particle.getDataType().equals(Particle.DustOptions.class)) {
			@NotNull
			PlaceholderColor color = config.getPlaceholderColor(new String[] {"color", "c"}, "#FF0000");
			@NotNull
			PlaceholderFloat size = config.getPlaceholderFloat(new String[] {"size"}, 1);
			// Size comes from "size" and defaults to 1. Both it and the colour are placeholders,
			// resolved on each call.
			return data -> (new Particle.DustOptions(color.get(data).toBukkitColor(), size.get(data)));
		}
		else if (particle.getDataType().equals(Particle.DustTransition.class)) {
			@NotNull
			PlaceholderColor color1 = config.getPlaceholderColor(new String[] {"color", "c", "color1", "c1", "fromcolor", "fc"}, "#FF0000");
			@NotNull
			PlaceholderColor color2 = config.getPlaceholderColor(new String[] {"color2", "c2", "tocolor", "tc"}, "#0000FF");
			@NotNull
			PlaceholderFloat size = config.getPlaceholderFloat(new String[] {"size"}, 1);
			return data -> (new Particle.DustTransition(color1.get(data).toBukkitColor(), color2.get(data).toBukkitColor(), size.get(data)));
		}
		else {
			// Any Throwable here is swallowed, so if the Spell class cannot be used, control falls
			// through to the particle checks below rather than failing the whole parse.
			try {
				// Particle.Spell may be missing on older servers
				if (particle.getDataType().equals(Particle.Spell.class)) {
					@NotNull
					PlaceholderColor color = config.getPlaceholderColor(new String[] {"color", "c"}, "#FF0000");
					@NotNull
					PlaceholderFloat power = config.getPlaceholderFloat(new String[] {"power", "p"}, 1);
                    // Power comes from "power" or "p" and defaults to 1.
                    return data -> (new Particle.Spell(color.get(data).toBukkitColor(), power.get(data)));
				}
			} catch (Throwable e) {
			}
		}

		// Rotation in degrees, converted to radians when positive
		if (particle == Particle.SCULK_CHARGE || particle == Particle.SCULK_CHARGE_POP) {
			// For example, r=90 gives (90/180)·π ≈ 1.5708, while r=0 or r=-45 passes through
			// unchanged, so negative values are used as given. The value is fixed at parse time.
			double r = config.getDouble(new String[] {"rotation", "rot", "r"}, 0);
			double rotation = r > 0 ? (r / 180) * Math.PI : r;
            return data -> rotation;
		}

		if (particle == Particle.SHRIEK) {
            // The literal boxes to an Integer, so the supplier yields Integer 0.
            return data -> 0;
		}

		if (particle == Particle.DRAGON_BREATH) {
            // Here the literal is 0f, so the supplier yields a Float rather than an Integer.
            return data -> 0f;
		}

		// The Trail type is referenced inside a try that catches Throwable, so where it cannot be
		// used the method returns null.
		try {
			if (particle.getDataType().equals(Particle.Trail.class)) {
				// The target option, default "@target", names a targeter that is resolved once
				// here, and an unknown targeter makes the method return null. Duration comes from
				// "duration" or "d" and defaults to 100.
				String source = config.getString(new String[] {"target", "t", "source", "src"}, "@target");
				PlaceholderColor color = config.getPlaceholderColor(new String[] {"color", "c"}, "#FF0000");
				PlaceholderInt duration = config.getPlaceholderInteger(new String[] {"duration", "d"}, 100);

				SkillTargeter targeter = MythicBukkit.inst().getSkillManager().getTargeter(source);
				if (targeter == null) return null;
                // At send time only a SkillMetadata argument yields a Trail. The targeter's
                // location for that skill is adapted to a Bukkit Location and becomes the trail's
                // target, with colour and duration resolved against the same meta; any other
                // argument gives null data.
                return data -> {
                    if (data instanceof SkillMetadata skillMetadata) {
                        AbstractLocation loc = MythicBukkit.inst().getSkillManager().getLocationTarget(targeter, skillMetadata);
                        var bloc = BukkitAdapter.adapt(loc);
                        return new Particle.Trail(bloc, color.get(data).toBukkitColor(), duration.get(data));
                    }
                    return null;
                };
			}
		} catch (Throwable e) {
			return null;
		}

		// Data types with no branch above, and particles that take no data, reach here and get no
		// supplier.
		return null;
	}

	// --- bundling helpers ---

	private static VolatileParticleHandler handler() {
		// Fetched from the plugin on every call rather than cached, so each call sees whatever
		// handler the plugin holds at that moment.
		return MythicBukkit.inst().getVolatileCodeHandler().getParticleHandler();
	}

	private static int bundleSize() {
		// Read from the configuration on each call, so a changed setting applies to the next
		// bundle opened.
		return MythicBukkit.inst().getConfiguration().getParticleBundleSize();
	}

	/**
	 * Every caller opens the bundle in a try-with-resources block after checking that targets is
	 * non-empty, so it is closed once all particles are added, even if adding throws.
	 */
	private static ParticleBundle openBundle(List<Player> targets) {
		var h = handler();
		// when bundling is disabled, particles are sent one by one
		return MythicBukkit.inst().getConfiguration().isParticleBundleEnabled()
				? h.openBundle(targets, bundleSize()) : ParticleBundle.direct(h, targets);
	}

	/**
	 * Adapts each audience member to a Bukkit Player and keeps those whose world equals the given
	 * one, preserving audience order. An empty audience, or one with nobody in that world, yields
	 * an empty list.
	 */
	private static List<Player> filterByWorld(Collection<AbstractPlayer> audience, World world) {
		List<Player> out = new ArrayList<>(audience.size());
		for (var e : audience) {
			Player p = BukkitAdapter.adapt(e.asPlayer());
			if (p.getWorld().equals(world)) out.add(p);
		}
		return out;
	}

	@Override
	public void send(AbstractLocation location) {
		// Sends a single particle with no offset, speed or data to every online player in the
		// location's world. Unlike the collection overloads, it does not stop on an empty audience
		// and passes an empty list to the handler.
		Particle particle = this.toBukkitParticle();
		if (particle == null) return;
		Location loc = BukkitAdapter.adapt(location);
		List<Player> audience = new ArrayList<>(Bukkit.getOnlinePlayers().size());
		for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld().equals(loc.getWorld())) audience.add(p);
		handler().sendParticle(audience, particle, null, loc.getX(), loc.getY(), loc.getZ(), 1, 0f, 0f, 0f, 0f, /*exactOffset=*/true);
	}

	@Override
	public void send(AbstractPlayer audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ) {
		Particle particle = this.toBukkitParticle();
		if (particle == null) return;
		Location loc = BukkitAdapter.adapt(location);
		// The audience's Bukkit entity is cast to Player, and nothing is sent if that player is in
		// another world.
		Player player = (Player) audience.getBukkitEntity();
		if (!player.getWorld().equals(loc.getWorld())) return;
		handler().sendParticle(Collections.singletonList(player), particle, null, loc.getX(), loc.getY(), loc.getZ(), amount, offsetX, offsetY, offsetZ, speed, /*exactOffset=*/true);
	}

	@Override
	public void send(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ) {
		Particle particle = this.toBukkitParticle();
		if (particle == null) return;
		Location loc = BukkitAdapter.adapt(location);
		// No data is sent, and the filtered list goes to the handler even when it is empty.
		handler().sendParticle(filterByWorld(audience, loc.getWorld()), particle, null,
				loc.getX(), loc.getY(), loc.getZ(), amount, offsetX, offsetY, offsetZ, speed, /*exactOffset=*/true);
	}

	@Override
	public void send(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, Object obj) {
		// Passes symmetric as false, so amount and offsets reach the handler as one spread.
		send(audience, location, speed, amount, offsetX, offsetY, offsetZ, obj, false);
	}

	/**
	 * Sends a particle carrying data to the players in the location's world. When {@code symmetric}
	 * is set, every particle is jittered within the offsets and sent through a {@link ParticleBundle};
	 * otherwise the offsets and amount are handed to the particle handler as one spread.
	 */
	public void send(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, Object obj, boolean symmetric) {

			// The null-particle check comes first, because validateData needs a resolved
			// particle.
			Particle particle = this.toBukkitParticle();
			if (particle == null) return;

			// validateData logs its own error, so a rejected obj simply stops the send.
			if (!validateData(obj)) {
				return;
			}

			Location loc = BukkitAdapter.adapt(location);
			List<Player> targets = filterByWorld(audience, loc.getWorld());
			// Returning here avoids opening a bundle or calling the handler when nobody in the
			// world would see the particle.
			if (targets.isEmpty()) return;

			if (symmetric) {
				// jitter each particle's position within the offsets and add them one at a time
				try (var bundle = openBundle(targets)) {
					// An amount of zero or less adds nothing, although the bundle is still opened
					// and closed.
					for (int i = 0; i < amount; i++) {
						// X, Y and Z are spread evenly across centre ± offset. For example, x=10 and
						// offsetX=2 gives values from 8 up to 12.
						double jx = loc.getX() - offsetX + (Numbers.randomDouble() * offsetX * 2);
						double jy = loc.getY() - offsetY + (Numbers.randomDouble() * offsetY * 2);
						double jz = loc.getZ() - offsetZ + (Numbers.randomDouble() * offsetZ * 2);
						// Each particle is added with a count of 1 and zero offsets at its
						// jittered point, so all the spread comes from the jitter computed here.
						bundle.add(particle, obj, jx, jy, jz, 1, 0f, 0f, 0f, speed, /*exactOffset=*/true);
					}
				}
			} else {
				// offsets/count passed straight through as one spread
				handler().sendParticle(targets, particle, obj, loc.getX(), loc.getY(), loc.getZ(), amount, offsetX, offsetY, offsetZ, speed, /*exactOffset=*/true);
			}
	}

	@Override
	public void sendDirectional(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, AbstractVector direction) {
		Particle particle = this.toBukkitParticle();
		if (particle == null) return;

		Location loc = BukkitAdapter.adapt(location);
		List<Player> targets = filterByWorld(audience, loc.getWorld());
		if (targets.isEmpty()) return;

		// Position jitter within offset; `direction` is sent in the offset fields with a count of 0,
		// so it is read as the velocity direction, scaled by `speed`.
		float dx = (float) direction.getX();
		// The direction is converted to floats once, and every particle in the loop shares it,
		// differing only in its jittered position.
		float dy = (float) direction.getY();
		float dz = (float) direction.getZ();

		try (var bundle = openBundle(targets)) {
			for (int i = 0; i < amount; i++) {
				// Same jitter as the symmetric send: X, Y and Z are centred.
				double jx = loc.getX() - offsetX + (Numbers.randomDouble() * offsetX * 2);
				double jy = loc.getY() - offsetY + (Numbers.randomDouble() * offsetY * 2);
				double jz = loc.getZ() - offsetZ + (Numbers.randomDouble() * offsetZ * 2);
				bundle.add(particle, null, jx, jy, jz, 0, dx, dy, dz, speed, /*exactOffset=*/true);
			}
		}
	}

	@Override
	public void sendLegacyColored(Collection<AbstractPlayer> audience, AbstractLocation location, float speed, int amount, float offsetX, float offsetY, float offsetZ, Chroma color) {
		Particle particle = this.toBukkitParticle();
		if (particle == null) return;

		Location loc = BukkitAdapter.adapt(location);
		List<Player> targets = filterByWorld(audience, loc.getWorld());
		if (targets.isEmpty()) return;

		// The color is sent as RGB in the offset fields with a count of 0; position jitter is the only
		// per-particle randomness.
		float r = color.red() / 255f;
		// Each channel is scaled from 0–255 into 0–1; for example, the colour (255, 128, 0)
		// becomes r=1.0, g≈0.502, b=0.0.
		float g = color.green() / 255f;
		float b = color.blue() / 255f;
		// For 0–255 input, red falls below Float.MIN_NORMAL only when it is 0, and is then raised
		// to Float.MIN_NORMAL, so red reaches the handler as a tiny positive number rather than 0.
		if (r < Float.MIN_NORMAL) r = Float.MIN_NORMAL;
		// The extra field carries speed when it is positive and 1 otherwise, so a speed of 0 or -2
		// both send 1.
		float extra = speed > 0 ? speed : 1f;
		try (var bundle = openBundle(targets)) {
			for (int i = 0; i < amount; i++) {
				double jx = loc.getX() - offsetX + (Numbers.randomDouble() * offsetX * 2);
				double jy = loc.getY() - offsetY + (Numbers.randomDouble() * offsetY * 2);
				double jz = loc.getZ() - offsetZ + (Numbers.randomDouble() * offsetZ * 2);
				bundle.add(particle, null, jx, jy, jz, 0, r, g, b, extra, /*exactOffset=*/true);
			}
		}
	}

	/**
	 * Lookup table behind get, a HashMap from upper-cased names, with and without underscores, to
	 * instances. Entries are only ever added, and the first particle to claim a key keeps it.
	 */
	private static class ParticleHandler extends HashMap<String, BukkitParticle> {
		public void register(BukkitParticle particle) {
			// The particle's name is keyed before its aliases, and particles are registered in
			// VALUES order, so a clash is decided in favour of the earlier declared particle.
			insertAllPermutations(particle.toString(), particle);
			for (String alias : particle.getAliases()) {
				insertAllPermutations(alias, particle);
			}
		}

		private void insertAllPermutations(String name, BukkitParticle particle) {
			insert(name.toUpperCase(), particle);
			// The underscore-free form is keyed as well; for a name without underscores, such as
			// POOF, both forms are equal and the second insert returns quietly.
			insert(name.toUpperCase().replace("_", ""), particle);
		}

		private void insert(String name, BukkitParticle particle) {
			// Reads the static PARTICLE_ALIASES rather than this map. They are the same object,
			// because it is the only ParticleHandler created and it is assigned before the static
			// block calls register.
			if (BukkitParticle.PARTICLE_ALIASES.containsKey(name)) {
				if (particle == BukkitParticle.PARTICLE_ALIASES.get(name))
					return;

				// A clash with a different particle is logged and the new mapping dropped, so the
				// earlier one stays reachable.
				MythicLogger.error("Particle alias " + name + " from particle type "
						+ particle.name() + " is already registered under particle "
						+ BukkitParticle.PARTICLE_ALIASES.get(name).name());
				return;
			}
            put(name, particle);
		}
    }

}
