/*
 * Returns the casting mob's parent entity as a one-element list, or an empty list when the caster
 * is not an ActiveMob or has no parent recorded.
 */
package io.lumine.mythic.core.skills.targeters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;

@MythicTargeter(
        author = "ExampleAuthor",
        name = "parent",
        aliases = "summoner",
        description = "Targets the caster's parent/summoner"
)
public class ParentTargeter extends IEntitySelector {

    public ParentTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        // A raw list is used, and this one instance serves every exit, so callers always receive a
        // mutable ArrayList that is either empty or holds one entry.
        ArrayList targets = Lists.newArrayList();

        SkillCaster skillCaster = data.getCaster();

        if (!(skillCaster instanceof ActiveMob)) {
            return targets;
        }

        ActiveMob am = (ActiveMob) skillCaster;

        // The parent is added exactly as getParent returns it, with no liveness or world check
        // here.
        var maybeEntity = am.getParent();
        if (!maybeEntity.isPresent()) {
            return targets;
        }

        targets.add(maybeEntity.get());

        return targets;
    }
}
