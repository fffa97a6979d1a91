package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;

import java.util.Optional;

/**
 * Supplies a SkillCaster for an entity.
 */
@FunctionalInterface
public interface SkillCasterProvider {
    
    /**
     * Attempts to create a SkillCaster for the given entity.
     * 
     * @param entity The entity to create a caster for
     * @return Optional containing the caster if this provider can handle the entity,
     *         or Optional.empty() otherwise
     */
    Optional<SkillCaster> getCaster(AbstractEntity entity);
}
