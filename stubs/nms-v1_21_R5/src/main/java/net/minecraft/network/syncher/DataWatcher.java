// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.network.syncher;

import java.util.List;

public class DataWatcher {
    public List<c<?>> packAll() {
        return null;
    }

    public static class c<T> {
        public c(int id, DataWatcherSerializer<T> serializer, T value) {
        }

        public int a() {
            return 0;
        }

        public T c() {
            return null;
        }

        public static <T> c<T> a(DataWatcherObject<T> accessor, T value) {
            return null;
        }
    }
}
