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

    Server getServer();

    String getName();
}
