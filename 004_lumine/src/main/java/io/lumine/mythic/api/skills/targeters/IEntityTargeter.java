package io.lumine.mythic.api.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;

public interface IEntityTargeter extends ISkillTargeter {

    /**
     * The kinds of entities that a targeter can leave out or keep.
     */
    enum TargetFilter {
        SELF, CREATIVE, SPECTATOR, PLAYERS, MOBS, ARMOR_STANDS, NPCS, SAME_FACTION, NOT_LIVING, INVISIBLE, INVULNERABLE;
    }

    /**
     * Whether a kind of entity is left out (IGNORE), kept (INCLUDE) or the only kind kept (ONLY).
     */
    enum TargetMode {
        IGNORE, INCLUDE, ONLY;
    }

    Collection<AbstractEntity> getEntities(SkillMetadata data);

    /**
     * Unless a targeter overrides this, SELF, CREATIVE and SPECTATOR entities are left out and
     * every other kind is kept.
     */
    default TargetMode getFilter(TargetFilter filter) {
        return switch (filter) {
            case SELF, CREATIVE, SPECTATOR -> TargetMode.IGNORE;
            default -> TargetMode.INCLUDE;
        };
    }
}
