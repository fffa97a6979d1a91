/*
 * Turns a configured numeric string into an int each time it is read, rounding every result. of()
 * sends a range to RandomInt, a plain optionally signed digit string to StaticInt, and everything
 * else to this class. The get overloads each wrap their arguments in a PlaceholderContext.
 * get(context) fills in the text with the inherited parse and passes the trimmed result to
 * evaluate, optionally with named variables. The doMath flag from the constructor chooses between
 * exp4j evaluation and plain number parsing.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderParser;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;
import io.lumine.mythic.core.utils.math.Functions;
import io.lumine.mythic.core.utils.math.Operators;

import java.util.Map;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Integer-valued placeholder: the text is filled in for the context and read as a number; text
 * starting with '=' or holding parentheses is evaluated as math. Plain numbers and ranges are
 * routed to the static and random forms by of().
 */
public class PlaceholderIntImpl extends PlaceholderParser implements PlaceholderInt {

	protected PlaceholderIntImpl() {
		super();
	}

	public PlaceholderIntImpl(String string) {
		super(string);
		// Sets doMath the same way as the float form: "=7/2" or "(7/2)" is evaluated, "7/2" alone
		// is not.
		if (string != null && (string.startsWith("=") || (string.contains("(") && string.contains(")")))) {
			this.doMath = true;
		}
	}

	/**
	 * Returns null for null input; any other failure falls back to a static value of 1.
	 */
	public static PlaceholderIntImpl of(String str) {
		try {
			// Only optionally signed digit strings count as fixed integers; "3.7" fails the
			// pattern and, when MythicBukkit.isVolatile() is true, becomes a full placeholder that
			// evaluate rounds to 4.
			if (str == null) return null;
			if (io.lumine.mythic.bukkit.utils.numbers.RandomInt.matchesRange(str)) return new RandomInt(str);
			if (str.matches("-?\\d+")) return new StaticInt(str);
			// Anything past the two cheap forms becomes a fixed 1, with an error logged, when
			// MythicBukkit.isVolatile() is false.
			if (!MythicBukkit.isVolatile()) {
				MythicLogger.error("Failed to parse Placeholder '" + str + "': Math and variables in numeric values require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
				return new StaticInt("1");
			}
			return new PlaceholderIntImpl(str);
		} catch (Exception ex) {
			// An exception while choosing the form is printed and logged, and the fixed value 1 is
			// returned.
			ex.printStackTrace();
			MythicLogger.error("Failed to parse Placeholder '" + str + "': invalid syntax.");
			return new StaticInt("1");
		}
	}

	protected int evaluate(String string, Map<String, Double> extraVariables) {
		try {
			// The leading '=' is stripped: "=7/2" becomes "7/2", which evaluates to 3.5 and rounds
			// to 4.
			String text = string.startsWith("=") ? string.substring(1) : string;
			// Non-empty extra variables force expression evaluation even when doMath is false.
			if (this.doMath || (extraVariables != null && !extraVariables.isEmpty())) {
				final ExpressionBuilder builder = new ExpressionBuilder(text)
						.operator(Operators.operators)
						.functions(Functions.functions);
				// Variable names are declared before build() and their values set after it; a name
				// in the text that is not declared makes build() throw and the result falls back
				// to 1.
				if (extraVariables != null && !extraVariables.isEmpty()) {
					builder.variables(extraVariables.keySet());
				}
				final var expression = builder.build();
				if (extraVariables != null && !extraVariables.isEmpty()) {
					expression.setVariables(extraVariables);
				}
				// Math.round rounds halves upward, so 3.5 gives 4 and -3.5 gives -3; the long
				// result is then narrowed to int.
				return (int) Math.round(expression.evaluate());
			}
			// Plain text is read as a double and rounded, so a filled-in "2.6" gives 3 where
			// Integer.parseInt would throw.
			return (int) Math.round(Double.parseDouble(text));
		} catch (Exception ex) {
			// Every failure is logged with the configured and filled-in text and yields 1 instead
			// of an exception.
			MythicLogger.error("Invalid numeric value '" + this.strValue + "' (parsed as '" + string + "')");
			return 1;
		}
	}

	@Override
	public int get() {
		// Reads the value with an empty context.
		return this.get(PlaceholderContext.of());
	}

	@Override
	public int get(PlaceholderMeta meta) {
		return this.get(PlaceholderContext.builder().meta(meta).build());
	}

	@Override
	public int get(AbstractEntity entity) {
		return this.get(PlaceholderContext.builder().entity(entity).build());
	}

	@Override
	public int get(PlaceholderMeta meta, AbstractEntity entity) {
		return this.get(PlaceholderContext.builder().meta(meta).entity(entity).build());
	}

	public int get(PlaceholderMeta meta, AbstractItemStack item) {
		return this.get(PlaceholderContext.builder().meta(meta).item(item).build());
	}

	@Override
	public int get(SkillCaster caster) {
		return this.get(PlaceholderContext.builder().caster(caster).build());
	}

	public int get(MythicSpawner spawner) {
		return this.get(PlaceholderContext.builder().spawner(spawner).build());
	}

	@Override
	public int get(PlaceholderContext context) {
		// Passes no variables, so only doMath decides whether math is used.
		return this.evaluate(this.parse(context).trim(), null);
	}

	public int get(PlaceholderMeta meta, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().meta(meta).build(), extraVariables);
	}

	public int get(AbstractEntity entity, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().entity(entity).build(), extraVariables);
	}

	public int get(PlaceholderMeta meta, AbstractEntity entity, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().meta(meta).entity(entity).build(), extraVariables);
	}

	public int get(SkillCaster caster, Map<String, Double> extraVariables) {
		return this.get(PlaceholderContext.builder().caster(caster).build(), extraVariables);
	}

	public int get(PlaceholderContext context, Map<String, Double> extraVariables) {
		// Same path as get(context), with the variables bound; an empty map acts like null.
		return this.evaluate(this.parse(context).trim(), extraVariables);
	}

	@Override
	public boolean isStaticallyEqualTo(int value) {
		// True only when the inherited isStatic() holds and the value read with an empty context
		// is exactly the int asked for.
		return this.isStatic() && this.get() == value;
	}
}
