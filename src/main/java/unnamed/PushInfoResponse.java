package unnamed;

/**
 * Answer of /update_user_push_info2/: {"meta": {"code": 0, "msg": "..."}}; code 0 means the
 * push id was stored.
 */
public class PushInfoResponse {
    private Meta meta;

    public Meta getMeta() {
        return meta != null ? meta : new Meta();
    }

    public static class Meta {
        private int code = -1;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
