// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.chat;

public interface Component {

    class ChatSerializer {

        public static Component a(String json) {
            return null;
        }
    }
}
