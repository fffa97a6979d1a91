/*
 * Builds a potion's name, color and effect list from config, then hands itself to the item stack
 * adapter on apply. Effect lines come from both Potion.Effects and PotionEffects. A line that
 * contains a brace is parsed as a keyed line config; any other line is read as a space-separated
 * EFFECT DURATION LEVEL triple. Bad lines are logged and skipped.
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

import lombok.Data;

@Data
public class AbstractItemPotionComponent implements AbstractItemComponent {
    private PlaceholderString customName;
    private PlaceholderColor potionColor;
    /**
     * Starts empty, so a config with no effect lines gives an empty collection rather than null.
     */
    private Collection<BukkitPotionEffect> effects = new ArrayList<>();

    public AbstractItemPotionComponent(MythicItem item, MythicConfig c) {
        this.customName = c.getPlaceholderString("Potion.Name", null);
        // Options.Color is read first, and its text becomes the default for Potion.Color.
        // Potion.Color therefore overrides it, and Options.Color remains the fallback.
        this.potionColor = c.getPlaceholderColor("Options.Color", null);
        this.potionColor = c.getPlaceholderColor("Potion.Color", potionColor == null ? null : potionColor.toString());

        final Collection<String> in = c.getStringList("Potion.Effects");
        // Lines from both keys are merged, Potion.Effects lines first, without removing
        // duplicates.
        in.addAll(c.getStringList("PotionEffects"));

        for (String line : in) {
            // Any brace selects the keyed form. Options that are not set default to duration 60,
            // level 0, ambient off, and particles and icon on.
            if (line.contains("{")) {
                final MythicLineConfigImpl foodEffectConfig = MythicLineConfigImpl.of(line);
                final String foodEffectType = foodEffectConfig.getKey();
                final int foodEffectDuration = foodEffectConfig.getInteger(new String[]{"duration", "d"}, 60);
                final int foodEffectLevel = foodEffectConfig.getInteger(new String[]{"level", "lvl", "l"}, 0);
                final boolean ambientParticles = foodEffectConfig.getBoolean(new String[]{"ambientparticles", "ambient", "a"}, false);
                final boolean hasParticles = foodEffectConfig.getBoolean(new String[]{"hasparticles", "particles", "p"}, true);
                final boolean hasIcon = foodEffectConfig.getBoolean(new String[]{"hasicon", "icon", "i"}, true);
                final BukkitPotionEffect effect = new BukkitPotionEffect(foodEffectType, foodEffectDuration, foodEffectLevel, ambientParticles, hasParticles, hasIcon);
                this.effects.add(effect);
            } else {
                try {
                    // Splits on single spaces, so "speed 200 1" becomes SPEED with duration 200,
                    // level 1, and ambient, particles and icon all true. Tokens after the third
                    // are ignored. A double space produces an empty token that fails integer
                    // parsing.
                    final String[] sp = line.split(" ");
                    if (sp.length < 3) {
                        MythicLogger.errorItemConfig(item, c, "A potion effect is configured incorrectly. Format is 'EFFECT DURATION LEVEL'. Line=" + line);
                    } else {
                        final int duration = Integer.parseInt(sp[1]);
                        final int level = Integer.parseInt(sp[2]);
                        final BukkitPotionEffect effect = new BukkitPotionEffect(sp[0].toUpperCase(), duration, level, true, true, true);
                        this.effects.add(effect);
                    }
                } catch (Throwable ex) {
                    MythicLogger.errorItemConfig(item, c, "A potion effect is configured incorrectly. Format is 'EFFECT DURATION LEVEL'. Line=" + line);
                }
            }
        }
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyPotionComponent(dropMetadata, this);
    }
}
