// Stand-in for the server API (io.papermc.paper.text.PaperComponents): the server's text serializers.
package io.papermc.paper.text;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class PaperComponents {

    private PaperComponents() {
    }

    public static GsonComponentSerializer gsonSerializer() {
        return GsonComponentSerializer.gson();
    }

    public static PlainTextComponentSerializer plainTextSerializer() {
        return PlainTextComponentSerializer.plainText();
    }

    public static LegacyComponentSerializer legacySectionSerializer() {
        return LegacyComponentSerializer.legacySection();
    }
}
