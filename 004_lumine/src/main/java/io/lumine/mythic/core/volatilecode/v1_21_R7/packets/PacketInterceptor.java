/*
 * Dispatches packets to handlers registered by their exact class. accept() lets a registered
 * function replace a packet before it is sent on, and acceptPost() notifies a registered consumer
 * afterwards. Registration returns the interceptor so calls can be chained. Both maps are
 * concurrent, so handlers can be added while packets are flowing. A handler that throws is logged,
 * and the packet continues unchanged.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7.packets;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class PacketInterceptor {

    /**
     * Pre-send modifiers; at most one per packet class, and a later register for the same class
     * replaces the earlier one.
     */
    private final Map<Class<? extends Packet<?>>, Modifier<?, ?>> registry;
    /**
     * Post-send listeners, kept separate so observing a packet never changes what is sent.
     */
    private final Map<Class<? extends Packet<?>>, Listener<?, ?>> postRegistry;

    public PacketInterceptor() {
        this.registry = Maps.newConcurrentMap();
        this.postRegistry = Maps.newConcurrentMap();
    }

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor register(Class<T> clazz, Function<T, Packet<U>> function) {
        this.registry.put(clazz, new Modifier<>(clazz, function));
        return this;
    }

    public <T extends Packet<U>, U extends PacketListener> PacketInterceptor registerPost(Class<T> clazz, Consumer<T> consumer) {
        this.postRegistry.put(clazz, new Listener<>(clazz, consumer));
        return this;
    }

    /**
     * Returns null for null input; a modifier may also return null, which callers read as "drop
     * the packet".
     */
    public <T extends PacketListener> Packet<T> accept(Packet<T> original) {
        if(original == null) {
            return null;
        }

        // The lookup uses the exact runtime class, so a subclass of a registered packet type is
        // not intercepted.
        Modifier<? extends Packet<?>, ?> modifier = this.registry.get(original.getClass());
        return modifier == null ? original : (Packet<T>) modifier.modify(original);
    }

    public void acceptPost(Packet<?> original) {
        if(original == null) {
            return;
        }

        Listener<? extends Packet<?>, ?> listener = this.postRegistry.get(original.getClass());
        if(listener != null) {
            ((Listener<? extends Packet<?>, ?>) listener).listen(original);
        }
    }

    private record Modifier<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Function<T, Packet<U>> function) {

        public Packet<?> modify(Packet<?> original) {
            try {
                // cast only confirms the type that the class-keyed lookup already chose; the
                // function's result, which may be null, is returned directly.
                return this.function.apply(this.clazz.cast(original));
            } catch (Throwable t) {
                MythicLogger.error("An error had occurred while modifying the packet " + this.clazz.getSimpleName());
                t.printStackTrace();
            }

            // Reached only after a throwable, so a failing modifier leaves the packet as it was.
            return original;
        }
    }

    /**
     * Casts the packet to the registered type before calling the consumer; errors are logged, not
     * rethrown.
     */
    private record Listener<T extends Packet<U>, U extends PacketListener>(Class<T> clazz, Consumer<T> consumer) {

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
