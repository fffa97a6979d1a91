// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network;

import io.netty.channel.Channel;

public class NetworkManager {
    public Channel n;
}
