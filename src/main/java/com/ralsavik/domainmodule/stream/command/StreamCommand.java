/*
 * Base of the stream commands. It holds the type string read from JSON key "t", which
 * StreamCommandDeserializer uses to choose the subclass.
 */
package com.ralsavik.domainmodule.stream.command;

import com.google.gson.annotations.SerializedName;

public class StreamCommand {
    @SerializedName("t")
    private String type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of getClass, two different subclasses are never equal, even with the same type
        // string.
        if (o == null || getClass() != o.getClass()) return false;

        StreamCommand that = (StreamCommand) o;

        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "StreamCommand{" +
                "type='" + type + '\'' +
                '}';
    }
}
