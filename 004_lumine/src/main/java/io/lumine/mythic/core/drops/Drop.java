package io.lumine.mythic.core.drops;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.bukkit.utils.numbers.RandomDouble;

import lombok.Getter;

/**
 * One line of a drop table: "name{options} amount chance". The amount may be a range ("1-3") and
 * is rolled each time it is read; the chance defaults to 1 (always).
 */
public abstract class Drop implements IDrop {

    @Getter protected final String line;
    @Getter protected final MythicLineConfig config;
    protected RandomDouble amount = new RandomDouble(1);
    @Getter protected double chance = 1D;
    /**
     * The part after ':' in the drop's name, e.g. "zombie" in "vanillalootTable:zombie"; null when
     * the name has none.
     */
    @Getter protected String dropVar = null;

    public Drop(String line, MythicLineConfig config) {
        this.line = line;
        this.config = config;
        this.dropVar = readDropVar(line);

        // The {options} block is cut out before splitting, so spaces inside it do not shift the
        // fields: 'diamond{name="a b"} 1-3 0.5' gives amount 1-3 and chance 0.5. The block runs
        // from the first '{' to the last '}'.
        String body = line == null ? "" : line.trim();
        final int open = body.indexOf('{');
        final int close = body.lastIndexOf('}');
        if (open >= 0 && close > open) {
            body = body.substring(0, open) + body.substring(close + 1);
        }
        final String[] split = line == null ? new String[0] : body.trim().split("\\s+");
        // A field that cannot be parsed keeps the default of 1.
        if (split.length > 1) {
            try {
                this.amount = new RandomDouble(split[1]);
            } catch (Exception ex) {
                this.amount = new RandomDouble(1);
            }
        }
        if (split.length > 2) {
            try {
                this.chance = Double.parseDouble(split[2]);
            } catch (NumberFormatException ex) {
                this.chance = 1D;
            }
        }
    }

    public Drop(String line, MythicLineConfig config, double amount) {
        this(line, config, new RandomDouble(amount));
    }

    /**
     * The chance is not read from the line here and stays 1.
     */
    public Drop(String line, MythicLineConfig config, RandomDouble amount) {
        this.line = line;
        this.config = config;
        this.amount = amount;
        this.dropVar = readDropVar(line);
    }

    private static String readDropVar(String line) {
        if (line == null) {
            return null;
        }
        // Only the first colon splits, so "a:b:c" gives "b:c". A trailing colon gives null.
        String name = line.trim().split(" ")[0];
        if (name.contains("{")) {
            name = name.substring(0, name.indexOf('{'));
        }
        final int colon = name.indexOf(':');
        return colon < 0 || colon == name.length() - 1 ? null : name.substring(colon + 1);
    }

    /**
     * Rolls the amount; a range gives a new value on every call.
     */
    public double getAmount() {
        return amount.get();
    }

    public RandomDouble getAmountRange() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = new RandomDouble(amount);
    }

    /**
     * Rolls the chance of this line.
     */
    public boolean rollChance() {
        // A chance of 1 or more always drops, and 0 or less never does, since Math.random() is
        // never below 0.
        return chance >= 1D || Math.random() < chance;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + line + "}";
    }
}
