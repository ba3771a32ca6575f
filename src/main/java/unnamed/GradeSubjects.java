/*
 * Maps grade names to school stages and to lists of subject names. loadSubjects keeps two caches,
 * created on first use: one for plain lists and one for lists that start with "全部". A key that is
 * not cached yet is filled from getDefaultSubjects or getAllSubjects, so each grade string is
 * resolved once per process and later calls return the same list object. Only "小学" gets its own
 * list; any other grade, including an empty one, gets defaultSubjects.
 */
package unnamed;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GradeSubjects {
    private static HashMap<String, String> gradeStages = null;
    private static HashMap<String, List<String>> subjectCache = null;
    private static HashMap<String, List<String>> allSubjectCache = null;
    /**
     * Read from the application resources when the class is first loaded, so the global context
     * must exist before any member of this class is touched.
     */
    public static List<String> teacherPopGrades = Arrays.asList(LeshangxueApplication.getGlobalContext().getResources().getStringArray(R.array.teachers_pop_grade_detail_array));
    private static List<String> primarySubjects = Arrays.asList("数学", "语文", "英语", "心理");
    private static List<String> juniorSubjects = Arrays.asList("数学", "语文", "英语", "生物", "政治", "历史", "地理", "心理");
    private static List<String> seniorSubjects = Arrays.asList("数学", "语文", "英语", "生物", "政治", "历史", "地理", "物理", "心理");
    private static List<String> defaultSubjects = Arrays.asList("数学", "语文", "英语", "生物", "政治", "历史", "地理", "物理", "化学", "心理");

    /**
     * A null argument becomes the empty string so it can serve as a cache key; the argument is
     * used as a grade by the lookups below. The lists returned are shared between callers:
     * Arrays.asList lists reject add and remove, and a change to a cached "全部" ArrayList would be
     * seen by every later caller.
     */
    public static List<String> loadSubjects(String subject, boolean with_all_option) {
        if (subject == null) {
            subject = "";
        }

        List<String> result = null;
        if (!with_all_option) {
            if (subjectCache == null) {
                subjectCache = new HashMap<String, List<String>>();
            }
            result = subjectCache.get(subject);
            if (result == null) {
                result = getDefaultSubjects(subject);
                subjectCache.put(subject, result);
            }
        } else {
            if (allSubjectCache == null) {
                allSubjectCache = new HashMap<String, List<String>>();
            }
            result = allSubjectCache.get(subject);
            if (result == null) {
                result = getAllSubjects(subject);
                allSubjectCache.put(subject, result);
            }
        }

        return result;
    }

    /**
     * True only for a non-empty grade that appears in the resource array; the lookup is a linear
     * indexOf over that list.
     */
    public static boolean isTeacherGrade(String grade) {
        if (!TextUtils.isEmpty(grade) && teacherPopGrades.indexOf(grade) >= 0) {
            return true;
        }
        return false;
    }

    public static List<String> getSubjects(String subject) {
        return loadSubjects(subject, false);
    }

    /**
     * The table is built on the first call. Stage names and single grades both map to a stage:
     * "八年级" gives "初中", and "高中" gives itself. A grade not in the table, or an empty one, gives
     * null.
     */
    public static String getStageOfGrade(String grade) {
        if (gradeStages == null) {
            gradeStages = new HashMap<String, String>();
            gradeStages.put("小学", "小学");
            gradeStages.put("初中", "初中");
            gradeStages.put("七年级", "初中");
            gradeStages.put("八年级", "初中");
            gradeStages.put("九年级", "初中");
            gradeStages.put("高中", "高中");
            gradeStages.put("高一", "高中");
            gradeStages.put("高二", "高中");
            gradeStages.put("高三", "高中");
        }

        return TextUtils.isEmpty(grade) ? null : gradeStages.get(grade);
    }

    /**
     * Matches "小学" exactly, so "小学" returns primarySubjects while any other value, such as "初中",
     * falls through to defaultSubjects.
     */
    private static List<String> getDefaultSubjects(String grade) {
        if (TextUtils.isEmpty(grade)) {
            return defaultSubjects;
        }

        if ("小学".compareTo(grade) == 0) {
            return primarySubjects;
        } else {
            return defaultSubjects;
        }
    }

    /**
     * Copies the default list into a new ArrayList one slot larger and puts "全部" first. For "小学"
     * the result has five entries, starting with "全部".
     */
    private static List<String> getAllSubjects(String grade) {
        List<String> subjects = getDefaultSubjects(grade);
        List<String> result = new ArrayList<String>(subjects.size() + 1);
        result.add("全部");
        result.addAll(subjects);
        return result;
    }
}
