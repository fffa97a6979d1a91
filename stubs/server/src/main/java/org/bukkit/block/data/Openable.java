// Stand-in for the server API (org.bukkit.block.data.Openable): block data that opens and closes.
package org.bukkit.block.data;

public interface Openable extends BlockData {

    boolean isOpen();

    void setOpen(boolean open);
}
