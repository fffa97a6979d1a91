// Stand-in of the server's internals (v1_21_R6).
package net.minecraft.network.syncher;

public class DataWatcher {

    public static class c<T> {
        /**
         * Arguments are dropped here, so the getters give 0 and null.
         */
        public c(int arg0, DataWatcherSerializer<T> arg1, T arg2) {
        }
        public static <T> DataWatcher.c<T> a(DataWatcherObject<T> arg0, T arg1) {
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
