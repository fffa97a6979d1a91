/*
 * Turns a text string into an Adventure Component built by Paper's own serializer.
 */
package io.lumine.mythic.core.utils.adventure;

import io.lumine.mythic.bukkit.utils.text.Text;
import io.papermc.paper.text.PaperComponents;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

public class PaperHelper {

	public static Component parse(String string) {
		final GsonComponentSerializer gson = PaperComponents.gsonSerializer();
		// The result of Text.parse is written to JSON by the standard Gson serializer, then read
		// back by Paper's serializer.
		return gson.deserialize(GsonComponentSerializer.gson().serialize(Text.parse(string)));
	}
	
}
