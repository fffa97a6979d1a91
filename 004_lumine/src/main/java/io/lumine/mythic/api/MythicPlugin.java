/*
 * Gives platform-independent code one handle to the bootstrap, the configuration, the pin, skill
 * and stat managers and the version-specific code handler. MythicProvider.get() returns the
 * instance that was registered.
 */
package io.lumine.mythic.api;

import io.lumine.mythic.api.config.ConfigManager;
import io.lumine.mythic.api.skills.pins.PinManager;
import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.bukkit.BukkitBootstrap;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.stats.StatExecutor;

/**
 * The plugin as seen by platform-independent code.
 */
public interface MythicPlugin {

    BukkitBootstrap getBootstrap();

    ConfigManager getConfiguration();

    PinManager getPinManager();

    SkillExecutor getSkillManager();

    StatExecutor getStatManager();

    VolatileCodeHandler getVolatileCodeHandler();
}
