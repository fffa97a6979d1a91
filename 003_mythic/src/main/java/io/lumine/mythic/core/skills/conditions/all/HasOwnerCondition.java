/*
 * Passes when the target has an owner. Dropped item entities use their own owner field, while
 * other targets must be active Mythic mob instances with an owner UUID set; anything else fails.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Item;

@MythicCondition(author = "Tamsel", name = "hasOwner", aliases = {}, description = "Tests if the target mob has an owner")
public class HasOwnerCondition extends SkillCondition implements IEntityCondition {

    public HasOwnerCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        if(target.getBukkitEntity() instanceof Item) {
            Item item = (Item) target.getBukkitEntity();
            return item.getOwner() != null;
        }

        // Entities that are not Mythic mob instances have no tracked owner and fail at the null
        // check below.
        ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(target);

        if(am == null)
            return false;

        return am.getOwnerUUID().isPresent();
    }
}
