package unnamed;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.List;

/**
 * Filter state of a teacher list: grade, subject, gender, sort order and (on the lists of my
 * teachers) the relation type. Shared by the teachers tab, TeachersSubActivity and FilterPopup.
 */
public class TeacherListHelper {

    /** The grades a pupil can pick, in the order of the grade popup. */
    public static final List<String> GRADES = GradeSubjects.teacherPopGrades;

    /** Values of the "order" parameter, by sort index. */
    public final String[] orders = {"default", "star", "tutor_num", "price"};
    /** Same values under the name TeachersSubActivity uses. */
    public final String[] sortOptions = orders;
    /** Labels of the sort options, by sort index. */
    public static final String[] SORT_NAMES = {"综合排序", "评分最高", "辅导最多", "价格最低"};
    /** Labels of the gender filter: 0 any, 1 male, 2 female. */
    public static final String[] GENDER_NAMES = {"不限", "男老师", "女老师"};
    /** Labels of the relation filter on my-teachers lists: 0 all, 1 tutored me, 2 followed. */
    public static final String[] TRAINING_TYPE_NAMES = {"全部", "辅导过我的", "我关注的"};

    private final boolean withAllOption;
    private boolean autoSync;
    private String grade;
    private String subject;
    private int gender;
    private int orderIndex;
    private int trainingType;

    /**
     * @param withAllOption true when the subject list offers "全部" (all subjects) first
     */
    public TeacherListHelper(boolean withAllOption) {
        this.withAllOption = withAllOption;
    }

    /** When set, a missing grade falls back to the grade the user saved in the profile. */
    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setGradeAndSubject(String grade, String subject) {
        this.grade = grade;
        this.subject = subject;
    }

    public String getGrade() {
        if (TextUtils.isEmpty(grade) && autoSync) {
            String saved = UserInfo.getInstance().getGrade();
            if (GRADES.indexOf(saved) >= 0) {
                return saved;
            }
        }
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** The subjects offered for the current grade, "全部" first. */
    public List<String> getSubjects() {
        return GradeSubjects.loadSubjects(getGrade(), true);
    }

    /**
     * Selects a subject by its index in getSubjects(); an index out of range selects the first.
     */
    public void setSubjectIndex(int index) {
        List<String> subjects = getSubjects();
        if (index < 0 || index >= subjects.size()) {
            index = 0;
        }
        this.subject = subjects.get(index);
    }

    public int getSubjectIndex() {
        int index = getSubjects().indexOf(subject);
        return index < 0 ? 0 : index;
    }

    /** 0 any, 1 male, 2 female. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        if (orderIndex >= 0 && orderIndex < orders.length) {
            this.orderIndex = orderIndex;
        }
    }

    /** Same as getOrderIndex. */
    public int getSortIndex() {
        return orderIndex;
    }

    /** 0 all, 1 teachers who tutored me, 2 teachers I follow. */
    public int getTrainingType() {
        return trainingType;
    }

    public void setTrainingType(int trainingType) {
        this.trainingType = trainingType;
    }

    /** The grade filter sent to the server, null for any grade. */
    public String getCurrentFilter() {
        String current = getGrade();
        return TextUtils.isEmpty(current) ? null : current;
    }

    /** The subject filter sent to the server, null for all subjects. */
    public String getCurrentSort() {
        return TextUtils.isEmpty(subject) || "全部".equals(subject) ? null : subject;
    }

    /** Text of the filter label, e.g. "高一 数学", or "全部" with no filter set. */
    public String getFilterLabel() {
        StringBuilder label = new StringBuilder();
        String current = getGrade();
        if (!TextUtils.isEmpty(current)) {
            label.append(current);
        }
        if (!TextUtils.isEmpty(subject) && !(withAllOption && "全部".equals(subject))) {
            if (label.length() > 0) {
                label.append(' ');
            }
            label.append(subject);
        }
        return label.length() > 0 ? label.toString() : "全部";
    }

    public String getSortLabel() {
        return SORT_NAMES[orderIndex];
    }
}
