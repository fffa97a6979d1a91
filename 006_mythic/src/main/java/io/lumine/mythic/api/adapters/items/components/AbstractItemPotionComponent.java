/*
 * Reads an item's potion settings from its config and hands them to the item stack when the item
 * is built. The constructor resolves a display name, a color and a list of effects gathered from
 * both Potion.Effects and PotionEffects. Potion.Color overrides Options.Color. Each effect line is
 * parsed in either a keyed line-config form or a plain space-separated form, and bad short-form
 * lines are logged against the item and skipped. apply forwards the finished component to the item
 * stack's potion handler.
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
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Component for giving an item a potion effect.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AbstractItemPotionComponent implements AbstractItemComponent {
    private PlaceholderString customName;
    private PlaceholderColor potionColor;
    /**
     * Filled only by the constructor; it starts empty so an item with no effect lines yields an
     * empty collection rather than null.
     */
    private Collection<BukkitPotionEffect> effects = new ArrayList<>();

    public AbstractItemPotionComponent(MythicItem mythicItem, MythicConfig config) {
        this.customName = config.getPlaceholderString("Potion.Name", null);
        this.potionColor = config.getPlaceholderColor("Options.Color", null);

        // Potion.Color takes precedence, falling back to Options.Color
        this.potionColor = config.getPlaceholderColor("Potion.Color", this.potionColor == null ? null : potionColor.toString());

        // Both keys are merged into one list, so effects from Potion.Effects come first, then
        // those from PotionEffects; duplicates are kept as separate effects.
        Collection<String> in = config.getStringList("Potion.Effects");
        in.addAll(config.getStringList("PotionEffects"));

        for (String line : in) {
            // Any brace selects the keyed form, parsed by MythicLineConfigImpl; its key is the
            // effect type, and each missing option falls back to the default given below.
            if (line.contains("{")) {
                // Line config format
                MythicLineConfigImpl foodEffectConfig = MythicLineConfigImpl.of(line);
                String foodEffectType = foodEffectConfig.getKey();
                // Keyed-form defaults are duration 60 and level 0, with ambient particles off and
                // particles and icon on.
                int foodEffectDuration = foodEffectConfig.getInteger(new String[]{"duration", "d"}, 60);
                int foodEffectLevel = foodEffectConfig.getInteger(new String[]{"level", "lvl", "l"}, 0);
                boolean ambientParticles = foodEffectConfig.getBoolean(new String[]{"ambientparticles", "ambient", "a"}, false);
                boolean hasParticles = foodEffectConfig.getBoolean(new String[]{"hasparticles", "particles", "p"}, true);
                boolean hasIcon = foodEffectConfig.getBoolean(new String[]{"hasicon", "icon", "i"}, true);

                BukkitPotionEffect effect = new BukkitPotionEffect(foodEffectType, foodEffectDuration, foodEffectLevel, ambientParticles, hasParticles, hasIcon);
                effects.add(effect);

            } else {
                // Space-separated format: EFFECT DURATION LEVEL
                try {

                    String[] sp = line.split(" ");
                    // Fewer than three tokens cannot supply type, duration and level, and tokens
                    // past the third are ignored. For example, "SPEED 200" is logged and skipped,
                    // while "speed 200 1" becomes SPEED for 200 at level 1. Splitting is on single
                    // spaces, so "SPEED  200 1" yields an empty second token and fails to parse.
                    if (sp.length < 3) {
                        MythicLogger.errorItemConfig(mythicItem, config, "A potion effect is configured incorrectly. Format is 'EFFECT DURATION LEVEL'. Line=" + line);
                        continue;
                    }
                    int duration = Integer.parseInt(sp[1]);
                    int level = Integer.parseInt(sp[2]);
                    // The short form sets ambient, particles and icon all to true, unlike the
                    // keyed form's defaults.
                    BukkitPotionEffect effect = new BukkitPotionEffect(sp[0].toUpperCase(), duration, level, true, true, true);
                    effects.add(effect);
                } catch (Throwable ex) {
                    // Catches any failure, such as a non-numeric duration, so one bad line is
                    // logged and the remaining lines still load.
                    MythicLogger.errorItemConfig(mythicItem, config, "A potion effect is configured incorrectly. Format is 'EFFECT DURATION LEVEL'. Line=" + line);
                }
            }
        }
    }

    @Override
    public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyPotionComponent(dropMetadata, this);
    }
}
