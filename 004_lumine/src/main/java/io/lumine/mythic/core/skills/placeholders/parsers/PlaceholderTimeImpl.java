/*
 * Turns text into Instants. Plain text such as '5s' is read as a whole number with an optional
 * one-letter unit suffix and converted to epoch milliseconds. Math text goes through the
 * PlaceholderNumber evaluator, and its result is taken as milliseconds directly. Empty or
 * unparseable text falls back to the current time.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.placeholders.PlaceholderTime;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public class PlaceholderTimeImpl extends PlaceholderNumber<Instant> implements PlaceholderTime
{
    public static PlaceholderTimeImpl of(String data) {
        return new PlaceholderTimeImpl(data);
    }

    /**
     * Milliseconds per one-letter suffix. The map is public and mutable, so entries added
     * elsewhere change parsing.
     */
    public static final Map<Character, Integer> UnitConversionMap = new HashMap<>();
    static {
        UnitConversionMap.put('t', 50);
        UnitConversionMap.put('s', 1000);
        UnitConversionMap.put('m', 60000);
        UnitConversionMap.put('h', 3600000);
        UnitConversionMap.put('d', 86400000);
        UnitConversionMap.put('w', 604800000);
    }

    public PlaceholderTimeImpl(String data)
    {
        super(data);
    }

    @Override
    protected Instant convertNumberToSelfType(double number)
    {
        return Instant.ofEpochMilli((long) number);
    }

    @Override
    protected Instant convertStringToSelfType(String string)
    {
        if(string == null || string.isEmpty()) return this.getDefaultValue();
        // Only the last character is checked. For example, '3m' gives 3 * 60000 = 180000 ms, and
        // '150' has no suffix, so it is read as 150 ms.
        char lastChar = string.charAt(string.length() - 1);
        Integer unitConversion = UnitConversionMap.get(lastChar);

        try
        {
            if(unitConversion != null)
            {
                String numericPart = string.substring(0, string.length() - 1);
                long value = Long.parseLong(numericPart);
                // The result is an offset from the epoch, so '1s' means one second after the
                // epoch, not one second from now.
                return Instant.ofEpochMilli(value * unitConversion);
            }
            else return Instant.ofEpochMilli(Long.parseLong(string));
        }
        catch (NumberFormatException e) {
            // Bad numbers, including text with an unknown suffix such as '5x', yield
            // Instant.now(), which differs on each call.
            return getDefaultValue();
        }
    }

    @Override
    protected Instant getDefaultValue() {
        return Instant.now();
    }

    @Override
    public boolean isStaticallyEqualTo(Instant value)
    {
        // Always false, even for static text.
        return false;
    }
}
