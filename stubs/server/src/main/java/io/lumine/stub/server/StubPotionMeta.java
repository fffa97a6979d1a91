// Stand-in for the server API (PotionMeta): an item meta with a potion colour.
package io.lumine.stub.server;

import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;

public class StubPotionMeta extends StubItemMeta implements PotionMeta {

    private Color color;

    public StubPotionMeta() {
    }

    public StubPotionMeta(StubItemMeta meta) {
        super(meta);
        if (meta instanceof StubPotionMeta) {
            this.color = ((StubPotionMeta) meta).color;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && color == null;
    }

    @Override
    public boolean hasColor() {
        return color != null;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public boolean clearCustomEffects() {
        return false;
    }

    @Override
    public StubPotionMeta clone() {
        return (StubPotionMeta) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(color, ((StubPotionMeta) obj).color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), color);
    }
}
