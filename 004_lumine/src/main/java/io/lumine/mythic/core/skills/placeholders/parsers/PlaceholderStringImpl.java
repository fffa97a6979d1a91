/*
 * Wraps text as a string placeholder whose parse step returns the text unchanged, so any
 * substitution comes from the GenericPlaceholderParser base. Each get overload packs only its own
 * arguments into a PlaceholderContext and delegates to get(PlaceholderContext).
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderParser;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class PlaceholderStringImpl extends GenericPlaceholderParser<String> implements PlaceholderString
{
	public PlaceholderStringImpl(String string)
	{
		super(string);
	}

	@Override
	protected String handleParsing(String string)
	{
		// No conversion is applied; the resolved text is the value.
		return string;
	}

	@Override
	public String toString()
	{
		return this.strValue;
	}

	public static PlaceholderStringImpl of(String string)
	{
		// Null input gives null rather than a placeholder.
		if (string == null) return null;
		return new PlaceholderStringImpl(string);
	}

	@Override
	public String get()
	{
		// Resolves with a context built from no arguments.
		return this.get(PlaceholderContext.of());
	}

	@Override
	public String get(AbstractEntity entity)
	{
		return this.get(PlaceholderContext.builder().entity(entity).build());
	}

	@Override
	public String get(PlaceholderMeta meta, AbstractEntity entity)
	{
		return this.get(PlaceholderContext.builder().meta(meta).entity(entity).build());
	}

	@Override
	public String get(PlaceholderMeta meta, AbstractLocation location)
	{
		return this.get(PlaceholderContext.builder().location(location).meta(meta).build());
	}

	@Override
	public String get(SkillCaster caster)
	{
		return this.get(PlaceholderContext.builder().caster(caster).build());
	}

	@Override
	public String get(PlaceholderMeta meta, AbstractItemStack itemStack)
	{
		return this.get(PlaceholderContext.builder().meta(meta).item(itemStack).build());
	}

	@Override
	public String get(PlaceholderMeta meta)
	{
		return this.get(PlaceholderContext.builder().meta(meta).build());
	}

	@Override
	public boolean isStaticallyEqualTo(String value)
	{
		// A null value matches when resolving with no context gives null, and this check runs even
		// for non-static text.
		if(value == null && this.get() == null) return true;
		// isStatic() is checked first, so get() only runs for static text. A null value then fails
		// the equals call and returns false.
		if(this.isStatic() && this.get().equals(value)) return true;

		return false;
	}
}
