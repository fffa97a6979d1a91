/*
 * Pushes a target entity away from a point and can let a thrown MythicMob react through its own
 * trigger skills. The constructor reads four placeholders once, and castAtEntity resolves them for
 * each target. It then asks the skill adapter to apply the throw and builds trigger metadata from
 * the velocity the adapter returns.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.SkillAdapter;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.triggers.meta.ThrownMetadata;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
   author = "Tarnwick",
   name = "throw",
   description = "Throws the target entity"
)
public class ThrowMechanic extends SkillMechanic implements ITargetedEntitySkill {
   /**
    * Horizontal strength in config units; castAtEntity divides it by ten before the adapter sees
    * it, so the default 1.0 becomes 0.1.
    */
   protected PlaceholderFloat velocity;
   protected PlaceholderFloat velocityY;
   private PlaceholderBoolean fromOrigin;
   private PlaceholderBoolean triggers;

   public ThrowMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
      super(manager, file, line, mlc);
      this.velocity = mlc.getPlaceholderFloat(new String[]{"velocity", "v"}, 1.0F, new String[0]);
      this.velocityY = mlc.getPlaceholderFloat(new String[]{"velocityy", "yvelocity", "vy", "yv"}, 1.0F, new String[0]);
      this.fromOrigin = mlc.getPlaceholderBoolean(new String[]{"fromorigin", "fo"}, false);
      this.triggers = mlc.getPlaceholderBoolean(new String[]{"triggers", "t"}, true);
   }

   public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
      float throwStrength = this.velocity.get(data, target);
      float throwStrengthY = this.velocityY.get(data, target);
      // When fromOrigin is false the caster's current location is the throw point, so an origin
      // set elsewhere in the skill only matters with fromorigin=true.
      AbstractLocation location = this.fromOrigin.get(data, target) ? data.getOrigin() : data.getCaster().getLocation();
      // Example: v=5 and vy=3 reach the adapter as 0.5 and 0.3. The vector the adapter returns is
      // what the trigger metadata records.
      AbstractVector appliedVelocity = SkillAdapter.get().throwSkill(location, target, throwStrength / 10.0F, throwStrengthY / 10.0F);
      if (this.triggers.get(data, target)) {
         ActiveMob thrownMob = this.getPlugin().getMobManager().getMythicMobInstance(target);
         // Only entities the mob manager knows as MythicMob instances get the trigger; other
         // entities are thrown without one.
         if (thrownMob != null) {
            // The metadata keeps the unscaled strengths, so trigger skills see 5, not 0.5, for
            // v=5.
            ThrownMetadata meta = new ThrownMetadata(data.getCaster().getEntity(), appliedVelocity, throwStrength, throwStrengthY);
            SkillMetadata triggerData = this.getPlugin().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.THROWN_BY_MECHANIC, meta, thrownMob, data.getCaster().getEntity(), thrownMob.getLocation(), true);
            // Trigger processing is queued on the sync scheduler instead of running inside this
            // cast, so SUCCESS can be returned before it runs.
            Schedulers.sync().run(() -> {
               this.getPlugin().getSkillManager().getEventBus().processTriggerMechanics(triggerData, meta);
            });
         }
      }

      return SkillResult.SUCCESS;
   }
}
