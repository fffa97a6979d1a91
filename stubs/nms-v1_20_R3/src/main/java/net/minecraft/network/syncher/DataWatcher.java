// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.syncher;

public class DataWatcher {

    public static class b<T> {
        public static <T> b<T> a(DataWatcherObject<T> accessor, T value) {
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
