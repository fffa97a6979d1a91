/*
 * Holds a thread-safe set of strings whose text form is a comma-separated list with empty items
 * dropped. The add, remove and contains methods accept either one item or a comma list, and the
 * placeholder operations resolve their argument to a string and pass it to those methods or to
 * parse. Text output is delegated to ListVariable.toString, with ", " as the separator for
 * formatted display.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Lombok generates equals and hashCode over the set only, plus a getter and a setter. setValue
 * replaces the concurrent key set with whatever set is passed in.
 */
@Data
public class SetVariable extends Variable implements ContainingVariable {
    private Set<String> value = ConcurrentHashMap.newKeySet();
    public static final VariableInfo<Set> variableInfo = VariableInfo.<Set>builder()
            .clazz(SetVariable.class)
            .type(VariableType.SET)
            .typeName("Set")
            .valueClass(Set.class)
            .defaultValue(PolymorphicPlaceholder.of(""))
            .objectConstructor(SetVariable::ofObject)
            .polymorphicConstructor(SetVariable::of)
            .build();

    @Override
    public VariableInfo<Set> getVariableInfo() {
        return variableInfo;
    }

    public static SetVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new SetVariable(data.getString(context), expirationTime);
    }

    public static Set<String> fromString(String data) {
        return new HashSet<>(parse(data));
    }

    public static SetVariable ofObject(Object o, Long expirationTime) {
        if(o instanceof Set set) {
            // Elements are joined with commas and then split again by the constructor, so an
            // element that itself contains a comma becomes several elements.
            var test = set.stream()
                    .map(String::valueOf)
                    .collect(Collectors.joining(","));
            return new SetVariable((String)test, expirationTime);
        }
        return new SetVariable(String.valueOf(o), expirationTime);
    }

    public SetVariable(String value) {
       build(value);
    }

    public SetVariable(String value, long expirationTime) {
        super(expirationTime);
        build(value);
    }

    private void build(String value) {
        // Null or empty text leaves the set empty instead of failing.
        if(value == null || value.isEmpty()) {
            return;
        }
        this.add(value);
    }

    public void add(@NotNull String value) {
        // Only the exact empty string is skipped; whitespace-only text is stored as an item.
        if(value.isEmpty()) {
            return;
        }
        if (value.contains(",")) {
            // Items are not trimmed, so "a, b" stores "a" and " b".
            this.value.addAll(parse(value));
            return;
        }
        this.value.add(value);
    }

    public void remove(@NotNull String value) {
        if (value.contains(",")) {
            parse(value).forEach(this.value::remove);
            return;
        }
        this.value.remove(value);
    }

    public boolean contains(@NotNull String value) {
        if (value.contains(",")) {
            // For a comma list, this is true if any one item is present: with {a} stored, "a,z"
            // gives true, whereas checkContainsAll on "a,z" gives false.
            return parse(value).stream().anyMatch(this.value::contains);
        }
        return this.value.contains(value);
    }

    public static List<String> parse(@NotNull String value) {
        // For example, ",a,,b" gives [a, b]. The list comes from Arrays.asList, so it has a fixed
        // size.
        return Arrays.asList(Arrays.stream(value.split(",")).filter(s -> !s.isEmpty()).toArray(String[]::new));
    }

    @Override
    public Set<String> get() {
        return value;
    }

    @Override
    public Set<String> getValueClone() {
        // Returns a separate HashSet, so changes to the copy leave the stored set untouched.
        return Sets.newHashSet(value);
    }

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        this.add(data.getString(context));
        return true;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        this.remove(data.getString(context));
        return true;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        // The argument is parsed into a set, so duplicates collapse: "a,a" equals a stored {a}.
        Set<String> newSet = new HashSet<>(parse(data.getString(context)));
        return value.equals(newSet);
    }

    @Override
    public boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context) {
        Set<String> newSet = new HashSet<>(parse(data.getString(context)));
        return value.containsAll(newSet);
    }

    @Override
    public String toString() {
        return ListVariable.toString(value);
    }

    @Override
    public String formatted() {
        return ListVariable.toString(value, ", ");
    }
}
