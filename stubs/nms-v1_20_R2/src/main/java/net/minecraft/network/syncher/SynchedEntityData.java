// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.syncher;

public class SynchedEntityData {

    public static class DataValue<T> {

        /**
         * Returns null rather than a value that holds the accessor and the value.
         */
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            return null;
        }

        public int id() {
            return 0;
        }

        public T value() {
            return null;
        }
    }
}
