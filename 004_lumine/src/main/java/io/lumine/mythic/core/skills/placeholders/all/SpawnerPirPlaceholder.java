/*
 * Resolves the spawner.pir placeholder to a count of players around the spawner held by the
 * placeholder context. It uses the spawner's scaling range as the search radius and asks the
 * plugin's world handler for every entity near the spawner's location that passes
 * AbstractEntity::isPlayer.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
        placeholder = "spawner.pir"
)
public class SpawnerPirPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder {
    public SpawnerPirPlaceholder(GenericPlaceholder.GenericPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        MythicSpawner spawner = placeholderContext.spawner();
        // Outside a spawner context there is nothing to measure from, so the result is null rather
        // than 0.
        if (spawner == null) return null;

        //get a volatile code handler
        double radius = spawner.getScalingRange();
        var worldHandler = manager.getPlugin().getVolatileCodeHandler().getWorldHandler();

        //count nearby players within (scaling_range) blocks of spawner
        return worldHandler.getEntitiesNearLocation(spawner.getLocation(), radius, AbstractEntity::isPlayer).size();
    }
}
