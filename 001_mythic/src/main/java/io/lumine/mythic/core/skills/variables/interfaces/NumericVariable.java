/*
 * Marks variables that support math updates; parseMath evaluates an expression with x bound to the
 * current value.
 */
package io.lumine.mythic.core.skills.variables.interfaces;

import io.lumine.mythic.core.utils.math.MathExpressions;

public interface NumericVariable {

    public void executeMath(String eq);

    public default double parseMath(String eq, double val) {
        return MathExpressions.instantiateCached(eq, "x").setVariable("x", val).evaluate();
    }
}
