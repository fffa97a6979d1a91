/*
 * Collects each living entity in the caster's world, except the caster, that stands strictly
 * closer than a fixed radius to at least one inherited target location. The radius is read once
 * from the line config and squared on each call, so every test compares squared distances.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(author = "Brightwell", name = "livingNearTargetLocation", aliases = {"LNTL", "ENTL", "ENT"}, description = "Targets entities near the target location")
public class LivingNearTargetLocationTargeter extends IEntitySelector {

  double radius;

  public LivingNearTargetLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
    super(manager, mlc);
    radius = mlc.getDouble(new String[]{"radius", "r"}, 5);
  }

  @Override
  public Collection<AbstractEntity> getEntities(SkillMetadata data) {
    HashSet<AbstractEntity> targets = new HashSet<>();
    double radiusSq = radius * radius;
    for (AbstractEntity entity : data.getCaster().getEntity().getWorld().getLivingEntities()) {
      if (entity.getUniqueId().equals(data.getCaster().getEntity().getUniqueId())) continue;
      for (AbstractLocation location : data.getLocationTargets()) {
        // Strict less-than excludes an entity exactly at the radius. With the default 5, the
        // squared distance must be under 25.
        if (!(distanceSquared(location, entity) < radiusSq)) {
          continue;
        }
        targets.add(entity);
        // One matching location is enough, so the inner search stops here. The set also keeps an
        // entity from being added twice.
        break;
      }
    }
    return targets;
  }
}
