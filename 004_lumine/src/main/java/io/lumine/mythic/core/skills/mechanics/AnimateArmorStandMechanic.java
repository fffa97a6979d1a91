/*
 * Moves an armor stand's six body-part poses toward configured Euler angles in equal steps spread
 * over a number of ticks. The constructor reads each part's "x,y,z" string once. It can wrap
 * values above 180 down by 360 and convert degrees to radians, then stores a target EulerAngle for
 * each part or leaves it null. castAtEntity takes the difference between each stored target and
 * the stand's current pose and divides it by the duration. It then schedules one task per tick,
 * and each task adds that step to the live pose. A part with a null target is never touched.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.util.EulerAngle;

@MythicMechanic(
        author = "examplecoder",
        name = "animatearmorstand",
        aliases = {"animateas","animas"},
        description = "Makes an armor stand assume a pose over a specified time"
)
public class AnimateArmorStandMechanic extends SkillMechanic implements ITargetedEntitySkill {

    // Tick count, read once at load. It is both the number of scheduled steps and the divisor for
    // each step, so a duration of 0 or less schedules nothing and leaves the stand as it is.
    @MythicField(name = "duration", aliases = {"d"}, defValue = "1", description = "The duration of the animation in ticks.")
    protected int duration;

    // When true, each component above 180 is shifted down by 360 before any radian conversion, so
    // 270 becomes -90. Values of 180 or below are kept.
    @MythicField(name = "smart", defValue = "true", description = "Whether to apply smart angle conversion.")
    boolean smart;

    // Decides what an omitted part means. True leaves its target null so the part is not animated;
    // false sets the target to EulerAngle.ZERO so the part is moved back to zero.
    @MythicField(name = "ignoreEmpty", aliases = {"ie"}, defValue = "true", description = "Whether to ignore empty pose values.")
    boolean ignoreEmpty;

    // When true, the parsed components are treated as degrees and converted with Math.toRadians.
    // When false they are used as radians directly, though the smart check still compares them
    // against 180.
    @MythicField(name = "useDegrees", aliases = {"ud"}, defValue = "true", description = "Whether to use degrees for pose values.")
    boolean useDegrees;

    // Raw pose strings in "x,y,z" form. Each is resolved and parsed only in the constructor, so
    // its placeholders are read once, with no caster or target.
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

    // Target angles in radians, built by the constructor. A null value marks a part that
    // castAtEntity and its scheduled tasks skip. These fields are never reassigned after
    // construction, so every cast of this mechanic aims at the same pose.
    private EulerAngle headPose;
    private EulerAngle bodyPose;
    private EulerAngle leftArmPose;
    private EulerAngle rightArmPose;
    private EulerAngle leftLegPose;
    private EulerAngle rightLegPose;

    // Parses every option eagerly. A pose string with fewer than three comma-separated parts, or a
    // part that Double.valueOf cannot read, throws here rather than at cast time.
    public AnimateArmorStandMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        duration = mlc.getPlaceholderInteger(new String[]{"duration", "d"}, 1).get();
        smart = mlc.getBoolean(new String[]{"smart"}, true);
        ignoreEmpty = mlc.getBoolean(new String[]{"ignoreempty", "ie"}, true);
        useDegrees = mlc.getBoolean(new String[]{"usedegrees", "ud"}, true);

        head = mlc.getPlaceholderString(new String[]{"head", "h"}, null);
        body = mlc.getPlaceholderString(new String[]{"body", "b"}, null);
        leftArm = mlc.getPlaceholderString(new String[]{"leftarm", "la"}, null);
        rightArm = mlc.getPlaceholderString(new String[]{"rightarm", "ra"}, null);
        leftLeg = mlc.getPlaceholderString(new String[]{"leftleg", "ll"}, null);
        rightLeg = mlc.getPlaceholderString(new String[]{"rightleg", "rl"}, null);

        // Parse all the EulerAngle data.
        if (head != null) {
            // Worked example with smart and useDegrees on: "270,45,0" gives x 270 → -90 → about
            // -1.5708 rad, y 45 → about 0.7854 rad, and z stays 0.
            var x = Double.valueOf(head.get().split(",")[0]);
            var y = Double.valueOf(head.get().split(",")[1]);
            var z = Double.valueOf(head.get().split(",")[2]);

            // The wrap is a single subtraction, so 540 becomes 180 and is not reduced further. It
            // runs before the radian conversion, so the 180 threshold is compared in the units the
            // value was written in.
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


            // The five blocks below repeat these same parse, wrap and convert steps for the body,
            // arms and legs.
            headPose = new EulerAngle(x, y, z);
        } else {
            // An absent head leaves headPose null unless ignoreEmpty is false, in which case the
            // head is driven to zero.
            if (!ignoreEmpty) {
                headPose = EulerAngle.ZERO;
            }
        }



        if (body != null) {
            var x = Double.valueOf(body.get().split(",")[0]);
            var y = Double.valueOf(body.get().split(",")[1]);
            var z = Double.valueOf(body.get().split(",")[2]);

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

            bodyPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                bodyPose = EulerAngle.ZERO;
            }
        }

        if (leftArm != null) {
            var x = Double.valueOf(leftArm.get().split(",")[0]);
            var y = Double.valueOf(leftArm.get().split(",")[1]);
            var z = Double.valueOf(leftArm.get().split(",")[2]);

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

            leftArmPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                leftArmPose = EulerAngle.ZERO;
            }
        }

        if (rightArm != null) {
            var x = Double.valueOf(rightArm.get().split(",")[0]);
            var y = Double.valueOf(rightArm.get().split(",")[1]);
            var z = Double.valueOf(rightArm.get().split(",")[2]);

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

            rightArmPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                rightArmPose = EulerAngle.ZERO;
            }
        }


        if (leftLeg != null) {
            var x = Double.valueOf(leftLeg.get().split(",")[0]);
            var y = Double.valueOf(leftLeg.get().split(",")[1]);
            var z = Double.valueOf(leftLeg.get().split(",")[2]);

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

            leftLegPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                leftLegPose = EulerAngle.ZERO;
            }
        }

        if (rightLeg != null) {
            var x = Double.valueOf(rightLeg.get().split(",")[0]);
            var y = Double.valueOf(rightLeg.get().split(",")[1]);
            var z = Double.valueOf(rightLeg.get().split(",")[2]);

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

            rightLegPose = new EulerAngle(x, y, z);
        } else {
            if (!ignoreEmpty) {
                rightLegPose = EulerAngle.ZERO;
            }
        }
    }

    // Computes per-tick deltas from the stand's pose at the moment of casting and queues duration
    // tasks at delays of 1 to duration ticks. It returns SUCCESS as soon as they are queued. A
    // target that is not an armor stand gets INVALID_TARGET and nothing is scheduled.
    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        Entity entity = target.getBukkitEntity();

        if (!(entity instanceof ArmorStand as)) return SkillResult.INVALID_TARGET;

        // Deltas default to 0 for parts without a target. Those parts are also skipped by the null
        // checks inside the task, so the zeros are never applied.
        double hxD = 0;
        double hyD = 0;
        double hzD = 0;
        double bxD = 0;
        double byD = 0;
        double bzD = 0;
        double laxD = 0;
        double layD = 0;
        double lazD = 0;
        double raxD = 0;
        double rayD = 0;
        double razD = 0;
        double llxD = 0;
        double llyD = 0;
        double llzD = 0;
        double rlxD = 0;
        double rlyD = 0;
        double rlzD = 0;


        // Example: head x is currently 0, the target is π/2 (about 1.5708) and duration is 10,
        // giving a step of about 0.157 rad, so the tenth task lands on π/2. The difference is
        // taken once here, so anything else that moves the pose during the animation shifts the
        // end point by the same amount.
        if (headPose != null) {
            hxD = (headPose.getX() - as.getHeadPose().getX()) / duration;
            hyD = (headPose.getY() - as.getHeadPose().getY()) / duration;
            hzD = (headPose.getZ() - as.getHeadPose().getZ()) / duration;
        }

        if (bodyPose != null) {
            bxD = (bodyPose.getX() - as.getBodyPose().getX()) / duration;
            byD = (bodyPose.getY() - as.getBodyPose().getY()) / duration;
            bzD = (bodyPose.getZ() - as.getBodyPose().getZ()) / duration;
        }

        if (leftArmPose != null) {
            laxD = (leftArmPose.getX() - as.getLeftArmPose().getX()) / duration;
            layD = (leftArmPose.getY() - as.getLeftArmPose().getY()) / duration;
            lazD = (leftArmPose.getZ() - as.getLeftArmPose().getZ()) / duration;
        }

        if (rightArmPose != null) {
            raxD = (rightArmPose.getX() - as.getRightArmPose().getX()) / duration;
            rayD = (rightArmPose.getY() - as.getRightArmPose().getY()) / duration;
            razD = (rightArmPose.getZ() - as.getRightArmPose().getZ()) / duration;
        }

        if (leftLegPose != null) {
            llxD = (leftLegPose.getX() - as.getLeftLegPose().getX()) / duration;
            llyD = (leftLegPose.getY() - as.getLeftLegPose().getY()) / duration;
            llzD = (leftLegPose.getZ() - as.getLeftLegPose().getZ()) / duration;
        }

        if (rightLegPose != null) {
            rlxD = (rightLegPose.getX() - as.getRightLegPose().getX()) / duration;
            rlyD = (rightLegPose.getY() - as.getRightLegPose().getY()) / duration;
            rlzD = (rightLegPose.getZ() - as.getRightLegPose().getZ()) / duration;
        }

        // Task i runs after i + 1 ticks, giving one step per tick from tick 1 through tick
        // duration.
        for (int i = 0; i < duration; i++) {
            // Fresh final copies are needed because the delta variables are reassigned inside the
            // if blocks and so cannot be captured by the lambda directly. The copied values are
            // the same on every iteration.
            final double finalHxD = hxD;
            final double finalHyD = hyD;
            final double finalHzD = hzD;
            final double finalBxD = bxD;
            final double finalByD = byD;
            final double finalBzD = bzD;
            final double finalLaxD = laxD;
            final double finalLayD = layD;
            final double finalLazD = lazD;
            final double finalRaxD = raxD;
            final double finalRayD = rayD;
            final double finalRazD = razD;
            final double finalLlxD = llxD;
            final double finalLlyD = llyD;
            final double finalLlzD = llzD;
            final double finalRlxD = rlxD;
            final double finalRlyD = rlyD;
            final double finalRlzD = rlzD;

            // Each task reads the stand's current pose and adds the step rather than setting an
            // absolute angle, so the end result depends on all earlier steps having run. The
            // scheduler is obtained for the stand itself.
            Schedulers.of(as).runLater(() -> {
                // The target fields are read when the task runs. Since they are only assigned in
                // the constructor, these checks match the ones used to compute the deltas.
                if (headPose != null) {
                    as.setHeadPose(as.getHeadPose().add(finalHxD, finalHyD, finalHzD));
                }
                if (bodyPose != null) {
                    as.setBodyPose(as.getBodyPose().add(finalBxD, finalByD, finalBzD));
                }
                if (leftArmPose != null) {
                    as.setLeftArmPose(as.getLeftArmPose().add(finalLaxD, finalLayD, finalLazD));
                }
                if (rightArmPose != null) {
                    as.setRightArmPose(as.getRightArmPose().add(finalRaxD, finalRayD, finalRazD));
                }
                if (leftLegPose != null) {
                    as.setLeftLegPose(as.getLeftLegPose().add(finalLlxD, finalLlyD, finalLlzD));
                }
                if (rightLegPose != null) {
                    as.setRightLegPose(as.getRightLegPose().add(finalRlxD, finalRlyD, finalRlzD));
                }
            }, i + 1);
        }

        return SkillResult.SUCCESS;
    }
}
