/*
 * Request body for updating the user's push registration. Gson serializes the install id, provider
 * name and push device id under the server's field names, and getUrl points at the update path on
 * the API host.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

class UpdatePushInfoRequest extends BaseApiRequest{
    @SerializedName("install_id")
    private String installId;

    @SerializedName("push_provider")
    private String pushProvider;

    @SerializedName("push_device_id")
    private String pushDeviceId;

    UpdatePushInfoRequest(String pushDeviceId, String pushProvider) {
        this.installId = UserInfo.getInstance().getInstallId();
        this.pushDeviceId = pushDeviceId;
        this.pushProvider = pushProvider;
    }

    @Override
    public String getUrl() {
        return ObtezoUtils.sApiHost + "/update_user_push_info2/";
    }
}
