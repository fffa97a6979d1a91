package io.lumine.mythic.bukkit.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import java.util.function.UnaryOperator;

/**
 * The shared Gson instance. update() rebuilds it with extra settings, such as type adapters, on
 * top of the current ones.
 */
public final class GsonProvider {

	private static final JsonParser PARSER = new JsonParser();
	/**
	 * volatile so that a Gson rebuilt by update() is seen by every thread.
	 */
	private static volatile Gson standard = new GsonBuilder()
			.registerTypeHierarchyAdapter(GsonSerializable.class, (JsonSerializer<GsonSerializable>) (src, type, context) -> src.serialize())
			.disableHtmlEscaping()
			.create();

	private GsonProvider() {}

	public static Gson standard() {
		return standard;
	}

	public static Gson get() {
		return standard;
	}

	public static JsonParser parser() {
		return PARSER;
	}

	/**
	 * synchronized so that two updates cannot both build from the same old instance and lose one
	 * set of settings.
	 */
	public static synchronized void update(UnaryOperator<GsonBuilder> action) {
		standard = action.apply(standard.newBuilder()).create();
	}
}
