/*
 * Decodes the remaining bytes as UTF-8, which moves the buffer's position to its limit; a null
 * buffer gives null.
 */
package messaging;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class MessageCodec {
    /** The UTF-8 text of the remaining bytes. */
    public static String decodeMessage(ByteBuffer buffer) {
        return buffer == null ? null : StandardCharsets.UTF_8.decode(buffer).toString();
    }
}
