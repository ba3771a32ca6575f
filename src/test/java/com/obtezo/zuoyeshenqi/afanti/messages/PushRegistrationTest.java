/*
 * Plays the registration results of the Baidu, MiPush and HMS SDKs into the manifest receivers
 * through Screens.deliver and checks the entry the backend keeps in pushInfo under this install's
 * id. Each successful registration replaces that entry's provider and device id, while a failed
 * bind or an empty register leaves it unset.
 */
package com.obtezo.zuoyeshenqi.afanti.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.huawei.hms.support.api.push.PushReceiver;
import com.obtezo.zuoyeshenqi.afanti.BackendTestBase;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import backend.MessageApi;
import unnamed.PushManager2;
import unnamed.PushProvider;

/** The push SDKs' registration results reach the app's receivers, which upload the push id. */
public class PushRegistrationTest extends BackendTestBase {

    /**
     * Builds the Baidu bind result broadcast; error 0 is expected to upload, and the channel id,
     * not the user id, becomes the device id.
     */
    static Intent baiduBind(int error, String userId, String channelId) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra(PushMessageReceiver.EXTRA_METHOD, "bind")
                .putExtra("error_code", error).putExtra("user_id", userId).putExtra("channel_id", channelId);
    }

    @Test
    public void baiduBindUploadsTheChannelOfThisInstall() throws Exception {
        MessageApi api = MessageApi.of(backend);
        // No vendor ROM here, so the Baidu channel is the one started and listened to.
        assertEquals(PushProvider.PROVIDER_BAIDU, PushManager2.getProvider().getProviderId());
        // The install id keys the stored entry, so it is read after the bind and used for the wait
        // below.
        Screens.deliver(baiduBind(0, "bd-user-1", "bd-channel-1"));
        String install = UserInfo.getInstance().getInstallId();
        waitFor(() -> api.pushInfo.containsKey(install));
        assertEquals("baidu", api.pushInfo.get(install).provider);
        assertEquals("bd-channel-1", api.pushInfo.get(install).deviceId);
    }

    @Test
    public void xiaomiAndHuaweiIdsAreUploadedAndFailedBindsAndBlankIdsAreNot() throws Exception {
        signIn("13800000021");
        MessageApi api = MessageApi.of(backend);
        String install = UserInfo.getInstance().getInstallId();
        // Error 10002 marks a failed bind, so its channel must not be uploaded; the final
        // startsWith("bd-") check guards the same case.
        Screens.deliver(baiduBind(10002, "bd-user-2", "bd-channel-2"));
        // A register command with an empty argument list leaves no registration id to upload.
        Screens.deliver(new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage(
                        MiPushClient.COMMAND_REGISTER, 0, Collections.<String>emptyList())));
        // Waiting for a refused upload first gives the null check meaning; otherwise it could pass
        // only because no upload had happened yet.
        waitFor(() -> api.pushInfoRefused > 0);
        assertNull(api.pushInfo.get(install));

        Screens.deliver(new Intent(com.xiaomi.mipush.sdk.PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage(
                        MiPushClient.COMMAND_REGISTER, 0, Arrays.asList("mi-reg-3"))));
        waitFor(() -> api.pushInfo.containsKey(install));
        assertEquals("xiaomi", api.pushInfo.get(install).provider);
        // The HMS token arrives after the MiPush id and replaces the whole entry, so the provider
        // turns to "huawei" and deviceId to the token.
        Screens.deliver(new Intent(PushReceiver.ACTION_TOKEN).putExtra("device_token", "hw-token-3"));
        waitFor(() -> "huawei".equals(api.pushInfo.get(install).provider));
        assertEquals("hw-token-3", api.pushInfo.get(install).deviceId);
        assertFalse(api.pushInfo.get(install).deviceId.startsWith("bd-"));
    }
}
