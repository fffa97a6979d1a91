// Stand-in of the server's internals (v26_2).
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = null;
}
