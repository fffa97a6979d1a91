package io.lumine.mythic.core.drops;

import java.util.UUID;

/**
 * Keeps the pity of players: a value that grows with unlucky drops and is reset by lucky ones.
 * The forms without a category use the default category.
 */
public abstract class PityManager {

    /**
     * Each operation has two forms: without a category it works on the default category, with one
     * it works on that category alone.
     */
    public abstract void addPity(UUID player, double amount);

    public abstract void addPity(UUID player, double amount, String category);

    public abstract void resetPity(UUID player);

    public abstract void resetPity(UUID player, String category);

    public abstract void setPity(UUID player, double amount);

    public abstract void setPity(UUID player, double amount, String category);

    public abstract void removePity(UUID player, double amount);

    public abstract void removePity(UUID player, double amount, String category);

    public abstract double getPity(UUID player);

    public abstract double getPity(UUID player, String category);
}
