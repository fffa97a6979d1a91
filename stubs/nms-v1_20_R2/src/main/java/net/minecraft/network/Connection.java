// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network;

import io.netty.channel.Channel;

public class Connection {

    public Channel channel;
}
