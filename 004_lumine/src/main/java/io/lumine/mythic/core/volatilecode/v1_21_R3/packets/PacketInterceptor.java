/*
 * Keeps hooks for each packet class and applies them to packets in transit. A modifier Function
 * may replace a packet or return null. A post Consumer observes a packet after it has been passed
 * on. Lookups use the packet's exact runtime class, so a subclass of a registered class gets no
 * hook. Both registries are concurrent maps, registering a class again replaces its earlier hook,
 * and the register methods return this so calls can be chained.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptor {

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

    /**
     * Returns null for null input, and the same packet when no modifier is registered. Otherwise
     * it returns whatever the modifier returns, and VolatileChannelHandler treats a null result as
     * a dropped packet.
     */
    public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
        if (original == null) return null;

        var modifier = registry.get(original.getClass());
        return (Packet<T>) (modifier == null ? original : modifier.modify(original));
    }

    /**
     * Runs only the post hook registered for the exact class; with no hook, or a null packet,
     * nothing happens.
     */
    public void acceptPost(Packet<?> original) {
        if (original == null) return;

        var listener = postRegistry.get(original.getClass());

        if (listener != null) {
            listener.listen(original);
        }
    }

    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Function<T, Packet<U>> function) {
        /**
         * Any Throwable from the function is logged and the original packet is returned, so a
         * failing hook leaves the packet unchanged instead of dropping it.
         */
        public Packet<?> modify(Packet<?> original) {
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
        /**
         * Errors are logged and swallowed, so one failing listener does not stop the caller.
         */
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
