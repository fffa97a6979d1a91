/*
 * Matches configured item types either against the skill's metadata or against an entity. Both
 * check overloads pass their argument straight to the one matcher created in the constructor, so a
 * single type list serves both uses.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemMatcher;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Vellmor", name = "itemType", aliases = {}, description = "Tests the item type that triggered the skill")
public class ItemTypeCondition extends SkillCondition implements ISkillMetaCondition, IEntityCondition {

    @MythicField(name = "types", aliases = {"types", "type", "t", "material", "mat", "m", "item", "i"}, description = "A list of materials to check")
    private AbstractItemMatcher matcher;

    public ItemTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Created eagerly, in the same way as the matcher in the holding condition.
        matcher = getPlugin().getBootstrap().getItemMatcher(mlc, conditionVar);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        // Which item is tested for the metadata is decided inside the matcher, not here.
        return matcher.matches(meta);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        return matcher.matches(entity);
    }
}
