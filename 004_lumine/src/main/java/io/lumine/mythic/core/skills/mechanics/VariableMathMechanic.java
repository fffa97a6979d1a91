/*
 * Replaces a numeric variable's value with the result of an equation that can refer to the current
 * value as x. The registry comes from the scope and the target, and the key and the equation are
 * resolved on each cast. handleDuration runs only after the math is applied.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableMechanic;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.interfaces.NumericVariable;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
   author = "Tarnwick",
   name = "variableMath",
   aliases = {"varMath", "mathVariable", "mathVar"},
   description = "Sets a variable to the result of a math equation, where 'x' is the variable's current value"
)
public class VariableMathMechanic extends VariableMechanic implements ITargetedEntitySkill {
   protected PlaceholderString equation;

   public VariableMathMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
      super(manager, file, skill, mlc);
      this.equation = mlc.getPlaceholderString(new String[]{"equation", "eq", "e"}, "x");
   }

   public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
      VariableRegistry variables = this.getVariableManager().getRegistry(this.scope, data, target);
      // A missing registry or a missing variable returns INVALID_CONFIG without creating anything.
      if (variables == null) return SkillResult.INVALID_CONFIG;
      Variable var = variables.get(this.key.get(data, target));
      if (var == null) {
         return SkillResult.INVALID_CONFIG;
      } else {
         // Placeholders in the equation are filled before the type check, so they are resolved
         // even when the variable turns out not to be numeric.
         String eq = this.equation.get(data, target);
         if (var instanceof NumericVariable) {
            NumericVariable numericVariable = (NumericVariable)var;
            // The value executeMath returns is not checked; SUCCESS follows once a numeric
            // variable has been reached.
            numericVariable.executeMath(eq);
            this.handleDuration(var);
            return SkillResult.SUCCESS;
         } else {
            // Non-numeric variable types are reported as a config error for this mechanic.
            MythicLogger.errorMechanicConfig(this, this.config, "Could not perform math operation on non-numeric variable type");
            return SkillResult.INVALID_CONFIG;
         }
      }
   }
}
