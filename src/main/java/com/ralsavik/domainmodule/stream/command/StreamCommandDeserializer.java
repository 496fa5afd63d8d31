/*
 * Gson deserializer that reads the "t" value of a JSON object and hands the whole object to Gson
 * as the matching StreamCommand subclass. A null element, a missing "t" or an unrecognised value
 * gives null rather than an exception.
 */
package com.ralsavik.domainmodule.stream.command;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class StreamCommandDeserializer implements JsonDeserializer<StreamCommand> {

    @Override
    public StreamCommand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        // getAsJsonObject throws if the element is not a JSON object, for example an array, so
        // only object payloads reach the switch.
        JsonElement type = json.getAsJsonObject().get("t");
        if (type == null) {
            return null;
        }

        switch (type.getAsString()) {
            case "tap":
                // Deserializing as the concrete class lets Gson fill the subclass's own fields
                // along with the inherited type.
                return context.deserialize(json, CommentSizeCommand.class);
            case "p_m":
                return context.deserialize(json, PostMessageCommand.class);
            case "p_r":
                return context.deserialize(json, PostReplyCommand.class);
            // Callers must check for null, since any other type string, such as one added by the
            // server later, yields no command.
            default:
                return null;
        }
    }
}
