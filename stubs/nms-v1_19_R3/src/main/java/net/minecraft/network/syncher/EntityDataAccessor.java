// Stand-in of the server's internals (v1_19_R3).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {

    /**
     * The id and serializer are dropped here; the server's accessor keeps both.
     */
    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
    }
}
