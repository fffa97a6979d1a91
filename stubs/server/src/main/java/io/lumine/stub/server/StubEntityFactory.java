// Stand-in for the server's entity factory: reads the entity id of an SNBT string such as
// {id:"minecraft:zombie",...}; the snapshot spawns an entity of that type (other tags are not applied).
package io.lumine.stub.server;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityFactory;
import org.bukkit.entity.EntitySnapshot;
import org.bukkit.entity.EntityType;

public class StubEntityFactory implements EntityFactory {

    private static final Pattern ID = Pattern.compile("id\\s*:\\s*\"?(?:minecraft:)?([a-z_]+)\"?");

    @Override
    public EntitySnapshot createEntitySnapshot(String input) {
        Matcher matcher = ID.matcher(input);
        if (!matcher.find()) {
            throw new IllegalArgumentException("No entity id in " + input);
        }
        EntityType type = EntityType.valueOf(matcher.group(1).toUpperCase(Locale.ROOT));
        return new EntitySnapshot() {
            @Override
            public EntityType getEntityType() {
                return type;
            }

            @Override
            public Entity createEntity(World world) {
                return world.spawnEntity(world.getSpawnLocation(), type);
            }

            @Override
            public Entity createEntity(Location to) {
                return to.getWorld().spawnEntity(to, type);
            }

            @Override
            public String getAsString() {
                return input;
            }
        };
    }
}
