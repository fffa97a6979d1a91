/*
 * Moves an armor stand's head, body, arms and legs from their current pose towards target poses in
 * equal steps over a set number of ticks. The constructor parses each configured "x,y,z" pose
 * string once into an EulerAngle, wrapping and converting units as the flags say. A limb's target
 * is left null when it is not configured and ignoreEmpty is on. castAtEntity then, on the stand's
 * region, measures the gap between current and target pose and divides it by the duration. It
 * schedules one task per tick that adds that step to every limb with a non-null target.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.util.EulerAngle;

@MythicMechanic(author = "Tamsin Hale", name = "animatearmorstand", aliases = {"animateas", "animas"}, description = "Makes an armor stand assume a pose over a specified time")
public class AnimateArmorStandMechanic extends SkillMechanic implements ITargetedEntitySkill {
    // Resolved per cast in ticks; it sets both the number of scheduled steps and the divisor used
    // for each step.
    @MythicField(name = "duration", aliases = {"d"}, defValue = "1", description = "The duration of the animation in ticks.")
    protected PlaceholderDuration duration;
    // When on, each parsed component above 180 has 360 subtracted once: 270 becomes -90, 180 stays
    // 180 and 540 becomes 180.
    @MythicField(name = "smart", defValue = "true", description = "Whether to apply smart angle conversion.")
    boolean smart;
    // When off, an unconfigured limb gets EulerAngle.ZERO as its target and is animated back to
    // zero; when on, its target stays null and the limb is left alone.
    @MythicField(name = "ignoreEmpty", aliases = {"ie"}, defValue = "true", description = "Whether to ignore empty pose values.")
    boolean ignoreEmpty;
    // When on, pose values are read as degrees and converted with Math.toRadians, since EulerAngle
    // components are radians; when off the numbers are used as given.
    @MythicField(name = "useDegrees", aliases = {"ud"}, defValue = "true", description = "Whether to use degrees for pose values.")
    boolean useDegrees;
    // Raw pose strings, read only in the constructor to fill the pose fields below.
    @MythicField(name = "head", aliases = {"h"}, description = "The pose for the armor stand's head.")
    PlaceholderString head;
    @MythicField(name = "body", aliases = {"b"}, description = "The pose for the armor stand's body.")
    PlaceholderString body;
    @MythicField(name = "leftArm", aliases = {"la"}, description = "The pose for the armor stand's left arm.")
    PlaceholderString leftArm;
    @MythicField(name = "rightArm", aliases = {"ra"}, description = "The pose for the armor stand's right arm.")
    PlaceholderString rightArm;
    @MythicField(name = "leftLeg", aliases = {"ll"}, description = "The pose for the armor stand's left leg.")
    PlaceholderString leftLeg;
    @MythicField(name = "rightLeg", aliases = {"rl"}, description = "The pose for the armor stand's right leg.")
    PlaceholderString rightLeg;
    // Target poses parsed from the strings above; null means the matching limb is not touched
    // during the animation. Every task scheduled in castAtEntity reads these fields and none
    // writes them.
    private EulerAngle headPose;
    private EulerAngle bodyPose;
    private EulerAngle leftArmPose;
    private EulerAngle rightArmPose;
    private EulerAngle leftLegPose;
    private EulerAngle rightLegPose;

    // Each of the six limbs goes through the same steps: split on commas, optional smart wrap,
    // optional degree conversion, then store. Wrapping runs before conversion, so its 180 and 360
    // bounds apply to the raw numbers even when useDegrees is off.
    public AnimateArmorStandMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // The default of "1" tick applies the whole change in a single step one tick after the
        // cast.
        duration = mlc.getPlaceholderDuration(new String[]{"duration", "d"}, DurationUnit.TICKS, "1");
        smart = mlc.getBoolean(new String[]{"smart"}, true);
        ignoreEmpty = mlc.getBoolean(new String[]{"ignoreempty", "ie"}, true);
        useDegrees = mlc.getBoolean(new String[]{"usedegrees", "ud"}, true);
        head = mlc.getPlaceholderString(new String[]{"head", "h"}, null);
        body = mlc.getPlaceholderString(new String[]{"body", "b"}, null);
        leftArm = mlc.getPlaceholderString(new String[]{"leftarm", "la"}, null);
        rightArm = mlc.getPlaceholderString(new String[]{"rightarm", "ra"}, null);
        leftLeg = mlc.getPlaceholderString(new String[]{"leftleg", "ll"}, null);
        rightLeg = mlc.getPlaceholderString(new String[]{"rightleg", "rl"}, null);

        // Poses are given as "x,y,z"; smart mode maps angles above 180 into the negative range
        if (this.head != null) {
            // The string is resolved here with get() and no skill metadata, so every cast of this
            // mechanic uses the same angles. It must hold three comma-separated numbers; fewer
            // parts or a part that is not a number makes the constructor throw.
            String[] split = this.head.get().split(",");
            double x = Double.valueOf(split[0]);
            double y = Double.valueOf(split[1]);
            double z = Double.valueOf(split[2]);
            if (smart) {
                // Example with smart and useDegrees on: "90,270,0" becomes 90, -90, 0 and then
                // about 1.571, -1.571, 0 radians.
                if (x > 180) {
                    x = x - 360;
                }
                if (y > 180) {
                    y = y - 360;
                }
                if (z > 180) {
                    z = z - 360;
                }
            }
            if (useDegrees) {
                x = Math.toRadians(x);
                y = Math.toRadians(y);
                z = Math.toRadians(z);
            }
            this.headPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                this.headPose = EulerAngle.ZERO;
            }
        }
        // The body, arms and legs below repeat the head's parsing exactly, each filling its own
        // pose field.
        if (this.body != null) {
            String[] split = this.body.get().split(",");
            double x = Double.valueOf(split[0]);
            double y = Double.valueOf(split[1]);
            double z = Double.valueOf(split[2]);
            if (smart) {
                if (x > 180) {
                    x = x - 360;
                }
                if (y > 180) {
                    y = y - 360;
                }
                if (z > 180) {
                    z = z - 360;
                }
            }
            if (useDegrees) {
                x = Math.toRadians(x);
                y = Math.toRadians(y);
                z = Math.toRadians(z);
            }
            this.bodyPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                this.bodyPose = EulerAngle.ZERO;
            }
        }
        if (this.leftArm != null) {
            String[] split = this.leftArm.get().split(",");
            double x = Double.valueOf(split[0]);
            double y = Double.valueOf(split[1]);
            double z = Double.valueOf(split[2]);
            if (smart) {
                if (x > 180) {
                    x = x - 360;
                }
                if (y > 180) {
                    y = y - 360;
                }
                if (z > 180) {
                    z = z - 360;
                }
            }
            if (useDegrees) {
                x = Math.toRadians(x);
                y = Math.toRadians(y);
                z = Math.toRadians(z);
            }
            this.leftArmPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                this.leftArmPose = EulerAngle.ZERO;
            }
        }
        if (this.rightArm != null) {
            String[] split = this.rightArm.get().split(",");
            double x = Double.valueOf(split[0]);
            double y = Double.valueOf(split[1]);
            double z = Double.valueOf(split[2]);
            if (smart) {
                if (x > 180) {
                    x = x - 360;
                }
                if (y > 180) {
                    y = y - 360;
                }
                if (z > 180) {
                    z = z - 360;
                }
            }
            if (useDegrees) {
                x = Math.toRadians(x);
                y = Math.toRadians(y);
                z = Math.toRadians(z);
            }
            this.rightArmPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                this.rightArmPose = EulerAngle.ZERO;
            }
        }
        if (this.leftLeg != null) {
            String[] split = this.leftLeg.get().split(",");
            double x = Double.valueOf(split[0]);
            double y = Double.valueOf(split[1]);
            double z = Double.valueOf(split[2]);
            if (smart) {
                if (x > 180) {
                    x = x - 360;
                }
                if (y > 180) {
                    y = y - 360;
                }
                if (z > 180) {
                    z = z - 360;
                }
            }
            if (useDegrees) {
                x = Math.toRadians(x);
                y = Math.toRadians(y);
                z = Math.toRadians(z);
            }
            this.leftLegPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                this.leftLegPose = EulerAngle.ZERO;
            }
        }
        if (this.rightLeg != null) {
            String[] split = this.rightLeg.get().split(",");
            double x = Double.valueOf(split[0]);
            double y = Double.valueOf(split[1]);
            double z = Double.valueOf(split[2]);
            if (smart) {
                if (x > 180) {
                    x = x - 360;
                }
                if (y > 180) {
                    y = y - 360;
                }
                if (z > 180) {
                    z = z - 360;
                }
            }
            if (useDegrees) {
                x = Math.toRadians(x);
                y = Math.toRadians(y);
                z = Math.toRadians(z);
            }
            this.rightLegPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                this.rightLegPose = EulerAngle.ZERO;
            }
        }
    }

    // Anything that is not an armor stand is rejected before the duration is read or anything is
    // scheduled.
    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity entity) {
        Entity thisEntity = entity.getBukkitEntity();
        if (!(thisEntity instanceof ArmorStand)) {
            return SkillResult.INVALID_TARGET;
        }
        ArmorStand armorStand = (ArmorStand) thisEntity;

        // Example: a duration of 20 ticks, with head x currently 0 and target x π/2, gives a head
        // x step of π/40, and twenty steps reach π/2.
        int duration = this.duration.get(data, entity).getTicks();
        // Step sizes are measured once, from the pose present when this task runs. If other code
        // changes a limb during the animation, that change carries through to the end pose,
        // because the steps are never recomputed.
        Schedulers.runOnRegion(armorStand, () -> {
            // Per-tick step from the current pose towards the target pose
            double hxD = headPose != null ? (headPose.getX() - armorStand.getHeadPose().getX()) / duration : 0;
            double hyD = headPose != null ? (headPose.getY() - armorStand.getHeadPose().getY()) / duration : 0;
            double hzD = headPose != null ? (headPose.getZ() - armorStand.getHeadPose().getZ()) / duration : 0;
            double bxD = bodyPose != null ? (bodyPose.getX() - armorStand.getBodyPose().getX()) / duration : 0;
            double byD = bodyPose != null ? (bodyPose.getY() - armorStand.getBodyPose().getY()) / duration : 0;
            double bzD = bodyPose != null ? (bodyPose.getZ() - armorStand.getBodyPose().getZ()) / duration : 0;
            double laxD = leftArmPose != null ? (leftArmPose.getX() - armorStand.getLeftArmPose().getX()) / duration : 0;
            double layD = leftArmPose != null ? (leftArmPose.getY() - armorStand.getLeftArmPose().getY()) / duration : 0;
            double lazD = leftArmPose != null ? (leftArmPose.getZ() - armorStand.getLeftArmPose().getZ()) / duration : 0;
            double raxD = rightArmPose != null ? (rightArmPose.getX() - armorStand.getRightArmPose().getX()) / duration : 0;
            double rayD = rightArmPose != null ? (rightArmPose.getY() - armorStand.getRightArmPose().getY()) / duration : 0;
            double razD = rightArmPose != null ? (rightArmPose.getZ() - armorStand.getRightArmPose().getZ()) / duration : 0;
            double llxD = leftLegPose != null ? (leftLegPose.getX() - armorStand.getLeftLegPose().getX()) / duration : 0;
            double llyD = leftLegPose != null ? (leftLegPose.getY() - armorStand.getLeftLegPose().getY()) / duration : 0;
            double llzD = leftLegPose != null ? (leftLegPose.getZ() - armorStand.getLeftLegPose().getZ()) / duration : 0;
            double rlxD = rightLegPose != null ? (rightLegPose.getX() - armorStand.getRightLegPose().getX()) / duration : 0;
            double rlyD = rightLegPose != null ? (rightLegPose.getY() - armorStand.getRightLegPose().getY()) / duration : 0;
            double rlzD = rightLegPose != null ? (rightLegPose.getZ() - armorStand.getRightLegPose().getZ()) / duration : 0;

            // Schedules one task at each delay from 1 through duration. A duration of 0 or less
            // schedules none, so the stand keeps its pose, and the step values from dividing by
            // zero (infinity or NaN on doubles, not an exception) are never applied.
            for (int i = 0; i < duration; i++) {
                // Each task reads the limb's current angle, adds the fixed step with
                // EulerAngle.add, which returns a new angle, and sets it back, so the steps build
                // up tick by tick.
                Schedulers.of(armorStand).runLater(() -> {
                    // Limbs with a null target are skipped, matching the zero steps computed for
                    // them above.
                    if (headPose != null) {
                        armorStand.setHeadPose(armorStand.getHeadPose().add(hxD, hyD, hzD));
                    }
                    if (bodyPose != null) {
                        armorStand.setBodyPose(armorStand.getBodyPose().add(bxD, byD, bzD));
                    }
                    if (leftArmPose != null) {
                        armorStand.setLeftArmPose(armorStand.getLeftArmPose().add(laxD, layD, lazD));
                    }
                    if (rightArmPose != null) {
                        armorStand.setRightArmPose(armorStand.getRightArmPose().add(raxD, rayD, razD));
                    }
                    if (leftLegPose != null) {
                        armorStand.setLeftLegPose(armorStand.getLeftLegPose().add(llxD, llyD, llzD));
                    }
                    if (rightLegPose != null) {
                        armorStand.setRightLegPose(armorStand.getRightLegPose().add(rlxD, rlyD, rlzD));
                    }
                }, i + 1);
            }
        });

        // Returns SUCCESS once the work is handed to the region scheduler, however many steps then
        // run.
        return SkillResult.SUCCESS;
    }
}
