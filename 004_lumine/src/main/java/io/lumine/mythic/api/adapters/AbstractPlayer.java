/*
 * Adds to the entity adapter what only players have: chat, action bar and title messages,
 * permissions, experience and level, per-player visibility of other players and entities, personal
 * time and weather, flight and movement speeds, hunger and air, game mode, and item-group
 * cooldowns. Each cooldown method names its group with a namespaced-key string. Several of these
 * come as getter and setter pairs over the same player state.
 */
package io.lumine.mythic.api.adapters;

/**
 * An online player, adapted from the platform.
 */
public interface AbstractPlayer extends AbstractEntity {

    boolean isInCreativeMode();

    boolean isInSpectatorMode();

    void sendMessage(String message);

    void sendActionBarMessage(String message);

    /**
     * Fade and stay times are in ticks.
     */
    void sendTitle(String title, String subTitle, int fadeIn, int stayTime, int fadeOut);

    boolean hasPermission(String perm);

    /**
     * @return the progress toward the next level (0-1)
     */
    float getExperience();

    /**
     * Pairs with getExperience, so the value uses the same 0-1 progress range.
     */
    void setExperience(float exp);

    /**
     * The hide, show and canSee methods each come in two forms, one taking a player and one taking
     * any entity.
     */
    void hidePlayer(AbstractPlayer target);

    void hideEntity(AbstractEntity target);

    void showPlayer(AbstractPlayer target);

    void showEntity(AbstractEntity target);

    boolean canSee(AbstractPlayer target);

    boolean canSee(AbstractEntity target);

    boolean isOnline();

    int getLevel();

    void setLevel(int level);

    void setHealthScale(double scale);

    void setHealthScaled(boolean scale);

    void setPersonalTime(long time, boolean relative);

    void resetPersonalTime();

    void setPersonalWeather(String type);

    void resetPersonalWeather();

    void setAllowFlight(boolean allowFlight);

    boolean getAllowFlight();

    void setFlying(boolean flying);

    void setFlyingSpeed(float speed);

    void setWalkSpeed(float speed);

    int getFoodLevel();

    void setFoodLevel(int amount);

    float getFoodSaturation();

    void setFoodSaturation(float amount);

    int getRemainingAir();

    void setRemainingAir(int ticks);

    int getMaximumAir();

    void setMaximumAir(int ticks);

    /**
     * Takes the platform-independent AbstractGameMode, which AbstractGameMode.fromString reads
     * from a name or from a number such as "1".
     */
    void setGameMode(AbstractGameMode mode);

    AbstractGameMode getGameMode();

    void updateInventory();

    int getFortuneLevel();

    float getItemGroupCooldownPercent(String namespacedKey);

    boolean isItemGroupOnCooldown(String namespacedKey);

    void setItemGroupCooldown(String namespacedKey, int ticks);

    void removeItemGroupCooldown(String namespacedKey);
}
