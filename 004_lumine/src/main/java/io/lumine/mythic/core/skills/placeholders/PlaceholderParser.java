package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.skills.placeholders.IPlaceholder;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.parsers.tokens.PlaceholderParserToken;
import io.lumine.mythic.core.skills.placeholders.parsers.tokens.StringPlaceholderParserToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A config string that may hold placeholders ({@code <caster.name>}). The string is split once
 * into literal text and placeholder tokens; reading it joins what each token gives in a context.
 * A placeholder that is not registered yet stays literal text, and the string is parsed again
 * when placeholders are registered later.
 */
public class PlaceholderParser implements IPlaceholder {

	/**
	 * A placeholder of the older kinds found in the string: which kind it is (general, meta,
	 * entity, location, target, meta-target, item, world, spawner: 1 to 9), the placeholder, the
	 * text after its name, and the whole token.
	 */
	public static class FoundPlaceholder {
		public final int kind;
		public final Placeholder placeholder;
		public final String arg;
		public final String token;

		public FoundPlaceholder(int kind, Placeholder placeholder, String arg, String token) {
			this.kind = kind;
			this.placeholder = placeholder;
			this.arg = arg;
			this.token = token;
		}
	}

	protected String strValue;
	protected String strUnparsedValue;
	protected boolean doMath = false;
	protected boolean isStatic = true;
	protected List<PlaceholderParserToken<?>> tokens = new ArrayList<>();
	protected boolean hasUnresolved = false;

	/**
	 * Parsers made before the placeholder manager existed; it parses them again when it loads.
	 */
	static final Set<PlaceholderParser> PENDING = ConcurrentHashMap.newKeySet();

	protected PlaceholderParser() {
	}

	/**
	 * The string is split once here. If a placeholder could not be resolved, the parser is handed
	 * to the manager so it can be split again later. If there is no manager yet, it waits in
	 * PENDING.
	 */
	public PlaceholderParser(String string) {
		this.strValue = string;
		this.strUnparsedValue = string;
		this.tokenize();
		if (this.hasUnresolved) {
			final PlaceholderExecutor manager = getManager();
			if (manager != null) {
				manager.registerParser(this);
			} else {
				PENDING.add(this);
			}
		}
	}

	protected static PlaceholderExecutor getManager() {
		final MythicBukkit plugin = MythicBukkit.inst();
		return plugin == null ? null : plugin.getPlaceholderManager();
	}

	/**
	 * Splits the string again, for placeholders registered since it was first split.
	 */
	public void reparse() {
		this.tokenize();
	}

	protected void tokenize() {
		final List<PlaceholderParserToken<?>> found = new ArrayList<>();
		this.isStatic = true;
		this.hasUnresolved = false;
		final String text = this.strUnparsedValue;
		// Without '<' the whole string is one literal token. A null string leaves no tokens, and
		// parse then returns "".
		if (text == null || text.indexOf('<') < 0) {
			if (text != null) found.add(new StringPlaceholderParserToken(text));
			this.tokens = found;
			return;
		}

		final PlaceholderExecutor manager = getManager();
		final StringBuilder literal = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			final char c = text.charAt(i);
			if (c == '<') {
				final int end = findClose(text, i);
				// At least one character must sit between the brackets. "<>" and a '<' that is
				// never closed (end is -1) fall through, and the '<' is kept as a literal
				// character.
				if (end > i + 1) {
					final String inner = text.substring(i + 1, end);
					final String token = text.substring(i, end + 1);
					PlaceholderParserToken<?> placeholderToken = null;
					// Bracketed text starting with '&' is never looked up. It stays literal and
					// does not mark the string for another parse.
					if (manager != null && !inner.startsWith("&") && !inner.isBlank()) {
						placeholderToken = manager.createToken(inner, token);
					}
					if (placeholderToken != null) {
						// Literal text gathered so far is flushed first, so tokens keep the order
						// they have in the string.
						if (literal.length() > 0) {
							found.add(new StringPlaceholderParserToken(literal.toString()));
							literal.setLength(0);
						}
						found.add(placeholderToken);
						this.isStatic = false;
					} else {
						// An unresolved placeholder is kept verbatim, so a later reparse can still
						// find and resolve it.
						if (!inner.startsWith("&")) this.hasUnresolved = true;
						literal.append(token);
					}
					i = end + 1;
					continue;
				}
			}
			literal.append(c);
			i++;
		}
		if (literal.length() > 0) {
			found.add(new StringPlaceholderParserToken(literal.toString()));
		}
		this.tokens = found;
	}

	/**
	 * The index of the '>' that closes the '<' at start, counting nested placeholders; -1 if none.
	 */
	protected static int findClose(String text, int start) {
		// For "<a<b>c>" from index 0, the '>' at 4 only drops the depth to 1. The '>' at 6 reaches
		// 0 and is returned.
		int depth = 0;
		for (int i = start; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '<') depth++;
			else if (c == '>') {
				depth--;
				if (depth == 0) return i;
			}
		}
		return -1;
	}

	public boolean isStatic() {
		return this.isStatic;
	}

	/**
	 * Whether the value is evaluated as math after its placeholders are filled in.
	 */
	public boolean isDoMath() {
		return this.doMath;
	}

	public void setDoMath(boolean doMath) {
		this.doMath = doMath;
	}

	/**
	 * The string with its placeholders filled in for the context.
	 */
	public String parse(PlaceholderContext context) {
		// A lone token's value is returned as is, even when it is null. The loop below skips null
		// values instead.
		if (this.tokens.size() == 1) {
			return this.tokens.get(0).apply(context);
		}
		final StringBuilder builder = new StringBuilder();
		for (PlaceholderParserToken<?> token : this.tokens) {
			final String value = token.apply(context);
			if (value != null) builder.append(value);
		}
		return builder.toString();
	}

	/**
	 * The string as written in the config.
	 */
	public String serialize() {
		return this.strUnparsedValue;
	}

	@Override
	public String toString() {
		return this.strValue;
	}
}
