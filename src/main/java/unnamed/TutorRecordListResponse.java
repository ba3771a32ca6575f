/*
 * Parses a tutoring-record list response into status, msg and a list of TutorRecord objects. The
 * response is a JSON array: element 0 is the meta object, and each later non-empty array is read
 * as records. parseResponse drives the work and calls parseTutorRecord for each element, which
 * also converts start time and duration to display text. Status, msg and records keep their
 * earlier values when a response lacks them.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorRecordListResponse {
	int status;
	String msg;
	List<TutorRecord> records;

	public TutorRecordListResponse() {

	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns null for null input. Otherwise it returns a record holding whichever keys are
	 * present.
	 */
	public TutorRecord parseTutorRecord(JSONObject tutorRecord) {
		TutorRecord record = null;
		if (tutorRecord != null) {
			record = new TutorRecord();
			
			if (tutorRecord.has("tutor_record_id")) {
				record.setTutorRecordId(tutorRecord.optInt("tutor_record_id"));
			}
			if (tutorRecord.has("start_time")) {
				long time = tutorRecord.optLong("start_time");
				// start_time is in seconds since the epoch, so it is scaled to milliseconds. It is
				// then formatted in the default time zone, with two spaces between the date and
				// the time.
				Date date = new Date(time * 1000);
				SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
				String value = df.format(date);
				record.setStartTime(value);
			}
			if (tutorRecord.has("duration")) {
				int value = tutorRecord.optInt("duration");
				StringBuilder sb = new StringBuilder();
				// Seconds are split into minutes and leftover seconds: 200 gives 3分20秒, 180 gives
				// 3分 with no seconds part, and 45 gives 0分45秒.
				int ten = value / 60;
				int second = value % 60;
				sb.append(ten);
				sb.append("分");
				if (second != 0) {
					sb.append(second);
					sb.append("秒");
				}
				record.setDuration(sb.toString());
			}
			if (tutorRecord.has("has_student_comment")) {
				record.setHasStudentComment(tutorRecord.optInt("has_student_comment"));
			}
			if (tutorRecord.has("image_url")) {
				record.setImageUrl(tutorRecord.optString("image_url"));
			}
			if (tutorRecord.has("grade")) {
				record.setGrade(tutorRecord.optString("grade"));
			}
			if (tutorRecord.has("subject")) {
				record.setSubject(tutorRecord.optString("subject"));
			}
			if (tutorRecord.has("teacher_comment")) {
				record.setTeacherComment(tutorRecord.optString("teacher_comment"));
			}
			if (tutorRecord.has("user_id")) {
				record.setUserId(tutorRecord.optInt("user_id"));
			}
			if (tutorRecord.has("user_name")) {
				record.setUserName(tutorRecord.optString("user_name"));
			}
			if (tutorRecord.has("photo_url")) {
				record.setPhotoUrl(tutorRecord.optString("photo_url"));
			}
			if(tutorRecord.has("show_playback")){
				record.setShowPlayback(tutorRecord.optInt("show_playback"));
			}
		}
		return record;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setRecords(List<TutorRecord> records) {
		this.records = records;
	}

	public String getMsg() {
		return msg;
	}

	public void parseResponse(String response) {
		if (response != null) {
			try {
				JSONArray arr = new JSONArray(response);
				if (arr != null && arr.length() > 0) {
					JSONObject obj0 = arr.optJSONObject(0);
					if (obj0 != null) {
						if (obj0.has("status")) {
							status = obj0.optInt("status");
						}
						
						if (obj0.has("msg")) {
							msg = obj0.optString("msg");
						}
					}
					
					// Later elements that are empty or not arrays are skipped. When several arrays
					// follow the meta object, only the last one ends up in records.
					for (int i = 1; i < arr.length(); i++) {						
						JSONArray arr2 = arr.optJSONArray(i);
						if (arr2 != null && arr2.length() > 0) {
							//创建新的列表,避免累积
							records = new ArrayList<TutorRecord>();
							for (int j = 0; j < arr2.length(); j++) {
								// getJSONObject throws for an element that is not an object. The
								// catch below then leaves records holding only the entries parsed
								// before it.
								records.add(parseTutorRecord(arr2.getJSONObject(j)));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Null until a response with a non-empty record array has been parsed.
	 */
	public List<TutorRecord> getRecords() {
		return records;
	}
}
