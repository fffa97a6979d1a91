/*
 * Reads typed values from a single configuration line by looking up keys through the inherited
 * LineConfig string getters and converting the found text into booleans, colors, placeholder
 * objects, enums, audiences or lists. Most getters follow one path: fetch the raw string for a key
 * or key array, return null or the supplied default when nothing is found, and otherwise hand the
 * text to a factory such as PlaceholderInt.of. Defaults given as text or numbers pass through the
 * same factory as configured values, while defaults given as ready objects are returned untouched.
 * Static helpers split comma lists while keeping bracketed groups whole, and encode or decode
 * spaces and dashes inside brace blocks.
 */
package io.lumine.mythic.core.config;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.placeholders.PlaceholderVector;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.LineConfig;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillString;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderColorImpl;
import io.lumine.mythic.core.skills.variables.VariableScopedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MythicLineConfigImpl extends LineConfig implements GenericConfig, MythicLineConfig {

    /**
     * Compiled once in the static initializer at the end of the class and shared by every
     * parseStringList call; each match is one list item.
     */
    private static final Pattern stringListPattern;

    public static MythicLineConfigImpl of(String line) {
        return new MythicLineConfigImpl(line);
    }

    public static MythicLineConfigImpl of(File file, String line) {
        return new MythicLineConfigImpl(line);
    }

    public MythicLineConfigImpl(String fileName, String line) {
        super(fileName, line);
    }

    public MythicLineConfigImpl(File file, String line) {
        super(file, line);
    }

    public MythicLineConfigImpl(String line) {
        super(line);
    }



    @Override
    public Boolean getBooleanNullable(String key) {
        // Only an absent key gives null; Boolean.valueOf returns true for "true" in any letter
        // case and false for every other text, so a value such as "ture" reads as false rather
        // than null.
        final String str = this.getString(key, null);
        if (str == null) return null;
        try {
            return Boolean.valueOf(str);
        } catch (Throwable ex) {
            return null;
        }
    }

    @Override
    public Boolean getBooleanNullable(String[] key) {
        // Same result rules as the single-key form, with the lookup across the key array left to
        // the inherited getString.
        final String str = this.getString(key, null);
        if (str == null) return null;
        try {
            return Boolean.valueOf(str);
        } catch (Throwable ex) {
            return null;
        }
    }

    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String key) {
        // An absent key yields null rather than a default placeholder, and text that
        // PlaceholderBoolean.of rejects with any throwable also yields null.
        final String str = this.getString(key, null);
        if (str == null) return null;
        try {
            return PlaceholderBoolean.of(str);
        } catch (Throwable ex) {
            return null;
        }
    }

    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String[] key) {
        final String str = this.getString(key, null);
        if (str == null) return null;
        try {
            return PlaceholderBoolean.of(str);
        } catch (Throwable ex) {
            return null;
        }
    }


    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String key, Boolean def) {
        // The Boolean default is turned into text, e.g. true becomes "true", so a missing key
        // still produces a placeholder built by the same factory; a missing key with a null
        // default returns null.
        final String str = this.getString(key, def == null ? null : def.toString());
        if (str == null) return null;
        try {
            return PlaceholderBoolean.of(str);
        } catch (Throwable ex) {
            return null;
        }
    }

    @Override
    public PlaceholderBoolean getPlaceholderBoolean(String[] key, Boolean def) {
        final String str = this.getString(key, def == null ? null : def.toString());
        if (str == null) return null;
        try {
            return PlaceholderBoolean.of(str);
        } catch (Throwable ex) {
            return null;
        }
    }

    @Override
    public Chroma getColor(String key) {
        // The default is used only when the key is absent; a present value always goes to
        // Chroma.of, and this overload has no default, so absence gives null.
        final String value = getString(key, null);
        if (value != null) return Chroma.of(value);

        return null;
    }

    @Override
    public Chroma getColor(String key, Chroma def) {
        final String value = getString(key, null);
        if (value != null) return Chroma.of(value);

        return def;
    }

    @Override
    public Chroma getColor(String[] keys) {
        // Keys are tried in array order and the first one with a value wins; for keys
        // {"color","c"} with both set, "color" is used and "c" is ignored.
        for (String key : keys) {
            final String value = getString(key, null);
            if (value != null) {
                return Chroma.of(value);
            }
        }
        return null;
    }

    @Override
    public Chroma getColor(String[] keys, Chroma def) {
        for (String key : keys) {
            final String value = getString(key, null);
            if (value != null) {
                return Chroma.of(value);
            }
        }
        return def;
    }

    @Override
    public PlaceholderString getPlaceholderString(String key, String def) {
        // The default goes through getString, so a missing key still yields a PlaceholderString
        // built from def; null comes back when getString yields null.
        String text = getString(key, def);
        if (text == null) return null;
        return PlaceholderString.of(text);
    }

    @Override
    public PlaceholderString getPlaceholderString(String[] key, String def, String...args) {
        String text = getString(key, def, args);
        if (text == null) return null;
        return PlaceholderString.of(text);
    }

    @Override
    public PlaceholderInt getPlaceholderInteger(String key, PlaceholderInt def) {
        // The default here is already a placeholder, so it is returned as is when the key is
        // missing instead of being parsed; the String-default overloads parse their default
        // instead.
        String text = getString(key, null);
        if (text == null) return def;
        return PlaceholderInt.of(text);
    }

    @Override
    public PlaceholderInt getPlaceholderInteger(String[] key, PlaceholderInt def, String...args) {
        String text = getString(key, null, args);
        if (text == null) return def;
        return PlaceholderInt.of(text);
    }

    @Override
    public PlaceholderInt getPlaceholderInteger(String key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return PlaceholderInt.of(text);
    }

    @Override
    public PlaceholderInt getPlaceholderInteger(String[] key, String def, String...args) {
        String text = getString(key, def, args);
        if (text == null) return null;
        return PlaceholderInt.of(text);
    }

    @Override
    public PlaceholderInt getPlaceholderInteger(String key, int def) {
        // The number is turned into text first, e.g. 5 becomes "5", so the default travels the
        // same PlaceholderInt.of path as configured text.
        return getPlaceholderInteger(key, String.valueOf(def));
    }

    @Override
    public PlaceholderInt getPlaceholderInteger(String[] key, int def, String...args) {
        return getPlaceholderInteger(key, String.valueOf(def), args);
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return PlaceholderDouble.of(text);
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String[] key, String def, String...args) {
        String text = getString(key, def, args);
        if (text == null) return null;
        return PlaceholderDouble.of(text);
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String key, double def) {
        // String.valueOf keeps the decimal form, so a default of 2 arrives as "2.0" before
        // PlaceholderDouble.of parses it.
        return getPlaceholderDouble(key, String.valueOf(def));
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String[] key, double def, String...args) {
        return getPlaceholderDouble(key, String.valueOf(def), args);
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String key, PlaceholderDouble def) {
        // As with the integer form, a ready placeholder default bypasses parsing and is returned
        // only when the key is absent.
        String text = getString(key, null);
        if (text == null) return def;
        return PlaceholderDouble.of(text);
    }

    @Override
    public PlaceholderDouble getPlaceholderDouble(String[] key, PlaceholderDouble def, String...args) {
        String text = getString(key, null, args);
        if (text == null) return def;
        return PlaceholderDouble.of(text);
    }

    @Override
    public PlaceholderFloat getPlaceholderFloat(String key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return PlaceholderFloat.of(text);
    }

    @Override
    public PlaceholderFloat getPlaceholderFloat(String[] key, String def, String...args) {
        String text = getString(key, def, args);
        if (text == null) return null;
        return PlaceholderFloat.of(text);
    }

    @Override
    public PlaceholderFloat getPlaceholderFloat(String key, float def) {
        // A float default such as 1.5f becomes "1.5" and is parsed exactly like configured text.
        return getPlaceholderFloat(key, String.valueOf(def));
    }

    @Override
    public PlaceholderFloat getPlaceholderFloat(String[] key, float def, String...args) {
        return getPlaceholderFloat(key, String.valueOf(def), args);
    }


    @Override
    public PlaceholderColorImpl getPlaceholderColor(String key, String def) {
        // Builds on getPlaceholderString, so the default and null rules match that method; the
        // color wrapper receives the PlaceholderString itself, not raw text.
        PlaceholderString text = getPlaceholderString(key, def);
        if (text == null) return null;
        return new PlaceholderColorImpl(text);
    }

    @Override
    public PlaceholderColorImpl getPlaceholderColor(String[] key, String def, String...args) {
        PlaceholderString text = getPlaceholderString(key, def, args);
        if (text == null) return null;
        return new PlaceholderColorImpl(text);
    }


    @Override
    public PlaceholderVector getPlaceholderVector(String key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return PlaceholderVector.of(text);
    }

    @Override
    public PlaceholderVector getPlaceholderVector(String[] key, String def) {
        // This overload passes no extra args to getString, unlike the varargs overload that
        // follows.
        String text = getString(key, def);
        if (text == null) return null;
        return PlaceholderVector.of(text);
    }

    @Override
    public PlaceholderVector getPlaceholderVector(String[] key, String def, String... args) {
        String text = getString(key, def, args);
        if (text == null) return null;
        return PlaceholderVector.of(text);
    }

    @Override
    public PlaceholderAngle getPlaceholderAngle(String[] key, AngleUnit unit, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        // The unit is handed to PlaceholderAngle.of unchanged, so the caller decides how the same
        // text is interpreted.
        return PlaceholderAngle.of(text, unit);
    }

    @Override
    public PlaceholderAngle getPlaceholderAngle(String[] key, AngleUnit unit, String def, String...args) {
        String text = getString(key, def, args);
        if (text == null) return null;
        return PlaceholderAngle.of(text, unit);
    }

    @Override
    public PolymorphicPlaceholder getPolymorphicPlaceholder(String key) {
        // Delegates with a null default, so an absent key yields null.
        return getPolymorphicPlaceholder(key, null);
    }

    @Override
    public PolymorphicPlaceholder getPolymorphicPlaceholder(String key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return PolymorphicPlaceholder.of(text);
    }

    @Override
    public PolymorphicPlaceholder getPolymorphicPlaceholder(String[] key) {
        return getPolymorphicPlaceholder(key, null);
    }

    @Override
    public PolymorphicPlaceholder getPolymorphicPlaceholder(String[] key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return PolymorphicPlaceholder.of(text);
    }

    @Override
    public VariableScopedName getVariableScopedName(String key) {
        return getVariableScopedName(key, null);
    }

    @Override
    public VariableScopedName getVariableScopedName(String key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return VariableScopedName.of(text);
    }

    @Override
    public VariableScopedName getVariableScopedName(String[] key) {
        return getVariableScopedName(key, null);
    }

    @Override
    public VariableScopedName getVariableScopedName(String[] key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        return VariableScopedName.of(text);
    }

    @Override
    public SkillAudience getAudience(String key, String def) {
        String text = getString(key, def);
        if (text == null) return null;
        // Audience names are resolved by the skill manager of the running MythicBukkit instance,
        // so this getter depends on that instance being available when called.
        return MythicBukkit.inst().getSkillManager().getAudience(text);
    }

    @Override
    public SkillAudience getAudience(String[] key, String def, String...args) {
        String text = getString(key, def, args);
        if (text == null) return null;
        return MythicBukkit.inst().getSkillManager().getAudience(text);
    }

    @Override
    public <T extends Enum<T>> T getEnum(String[] key, Class<T> clazz, T def) {
        try {
            // The whole lookup sits inside the try, so any error, not only an unknown name, falls
            // back to def; input is upper-cased first, e.g. "fire" matches a constant named FIRE.
            final String in = getString(key);
            if (in == null) return def;

            return Enum.valueOf(clazz, in.toUpperCase());
        } catch (Error | Exception ex) {
            return def;
        }
    }

    @Override
    public <T extends Enum<T>> T getEnum(String[] key, Class<T> clazz, T def, String errorMessage) {
        try {
            final String in = getString(key);
            // A missing key returns def silently; only a failed lookup or conversion logs
            // errorMessage against this config before falling back.
            if (in == null) return def;

            return Enum.valueOf(clazz, in.toUpperCase());
        } catch (Error | Exception ex) {
            MythicLogger.errorGenericConfig(this, errorMessage);

            return def;
        }
    }

    /**
     * Each item is trimmed; an empty input gives an empty list and an absent one (null) gives null.
     * For "a, [b,c], d" the result is "a", "[b,c]", "d".
     */
    @Override
    public List<String> parseStringList(String in) {
        if (in == null) return null;
        // Each find yields one item: characters up to the next comma (optionally preceded by
        // whitespace) or the end of input, with any [..], (..) or {..} group consumed whole so its
        // inner commas do not split.
        Matcher matcher = stringListPattern.matcher(in);
        ArrayList<String> found = Lists.newArrayList();
        while (matcher.find()) {
            // A match starts right after the previous comma and includes the space there, so for
            // "a, [b,c], d" the second match is " [b,c]"; consecutive commas give no item, but a
            // blank item such as the middle of "a, ,b" becomes an empty string.
            found.add(matcher.group().trim());
        }
        return found;
    }

    @Override
    public List<String> getStringList(String key, String def) {
        // The default is split the same way as configured text, so a def of "x,y" gives two items;
        // if getString yields null the result is null.
        return parseStringList(getString(key, def));
    }

    @Override
    public List<String> getStringList(String[] key, String def) {
        return parseStringList(getString(key, def));
    }

    @Override
    public List<String> getStringList(String[] key, String def, String...args) {
        return parseStringList(getString(key, def, args));
    }

    /**
     * Prepares a line by escaping special characters inside quoted text and hiding spaces and
     * dashes inside top-level brace blocks behind the <&csp> and <&da> tokens; parseBlock undoes
     * only the token step.
     */
    public static String unparseBlock(String text) {
        if (text.contains("\"")) {
            // After splitting on the quote, odd-numbered pieces lie between a pair of quotes; for
            // text a"x"b the pieces are a, x and b, and only x is escaped and re-wrapped.
            String[] split = text.split("\"");
            int i = 0;
            String result = "";
            for (String part : split) {
                result = (i % 2 == 1) ? result.concat("\"" + SkillString.unparseMessageSpecialChars(part) + "\"") : result.concat(part);
                i++;
            }
            text = result;
        }
        if (text.contains("'")) {
            // The same pass runs for single quotes over the text already rewritten by the
            // double-quote pass.
            String[] split = text.split("'");
            int i = 0;
            String result = "";
            for (String part : split) {
                result = (i % 2 == 1) ? result.concat("'" + SkillString.unparseMessageSpecialChars(part) + "'") : result.concat(part);
                i++;
            }
            text = result;
        }
        int pos = 0;
        int count = 0;
        int segStart = 0;
        int openPos = 0;
        int closePos = 0;
        String parsed = "";
        // count is the brace depth; openPos is recorded only when depth goes from 0 to 1, so
        // nested blocks are encoded as part of their outermost block.
        for (char c : text.toCharArray()) {
            if (c == '{') {
                if (count == 0) {
                    openPos = pos;
                }
                count++;
            }
            if (c == '}') {
                count--;
                if (count == 0) {
                    closePos = pos;
                    String prefix = text.substring(segStart, openPos);
                    // content runs from the opening brace up to but not including the matching
                    // closing brace; that brace is left for the next prefix because segStart is
                    // set to its position.
                    String content = text.substring(openPos, closePos).replace(" ", "<&csp>").replace("-", "<&da>");

                    // For "a {b c} d" this appends "a " and "{b<&csp>c", and the tail step adds "}
                    // d", giving "a {b<&csp>c} d".
                    parsed = parsed + prefix + content;
                    segStart = pos;
                }
            }
            pos++;
        }
        // Appends whatever follows the last closed block, or the whole text when no block closed.
        parsed = parsed + text.substring(segStart, pos);
        return parsed;
    }

    public static String parseBlock(String text) {
        // Reverses the token encoding and trims, so "{b<&csp>c}" becomes "{b c}"; the quote
        // escaping done by unparseBlock is not reversed here.
        return text.replace("<&csp>", " ").replace("<&da>", "-").trim();
    }

    static {
        // Alternatives are tried in order, so a bracket, parenthesis or brace group is taken whole
        // before falling back to one non-comma character; both the groups and the item are lazy,
        // ending at the first closing mark and at the first comma after optional whitespace.
        stringListPattern = Pattern.compile("(?:\\[.+?\\]|\\(.+?\\)|\\{.+?\\}|[^,])+?(?=\\s*,|\\z)");
    }
}
