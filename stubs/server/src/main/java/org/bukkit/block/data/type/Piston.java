// Stand-in for the server API (org.bukkit.block.data.type.Piston): a piston's block data.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Piston extends Directional {

    boolean isExtended();

    void setExtended(boolean extended);
}
