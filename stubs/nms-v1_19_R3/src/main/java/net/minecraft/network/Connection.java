// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network;

import io.netty.channel.Channel;

public class Connection {

    public Channel channel;
}
