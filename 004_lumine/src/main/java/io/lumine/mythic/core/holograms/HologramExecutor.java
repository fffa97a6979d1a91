package io.lumine.mythic.core.holograms;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.HologramProvider;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The hologram manager of the plugin. From 1.19.4 holograms are the server's text displays;
 * before that DecentHolograms is used when it is installed, and otherwise there are none. The
 * provider is chosen one tick after loading, when the other plugins are enabled.
 */
public class HologramExecutor extends ReloadableModule<MythicBukkit> implements HologramManager {

    private HologramProvider provider;
    private final Map<Integer, Collection<Integer>> attachedHolograms = Maps.newConcurrentMap();

    public HologramExecutor(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        Schedulers.sync().runLater(this::initialize, 1);
    }

    @Override
    public void unload() {
        if (provider != null) {
            provider.cleanup();
            provider = null;
        }
        attachedHolograms.clear();
    }

    private void initialize() {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_19_4)) {
            provider = new DisplayHologramProvider(this);
        } else if (getPlugin().getCompatibility().getDecentHolograms().isPresent()) {
            MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + "Using DecentHolograms plugin for holograms");
            provider = getPlugin().getCompatibility().getDecentHolograms().get();
        }
    }

    @Override
    public boolean isActive() {
        return provider != null;
    }

    @Override
    public IHologram createHologram(String name, AbstractLocation location) {
        return provider == null ? null : provider.createHologram(name, location, " ");
    }

    @Override
    public IHologram createHologram(String name, AbstractLocation location, String text) {
        return provider == null ? null : provider.createHologram(name, location, text);
    }

    @Override
    public IHologram createHologram(AbstractEntity entity, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(entity, " ", options);
    }

    @Override
    public IHologram createHologram(AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(entity, text, options);
    }

    @Override
    public IHologram createHologram(AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(location, text, options);
    }

    @Override
    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(audience, entity, text, options);
    }

    @Override
    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(audience, location, text, options);
    }

    @Override
    public void registerAttachedHologram(int entity, int hologram) {
        attachedHolograms.computeIfAbsent(entity, x -> Sets.newConcurrentHashSet()).add(hologram);
    }

    @Override
    public void unregisterAttachedHologram(int entity, int hologram) {
        Collection<Integer> collection = attachedHolograms.get(entity);
        if (collection != null) {
            collection.remove(hologram);
            if (collection.isEmpty()) {
                attachedHolograms.remove(entity);
            }
        }
    }

    @Override
    public Collection<Integer> getAttachedHolograms(int vehicleId) {
        return attachedHolograms.getOrDefault(vehicleId, null);
    }
}
