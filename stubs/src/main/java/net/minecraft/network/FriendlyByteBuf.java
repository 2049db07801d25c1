/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Bytes on the wire: a string is its UTF-8 length as a VarInt, then the bytes, with the game's length caps. */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in; private int reader;

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        int v = bytes.length;
        while ((v & ~0x7F) != 0) { out.write((v & 0x7F) | 0x80); v >>>= 7; }
        out.write(v);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public String readUtf(int maxLength) {
        if (in == null) in = out.toByteArray();
        int len = 0, shift = 0, b;
        do { b = in[reader++]; len |= (b & 0x7F) << shift; shift += 7; } while ((b & 0x80) != 0);
        if (len > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        String s = new String(in, reader, len, StandardCharsets.UTF_8);
        reader += len;
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
