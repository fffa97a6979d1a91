// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.network.chat;

public class IChatMutableComponent implements IChatBaseComponent {
}
