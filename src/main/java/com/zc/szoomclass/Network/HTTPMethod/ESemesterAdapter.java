/*
 * Gson serializer and deserializer that map ESemester to and from a JSON integer. The ordinal is
 * written out, and an incoming int goes through the enum's own valueOf(int). ZCRestClient
 * registers it when building the Gson it hands to callbacks.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zc.szoomclass.Enum.ESemester;

import java.lang.reflect.Type;

public class ESemesterAdapter implements JsonSerializer<ESemester>,JsonDeserializer<ESemester> {

    public JsonElement serialize(ESemester src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }

    public ESemester deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ESemester.valueOf(json.getAsInt());
    }
}
