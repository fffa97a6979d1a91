package io.lumine.mythic.core.utils.math;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Builds exp4j expressions with the plugin's operators and functions.
 */
public final class MathExpressions {

    private static final Map<String, Expression> CACHE = new ConcurrentHashMap<>();

    private MathExpressions() {
    }

    /**
     * A new expression for the text, with the given variables.
     */
    public static Expression instantiate(String expression, String... variables) {
        ExpressionBuilder builder = new ExpressionBuilder(expression)
                .operator(Operators.operators)
                .functions(Functions.functions);
        if (variables.length > 0) {
            builder.variables(variables);
        }
        return builder.build();
    }

    /**
     * As instantiate, but the parsed expression is kept and a copy handed out, so each caller can
     * set its own variables.
     */
    public static Expression instantiateCached(String expression, String... variables) {
        String key = expression + '\u0000' + Arrays.toString(variables);
        Expression cached = CACHE.computeIfAbsent(key, k -> instantiate(expression, variables));
        return new Expression(cached);
    }

    /**
     * Evaluates expressions without variables, keeping the last one parsed: the same text given
     * again is not parsed again. Not for use by more than one thread at once.
     */
    public static class NoVarMemo {
        private String lastText;
        private Expression lastExpression;

        public double evaluate(String text) {
            if (!text.equals(lastText) || lastExpression == null) {
                lastExpression = instantiate(text);
                lastText = text;
            }
            return lastExpression.evaluate();
        }
    }
}
