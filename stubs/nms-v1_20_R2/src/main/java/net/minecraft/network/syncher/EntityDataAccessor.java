// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
    }
}
