/*
 * Subtracts a configured amount from an existing variable in the registry chosen by scope, skill
 * data and target entity. The variable does the arithmetic itself, using the amount resolved in a
 * placeholder context. The duration is refreshed only after a subtraction succeeds.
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
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        name = "variableSubtract",
        description = "Reduces the value of the given variable on the target entity",
        author = "ExampleAuthor",
        aliases = {"variableSub", "subtractVariable", "subVar", "reduceVariable"}
)
public class VariableSubtractMechanic extends VariableMechanic implements ITargetedEntitySkill {

    // Amount placeholder, resolved at cast time, with the text 0 as its default when no value
    // option is given.
    protected PolymorphicPlaceholder amount;

    public VariableSubtractMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        // Parse the amount to subtract from the variable
        this.amount = mlc.getPolymorphicPlaceholder(new String[]{
                "value", "val", "v", "amount", "a"
        }, "0");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // As in the set-location mechanic, a null registry is checked before use.
        var variables = getVariableManager().getRegistry(this.scope, data, target);
        if (variables == null) return SkillResult.INVALID_CONFIG;

        String key = this.key.get(data, target);
        Variable var = variables.get(key);
        // A missing variable is not created; the cast returns INVALID_CONFIG without logging.
        if (var == null) return SkillResult.INVALID_CONFIG;

        // Only the skill data and the target are supplied, and the other three context slots are
        // left null.
        var context = PlaceholderContext.of(data, target, null, null, null);

        // executeSubtraction reports false when this variable cannot subtract the amount, and that
        // failure is logged with the scope, the key and the variable's type name.
        if (!var.executeSubtraction(amount, context)) {
            MythicLogger.errorMechanicConfig(this, this.config, "Could not perform subtraction on variable" + this.scope.toString() + "." + key + " of type" + var.getTypeName());
            return SkillResult.INVALID_CONFIG;
        }
        // This runs only after a successful subtraction, so a failed cast leaves the variable's
        // duration as it was.
        this.handleDuration(var);
        return SkillResult.SUCCESS;
    }
}
