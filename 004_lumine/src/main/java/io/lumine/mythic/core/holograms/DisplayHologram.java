/*
 * Shows text through a packet-only text display that sits either at a fixed location or mounted on
 * an entity. Each constructor builds the display from the given options, spawns it for an audience
 * supplier, and starts an async repeating task that refreshes which players see it. The entity
 * form also registers the base entity and display ids with the manager, and schedules the mount
 * for later. close undoes this: it unregisters attached holograms, stops the refresh task, then
 * destroys the display.
 */
package io.lumine.mythic.core.holograms;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.holograms.HologramManager;
import io.lumine.mythic.api.holograms.IHologram;
import io.lumine.mythic.api.volatilecode.virtual.PacketTextDisplay;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Collection;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public class DisplayHologram implements IHologram {
	
	private final HologramManager manager;
	private final PacketTextDisplay hologramEntity;
	final private AbstractEntity attached;
	private final Task renderUpdater;

	public DisplayHologram(HologramManager manager, AbstractLocation location, PacketTextDisplay.PacketTextDisplayBuilder options) {
		// The audience is whoever is in the location's world each time the supplier is called.
		this(manager, ()->location.getWorld().getPlayers(), location, options);
	}

	public DisplayHologram(HologramManager manager, AbstractEntity base, PacketTextDisplay.PacketTextDisplayBuilder options) {
		// The audience is the players tracking base. This requires the manager to be a
		// HologramExecutor, or the cast throws ClassCastException.
		this(manager, ()->((HologramExecutor) manager).getPlugin().getVolatileCodeHandler().getEntityHandler().getTrackedPlayers(base), base, options);
	}

	public DisplayHologram(HologramManager manager, Supplier<Collection<AbstractPlayer>> audience, AbstractLocation location, PacketTextDisplay.PacketTextDisplayBuilder options) {
		this.manager = manager;
		this.hologramEntity = new PacketTextDisplay(location, options);
		this.hologramEntity.getRenderer().spawn(audience);
		this.attached = null;
		// Repeats with a delay and period of 10, so visibility follows players who enter or leave
		// the audience.
		this.renderUpdater = Schedulers.async().runRepeating(task->this.hologramEntity.getRenderer().updateRenderedPlayers(), 10,10);
	}

	public DisplayHologram(HologramManager manager, Supplier<Collection<AbstractPlayer>> audience, AbstractEntity base, PacketTextDisplay.PacketTextDisplayBuilder options) {
		this.manager = manager;
		this.hologramEntity = new PacketTextDisplay(base.getLocation(), options);
		this.hologramEntity.getRenderer().spawn(audience);
		this.attached = base;
		this.manager.registerAttachedHologram(this.attached.getBukkitEntity().getEntityId(), hologramEntity.getRenderer().getEntityId());
		// Mounting is scheduled one unit later on the async scheduler instead of running inline
		// right after spawn.
		Schedulers.async().runLater(()->hologramEntity.getRenderer().mountEntity(base), 1);
		this.renderUpdater = Schedulers.async().runRepeating(task->this.hologramEntity.getRenderer().updateRenderedPlayers(), 10,10);
	}

	@Override
	public void teleport(AbstractLocation location) {
		// An attached hologram rides its base entity, so its position is not changed here; update
		// runs in both cases.
		if (this.attached == null) this.hologramEntity.teleport(location);
		this.hologramEntity.update();
	}

	@Override
	public void setText(String text) {
		this.hologramEntity.setText(text);
	}

	@Override
	public void setText(String[] text, String linePrefix) {
		// With no prefix the raw lines go straight to the display.
		if (linePrefix == null) {
			this.hologramEntity.setText(text);
		} else {
			Lists.newArrayList();
			TextComponent.Builder mergedComponent = Component.text();
			int i = 0;
			int size = text.length;
			// Each line gets the prefix and is parsed. A newline is appended between lines but not
			// after the last. For example, {"a","b"} with prefix "> " becomes parse("> a"),
			// newline, parse("> b").
			for (String line : text) {
				mergedComponent = mergedComponent.append(Text.parse(linePrefix + line));
				if (i < size-1) mergedComponent = mergedComponent.appendNewline();
				i++;
			}
			this.hologramEntity.setTextComponent(mergedComponent.build());
		}
	}

	@Override
	public void close() throws Exception {
		// Only entity-attached holograms were registered with the manager, so only they are
		// unregistered.
		if (this.attached != null) {
			this.manager.unregisterAttachedHologram(this.attached.getBukkitEntity().getEntityId(), this.hologramEntity.getEntityId());
		}

		// The refresh task is stopped before the display is destroyed, so it no longer runs
		// against it.
		this.renderUpdater.terminate();
		this.hologramEntity.destroy();
	}

}
