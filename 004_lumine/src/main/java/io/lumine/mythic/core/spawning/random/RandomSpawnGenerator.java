/*
 * Base for random spawn generators. Building one starts an async task that calls tick() repeatedly
 * with no delay and an interval of 1, and binds that task to the generator. close() then stops the
 * task along with everything else bound through bind(). Because the task starts inside this
 * constructor, tick() may run before a subclass constructor has finished.
 */
package io.lumine.mythic.core.spawning.random;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.composite.CompositeTerminable;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public abstract class RandomSpawnGenerator implements Runnable, Terminable, TerminableConsumer {
	@Getter
	private final RandomSpawnerManager manager;
	private final CompositeTerminable registry;
	
	public RandomSpawnGenerator(RandomSpawnerManager manager) {
		this.manager = manager;
		this.registry = CompositeTerminable.create();
		
		Schedulers.async().runRepeating(this, 0, 1l).bindWith(this);
	}
	
	public MythicBukkit getPlugin() {
		return this.manager.getPlugin();
	}
	
	@Override
	public void run() {
		tick();
	}
	
	@Override
	public void close() {
		this.registry.terminate();
	}
	
	public abstract void tick();

	@Override
	public @NotNull <T extends AutoCloseable> T bind(@NotNull T t) {
		this.registry.bind(t);
		return t;
	}
}
