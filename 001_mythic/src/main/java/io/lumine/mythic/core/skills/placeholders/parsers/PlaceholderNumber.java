/*
 * Base for numeric placeholders that turn a string into a T, either by evaluating it as a math
 * expression or through the subclass's string conversion. The constructor decides once whether
 * math applies, and handleParsing acts on that choice.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.placeholders.IGenericPlaceholder;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderParser;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.math.MathExpressions;

import java.util.Objects;

public abstract class PlaceholderNumber<T> extends GenericPlaceholderParser<T> implements IGenericPlaceholder<T> {

    private final MathExpressions.NoVarMemo mathMemo;

    public PlaceholderNumber(String input) {
        super(input);
        this.mathMemo = new MathExpressions.NoVarMemo();
        if (input != null) {
            // && binds before ||, so "=3*2" or "2*(3)" turns math on, while "(3" alone does not.
            if (input.startsWith("=") || input.contains("(") && input.contains(")")) {
                this.doMath = true;
            }
        }
    }

    protected abstract T convertNumberToSelfType(double input);

    protected abstract T convertStringToSelfType(String string);

    protected abstract T getDefaultValue();

    @Override
    protected T handleParsing(String input) {
        if (doMath) {
            try {
                return convertNumberToSelfType(mathMemo.evaluate(input));
            } catch (Exception e) {
                MythicLogger.error("Invalid math operation on PlaceholderInt: " + this.strValue);
                e.printStackTrace();
            }
        }

        return convertStringToSelfType(input);
    }

    @Override
    public String toString() {
        return strValue;
    }

    public boolean isStaticallyEqualTo(int other) {
        // Always false for non-static placeholders; otherwise compares the value under an empty
        // context with other after the subclass converts it.
        return isStatic() && Objects.equals(this.get(PlaceholderContext.of()), this.convertNumberToSelfType(other));
    }

}
