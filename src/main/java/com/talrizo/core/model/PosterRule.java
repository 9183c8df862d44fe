/*
 * Holds one poster rule and the static predicates that decide whether a rule applies to a given
 * program, training type, gender, start day or festival window. Each predicate takes the rule as
 * an argument rather than using instance state, so callers can run them as filters over a list of
 * rules. Most predicates return false for a null rule, and an unset program list, train type or
 * gender counts as matching anything. Month-day strings are parsed and then moved into the current
 * year before being compared with today.
 */
package com.talrizo.core.model;

import com.talrizo.core.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosterRule extends BaseModel {
	
	/**
	 * Compared against trainType by the is*Match predicates; each predicate accepts its own value
	 * or a null train type.
	 */
	public static final int TRAIN_TYPE_VIDEO_PROGRAM = 1;
	public static final int TRAIN_TYPE_TIMER = 2;
	public static final int TRAIN_TYPE_RUN = 3;
	public static final int TRAIN_TYPE_ST = 4;
	public static final int TRAIN_TYPE_SYLLABUS = 5;
	
	/**
	 * Compared against gender in isGenderMatch, where a rule gender of 0 or null matches any
	 * caller value.
	 */
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	
	/**
	 * Splits programIds on commas and compares each piece as text with the decimal form of
	 * programId, so pieces must carry no spaces: "3, 7" matches 3 but not 7, because the second
	 * piece is " 7". A null or blank list matches every program.
	 */
	public static final boolean isProgramMatch(PosterRule rule, int programId) {
		if(rule!=null) {
			if(rule.getProgramIds()==null || rule.getProgramIds().trim().length()==0) {
				return true;
			}
			// Any exception thrown while splitting falls through to the false result.
			try {
				String progId = programId + "";
				String[] arr = rule.getProgramIds().split(",");
				for(String s : arr) {
					if(s!=null && s.equals(progId)) {
						return true;
					}
				}
			}catch(Exception ex) {
			}
		}
		return false;
	}
	
	/**
	 * Matches a rule with no train type or with TRAIN_TYPE_VIDEO_PROGRAM.
	 */
	public static final boolean isVideoMatch(PosterRule rule, int programId) {
		if(rule!=null) {
			if(rule.getTrainType()==null) {
				return true;
			}
			if(rule.getTrainType()!=null) {
				if(rule.getTrainType().intValue() == TRAIN_TYPE_VIDEO_PROGRAM) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same shape as isVideoMatch, accepting TRAIN_TYPE_ST.
	 */
	public static final boolean isStMatch(PosterRule rule) {
		if(rule!=null) {
			if(rule.getTrainType()==null) {
				return true;
			}
			if(rule.getTrainType()!=null) {
				if(rule.getTrainType().intValue() == TRAIN_TYPE_ST) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static final boolean isRunMatch(PosterRule rule) {
		if(rule!=null) {
			if(rule.getTrainType()==null) {
				return true;
			}
			if(rule.getTrainType()!=null) {
				if(rule.getTrainType().intValue() == TRAIN_TYPE_RUN) {
					return true;
				}
			}
		}
		return false;
	}
	public static final boolean isTimerMatch(PosterRule rule) {
		if(rule!=null) {
			if(rule.getTrainType()==null) {
				return true;
			}
			if(rule.getTrainType()!=null) {
				if(rule.getTrainType().intValue() == TRAIN_TYPE_TIMER) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Matches on train type alone, accepting a null type or TRAIN_TYPE_SYLLABUS.
	 */
	public static final boolean isSyllbusPlanMatch(PosterRule rule, int tpId, Integer trainDay) {
		if(rule!=null) {
			if(rule.getTrainType()==null) {
				return true;
			}
			if(rule.getTrainType()!=null) {
				if(rule.getTrainType().intValue() == TRAIN_TYPE_SYLLABUS) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A null or 0 rule gender matches anyone; otherwise the values must be equal, so rule gender 2
	 * with caller gender 1 gives false.
	 */
	public static final boolean isGenderMatch(PosterRule rule, int gender) {
		if(rule!=null) {
			if(rule.getGender()==null || rule.getGender().intValue()==0) {
				return true;
			}
			return rule.getGender().intValue() == gender;
		}
		return false;
	}
	
	// Dates are stored as "MM-dd" and compared within the current year
	public static final boolean isFestivalToday(PosterRule rule) {
		// Only festivalStart is read here. A blank or unparsable start gives false.
		if(rule.getFestivalStart()!=null && rule.getFestivalStart().trim().length()>0) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				Date d = sdf.parse(rule.getFestivalStart());
				// A month-day parse falls back to the 1970 epoch year, so the year is replaced
				// with today's before DateUtil.isToday compares the dates.
				d.setYear(new Date().getYear());
				return DateUtil.isToday(d);
			}catch(ParseException ex) {
				
			}
		}
		return false;
	}
	
	/**
	 * With no start nothing matches, with only a start just that day matches, and with both the
	 * window is checked.
	 */
	public static final boolean isFestivalMatch(PosterRule rule) {
		if(rule!=null) {
			try {
				Date today = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				Date d1 = null;
				Date d2 = null;
				if(rule.getFestivalStart()!=null ) {
					d1 = sdf.parse(rule.getFestivalStart());
				}
				if(rule.getFestivalEnd()!=null) {
					d2 = sdf.parse(rule.getFestivalEnd());
				}
				if(d1!=null) {
					d1.setYear(today.getYear());
				}
				if(d2!=null) {
					d2.setYear(today.getYear());
				}
				if(d1==null) {
					return false;
				}else if(d2==null) {
					return DateUtil.isToday(d1);
				}else {
					// The range is inclusive and compares whole days; an end before the start
					// means the range runs across the new year.
					Date t = sdf.parse(sdf.format(today));
					t.setYear(today.getYear());
					if(d1.compareTo(d2) <= 0) {
						return d1.compareTo(t)<=0 && d2.compareTo(t) >= 0;
					}
					// Wrapping window: with start "12-20", end "01-05" and today Jan 2, d1 <= t is
					// false but d2 >= t is true, so the rule matches.
					return d1.compareTo(t)<=0 || d2.compareTo(t) >= 0;
				}
			}catch(ParseException e) {
				
			}
		}
		return false;
	}
	
	/**
	 * Unlike isDateMatch, a blank startDay gives false here; the rule matches only on the start
	 * day itself.
	 */
	public static final boolean isTodayMatch(PosterRule rule) {
		if(rule==null || rule.getStartDay()==null || rule.getStartDay().trim().length()==0) {
			return false;
		}
		try {
			Date today = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			Date d = null;
			if(rule.getStartDay()!=null ) {
				d = sdf.parse(rule.getStartDay());
			}else {
				return false;
			}
			d.setYear(today.getYear());
			return DateUtil.isToday(d);
		}catch(ParseException e) {
			
		}
		return false;
	}
	/**
	 * Matches once this year's start day has been reached, and a blank startDay matches any date.
	 * With "03-01" it is false on Feb 28 and true from Mar 1 to year end.
	 */
	public static final boolean isDateMatch(PosterRule rule) {
		if(rule==null) {
			return false;
		}
		if(rule.getStartDay()==null || rule.getStartDay().trim().length()==0) {
			return true;
		}
		try {
			Date today = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			Date d = null;
			if(rule.getStartDay()!=null ) {
				d = sdf.parse(rule.getStartDay());
			}
			d.setYear(today.getYear());
			// d is midnight of the start day while today carries the current time, so the start
			// day counts from its first moment.
			return d.compareTo(today)<=0;
		}catch(ParseException e) {
			
		}
		return false;
	}
	private int id;

	private String photo;
	/**
	 * Comma-separated program ids, read by isProgramMatch.
	 */
	private String programIds;

	private Integer gender;
	/**
	 * Month-day text such as "03-01", read by isTodayMatch and isDateMatch.
	 */
	private String startDay;
	private Integer trainType;
	/**
	 * Month-day text; an end earlier than the start makes isFestivalMatch treat the window as
	 * spanning the new year.
	 */
	private String festivalStart;
	private String festivalEnd;
	
	private int weight;
	
	private boolean isLocalPoster = false;
	private boolean isRunMapPoster = false;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getProgramIds() {
		return programIds;
	}
	public void setProgramIds(String programIds) {
		this.programIds = programIds;
	}
	public Integer getGender() {
		return gender;
	}
	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getStartDay() {
		return startDay;
	}
	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}
	public Integer getTrainType() {
		return trainType;
	}
	public void setTrainType(Integer trainType) {
		this.trainType = trainType;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public boolean isLocalPoster() {
		return isLocalPoster;
	}
	public void setLocalPoster(boolean isLocalPoster) {
		this.isLocalPoster = isLocalPoster;
	}
	public boolean isRunMapPoster() {
		return isRunMapPoster;
	}
	public void setRunMapPoster(boolean isRunMapPoster) {
		this.isRunMapPoster = isRunMapPoster;
	}
	public String getFestivalStart() {
		return festivalStart;
	}
	public void setFestivalStart(String festivalStart) {
		this.festivalStart = festivalStart;
	}
	public String getFestivalEnd() {
		return festivalEnd;
	}
	public void setFestivalEnd(String festivalEnd) {
		this.festivalEnd = festivalEnd;
	}
	
}
