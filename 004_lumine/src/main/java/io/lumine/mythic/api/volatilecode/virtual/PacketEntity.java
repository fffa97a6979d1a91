package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;

import java.util.function.Consumer;

import org.joml.Vector3d;

/**
 * An entity that exists only as packets sent to players. It holds the entity's state as
 * properties that remember whether they changed since the last update, and a renderer that turns
 * the state into packets.
 */
public interface PacketEntity<R extends IPacketEntityRenderer> {

    R getRenderer();

    AbstractLocation getPosition();

    /**
     * The position as a property, so a move is noticed; version modules read it as a vector.
     */
    Property<Vector3d> getLocation();

    /**
     * Moves the entity; the move is sent with the next update().
     */
    void setPosition(AbstractLocation location);

    /**
     * Moves the entity and sends the move now.
     */
    void teleport(AbstractLocation location);

    /**
     * Sends the changed state to every viewer.
     */
    void update();

    /**
     * Removes the entity for every viewer.
     */
    void destroy();

    /**
     * The renderer sends data only while this is true, and calls clearDirty() once every viewer
     * has been sent data.
     */
    boolean isDirty();

    void clearDirty();

    /**
     * One value of a packet entity's state, flagged when it changes so only changed values are
     * sent.
     */
    class Property<T> {
        private T value;
        private boolean dirty;

        public Property(T value) {
            this.value = value;
            // A null start value is not flagged, so nothing is sent for it until set(). Any other
            // start value counts as changed and goes out with the first data packet.
            this.dirty = value != null;
        }

        public T get() {
            return value;
        }

        /**
         * This flags the value even when it equals the old one, so setting the same value sends it
         * again.
         */
        public void set(T value) {
            this.value = value;
            this.dirty = true;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        /**
         * Runs the consumer with the value when it changed, or always when forced, and clears the
         * flag.
         */
        public void ifDirty(Consumer<T> consumer, boolean force) {
            // A forced call also clears the flag, so a value just sent in full is not sent again
            // as a change.
            if (dirty || force) {
                consumer.accept(value);
                dirty = false;
            }
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
