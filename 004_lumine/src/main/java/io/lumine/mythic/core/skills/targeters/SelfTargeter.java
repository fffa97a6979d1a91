/*
 * Resolves the target set to the caster's own entity only, held in a new single-element set built
 * on each call, and sets targetAll in the constructor.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(author = "Ashijin", name = "self", aliases = {}, description = "Targets the caster")
public class SelfTargeter extends IEntitySelector {

    public SelfTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
        // Assigned after the superclass constructor runs, so this value is the one the selector
        // ends up with.
        this.targetAll = true;
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        HashSet<AbstractEntity> targets = new HashSet<>();
        // HashSet accepts null, so if getEntity() returns null the result holds one null element
        // rather than being empty.
        targets.add(data.getCaster().getEntity());
        return targets;
    }
}
