/*
 * Parses the display, visual-effect, pity, damage, placement and bonus options that item-producing
 * drops share from one drop config line, and scales item amounts by the dropping player's Fortune
 * level. Only the two-argument constructor reads these options; the amount-taking constructors
 * pass straight to Drop. Subclasses pass a rolled amount to rollBonuses, which calls
 * getFortuneMultiplier only when fortuneMod is positive and the drop's cause is a player.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.numbers.RandomDouble;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.glow.GlowColor;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Optional;

import lombok.Getter;

/**
 * Base for drops that produce items, holding the shared item display,
 * pity and bonus options.
 */
public abstract class ItemDrop extends Drop {
	/**
	 * An empty Optional means the key was absent from the line, so callers can tell an unset
	 * option apart from an explicit false.
	 */
	@Getter protected Optional<Boolean> lootsplosionEnabled;
	@Getter protected Optional<Boolean> clientSideDropsEnabled;
	@Getter protected Optional<Boolean> hologramNameEnabled;

	@Getter protected Optional<Boolean> itemGlowEnabled;
	@Getter protected Optional<Boolean> itemBeamEnabled;
	@Getter protected Optional<Boolean> itemVFXEnabled;
	@Getter protected GlowColor itemGlow = null;
	@Getter protected Chroma itemBeam = null;

	@Getter protected String itemVfxMaterial;
	@Getter protected int itemVfxData;
	@Getter protected String itemVfxModel;
	@Getter protected long pityModifier;
	@Getter protected boolean resetPity;
	@Getter protected String pityCategory;
	@Getter protected double minDamage;
	@Getter protected int requiredPlacement;

	/**
	 * Billboard mode of the floating item display.
	 */
	@Getter protected String displayBillboarding;

	/**
	 * Brightness of the item display.
	 */
	@Getter protected int displayBrightness;

	/**
	 * Generic color for VFX
	 */
	@Getter protected String vfxColor;

	/**
	 * Scales the range of the Fortune roll; at 0 or below, rollBonuses returns the amount
	 * unchanged.
	 */
	protected double fortuneMod = 0.0;
	@SuppressWarnings("unused")
    protected double lootingMod = 0.0;

	public ItemDrop(String line, MythicLineConfig config) {
		super(line, config);

		// Advanced Drop Options
		this.lootsplosionEnabled = Optional.ofNullable(config.getBooleanNullable(new String[]{"lootsplosion", "lootsplosionenabled", "ls"}));
		this.clientSideDropsEnabled = Optional.ofNullable(config.getBooleanNullable(new String[]{"clientsidedrops", "clientsidedropsenabled", "csd"}));
		this.hologramNameEnabled = Optional.ofNullable(config.getBooleanNullable(new String[]{"hologramname", "hologramnameenabled", "hn"}));
		this.itemGlowEnabled = Optional.ofNullable(config.getBooleanNullable(new String[]{"itemglow", "itemglowenabled", "ig"}));

		// Any exception from GlowColor.valueOf is logged with its stack trace, and itemGlow keeps
		// its null.
		final String glowColor = config.getString(new String[]{"itemglowcolor", "glowcolor", "gc"}, null);
		if (glowColor != null) {
			try {
				this.itemGlow = GlowColor.valueOf(glowColor);
			} catch (Throwable ex) {
				MythicLogger.errorDropConfig(this, config, "Invalid ItemGlow Color specified");
				ex.printStackTrace();
			}
		}
		this.itemBeamEnabled = Optional.ofNullable(config.getBooleanNullable(new String[]{"itembeam", "itembeamenabled", "ib"}));
		final Chroma beamColor = config.getColor(new String[]{
				"itembeamcolor",
				"beamColor",
				"bc"
		}, null);
		if (beamColor != null) {
			try {
				this.itemBeam = beamColor;
			} catch (Throwable ex) {
				MythicLogger.errorDropConfig(this, config, "Invalid BeamColor Color specified");
			}
		}

		this.itemVFXEnabled = Optional.ofNullable(config.getBooleanNullable(new String[]{"itemvfx", "ivfx", "vfx"}));
        this.itemVfxMaterial = config.getString(new String[]{"vfxmaterial", "vfxmat", "vfxm"}, null);
        this.itemVfxData = config.getInteger(new String[]{"vfxdata", "vfxd"}, 0);
		// The model placeholder is resolved once here, without drop metadata, so itemVfxModel
		// holds a fixed string.
		final PlaceholderString modelString = config.getPlaceholderString(new String[] { "vfxmodel", "vfxitemmodel" }, null);
		if (modelString != null)
			this.itemVfxModel = modelString.get();
		this.vfxColor = config.getString(new String[]{"vfxcolor", "vfxc", "color"}, null);

		this.pityModifier = config.getLong(new String[]{"pitymodifier", "pitymod", "pmod"}, 0L);
		this.resetPity = config.getBoolean(new String[]{"resetpity", "resetp", "rp"}, false);
		// Defaults are pity category "DEFAULT", a min damage of 0, and Integer.MAX_VALUE as the
		// required placement.
		this.pityCategory = config.getString(new String[]{ "pcategory", "pitycategory", "category" }, "DEFAULT");
        this.minDamage = config.getDouble(new String[]{"damage", "mindamage", "min"}, 0d);
        this.requiredPlacement = config.getInteger(new String[]{"top", "placement", "required"}, Integer.MAX_VALUE);

		this.displayBillboarding = config.getString(new String[]{"billboarding", "billboard", "bill"}, "VERTICAL");
		this.displayBrightness = config.getInteger(new String[]{"brightness", "bright", "b"}, 0);

		boolean fortune = config.getBoolean("fortune", false);
		// An explicit fortunemod wins; otherwise the fortune flag picks 1.0 or 0.0, so
		// fortune=true alone gives the plain weighted roll.
		this.fortuneMod = config.getDouble(new String[]{"fortunemod"}, fortune ? 1.0 : 0.0);
		boolean looting = config.getBoolean("looting", false);
		this.lootingMod = config.getDouble(new String[]{"lootingmod"}, looting ? 1.0 : 0.0);
	}

	/**
	 * Skips all option parsing, so Optionals and strings stay null, numbers stay 0 and fortuneMod
	 * stays 0.0, which means rollBonuses never changes amounts for drops built this way.
	 */
	public ItemDrop(String line, MythicLineConfig config, double amount) {
		super(line, config, amount);
	}

	public ItemDrop(String line, MythicLineConfig config, RandomDouble amount) {
		super(line, config, amount);
	}

	protected int rollBonuses(DropMetadata meta, int amount) {
		// Returns the amount as rolled when bonuses are off, the drop has no cause, or the cause
		// is not a player.
		if (fortuneMod <= 0 || meta.getCause().isEmpty()) return amount;
		AbstractEntity cause = meta.getCause().get();
		if (!cause.isPlayer()) return amount;
		AbstractPlayer player = cause.asPlayer();
		// Take Fortune level and then roll for weighted modifier
		int fortuneLevel = player.getFortuneLevel();
		return getFortuneMultiplier(fortuneLevel) * amount;
	}

	protected int getFortuneMultiplier(int fortuneLevel) {
		if (fortuneLevel <= 0) return 1;

		// Weights are 2 for no bonus and 1 per Fortune level for each bonus step. With
		// fortuneLevel 3 and fortuneMod 1.0, totalWeight is 5 and randomWeight falls in 0..4: 0 or
		// 1 gives 1 (40%), while 2, 3 and 4 give multipliers 2, 3 and 4.
		int baseWeight = 2; // For +0 bonus
		int totalWeight = baseWeight + fortuneLevel; // Each +1 gets a weight of 1

		// Roll a weighted random number
		int randomWeight = Numbers.floor(Math.random() * totalWeight * fortuneMod);

		if (randomWeight < baseWeight) {
			return 1; // No bonus
		} else {
			return 2 + (randomWeight - baseWeight);
		}
	}
}
