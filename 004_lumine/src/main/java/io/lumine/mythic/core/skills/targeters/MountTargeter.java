/*
 * Resolves a skill target to the casting mob's mount. Casters that are not mobs, mobs without a
 * mount and mounts that are dead all yield an empty set; otherwise the result is a one-element set
 * holding the mount's entity.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

@MythicTargeter(
        author = "ExampleAuthor",
        name = "mount",
        aliases = {},
        description = "Targets the mob's configured mount"
)
public class MountTargeter extends IEntitySelector {

    public MountTargeter(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        if (!(data.getCaster() instanceof ActiveMob))
            return Collections.emptySet();

        ActiveMob am = (ActiveMob)data.getCaster();
        // The mount is optional for each mob, and isDead is checked so that the skill never lands
        // on a mount that has already died.
        Optional<ActiveMob> mount = am.getMount();
        if (!mount.isPresent() || mount.get().isDead())
            return Collections.emptySet();

        return Collections.singleton(mount.get().getEntity());
    }
}
