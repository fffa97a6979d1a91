/*
 * Passes only when the target is an active mob that records a parent, the parent entity can be
 * looked up, and that parent is neither dead nor invalid.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

@MythicCondition(
        author   = "Kestrel",
        name     = "isParentAlive",
        aliases  = { "parentAlive" },
        version  = "5.6",
        description = "Tests if the target mob's parent is alive"
)
public class IsParentAliveCondition extends SkillCondition implements IEntityCondition {

    public IsParentAliveCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(target);
        // Not a mob or no parent -> false.
        if (am == null || !am.getParentUUID().isPresent()) return false;

        // A stored parent UUID alone is not enough; when getParent yields no entity, the check
        // fails.
        var maybeParent = am.getParent();
        if (!maybeParent.isPresent()) return false;
        AbstractEntity parent = maybeParent.get();

        // isDead and isValid are checked together, so a parent that is alive but no longer valid
        // still fails.
        return !parent.isDead() && parent.isValid();
    }
}
