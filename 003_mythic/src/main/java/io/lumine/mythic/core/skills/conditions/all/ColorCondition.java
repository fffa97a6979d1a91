/*
 * Compares an entity's colour or variant, taken from whichever property its type exposes, with a
 * configured name. check runs checkColor on the calling thread or, on Folia when another thread
 * owns the entity's region, on that entity's scheduler while the caller waits, and reads a null
 * result as false.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.TraderLlama;
import org.bukkit.material.Colorable;

@MythicCondition(author = "Marwen", name = "color", aliases = { "clr" }, description = "Checks for entity's color")
public class ColorCondition extends SkillCondition implements IEntityCondition {

    @MythicField(name = "color", aliases = {"clr", "c"}, description = "The color to check")
    private final PlaceholderString color;
    
    public ColorCondition(String line, MythicLineConfig config) {
        super(line);
        // The placeholder is resolved on each check against the tested entity and defaults to
        // WHITE.
        this.color = config.getPlaceholderString(new String[] { "clr", "color", "c" }, "WHITE");
    }

    @Override
    public boolean check(AbstractEntity e) {
        Entity target = e.getBukkitEntity();

        if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(target)) {
            Boolean result = Schedulers.of(target).supply(() -> checkColor(e, target)).join();
            return result != null ? result : false;
        }
        
        return checkColor(e, target);
    }

    private boolean checkColor(AbstractEntity e, Entity target) {
        // The switch is on the entity type, so each cast matches the type its case label already
        // confirmed.
        return switch (target.getType()) {
            // The property is turned into text with String.valueOf and compared ignoring case, so
            // a configured "chestnut" matches a horse whose colour is CHESTNUT.
            case HORSE -> this.color.get(e).equalsIgnoreCase(String.valueOf(((Horse) target).getColor()));
            case LLAMA -> this.color.get(e).equalsIgnoreCase(String.valueOf(((Llama) target).getColor()));
            case TRADER_LLAMA ->
                    this.color.get(e).equalsIgnoreCase(String.valueOf(((TraderLlama) target).getColor()));
            // Parrots and cats have no dye colour, so their variant or cat type is compared
            // instead.
            case PARROT -> this.color.get(e).equalsIgnoreCase(String.valueOf(((Parrot) target).getVariant()));
            case CAT -> this.color.get(e).equalsIgnoreCase(String.valueOf(((Cat) target).getCatType()));
            // Shulkers and sheep share the Colorable interface, so one cast covers both.
            case SHULKER, SHEEP -> this.color.get(e).equalsIgnoreCase(String.valueOf(((Colorable) target).getColor()));
            // Every other type fails, whatever colour is configured.
            default -> false;
        };
    }
}
