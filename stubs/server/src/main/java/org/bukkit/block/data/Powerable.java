// Stand-in for the server API (org.bukkit.block.data.Powerable): block data that redstone powers.
package org.bukkit.block.data;

public interface Powerable extends BlockData {

    boolean isPowered();

    void setPowered(boolean powered);
}
