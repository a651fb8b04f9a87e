/*
 * Converts EPBBgType values to and from plain JSON numbers for Gson. serialize writes the
 * constant's ordinal, and deserialize reads an int and looks it up with EPBBgType.valueOf(int).
 */
package com.zc.paintboard.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EPBBgTypeAdapter implements JsonSerializer<EPBBgType>, JsonDeserializer<EPBBgType> {
    @Override
    public JsonElement serialize(EPBBgType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }

    @Override
    public EPBBgType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-numeric JSON value fails here in getAsInt, before any enum lookup is attempted.
        int rawValue = json.getAsInt();
        return EPBBgType.valueOf(rawValue);
    }
}
