package com.obtezo.zuoyeshenqi.afanti.pojo;

/**
 * Price info for asking a teacher (data of the seek-help info reply), read with Gson: the
 * wallet, the price, an optional coupon and an optional tutoring package. Money is in fen.
 */
public class SeekTeacherResult {
    /** The wallet: title and text of the balance row, money = balance. */
    public Pay pay;
    /** The price: content is "amount,unit" (e.g. "15,元"), money = price. */
    public Consume consume;
    /** A coupon the user may spend, or null. */
    public Coupon coupon;
    /** A tutoring package the user may spend one use of, or null. */
    public WhiteboardPackage whiteboard_package;

    public static class Pay {
        public String title;
        public String content;
        public int money;
    }

    public static class Consume {
        public String title;
        public String content;
        public int money;
    }

    public static class Coupon {
        public int coupon_id;
        public String content;
        public int money;
    }

    public static class WhiteboardPackage {
        public String package_content;
        public String remain_content;
        /** Uses left. */
        public int remain_num;
        /** 1 when the package has to be activated before use. */
        public int need_active;
    }
}
