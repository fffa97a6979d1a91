/*
 * Configures copper golems. instantiate resolves a waxed oxidizing state and an optional
 * weathering state from config, logging an entity config error when either fails. applyOptions
 * writes whichever values resolved onto the spawned golem. Oxidizing work is wrapped in
 * catch-Throwable blocks, so a server without that API logs an error instead of failing the load.
 */
package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.core.logging.MythicLogger;
import io.papermc.paper.world.WeatheringCopperState;

import org.bukkit.entity.CopperGolem;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class BukkitCopperGolem extends BukkitEntityType {

    @Override
    public EntityType getBukkitType() {
        return EntityType.COPPER_GOLEM;
    }

    @Override
    public int getHeight() {
        return 1;
    }

    // Held as Object so a missing CopperGolem.Oxidizing type is only hit inside the guarded calls
    private Object oxidizingState;
    private WeatheringCopperState weatheringState;

    @Override
    public void instantiate(MythicConfig mc) {
        // Waxed defaults to true, so golems are waxed unless the config sets Waxed to false.
        boolean waxed = mc.getBoolean("Options.Waxed", true);
        if (waxed) {
            try {
                oxidizingState = CopperGolem.Oxidizing.waxed();
            } catch (Throwable ex) {
                MythicLogger.errorEntityConfig(this, mc,  "COPPER_GOLEM is not supported on this server version (requires Minecraft 1.21.9+)");
            }
        }
        String weatheringState = mc.getString("Options.WeatheringState", null);
        if (weatheringState != null) {
            try {
                // valueOf is case-sensitive and the text is not upper-cased first, unlike the cat
                // collar parsing, so the config must give the exact constant name.
                this.weatheringState = WeatheringCopperState.valueOf(weatheringState);
            } catch (Throwable ex) {
                MythicLogger.errorEntityConfig(this, mc,  "Invalid Weathering State");
            }
        }
    }

    @Override
    public Entity applyOptions(Entity entity) {
        CopperGolem copperGolem = (CopperGolem) entity;
        if (oxidizingState != null) {
            try {
                // Any error while setting the state is discarded without logging.
                copperGolem.setOxidizing((CopperGolem.Oxidizing) oxidizingState);
            } catch (Throwable drop) {}
        }
        if (weatheringState != null) {
            copperGolem.setWeatheringState(weatheringState);
        }
        return copperGolem;
    }
}
