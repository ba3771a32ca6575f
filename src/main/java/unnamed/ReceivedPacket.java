package unnamed;

import java.nio.ByteBuffer;

/**
 * A frame read from the whiteboard TCP socket (same layout as {@link SocketPacket}). A frame too
 * short for its header reads as type -1 with no body.
 */
public class ReceivedPacket extends SocketPacket {

    public ReceivedPacket(byte[] data, int length) {
        if (data == null || length < HEADER_SIZE || length > data.length) {
            type = -1;
            body = new byte[0];
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
        int bodyLength = buffer.getInt();
        type = buffer.getShort();
        messageId = buffer.getInt();
        bodyLength = Math.max(0, Math.min(bodyLength, length - HEADER_SIZE));
        body = new byte[bodyLength];
        buffer.get(body);
    }

    /** The body as UTF-8 text. */
    public String getBody() {
        return new String(body, UTF8);
    }
}
