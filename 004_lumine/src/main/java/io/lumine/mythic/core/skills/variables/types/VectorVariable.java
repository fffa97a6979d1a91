/*
 * Wraps a three-component vector as a skill variable. The static variableInfo registers how to
 * build one from placeholders or arbitrary objects and how to turn it into text and back. Each
 * instance holds one vector, which arithmetic and comparison calls update or test. Text parsing
 * goes through toVector, which falls back to the zero vector for blank, malformed or non-numeric
 * input instead of throwing. All four constructors pass through build, which rejects a null
 * vector.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.base.Preconditions;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;
import io.lumine.mythic.core.skills.variables.interfaces.ContainingVariable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.util.Vector;

@EqualsAndHashCode(callSuper = false)
public class VectorVariable extends Variable implements ContainingVariable {
	
	@Getter
	@Setter
	private AbstractVector value;
	
	/**
	 * The toString and fromString functions registered here round-trip through the comma-separated
	 * form, so a stored value can be rebuilt from its saved text.
	 */
	public static final VariableInfo<AbstractVector> variableInfo =
			VariableInfo.<AbstractVector>builder()
			.clazz(VectorVariable.class)
			.type(VariableType.VECTOR)
			.typeName("Vector")
			.valueClass(AbstractVector.class)
			.objectConstructor(VectorVariable::ofObject)
			.polymorphicConstructor(VectorVariable::of)
			.toStringFunction(VectorVariable::toString)
			.fromStringFunction(VectorVariable::fromString)
			.formattedFunction(VectorVariable::formatted)
			.build();
	
	@Override
	public VariableInfo<AbstractVector> getVariableInfo() {
		return variableInfo;
	}
	
	public static VectorVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
		return new VectorVariable(data.getVector(context), expirationTime);
	}
	
	/**
	 * No spaces are used here, while formatted adds them for display; toVector trims each part, so
	 * either form parses back.
	 */
	public static String toString(AbstractVector data) {
		return data.getX() + "," + data.getY() + "," + data.getZ();
	}
	
	public static AbstractVector fromString(String data) {
		return toVector(data);
	}
	
	public static String formatted(AbstractVector data) {
		return data.getX() + ", " + data.getY() + ", " + data.getZ();
	}
	
	/**
	 * If given a (bukkit) Vector or an AbstractVector, converts to VectorVariable. If given anything else (say a Number), treats as stringified vector
	 * @param o the Object to convert
	 */
	public static VectorVariable ofObject(Object o, Long expirationTime) {
		
		if (o instanceof Vector vector) return new VectorVariable(BukkitAdapter.adapt(vector), expirationTime);
		if (o instanceof AbstractVector abstractVector) return new VectorVariable(abstractVector, expirationTime);
		// Anything else is stringified, so a Number like 5 becomes "5", a single part, and yields
		// the zero vector; a null becomes "null" and likewise gives zero.
		return new VectorVariable(String.valueOf(o), expirationTime);
	}
	
	public VectorVariable(AbstractVector value) {
		build(value);
	}
	
	public VectorVariable(String rawData) {
		build(toVector(rawData));
	}
	
	public VectorVariable(AbstractVector value, long expirationTime) {
		super(expirationTime);
		build(value);
	}
	
	public VectorVariable(String rawData, long expirationTime) {
		super(expirationTime);
		build(toVector(rawData));
	}
	
	/**
	 * Example: " 1, 2.5 ,-3 " is trimmed and split into three parts, giving (1, 2.5, -3). "1,2"
	 * has only two parts and gives (0,0,0), and "1,a,3" reaches the NumberFormatException branch
	 * and also gives (0,0,0).
	 */
	public static AbstractVector toVector(String rawData) {
		if (rawData == null || rawData.trim().isEmpty()) {
			return new AbstractVector(0,0,0);
		}
		final String[] split = rawData.trim().split(",");
		if (split.length == 3) {
			try {
				double x = Double.parseDouble(split[0].trim());
				double y = Double.parseDouble(split[1].trim());
				double z = Double.parseDouble(split[2].trim());
				return new AbstractVector(x, y, z);
			} catch (NumberFormatException e) {
				return new AbstractVector(0,0,0);
			}
		} else {
			return new AbstractVector(0,0,0);
		}
	}

	private void build(AbstractVector value) {
		Preconditions.checkNotNull(value);
		this.value = value;
	}

	@Override
	public AbstractVector get() {
		return this.value;
	}

	@Override
	public AbstractVector getValueClone() {
		return this.value.clone();
	}

	@Override
	public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
		final AbstractVector vec = data.getVector(context);
		// Always reports success; the result of add is not assigned, so the variable changes only
		// through the held value object.
		value.add(vec);
		return true;
	}

	@Override
	public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
		final AbstractVector vec = data.getVector(context);
		value.subtract(vec);
		return true;
	}

	@Override
	public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
		final AbstractVector vec = data.getVector(context);
		return value.equals(vec);
	}

	@Override
	public boolean checkContainsAll(PolymorphicPlaceholder data, PlaceholderContext context) {
		final AbstractVector vec = data.getVector(context);
		if (vec == null) return false;
		
		// Only the stored value is cloned before normalizing, so it keeps its length. This
		// compares direction only: (2,0,0) and (5,0,0) both normalize to (1,0,0) and match.
		final AbstractVector thisNormalized = value.clone().normalize();
		final AbstractVector otherNormalized = vec.normalize();
		// Both vectors must be 0,0,0 :)
		if (thisNormalized.lengthSquared() == 0 && otherNormalized.lengthSquared() == 0) {
			return true;
		}
		return thisNormalized.equals(otherNormalized);
	}
	
	@Override
	public String toString() {
		return toString(value);
	}
	
	@Override
	public Variable clone() {
		// The copy is built from the components, so later changes to either vector do not reach
		// the other. It uses the constructor without an expiration time, so the copy does not
		// carry this variable's expiration.
		final AbstractVector newVector = new AbstractVector(value.getX(), value.getY(), value.getZ());
		return new VectorVariable(newVector);
	}
	
	@Override
	public String formatted() {
		return value.getX() + ", " + value.getY() + ", " + value.getZ();
	}

}
