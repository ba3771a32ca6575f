/*
 * Holds the parsed state of the teacher screens. JSON responses are turned into Teacher, Banner
 * and Section objects, kept in fields, and exposed through getters. parseHome fills the home
 * counts, the red-packet header, banners, sections and the all_teachers list. parseDetail fills
 * the student, teacher and tutoring fields. parseTeacherList, parseTeacherListResult and
 * parseTeacherDetail return their own results but also overwrite the shared status and msg fields
 * when meta carries a status. Absent keys are skipped rather than cleared, so values from an
 * earlier call survive a later response that lacks them.
 */
package unnamed;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Banner;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.pojo.AnimationData;
import com.obtezo.zuoyeshenqi.afanti.pojo.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachersPageData {
	/**
	 * Set only through setTeacherList; no parser here fills it.
	 */
	private List<Teacher> teacherList;
	private int tutorNum;
	private String studentName;
	private String content;
	private String imageUrl;
	private int duration;
	private int tutorRecordId;
	
	/**
	 * Status from the last parsed meta object, where 0 lets the payload be read. It keeps its
	 * earlier value when a response carries no status key.
	 */
	private int status;
	private String msg;
	
	private Teacher teacherInfo;
	
	/**
	 * Filled by parseHome from teacher_list.all_teachers and null until then. The count methods at
	 * the end treat null as an empty list.
	 */
	private List<Teacher> allTeachers;
	private List<Teacher> attentionTeacherList;
	private List<Banner> banners;
	private List<Section> sections;
	private int attentionNum;
	private int onlineTutorNum;
	private int onlineAttentionNum;
	private int totalCount;
	private int callTeacherOnline;
	/**
	 * Set by parseHome only when red_packet_remind_newbie is a JSON object.
	 */
	private HeaderInfo redPacketRemind;

	public TeachersPageData() {
		super();
	}
	
	public int getCallTeacherOnline() {
		return callTeacherOnline;
	}
	
	/**
	 * Builds a Teacher from one teacher object, copying only the keys that are present. A null
	 * argument yields an empty Teacher, not null.
	 */
	public Teacher parseTeacher(JSONObject teacherInfo) {
		Teacher teacher = new Teacher();
		if (teacherInfo != null) {
			if (teacherInfo.has("user_id")) {
				teacher.setUserId(teacherInfo.optInt("user_id"));
			}
			if (teacherInfo.has("user_name")) {
				teacher.setUserName(teacherInfo.optString("user_name"));
			}
			if (teacherInfo.has("user_photo_url")) {
				teacher.setPhotoUrl(teacherInfo.optString("user_photo_url"));
			}
			if (teacherInfo.has("brief")) {
				String brief = teacherInfo.optString("brief");
				// brief is split on single spaces and read by position: word 0 is the grade, word
				// 1 the subject, and words 3 and 5 go to the brief segments. For example "a b c d
				// e f" gives grade a, subject b, segment3 d and segment5 f, while c, e and any
				// words after f are dropped. Two adjacent spaces produce an empty word that still
				// takes up a position.
				String[] temp = brief.split(" ");
                if (temp != null) {
                    for (int j = 0; j < temp.length; j++) {
                        if (j == 0) {//grade
                            teacher.setGrade(temp[j]);
                        }
                        if (j == 1) {//subject
                            teacher.setSubject(temp[j]);
                        }
						if (j == 3) {
							teacher.setBriefSegment3(temp[j]);
						}
						if (j == 5) {
							teacher.setBriefSegment5(temp[j]);
						}
                    }
                }
			}
			if (teacherInfo.has("comment_tag")) {
				teacher.setCommentTag(teacherInfo.optString("comment_tag"));
			}
			if (teacherInfo.has("level")) {
				teacher.setLevel(teacherInfo.optString("level"));
			}
			if (teacherInfo.has("level_type")) {
				teacher.setLevelType(teacherInfo.optInt("level_type"));
			}
			if (teacherInfo.has("tutor_num")) {
				teacher.setTutorNum(teacherInfo.optInt("tutor_num"));
			}
			if (teacherInfo.has("star")) {
				teacher.setStar(teacherInfo.optDouble("star"));
			}
			if (teacherInfo.has("price")) {
				teacher.setPrice(teacherInfo.optString("price"));
			}
			if (teacherInfo.has("wb_status")) {
				teacher.setWbStatus(teacherInfo.optInt("wb_status"));
			}
			if (teacherInfo.has("price_unit")) {
				teacher.setPriceUnit(teacherInfo.optString("price_unit"));
			}
			if (teacherInfo.has("original_price")) {
				teacher.setOriginalPrice(teacherInfo.optString("original_price"));
			}
			if (teacherInfo.has("original_price_unit")) {
				teacher.setOriginalPriceUnit(teacherInfo.optString("original_price_unit"));
			}
			if (teacherInfo.has("relation_type")) {
				teacher.setRelationType(teacherInfo.optInt("relation_type"));
			}
			// This is read after brief, so a subject_grade of exactly two words replaces the grade
			// and subject taken from brief. Any other word count leaves them unchanged.
			if (teacherInfo.has("subject_grade")) {
				String subject_grade = teacherInfo.optString("subject_grade");
				String[] temp = subject_grade.split(" ");
				if (temp != null && temp.length == 2) {
					teacher.setGrade(temp[0]);
					teacher.setSubject(temp[1]);
				}
			}
			if (teacherInfo.has("inform_teacher")) {
				teacher.setInformTeacher(teacherInfo.optInt("inform_teacher"));
			}
		}
		return teacher;
	}
	
	public void setCallTeacherOnline(int callTeacherOnline) {
		this.callTeacherOnline = callTeacherOnline;
	}

	public void setRedPacketRemind(HeaderInfo redPacketRemind) {
		this.redPacketRemind = redPacketRemind;
	}

	public void setTeacherInfo(Teacher teacherInfo) {
		this.teacherInfo = teacherInfo;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}

	public List<Teacher> getTeacherList() {
		return teacherList;
	}

	public void setTutorNum(int tutorNum) {
		this.tutorNum = tutorNum;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setTeacherList(List<Teacher> teacherList) {
		this.teacherList = teacherList;
	}
	
	/**
	 * obj must not be null. Teacher fields here come from the photo_url, grade and subject keys,
	 * not the user_photo_url and brief keys that parseTeacher reads, so the two parsers are not
	 * interchangeable.
	 */
	public void parseDetail(JSONObject obj) {
		if (obj.has("student_info")) {
			JSONObject studentInfo = obj.optJSONObject("student_info");
			if (studentInfo != null) {
				if (studentInfo.has("user_name")) {
					studentName = studentInfo.optString("user_name");
				}
			}
		}
		
		if (obj.has("teacher_info")) {
			
			JSONObject temp = obj.optJSONObject("teacher_info");
			if (temp != null) {
				// A new Teacher replaces any earlier one whenever teacher_info is an object, even
				// if that object holds none of the keys below.
				teacherInfo = new Teacher();
				
				if (temp.has("user_id")) {
					teacherInfo.setUserId(temp.optInt("user_id"));
				}
				
				if (temp.has("user_name")) {
					teacherInfo.setUserName(temp.optString("user_name"));
				}
				
				if (temp.has("photo_url")) {
					teacherInfo.setPhotoUrl(temp.optString("photo_url"));
				}
				
				if (temp.has("grade")) {
					teacherInfo.setGrade(temp.optString("grade"));
				}
				
				if (temp.has("subject")) {
					teacherInfo.setSubject(temp.optString("subject"));
				}
				
				if (temp.has("price")) {
					teacherInfo.setPrice(temp.optString("price"));
				}

				if (temp.has("price_unit")) {
					teacherInfo.setPriceUnit(temp.optString("price_unit"));
				}

				if (temp.has("wb_status")) {
					teacherInfo.setWbStatus(temp.optInt("wb_status"));
				}
				
				if (temp.has("level")) {
					teacherInfo.setLevel(temp.optString("level"));
				}
			}
		}
		
		if (obj.has("tutor_info")) {
			JSONObject temp = obj.optJSONObject("tutor_info");
			if (temp != null) {
				if (temp.has("tutor_record_id")) {
					tutorRecordId = temp.optInt("tutor_record_id");
				}
				
				if (temp.has("duration")) {
					duration = temp.optInt("duration");
				}
				
				if (temp.has("image_url")) {
					imageUrl = temp.optString("image_url");
				}
				
				if (temp.has("content")) {
					content = temp.optString("content");
				}
			}
		}
	}
	
	/**
	 * Builds a Banner from one banner object. Null input gives an empty Banner.
	 */
	public Banner parseBanner(JSONObject obj) {
		Banner banner = new Banner();
		
		if (obj != null) {
			if (obj.has("post_id")) {
				banner.post_id = obj.optInt("post_id");
			}
			
			if (obj.has("target_url")) {
				banner.target_url = obj.optString("target_url");
			}
			
			if (obj.has("image_url")) {
				banner.image_url = obj.optString("image_url");
			}
			
			if (obj.has("target_activity_id")) {//分享活动需要用到
				banner.target_activity_id = obj.optInt("target_activity_id");
			}
			
			if (obj.has("share")) {
				banner.share = obj.optInt("share");
			}
			// The four share fields are read only when the activity is 27 and share is 1; other
			// banners leave them unset even if the JSON carries them. share_origin_image below is
			// read in every case.
			if (banner.target_activity_id == 27 && banner.share == 1) {//分享
				if (obj.has("share_title")) {//分享活动需要用到
					banner.share_title = obj.optString("share_title");
				}
				if (obj.has("share_image")) {//分享活动需要用到
					banner.share_image = obj.optString("share_image");
				}
				if (obj.has("share_content")) {//分享活动需要用到
					banner.share_content = obj.optString("share_content");
				}
				if (obj.has("share_target_url")) {//分享活动需要用到
					banner.share_target_url = obj.optString("share_target_url");
				}
			}
			if (obj.has("need_login")) {
				banner.need_login = obj.optInt("need_login");
			}
			
			if (obj.has("share_origin_image")) {
				banner.share_origin_image = obj.optString("share_origin_image");
			}
		}
		
		return banner;
	}
	

	public List<Teacher> getAttentionTeacherList() {
		return attentionTeacherList;
	}

	public void setAttentionNum(int attentionNum) {
		this.attentionNum = attentionNum;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	/**
	 * Expects a JSON array whose first element is the meta object and whose second is the teacher.
	 * Returns null for malformed JSON, an empty array, a missing or non-object second element, or
	 * a nonzero status.
	 */
	public Teacher parseTeacherDetail(String response) {
		Teacher teacher = null;
		try {
			JSONArray arr = new JSONArray(response);
			if (arr != null && arr.length() > 0) {
				JSONObject meta = arr.optJSONObject(0);
				if (meta != null) {
					if (meta.has("status")) {
						status = meta.optInt("status");
						msg = meta.optString("msg");
					}
				}
				
				// status here is the field, not a local. When meta lacks a status key, the result
				// of an earlier parse decides whether the teacher is read.
				if (status == 0) {
					if (arr.length() > 1) {
						JSONObject teacherInfo = arr.optJSONObject(1);
						if (teacherInfo != null) {
							teacher = parseTeacher(teacherInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return teacher;
	}
	
	/**
	 * Returns null only for null input. Otherwise it returns a Section holding whichever keys are
	 * present.
	 */
	public Section parseSection(JSONObject obj) {
		Section item = null;

		if (obj != null) {
			item = new Section();

			if (obj.has("id")) {
				item.id = obj.optInt("id");
			}

			if (obj.has("image_url")) {
				item.image_url = obj.optString("image_url");
			}

			if (obj.has("animation")) {
				try {
					// getJSONObject throws when animation is not an object. The catch turns that
					// into a null animation instead of failing the whole section.
					JSONObject animationObj = obj.getJSONObject("animation");
					item.animation = AnimationData.parserAnimationData(animationObj);
				} catch (JSONException e) {
					item.animation = null;
				}
			}

			// Only an explicit 0 clears need_login. An absent key defaults to 1, and any other
			// value, such as 2, also counts as needing login.
			int need_login = obj.optInt("need_login", 1);
			if (need_login == 0) {
				// 未登录可点击
				item.need_login = false;
			} else {
				// 默认需要登录可点击
				item.need_login = true;
			}

			if (obj.has("title")) {
				item.title = obj.optString("title");
			}

			if (obj.has("title_display")) {
				item.title_display = obj.optInt("title_display");
			}

			if (obj.has("content_type")) {
				item.content_type = obj.optInt("content_type");
			}

			if (obj.has("share")) {
				item.share = obj.optInt("share");
			}

			if (obj.has("web_url")) {
				item.web_url = obj.optString("web_url");
			}

			if (obj.has("post_id")) {
				item.post_id = obj.optInt("post_id");
			}


			if (obj.has("share_title")) {
				item.share_title = obj.optString("share_title");
			}

			if (obj.has("share_content")) {
				item.share_content = obj.optString("share_content");
			}

			if (obj.has("share_url")) {
				item.share_url = obj.optString("share_url");
			}

			if (obj.has("share_image")) {
				item.share_image = obj.optString("share_image");
			}
		}

		return item;
	}

	public List<Teacher> getAllTeachers() {
		return allTeachers;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<Banner> getBanners() {
		return banners;
	}
	
    /**
     * Parses an object response made of meta and data.teacher_list. It never returns null: the
     * list is empty for malformed JSON, a nonzero status or a missing list.
     */
    public List<Teacher> parseTeacherList(String response) {
        List<Teacher> list = new ArrayList<Teacher>();
        try {
            JSONObject obj = new JSONObject(response);

            if (obj != null && obj.has("meta")) {
                JSONObject meta = obj.optJSONObject("meta");

                if (meta != null) {
                    if (meta.has("status")) {
                        status = meta.optInt("status");
                        msg = meta.optString("msg");
                    }
                }
                if (status == 0) {
                    JSONObject info = obj.optJSONObject("data");
                    if (info != null) {
                        JSONArray arr = info.optJSONArray("teacher_list");
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                // getJSONObject throws for an element that is not an object. The
                                // catch below then ends the loop, keeping the teachers already
                                // added.
                                JSONObject tempObj = arr.getJSONObject(i);
                                if (tempObj != null) {
                                    Teacher item = this.parseTeacher(tempObj);
                                    list.add(item);
                                }
                            }
                            
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getStatus() {
		return status;
	}
	
	/**
	 * Pairs the parsed teachers with the call_teacher_online value from the same response. Being
	 * an inner class, each instance is tied to the TeachersPageData that created it.
	 */
	public class TeacherListResult {
		public List<Teacher> teachers;
		public int callTeacherOnline;
	}
    
    /**
     * Same parsing as parseTeacherList, with call_teacher_online also taken from data. teachers is
     * never null. callTeacherOnline stays 0 when the key is absent or when a bad element stops
     * parsing before it is reached.
     */
    public TeacherListResult parseTeacherListResult(String response) {
    	TeacherListResult result = new TeacherListResult();
    	result.teachers = new ArrayList<Teacher>();
    	try {
        	JSONObject obj = new JSONObject(response);

        	
    		if (obj != null && obj.has("meta")) {
                JSONObject meta = obj.optJSONObject("meta");

                if (meta != null) {
                    if (meta.has("status")) {
                        status = meta.optInt("status");
                        msg = meta.optString("msg");
                    }
                }
                if (status == 0) {
                    JSONObject info = obj.optJSONObject("data");
                    if (info != null) {
                        JSONArray arr = info.optJSONArray("teacher_list");
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tempObj = arr.getJSONObject(i);
                                if (tempObj != null) {
                                    Teacher item = this.parseTeacher(tempObj);
                                    result.teachers.add(item);
                                }
                            }
                            
                        }
                        if (info.has("call_teacher_online")) {
                        	result.callTeacherOnline = info.optInt("call_teacher_online");
                        } 
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }

	public void setTutorRecordId(int tutorRecordId) {
		this.tutorRecordId = tutorRecordId;
	}
	
	public String getMsg() {
		return msg;
	}

	/**
	 * Works through the response in a fixed order: counts, red-packet header, banners, sections,
	 * call_teacher_online, then all_teachers. A JSONException thrown from any loop skips every
	 * block after it. A null or empty response changes nothing.
	 */
	public void parseHome(String response) {
		if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);

                if (obj != null) {
                    if (obj.has("teacher_num")) {
                        JSONObject teacher_num = obj.optJSONObject("teacher_num");
                        if (teacher_num != null) {
                            if (teacher_num.has("online_tutor_num")) {
                                onlineTutorNum = teacher_num.optInt("online_tutor_num");
                            }
                            if (teacher_num.has("online_attention_num")) {
                                onlineAttentionNum = teacher_num.optInt("online_attention_num");
                            }
                            if (teacher_num.has("tutor_num")) {
                                tutorNum = teacher_num.optInt("tutor_num");
                            }
                            if (teacher_num.has("attention_num")) {
                                attentionNum = teacher_num.optInt("attention_num");
                            }
                        } else {
                        	// When teacher_num exists but is not an object, the method returns
                        	// here. None of the later blocks run, and their fields keep their
                        	// previous values.
                        	return;
                        }
                        
                    }

                    if(obj.has("red_packet_remind_newbie")){
                    	JSONObject info = obj.optJSONObject("red_packet_remind_newbie");
                    	// headerInfo is created even when info is not an object, but it is stored
                    	// only in the non-null branch. A non-object value therefore leaves
                    	// redPacketRemind as it was.
                    	HeaderInfo headerInfo = new HeaderInfo();
                    	if(info != null){
                    		if(info.has("remind"))headerInfo.setRemind(info.optString("remind"));
                    		if(info.has("target_type"))headerInfo.setTargetType(info.optInt("target_type"));
                    		if(info.has("url"))headerInfo.setUrl(info.optString("url"));
                    		if(info.has("id"))headerInfo.setId(info.optString("id"));
                    		if(info.has("title"))headerInfo.setTitle(info.optString("title"));
                    		if(info.has("content"))headerInfo.setContent(info.optString("content"));
                    		if(info.has("arrow"))headerInfo.setArrow(info.optInt("arrow"));
                    		if(info.has("sub_remind"))headerInfo.setSubRemind(info.optString("sub_remind"));
                    		if(info.has("button"))headerInfo.setButton(info.optString("button"));
                    		this.redPacketRemind = headerInfo;
                    	}
                    }

                    if (obj.has("banner_list")) {
                        JSONArray arr = obj.optJSONArray("banner_list");
                        if (arr != null) {
                            // The old banners are replaced whenever banner_list is an array, so an
                            // empty array clears them.
                            banners = new ArrayList<Banner>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject tempObj = arr.getJSONObject(i);
                                if (tempObj != null) {
                                    Banner item = this.parseBanner(tempObj);
                                    banners.add(item);
                                }
                            }
                        }
                    }

                    if (obj.optJSONArray("section_list") != null) {
                        JSONArray arr = obj.optJSONArray("section_list");

                        // sections is rebuilt only when section_list is an array. A value of any
                        // other type leaves the previous sections in place.
                        this.sections = new ArrayList<Section>();
                        for (int i = 0; i < arr.length(); i++) {
                        	JSONObject tempObj = arr.getJSONObject(i);
                            if (tempObj != null) {
                                Section item = this.parseSection(tempObj);
                                if (item != null) {
                                	this.sections.add(item);
                                }
                            }
                        }
                    }

                    if (obj.has("call_teacher_online")) {
                    	this.callTeacherOnline = obj.optInt("call_teacher_online");
                    }
                    
                    // all_teachers is read only when teacher_list is an object. allTeachers is
                    // then replaced, so the counts below always follow the latest home response
                    // that had one.
                    if (obj.optJSONObject("teacher_list") != null) {
                        JSONObject obj3 = obj.optJSONObject("teacher_list");
                        
                        if (obj3.has("all_teachers")) {
                            JSONArray arr = obj3.optJSONArray("all_teachers");
                            if(arr != null){
                            	allTeachers = new ArrayList<Teacher>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject tempObj = arr.getJSONObject(i);
                                    if (tempObj != null) {
                                        Teacher item = this.parseTeacher(tempObj);
                                        allTeachers.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	public int getTutorNum() {
		return tutorNum;
	}

	public int getAttentionNum() {
		return attentionNum;
	}

	public int getOnlineTutorNum() {
		return onlineTutorNum;
	}

	public int getOnlineAttentionNum() {
		return onlineAttentionNum;
	}
	
	public int getTotalCount() {
		return totalCount;
	}

	public List<Section> getSections() {
		return sections;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getDuration() {
		return duration;
	}

	public int getTutorRecordId() {
		return tutorRecordId;
	}

	public Teacher getTeacherInfo() {
		return teacherInfo;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getContent() {
		return content;
	}

	public HeaderInfo getRedPacketRemind() {
		return redPacketRemind;
	}

	/** Number of teachers in the mixed list (all_teachers). */
	public int getTotalTeachers() {
		return allTeachers != null ? allTeachers.size() : 0;
	}

	/** Teachers of the mixed list who are online, free or busy. */
	public int getOnlineTeachers() {
		return getFreeTeachers() + getBusyTeachers();
	}

	/** Teachers of the mixed list with status 1 (free). */
	public int getFreeTeachers() {
		return countStatus(1);
	}

	/** Teachers of the mixed list with status 2 (busy). */
	public int getBusyTeachers() {
		return countStatus(2);
	}

	/**
	 * The parameter hides the status field. Each call walks the whole allTeachers list, so
	 * getOnlineTeachers walks it twice. For example, statuses 1, 2, 1 and 0 give 2 free, 1 busy
	 * and 3 online.
	 */
	private int countStatus(int status) {
		int count = 0;
		if (allTeachers != null) {
			for (Teacher teacher : allTeachers) {
				if (teacher.getStatus() == status) {
					count++;
				}
			}
		}
		return count;
	}
}
