// Stand-in of the server's internals (v26_1).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    /**
     * Keeps neither argument here.
     */
    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { }
}
