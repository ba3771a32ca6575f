package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a form-posted API request. The subclass's fields are the parameters, under the names
 * given by their @SerializedName annotations; the subclass names the endpoint with getUrl().
 */
public abstract class BaseApiRequest {

    /** The full URL of the endpoint. */
    public abstract String getUrl();

    /** The fields as form parameters (null fields are left out). */
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v != null && !v.isJsonNull()) {
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return params;
    }
}
