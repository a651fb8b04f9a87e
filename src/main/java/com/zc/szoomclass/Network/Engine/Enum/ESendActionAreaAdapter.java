/*
 * Gson adapter that maps ESendActionArea to and from its declaration index, so reordering or
 * inserting constants changes the numbers on the wire.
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

public class ESendActionAreaAdapter implements JsonSerializer<ESendActionArea>, JsonDeserializer<ESendActionArea> {

    @Override
    public JsonElement serialize(ESendActionArea src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }

    @Override
    public ESendActionArea deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Indexes past the last constant become null rather than an error; with three constants, 3
        // would give null while 2 gives the third.
        if (json.getAsInt() < ESendActionArea.values().length)
            return ESendActionArea.values()[json.getAsInt()];
        return null;
    }
}
