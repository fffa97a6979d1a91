/*
 * Defines the plugin's reloadable module for ModelEngine integration, which subclasses implement
 * to answer hitbox questions, look up bone models and build mob models. Sub-hitbox checks map a
 * hitbox entity's UUID back to its parent, and overlapsOOBB tests an axis-aligned box against an
 * entity. Projectile and attachment creation are fallbacks here that log an error and return null.
 * Nested data classes carry the settings passed to those two factories.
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

    public abstract boolean isSubHitbox(UUID entity);

    public abstract boolean isBoundToSubHitbox(UUID entity, UUID subHitbox);

    public abstract UUID getParentUUID(UUID subHitbox);

    public abstract AbstractEntity getParent(AbstractEntity subHitbox);

    public abstract boolean overlapsOOBB(BoundingBox aabb, AbstractEntity entity);

    /**
     * The declared IllegalArgumentException lets implementations reject an unknown bone or model,
     * so callers should be ready to catch it.
     */
    public abstract ModelConfig getBoneModel(String bone, String modelId) throws IllegalArgumentException;

    public abstract MobModel createMobModel(MythicMob mob, MythicConfig config);

    /**
     * Creates a modelengine model on a mob, returns null if model isnt found
     */
    public MobModel createMobModel(AbstractEntity entity, String modelName) {
        // The base version always returns null, so callers must handle null whenever a subclass
        // does not override it.
        return null;
    }

    public MEGProjectile createMEGBullet(MEGProjectileData data, AbstractLocation location) {
        // Without an override, every call logs this error and yields null, so callers must check
        // the result.
        Log.error("MEG Bullets unsupported, update ModelEngine");
        return null;
    }

    public MEGAttachment createMEGAttachment(MEGAttachmentData data, AbstractEntity parent) {
        Log.error("MEG Aura Attachments unsupported, update ModelEngine");
        return null;
    }

    public abstract void queuePostModelRegistration(Runnable task);

    /**
     * Squared distance from the location to the nearest point of the
     * sub-hitbox's bounding box (zero if the location is inside it)
     */
    public double distanceSquaredToSubHitbox(AbstractLocation collider, AbstractEntity subHitbox) {
        final BoundingBox targetBB = subHitbox.getBukkitEntity().getBoundingBox();
        // Per axis, the gap is the distance from the box center minus half the extent, clamped at
        // zero inside that slab. For example, with center X 0 and width 2, a collider at X 3 gives
        // 3 - 1 = 2, while a collider at X 0.5 gives max(-0.5, 0) = 0.
        final double offsetX = Math.max(Math.abs(collider.getX() - targetBB.getCenterX()) - targetBB.getWidthX() * 0.5, 0);
        final double offsetY = Math.max(Math.abs(collider.getY() - targetBB.getCenterY()) - targetBB.getHeight() * 0.5, 0);
        final double offsetZ = Math.max(Math.abs(collider.getZ() - targetBB.getCenterZ()) - targetBB.getWidthZ() * 0.5, 0);
        // The result stays squared, so compare it with a squared radius rather than a plain
        // distance.
        return offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ;
    }

    @Data
    public static class ModelConfig {
        private final int id;
        private final Material material;
        private final boolean isSmall;
    }

    public interface MEGProjectile extends Terminable {
        UUID getEntityId();

        void setLocation(AbstractLocation location);

        void setDirection(AbstractVector direction);

        /**
         * Default no-ops let an implementation override only the features it supports.
         */
        default void disableCulling() {

        }

        default void setRenderRadius(int radius) {

        }

        default void modelState(String state, boolean remove) {

        }


    }

    /**
     * The all-args constructor takes every field, state included, so the null initializer does not
     * apply and callers pass state explicitly, or null for none.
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
    }

    public interface MEGAttachment extends Terminable {
        UUID getEntityId();

        default void disableCulling() {

        }

        default void setRenderRadius(int radius) {

        }

        default void modelState(String state, boolean remove) {

        }

    }

    /**
     * As with projectile data, the all-args constructor overrides the state and anchor
     * initializers, so callers supply both and pass BODY for the usual anchor.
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

    }

    /**
     * Selects which part of the parent entity an attachment follows.
     */
    public enum MEGAttachmentAnchor {
        HEAD, BODY
    }

}
