// Stand-in of the server's internals (v1_20_R3).
package net.minecraft.network.syncher;

import net.minecraft.core.Rotations;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityDataSerializers {
    public static EntityDataSerializer<Byte> BYTE;
    public static EntityDataSerializer<Integer> INT;
    public static EntityDataSerializer<Float> FLOAT;
    public static EntityDataSerializer<Rotations> ROTATIONS;
    public static EntityDataSerializer<Vector3f> VECTOR3;
    public static EntityDataSerializer<Quaternionf> QUATERNION;
    public static EntityDataSerializer<ItemStack> ITEM_STACK;

    /**
     * Returns 0 for every serializer; the server gives each registered serializer its own id.
     */
    public static int getSerializedId(EntityDataSerializer<?> serializer) {
        return 0;
    }
}
