// Stand-in for the server API (TextDisplay): a text display; the text is kept as a component.
package io.lumine.stub.server;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class StubTextDisplay extends StubDisplay implements TextDisplay {

    private Component text = Component.empty();
    private int lineWidth = 200;
    private Color backgroundColor;
    private byte textOpacity = (byte) -1;
    private boolean shadowed;
    private boolean seeThrough;
    private boolean defaultBackground;
    private TextDisplay.TextAlignment alignment = TextDisplay.TextAlignment.CENTER;

    public StubTextDisplay(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public String getText() {
        return LegacyComponentSerializer.legacySection().serialize(text);
    }

    @Override
    public void setText(String text) {
        this.text = text == null ? Component.empty() : LegacyComponentSerializer.legacySection().deserialize(text);
    }

    @Override
    public Component text() {
        return text;
    }

    @Override
    public void text(Component text) {
        this.text = text == null ? Component.empty() : text;
    }

    @Override
    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    @Override
    public byte getTextOpacity() {
        return textOpacity;
    }

    @Override
    public void setTextOpacity(byte opacity) {
        this.textOpacity = opacity;
    }

    @Override
    public boolean isShadowed() {
        return shadowed;
    }

    @Override
    public void setShadowed(boolean shadow) {
        this.shadowed = shadow;
    }

    @Override
    public boolean isSeeThrough() {
        return seeThrough;
    }

    @Override
    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    @Override
    public boolean isDefaultBackground() {
        return defaultBackground;
    }

    @Override
    public void setDefaultBackground(boolean defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    @Override
    public TextDisplay.TextAlignment getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(TextDisplay.TextAlignment alignment) {
        this.alignment = alignment;
    }
}
