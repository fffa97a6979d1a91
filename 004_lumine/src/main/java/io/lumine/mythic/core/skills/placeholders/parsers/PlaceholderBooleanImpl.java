/*
 * Turns placeholder text into a boolean. The factory of returns a StaticBoolean for the exact
 * literals true, false, 0 and 1, and this dynamic parser otherwise when isVolatile() is true.
 * Every deprecated get overload folds its arguments into a PlaceholderContext and calls
 * get(PlaceholderContext). That method resolves the text with parse and interprets the result.
 * Only "true", "yes" (any case) or exactly "1" count as true, and math results are truncated to an
 * int before that check.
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
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import net.objecthunter.exp4j.ExpressionBuilder;

public class PlaceholderBooleanImpl extends PlaceholderParser implements PlaceholderBoolean {

	public PlaceholderBooleanImpl() {
		super();
	}
	
	public PlaceholderBooleanImpl(String string) {
		super(string);
		// Math mode is turned on by a leading "=" or by text containing both parentheses.
		if (string != null && (string.startsWith("=") || (string.contains("(") && string.contains(")")))) {
			doMath = true;
		}
	}

	@Override
	public boolean get() {
		// Uses an empty context, so only text that needs no caster or entity resolves
		// meaningfully.
		return get(PlaceholderContext.of());
	}
	
	@Override
	@Deprecated
	public boolean get(PlaceholderMeta meta) {
		// meta.getTrigger() is called directly, so meta must not be null here.
		return get(meta, meta.getTrigger());
	}
	
	@Override
	@Deprecated
	public boolean get(AbstractEntity origin) {
		return get(null, origin);
	}
	
	@Override
	@Deprecated
	public boolean get(PlaceholderMeta meta, AbstractEntity origin) {
		return get(PlaceholderContext.builder().meta(meta).entity(origin).build());
	}

	@Override
	@Deprecated
	public boolean get(SkillCaster caster) {
		return get(new GenericPlaceholderMeta(caster, caster.getEntity()));
	}
	@Deprecated
	public boolean get(PlaceholderMeta meta, AbstractItemStack abstractItemStack) {
		return  get(PlaceholderContext.builder().meta(meta).item(abstractItemStack).build());
	}

	@Override
	@Deprecated
	public boolean get(MythicSpawner spawner) {
		return get(PlaceholderContext.builder().spawner(spawner).build());
	}

	@Override
	public boolean get(PlaceholderContext context) {
		String string = parse(context);
		return handleParsing(string);
	}

	private boolean handleParsing(String string) {
		// A null parse result counts as false.
		if (string == null) { 
			return false;
		}
		if (doMath) {
			try {
				ExpressionBuilder builder = new ExpressionBuilder(string).operator(Operators.operators).functions(Functions.functions);
				// The result is truncated to an int. So 1.9 becomes "1" and is true, while 2
				// becomes "2" and 0.5 becomes "0", both false.
				string = String.valueOf((int) builder.build().evaluate());
			} catch (Exception ex) {
				MythicLogger.error("Invalid math operation on PlaceholderBoolean: " + strValue);
				ex.printStackTrace();
			}
		}
		// "true" and "yes" match in any case, but the numeric form must be exactly "1".
		if (string.equalsIgnoreCase("true") || string.equals("1") || string.equalsIgnoreCase("yes")) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return this.strValue;
	}
	
	public static PlaceholderBooleanImpl of(String string) {
		try {
			if (string == null){
				return null;
			} else if (string.matches("true|false|0|1")) {
				return new StaticBoolean(string);
			} else if (!MythicBukkit.isVolatile()) {
				// When isVolatile() is false, non-literal text is logged and replaced by
				// StaticBoolean("0").
				MythicLogger.error("Failed to parse Placeholder '" + string + "': Math and variables require premium! Consider getting MythicMobs Premium at www.plugin-store.example");
				return new StaticBoolean("0");
			} else {
				return new PlaceholderBooleanImpl(string);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MythicLogger.error("Failed to parse Placeholder '" + string + "': invalid syntax.");
		}
		// Reached only when something above threw.
		return new StaticBoolean("0");
		
	}

    @Override
    public boolean isStaticallyEqualTo(Boolean other) {
        // other is unboxed for the comparison, and the result is true only when this value is
        // static and evaluates to the same value.
        if (this.isStatic() && this.get(PlaceholderContext.of()) == other) return true;
        return false;
    }
}
