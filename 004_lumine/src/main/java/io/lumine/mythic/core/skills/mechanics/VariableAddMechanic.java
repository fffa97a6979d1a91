/*
 * Adds a configured value to an existing variable in the registry chosen by the mechanic's scope
 * for the current target. The value is a polymorphic placeholder, so whether the addition works
 * depends on the variable's type through executeAddition. handleDuration runs after a successful
 * addition, and every failure returns INVALID_CONFIG.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableMechanic;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
   author = "Tarnwick",
   name = "variableAdd",
   aliases = {"addVariable", "varAdd", "addVar", "incrementVariable"},
   description = "Adds a value to the given variable on the target entity"
)
public class VariableAddMechanic extends VariableMechanic implements ITargetedEntitySkill {
   protected PolymorphicPlaceholder amount;

   public VariableAddMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
      super(manager, file, skill, mlc);
      this.amount = mlc.getPolymorphicPlaceholder(new String[]{"value", "val", "v", "amount", "a"}, "0");
   }

   public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
      VariableRegistry variables = this.getVariableManager().getRegistry(this.scope, data, target);
      // A missing registry and a variable that does not exist yet both return INVALID_CONFIG; the
      // variable is not created here.
      if (variables == null) return SkillResult.INVALID_CONFIG;
      String key = this.key.get(data, target);
      Variable var = variables.get(key);
      if (var == null) {
         return SkillResult.INVALID_CONFIG;
      } else if (!var.executeAddition(this.amount, PlaceholderContext.of(data, target, null, null, null))) {
         MythicLogger.errorMechanicConfig(this, this.config, "Could not perform addition on variable " + this.scope.toString().toLowerCase() + "." + key + " of type " + var.getTypeName());
         return SkillResult.INVALID_CONFIG;
      } else {
         this.handleDuration(var);
         return SkillResult.SUCCESS;
      }
   }
}
