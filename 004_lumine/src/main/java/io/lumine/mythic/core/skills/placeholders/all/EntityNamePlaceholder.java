package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.utils.lib.lang3.text.WordUtils;

/**
 * Resolves a name for an entity: the player name for players, otherwise the
 * entity's name, falling back to the capitalized entity type name.
 *
 */
@Deprecated(forRemoval = true)
public class EntityNamePlaceholder {

    /**
     * The order matters: a player's own name comes first, then any entity name, then the
     * capitalized type name. A null entity gives "Unknown".
     */
    protected String getName(AbstractEntity entity) {
        if (entity == null) {
            return "Unknown";
        }

        if (entity.isPlayer()) {
            return entity.asPlayer().getName();
        }

        if (entity.getName() != null) {
            return entity.getName();
        }

        return WordUtils.capitalize(entity.getBukkitEntity().getType().getName());
    }

}
