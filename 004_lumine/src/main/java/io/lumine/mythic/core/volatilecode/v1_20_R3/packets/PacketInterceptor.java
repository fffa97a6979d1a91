/*
 * Keeps two tables of packet hooks keyed by packet class: a function that may replace a packet
 * before it goes on, and a consumer run afterwards. accept looks up the packet's runtime class in
 * the first table and returns the function's result, or the packet itself when nothing is
 * registered. acceptPost does the same lookup in the second table and only notifies. Both tables
 * are concurrent maps, and a later registration for the same class replaces the earlier one.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptor {
	/**
	 * Lookups use getClass(), so only the exact registered class matches and a subclass of it
	 * finds no hook.
	 */
	private final Map<Class<? extends Packet<?>>, Modifier<?, ?>> registry;
	private final Map<Class<? extends Packet<?>>, Listener<?, ?>> postRegistry;

	public PacketInterceptor() {
		registry = Maps.newConcurrentMap();
		postRegistry = Maps.newConcurrentMap();
	}

	public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(
		Class<T> clazz, Function<T, Packet<U>> function
	) {
		registry.put(clazz, new Modifier<>(clazz, function));
		return this;
	}

	public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(
		Class<T> clazz, Consumer<T> consumer
	) {
		postRegistry.put(clazz, new Listener<>(clazz, consumer));
		return this;
	}

	public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
		if (original == null) return null;

		Modifier<? extends Packet<?>, ?> modifier = registry.get(original.getClass());
		// A null returned by the function passes straight through, and callers treat that as
		// dropping the packet.
		return modifier == null ? original : (Packet<T>) modifier.modify(original);
	}

	public void acceptPost(Packet<?> original) {
		if (original == null) return;

		Listener<? extends Packet<?>, ?> listener = postRegistry.get(original.getClass());
		if (listener != null) listener.listen(original);
	}

	private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz,
																		  Function<T, Packet<U>> function) {
		public Packet<?> modify(Packet<?> original) {
			try {
				return function.apply(clazz.cast(original));
			}
			catch (Throwable t) {
				MythicLogger.error("An error had occurred while modifying the packet " + clazz.getSimpleName());
				t.printStackTrace();
			}
			return original;
		}
	}

	private record Listener<T extends Packet<U>, U extends PacketListener>(Class<T> clazz,
																		  Consumer<T> consumer) {
		public void listen(Packet<?> original) {
			try {
				consumer.accept(clazz.cast(original));
			}
			catch (Throwable t) {
				MythicLogger.error("An error had occurred while intercepting the packet " + clazz.getSimpleName());
				t.printStackTrace();
			}
		}
	}
}
