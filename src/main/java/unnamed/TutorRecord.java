/*
 * Holds one tutoring record with plain getters and setters and no checks. TutorRecordListResponse
 * fills it from JSON. It stores startTime and duration as ready-made display text and copies the
 * ids and int flags as received.
 */
package unnamed;

public class TutorRecord {// 辅导记录
	
	private String startTime;//开始时间
	/**
	 * Text built by the parser from a count of seconds, such as 3分20秒, rather than a number.
	 */
	private String duration;
	private int hasStudentComment;// 是否已经评价
	private String imageUrl;
	private String grade;
	private String subject;
	private String teacherComment;
	/**
	 * userId, userName and photoUrl come from the record's user_id, user_name and photo_url keys.
	 */
	private int userId;
	private String userName;
	private String photoUrl;
	private int tutorRecordId;
	/**
	 * Copied from show_playback as received, and 0 when the key is absent.
	 */
	private int showPlayback;

	public TutorRecord() {
		super();
	}

	public int getShowPlayback() {
		return showPlayback;
	}

	public void setShowPlayback(int showPlayback) {
		this.showPlayback = showPlayback;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getTutorRecordId() {
		return tutorRecordId;
	}

	public void setTutorRecordId(int tutorRecordId) {
		this.tutorRecordId = tutorRecordId;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}

	public void setHasStudentComment(int hasStudentComment) {
		this.hasStudentComment = hasStudentComment;
	}

	public int getHasStudentComment() {
		return hasStudentComment;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return grade;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setTeacherComment(String teacherComment) {
		this.teacherComment = teacherComment;
	}

	public String getTeacherComment() {
		return teacherComment;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	
	public String getStartTime() {
		return startTime;
	}
	
}
