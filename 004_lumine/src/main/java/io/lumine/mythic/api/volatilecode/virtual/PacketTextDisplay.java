/*
 * A packet-only text display whose text, background color and line width are dirty-tracked
 * properties. The text is a function from viewer to component, so a renderer can show per-player
 * content. The setters here store one component for everyone and call update() at once to send it.
 * The builder supplies the starting values and the defaults: empty text, the game's background,
 * width 200 and a CENTER billboard.
 */
package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.volatilecode.handlers.VolatileWorldHandler;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Color;

/**
 * A packet-only text display, used for holograms and text bullets.
 */
public class PacketTextDisplay<R extends PacketTextDisplay.PacketTextDisplayEntityRenderer> extends PacketDisplay<R> {

    /**
     * A function rather than a component, so per-player text fits into the same dirty flag.
     */
    private final Property<Function<AbstractPlayer, Component>> text;
    private final Property<Color> backgroundColor;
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

    /**
     * The text as each viewer sees it; renderers apply it to the viewer, or to null for the text
     * every viewer sees.
     */
    public Property<Function<AbstractPlayer, Component>> getText() {
        return text;
    }

    public Property<Color> getBackgroundColor() {
        return backgroundColor;
    }

    public Property<Integer> getLineWidth() {
        return lineWidth;
    }

    public void setText(String text) {
        // Text.parse turns the string into a component, which then goes through setTextComponent.
        setTextComponent(Text.parse(text));
    }

    /**
     * One line per element.
     */
    public void setText(String[] lines) {
        setTextComponent(PacketTextDisplayBuilder.join(lines));
    }

    public void setTextComponent(Component component) {
        // Each call stores a new function, which marks the property dirty even when the component
        // is unchanged.
        this.text.set(player -> component);
        // Sends the new text now, so callers need not call update themselves.
        update();
    }

    public interface PacketTextDisplayEntityRenderer extends IPacketEntityRenderer {
    }

    public static class PacketTextDisplayBuilder extends PacketDisplay.DisplayBuilder<PacketTextDisplayBuilder> {
        /**
         * The default is a non-null function, so text is always sent with the first data.
         */
        private Function<AbstractPlayer, Component> text = player -> Component.empty();
        /**
         * The game's own default: black at a quarter opacity.
         */
        private Color backgroundColor = Color.fromARGB(0x40000000);
        /**
         * The default line width used unless lineWidth() is called.
         */
        private int lineWidth = 200;

        public PacketTextDisplayBuilder() {
            // Set in the constructor so a text display faces the viewer unless the caller picks
            // another billboard.
            this.billboard = org.bukkit.entity.Display.Billboard.CENTER;
        }

        /**
         * Example: {"a", "b"} gives "a", a newline, then "b". An empty array gives an empty
         * component.
         */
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
            return textComponent(Text.parse(text));
        }

        public PacketTextDisplayBuilder textComponent(Component text) {
            // The same component for every player; the builder has no per-player setter.
            this.text = player -> text;
            return this;
        }

        /**
         * One line per component.
         */
        public PacketTextDisplayBuilder textComponent(List<Component> lines) {
            TextComponent.Builder builder = Component.text();
            // Same joining as join(String[]), but for components that are already parsed.
            for (int i = 0; i < lines.size(); i++) {
                builder.append(lines.get(i));
                if (i < lines.size() - 1) {
                    builder.appendNewline();
                }
            }
            return textComponent(builder.build());
        }

        public PacketTextDisplayBuilder backgroundColor(Color color) {
            // A null color keeps the current value rather than clearing it.
            if (color != null) {
                this.backgroundColor = color;
            }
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
