// Stand-in for the server API (org.bukkit.entity.WanderingTrader): a wandering trader.
package org.bukkit.entity;

public interface WanderingTrader extends AbstractVillager {
}
