/*
 * Adds no fields; StreamCommandDeserializer picks this class for type "p_m".
 */
package com.ralsavik.domainmodule.stream.command;

public class PostMessageCommand extends StreamCommand {
}
