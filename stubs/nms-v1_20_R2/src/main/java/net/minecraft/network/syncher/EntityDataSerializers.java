// Stand-in of the server's internals (v1_20_R2).
package net.minecraft.network.syncher;

import net.minecraft.core.Rotations;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityDataSerializers {

    /**
     * Every serializer is null here and getSerializedId always gives 0, unlike the game's
     * registered serializers.
     */
    public static final EntityDataSerializer<Byte> BYTE = null;
    public static final EntityDataSerializer<Integer> INT = null;
    public static final EntityDataSerializer<Float> FLOAT = null;
    public static final EntityDataSerializer<Component> COMPONENT = null;
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = null;
    public static final EntityDataSerializer<Rotations> ROTATIONS = null;
    public static final EntityDataSerializer<Vector3f> VECTOR3 = null;
    public static final EntityDataSerializer<Quaternionf> QUATERNION = null;

    public static int getSerializedId(EntityDataSerializer<?> serializer) {
        return 0;
    }
}
