/*
 * Gson serializer and deserializer that encode EMemberStatus as a JSON integer. The outgoing value
 * is the constant's ordinal, and an incoming int is resolved by the enum's valueOf(int).
 * ZCRestClient registers it for all response parsing it does.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zc.szoomclass.Enum.EMemberStatus;

import java.lang.reflect.Type;

public class EMemberStatusAdapter implements JsonSerializer<EMemberStatus>,JsonDeserializer<EMemberStatus> {

    public JsonElement serialize(EMemberStatus src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }

    public EMemberStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return EMemberStatus.valueOf(json.getAsInt());
    }
}
