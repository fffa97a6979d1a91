/*
 * Keeps one raw placeholder string and turns it, when asked, into a typed placeholder for the
 * requested value type. Each typed view is built once through a getter picked by its VariableType
 * and stored in a per-instance map. Later reads of that type reuse the stored object and only
 * evaluate it again against the given PlaceholderContext. The getters are fixed at class load:
 * either the API factory methods or the concrete Impl constructors, depending on
 * MythicBukkit.isVolatile(). cache(type) fills an entry eagerly and the typed getters fill it
 * lazily; list and map reads reuse the string entry and parse its resolved text.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.placeholders.IPlaceholder;
import io.lumine.mythic.api.skills.placeholders.PlaceholderBoolean;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderLong;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.placeholders.PlaceholderTime;
import io.lumine.mythic.api.skills.placeholders.PlaceholderVector;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.types.ListVariable;
import io.lumine.mythic.core.skills.variables.types.MapVariable;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class PolymorphicPlaceholderImpl implements PolymorphicPlaceholder {
    /**
     * The raw text that every typed view is built from; it may be null or empty, and isPresent
     * reports those cases.
     */
    protected final String value;

    public PolymorphicPlaceholderImpl(String input) {
        value = input;
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public boolean isPresent() {
        // Null and "" both count as absent, while whitespace such as " " counts as present.
        return !(value == null) && !value.isEmpty();
    }

    @Override
    public String serialize() {
        return value;
    }

    /**
     * Shared by all instances and set once in the static block below; resolutionMap captures the
     * same fields, so the eager and lazy paths build the same kind of object for a type.
     */
    private final static PlaceholderGetter<PlaceholderInt> intGetter;
    private final static PlaceholderGetter<PlaceholderFloat> floatGetter;
    private final static PlaceholderGetter<PlaceholderLong> longGetter;
    private final static PlaceholderGetter<PlaceholderDouble> doubleGetter;
    private final static PlaceholderGetter<PlaceholderBoolean> booleanGetter;
    private final static PlaceholderGetter<PlaceholderVector> vectorGetter;

    static {
        // Both branches give parsers that take the raw string; the volatile branch goes through
        // each interface's of factory, and the other calls the concrete Impl constructors
        // directly.
        if (MythicBukkit.isVolatile()) {
            intGetter = PlaceholderInt::of;
            floatGetter = PlaceholderFloat::of;
            doubleGetter = PlaceholderDouble::of;
            longGetter = PlaceholderLong::of;
            booleanGetter = PlaceholderBoolean::of;
            vectorGetter = PlaceholderVector::of;
        } else {
            intGetter = PlaceholderIntImpl::new;
            floatGetter = PlaceholderFloatImpl::new;
            longGetter = PlaceholderLongImpl::new;
            doubleGetter = PlaceholderDoubleImpl::new;
            booleanGetter = PlaceholderBooleanImpl::new;
            vectorGetter = PlaceholderVectorImpl::new;
        }
    }

    /**
     * One entry per VariableType for this instance; ConcurrentHashMap lets threads read and fill
     * it at once but rejects null values, so every getter must return a non-null placeholder.
     */
    private final Map<VariableType, IPlaceholder> cache = new ConcurrentHashMap<>();

    /**
     * Must stay below the static block, because static initializers run in textual order and a
     * bound reference such as intGetter::get throws NullPointerException if the field is still
     * null when the reference is made. STRING and TIME use their of factories in both modes.
     */
    @SuppressWarnings("unchecked")
    private final static Map<VariableType, PlaceholderGetter<IPlaceholder>> resolutionMap = new ConcurrentHashMap<VariableType, PlaceholderGetter<IPlaceholder>>() {{
        put(VariableType.INTEGER, intGetter::get);
        put(VariableType.FLOAT, floatGetter::get);
        put(VariableType.DOUBLE, doubleGetter::get);
        put(VariableType.LONG, longGetter::get);
        put(VariableType.BOOLEAN, booleanGetter::get);
        put(VariableType.VECTOR, vectorGetter::get);
        put(VariableType.STRING, PlaceholderString::of);
        put(VariableType.TIME, PlaceholderTime::of);
    }};

    @Override
    public PolymorphicPlaceholderImpl cache(VariableType type) {
        // Types absent from resolutionMap are ignored; the method still returns this so calls can
        // be chained.
        final PlaceholderGetter<IPlaceholder> resolver = resolutionMap.get(type);
        if (resolver == null) {
            return this;
        }
        // Unlike getOrCompute, this overwrites any existing entry, so calling cache twice for one
        // type replaces the earlier parsed object.
        cache.put(type, resolver.get(value));
        return this;
    }

    @Override
    public String originalValue() {
        return value;
    }

    /**
     * The unchecked cast holds only while each key stores the placeholder kind its caller expects,
     * e.g. INTEGER must hold a PlaceholderInt; cache(type) keeps that because resolutionMap uses
     * the same getters.
     */
    @SuppressWarnings("unchecked")
    private <T extends IPlaceholder> T getOrCompute(VariableType type, Supplier<T> factory) {
        IPlaceholder cached = cache.get(type);
        // Two threads can both miss and both build a value; putIfAbsent keeps only the first, and
        // the re-read returns it, so all callers share one instance and the other object is
        // dropped.
        if (cached == null) {
            cache.putIfAbsent(type, factory.get());
            cached = cache.get(type);
        }
        return (T) cached;
    }

    @Override
    public String getString(PlaceholderContext context) {
        return getOrCompute(VariableType.STRING, () -> PlaceholderString.of(value)).get(context);
    }

    @Override
    public int getInt(PlaceholderContext context) {
        return getOrCompute(VariableType.INTEGER, () -> intGetter.get(value)).get(context);
    }

    @Override
    public float getFloat(PlaceholderContext context) {
        return getOrCompute(VariableType.FLOAT, () -> floatGetter.get(value)).get(context);
    }

    @Override
    public double getDouble(PlaceholderContext context) {
        return getOrCompute(VariableType.DOUBLE, () -> doubleGetter.get(value)).get(context);
    }

    @Override
    public Long getLong(PlaceholderContext context) {
        return getOrCompute(VariableType.LONG, () -> longGetter.get(value)).get(context);
    }

    @Override
    public boolean getBoolean(PlaceholderContext context) {
        return getOrCompute(VariableType.BOOLEAN, () -> booleanGetter.get(value)).get(context);
    }

    @Override
    public AbstractVector getVector(PlaceholderContext context) {
        return getOrCompute(VariableType.VECTOR, () -> vectorGetter.get(value)).get(context);
    }

    @Override
    public Instant getTime(PlaceholderContext context) {
        return getOrCompute(VariableType.TIME, () -> PlaceholderTime.of(value)).get(context);
    }

    @Override
    public List<String> getList(PlaceholderContext context) {
        // Shares the STRING entry with getString, so the text is first resolved against the
        // context and only the resulting string goes to ListVariable.fromString.
        return ListVariable.fromString(getOrCompute(VariableType.STRING, () -> PlaceholderString.of(value)).get(context));
    }

    @Override
    public Map<String, String> getMap(PlaceholderContext context) {
        // Same path as getList, but the resolved string is parsed by MapVariable.fromString into
        // string keys and values.
        return MapVariable.fromString(getOrCompute(VariableType.STRING, () -> PlaceholderString.of(value)).get(context));
    }

    /**
     * Parses a raw string into one typed placeholder; it is the common shape of the getter fields
     * and the resolutionMap entries.
     */
    @FunctionalInterface
    private interface PlaceholderGetter<T> {
        T get(String input);
    }
}
