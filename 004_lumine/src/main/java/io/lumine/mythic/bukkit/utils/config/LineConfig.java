package io.lumine.mythic.bukkit.utils.config;

import io.lumine.mythic.bukkit.utils.serialize.Locus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Options written on one line: {@code key{option=value;other=value}}. The key is the text before
 * the first '{'; the options are the ';'-separated pairs up to the last '}'. Option names are not
 * case sensitive. A ';' inside brackets, braces, parentheses or a quoted value does not split.
 * The markers that hide spaces and dashes inside a block (&lt;&amp;csp&gt;, &lt;&amp;da&gt;) are
 * turned back into the characters.
 */
public class LineConfig {

	private final String fileName;
	private final String line;
	private final String key;
	private final Map<String, String> config = new LinkedHashMap<>();

	public LineConfig(String line) {
		this((String) null, line);
	}

	public LineConfig(File file, String line) {
		this(file == null ? null : file.getName(), line);
	}

	public LineConfig(String fileName, String line) {
		this.fileName = fileName;
		this.line = line;

		// A null line gives an empty key and no options.
		final String text = line == null ? "" : line.trim();
		final int open = text.indexOf('{');
		// Without a '{' the whole trimmed line is the key.
		if (open == -1) {
			this.key = text;
			return;
		}
		this.key = text.substring(0, open).trim();

		// The last '}' is used so braces nested in values stay in the body: "skill{a={b=1};c=2}"
		// gives "a={b=1};c=2". A missing '}' takes the rest of the line.
		final int close = text.lastIndexOf('}');
		String body = close > open ? text.substring(open + 1, close) : text.substring(open + 1);
		// Done before splitting and over the whole body, names included; the restored spaces and
		// dashes never split an option.
		body = body.replace("<&csp>", " ").replace("<&da>", "-");

		for (String part : splitOptions(body)) {
			final int eq = part.indexOf('=');
			// Parts with no '=' or a leading '=' are dropped. Only the first '=' splits, so
			// "msg=a=b" gives msg with value "a=b".
			if (eq <= 0) continue;
			final String name = part.substring(0, eq).trim().toLowerCase(Locale.ROOT);
			if (name.isEmpty()) continue;
			// A repeated name keeps the last value.
			this.config.put(name, part.substring(eq + 1).trim());
		}
	}

	/**
	 * Splits on ';' at the top level. A quote starts a quoted part only where a value starts, so
	 * an apostrophe inside plain text does not.
	 */
	private static List<String> splitOptions(String body) {
		final List<String> parts = new ArrayList<>();
		final StringBuilder current = new StringBuilder();
		int depth = 0;
		// 0 means outside a quote; otherwise the quote character that will close it.
		char quote = 0;
		boolean valueStarted = false;
		boolean afterEquals = false;

		for (int i = 0; i < body.length(); i++) {
			final char c = body.charAt(i);
			// Inside a quote everything is copied, ';' and brackets included, until the same quote
			// character comes back; the quotes stay in the value.
			if (quote != 0) {
				current.append(c);
				if (c == quote) quote = 0;
				continue;
			}
			// The first non-space character after a top-level '=' decides whether the value is
			// quoted, so "name=it's" is not.
			if (afterEquals && !valueStarted && !Character.isWhitespace(c)) {
				valueStarted = true;
				if (c == '"' || c == '\'') {
					quote = c;
					current.append(c);
					continue;
				}
			}
			switch (c) {
				case '{': case '[': case '(':
					depth++;
					break;
				case '}': case ']': case ')':
					// A stray closer never takes the depth below zero.
					if (depth > 0) depth--;
					break;
				case '=':
					// An '=' inside brackets does not start a value.
					if (depth == 0) afterEquals = true;
					break;
				case ';':
					if (depth == 0) {
						parts.add(current.toString());
						current.setLength(0);
						afterEquals = false;
						valueStarted = false;
						// Skips the append, so the ';' itself is not kept. "a=[1;2];b='x;y'"
						// splits into "a=[1;2]" and "b='x;y'".
						continue;
					}
					break;
				default:
			}
			current.append(c);
		}
		// A trailing ';' adds no empty part; an empty body gives no parts.
		if (current.length() > 0) parts.add(current.toString());
		return parts;
	}

	public String getKey() {
		return key;
	}

	public String getLine() {
		return line;
	}

	public String getFileName() {
		return fileName;
	}

	public Set<Map.Entry<String, String>> entrySet() {
		return Collections.unmodifiableMap(config).entrySet();
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		// Names are stored lower-cased, so the lookup is too; a null key throws
		// NullPointerException.
		final String value = config.get(key.toLowerCase(Locale.ROOT));
		return value == null ? def : value;
	}

	public String getString(String[] keys) {
		return getString(keys, null);
	}

	/**
	 * The first of the keys, then of the alternate keys, that is set; def if none is.
	 */
	public String getString(String[] keys, String def, String... alternateKeys) {
		for (String key : keys) {
			final String value = getString(key, null);
			if (value != null) return value;
		}
		for (String key : alternateKeys) {
			// Null alternate keys are skipped; a null in keys is not.
			final String value = key == null ? null : getString(key, null);
			if (value != null) return value;
		}
		return def;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/**
	 * "true" or "false" in any case; any other value gives def.
	 */
	public boolean getBoolean(String key, boolean def) {
		return toBoolean(getString(key, null), def);
	}

	public boolean getBoolean(String[] keys, boolean def) {
		return toBoolean(getString(keys, null), def);
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	/**
	 * A decimal value is cut to its whole part; an unreadable value gives def.
	 */
	public int getInteger(String key, int def) {
		return toInteger(getString(key, null), def);
	}

	public int getInteger(String[] keys) {
		return getInteger(keys, 0);
	}

	public int getInteger(String[] keys, int def) {
		return toInteger(getString(keys, null), def);
	}

	public double getDouble(String key) {
		return getDouble(key, 0D);
	}

	public double getDouble(String key, double def) {
		return toDouble(getString(key, null), def);
	}

	public double getDouble(String[] keys, double def) {
		return toDouble(getString(keys, null), def);
	}

	public float getFloat(String key) {
		return getFloat(key, 0F);
	}

	public float getFloat(String key, float def) {
		return (float) toDouble(getString(key, null), def);
	}

	public float getFloat(String[] keys, float def) {
		return (float) toDouble(getString(keys, null), def);
	}

	public long getLong(String[] keys, long def) {
		final String value = getString(keys, null);
		if (value == null) return def;
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			// Values like "12.9" or "1e3" fall back to a double and are cut toward zero: 12 and
			// 1000.
			final double d = toDouble(value, Double.NaN);
			return Double.isNaN(d) ? def : (long) d;
		}
	}

	/**
	 * Points written as "x,y,z" and separated by ';', optionally inside brackets:
	 * {@code points=[0,64,0;10,64,10]}. Unreadable points are skipped; def is returned when the
	 * option is missing or holds none.
	 */
	public List<Locus> getLocationList(String[] keys, List<Locus> def) {
		String value = getString(keys, null);
		if (value == null) return def;
		// Brackets are stripped only when both are there.
		if (value.startsWith("[") && value.endsWith("]")) value = value.substring(1, value.length() - 1);

		final List<Locus> list = new ArrayList<>();
		for (String point : value.split(";")) {
			final String[] split = point.trim().split(",");
			// Points with fewer than three numbers are skipped; numbers past the third are
			// ignored.
			if (split.length < 3) continue;
			try {
				list.add(Locus.of(Double.parseDouble(split[0].trim()), Double.parseDouble(split[1].trim()), Double.parseDouble(split[2].trim())));
			} catch (NumberFormatException ignored) {
			}
		}
		// When no point could be read, def is returned, not an empty list.
		return list.isEmpty() ? def : list;
	}

	private static boolean toBoolean(String value, boolean def) {
		if (value == null) return def;
		if (value.equalsIgnoreCase("true")) return true;
		if (value.equalsIgnoreCase("false")) return false;
		return def;
	}

	private static int toInteger(String value, int def) {
		if (value == null) return def;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			// A double cast to int clamps: "3000000000" overflows parseInt, reads as 3.0E9 and
			// gives 2147483647; "-2.7" gives -2.
			final double d = toDouble(value, Double.NaN);
			return Double.isNaN(d) ? def : (int) d;
		}
	}

	private static double toDouble(String value, double def) {
		if (value == null) return def;
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException ex) {
			return def;
		}
	}
}
