package io.lumine.mythic.core.skills.projectiles;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

/**
 * A flying projectile as its bullet sees it: where it is, how it moves, and its bullet. Bullets
 * follow it every tick, and what they bind to it ends with it.
 */
public interface ProjectileBulletableTracker extends IParentSkill, TerminableConsumer {

    SkillMetadata getData();

    PlaceholderContext getContext();

    /**
     * In Projectile trackers this is null until projectileStart sets it.
     */
    AbstractLocation getCurrentLocation();

    AbstractLocation getPreviousLocation();

    AbstractVector getCurrentVelocity();

    /**
     * Length of the velocity per step, used to keep speed when the direction changes.
     */
    double getVelocityMagnitude();

    /**
     * How many ticks the projectile has flown.
     */
    int getTimesRan();

    ProjectileBullet.BulletTracker getBullet();

    /**
     * Once true it stays true; a tracker that has ended is not started again.
     */
    boolean hasTerminated();

    void terminate();
}
