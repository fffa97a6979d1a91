// Stand-in of the server's internals (v26_1).
package net.minecraft.network.chat;

public interface Component {
}
