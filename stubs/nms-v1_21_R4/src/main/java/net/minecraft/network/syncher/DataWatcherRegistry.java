// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.network.syncher;

import net.minecraft.core.Vector3f;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.IBlockData;

import org.joml.Quaternionf;

/**
 * Serializer fields are null here, while the server assigns each a registered serializer.
 */
public class DataWatcherRegistry {
    public static DataWatcherSerializer<Byte> a;
    public static DataWatcherSerializer<Integer> b;
    public static DataWatcherSerializer<Float> d;
    public static DataWatcherSerializer<IChatBaseComponent> f;
    public static DataWatcherSerializer<ItemStack> h;
    public static DataWatcherSerializer<IBlockData> i;
    public static DataWatcherSerializer<Boolean> k;
    public static DataWatcherSerializer<Vector3f> n;
    public static DataWatcherSerializer<org.joml.Vector3f> H;
    public static DataWatcherSerializer<Quaternionf> I;
}
