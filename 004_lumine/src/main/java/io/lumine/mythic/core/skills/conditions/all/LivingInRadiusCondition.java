/*
 * Counts living entities within a sphere around a location and checks the count against a
 * configured range. The skill-metadata path centres the sphere on the caster's entity and resolves
 * the radius with the metadata. The location path resolves the radius without context. Both feed
 * the private overload that does the counting.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(author = "Ashijin", name="livinginradius", aliases={}, description="Matches a range to how many living entities are in the given radius")
public class LivingInRadiusCondition extends SkillCondition implements ISkillMetaCondition, ILocationCondition {

    @MythicField(name="amount", aliases={"a"}, description="The number range to match")
    private final RangedInt amount;
    
    @MythicField(name="radius", aliases={"r"}, description="The radius to check")
    private final PlaceholderDouble radius;
    
    public LivingInRadiusCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Amount defaults to the text "1" and radius to 5 when not given.
        String amountText = mlc.getString(new String[]{"amount", "a"}, "1", this.conditionVar);
        this.amount = new RangedInt(amountText);
        this.radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, "5", this.conditionVar);
    }

    @Override
    public boolean check(SkillMetadata meta) {

        SkillCaster caster = meta.getCaster();
        AbstractLocation location = caster.getEntity().getLocation();

        return check(location, radius.get(meta));
    }

    @Override
    public boolean check(AbstractLocation location) {
        return check(location, radius.get());
    }

    private boolean check(AbstractLocation location, double radius) {
        // Comparing squared distances avoids a square root per entity: radius 5 gives 25, so an
        // entity 4 blocks away (16) counts and one 6 away (36) does not.
        double radiusSq = Math.pow(radius, 2);

        int count = 0;
        for (AbstractEntity entity : getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(location, radius)) {
            // The nearby-entity result is filtered again here, so only living entities inside the
            // sphere count, whatever extra entities the query returns.
            if (!entity.isLiving()) continue;
            if (location.distanceSquared(entity.getLocation()) <= radiusSq) count++;
        }

        return this.amount.equals(count);
    }
}
