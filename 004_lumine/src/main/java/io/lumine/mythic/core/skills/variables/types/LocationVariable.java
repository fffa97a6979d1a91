/*
 * Holds a location as a skill variable and registers it through a static VariableInfo that bundles
 * its constructors and string converters. Values arrive as locations, Bukkit locations or strings,
 * and strings are parsed by AbstractLocation.deserializeFromVariableLocation. Addition and
 * subtraction change the x, y and z of the held location in place, and equality parses the other
 * side's string before comparing.
 */
package io.lumine.mythic.core.skills.variables.types;

import com.google.common.base.Preconditions;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableInfo;
import io.lumine.mythic.core.skills.variables.VariableType;

import java.util.ArrayList;
import java.util.Arrays;

import lombok.Data;

import org.bukkit.Location;

@Data
public class LocationVariable extends Variable {
    private AbstractLocation value;

    /**
     * Other code reaches the object and placeholder constructors and the string converters through
     * this shared descriptor, so changing a reference here changes how every location variable is
     * built and stored.
     */
    public static final VariableInfo<AbstractLocation> variableInfo = VariableInfo.<AbstractLocation>builder()
            .clazz(LocationVariable.class)
            .type(VariableType.LOCATION)
            .typeName("Location")
            .valueClass(AbstractLocation.class)
            .objectConstructor(LocationVariable::ofObject)
            .polymorphicConstructor(LocationVariable::of)
            .toStringFunction(LocationVariable::toString)
            .fromStringFunction(LocationVariable::fromString)
            .formattedFunction(LocationVariable::formatted)
            .build();

    @Override
    public VariableInfo<AbstractLocation> getVariableInfo() {
        return variableInfo;
    }

    public static LocationVariable of(PolymorphicPlaceholder data, PlaceholderContext context, long expirationTime) {
        return new LocationVariable(data.getString(context), expirationTime);
    }

    /**
     * Writes the world name and the three doubles joined by bare commas, so world w at 1, 2, 3
     * becomes "w,1.0,2.0,3.0".
     */
    public static String toString(AbstractLocation data) {
        return data.getWorld().getName() + "," + data.getX() + "," + data.getY() + "," + data.getZ();
    }

    public static AbstractLocation fromString(String data) {
        return AbstractLocation.deserializeFromVariableLocation(data);
    }

    public static String formatted(AbstractLocation data) {
        // Unlike toString, this uses the world object's own string form and puts a space after
        // each comma.
        return data.getWorld() + ", " + data.getX() + ", " + data.getY() + ", " + data.getZ();
    }

    /**
     * Any other input, including null (which becomes "null"), is turned into a string and goes
     * through the string constructor.
     */
    public static LocationVariable ofObject(Object o, Long expirationTime) {
        if (o instanceof AbstractLocation loc) {
            return new LocationVariable(loc, expirationTime);
        } else if (o instanceof Location bukkitLocation) {
            return new LocationVariable(BukkitAdapter.adapt(bukkitLocation), expirationTime);
        }
        return new LocationVariable(String.valueOf(o), expirationTime);
    }

    public LocationVariable(AbstractLocation value) {
        // Throws NullPointerException on a null location, so the string constructors also fail
        // when parsing yields null.
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public LocationVariable(AbstractLocation value, long expirationTime) {
        super(expirationTime);
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public LocationVariable(String value) {
        this(fromString(value));
    }

    public LocationVariable(String value, long expirationTime) {
        this(AbstractLocation.deserializeFromVariableLocation(value), expirationTime);
    }

    @Override
    public AbstractLocation get() {
        return value;
    }

    @Override
    public AbstractLocation getValueClone() {
        return value.clone();
    }

    @Override
    public boolean executeAddition(PolymorphicPlaceholder data, PlaceholderContext context) {
        /*
            If the right hand side is of the form x,y,z, then we are adding x,y,z to the left hand side
            If the right hand side is of the form worldname,x,y,z, then we are adding x,y,z to the left hand side, ignoring the world
            If the right hand side is anything else. Do nothing.
         */
        var processedData = data.getString(context);
        // A mutable list is needed because a four-part value drops its first part, the world name.
        var split = new ArrayList<>(Arrays.asList(processedData.trim().split(",")));
        // For "world,1,2,3" the world is removed and 1, 2 and 3 are added, ignoring which world
        // was named.
        if (split.size() == 4) {
            split.remove(0);
        }
        // Any other part count, such as "1,2", changes nothing and returns false.
        if (split.size() == 3) {
            try {
                var x = Double.parseDouble(split.get(0).trim());
                var y = Double.parseDouble(split.get(1).trim());
                var z = Double.parseDouble(split.get(2).trim());
                // The held location is changed in place, so anything holding the same object sees
                // the new coordinates.
                value.setX(value.getX() + x);
                value.setY(value.getY() + y);
                value.setZ(value.getZ() + z);
                return true;
            } catch (NumberFormatException e) {
                // Parse failures are logged as minor errors here, but the subtraction path returns
                // false without logging.
                MythicLogger.handleMinorError(e);
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean executeSubtraction(PolymorphicPlaceholder data, PlaceholderContext context) {
        /*
            If the right hand side is of the form x,y,z, then we are subtracting x,y,z from the left hand side
            If the right hand side is anything else. Do nothing.
         */
        var processedData = data.getString(context);
        var split = processedData.trim().split(",");
        // Only exactly three parts are accepted, so a four-part value with a world name returns
        // false here.
        if (split.length == 3) {
            try {
                var x = Double.parseDouble(split[0].trim());
                var y = Double.parseDouble(split[1].trim());
                var z = Double.parseDouble(split[2].trim());
                value.setX(value.getX() - x);
                value.setY(value.getY() - y);
                value.setZ(value.getZ() - z);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean checkEquality(PolymorphicPlaceholder data, PlaceholderContext context) {
        // The right-hand side is parsed as a location and compared with equals on the held
        // location.
        AbstractLocation newLocation = AbstractLocation.deserializeFromVariableLocation(data.getString(context));
        return value.equals(newLocation);
    }

    @Override
    public String toString() {
        return toString(value);
    }

    @Override
    public Variable clone() {
        // Builds a new location from the world and coordinates, so later in-place arithmetic on
        // the copy leaves the original alone. The copy is made with the one-argument constructor,
        // which passes no expiration time.
        AbstractLocation newLocation = new AbstractLocation(value.getWorld(), value.getX(), value.getY(), value.getZ());
        return new LocationVariable(newLocation);
    }
}
