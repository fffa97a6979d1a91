/*
 * Manages hologram creation by choosing one backing provider after load and routing every creation
 * call through it. Initialization picks the display-entity provider on 1.19.4 or later, otherwise
 * a provider from the compatibility manager if one is present; if neither applies, the provider
 * stays null and every create method returns null. unload cleans up the provider and forgets it.
 * Separately, a concurrent map records which hologram ids are attached to which entity ids.
 */
package io.lumine.mythic.core.holograms;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.holograms.HologramProvider;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.holograms.types.CastBar;
import io.lumine.mythic.core.holograms.types.HealthBar;
import io.lumine.mythic.core.holograms.types.Nameplate;
import io.lumine.mythic.core.holograms.types.SpeechBubble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.mechanics.CastMechanic;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

public class HologramManager extends ReloadableModule<MythicBukkit> implements io.lumine.mythic.api.holograms.HologramManager {
    private final CompatibilityManager compat;
    private HologramProvider provider;

    /**
     * Keys are entity ids and values are sets of hologram ids; a key is removed once its last
     * hologram is unregistered.
     */
    private Map<Integer, Collection<Integer>> attachedHolograms = Maps.newConcurrentMap();

    public HologramManager(MythicBukkit core, CompatibilityManager compat) {
        super(core);
        this.compat = compat;
    }

    @Override
    public void load(MythicBukkit plugin) {
        // Initialization runs on the main-thread scheduler one tick after load, so until then
        // isActive is false and the create methods return null.
        Schedulers.sync().runLater(this::initialize, 1);
    }

    @Override
    public void unload() {
        // The null check lets unload run safely when no provider was ever chosen or when unload is
        // called twice.
        if (provider != null) {
            provider.cleanup();
            provider = null;
        }

        // Attachments are cleared together with the provider, so no entity ids carry over into the
        // next load.
        attachedHolograms.clear();
    }

    private void initialize() {
        // The version check comes first, so on 1.19.4 and later the display provider wins even
        // when the compatibility hook is also present.
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_19_4)) {
            provider = new DisplayHologramProvider(this);
        } else if (compat.getDecentHolograms().isPresent()) {
            MythicLogger.log("" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK  + "Using DecentHolograms plugin for holograms");
            provider = compat.getDecentHolograms().get();
        }
    }

    public boolean isActive() {
        return provider != null;
    }

    public IHologram createHologram(String name, AbstractLocation location) {
        // With no text given, a single space is passed as the initial text.
        return provider == null ? null : provider.createHologram(name, location, " ");
    }

    public IHologram createHologram(String name, AbstractLocation location, String text) {
        return provider == null ? null : provider.createHologram(name, location, text);
    }

    public IHologram createHologram(AbstractEntity entity, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // This overload also starts the hologram with a single space rather than caller text.
        return provider == null ? null : provider.createHologram(entity, " ", options);
    }

    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        // The hologram starts with the given text.
        return provider == null ? null : provider.createHologram(audience, entity, text, options);
    }

    public IHologram createHologram(Supplier<Collection<AbstractPlayer>> audience, AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(audience, location, text, options);
    }

    public IHologram createHologram(AbstractEntity entity, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(entity, text, options);
    }

    public IHologram createHologram(AbstractLocation location, String text, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : provider.createHologram(location, text, options);
    }

    public Nameplate createNameplate(ActiveMob activeMob) {
        // These typed holograms are built only when a provider exists; they receive this manager,
        // not the provider itself.
        return provider == null ? null : new Nameplate(this, activeMob);
    }

    public HealthBar createHealthBar(ActiveMob activeMob) {
        return provider == null ? null : new HealthBar(this, activeMob);
    }

    public SpeechBubble createSpeechBubble(SkillCaster skillCaster, Supplier<Collection<AbstractPlayer>> audience, PacketTextDisplay.PacketTextDisplayBuilder options) {
        return provider == null ? null : new SpeechBubble(this, skillCaster, audience, options);
    }

    public CastBar createCastBar(CastMechanic.CastTracker castTracker, String castingText) {
        return provider == null ? null : new CastBar(this, castTracker, castingText);
    }

    public void registerAttachedHologram(int entity, int hologram) {
        // The set is created on the first registration for an entity; because it is a set,
        // registering the same hologram twice keeps one entry.
        Collection<Integer> collection = this.attachedHolograms.computeIfAbsent(entity, x -> Sets.newConcurrentHashSet());
        collection.add(hologram);
    }

    public void unregisterAttachedHologram(int entity, int hologram) {
        // Unregistering from an entity that has no entry does nothing.
        Collection<Integer> collection = this.attachedHolograms.get(entity);
        if (collection != null) {
            collection.remove(hologram);
            // For example, if entity 5 holds only {9}, unregistering (5, 9) empties the set and
            // removes key 5, so getAttachedHolograms(5) then returns null.
            if (collection.isEmpty()) this.attachedHolograms.remove(entity);
        }
    }

    public Collection<Integer> getAttachedHolograms(int vehicleId) {
        // Returns the stored set itself, or null when nothing is attached; the null default makes
        // this the same as a plain get.
        return this.attachedHolograms.getOrDefault(vehicleId, null);
    }
}
