/*
 * Places a stationary projectile that fires skills while it lasts, either at a target entity's
 * position or at a target location. Each cast builds a TotemTracker, an inner tracker that reads
 * the mechanic's settings through TotemMechanic.this and starts itself from its constructor. On
 * start it shifts and turns its position. Each tick it runs the tick skill at its position,
 * collects entities in its bounding box, runs the hit skill on them and spends a charge.
 * projectileMove is empty, so the totem stays where it was placed.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.projectiles.Projectile;
import io.lumine.mythic.core.skills.projectiles.ProjectileBulletType;
import io.lumine.mythic.core.skills.projectiles.ProjectileSurfaceMode;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import lombok.Getter;

@MythicMechanic(
   author = "Tarnwick",
   name = "totem",
   aliases = {"toteme", "t"},
   description = "Creates a static totem projectile at the target"
)
public class TotemMechanic extends Projectile implements ITargetedEntitySkill, ITargetedLocationSkill {
   // Hit budget; a value of 0 or less means the totem never ends by running out of charges.
   protected PlaceholderInt maxCharges;
   protected float YOffset;
   // hugSurface alone gives SURFACE, and hugSurface with hugLiquid gives WATER. Without hugSurface
   // the mode stays NONE whatever hugLiquid says.
   @MythicFields({@MythicField(
   name = "hugSurface",
   aliases = {"hs"},
   description = "Whether the projectile will hug the surface",
   defValue = "false"
), @MythicField(
   name = "hugLiquid",
   aliases = {"hugWater", "hugLava"},
   description = "If hugSurface is set, determines whether the projectile will hug liquid",
   defValue = "false"
)})
   @Getter
   protected ProjectileSurfaceMode surfaceMode;
   @MythicField(
      name = "heightFromSurface",
      aliases = {"hfs"},
      defValue = "0.025"
   )
   protected float heightFromSurface;
   protected boolean faceAwayFromCaster;

   public TotemMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
      super(manager, file, skill, mlc);
      this.surfaceMode = ProjectileSurfaceMode.NONE;
      this.maxCharges = mlc.getPlaceholderInteger(new String[]{"charges", "ch", "c"}, 0, new String[0]);
      this.YOffset = mlc.getFloat(new String[]{"yoffset", "yo"}, 1.0F);
      // Overrides the inherited stopOnHitEntity, which projectileTick consults through
      // canStopAtEntity.
      this.stopOnHitEntity = mlc.getBoolean(new String[]{"stopatentity", "se"}, false);
      boolean hugSurface = mlc.getBoolean(new String[]{"hugsurface", "hs"}, false);
      this.heightFromSurface = mlc.getFloat(new String[]{"heightfromsurface", "hfs"}, 0.5F);
      this.faceAwayFromCaster = mlc.getBoolean(new String[]{"faceAwayFromCaster", "fafc"}, false);
      if (hugSurface) {
         boolean hugWater = mlc.getBoolean(new String[]{"hugliquid", "hugwater", "huglava"}, false);
         if (hugWater) {
            this.surfaceMode = ProjectileSurfaceMode.WATER;
         } else {
            this.surfaceMode = ProjectileSurfaceMode.SURFACE;
         }
      }

   }

   public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
      try {
         // The tracker starts itself in its constructor, so the new object is not kept here. Any
         // exception during setup is logged and reported as ERROR.
         new TotemMechanic.TotemTracker(data, target.getLocation());
         return SkillResult.SUCCESS;
      } catch (Exception ex) {
         MythicLogger.error("An error occurred executing a Totem Mechanic", ex);
         return SkillResult.ERROR;
      }
   }

   public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
      try {
         new TotemMechanic.TotemTracker(data, target);
         return SkillResult.SUCCESS;
      } catch (Exception ex) {
         MythicLogger.error("An error occurred executing a Totem Mechanic", ex);
         return SkillResult.ERROR;
      }
   }

   // Per-cast state of one totem; charges counts down hits for this instance only.
   public class TotemTracker extends Projectile.ProjectileTracker {
      private int charges;

      public TotemTracker(SkillMetadata data, AbstractLocation target) {
         super(data, target);
         // One location object is assigned to the start, previous and current locations, so a
         // change made to it in projectileStart shows in all three.
         this.startLocation = target;
         this.previousLocation = target;
         this.currentLocation = target;
         this.currentVelocity = new AbstractVector(0, 0, 0);
         // When the skill was called from another projectile, that projectile's velocity is copied
         // in; otherwise it stays zero. projectileMove never applies it either way.
         if (data.getCallingEvent() instanceof Projectile.ProjectileTracker) {
            Projectile.ProjectileTracker projectileTracker = (Projectile.ProjectileTracker)data.getCallingEvent();
            this.currentVelocity = projectileTracker.getCurrentVelocity();
         }

         // Charges are resolved once here. maxCharges is resolved again on every tick for the end
         // check.
         this.charges = TotemMechanic.this.maxCharges.get(data);
         // start is called last so that location, velocity and charges are all set before
         // projectileStart runs.
         this.start();
      }

      public void projectileStart() {
         if (TotemMechanic.this.YOffset != 0.0F) {
            this.currentLocation.setY(this.currentLocation.getY() + TotemMechanic.this.YOffset);
         }

         if (TotemMechanic.this.surfaceMode != ProjectileSurfaceMode.NONE) {
            // Surface-hugging totems are levelled so they face horizontally.
            this.currentLocation.setPitch(0.0F);
         }

         if (TotemMechanic.this.faceAwayFromCaster) {
            // Yaw pointing from the caster towards the totem
            AbstractLocation casterLoc = this.data.getCaster().getLocation();
            double dx = this.currentLocation.getX() - casterLoc.getX();
            double dz = this.currentLocation.getZ() - casterLoc.getZ();
            // Minecraft yaw is 0 toward +Z and 90 toward -X. A totem 5 blocks east of the caster
            // (dx 5, dz 0) gets atan2(-5, 0) = -90, so it faces +X, away from the caster.
            float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
            this.currentLocation.setYaw(yaw);
         }

         if (TotemMechanic.this.bullet != null) {
            // create(this, null) builds a bullet bound to this tracker, and the tracker keeps it
            // in its own field instead of the mechanic's.
            this.bullet = TotemMechanic.this.bullet.create(this, null);
         }

      }

      public void projectileMove() {
      }

      public void projectileTick() {
         // The tick skill runs on a deep clone of the cast data, so the targets and origin set
         // here do not leak into the totem's own data.
         if (TotemMechanic.this.onTickSkill.isPresent() && TotemMechanic.this.onTickSkill.get().isUsable(this.data)) {
            SkillMetadata sData = this.data.deepClone();
            AbstractLocation location;
            // Arrow bullets use the previous location as the tick origin; every other bullet type
            // uses the current one.
            if (TotemMechanic.this.bulletType.isPresent() && TotemMechanic.this.bulletType.get() == ProjectileBulletType.ARROW) {
               location = this.previousLocation.clone();
            } else {
               location = this.currentLocation.clone();
            }

            HashSet<AbstractLocation> targets = new HashSet<>();
            targets.add(location);
            sData.setLocationTargets(targets);
            sData.setOrigin(location);
            TotemMechanic.this.onTickSkill.get().execute(sData);
         }

         this.evaluateTargetsInBB();
         if (!this.targets.isEmpty()) {
            // doHit gets a copy of the hit set because this.targets is cleared at the end of the
            // tick.
            this.doHit(this.targets.clone());
            Iterator iterator = this.targets.iterator();

            while(iterator.hasNext()) {
               AbstractEntity target = (AbstractEntity)iterator.next();
               // The first target allowed to stop the totem terminates it. The break leaves only
               // the loop, so a charge is still spent below.
               if (TotemMechanic.this.canStopAtEntity(this.data, target)) {
                  this.terminate();
                  break;
               }
            }

            // Example: with charges=3, the third tick that has at least one hit drops the count to
            // 0 and terminates the totem. Ticks without hits spend nothing.
            --this.charges;
            if (TotemMechanic.this.maxCharges.get(this.data) > 0 && this.charges <= 0) {
               this.terminate();
            }
         }

         // Cleared on every tick so the next bounding-box check starts empty.
         this.targets.clear();
      }

      public void doHit(Collection<AbstractEntity> targets) {
         // Set before the skill check, so it becomes true even when no hit skill is configured or
         // usable.
         this.hasHitEntity = true;
         if (TotemMechanic.this.onHitSkill.isPresent() && TotemMechanic.this.onHitSkill.get().isUsable(this.data)) {
            SkillMetadata sData = this.data.deepClone();
            sData.setEntityTargets(targets);
            sData.setOrigin(this.currentLocation.clone());
            TotemMechanic.this.onHitSkill.get().execute(sData);
         }

      }

      /**
       * Cancelling terminates the totem, and getCancelled reports whether the tracker's components
       * have terminated.
       */
      public void setCancelled() {
         this.terminate();
      }

      public boolean getCancelled() {
         return this.components.hasTerminated();
      }
   }
}
