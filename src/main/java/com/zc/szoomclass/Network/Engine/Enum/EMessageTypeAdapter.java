/*
 * Gson adapter that writes an EMessageType as its integer code from toInt and reads it back with
 * EMessageType.valueOf(int).
 */
package com.zc.szoomclass.Network.Engine.Enum;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EMessageTypeAdapter implements JsonSerializer<EMessageType>, JsonDeserializer<EMessageType> {

    @Override
    public JsonElement serialize(EMessageType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toInt());
    }

    @Override
    public EMessageType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsInt throws if the element is not numeric; a numeric code with no matching constant,
        // such as 9, deserializes to null instead of failing.
        return EMessageType.valueOf(json.getAsInt());
    }
}
