/*
 * Base for conditions on a variable. The constructor reads the key and scope from the line config
 * and logs config errors instead of throwing.
 */
package io.lumine.mythic.core.skills.variables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;

public abstract class VariableCondition extends SkillCondition {

    protected PlaceholderString key;
    protected VariableScope scope = VariableScope.SKILL;

    public VariableCondition(String line, MythicLineConfig mlc) {
        super(line);

        String key = mlc.getString(new String[]{"name", "n", "variable", "var", "key", "k"}, conditionVar);

        if(key == null) {
            MythicLogger.errorConditionConfig(this, mlc, "Variable name must be set.");
            // Returning here leaves key null and scope at SKILL.
            return;
        }

        String prefixScope = VariableScope.SKILL.toString();

        if(key.contains(".")) {
            // A limit of 2 splits at the first dot only: a.b.c gives the scope prefix A and the
            // name b.c.
            String[] split = key.split("\\.", 2);
            prefixScope = split[0].toUpperCase();
            this.key = PlaceholderString.of(split[1]);
        } else {
            this.key = PlaceholderString.of(key);
        }

        // An explicit scope option overrides the prefix. An invalid one is logged, and scope keeps
        // SKILL.
        String strScope = mlc.getString(new String[]{"scope", "s"}, prefixScope);

        try {
            this.scope = VariableScope.valueOf(strScope.toUpperCase());
        } catch (Exception ex) {
            MythicLogger.errorConditionConfig(this, mlc, "'" + strScope + "' is not a valid variable scope.");
        }
    }
}
