/*
 * Contract for a region shape that returns entities near an origin, optionally narrowed by an
 * extra predicate; the implementations shown treat a null predicate as no extra filter.
 */
package io.lumine.mythic.core.skills.targeters.shapes;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;
import java.util.function.Predicate;

public interface ITargeterShape {
    Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin);
    Collection<AbstractEntity> getEntities(SkillMetadata data, AbstractLocation origin, Predicate<AbstractEntity> extraFilter);
}
