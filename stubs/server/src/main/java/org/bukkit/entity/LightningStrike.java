// Stand-in for the server API (org.bukkit.entity.LightningStrike): a lightning bolt, or only its effect.
package org.bukkit.entity;

public interface LightningStrike extends Entity {

    boolean isEffect();
}
