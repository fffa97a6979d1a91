// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.chat;

public interface IChatBaseComponent {
    class ChatSerializer {
        public static IChatMutableComponent a(String json) { return null; }
    }
}
