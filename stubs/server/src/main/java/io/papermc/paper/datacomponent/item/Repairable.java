// Stand-in for the server API (io.papermc.paper.datacomponent.item.Repairable): the repairable component: the items that repair this one.
package io.papermc.paper.datacomponent.item;



public record Repairable(io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.inventory.ItemType> types) {

    public static Repairable repairable(io.papermc.paper.registry.set.RegistryKeySet<org.bukkit.inventory.ItemType> types) {
        return new Repairable(types);
    }
}
