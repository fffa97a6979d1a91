// Stand-in of the server's internals (v26_3).
package net.minecraft.network.syncher;

public class SynchedEntityData {

    public static class DataValue<T> {
        /**
         * Arguments are dropped here; the server's record keeps id, serializer and value.
         */
        public DataValue(int id, EntityDataSerializer<T> serializer, T value) { }
    }
}
