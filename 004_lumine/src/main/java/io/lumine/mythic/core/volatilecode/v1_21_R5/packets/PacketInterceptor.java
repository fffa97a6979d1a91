/*
 * Routes packets through handlers keyed by their exact runtime class. A modifier may replace or
 * drop a packet before it is passed on, and a post listener observes it afterwards. Callers run
 * accept first and acceptPost only for packets that were kept. Both register methods return this
 * for chaining. Registering a class again replaces the earlier handler, so each class has at most
 * one modifier and one listener. Concurrent maps let registration happen while channel threads
 * perform lookups.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R5.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptor {

    /**
     * Lookup uses getClass(), so a subclass of a registered packet type does not match.
     */
    private final Map<Class<? extends Packet<?>>, Modifier<?, ?>> registry = Maps.newConcurrentMap();
    private final Map<Class<? extends Packet<?>>, Listener<?, ?>> postRegistry = Maps.newConcurrentMap();

    @SuppressWarnings("unchecked")
    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(Class<T> clazz, Function<T, Packet<U>> function) {
        this.registry.put(clazz, new Modifier<>(clazz, function));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(Class<T> clazz, Consumer<T> consumer) {
        this.postRegistry.put(clazz, new Listener<>(clazz, consumer));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
         // A null packet passes through as null, which callers treat as "drop".
         if (original == null) {
             return null;
         }
         Modifier<? extends Packet<?>, ?> modifier = this.registry.get(original.getClass());
         // Without a modifier the same instance is returned; a modifier that returns null makes
         // the caller drop the packet.
         return modifier == null ? original : (Packet<T>) modifier.modify(original);
    }

    @SuppressWarnings("unchecked")
    public void acceptPost(Packet<?> original) {
        if (original == null) {
            return;
        }
        Listener<? extends Packet<?>, ?> listener = this.postRegistry.get(original.getClass());
        if (listener != null) {
            listener.listen(original);
        }
    }

    /**
     * Casts the packet to its registered class and applies the function; any throwable is logged
     * and the original packet is returned, so a failing modifier never drops the packet.
     */
    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Function<T, Packet<U>> function) {

        @SuppressWarnings("unchecked")
        public Packet<?> modify(Packet<?> original) {
            try {
                return function.apply(this.clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while modifying the packet " + this.clazz.getSimpleName());
                t.printStackTrace();
                return original;
            }
        }
    }

    /**
     * Runs the consumer after a packet has been passed on; errors are logged and swallowed so they
     * cannot break the channel.
     */
    private record Listener<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Consumer<T> consumer) {

        @SuppressWarnings("unchecked")
        public void listen(Packet<?> original) {
            try {
                this.consumer.accept(this.clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while intercepting the packet " + this.clazz.getSimpleName());
                t.printStackTrace();
            }
        }
    }
}
