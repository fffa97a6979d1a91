package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Color;

/**
 * A packet-only text display, used for holograms and text bullets.
 */
public class PacketTextDisplay<R extends PacketTextDisplay.PacketTextDisplayEntityRenderer> extends PacketDisplay<R> {

    private final Property<Component> text;
    private final Property<Integer> backgroundColor;
    private final Property<Integer> lineWidth;

    public PacketTextDisplay(AbstractLocation location) {
        this(location, create());
    }

    public PacketTextDisplay(AbstractLocation location, PacketTextDisplayBuilder options) {
        super(location, options);
        this.text = property(options.text);
        this.backgroundColor = property(options.backgroundColor);
        this.lineWidth = property(options.lineWidth);
    }

    public static PacketTextDisplayBuilder create() {
        return new PacketTextDisplayBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createRenderer(VolatileWorldHandler handler) {
        return (R) handler.createVirtualTextDisplayEntityRenderer(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected R createDisabledRenderer() {
        return (R) new DisabledPacketEntityRenderer<>(this);
    }

    public Property<Component> getText() {
        return text;
    }

    /**
     * The background colour as ARGB; null for the default background.
     */
    public Property<Integer> getBackgroundColor() {
        return backgroundColor;
    }

    public Property<Integer> getLineWidth() {
        return lineWidth;
    }

    public void setText(String text) {
        setTextComponent(Text.parse(text));
    }

    /**
     * One line per element.
     */
    public void setText(String[] lines) {
        setTextComponent(PacketTextDisplayBuilder.join(lines));
    }

    public void setTextComponent(Component component) {
        this.text.set(component);
        update();
    }

    public interface PacketTextDisplayEntityRenderer extends IPacketEntityRenderer {
    }

    public static class PacketTextDisplayBuilder extends PacketDisplay.DisplayBuilder<PacketTextDisplayBuilder> {
        private Component text = Component.empty();
        private Integer backgroundColor = null;
        private int lineWidth = 200;

        public PacketTextDisplayBuilder() {
            this.billboard = org.bukkit.entity.Display.Billboard.CENTER;
        }

        static Component join(String[] lines) {
            TextComponent.Builder builder = Component.text();
            for (int i = 0; i < lines.length; i++) {
                builder.append(Text.parse(lines[i]));
                if (i < lines.length - 1) {
                    builder.appendNewline();
                }
            }
            return builder.build();
        }

        public PacketTextDisplayBuilder text(String text) {
            this.text = Text.parse(text);
            return this;
        }

        public PacketTextDisplayBuilder textComponent(Component text) {
            this.text = text;
            return this;
        }

        /**
         * One line per component.
         */
        public PacketTextDisplayBuilder textComponent(List<Component> lines) {
            TextComponent.Builder builder = Component.text();
            for (int i = 0; i < lines.size(); i++) {
                builder.append(lines.get(i));
                if (i < lines.size() - 1) {
                    builder.appendNewline();
                }
            }
            this.text = builder.build();
            return this;
        }

        public PacketTextDisplayBuilder backgroundColor(Color color) {
            this.backgroundColor = color == null ? null : color.asARGB();
            return this;
        }

        public PacketTextDisplayBuilder lineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public <R extends PacketTextDisplayEntityRenderer> PacketTextDisplay<R> build(AbstractLocation location) {
            return new PacketTextDisplay<>(location, this);
        }
    }
}
