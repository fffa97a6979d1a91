package io.lumine.mythic.bukkit.utils.gson;

import com.google.gson.JsonElement;

/**
 * An object that writes itself as JSON. The Gson instances from {@link GsonProvider} use
 * serialize() for every such object.
 */
public interface GsonSerializable {

	/**
	 * The JSON written wherever the shared Gson meets this object.
	 */
	JsonElement serialize();
}
