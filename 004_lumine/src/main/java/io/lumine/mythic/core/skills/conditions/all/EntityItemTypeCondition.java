/*
 * Tests whether a dropped item entity matches any entry in a comma-separated list of item types.
 * Each entry is parsed into a material plus an optional custom model number, written as
 * "material:model". The check succeeds on the first entry that matches and fails if the target is
 * not an item entity or the list is empty.
 */
package io.lumine.mythic.core.skills.conditions.all;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.volatilecode.VolatileEntityType;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.List;

import lombok.Data;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

@MythicCondition(author = "Orvel", name = "entityItemType", description = "Tests the item type of the target item entity")
public class EntityItemTypeCondition extends SkillCondition implements IEntityCondition {
    /**
     * Filled once by the constructor. An empty list makes every check fail.
     */
    @MythicField(
            name = "material",
            aliases = {"mat", "m", "type", "types", "t"},
            description = "A list of item types to match"
    )
    protected List<EntityItemTypeCondition.MatchedItem> materials = Lists.newArrayList();

    public EntityItemTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Falls back to the condition's inline value. A null result leaves the list empty.
        String itemStrings = mlc.getString(new String[]{"material", "mat", "m", "type", "types", "t"}, null, this.conditionVar);
        if (itemStrings != null) {
            for (String itemString : itemStrings.split(",")) {
                try {
                    // An entry that throws while parsing is logged and skipped, so the remaining
                    // entries are still added.
                    this.materials.add(new MatchedItem(itemString));
                } catch (Exception exception) {
                    MythicLogger.errorConditionConfig(this, mlc, "Couldn't parse \"" + itemString + "\" as an item!");
                }
            }
        }
    }

    @Override
    public boolean check(AbstractEntity targetEntity) {
        Entity entity = targetEntity.getBukkitEntity();
        // Any other entity type fails before the cast to Item.
        if (entity.getType() != VolatileEntityType.ITEM)
            return false;
        Item item = (Item) entity;
        for (MatchedItem mi : materials)
            if (mi.check(item))
                return true;
        return false;
    }

    /**
     * One parsed list entry. A model of 0 means "match the material only".
     */
    @Data
    private class MatchedItem {
        private final Material material;
        private final int model;

        public MatchedItem(String itemString) {
            // For "stone:5" the material comes from "stone" and the model is 5. A model part that
            // is not a number falls back to 0, which turns the entry into a material-only match.
            if (itemString.contains(":")) {
                String[] split = itemString.split(":");
                // Bukkit's matchMaterial gives null for unknown names, and a null material never
                // equals a stack's type.
                this.material = Material.matchMaterial(split[0]);
                this.model = Numbers.parseInteger(split[1]).orElse(0);
            } else {
                this.material = Material.matchMaterial(itemString);
                this.model = 0;
            }
        }

        public boolean check(Item itemEntity) {
            // Without a model only the stack type is compared.
            if (this.model == 0) {
                return this.material == itemEntity.getItemStack().getType();
            } else {
                ItemStack stack = itemEntity.getItemStack();
                // With a model, the stack must carry item meta, have the same material and have
                // custom model data equal to the model. For "stone:5" a stone stack with model
                // data 5 matches, while plain stone does not.
                if (!stack.hasItemMeta()) {
                    return false;
                } else if (this.material != stack.getType()) {
                    return false;
                }

                return stack.getItemMeta().hasCustomModelData() && stack.getItemMeta().getCustomModelData() == this.model;
            }
        }
    }
}
