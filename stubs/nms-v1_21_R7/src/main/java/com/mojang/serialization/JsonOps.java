// Stand-in of the server's internals (v1_21_R7).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    /**
     * Null in this stub; the library's INSTANCE is a shared instance.
     */
    public static final JsonOps INSTANCE = null;
}
