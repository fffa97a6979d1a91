/*
 * Tests whether a dropped item entity's stack type is in a configured set of materials. The
 * constructor splits a comma-separated list, uppercases each name and resolves it through Bukkit's
 * material lookup. Names that cannot be resolved are logged and dropped, and the survivors become
 * an EnumSet that each check tests by membership.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.volatilecode.VolatileEntityType;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

@MythicCondition(author = "Orvel", name = "entityMaterialType", description = "Tests the material type of the target item entity")
public class EntityMaterialTypeCondition extends SkillCondition implements IEntityCondition {
    @MythicField(
            name = "material",
            aliases = {"mat", "m", "type", "types", "t"},
            description = "A list of material types to match"
    )
    protected EnumSet<Material> materials;

    public EntityMaterialTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Uses the condition's inline value when no material option is given.
        String materialNames = mlc.getString(new String[]{"material", "mat", "m", "type", "types", "t"}, null, this.conditionVar);
        Collection<Material> collection = new ArrayList<>();
        if (materialNames != null) {
            for (String materialName : materialNames.split(",")) {
                try {
                    Material material = Material.matchMaterial(materialName.toUpperCase());
                    // unknown names yield null, which EnumSet.copyOf cannot hold
                    if (material == null) {
                        MythicLogger.errorConditionConfig(this, mlc, "Couldn't parse \"" + materialName + "\" as a Material!");
                        continue;
                    }
                    collection.add(material);
                } catch (Exception exception) {
                    MythicLogger.errorConditionConfig(this, mlc, "Couldn't parse \"" + materialName + "\" as a Material!");
                }
            }
        }

        // EnumSet.copyOf throws on an empty plain collection because it cannot tell the enum type,
        // so the empty case uses noneOf instead.
        this.materials = !collection.isEmpty() ? EnumSet.copyOf(collection) : EnumSet.noneOf(Material.class);
    }

    @Override
    public boolean check(AbstractEntity targetEntity) {
        Entity entity = targetEntity.getBukkitEntity();
        // Any other entity type fails before the cast to Item.
        if (entity.getType() != VolatileEntityType.ITEM)
            return false;
        Item item = (Item) entity;
        return this.materials.contains(item.getItemStack().getType());
    }
}
