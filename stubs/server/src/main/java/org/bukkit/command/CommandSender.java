// Stand-in for the server API (org.bukkit.command.CommandSender): whoever sends a command and gets
// messages back; like Paper's, it is an adventure Audience.
package org.bukkit.command;

import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Permissible, Audience {

    void sendMessage(String message);

    void sendMessage(String... messages);

    void sendMessage(UUID sender, String message);

    default void sendMessage(net.md_5.bungee.api.chat.BaseComponent component) {
        sendMessage(net.md_5.bungee.api.chat.BaseComponent.toLegacyText(component));
    }

    default void sendMessage(net.md_5.bungee.api.chat.BaseComponent... components) {
        sendMessage(net.md_5.bungee.api.chat.BaseComponent.toLegacyText(components));
    }

    /**
     * Returns a Spigot that forwards components to this sender, where Bukkit leaves spigot() to
     * each implementation.
     */
    default Spigot spigot() {
        CommandSender sender = this;
        return new Spigot() {
            @Override
            public void sendMessage(net.md_5.bungee.api.chat.BaseComponent component) {
                sender.sendMessage(component);
            }
        };
    }

    /** The BungeeCord chat side of a sender. */
    class Spigot {
        /**
         * An empty body, so a bare Spigot drops the component, unlike Bukkit's Spigot class, which
         * throws UnsupportedOperationException.
         */
        public void sendMessage(net.md_5.bungee.api.chat.BaseComponent component) {
        }

        public void sendMessage(net.md_5.bungee.api.chat.BaseComponent... components) {
            for (net.md_5.bungee.api.chat.BaseComponent component : components) {
                sendMessage(component);
            }
        }
    }

    Server getServer();

    String getName();
}
