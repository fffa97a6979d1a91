/*
 * Implements the AI handler as a no-op: both goal methods receive an entity and its AI modifier
 * list and leave the entity unchanged.
 */
package io.lumine.mythic.core.volatilecode.disabled;

import io.lumine.mythic.api.volatilecode.handlers.VolatileAIHandler;

import java.util.List;

import org.bukkit.entity.LivingEntity;

public class VolatileAIHandlerDisabled implements VolatileAIHandler {

    @Override
    public void addPathfinderGoals(LivingEntity entity, List<String> aiMods) {

    }

    @Override
    public void addTargetGoals(LivingEntity entity, List<String> aiMods) {

    }
}
