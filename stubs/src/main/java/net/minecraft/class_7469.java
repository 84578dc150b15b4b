package net.minecraft;

/** Stand-in for Minecraft's MessageSignatureData (class_7469): the signature bytes of a chat message. */
public record class_7469(byte[] data) {
}
