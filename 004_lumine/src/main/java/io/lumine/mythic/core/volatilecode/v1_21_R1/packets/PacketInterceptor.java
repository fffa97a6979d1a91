package io.lumine.mythic.core.volatilecode.v1_21_R1.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/**
 * Handles interception of packets, with pre- and post-processing.
 */
public class PacketInterceptor {

    /**
     * Registry that modifies packets.
     */
    private final Map<Class<? extends Packet<?>>, Modifier<?, ?>> registry = Maps.newConcurrentMap();

    /**
     * Registry that listens for packets after processing.
     */
    private final Map<Class<? extends Packet<?>>, Listener<?, ?>> postRegistry = Maps.newConcurrentMap();

    public PacketInterceptor() {

    }

    /**
     * Registers a packet modifier
     *
     * @param clazz    the packet class
     * @param function the function that transforms the packet
     * @param <T>      the packet type
     * @param <U>      the packet listener type
     * @return this interceptor
     */
    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(Class<T> clazz, Function<T, Packet<U>> function) {
        // Only one modifier per packet class is kept; registering the same class again replaces
        // the earlier one.
        this.registry.put(clazz, new Modifier<>(clazz, function));
        return this;
    }

    /**
     * Registers a post packet listener
     *
     * @param clazz    the packet class
     * @param consumer the consumer that processes the data
     * @param <T>      the packet type
     * @param <U>      the packet listener type
     * @return this interceptor
     */
    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(Class<T> clazz, Consumer<T> consumer) {
        // As with modifiers, a later post listener for the same class replaces the earlier one.
        this.postRegistry.put(clazz, new Listener<>(clazz, consumer));
        return this;
    }

    /**
     * Accepts a packet and modifies it based on the specified transform function.
     * This should be called prior to any packet consumption.
     *
     * @param original the packet to intercept
     * @return the packet after the transform
     */
    public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
        if (original == null)
            return null;

        // Lookup is by exact runtime class, so a subclass of a registered packet type is not
        // matched and passes through unchanged.
        Modifier<? extends Packet<?>, ?> modifier = this.registry.get(original.getClass());
        // A modifier may return null, which callers treat as "drop this packet".
        return modifier == null ? original : (Packet<T>) modifier.modify(original);
    }

    /**
     * Accepts a packet and listens to its data, using the specified consumer.
     * This should be called after the packet has been consumed.
     *
     * @param original the packet to listen to
     */
    public void acceptPost(Packet<?> original) {
        if (original == null)
            return;

        // Matched by exact class, the same as in accept.
        Listener<? extends Packet<?>, ?> consumer = this.postRegistry.get(original.getClass());
        if (consumer == null)
            return;

        consumer.listen(original);
    }

    /**
     * Represents a packet modifier.
     *
     * @param <T> the packet type
     * @param <U> the packet listener type
     */
    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Function<T, Packet<U>> function) {

        /**
         * Accepts a packet and modifies its instance.
         *
         * @param original the incoming packet
         * @return the modified packet or null if the packet was intercepted
         */
        public Packet<?> modify(Packet<?> original) {
            // Any failure, including a ClassCastException from the cast, is logged and the
            // unmodified packet is sent on, so a faulty modifier never drops or blocks traffic.
            try {
                return function.apply(clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while modifying the packet " + clazz.getSimpleName());
                t.printStackTrace();
                return original;
            }
        }

    }

    /**
     * Represents a post packet listener.
     *
     * @param <T> the packet type
     * @param <U> the packet listener type
     */
    private record Listener<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Consumer<T> consumer) {

        /**
         * Accepts a packet and listens to its data.
         *
         * @param original the incoming packet
         */
        public void listen(Packet<?> original) {
            // Errors are logged and swallowed so that one failing listener does not break the
            // channel pipeline.
            try {
                consumer.accept(clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while intercepting the packet " + clazz.getSimpleName());
                t.printStackTrace();
            }
        }

    }

}
