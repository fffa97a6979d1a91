// Stand-in for the server API (LeatherArmorMeta): an item meta with a dye colour.
package io.lumine.stub.server;

import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class StubLeatherArmorMeta extends StubArmorMeta implements LeatherArmorMeta {

    public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

    private Color color = DEFAULT_LEATHER_COLOR;

    public StubLeatherArmorMeta() {
    }

    public StubLeatherArmorMeta(StubItemMeta meta) {
        super(meta);
        if (meta instanceof StubLeatherArmorMeta) {
            this.color = ((StubLeatherArmorMeta) meta).color;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && color.equals(DEFAULT_LEATHER_COLOR);
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color == null ? DEFAULT_LEATHER_COLOR : color;
    }

    @Override
    public StubLeatherArmorMeta clone() {
        return (StubLeatherArmorMeta) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && color.equals(((StubLeatherArmorMeta) obj).color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), color);
    }
}
