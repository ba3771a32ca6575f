package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One frame on the whiteboard TCP socket: a 10-byte header (body length as int, packet type as
 * short, message id as int, all big-endian) followed by the body.
 */
public class SocketPacket {
    public static final int HEADER_SIZE = 10;
    protected static final Charset UTF8 = Charset.forName("UTF-8");
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected int type;
    protected int messageId;
    protected byte[] body;

    public SocketPacket(int type, byte[] body) {
        this.type = type;
        this.body = body != null ? body : new byte[0];
        this.messageId = NEXT_ID.getAndIncrement();
    }

    protected SocketPacket() {
    }

    public int getType() {
        return type;
    }

    public int getMessageId() {
        return messageId;
    }

    /** The frame as it goes on the wire. */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + body.length);
        buffer.putInt(body.length);
        buffer.putShort((short) type);
        buffer.putInt(messageId);
        buffer.put(body);
        return buffer.array();
    }
}
