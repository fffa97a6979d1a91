// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.network.chat;

import net.minecraft.core.IRegistryCustom;

public interface IChatBaseComponent {
    public class ChatSerializer {
        public static IChatBaseComponent a(String json, IRegistryCustom registries) {
            return null;
        }
    }
}
