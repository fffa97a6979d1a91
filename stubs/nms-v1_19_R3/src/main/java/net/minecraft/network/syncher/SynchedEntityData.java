// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network.syncher;

public class SynchedEntityData {

    public static class b<T> {

        /**
         * Returns null, where Minecraft builds an entry.
         */
        public static <T> b<T> a(EntityDataAccessor<T> accessor, T value) {
            return null;
        }

        public int a() {
            return 0;
        }

        public T c() {
            return null;
        }
    }
}
