/*
 * Defines bullet trackers whose shown text and text opacity a skill can change, plus a lookup that
 * finds the current tracker from skill metadata.
 */
package io.lumine.mythic.core.skills.projectiles.bullet;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;

public interface ITextBulletTracker {

    /**
     * The appropriate way to access the current ITextBulletTracker if directly
     * available.
     */
    public static ITextBulletTracker of(SkillMetadata data) {
        // Prefers the bullet of the projectile tracker that called the skill; otherwise it falls
        // back to a "bullet" metadata entry, and else returns null.
        if (data.getCallingEvent() instanceof ProjectileBulletableTracker
            && ((ProjectileBulletableTracker) data.getCallingEvent()).getBullet() instanceof ITextBulletTracker) {
            var bullet = ((ProjectileBulletableTracker) data.getCallingEvent()).getBullet();
            return (ITextBulletTracker) bullet;
        }
        else if (data.getMetadata("bullet").orElse(null) instanceof ITextBulletTracker bullet) {
            return bullet;
        }

        return null;
    }

    public void setBulletText(String text);

    public void setTextOpacity(int textOpacity, int configuredDuration);

}
