/*
 * Parses an "x,y,z" string into an AbstractVector, reading each axis as a double or evaluating it
 * with its own memo. The factory of keeps the constructor's math detection only in volatile mode,
 * which fixes the path handleParsing takes.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.placeholders.PlaceholderVector;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderParser;
import io.lumine.mythic.core.utils.math.MathExpressions;

public final class PlaceholderVectorImpl extends GenericPlaceholderParser<AbstractVector> implements PlaceholderVector {

    public static PlaceholderVectorImpl of(String in) {
        if (in == null) return null;

        PlaceholderVectorImpl ph =  new PlaceholderVectorImpl(in);
        // Without volatile mode, detected math is logged and turned off, so the axes fall back to
        // plain number parsing.
        if (ph.isDoMath() && !MythicBukkit.isVolatile()) {
            MythicLogger.error("Math and variables in numeric values require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
            ph.setDoMath(false);
        }

        return ph;
    }

    private final MathExpressions.NoVarMemo mathMemoX;
    private final MathExpressions.NoVarMemo mathMemoY;
    private final MathExpressions.NoVarMemo mathMemoZ;

    public PlaceholderVectorImpl(String input) {
        super(input);
        this.mathMemoX = new MathExpressions.NoVarMemo();
        this.mathMemoY = new MathExpressions.NoVarMemo();
        this.mathMemoZ = new MathExpressions.NoVarMemo();
        if (input != null) {
            // A leading "=" or both parentheses anywhere in the whole string switch all three axes
            // to math.
            if (input.startsWith("=") || input.contains("(") && input.contains(")")) {
                this.doMath = true;
            }
        }
    }

    @Override
    public boolean isStaticallyEqualTo(AbstractVector vec) {
        return isStatic() && get().equals(vec);
    }

    @Override
    protected AbstractVector handleParsing(String input) {
        try {
            // Example: "1,2.5,-3" gives (1.0, 2.5, -3.0). Fewer than three parts throws an index
            // error, which the catch below turns into null, and parts past the third are ignored.
            String[] axis = input.split(",");
            double x;
            double y;
            double z;
            if (doMath) {
                x = mathMemoX.evaluate(axis[0]);
                y = mathMemoY.evaluate(axis[1]);
                z = mathMemoZ.evaluate(axis[2]);
            } else {
                x = Double.parseDouble(axis[0]);
                y = Double.parseDouble(axis[1]);
                z = Double.parseDouble(axis[2]);
            }
            return new AbstractVector(x, y, z);
        } catch (Exception | Error ex) {
            MythicLogger.error(strValue + " is not a valid vector. Was parsed as '"+input+"'.");
            MythicLogger.handleMinorError(ex);
            return null;
        }
    }

}
