/*
 * Collects every non-living entity within a radius of the skill's origin, excluding the caster's
 * own entity. The world handler supplies candidates near the origin, filtered by a not-living
 * predicate, and each one is rechecked by exact squared distance.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(name = "notLivingNearOrigin", aliases = {
  "NLNO", "nonLivingNearOrigin"}, description = "Targets non living entities near origin")
public class NotLivingNearOriginTargeter extends IEntitySelector {
   private PlaceholderDouble radius;

   public NotLivingNearOriginTargeter(SkillExecutor manager, MythicLineConfig config) {
      super(manager, config);
      // The radius is a placeholder, so it can resolve differently on each skill run; it defaults
      // to 5.0.
      this.radius = config.getPlaceholderDouble(new String[]{
        "radius", "r"}, 5.0D, new String[0]);
   }

   @Override
   public Collection<AbstractEntity> getEntities(SkillMetadata data) {
     HashSet<AbstractEntity> targets = new HashSet();
     // The radius is resolved on every call because the placeholder may depend on the metadata;
     // for example, r of 3 gives radiusSq of 9.
     double r = this.radius.get(data);
     double radiusSq = r * r;
     AbstractLocation origin = data.getOrigin();

     for (AbstractEntity abstractEntity : this.getPlugin().getVolatileCodeHandler().getWorldHandler()
       .getEntitiesNearLocation(origin, r, ae -> !ae.isLiving())) {
        // The strict less-than excludes an entity lying exactly at the radius, and the UUID
        // comparison drops the caster.
        if (!abstractEntity.getUniqueId().equals(data.getCaster().getEntity().getUniqueId()) && this.distanceSquared(origin, abstractEntity) < radiusSq) {
           targets.add(abstractEntity);
        }
     }

     return targets;
  }
}
