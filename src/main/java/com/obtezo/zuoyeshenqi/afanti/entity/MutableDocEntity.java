/*
 * Holds a set of strings keyed by short JSON names, plus an int pop-window flag, as Gson maps
 * them, and copies them into local configuration through ConfigManager2. Each field pairs with one
 * public static key name, and saveDoc writes the field's value under that key.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

import unnamed.ConfigManager2;
import com.google.gson.annotations.SerializedName;

public class MutableDocEntity {

    /**
     * Config keys used by saveDoc, one per field; DOC_SEEK_HELP_STUD, for example, holds
     * helpStudent and DOC_ONLINE holds helpOnline.
     */
    public static String DOC_ONLINE = "DOC_ONLINE";
    public static String DOC_TUTORIAL = "DOC_TUTORIAL";
    public static String DOC_SEEK_HELP_IMMED = "DOC_SEEK_HELP_IMMED";
    public static String DOC_SEEK_HELP_STUD = "DOC_SEEK_HELP_STUD";
    public static String DOC_SEEK_HELP_TEACH = "DOC_SEEK_HELP_TEACH";
    public static String DOC_PAY = "DOC_PAY";
    public static String DOC_POST_IMMED = "DOC_POST_IMMED";
    public static String DOC_POST_TEACH = "DOC_POST_TEACH";
    public static String DISABLE_POP_WINDOW = "DISABLE_POP_WINDOW";
    /**
     * The getter and setter are named Popwindow while the field ends in Popwindown; all three
     * refer to this one value.
     */
    @SerializedName("disable_pop_window")
    private int disablePopwindown;
    @SerializedName("help_i")
    private String helpImmediately;
    @SerializedName("help")
    private String helpOnline;
    @SerializedName("help_s")
    private String helpStudent;
    @SerializedName("help_t")
    private String helpTeacher;
    @SerializedName("pay")
    private String pay;
    @SerializedName("post_i")
    private String posImmediately;
    @SerializedName("post_t")
    private String posTeacher;
    /**
     * The JSON key 1v1 starts with a digit and is not a valid Java name, so SerializedName is what
     * binds it to tutorial.
     */
    @SerializedName("1v1")
    private String tutorial;


    public int getDisablePopwindow() {
        return disablePopwindown;
    }

    public String getHelpImmediately() {
        return helpImmediately;
    }

    public String getHelpOnline() {
        return helpOnline;
    }

    public String getHelpStudent() {
        return helpStudent;
    }

    public String getHelpTeacher() {
        return helpTeacher;
    }

    public String getPay() {
        return pay;
    }

    public String getPosImmediately() {
        return posImmediately;
    }

    public String getPosTeacher() {
        return posTeacher;
    }

    public String getTutorial() {
        return tutorial;
    }

    // 把所有文案链接写入本地配置
    public void saveDoc() {
        // Nine puts are chained on the object each put returns and finished by one apply call; the
        // flag goes in as an int and the other eight values as strings.
        ConfigManager2.getInstance().put(DOC_TUTORIAL, getTutorial()).put(DOC_ONLINE, getHelpOnline())
                .put(DOC_SEEK_HELP_IMMED, getHelpImmediately()).put(DOC_SEEK_HELP_STUD, getHelpStudent())
                .put(DOC_SEEK_HELP_TEACH, getHelpTeacher()).put(DOC_PAY, getPay())
                .put(DOC_POST_IMMED, getPosImmediately()).put(DOC_POST_TEACH, getPosTeacher())
                .put(DISABLE_POP_WINDOW, getDisablePopwindow()).apply();

    }

    /**
     * Fields are written only by Gson or by these setters, and saveDoc reads whatever they hold at
     * the moment it is called.
     */
    public void setDisablePopwindow(int disablePopwindown) {
        this.disablePopwindown = disablePopwindown;
    }

    public void setHelpImmediately(String helpImmediately) {
        this.helpImmediately = helpImmediately;
    }

    public void setHelpOnline(String helpOnline) {
        this.helpOnline = helpOnline;
    }

    public void setHelpStudent(String helpStudent) {
        this.helpStudent = helpStudent;
    }

    public void setHelpTeacher(String helpTeacher) {
        this.helpTeacher = helpTeacher;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setPosImmediately(String posImmediately) {
        this.posImmediately = posImmediately;
    }

    public void setPosTeacher(String posTeacher) {
        this.posTeacher = posTeacher;
    }

    public void setTutorial(String tutorial) {
        this.tutorial = tutorial;
    }
}
