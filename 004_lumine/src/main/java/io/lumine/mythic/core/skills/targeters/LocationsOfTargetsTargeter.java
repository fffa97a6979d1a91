/*
 * Turns the inherited targets into locations, passes each one through the parent selector's mutate
 * step, and collects the results in a set.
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

@MythicTargeter(author = "Brightwell", name = "locationsOfTargets", aliases = {"locationOfTarget", "LOT"}, description = "Targets the location of the inherited targets"
)
public class LocationsOfTargetsTargeter extends ILocationSelector {

  public LocationsOfTargetsTargeter(SkillExecutor manager, MythicLineConfig mlc) {
    super(manager, mlc);
  }

  @Override
  public Collection<AbstractLocation> getLocations(SkillMetadata data) {
    HashSet<AbstractLocation> targets = new HashSet<>();
    // Entity targets take precedence. Location targets are used only when the entity targets are
    // null, so an empty but non-null entity collection yields an empty result. When both are null,
    // the result is also an empty set.
    if (data.getEntityTargets() == null) {
      if (data.getLocationTargets() != null) {
        for (AbstractLocation location : data.getLocationTargets()) {
          targets.add(mutate(data, location));
        }
      }
    } else {
      for (AbstractEntity entity : data.getEntityTargets()) {
        targets.add(mutate(data, entity.getLocation()));
      }
    }
    return targets;
  }
}
