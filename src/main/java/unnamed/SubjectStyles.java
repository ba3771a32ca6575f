/*
 * Maps a subject name to a display color and to an icon resource. Each method compares the name
 * with a fixed set of subjects and falls back to a default for any other name.
 */
package unnamed;

import com.obtezo.zuoyeshenqi.afanti.R;

public class SubjectStyles {
    /**
     * The name is trimmed before matching, so " 语文 " matches "语文". Null, blank and unknown names
     * all get the same value as "数学". The returned ints are 24-bit RGB values with no alpha bits
     * set.
     */
    public static int getSubjectColor(String subject) {
        int color;
        if (subject == null || subject.trim().equals("")) {
            color = 0xfecb4e;
        } else {
            subject = subject.trim();
            if (subject.equals("数学")) {
                color = 0xfecb4e;
            } else if (subject.equals("语文")) {
                color = 0x8cdeda;
            } else if (subject.equals("英语")) {
                color = 0x84e480;
            } else if (subject.equals("物理")) {
                color = 0x88ceff;
            } else if (subject.equals("化学")) {
                color = 0xff9b6d;
            } else if (subject.equals("历史")) {
                color = 0xf8a1c3;
            } else if (subject.equals("地理")) {
                color = 0xbe9bff;
            } else if (subject.equals("政治")) {
                color = 0x8da5fd;
            } else if (subject.equals("生物")) {
                color = 0xc4e966;
            } else {
                color = 0xfecb4e;
            }
        }
        return color;
    }

    /**
     * Unlike getSubjectColor, this method does not trim, so a name with spaces around it gets the
     * fallback icon, as do null and unknown names.
     */
    public static int getSubjectIcon(String subject) {
        int iconId;
        if (subject == null) {
            iconId = R.drawable.new_favorete_biological_else;
        } else if (subject.equals("数学")) {
            iconId = R.drawable.new_favorete_math;
        } else if (subject.equals("语文")) {
            iconId = R.drawable.new_favorete_chinese;
        } else if (subject.equals("英语")) {
            iconId = R.drawable.new_favorete_english;
        } else if (subject.equals("物理")) {
            iconId = R.drawable.new_favorete_pholothy;
        } else if (subject.equals("化学")) {
            iconId = R.drawable.new_favorete_chemestry;
        } else if (subject.equals("历史")) {
            iconId = R.drawable.new_favorete_history;
        } else if (subject.equals("地理")) {
            iconId = R.drawable.new_favorete_geography;
        } else if (subject.equals("政治")) {
            iconId = R.drawable.new_favorete_polity;
        } else if (subject.equals("生物")) {
            iconId = R.drawable.new_favorete_biological;
        } else {
            iconId = R.drawable.new_favorete_biological_else;
        }
        return iconId;
    }
}
