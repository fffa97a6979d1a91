/*
 * Holds, per packet class, one function that may replace a packet and one consumer that sees it
 * afterwards; accept and acceptPost find the handler by the packet's runtime class and apply it.
 * The register calls return this for chaining, and both maps are concurrent, so registration and
 * lookup may run on different threads. A handler that throws is logged and the packet continues
 * unchanged.
 */
package io.lumine.mythic.core.volatilecode.v26_2.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptor {

    private final Map<Class<? extends Packet<?>>, Modifier<?, ?>> registry;
    private final Map<Class<? extends Packet<?>>, Listener<?, ?>> postRegistry;

    public PacketInterceptor() {
        this.registry = Maps.newConcurrentMap();
        this.postRegistry = Maps.newConcurrentMap();
    }

    /**
     * One entry per class: registering the same class again replaces the earlier function.
     */
    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(Class<T> clazz, Function<T, Packet<U>> function) {
        this.registry.put(clazz, new Modifier<>(clazz, function));
        return this;
    }

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(Class<T> clazz, Consumer<T> consumer) {
        this.postRegistry.put(clazz, new Listener<>(clazz, consumer));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
        if (original == null)
            return null;
        // Lookup is by exact runtime class, so a handler registered for a superclass never matches
        // a subclass packet.
        Modifier<? extends Packet<?>, ?> modifier = this.registry.get(original.getClass());
        // Without a modifier the packet passes as is; a modifier may return a different packet, or
        // null if its function does.
        return (Packet<T>) (modifier == null ? original : modifier.modify(original));
    }

    public void acceptPost(Packet<?> original) {
        if (original == null)
            return;
        Listener<? extends Packet<?>, ?> listener = this.postRegistry.get(original.getClass());
        if (listener != null) 
            listener.listen(original);
    }

    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Function<T, Packet<U>> function) {
        @SuppressWarnings("unchecked")
        public Packet<?> modify(Packet<?> original) {
            try {
                // The cast holds for packets from accept, since the registry key is clazz and the
                // lookup is by exact class.
                return function.apply(clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while modifying the packet " + clazz.getSimpleName());
                t.printStackTrace();
                return original;
            }
        }
    }

    private record Listener<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Consumer<T> consumer) {
        @SuppressWarnings("unchecked")
        public void listen(Packet<?> original) {
            try {
                consumer.accept(clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while intercepting the packet " + clazz.getSimpleName());
                t.printStackTrace();
            }
        }
    }
}
