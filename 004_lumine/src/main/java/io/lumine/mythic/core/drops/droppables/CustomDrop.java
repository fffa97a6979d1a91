package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Optional;

import lombok.Getter;

import org.bukkit.Bukkit;

/**
 * A drop of a type that Mythic itself does not know. A MythicDropLoadEvent is fired so that other
 * plugins (and the registered custom components) can supply it; when nobody does, the drop is
 * empty and skipped.
 */
public class CustomDrop extends Drop {

    @Getter private final String dropName;
    @Getter private Optional<IDrop> drop = Optional.empty();

    public CustomDrop(String name, String line, MythicLineConfig config) {
        super(line, config);
        this.dropName = name;

        // The argument is everything after the first space: "mydrop 5 foo" gives "5 foo", and a
        // line without a space gives "".
        final String argument = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        final MythicDropLoadEvent event = new MythicDropLoadEvent(this, name, argument, config);
        // callEvent runs the handlers before it returns, so the drop they supply is there to read
        // on the next line.
        Bukkit.getPluginManager().callEvent(event);
        this.drop = event.getDrop();

        // The drop stays empty; LootBag skips it when handing out.
        if (this.drop.isEmpty()) {
            MythicLogger.errorDropConfig(this, config, "Unknown drop type '" + name + "'");
        }
    }
}
