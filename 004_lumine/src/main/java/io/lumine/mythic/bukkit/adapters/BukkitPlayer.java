/*
 * Wraps a Bukkit player so the plugin's platform-neutral player interface can be used on a Bukkit
 * server. Most methods forward directly to the underlying Player obtained through
 * getEntityAsPlayer. Titles, game modes and weather are converted between the plugin's types and
 * Bukkit's. Factions and item group cooldowns are delegated to plugin-wide handlers reached
 * through MythicBukkit.inst(). Two wrappers count as equal when they wrap players with the same
 * unique id.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractGameMode;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Optional;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.util.Ticks;

import org.bukkit.GameMode;
import org.bukkit.WeatherType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

public class BukkitPlayer extends BukkitEntity implements AbstractPlayer {

    public BukkitPlayer(final Player player) {
        super(player);
    }

    @Override
    public boolean isInCreativeMode() {
        return (getEntityAsPlayer()).getGameMode().equals(GameMode.CREATIVE);
    }

    @Override
    public boolean isInSpectatorMode() {
        return (getEntityAsPlayer()).getGameMode().equals(GameMode.SPECTATOR);
    }

    @Override
    public void sendMessage(String message) {
        Text.sendMessage(getBukkitEntity(), message);
    }

    @Override
    public void sendActionBarMessage(String message) {
        Text.sendActionBar(getBukkitEntity(), message);
    }

    @Override
    public void sendTitle(String title, String subTitle, int fadeIn, int stayTime, int fadeOut) {
        // The three times are in ticks, and Ticks.duration turns each into a Duration at 50 ms per
        // tick, so fadeIn 20, stay 60 and fadeOut 10 give a one-second fade in, three seconds held
        // and a half-second fade out; both strings are parsed into components first.
        Audience.audience(getEntityAsPlayer()).showTitle(Title.title(Text.parse(title), Text.parse(subTitle), Title.Times.times(Ticks.duration(fadeIn), Ticks.duration(stayTime), Ticks.duration(fadeOut))));
    }

    @Override
    public boolean hasPermission(String perm) {
        return (getEntityAsPlayer()).hasPermission(perm);
    }

    @Override
    public Optional<String> getFaction() {
        // Faction lookup is keyed by this player's unique id and delegated to whatever faction
        // provider the player manager holds.
        return MythicBukkit.inst().getPlayerManager().getFactionProvider().getFaction(getUniqueId());
    }

    /**
     * @return The amount of experience a player has (0-1)
     */
    @Override
    public float getExperience() {
        return (getEntityAsPlayer()).getExp();
    }

    /**
     * @param exp Sets a player's amount of experience (0-1)
     */
    @Override
    public void setExperience(final float exp) {
        (getEntityAsPlayer()).setExp(exp);
    }

    /**
     * The target's Bukkit entity is cast to Player, so a target wrapping any other entity fails
     * with ClassCastException.
     */
    @Override
    public void hidePlayer(AbstractPlayer target) {
        (getEntityAsPlayer()).hidePlayer((Player) target.getBukkitEntity());
    }

    /**
     * The plugin instance is passed so Bukkit records the hide under this plugin; showEntity
     * passes the same instance to undo it.
     */
    @Override
    public void hideEntity(AbstractEntity target) {
        (getEntityAsPlayer()).hideEntity(MythicBukkit.inst(), target.getBukkitEntity());
    }

    @Override
    public void showPlayer(AbstractPlayer target) {
        (getEntityAsPlayer()).showPlayer((Player) target.getBukkitEntity());
    }

    @Override
    public void showEntity(AbstractEntity target) {
        (getEntityAsPlayer()).showEntity(MythicBukkit.inst(), target.getBukkitEntity());
    }

    /**
     * Uses the same cast to Player as hidePlayer; the AbstractEntity overload below accepts any
     * entity.
     */
    @Override
    public boolean canSee(AbstractPlayer target) {
        return (getEntityAsPlayer()).canSee((Player) target.getBukkitEntity());
    }

    @Override
    public boolean canSee(AbstractEntity target) {
        return (getEntityAsPlayer()).canSee(target.getBukkitEntity());
    }

    @Override
    public boolean isOnline() {
        return (getEntityAsPlayer()).isOnline();
    }

    @Override
    public int getLevel() {
        return (getEntityAsPlayer()).getLevel();
    }

    @Override
    public void setLevel(int level) {
        (getEntityAsPlayer()).setLevel(level);
    }

    @Override
    public void setHealthScale(double scale) {
        (getEntityAsPlayer()).setHealthScale(scale);
    }

    @Override
    public void setHealthScaled(boolean scale) {
        (getEntityAsPlayer()).setHealthScaled(scale);
    }

    // Toggles between time relative to the server, or time frozen on given value
    @Override
    public void setPersonalTime(long time, boolean relative) {
        (getEntityAsPlayer()).setPlayerTime(time, relative);
    }

    @Override
    public void resetPersonalTime() {
        (getEntityAsPlayer()).resetPlayerTime();
    }

    // Overrides the server weather for this player only
    @Override
    public void setPersonalWeather(String type) {
        (getEntityAsPlayer()).setPlayerWeather(WeatherType.valueOf(type.toUpperCase()));
    }

    @Override
    public void resetPersonalWeather() {
        (getEntityAsPlayer()).resetPlayerWeather();
    }

    @Override
    public void setAllowFlight(boolean allowFlight) {
        (getEntityAsPlayer()).setAllowFlight(allowFlight);
    }

    @Override
    public boolean getAllowFlight() {
        return (getEntityAsPlayer()).getAllowFlight();
    }

    @Override
    public void setFlying(boolean flying) {
        (getEntityAsPlayer()).setFlying(flying);
    }

    /**
     * Bukkit accepts fly and walk speeds from -1 to 1 and rejects values outside that range with
     * IllegalArgumentException.
     */
    @Override
    public void setFlyingSpeed(float speed) {
        (getEntityAsPlayer()).setFlySpeed(speed);
    }

    @Override
    public void setWalkSpeed(float speed) {
        (getEntityAsPlayer()).setWalkSpeed(speed);
    }

    @Override
    public int getFoodLevel() {
        return (getEntityAsPlayer()).getFoodLevel();
    }

    @Override
    public void setFoodLevel(int amount) {
        (getEntityAsPlayer()).setFoodLevel(amount);
    }

    @Override
    public float getFoodSaturation() {
        return (getEntityAsPlayer()).getSaturation();
    }

    @Override
    public void setFoodSaturation(float amount) {
        (getEntityAsPlayer()).setSaturation(amount);
    }

    @Override
    public int getRemainingAir() {
        return (getEntityAsPlayer()).getRemainingAir();
    }

    @Override
    public void setRemainingAir(int ticks) {
        (getEntityAsPlayer()).setRemainingAir(ticks);
    }

    @Override
    public int getMaximumAir() {
        return (getEntityAsPlayer()).getMaximumAir();
    }

    @Override
    public void setMaximumAir(int ticks) {
        (getEntityAsPlayer()).setMaximumAir(ticks);
    }

    /**
     * Each abstract mode maps to the Bukkit mode of the same name; a null mode throws
     * NullPointerException from the switch.
     */
    @Override
    public void setGameMode(final AbstractGameMode mode) {
        switch (mode) {
        case ADVENTURE:
            (getEntityAsPlayer()).setGameMode(GameMode.ADVENTURE);
            break;
        case CREATIVE:
            (getEntityAsPlayer()).setGameMode(GameMode.CREATIVE);
            break;
        case SPECTATOR:
            (getEntityAsPlayer()).setGameMode(GameMode.SPECTATOR);
            break;
        case SURVIVAL:
            (getEntityAsPlayer()).setGameMode(GameMode.SURVIVAL);
            break;
        }
    }

    @Override
    public AbstractGameMode getGameMode() {

        // Any Bukkit mode other than adventure, creative or spectator is reported as SURVIVAL
        // through the default branch.
        final GameMode bukkitMode = (getEntityAsPlayer()).getGameMode();
        final AbstractGameMode gameMode;
        switch (bukkitMode) {
        case ADVENTURE:
            gameMode = AbstractGameMode.ADVENTURE;
            break;
        case CREATIVE:
            gameMode = AbstractGameMode.CREATIVE;
            break;
        case SPECTATOR:
            gameMode = AbstractGameMode.SPECTATOR;
            break;
        default:
            gameMode = AbstractGameMode.SURVIVAL;
            break;
        }

        return gameMode;
    }

    @Override
    public void updateInventory() {
        (getEntityAsPlayer()).updateInventory();
    }

    @Override
    public int getFortuneLevel() {
        return getEnchantmentLevelHeld(Enchantment.FORTUNE);
    }

    @Override
    public float getItemGroupCooldownPercent(String namespacedKey) {
    	// The cooldown state lives in the version-specific entity handler, keyed by this player
    	// and the namespaced key string.
    	return MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().getItemGroupCooldownPercent(this, namespacedKey);
    }

    @Override
    public boolean isItemGroupOnCooldown(String namespacedKey) {
       // Any fraction above zero counts as on cooldown, so a returned 0 means the group is free.
       return getItemGroupCooldownPercent(namespacedKey) > 0;
    }

    @Override
    public void setItemGroupCooldown(String namespacedKey, int ticks) {
        // A zero or negative duration clears the cooldown instead of setting one, so
        // setItemGroupCooldown(key, 0) behaves like removeItemGroupCooldown(key).
        if (ticks <= 0) {
            MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().removeItemGroupCooldown(this, namespacedKey);
        } else {
            MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().setItemGroupCooldown(this, namespacedKey, ticks);
        }
    }

    @Override
    public void removeItemGroupCooldown(String namespacedKey) {
        MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().removeItemGroupCooldown(this, namespacedKey);
    }

    /**
     * Equality goes by unique id only, so two wrapper objects for the same player are equal; any
     * object that is not a BukkitPlayer, including null, is unequal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof BukkitPlayer)) return false;
        return ((BukkitPlayer) o).getUniqueId().equals(getUniqueId());
    }

    /**
     * Hashes the same unique id that equals compares, which keeps wrappers usable as set members
     * and map keys.
     */
    public int hashCode() {
        return getUniqueId().hashCode();
    }

}
