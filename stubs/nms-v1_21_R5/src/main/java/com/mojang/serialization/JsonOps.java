// Stand-in of the server's internals (v1_21_R5).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    /**
     * Null here; the library's instance is set.
     */
    public static JsonOps INSTANCE;
}
