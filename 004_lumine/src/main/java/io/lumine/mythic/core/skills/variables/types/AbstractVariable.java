/*
 * Wraps an arbitrary non-null object as a variable that can be held and compared but takes no part
 * in arithmetic, equality checks against placeholders or saving. The shared static variableInfo
 * registers the type, its constructor and its string conversions. Text read back through
 * fromString stays a plain String, so a stored object becomes its string form after a round trip.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.base.Preconditions;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;

public class AbstractVariable extends Variable {

    @Override
    public VariableInfo<Object> getVariableInfo() {
        return variableInfo;
    }

    public static final VariableInfo<Object> variableInfo = VariableInfo.builder()
            .clazz(AbstractVariable.class)
            .type(VariableType.ABSTRACT)
            .typeName("Abstract")
            .valueClass(Object.class)
            .objectConstructor(AbstractVariable::new)
            .polymorphicConstructor(null)
            .toStringFunction(AbstractVariable::toString)
            .fromStringFunction(AbstractVariable::fromString)
            .build();

    /**
     * Uses String.valueOf, so a null argument yields "null" instead of throwing.
     */
    public static String toString(Object data) {
        return String.valueOf(data);
    }

    public static Object fromString(String data) {
        return data;
    }

    /**
     * Null is rejected by both constructors, so every method below can dereference it.
     */
    private final Object value;

    public AbstractVariable(Object value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public AbstractVariable(Object value, long time) {
        super(time);
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }

    @Override
    public Object getValueClone() {
        return value;
    }

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext ctx) {
        return false;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext ctx) {
        return false;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext ctx) {
        return false;
    }

    @Override
    public boolean shouldSave() {
        return false;
    }

    @Override
    public String toString() {
        return "VAR_Abstract(" + value.toString() + ")";
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AbstractVariable)) return false;
        final AbstractVariable other = (AbstractVariable) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$value = this.getValue();
        final Object other$value = other.getValue();
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AbstractVariable;
    }

    @Override
    public int hashCode() {
        // With one field the hash is 59 plus the value's hashCode, e.g. a value hashing to 10
        // gives 69.
        final int PRIME = 59;
        int result = 1;
        final Object $value = this.getValue();
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        return result;
    }
}
