// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.network.chat;

public interface IChatBaseComponent {
}
