/*
 * Receives a message as raw bytes, along with a Reply for answering it.
 */
package messaging;

import java.nio.ByteBuffer;

import reply.Reply;

public interface BinaryHandler {
    void decodeFromBuffer(ByteBuffer byteBuffer, Reply reply);
}
