package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/** A request body that writes itself to a stream, with the headers that describe it. */
public interface RequestBody {
    Map<String, String> getHeaders();

    void writeTo(OutputStream outputStream) throws IOException;
}
