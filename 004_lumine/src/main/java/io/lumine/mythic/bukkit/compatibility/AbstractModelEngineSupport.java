/*
 * Declares what a ModelEngine integration module must provide, as a reloadable module of the
 * plugin: sub-hitbox parent and child lookups, oriented-box overlap tests, bone model configs, mob
 * model creation, and a queue for work to run after model registration. The by-name mob model,
 * bullet and attachment factories return null unless overridden; the last two also log an error.
 * Callers must therefore handle a null result. Nested data classes carry the settings for
 * attachment and projectile models. The handle interfaces require only an id (and, for
 * projectiles, position and direction); their culling, render radius and state hooks do nothing by
 * default.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.core.mobs.model.MobModel;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.Material;
import org.bukkit.util.BoundingBox;

public abstract class AbstractModelEngineSupport extends ReloadableModule<MythicBukkit> {

    public AbstractModelEngineSupport(MythicBukkit plugin) {
        super(plugin);
    }

    public abstract boolean isSubHitbox(UUID entityId);

    public abstract boolean isBoundToSubHitbox(UUID sub, UUID parent);

    public abstract UUID getParentUUID(UUID child);

    public abstract AbstractEntity getParent(AbstractEntity child);

    public abstract boolean overlapsOOBB(BoundingBox bb, AbstractEntity child);

    public abstract ModelConfig getBoneModel(String model, String bone) throws IllegalArgumentException;
    public abstract MobModel createMobModel(MythicMob mythicMob, MythicConfig config);

    /**
     * Returns null unless overridden, so callers must check for a missing model.
     */
    public MobModel createMobModel(AbstractEntity ent, String modelName) {
        return null;
    }

    /**
     * Logs an error on every call and returns null, so each caller must handle a null bullet.
     */
    public MEGProjectile createMEGBullet(MEGProjectileData data, AbstractLocation location) {
        Log.error("MEG Bullets unsupported, update ModelEngine");
        return null;
    }

    public MEGAttachment createMEGAttachment(MEGAttachmentData data, AbstractEntity parent) {
        Log.error("MEG Aura Attachments unsupported, update ModelEngine");
        return null;
    }

    public abstract void queuePostModelRegistration(Runnable run);

    // Squared distance from the location to the closest point of the entity's bounding box
    public double distanceSquaredToSubHitbox(AbstractLocation entityLoc, AbstractEntity sub) {
        var box = sub.getBukkitEntity().getBoundingBox();

        // Each axis gap is the distance from the box center minus the half extent, clamped at zero
        // when the point lies within that slab; e.g. center x 10, width 2, location x 13 gives dx
        // = 3 - 1 = 2.
        double dx = Math.max(Math.abs(entityLoc.getX() - box.getCenterX()) - (box.getWidthX() * 0.5), 0);
        double dy = Math.max(Math.abs(entityLoc.getY() - box.getCenterY()) - (box.getHeight() * 0.5), 0);
        double dz = Math.max(Math.abs(entityLoc.getZ() - box.getCenterZ()) - (box.getWidthZ() * 0.5), 0);

        // The result stays squared to avoid a square root, so compare it with a squared radius; a
        // point inside the box yields 0.
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    /**
     * Immutable: all fields are final, and Lombok generates the constructor, getters, equals and
     * hashCode.
     */
    @Data
    public static class ModelConfig {
        private final int id;
        private final Material material;
        private final boolean isSmall;
    }

    public interface MEGAttachment extends Terminable {

        UUID getEntityId();

        default void disableCulling() {
        }

        default void setRenderRadius(int radius) {
        }

        default void modelState(String state, boolean forceSetSelf) {
        }
    }

    /**
     * The only constructor takes every field in declaration order, so callers pass all eleven
     * values.
     */
    @Data
    @AllArgsConstructor
    public static class MEGAttachmentData {
        private String modelId;
        private Orient offset;
        private double scale;
        private String color;
        private boolean enchanted;
        private boolean glowing;
        private String glowColor;
        private String state = null;
        private MEGAttachmentAnchor anchor = MEGAttachmentAnchor.BODY;
        /**
         * Boxed, so it may hold null.
         */
        private Integer brightness;
        private boolean useALOD;
    }

    public enum MEGAttachmentAnchor {
        HEAD,
        BODY
    }

    /**
     * Implementations must supply the id, location and direction setters; the remaining hooks are
     * optional no-ops.
     */
    public interface MEGProjectile extends Terminable {

        UUID getEntityId();

        void setLocation(AbstractLocation location);

        void setDirection(AbstractVector direction);

        default void disableCulling() {
        }

        default void setRenderRadius(int radius) {
        }

        default void modelState(String state, boolean forceSetSelf) {
        }
    }

    /**
     * Built through the all-args constructor with all nine fields in declaration order; brightness
     * may be null.
     */
    @Data
    @AllArgsConstructor
    public static class MEGProjectileData {
        private String modelId;
        private double scale;
        private String color;
        private boolean enchanted;
        private boolean glowing;
        private String glowColor;
        private String state = null;

        private Integer brightness;
        private boolean useALOD;
    }

}
