// Stand-in for the server API (io.papermc.paper.datacomponent.item.Enchantable): the enchantable component: the enchanting value.
package io.papermc.paper.datacomponent.item;



public record Enchantable(int value) {

    /**
     * Any value is accepted here; Paper rejects values below 1.
     */
    public static Enchantable enchantable(int value) {
        return new Enchantable(value);
    }
}
