// Stand-in of the server's internals (v26_3).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
