package io.lumine.mythic.api.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillTriggers;

/**
 * Lets a mob hear vibrations (sounds of the game) around it; ticked with the mob.
 */
public interface MobEars {

    void tick();

    /**
     * The mob heard a vibration: runs its HEAR skills, triggered by the entity that made the sound
     * (the owner, for a projectile), from where the sound was, with the sound's type and volume as
     * the skill's variables "sound-type" and "volume".
     */
    default void handleDetection(ActiveMob activeMob, AbstractWorld world, AbstractVector sourcePosition,
            AbstractEntity sourceEntity, AbstractEntity triggeringEntity, String soundType, float volume) {
        // The triggering entity (for a projectile, its owner) is used first. Only when it is null
        // does the entity that made the sound become the trigger.
        AbstractEntity trigger = triggeringEntity != null ? triggeringEntity : sourceEntity;
        // The skill's origin is where the sound was, not where the mob stands.
        AbstractLocation origin = new AbstractLocation(world, sourcePosition.getX(), sourcePosition.getY(), sourcePosition.getZ());
        // Not run as sync. The consumer puts sound-type and volume into the metadata's variables
        // before the HEAR skills use it.
        MythicBukkit.inst().getSkillManager().getEventBus().processTrigger(SkillTriggers.HEAR, activeMob, trigger, origin, false, data -> {
            data.getVariables().putString("sound-type", soundType);
            data.getVariables().putFloat("volume", volume);
        });
    }
}
