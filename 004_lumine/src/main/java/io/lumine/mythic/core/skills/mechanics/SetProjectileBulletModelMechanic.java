/*
 * Changes the model value of the bullet belonging to the projectile that is running the skill. It
 * only acts when the calling event is a ProjectileBulletableTracker. If that tracker has no
 * bullet, the result is INVALID_CONFIG. A bullet that is not item-based is left unchanged but
 * still yields SUCCESS, and any other calling event yields INVALID_TARGET.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.projectiles.ProjectileBullet;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletableTracker;
import io.lumine.mythic.core.skills.projectiles.bullet.IItemBulletTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvin",
        name = "setprojectilebulletmodel",
        description = "Sets the CustomModelData on the current projectile's bullet"
)
public class SetProjectileBulletModelMechanic extends SkillMechanic implements INoTargetSkill {

    /**
     * Defaults to 0. It is resolved on each cast with only the skill metadata, since this mechanic
     * has no target entity.
     */
    @MythicField(
            name = "value",
            aliases = {"v", "model", "m"},
            defValue = "0",
            description = "The value to use for the modification."
    )
    private final PlaceholderInt value;

    public SetProjectileBulletModelMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.value = mlc.getPlaceholderInteger(new String[]{"value", "v", "model", "m"}, 0);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // The calling event, not the caster or a target, decides which projectile's bullet is
        // changed.
        IParentSkill iParentSkill = data.getCallingEvent();
        if (iParentSkill instanceof ProjectileBulletableTracker bulletableTracker) {
            ProjectileBullet.BulletTracker bullet = bulletableTracker.getBullet();
            if (bullet == null) {
                return SkillResult.INVALID_CONFIG;
            }
            if (bullet instanceof IItemBulletTracker itemBulletTracker) {
                itemBulletTracker.setBulletItemModel(this.value.get(data));
            }
            return SkillResult.SUCCESS;
        }
        return SkillResult.INVALID_TARGET;
    }
}
