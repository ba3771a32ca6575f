package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A whiteboard UDP datagram: the 16-byte session token followed by the UTF-8 body (a JSON
 * fragment, or nothing for a ping / pong).
 */
public class UdpPacket {
    public static final int TOKEN_SIZE = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] token;
    private final String body;

    public UdpPacket(byte[] token, String body) {
        this.token = token;
        this.body = body;
    }

    /** Reads a received datagram; null when it is shorter than the token. */
    public static UdpPacket parse(byte[] data, int length) {
        if (data == null || length < TOKEN_SIZE || length > data.length) {
            return null;
        }
        byte[] token = Arrays.copyOfRange(data, 0, TOKEN_SIZE);
        String body = new String(data, TOKEN_SIZE, length - TOKEN_SIZE, UTF8);
        return new UdpPacket(token, body);
    }

    public byte[] getToken() {
        return token;
    }

    public String getBody() {
        return body;
    }

    /** The datagram as it goes on the wire. */
    public byte[] toBytes() {
        byte[] data = body != null ? body.getBytes(UTF8) : new byte[0];
        byte[] out = new byte[TOKEN_SIZE + data.length];
        if (token != null) {
            System.arraycopy(token, 0, out, 0, Math.min(TOKEN_SIZE, token.length));
        }
        System.arraycopy(data, 0, out, TOKEN_SIZE, data.length);
        return out;
    }
}
