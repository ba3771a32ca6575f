/*
 * Builds an application/x-www-form-urlencoded request body. FormBuilder percent-encodes each name
 * and value with URLEncoder in UTF-8 and joins the pairs with '&'. build() turns the text into
 * UTF-8 bytes held by an immutable FormBody. getHeaders always returns the same single
 * Content-Type map. writeTo copies the stored bytes to the stream without changing them, so one
 * body can be written more than once.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * An {@link RequestBody} for representing form encoded data.
 */
public final class FormBody implements RequestBody {
    /**
     * Shared by every instance; Collections.singletonMap rejects puts and removes, so no caller
     * can change the header seen by other bodies.
     */
    private static final Map<String, String> CONTENT_TYPE_HEADER =
            Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded");

    private final byte[] bodyBytes;

    private FormBody(String encodedBody) {
        try {
            // Encoding happens once here, so writeTo only copies bytes; input from the builder is
            // already percent-encoded.
            bodyBytes = encodedBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unable to convert input to UTF-8: " + encodedBody, e);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return CONTENT_TYPE_HEADER;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(bodyBytes);
    }

    /** A builder for {@link FormBody} instances. */
    public static class FormBuilder {
        private final StringBuilder submittedData = new StringBuilder();

        public FormBuilder addField(String name, String value) {
            // The separator goes before every pair except the first, e.g. addField("a","1") then
            // addField("b","x y") gives "a=1&b=x+y", since URLEncoder turns a space into '+'.
            if (submittedData.length() > 0) {
                submittedData.append('&');
            }
            try {
                submittedData.append(URLEncoder.encode(name, "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new AssertionError(e);
            }
            return this;
        }

        public FormBody build() {
            // An empty builder is rejected, so every FormBody holds at least one pair.
            if (submittedData.length() == 0) {
                throw new IllegalStateException("Form encoded body must have at least one part.");
            }
            return new FormBody(submittedData.toString());
        }
    }
}
