// Stand-in for the server API (org.bukkit.block.data.type.Farmland): farmland's moisture.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Farmland extends BlockData {

    int getMoisture();

    void setMoisture(int moisture);

    int getMaximumMoisture();
}
