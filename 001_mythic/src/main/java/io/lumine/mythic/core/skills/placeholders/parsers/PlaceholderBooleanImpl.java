/*
 * Resolves a placeholder string into a boolean. Every deprecated overload builds a
 * PlaceholderContext and ends in get(PlaceholderContext). That method parses the placeholder text
 * and then maps it to true or false. The factory of returns fixed StaticBoolean values for
 * literals, for non-premium use and for errors, and builds this parser only for other strings.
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
	 * Memoises evaluation of expressions without variables for this instance.
	 */
	private final MathExpressions.NoVarMemo mathMemo = new MathExpressions.NoVarMemo();
	
	public PlaceholderBooleanImpl() {
		super();
	}
	
	public PlaceholderBooleanImpl(String s) {
		super(s);

		// The same rule as the numeric parsers: a leading "=" or a pair of parentheses enables
		// math.
		if (s != null && (s.startsWith("=") || (s.contains("(") && s.contains(")"))))
			this.doMath = true;
	}

	@Override
	public boolean get() {
		// An empty context suits placeholders that need no caster, target or item.
		return get(PlaceholderContext.of());
	}

	@Override
	@Deprecated
	public boolean get(PlaceholderMeta meta) {
		// The meta must be non-null here, because its trigger is read directly.
		return get(meta, meta.getTrigger());
	}

	@Override
	@Deprecated
	public boolean get(AbstractEntity e) {
		return get(null, e);
	}

	@Override
	@Deprecated
	public boolean get(PlaceholderMeta meta, AbstractEntity caster) {
		return get(PlaceholderContext.builder().meta(meta).entity(caster).build());
	}

	@Override
	@Deprecated
	public boolean get(SkillCaster caster) {
		final PlaceholderMeta meta = new GenericPlaceholderMeta(caster, caster.getEntity());
		return get(meta);
	}

	@Deprecated
	public boolean get(PlaceholderMeta meta, AbstractItemStack itemStack) {
		return get(PlaceholderContext.builder().meta(meta).item(itemStack).build());
	}

	@Override
	@Deprecated
	public boolean get(MythicSpawner spawner) {
		return get(PlaceholderContext.builder().spawner(spawner).build());
	}

	/**
	 * Modern replacement for new placeholder format
	 *
	 * @param context an alternative way to build a placeholder target which is preferable over supplying multiple options
	 *
	 * @return the boolean value
	 *
	 */
	@Override
	public boolean get(PlaceholderContext context) {
		// A null parse result gives false.
		String stringVal = parse(context);
		return handleParsing(stringVal);
	}

	private boolean handleParsing(String stringVal) {
		if (stringVal == null) {
			return false;
		}
		if (doMath) {
			try {
				// The result is cast to int, so it truncates. For example, 1.7 becomes "1", which
				// is true, and 0.9 becomes "0", which is false. A result of 2 becomes "2", which
				// is false. If evaluation fails, the error is logged and the unevaluated string
				// falls through to the text match.
				stringVal = String.valueOf((int) mathMemo.evaluate(stringVal));
			} catch (Exception e) {
				MythicLogger.error("Invalid math operation on PlaceholderBoolean: " + strValue);
				e.printStackTrace();
			}
		}
		// Only "true" and "yes" in any case, or exactly "1", count as true.
		return (stringVal.equalsIgnoreCase("true") || stringVal.equals("1") || stringVal.equalsIgnoreCase("yes"));
	}

	@Override
	public String toString() {
		return strValue;
	}

	public static PlaceholderBooleanImpl of(String s) {
		try {
			if (s == null)
				return null;
			// Only exact lowercase literals are static. "TRUE" or "yes" go through the dynamic
			// path, or to false without premium.
			if (s.matches("true|false|0|1"))
				return new StaticBoolean(s);
			if (!MythicBukkit.isVolatile()) {
				MythicLogger.error("Failed to parse Placeholder '" + s + "': Math and variables require premium! Consider getting MythicMobs Premium at www.mythiccraft.io");
				return new StaticBoolean("0");
			}
			return new PlaceholderBooleanImpl(s);
		} catch (Exception e) {
			e.printStackTrace();
			MythicLogger.error("Failed to parse Placeholder '" + s + "': invalid syntax.");
			return new StaticBoolean("0");
		}
	}

	@Override
	public boolean isStaticallyEqualTo(Boolean value) {
		if (this.isStatic()) {
			// Static values are resolved with an empty context and then compared after unboxing.
			if (this.get(PlaceholderContext.of()) == value)
				return true;
			return false;
		}
		return false;
	}
}
