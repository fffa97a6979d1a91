/*
 * get resolves the string with the inherited parse, then the subclass's handleParsing turns that
 * string into a T.
 */
package io.lumine.mythic.core.skills.placeholders;

public abstract class GenericPlaceholderParser<T> extends PlaceholderParser {

	public GenericPlaceholderParser(final String string) {
		super(string);
	}

	public T get(final PlaceholderContext context) {
		final var string = this.parse(context);
		return this.handleParsing(string);
	}

	protected abstract T handleParsing(String string);
}
