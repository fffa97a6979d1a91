/*
 * Holds per-packet-class hooks for a channel handler. Modifiers run before a packet is passed on
 * and may replace or drop it. Listeners run afterwards and only observe it. A packet is matched to
 * a hook by its exact runtime class, and registering a class again replaces its earlier hook. A
 * hook that throws is logged and does not stop the packet.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptor {
    /**
     * Concurrent maps let hooks be registered while other threads are looking them up, without
     * extra locking.
     */
    private final Map<Class<? extends Packet<?>>, Modifier<?, ?>> registry = Maps.newConcurrentMap();
    /**
     * Post-send or post-read listeners, keyed the same way as the modifiers.
     */
    private final Map<Class<? extends Packet<?>>, Listener<?, ?>> postRegistry = Maps.newConcurrentMap();

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(Class<T> clazz, Function<T, Packet<U>> function) {
        // put replaces any earlier modifier for the same class, so each packet class has at most
        // one.
        this.registry.put(clazz, new Modifier<>(clazz, function));
        return this;
    }

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(Class<T> clazz, Consumer<T> consumer) {
        this.postRegistry.put(clazz, new Listener<>(clazz, consumer));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
        if (original == null) {
            return null;
        }
        // The lookup uses getClass(), so a subclass of a registered packet class gets no modifier.
        var modifier = this.registry.get(original.getClass());
        // A modifier returning null makes accept return null, which callers treat as dropping the
        // packet.
        return modifier == null ? original : (Packet<T>) modifier.modify(original);
    }

    public void acceptPost(Packet<?> original) {
        if (original == null) {
            return;
        }
        var listener = this.postRegistry.get(original.getClass());
        if (listener != null) {
            listener.listen(original);
        }
    }

    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Function<T, Packet<U>> function) {
        public Packet<?> modify(Packet<?> original) {
            try {
                // If the function throws, the error is logged and the unmodified packet is
                // returned, so a broken hook does not drop the packet.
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
            try {
                // Listener errors are logged and swallowed, so they never reach the network
                // pipeline.
                consumer.accept(clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while intercepting the packet " + clazz.getSimpleName());
                t.printStackTrace();
            }
        }
    }
}
