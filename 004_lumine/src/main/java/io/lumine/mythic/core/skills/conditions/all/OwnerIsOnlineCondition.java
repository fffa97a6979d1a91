/*
 * Passes when the target is an active mob whose stored owner UUID belongs to a player who is
 * online on this server.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.Bukkit;

@MythicCondition(author = "Kestrel", name = "ownerIsOnline", aliases = {}, description = "Checks if the owner of the target mob is online, if the owner is a player")
public class OwnerIsOnlineCondition extends SkillCondition implements IEntityCondition {

    public OwnerIsOnlineCondition(String line, MythicLineConfig mlc) {
        super(line);
    }

    @Override
    public boolean check(AbstractEntity target) {
        ActiveMob activeMob = MythicBukkit.inst().getMobManager().getMythicMobInstance(target);
        // A null instance means the target is not an active mob, and the check fails without
        // reading any owner.
        if (activeMob == null)
            return false;

        // Bukkit.getPlayer by UUID returns null when no online player has that UUID. An offline
        // owner, or an owner UUID of a non-player, therefore yields false.
        if (activeMob.getOwnerUUID().isPresent())
            return Bukkit.getPlayer(activeMob.getOwnerUUID().get()) != null;
        else
            return false;
    }
}
