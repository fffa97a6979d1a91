/*
 * Copies or moves a variable from one name and scope to another, for entity or location targets.
 * Both entry points build a PlaceholderContext and share castLogic. castLogic finds both
 * registries, looks up the source variable and writes it, or a copy of it, under the target name.
 * The removeOld, createNew and inheritExpirationTime flags are fixed at load, while the variable
 * names are resolved on each cast.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScopedName;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
   author = "Brisle",
   name = "variableMove",
   aliases = {"moveVariable", "moveVar", "varMove"},
   description = "Moves an already created variable across names and/or registries "
)
public class VariableMoveMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
   private final VariableScopedName from;
   private final VariableScopedName to;
   private final boolean createNew;
   // Only read when createNew is set. It defaults to true, so the copy keeps the source's
   // expiration time.
   private final boolean inheritExpirationTime;
   private final boolean removeOld;

   public VariableMoveMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
      super(manager, file, skill, mlc);
      this.from = mlc.getVariableScopedName(new String[]{"from"}, null);
      this.to = mlc.getVariableScopedName(new String[]{"to"}, null);
      this.createNew = mlc.getBoolean(new String[]{"createNew"}, false);
      this.removeOld = mlc.getBoolean(new String[]{"removeOld"}, false);
      this.inheritExpirationTime = mlc.getBoolean(new String[]{"inheritExpirationTime"}, true);
      // A missing from or to is only logged here. Loading goes on, and every cast then returns
      // INVALID_CONFIG.
      if (this.from == null || this.to == null) {
         MythicLogger.errorMechanicConfig(this, this.config, "Both \"from\" and \"to\" attributes have to be defined");
      }

   }

   public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
      // The entity form puts the target entity in the context and the location form puts the
      // target location there; both then run the same castLogic.
      PlaceholderContext context = PlaceholderContext.builder().meta(data).entity(target).build();
      return this.castLogic(context);
   }

   public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
      PlaceholderContext context = PlaceholderContext.builder().meta(data).location(target).build();
      return this.castLogic(context);
   }

   public SkillResult castLogic(PlaceholderContext context) {
      if (this.from != null && this.to != null) {
         VariableRegistry fromRegistry = this.getPlugin().getVariableManager().getRegistry(this.from.scope(), context);
         // A registry missing for the resolved scope gives INVALID_TARGET, while a missing source
         // variable gives ERROR.
         if (fromRegistry == null) {
            return SkillResult.INVALID_TARGET;
         } else {
            VariableRegistry toRegistry = this.getPlugin().getVariableManager().getRegistry(this.to.scope(), context);
            if (toRegistry == null) {
               return SkillResult.INVALID_TARGET;
            } else {
               String fromName = this.from.name().get(context);
               Variable fromVariable = fromRegistry.get(fromName);
               if (fromVariable == null) {
                  return SkillResult.ERROR;
               } else {
                  // Removal comes before the write, so when from and to name the same registry and
                  // name, the variable is put back and nothing is lost.
                  if (this.removeOld) {
                     fromRegistry.remove(fromName);
                  }

                  if (this.createNew) {
                     Variable newVariable;
                     if (this.inheritExpirationTime) {
                        // createNew wraps a clone of the value in a new variable of the same type,
                        // so later changes to one do not touch the other.
                        newVariable = Variable.ofType(fromVariable.getType(), fromVariable.getValueClone(), fromVariable.getExpirationTime());
                     } else {
                        newVariable = Variable.ofType(fromVariable.getType(), fromVariable.getValueClone());
                     }

                     toRegistry.put(this.to.name().get(context), newVariable);
                  } else {
                     // Without createNew the same object goes into the target registry. Unless
                     // removeOld is set, both names then refer to it, and a change through one
                     // shows through the other.
                     toRegistry.put(this.to.name().get(context), fromVariable);
                  }

                  return SkillResult.SUCCESS;
               }
            }
         }
      } else {
         return SkillResult.INVALID_CONFIG;
      }
   }
}
