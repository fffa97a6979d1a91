// Stand-in for the server API (org.bukkit.entity.Phantom): a phantom.
package org.bukkit.entity;

public interface Phantom extends Flying {

    int getSize();

    void setSize(int size);
}
