// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.network.syncher;

import net.minecraft.core.Vector3f;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.IBlockData;
import org.joml.Quaternionf;

public class DataWatcherRegistry {
    /**
     * Every serializer is null in this stub, unlike the server's registry.
     */
    public static final DataWatcherSerializer<Byte> a = null;
    public static final DataWatcherSerializer<Integer> b = null;
    public static final DataWatcherSerializer<Float> d = null;
    public static final DataWatcherSerializer<IChatBaseComponent> f = null;
    public static final DataWatcherSerializer<ItemStack> h = null;
    public static final DataWatcherSerializer<IBlockData> i = null;
    public static final DataWatcherSerializer<Boolean> k = null;
    public static final DataWatcherSerializer<Vector3f> n = null;
    public static final DataWatcherSerializer<org.joml.Vector3f> J = null;
    public static final DataWatcherSerializer<Quaternionf> K = null;
}
