/*
 * Adds no fields; StreamCommandDeserializer picks this class for type "p_r".
 */
package com.ralsavik.domainmodule.stream.command;

public class PostReplyCommand extends StreamCommand {
}
