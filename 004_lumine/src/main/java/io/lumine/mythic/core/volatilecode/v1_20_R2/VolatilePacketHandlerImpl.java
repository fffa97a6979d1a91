package io.lumine.mythic.core.volatilecode.v1_20_R2;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.volatilecode.VolatileCodeHandler;
import io.lumine.mythic.api.volatilecode.handlers.VolatilePacketHandler;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;
import io.lumine.mythic.core.volatilecode.v1_20_R2.packets.VolatileChannelHandler;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * On join, adds a VolatileChannelHandler to the player's network pipeline, ahead of the server's
 * own connection handler, and removes it on quit.
 */
public class VolatilePacketHandlerImpl implements VolatilePacketHandler {

    /**
     * Injection, removal and lookup all find the handler by this name, so they must use the same
     * value.
     */
    private static final String HANDLER_NAME = "mythic_packet_handler";

    private Reflector<ServerGamePacketListenerImpl> refConnection = new Reflector<>(ServerGamePacketListenerImpl.class, VolatileFields.PLAYER_CONNECTION);

    /**
     * Keyed by player UUID from join until quit, so enablePlayerActionEvent reaches the handlers
     * that are already installed.
     */
    private final Map<UUID, ChannelPipeline> pipelines = Maps.newConcurrentMap();
    /**
     * Remembered so that handlers injected for players who join later also get the action event
     * enabled.
     */
    private boolean doPlayerActionEvent;

    /**
     * Only join events inject, so players already online when this handler is built get no channel
     * handler from these listeners.
     */
    public VolatilePacketHandlerImpl(VolatileCodeHandler handler) {
        Events.subscribe(PlayerJoinEvent.class)
                .handler(event -> this.injectPlayer(event.getPlayer()));

        Events.subscribe(PlayerQuitEvent.class)
                .handler(event -> this.ejectPlayer(event.getPlayer()));
    }

    @Override
    public void injectPlayer(Player player) {
        VolatileChannelHandler cdh = new VolatileChannelHandler(this, player);
        if (this.doPlayerActionEvent) {
            cdh.enablePlayerActionEvent();
        }
        ServerGamePacketListenerImpl listener = ((CraftPlayer) player).getHandle().connection;
        Connection connection = (Connection) refConnection.get(listener, VolatileFields.PLAYER_CONNECTION);
        ChannelPipeline pipeline = connection.channel.pipeline();
        // The pipeline is recorded even if the loop below finds no Connection handler. In that
        // case nothing is added, and enablePlayerActionEvent finds no handler for this player.
        pipelines.put(player.getUniqueId(), pipeline);

        // Insert our handler just before the server's own connection handler
        for (String name : pipeline.toMap().keySet()) {
            if (pipeline.get(name) instanceof Connection) {
                // addBefore throws if HANDLER_NAME is already in the pipeline, so a player must be
                // ejected before being injected again.
                pipeline.addBefore(name, HANDLER_NAME, cdh);
                break;
            }
        }
    }

    @Override
    public void ejectPlayer(Player player) {
        ServerGamePacketListenerImpl listener = ((CraftPlayer) player).getHandle().connection;
        Connection connection = (Connection) refConnection.get(listener, VolatileFields.PLAYER_CONNECTION);
        Channel channel = connection.channel;

        // The removal is queued on the channel's event loop, so the pipeline changes on its own
        // thread; a handler that is already gone leaves the failure inside the returned future.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove(HANDLER_NAME);
            return null;
        });

        // The map entry is removed at once, while the handler removal above runs later on the
        // event loop.
        pipelines.remove(player.getUniqueId());
    }

    @Override
    public void enablePlayerActionEvent() {
        // The flag covers players who join later; the loop reaches the handlers already installed.
        this.doPlayerActionEvent = true;
        this.pipelines.values().forEach(pipeline -> {
            // Pipelines without the handler, for example after removal, fail the pattern test and
            // are skipped.
            if (pipeline.get(HANDLER_NAME) instanceof VolatileChannelHandler handler) {
                handler.enablePlayerActionEvent();
            }
        });
    }
}
