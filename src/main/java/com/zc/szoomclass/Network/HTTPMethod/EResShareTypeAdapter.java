/*
 * Gson serializer and deserializer for EResShareType as a JSON integer. Unlike the sibling
 * adapters, serializing uses the enum's toInt() rather than its ordinal. Deserializing passes the
 * int to the enum's valueOf(int), and ZCRestClient registers it for responses.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zc.szoomclass.Enum.EResShareType;

import java.lang.reflect.Type;

public class EResShareTypeAdapter implements JsonSerializer<EResShareType>,JsonDeserializer<EResShareType> {
    public JsonElement serialize(EResShareType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toInt());
    }

    public EResShareType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return EResShareType.valueOf(json.getAsInt());
    }
}
