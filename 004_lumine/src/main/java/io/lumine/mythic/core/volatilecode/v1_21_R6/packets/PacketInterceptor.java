/*
 * Holds per-packet-class hooks for a network pipeline. register stores a function that may replace
 * or drop a packet before it is passed on, and registerPost stores a consumer that runs
 * afterwards. accept and acceptPost look a hook up by the packet's exact runtime class, so
 * subclasses of a registered class are not matched. Both registries are concurrent maps, and
 * registering a class again replaces its earlier hook.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R6.packets;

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

    public PacketInterceptor() {
    }

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(final Class<T> clazz, final Function<T, Packet<U>> function) {
        this.registry.put(clazz, new Modifier<>(clazz, function));
        return this;
    }

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(final Class<T> clazz, final Consumer<T> consumer) {
        this.postRegistry.put(clazz, new Listener<>(clazz, consumer));
        return this;
    }

    public <T extends PacketListener> Packet<T> accept(final Packet<T> original) {
        if (original == null) { return null; }
        final Modifier<? extends Packet<?>, ?> modifier = this.registry.get(original.getClass());
        // With no modifier the same packet comes back. A modifier may return a different packet or
        // null, and callers treat null as dropping the packet.
        return modifier == null ? original : (Packet<T>) modifier.modify(original);
    }

    public void acceptPost(final Packet<?> original) {
        if (original == null) { return; }
        final Listener<? extends Packet<?>, ?> listener = this.postRegistry.get(original.getClass());
        if (listener != null) { listener.listen(original); }
    }

    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Function<T, Packet<U>> function) {
        public Packet<?> modify(final Packet<?> original) {
            try {
                // If the function throws, the error is logged and the original packet passes
                // through unchanged, so the packet is still delivered.
                return this.function.apply(this.clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while modifying the packet " + this.clazz.getSimpleName());
                t.printStackTrace();
                return original;
            }
        }
    }

    private record Listener<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Consumer<T> consumer) {
        public void listen(final Packet<?> original) {
            try {
                // Listener errors are logged and swallowed. The packet has already been passed on,
                // so there is nothing to undo.
                this.consumer.accept(this.clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while intercepting the packet " + this.clazz.getSimpleName());
                t.printStackTrace();
            }
        }
    }

}
