/*
 * Changes one part of a display entity's transformation: its translation, scale, left rotation or
 * right rotation. The change can set that part, add to it, multiply it or divide it by configured
 * numbers. The constructor fixes the action, the part and a list of placeholder numbers at load
 * time. cast acts on the caster and castAtEntity on a target, and both reject anything that is not
 * a Display before handing off to applyTransformation. That method resolves the numbers for the
 * entity being changed, builds a new Transformation that copies the three untouched parts from the
 * current one, and writes it back to the display.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Display;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@MythicMechanic(
        name = "displaytransformation",
        aliases = { "settransformation", "transformation"},
        description = "Sets the display entity's transformations"
)
public class DisplayTransformationMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {


    // Chooses how the resolved numbers combine with the chosen part: SET replaces it, while ADD,
    // MULTIPLY and DIVIDE combine it with the current value as traced in applyTransformation.
    public enum Action {
        SET, ADD, MULTIPLY, DIVIDE
    }

    // Selects the single part that changes; TRANSLATION and SCALE read three numbers as x, y, z,
    // while both rotations read four as a quaternion's x, y, z, w.
    public enum TransformationType {
        TRANSLATION, SCALE, RIGHT_ROTATION, LEFT_ROTATION
    }

    @MythicField(
            name = "action",
            aliases = { "a" },
            defValue = "SET",
            description = "The action to perform for the display entity's transformations. SET/ADD/MULTIPLY/DIVIDE"
            )
    private final Action action;

    @MythicField(
            name = "transformationType",
            aliases = { "transformation", "type", "tt" },
            defValue = "TRANSLATION",
            description = "The type of transformation to apply to the display entity. TRANSLATION/SCALE/RIGHT_ROTATION/LEFT_ROTATION"
    )
    private final TransformationType transformationType;

    // Resolved in order on every cast and only the first three or four entries are read, so extra
    // entries have no effect; a rotation needs at least four entries, or the fourth list lookup
    // throws, as it would with the default 0,0,0.
    @MythicField(
            name = "values",
            aliases = { "value", "val" },
            defValue = "0,0,0",
            description = "The values for the transformation."
    )
    private final List<PlaceholderFloat> values;

    public DisplayTransformationMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Absent keys fall back to SET and TRANSLATION, so a bare mechanic line sets the
        // translation to the default values 0,0,0.
        this.action = mlc.getEnum(new String[]{"action", "a"}, Action.class, Action.SET);
        this.transformationType = mlc.getEnum(new String[]{"transformationtype", "transformation", "type", "tt"}, TransformationType.class, TransformationType.TRANSLATION);

        // The "values"/"value"/"val" keys are read here; the string is split on commas with no
        // trimming, so "1,2,3" gives three placeholders in config order. Each entry is parsed once
        // at load and resolved per cast.
        String[] values = mlc.getString(new String[]{"values", "value", "val"}, "0,0,0").split(",");
        this.values = Arrays.stream(values).map(PlaceholderFloat::of).toList();
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity abstractEntity) {
        // Only Display entities carry a Transformation, so any other target ends the cast as
        // INVALID_TARGET with nothing changed.
        if (!(abstractEntity.getBukkitEntity() instanceof Display)) return SkillResult.INVALID_TARGET;

        applyTransformation(data, abstractEntity);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // The same check runs on the caster, so the untargeted form works only when the caster
        // itself is a display entity.
        if (!(data.getCaster().getEntity().getBukkitEntity() instanceof Display)) return SkillResult.INVALID_TARGET;

        applyTransformation(data, data.getCaster().getEntity());
        return SkillResult.SUCCESS;
    }

    // Builds the replacement in one nested switch, over the action and then over the part; the
    // cast on its first line relies on both callers having already confirmed the entity is a
    // Display.
    private void applyTransformation(SkillMetadata data, AbstractEntity abstractEntity) {
        Display display = (Display) abstractEntity.getBukkitEntity();
        Transformation current = display.getTransformation();

        // Placeholders resolve against the entity being changed, which in castAtEntity is the
        // target rather than the caster.
        List<Float> vals = values.stream().map(a -> a.get(data, abstractEntity)).toList();

        // Every branch passes all four parts to the constructor, taking the three unchanged ones
        // straight from current; for example, SET SCALE with values 2,2,2 on a display translated
        // to (0,1,0) keeps that translation and makes the scale (2,2,2).
        var transformation = switch(action) {
            case SET -> switch(transformationType) {
                case TRANSLATION -> new Transformation(
                        new Vector3f(vals.get(0), vals.get(1), vals.get(2)),
                        current.getLeftRotation(),
                        current.getScale(),
                        current.getRightRotation()
                );
                case SCALE -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        new Vector3f(vals.get(0), vals.get(1), vals.get(2)),
                        current.getRightRotation()
                );
                case RIGHT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        current.getScale(),
                        new Quaternionf(vals.get(0), vals.get(1), vals.get(2), vals.get(3))
                );
                case LEFT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        new Quaternionf(vals.get(0), vals.get(1), vals.get(2), vals.get(3)),
                        current.getScale(),
                        current.getRightRotation()
                );
            };
            // ADD sums each component, for vectors and for the quaternion's four numbers alike;
            // for example, a current translation of (1,0,0) with values 0,2,0 becomes (1,2,0).
            case ADD -> switch(transformationType) {
                case TRANSLATION -> new Transformation(
                        current.getTranslation().add(vals.get(0), vals.get(1), vals.get(2)),
                        current.getLeftRotation(),
                        current.getScale(),
                        current.getRightRotation()
                );
                case SCALE -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        current.getScale().add(vals.get(0), vals.get(1), vals.get(2)),
                        current.getRightRotation()
                );
                case RIGHT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        current.getScale(),
                        current.getRightRotation().add(vals.get(0), vals.get(1), vals.get(2), vals.get(3))
                );
                case LEFT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation().add(vals.get(0), vals.get(1), vals.get(2), vals.get(3)),
                        current.getScale(),
                        current.getRightRotation()
                );
            };
            // MULTIPLY scales vectors per component, so a scale of (2,2,2) with values 0.5,1,2
            // becomes (1,2,4); for rotations, JOML's four-float mul is a quaternion product, which
            // composes the current rotation with the given one instead of scaling each number.
            case MULTIPLY -> switch(transformationType) {
                case TRANSLATION -> new Transformation(
                        current.getTranslation().mul(vals.get(0), vals.get(1), vals.get(2)),
                        current.getLeftRotation(),
                        current.getScale(),
                        current.getRightRotation()
                );
                case SCALE -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        current.getScale().mul(vals.get(0), vals.get(1), vals.get(2)),
                        current.getRightRotation()
                );
                case RIGHT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        current.getScale(),
                        current.getRightRotation().mul(vals.get(0), vals.get(1), vals.get(2), vals.get(3))
                );
                case LEFT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation().mul(vals.get(0), vals.get(1), vals.get(2), vals.get(3)),
                        current.getScale(),
                        current.getRightRotation()
                );
            };
            // DIVIDE works per component for vectors, so a zero value gives an infinite or NaN
            // float rather than an exception; for rotations it builds a quaternion from the values
            // and calls JOML div, which multiplies by that quaternion's inverse.
            case DIVIDE -> switch(transformationType) {
                case TRANSLATION -> new Transformation(
                        current.getTranslation().div(vals.get(0), vals.get(1), vals.get(2)),
                        current.getLeftRotation(),
                        current.getScale(),
                        current.getRightRotation()
                );
                case SCALE -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        current.getScale().div(vals.get(0), vals.get(1), vals.get(2)),
                        current.getRightRotation()
                );
                case RIGHT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation(),
                        current.getScale(),
                        current.getRightRotation().div(new Quaternionf(vals.get(0), vals.get(1), vals.get(2), vals.get(3)))
                );
                case LEFT_ROTATION -> new Transformation(
                        current.getTranslation(),
                        current.getLeftRotation().div(new Quaternionf(vals.get(0), vals.get(1), vals.get(2), vals.get(3))),
                        current.getScale(),
                        current.getRightRotation()
                );
            };
        };

        final var newTransformation = transformation;

        display.setInterpolationDelay(display.getInterpolationDelay());
        display.setTransformation(newTransformation);
    }
}
