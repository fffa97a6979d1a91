/*
 * Evaluates a placeholder expression to a boolean. Each legacy get overload wraps its arguments in
 * a PlaceholderContext and ends in get(PlaceholderContext), which parses the text through the
 * parent parser and passes the result to handleParsing. When the source text starts with "=" or
 * contains both parentheses, the parsed text is first evaluated as math and cut to an int. The
 * final text counts as true only for "true" or "yes" in any case, or "1". The static factory of
 * returns a StaticBoolean for literal values and an instance of this class otherwise.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderParser;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;
import io.lumine.mythic.core.utils.math.MathExpressions;

public class PlaceholderBooleanImpl extends PlaceholderParser implements PlaceholderBoolean {

    /**
     * Evaluates the parsed text when doMath is set; one instance is kept per placeholder and
     * reused on every call.
     */
    private final MathExpressions.NoVarMemo mathMemo = new MathExpressions.NoVarMemo();

    public PlaceholderBooleanImpl() {
        super();
    }

    public PlaceholderBooleanImpl(String string) {
        super(string);
        // Example: "=1+1" and "max(1,0)" turn math on, while "true" does not; a lone "(" is not
        // enough.
        if (string != null && (string.startsWith("=") || (string.contains("(") && string.contains(")")))) {
            this.doMath = true;
        }
    }

    @Override
    public boolean get() {
        return get(PlaceholderContext.of());
    }

    @Deprecated
    @Override
    public boolean get(final PlaceholderMeta stringMeta) {
        return get(stringMeta, stringMeta.getTrigger());
    }

    @Deprecated
    @Override
    public boolean get(final AbstractEntity targetPlayer) {
        return get(null, targetPlayer);
    }

    @Deprecated
    @Override
    public boolean get(final PlaceholderMeta stringMeta, final AbstractEntity trigger) {
        // Static placeholders ignore the meta and the trigger, so an empty context gives the same
        // result.
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().meta(stringMeta).entity(trigger).build());
    }

    @Deprecated
    @Override
    public boolean get(SkillCaster caster) {
        // The caster's own entity is used as the trigger.
        return get(new GenericPlaceholderMeta(caster, caster.getEntity()));
    }

    @Deprecated
    public boolean get(PlaceholderMeta stringMeta, AbstractItemStack item) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().meta(stringMeta).item(item).build());
    }

    @Deprecated
    @Override
    public boolean get(MythicSpawner spawner) {
        if (isStatic()) {
            return get(PlaceholderContext.of());
        }
        return get(PlaceholderContext.builder().spawner(spawner).build());
    }

    @Override
    public boolean get(PlaceholderContext ctx) {
        var value = parse(ctx);
        return handleParsing(value);
    }

    private boolean handleParsing(String value) {
        // A null parse result always reads as false.
        if (value == null) {
            return false;
        }

        if (doMath) {
            try {
                // The cast truncates toward zero, so 1.9 becomes "1" (true) and 0.5 becomes "0"
                // (false); 2 becomes "2", which is false because only "1" counts.
                var result = (int) mathMemo.evaluate(value);
                value = String.valueOf(result);
            } catch (Exception ex) {
                MythicLogger.error("Invalid math operation on PlaceholderBoolean: " + strValue);
                ex.printStackTrace();
            }
        }
        return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes");
    }

    @Override
    public String toString() {
        return strValue;
    }

    /**
     * Null input gives null. Only the exact literals true, false, 0 or 1 match the pattern, so
     * "True" takes the dynamic path. Any other text becomes a parsed placeholder only when
     * MythicBukkit.isVolatile() holds; otherwise an error is logged and a StaticBoolean built from
     * "0" is returned.
     */
    public static PlaceholderBooleanImpl of(String withPlaceholders) {
        try {
            if (withPlaceholders == null) return null;
            if (withPlaceholders.matches("true|false|0|1")) {
                return new StaticBoolean(withPlaceholders);
            } else if (!MythicBukkit.isVolatile()) {
                MythicLogger.error("Failed to parse Placeholder '" + withPlaceholders + "': Math and variables require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
                return new StaticBoolean("0");
            }
            return new PlaceholderBooleanImpl(withPlaceholders);
        } catch (Exception e) {
            e.printStackTrace();
            MythicLogger.error("Failed to parse Placeholder '" + withPlaceholders + "': invalid syntax.");
            return new StaticBoolean("0");
        }
    }

    @Override
    public boolean isStaticallyEqualTo(Boolean toCompare) {
        // Dynamic placeholders never compare equal, because their value depends on a context.
        if (this.isStatic() && get(PlaceholderContext.of()) == toCompare) {
            return true;
        }
        return false;
    }
}
