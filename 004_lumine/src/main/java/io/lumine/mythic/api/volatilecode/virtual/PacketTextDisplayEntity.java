package io.lumine.mythic.api.volatilecode.virtual;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.bukkit.utils.adventure.text.Component;

import lombok.Builder;
import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.entity.Display;

/**
 * A text display that exists only as packets, made by the version's code from its options.
 */
public interface PacketTextDisplayEntity {

    void spawn(AbstractPlayer target);

    void setTextComponent(Component text);

    void setRotation(float yaw, float pitch);

    @Getter
    @Builder
    class PacketTextDisplayEntityOptions {
        private final Component text;
        private final float height;
        private final float width;
        private final Color backgroundColor;
        private final Integer lineWidth;
        private final Display.Billboard billboard;
        private final float yOffset;
        private final AbstractVector scale;
    }
}
