/*
 * Configures a flee behaviour from a config line and builds a pathfinding goal that makes the mob
 * avoid entities in any of the configured factions. The constructor reads the distance, the two
 * speeds and a comma-separated faction list, and upper-cases each name into a set. create() gives
 * AsyncAvoidEntityGoal a supplier that looks up this mob's ActiveMob and returns a predicate over
 * nearby entities. The predicate checks players through the faction provider and other entities
 * through their own ActiveMob faction, matching against the upper-cased set.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.ai.goals;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.ai.WrappedPathfindingGoal;
import io.lumine.mythic.core.utils.annotations.MythicAIGoal;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.PathfinderHolder;
import io.lumine.mythic.core.volatilecode.v1_21_R4.ai.pathfinding.AsyncAvoidEntityGoal;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.goal.PathfinderGoal;

@MythicAIGoal(name="fleeFaction", aliases={"runFromFaction"}, description="Runs away from nearby entities that is in a specific faction")
public class FleeFactionGoal extends WrappedPathfindingGoal implements PathfinderHolder {
   protected float distance;
   protected double speed;
   protected double safeSpeed;
   // Faction names are held upper-case, so matching against a target mob's faction, which is also
   // upper-cased, ignores case. If no faction is configured the set stays empty and no entity ever
   // matches.
   private Set<String> faction = Sets.newHashSet();

   public FleeFactionGoal(AbstractEntity entity, String line, MythicLineConfig mlc) {
      super(entity, line, mlc);
      this.distance = mlc.getFloat(new String[]{"distance", "d"}, 16.0F);
      this.speed = mlc.getDouble(new String[]{"speed", "s"}, 1.2000000476837158D);
      this.safeSpeed = mlc.getDouble(new String[]{"safespeed", "ss"}, 1.0D);
      // Falls back to dataVar1 when neither key is given, and a null result leaves the set empty.
      // Example: "Undead,orcs" becomes {"UNDEAD", "ORCS"}.
      String factions = mlc.getString(new String[]{"faction", "f"}, this.dataVar1);
      if (factions == null) {
         return;
      }

      String[] split;
      int count = (split = factions.split(",")).length;

      for(int i = 0; i < count; ++i) {
         String s = split[i];
         this.faction.add(s.toUpperCase());
      }

   }

   @Override
   public boolean isValid() {
      return this.entity.isCreature();
   }

   @Override
   public PathfinderGoal create() {
      // Each call of the supplier resolves this mob's ActiveMob once and captures it in the
      // predicate it returns, so the lookup is not repeated for every candidate entity.
      return new AsyncAvoidEntityGoal(PathfinderHolder.getNMSEntity(this.entity), this.distance, this.safeSpeed, this.speed, () -> {
         ActiveMob am;
         try {
            am = this.getPlugin().getMobManager().getMythicMobInstance(this.getEntity());
         } catch (Exception e) {
            e.printStackTrace();
            return (v) -> {
               return false;
            };
         }

         return (v) -> {
            try {
               AbstractEntity target = BukkitAdapter.adapt(v.getBukkitEntity());
               // When this entity is not a registered mob, no candidate ever counts as something
               // to flee from.
               if (am == null) {
                  return false;
               } else {
                  if (target.isPlayer()) {
                     // A player matches as soon as the provider places them in any configured
                     // faction. Only the upper-cased names from the set are passed to the
                     // provider.
                     Iterator iterator = this.faction.iterator();

                     while(iterator.hasNext()) {
                        String f = (String)iterator.next();
                        if (this.getPlugin().getPlayerManager().getFactionProvider().isInFaction(target.asPlayer(), f)) {
                           return true;
                        }
                     }
                  } else {
                     // A non-player matches only if it is an active mob that has a faction and
                     // that faction is in the set.
                     Optional<ActiveMob> maybeTargetAM = this.getPlugin().getMobManager().getActiveMob(target.getUniqueId());
                     if (!maybeTargetAM.isPresent()) {
                        return false;
                     }

                     ActiveMob targetAM = maybeTargetAM.get();
                     if (!targetAM.hasFaction()) {
                        return false;
                     }

                     // Upper-casing here means a target mob with faction "undead" matches a
                     // configured "Undead".
                     String faction = targetAM.getFaction().toUpperCase();
                     return this.faction.contains(faction);
                  }

                  return false;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
               return false;
            }
         };
      });
   }
}
