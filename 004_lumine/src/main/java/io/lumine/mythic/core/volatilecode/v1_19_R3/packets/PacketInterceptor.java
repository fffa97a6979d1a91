/*
 * Routes server packets through callbacks looked up by the packet's exact runtime class. register
 * stores a modifier whose result replaces the packet in accept; registerPost stores a listener
 * that acceptPost only lets observe the packet. A later registration for the same class replaces
 * the earlier one, and a subclass of a registered class finds nothing.
 */
package io.lumine.mythic.core.volatilecode.v1_19_R3.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptor {

    /**
     * Concurrent maps let registration and lookup happen on different threads without external
     * locking.
     */
    private final Map<Class<? extends Packet<?>>, Modifier<?, ?>> registry = Maps.newConcurrentMap();
    private final Map<Class<? extends Packet<?>>, Listener<?, ?>> postRegistry = Maps.newConcurrentMap();

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(Class<T> clazz, Function<T, Packet<U>> function) {
        registry.put(clazz, new Modifier<>(clazz, function));
        return this;
    }

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(Class<T> clazz, Consumer<T> consumer) {
        postRegistry.put(clazz, new Listener<>(clazz, consumer));
        return this;
    }

    public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
        if (original == null) {
            return null;
        }

        // With an exact-class lookup, a packet without a modifier passes through unchanged, and a
        // modifier returning null makes accept return null.
        Modifier<? extends Packet<?>, ?> modifier = registry.get(original.getClass());
        return modifier == null ? original : (Packet<T>) modifier.modify(original); // Cast
    }

    public void acceptPost(Packet<?> original) {
        if (original == null) {
            return;
        }

        Listener<? extends Packet<?>, ?> listener = postRegistry.get(original.getClass());
        if(listener != null) {
            listener.listen(original);
        }
    }

    // --- Helper Classes ---

    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz,
                                                                          Function<T, Packet<U>> function) {

        @SuppressWarnings("unchecked")
        public Packet<?> modify(Packet<?> original) {
            // Any throwable from the callback, including a failed cast, is logged and the
            // untouched packet is returned, so one broken modifier does not stop the packet.
            try {
                return function.apply(clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while modifying the packet " + clazz.getSimpleName());
                t.printStackTrace();
                return original;
            }
        }
    }

    private record Listener<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Consumer<T> consumer) {
        public void listen(Packet<?> original) {
            // Failures are logged and swallowed, since acceptPost has no result to fall back to.
            try {
                consumer.accept(clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while intercepting the packet " + clazz.getSimpleName());
                t.printStackTrace();
            }
        }
    }
}
