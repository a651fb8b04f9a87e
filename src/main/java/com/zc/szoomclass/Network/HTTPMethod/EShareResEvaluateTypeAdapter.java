/*
 * Gson serializer and deserializer that pass EShareResEvaluateType as a JSON integer in both
 * directions. Serializing writes the constant's ordinal, and deserializing feeds the int to the
 * enum's valueOf(int). ZCRestClient registers it with the other enum adapters on each response.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zc.szoomclass.Enum.EShareResEvaluateType;

import java.lang.reflect.Type;

public class EShareResEvaluateTypeAdapter implements JsonSerializer<EShareResEvaluateType>,JsonDeserializer<EShareResEvaluateType> {
    public JsonElement serialize(EShareResEvaluateType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }

    public EShareResEvaluateType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return EShareResEvaluateType.valueOf(json.getAsInt());
    }
}
