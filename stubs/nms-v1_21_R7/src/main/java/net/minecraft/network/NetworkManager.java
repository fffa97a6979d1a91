// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network;

import io.netty.channel.Channel;

public class NetworkManager {
    public Channel k;
}
