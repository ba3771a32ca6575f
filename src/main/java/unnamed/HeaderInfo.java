package unnamed;

/**
 * The tip line at the top of the teachers tab ("red_packet_remind_newbie" of the home data).
 * target_type decides what a tap opens (see TeachersMainAdapter.itemClickListener), url is the
 * page for type 3, and arrow == 1 makes the button clickable.
 */
public class HeaderInfo {
    private String remind;
    private int targetType;
    private String url;
    private String id;
    private String title;
    private String content;
    private int arrow;
    private String subRemind;
    private String button;

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setArrow(int arrow) {
        this.arrow = arrow;
    }

    public void setSubRemind(String subRemind) {
        this.subRemind = subRemind;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getTitle() {
        return title;
    }

    /** The second tip line (sub_remind); empty selects the one-line layout. */
    public String getSubTitle() {
        return subRemind;
    }

    public String getButtonText() {
        return button;
    }

    /** 1 when the tip button reacts to taps (the arrow is shown). */
    public int getButtonClickable() {
        return arrow;
    }

    /** What a tap opens: 0 login, 2 charge, 3 web page, 4 coupons, 5 recharge cards. */
    public int getActionType() {
        return targetType;
    }

    public String getTargetUrl() {
        return url;
    }
}
