/*
 * Base of the packet-only displays, holding their shared options as tracked properties, which the
 * version renderer reads. A subclass builder extends DisplayBuilder, whose self-typed setters keep
 * chaining on the subclass type; the constructor then copies the builder's values into properties.
 * The setters here only change a property and leave the sending to a later update(). Rotations
 * given in degrees turn into quaternions through eulerDegrees.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;

import java.util.Locale;

import org.bukkit.entity.Display;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * What the packet-only display entities (text, item and block displays) share: billboard,
 * brightness, culling box, view range, interpolation and the transformation.
 */
public abstract class PacketDisplay<R extends IPacketEntityRenderer> extends BasePacketEntity<R> {

    private final Property<Display.Billboard> billboard;
    private final Property<Integer> brightness;
    private final Property<Float> height;
    private final Property<Float> width;
    private final Property<Float> viewRange;
    private final Property<Integer> interpolationDelay;
    private final Property<Integer> interpolationDuration;
    private final Property<Vector3f> translation;
    private final Property<Vector3f> scale;
    private final Property<Quaternionf> rotationLeft;
    private final Property<Quaternionf> rotationRight;

    /**
     * Each option becomes a property, so the dirty checks of BasePacketEntity see every one.
     */
    protected PacketDisplay(AbstractLocation location, DisplayBuilder<?> options) {
        super(location);
        this.billboard = property(options.billboard);
        this.brightness = property(options.brightness);
        this.height = property(options.height);
        this.width = property(options.width);
        this.viewRange = property(options.viewRange);
        this.interpolationDelay = property(options.interpolationDelay);
        this.interpolationDuration = property(options.interpolationDuration);
        // The vectors and the quaternion are copied, so later builder calls cannot reach into a
        // display already built.
        this.translation = property(new Vector3f(options.translation));
        this.scale = property(new Vector3f(options.scale));
        this.rotationLeft = property(new Quaternionf(options.rotationLeft));
        // The right rotation always starts as the identity; the builder has no option for it.
        this.rotationRight = property(new Quaternionf());
        // Only a positive distance is passed on; with the default of -1 the renderer keeps its own
        // culling distance.
        if (options.cullingDistance > 0) {
            setInitialCullingDistance(options.cullingDistance);
        }
    }

    public Property<Display.Billboard> getBillboard() { return billboard; }
    public Property<Integer> getBrightness() { return brightness; }
    public Property<Float> getHeight() { return height; }
    public Property<Float> getWidth() { return width; }
    public Property<Float> getViewRange() { return viewRange; }
    public Property<Integer> getInterpolationDelay() { return interpolationDelay; }
    public Property<Integer> getInterpolationDuration() { return interpolationDuration; }
    public Property<Vector3f> getTranslation() { return translation; }
    public Property<Vector3f> getScale() { return scale; }
    public Property<Quaternionf> getRotationLeft() { return rotationLeft; }
    public Property<Quaternionf> getRotationRight() { return rotationRight; }

    /**
     * Like the other setters here, only the property changes; nothing is sent until update() runs.
     */
    public void setScale(AbstractVector scale) {
        this.scale.set(new Vector3f((float) scale.getX(), (float) scale.getY(), (float) scale.getZ()));
    }

    /**
     * Turns the display itself by yaw, pitch and roll in degrees, through its left rotation.
     */
    public void setRotation(float yaw, float pitch, float roll) {
        // This three-argument form turns the display model through its left rotation; the
        // two-argument setRotation of BasePacketEntity changes the entity's own yaw and pitch
        // instead. Pitch goes in as x and yaw as y.
        this.rotationLeft.set(eulerDegrees(pitch, yaw, roll));
    }

    /**
     * Sets the left rotation from rotations around x, y and z in degrees.
     */
    public void setRotationTransformation(float x, float y, float z) {
        this.rotationLeft.set(eulerDegrees(x, y, z));
    }

    public void setTranslationTransformation(float x, float y, float z) {
        this.translation.set(new Vector3f(x, y, z));
    }

    public void setBillboard(Display.Billboard billboard) {
        this.billboard.set(billboard);
    }

    public void setBrightness(int packed) {
        this.brightness.set(packed);
    }

    public void setViewRange(float range) {
        this.viewRange.set(range);
    }

    /**
     * Composed in Y, X, Z order from radians, with y negated: eulerDegrees(0, 90, 0) rotates by
     * -pi/2 around the Y axis.
     */
    static Quaternionf eulerDegrees(float x, float y, float z) {
        return new Quaternionf().rotateYXZ((float) Math.toRadians(-y), (float) Math.toRadians(x), (float) Math.toRadians(z));
    }

    /**
     * Options shared by the display builders.
     */
    @SuppressWarnings("unchecked")
    public static abstract class DisplayBuilder<B extends DisplayBuilder<B>> {
        /**
         * Defaults: FIXED billboard, world light, a zero culling box, view range 1, no
         * interpolation, no translation, unit scale and no rotation.
         */
        protected Display.Billboard billboard = Display.Billboard.FIXED;
        protected int brightness = -1;
        protected float height = 0f;
        protected float width = 0f;
        protected float viewRange = 1f;
        protected int interpolationDelay = 0;
        protected int interpolationDuration = 0;
        protected Vector3f translation = new Vector3f();
        protected Vector3f scale = new Vector3f(1, 1, 1);
        protected Quaternionf rotationLeft = new Quaternionf();
        /**
         * -1 means no culling distance is passed to the renderer.
         */
        protected double cullingDistance = -1;

        protected B self() {
            return (B) this;
        }

        public B billboard(Display.Billboard billboard) {
            // Null resets to FIXED instead of storing null.
            this.billboard = billboard == null ? Display.Billboard.FIXED : billboard;
            return self();
        }

        /**
         * A billboard by name, ignoring case; null or an unknown name keeps FIXED.
         */
        public B billboard(String billboard) {
            if (billboard != null) {
                try {
                    // Matches Bukkit's constant names after uppercasing, so "center" gives CENTER;
                    // an unknown name leaves the earlier value in place.
                    this.billboard = Display.Billboard.valueOf(billboard.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return self();
        }

        /**
         * One light level for block and sky light, 0 to 15; negative keeps the world's light.
         */
        public B brightness(int level) {
            // The level is capped at 15 and put into both light fields: level 7 gives 112 |
            // 7340032 = 7340144, and level 20 packs as 15, giving 15728880.
            this.brightness = level < 0 ? -1 : (Math.min(level, 15) << 4) | (Math.min(level, 15) << 20);
            return self();
        }

        /**
         * The brightness already packed as the protocol has it (block light << 4 | sky light <<
         * 20); negative keeps the world's light.
         */
        public B brightnessBitshifted(int packed) {
            // Every negative value becomes -1, the value that keeps the world's light.
            this.brightness = packed < 0 ? -1 : packed;
            return self();
        }

        public B height(float height) {
            this.height = height;
            return self();
        }

        public B width(float width) {
            this.width = width;
            return self();
        }

        public B viewRange(float viewRange) {
            this.viewRange = viewRange;
            return self();
        }

        public B interpolationDelay(int ticks) {
            this.interpolationDelay = ticks;
            return self();
        }

        public B interpolationDuration(int ticks) {
            this.interpolationDuration = ticks;
            return self();
        }

        public B scale(AbstractVector scale) {
            this.scale = new Vector3f((float) scale.getX(), (float) scale.getY(), (float) scale.getZ());
            return self();
        }

        public B translation(float x, float y, float z) {
            this.translation = new Vector3f(x, y, z);
            return self();
        }

        /**
         * Lifts the display by the offset in blocks.
         */
        public B yOffset(float offset) {
            // Only y is replaced; a later translation call overrides this offset.
            this.translation = new Vector3f(this.translation.x, offset, this.translation.z);
            return self();
        }

        /**
         * Turns the display by yaw, pitch and roll in degrees.
         */
        public B rotation(float yaw, float pitch, float roll) {
            // The same mapping as PacketDisplay.setRotation: pitch as x, yaw as y.
            this.rotationLeft = eulerDegrees(pitch, yaw, roll);
            return self();
        }

        /**
         * The distance in blocks within which players see the display.
         */
        public B cullingDistance(double distance) {
            // The constructor only uses a positive distance.
            this.cullingDistance = distance;
            return self();
        }
    }
}
