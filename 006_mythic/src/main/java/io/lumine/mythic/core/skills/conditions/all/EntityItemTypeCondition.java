/*
 * Tests whether a target entity is a dropped item whose stack matches one of a configured list of
 * materials, optionally narrowed by custom model data. The constructor splits the comma-separated
 * list into MatchedItem entries once. Check rejects entities that are not items, then returns true
 * on the first entry that matches.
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

@MythicCondition(
        author = "Ashijin",
        name = "entityItemType",
        description = "Tests the item type of the target item entity"
)
public class EntityItemTypeCondition
        extends SkillCondition
        implements IEntityCondition {
    @MythicField(
            name = "material",
            aliases = {"mat", "m", "type", "types", "t"},
            description = "A list of item types to match"
    )
    protected List<MatchedItem> materials = Lists.newArrayList();

    public EntityItemTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        String entityTypesStringList = mlc.getString(new String[]{"material", "mat", "m", "type", "types", "t"}, null, conditionVar);

        if (entityTypesStringList != null) {
            for (String entityTypeString : entityTypesStringList.split(",")) {
                try {
                    // An entry that fails to parse is logged and skipped, so the other entries
                    // still load.
                    this.materials.add(new MatchedItem(entityTypeString));
                } catch (Exception exception) {
                    MythicLogger.errorConditionConfig(this, mlc, "Couldn't parse \"" + entityTypeString + "\" as an item!");
                }
            }
        }
    }

    @Override
    public boolean check(AbstractEntity targetEntity) {
        Entity entity = targetEntity.getBukkitEntity();
        // Only item entities can pass; any other entity returns false without looking at the list.
        if(entity.getType() != VolatileEntityType.ITEM)
            return false;
        Item item = (Item)entity;
        for (MatchedItem mi : this.materials)
            if (mi.check(item))
                return true;
        return false;
    }

    /**
     * Represents an item with a specific material type (and model data if relevant)
     */
    @Data
    private class MatchedItem {
        /**
         * Material.matchMaterial returns null for a name it does not recognise, and that leaves an
         * entry whose material equals no stack type.
         */
        private final Material material;
        /**
         * 0 means any model data; a non-zero value also requires the stack's custom model data to
         * equal it.
         */
        private final int model;

        /**
         * Parses this holder from a string
         *
         * @param itemString The string to parse, can be without model data
         */
        public MatchedItem(String itemString) {
            if (itemString.contains(":")) {
                // The form is "name:model", so "stick:5" gives the stick material with model 5; a
                // model part that is not a number gives 0, and the entry then matches by material
                // alone.
                String[] split = itemString.split(":");
                this.material = Material.matchMaterial(split[0]);
                this.model = Numbers.parseInteger(split[1]).orElse(0);
            } else {
                this.material = Material.matchMaterial(itemString);
                this.model = 0;
            }
        }

        /**
         * Tests if an item matches this holder instance
         *
         * @param itemEntity The item to test
         * @return {@code false} if the item does not match this holder, {@code true} if it does
         */
        public boolean check(Item itemEntity) {
            // Model 0 compares the material only, without reading item meta.
            if (this.model == 0)
                return this.material == itemEntity.getItemStack().getType();
            ItemStack stack = itemEntity.getItemStack();
            // A stack without meta cannot carry custom model data, so it fails a match that needs
            // a model.
            if (!stack.hasItemMeta())
                return false;
            if (this.material != stack.getType())
                return false;
            return stack.getItemMeta().hasCustomModelData() && stack.getItemMeta().getCustomModelData() == this.model;
        }
    }
}
