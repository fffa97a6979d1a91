// Stand-in for the server API (io.papermc.paper.datacomponent.item.UseRemainder): the use remainder component: what is left after using the item.
package io.papermc.paper.datacomponent.item;



public record UseRemainder(org.bukkit.inventory.ItemStack transformInto) {

    public static UseRemainder useRemainder(org.bukkit.inventory.ItemStack transformInto) {
        return new UseRemainder(transformInto);
    }
}
