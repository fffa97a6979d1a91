/*
 * Lets a numeric variable rewrite its own value with an expression in x.
 */
package io.lumine.mythic.core.skills.variables.interfaces;

import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import net.objecthunter.exp4j.ExpressionBuilder;

public interface NumericVariable {

    void executeMath(String eq);

    /**
     * Evaluates eq with exp4j plus the project's operators and functions, with x bound to val:
     * 'x*2+1' with 3 gives 7.
     */
    default double parseMath(String eq, double val) {
        return new ExpressionBuilder(eq).variable("x").operator(Operators.operators).functions(Functions.functions).build().setVariable("x", val).evaluate();
    }

}
