// Stand-in for the server API (io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation): how using an item looks.
package io.papermc.paper.datacomponent.item.consumable;

public enum ItemUseAnimation {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    SPEAR,
    CROSSBOW,
    SPYGLASS,
    TOOT_HORN,
    BRUSH,
    BUNDLE,
    TRIDENT
}
