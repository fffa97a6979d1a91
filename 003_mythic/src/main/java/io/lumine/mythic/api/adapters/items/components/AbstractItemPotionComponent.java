/*
 * Builds a potion's settings from item config: a custom name, a color, a base potion type, a
 * duration scale and a list of effects. Effects come from both the "Potion.Effects" and
 * "PotionEffects" lists. Each entry is either a brace-style line config or a plain "EFFECT
 * DURATION LEVEL" triple. Bad entries are logged and skipped, so one broken line does not stop the
 * rest from loading. apply hands the finished component and the drop metadata to the item stack.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderColor;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.adapters.BukkitPotionEffect;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.potion.PotionType;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AbstractItemPotionComponent implements AbstractItemComponent {
	private PlaceholderString customName;
	private PlaceholderColor potionColor;
	// Potion type like WATER, AWKWARD, etc.
	private PotionType basePotionType;
	private Float durationScale;
	private Collection<BukkitPotionEffect> effects = new ArrayList<>();
	public AbstractItemPotionComponent(MythicItem mythicItem, MythicConfig config) {
		this.customName = config.getPlaceholderString("Potion.Name", null);
		if (config.isSet("Potion.Type")) {
			final var typeName = config.getString("Potion.Type");
			try {
				// The name is upper-cased and the namespace prefix stripped, so
				// "minecraft:strong_healing" becomes STRONG_HEALING. An unknown name is logged and
				// leaves basePotionType null.
				this.basePotionType = PotionType.valueOf(typeName.toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
			} catch (IllegalArgumentException ex) {
				MythicLogger.errorItemConfig(mythicItem, config, "Invalid Potion.Type '" + typeName + "'");
			}
		}
		if (config.isSet("Potion.DurationScale")) {
			this.durationScale = config.getFloat("Potion.DurationScale");
			// A negative scale is clamped, so -0.5 becomes 0 after the error is logged.
			if (this.durationScale < 0) {
				MythicLogger.errorItemConfig(mythicItem, config, "Potion.DurationScale cannot be less than 0, using 0 instead");
				this.durationScale = 0F;
			}
		}
		// Options.Color is read first only to serve as the fallback. Potion.Color wins when set,
		// and otherwise the Options.Color value, rebuilt from its string form, is kept.
		this.potionColor = config.getPlaceholderColor("Options.Color", null);
		this.potionColor = config.getPlaceholderColor("Potion.Color", this.potionColor == null ? null : this.potionColor.toString());

		var in = config.getStringList("Potion.Effects");
		// Potion.Effects entries come first, followed by the PotionEffects entries.
		in.addAll(config.getStringList("PotionEffects"));

		for (var line : in) {
			// A line with a brace is parsed as a line config. Defaults are 60 duration, level 0,
			// no ambient particles, with particles and with an icon.
			if (line.contains("{")) {
				final var foodEffectConfig = MythicLineConfigImpl.of(line);
				final var foodEffectType = foodEffectConfig.getKey();
				final var foodEffectDuration = foodEffectConfig.getInteger(new String[]{"duration", "d"}, 60);
				final var foodEffectLevel = foodEffectConfig.getInteger(new String[]{"level", "lvl", "l"}, 0);
				final var ambientParticles = foodEffectConfig.getBoolean(new String[]{"ambientparticles", "ambient", "a"}, false);
				final var hasParticles = foodEffectConfig.getBoolean(new String[]{"hasparticles", "particles", "p"}, true);
				final var hasIcon = foodEffectConfig.getBoolean(new String[]{"hasicon", "icon", "i"}, true);
				final var effect = new BukkitPotionEffect(foodEffectType, foodEffectDuration, foodEffectLevel, ambientParticles, hasParticles, hasIcon);
				this.effects.add(effect);
				continue;
			}
			try {
				// A plain line needs at least three space-separated tokens, and any extra tokens
				// are ignored. For example, "speed 200 1" gives SPEED with duration 200 and level
				// 1, with ambient, particles and icon all true.
				String[] sp = line.split(" ");
				if (sp.length < 3) {
					MythicLogger.errorItemConfig(mythicItem, config, "A potion effect is configured incorrectly. Format is 'EFFECT DURATION LEVEL'. Line=" + line);
					continue;
				}
				int duration = Integer.parseInt(sp[1]);
				int level = Integer.parseInt(sp[2]);
				BukkitPotionEffect effect = new BukkitPotionEffect(sp[0].toUpperCase(), duration, level, true, true, true);
				this.effects.add(effect);
			} catch (Throwable ex) {
				MythicLogger.errorItemConfig(mythicItem, config, "A potion effect is configured incorrectly. Format is 'EFFECT DURATION LEVEL'. Line=" + line);
			}
		}
	}
	@Override public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
		itemStack.applyPotionComponent(dropMetadata, this);
	}
}
