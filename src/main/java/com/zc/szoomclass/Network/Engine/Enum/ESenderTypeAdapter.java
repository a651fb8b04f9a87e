/*
 * Gson adapter that encodes ESenderType by its declaration index in both directions, so the wire
 * numbers follow the order in which the constants are declared.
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

public class ESenderTypeAdapter  implements JsonSerializer<ESenderType>,JsonDeserializer<ESenderType> {

    @Override
    public JsonElement serialize(ESenderType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }

    @Override
    public ESenderType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A value equal to or above the number of constants yields null, leaving the field unset
        // in the deserialized object.
        if (json.getAsInt() < ESenderType.values().length)
            return ESenderType.values()[json.getAsInt()];
        return null;
    }
}
