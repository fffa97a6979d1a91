/*
 * Declares read-only lookups over one configuration line, the line returned by getLine, whose
 * arguments are exposed as String key and value pairs through entrySet. Most getters come in
 * pairs: one takes a single key and one takes a String[] of keys, and many also accept trailing
 * varargs of further key names after a default. Results are either plain values such as booleans,
 * numbers, strings, colors and enums, or placeholder, audience and variable-name objects.
 * getPlaceholderDuration is the only method with a body, and it is built on getString.
 */
package io.lumine.mythic.api.config;

import io.lumine.mythic.api.skills.placeholders.PlaceholderAngle;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderColor;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.placeholders.PlaceholderVector;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.utils.numbers.AngleUnit;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.serialize.Locus;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.variables.VariableScopedName;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MythicLineConfig {

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean def);

	boolean getBoolean(String[] key, boolean def);

	/**
	 * The boxed Boolean return lets the result be null, which the primitive getBoolean overloads
	 * cannot express, so callers must check it before unboxing.
	 */
	public Boolean getBooleanNullable(String key);
	
	public Boolean getBooleanNullable(String[] keys);

    String getString(String key);

    String getString(String key, String def);

    String getString(String[] key);

	String getString(String[] key, String def, String... d);

	/**
	 * Reuses the String[] lookup, so the same key aliases and fallback apply. The null check is
	 * the only branch: a null string gives null without calling PlaceholderDuration.of, while any
	 * other text, such as a def of "5", is parsed with the given unit.
	 */
	default io.lumine.mythic.api.skills.placeholders.PlaceholderDuration getPlaceholderDuration(String[] key, io.lumine.mythic.bukkit.utils.numbers.DurationUnit unit, String def) {
		String s = getString(key, def);
		return s == null ? null : io.lumine.mythic.api.skills.placeholders.PlaceholderDuration.of(s, unit);
	}

    PlaceholderBoolean getPlaceholderBoolean(String key);

    PlaceholderBoolean getPlaceholderBoolean(String[] strings);

    PlaceholderBoolean getPlaceholderBoolean(String key, Boolean def);

    PlaceholderBoolean getPlaceholderBoolean(String[] key, Boolean def);

    Chroma getColor(String key);

    Chroma getColor(String key, Chroma def);

    Chroma getColor(String[] key);

    Chroma getColor(String[] key, Chroma def);

    List<String> parseStringList(String key);

    List<String> getStringList(String key, String d);

    List<String> getStringList(String[] key, String d);

	List<String> getStringList(String[] key, String d, String... a);
	
	int getInteger(String key);

    int getInteger(String key, int def);

    int getInteger(String[] key);

    int getInteger(String[] key, int d);

    double getDouble(String key);

    double getDouble(String key, double def);

    double getDouble(String[] key, double def);

    float getFloat(String key);

    float getFloat(String key, float def);

    float getFloat(String[] key, float def);

    long getLong(String[] key, long d);

    List<Locus> getLocationList(String[] key, List<Locus> d);

    PlaceholderString getPlaceholderString(String key, String def);

    PlaceholderString getPlaceholderString(String[] key, String d, String... a);

    /**
     * Integer placeholder overloads take the default as an existing PlaceholderInt, as a String or
     * as an int, and their String[] forms add trailing alternate key names.
     */
    PlaceholderInt getPlaceholderInteger(String key, PlaceholderInt def);

    PlaceholderInt getPlaceholderInteger(String[] key, PlaceholderInt def, String... a);

    PlaceholderInt getPlaceholderInteger(String key, String def);

    PlaceholderInt getPlaceholderInteger(String[] key, String def, String... a);

    public PlaceholderInt getPlaceholderInteger(String key, int a);

	public PlaceholderInt getPlaceholderInteger(String[] key, int d, String... a);

	public PlaceholderDouble getPlaceholderDouble(String key, String a);

	public PlaceholderDouble getPlaceholderDouble(String[] key, String d, String... a);

    public PlaceholderDouble getPlaceholderDouble(String key, double aDouble);

    public PlaceholderDouble getPlaceholderDouble(String[] key, double d, String... a);

    public PlaceholderDouble getPlaceholderDouble(String key, PlaceholderDouble def);

    public PlaceholderDouble getPlaceholderDouble(String[] key, PlaceholderDouble def, String... a);

    public PlaceholderFloat getPlaceholderFloat(String key, String def);

	public PlaceholderFloat getPlaceholderFloat(String[] key, String def, String... a);

    public PlaceholderFloat getPlaceholderFloat(String key, float aFloat);

    public PlaceholderFloat getPlaceholderFloat(String[] key, float d, String... a);

    PlaceholderColor getPlaceholderColor(String key, String def);

    PlaceholderColor getPlaceholderColor(String[] key, String d, String... a);

    public PlaceholderVector getPlaceholderVector(String key, String a);

	PlaceholderVector getPlaceholderVector(String[] key, String defaultValue);

	PlaceholderVector getPlaceholderVector(String[] key, String defaultValue, String... a);

    PlaceholderAngle getPlaceholderAngle(String[] keys, AngleUnit defaultUnit, String defaultValue);

    PlaceholderAngle getPlaceholderAngle(String[] keys, AngleUnit defaultUnit, String defaultValue, String... alternateKeys);

    SkillAudience getAudience(String def, String d);

    SkillAudience getAudience(String[] keys, String d, String... a);

    /**
     * PolymorphicPlaceholder getters follow the same single-key and key-array pattern but take no
     * varargs alternates.
     */
    PolymorphicPlaceholder getPolymorphicPlaceholder(String key);
    
    PolymorphicPlaceholder getPolymorphicPlaceholder(String key, String d);
    
    PolymorphicPlaceholder getPolymorphicPlaceholder(String[] keys);
    
    PolymorphicPlaceholder getPolymorphicPlaceholder(String[] key, String d);
    
    /**
     * Variable names get the same four overloads: a single key or a key array, each with or
     * without a default string d.
     */
    public VariableScopedName getVariableScopedName(String key);
    
    public VariableScopedName getVariableScopedName(String key, String d);
    
    public VariableScopedName getVariableScopedName(String[] key);
    
    public VariableScopedName getVariableScopedName(String[] key, String d);

    /**
     * The Enum<T> bound ties clazz to exactly T, and def comes back as that same type.
     */
    public <T extends Enum<T>> T getEnum(String[] key, Class<T> clazz, T def);

    public <T extends Enum<T>> T getEnum(String[] key, Class<T> clazz, T def, String message);

    public String getKey();

    public String getLine();

    public String getFileName();
    
    /**
     * Returns the line's arguments as plain String pairs, without any of the typed parsing that
     * the getters above return.
     */
    public Set<Map.Entry<String, String>> entrySet();
    
}
