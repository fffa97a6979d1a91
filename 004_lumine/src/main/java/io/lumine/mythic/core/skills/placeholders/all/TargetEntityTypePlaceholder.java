package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(
        placeholder = "target.entity_type"
)

/**
 * Returns the EntityType name of your target
 *
 * @see EntityType for a list fo entity type names
 * Example: <target.entity_type>
 * */
public class TargetEntityTypePlaceholder extends EntityNamePlaceholder implements EntityPlaceholder {

    public TargetEntityTypePlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {

    }

    @Override
    public String apply(AbstractEntity entity, String args) {
        // Returns the Bukkit EntityType constant name; the constructor keeps no state.
        return entity.getBukkitEntity().getType().toString();
    }
}
