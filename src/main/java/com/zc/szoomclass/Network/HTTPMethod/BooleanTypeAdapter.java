/*
 * Gson deserializer for Boolean that reads a one-character JSON value such as 0 or 1 as an int,
 * where zero means false, and reads longer text such as true as a boolean literal.
 */
package com.zc.szoomclass.Network.HTTPMethod;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String jsonString = json.toString();
        if (jsonString.length() > 1) {
            return json.getAsBoolean();
        } else {
            int code = json.getAsInt();
            return code == 0 ? false : true;
        }
    }
}
