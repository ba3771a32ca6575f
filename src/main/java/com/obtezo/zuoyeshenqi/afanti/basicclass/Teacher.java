package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * A tutor as listed on the teachers tab, in the teacher lists and on the profile page. Filled by
 * TeachersPageData.parseTeacher and TeacherInfoActivity.parseTeacher. A tutor is a user: the
 * profile hands it as the "USER" extra to the friends and posts screens.
 */
public class Teacher extends User {

    /** Avatar url: user_photo_url, photo_url or teacher_image_url, depending on the endpoint. */
    private String photoUrl;
    private String grade;
    private String subject;
    /** Token 3 of "brief": the teacher's school / teaching years, shown beside grade and subject. */
    private String briefSegment3;
    /** Token 5 of "brief": what the teacher is good at. */
    private String briefSegment5;
    private String commentTag;
    private String level;
    /** level_type; 3 and above is a teacher from a renowned school (badge). */
    private int levelType;
    private int tutorNum;
    /** Star rating in tenths: 45 means 4.5. */
    private double star;
    private String price;
    private String priceUnit;
    private String originalPrice;
    private String originalPriceUnit;
    private String priceTag;
    /** Whiteboard status: 1 free, 2 busy, anything else offline. */
    private int wbStatus;
    /** Follow relation, as handed to FollowImageButton. */
    private int relationType;
    private int informTeacher;
    private String tagImageUrl;
    private int userCertify;
    private String sextual;
    private int teacherType;
    private int commentNum;
    private String word;
    private int teacherCategory;
    private int liveCourseNum;
    private int onlineRemind;
    private int sendCount;
    private int vip;
    private List<Map<String, Object>> infoList;

    /** Same as getUserName. */
    public String getName() {
        return getUserName();
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /** Same field as setPhotoUrl; the profile endpoint calls it teacher_image_url. */
    public void setImageUrl(String imageUrl) {
        this.photoUrl = imageUrl;
    }

    public String getAvatarUrl() {
        return photoUrl;
    }

    public String getHeadImg() {
        return photoUrl;
    }

    public String getGrade() {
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

    public void setBriefSegment3(String briefSegment3) {
        this.briefSegment3 = briefSegment3;
    }

    public void setBriefSegment5(String briefSegment5) {
        this.briefSegment5 = briefSegment5;
    }

    /** The teacher's background from the brief (token 3). */
    public String getTeacherGrade() {
        return briefSegment3;
    }

    /** The rating screen shows the same brief token as the teaching experience. */
    public String getTeachYear() {
        return briefSegment3;
    }

    /** What the teacher is good at, from the brief (token 5). */
    public String getDescription() {
        return briefSegment5;
    }

    public String getCommentTag() {
        return commentTag;
    }

    public void setCommentTag(String commentTag) {
        this.commentTag = commentTag;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    /** The level type decides the renowned-school badge. */
    public int getBadgeLevel() {
        return levelType;
    }

    public int getTutorNum() {
        return tutorNum;
    }

    public void setTutorNum(int tutorNum) {
        this.tutorNum = tutorNum;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean hasPrice() {
        return !TextUtils.isEmpty(price);
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getOriginalPriceUnit() {
        return originalPriceUnit;
    }

    public void setOriginalPriceUnit(String originalPriceUnit) {
        this.originalPriceUnit = originalPriceUnit;
    }

    public String getPriceTag() {
        return priceTag;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }

    public void setWbStatus(int wbStatus) {
        this.wbStatus = wbStatus;
    }

    /** 1 free, 2 busy, other values offline. */
    public int getStatus() {
        return wbStatus;
    }

    /** Same as getStatus. */
    public int getTutorStatus() {
        return wbStatus;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getInformTeacher() {
        return informTeacher;
    }

    public void setInformTeacher(int informTeacher) {
        this.informTeacher = informTeacher;
    }

    public String getTagImageUrl() {
        return tagImageUrl;
    }

    public void setTagImageUrl(String tagImageUrl) {
        this.tagImageUrl = tagImageUrl;
    }

    public int getUserCertify() {
        return userCertify;
    }

    public void setUserCertify(int userCertify) {
        this.userCertify = userCertify;
    }

    public String getSextual() {
        return sextual;
    }

    public void setSextual(String sextual) {
        this.sextual = sextual;
    }

    public int getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(int teacherType) {
        this.teacherType = teacherType;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getTeacherCategory() {
        return teacherCategory;
    }

    public void setTeacherCategory(int teacherCategory) {
        this.teacherCategory = teacherCategory;
    }

    public int getLiveCourseNum() {
        return liveCourseNum;
    }

    public void setLiveCourseNum(int liveCourseNum) {
        this.liveCourseNum = liveCourseNum;
    }

    public int getOnlineRemind() {
        return onlineRemind;
    }

    public void setOnlineRemind(int onlineRemind) {
        this.onlineRemind = onlineRemind;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public List<Map<String, Object>> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<Map<String, Object>> infoList) {
        this.infoList = infoList;
    }
}
