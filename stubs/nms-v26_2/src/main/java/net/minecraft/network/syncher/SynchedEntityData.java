// Stand-in of the server's internals (v26_2).
package net.minecraft.network.syncher;

import java.util.List;

public class SynchedEntityData {
    public List<DataValue<?>> packAll() { return null; }

    public static class DataValue<T> {
        /**
         * Null rather than a wrapped value.
         */
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) { return null; }
        public int id() { return 0; }
        public T value() { return null; }
    }
}
