/*
 * Holds a user-defined training whose movement list is stored both as a JSON string and as parsed
 * TrainingItem objects, with static helpers that summarise, time, group and compare trainings.
 * setContent is the only place that fills contentObj, so content must be set before getDesc or
 * filterMovs see any items. Durations and movement lookups go through the TrainingManager
 * singleton.
 */
package com.talrizo.core.training;

import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.Movement;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 自定义训练.
 *
 */
public class Training extends BaseModel {

	/**
	 * 未开始
	 */
	public static final int STATUS_NOT_START = 0;

	/**
	 * 已开始
	 */
	public static final int STATUS_START = 1;
	
	public static class TrainingPart extends BaseModel {
		public String part;
		public List<Movement> movs = new ArrayList<Movement>();

		public List<Movement> getMovs() {
			return movs;
		}
		
		public String getPart() {
			return part;
		}
		
		public void setMovs(List<Movement> movs) {
			this.movs = movs;
		}
		
		public void setPart(String part) {
			this.part = part;
		}
	}
		
	/**
	 * Maps each non-blank name from a movement's getPartOrig to the movements listing it. A
	 * movement is skipped when the manager returns null or its getParts is empty. A movement with
	 * parts A and B appears in both groups, and an id used twice is added twice.
	 */
	public static Map<String, TrainingPart>  filterMovs(Training training) {
		Map<String, TrainingPart> ret = new HashMap<String, Training.TrainingPart>();
		// contentObj is only filled by setContent, so a training without content gives an empty map.
		if(training != null && training.getContentObj() != null) {
			for(TrainingItem ti : training.getContentObj()) {
				Movement mov = TrainingManager.getInstance().getMovement(ti.getmId());
				if(mov != null && mov.getParts().size() > 0) {
					for(String o : mov.getPartOrig()) {
						if(o != null && o.trim().length() > 0) {
							TrainingPart re = ret.get(o);
							if(re == null) {
								re = new TrainingPart();
								re.part = o;
								ret.put(o, re);
							}
							re.movs.add(mov);
						}
					}
				}
			}
		}
		return ret;
	}
	
	private long id;
	private long userId;
	private String title = "";
	@JsonIgnore
	private List<TrainingItem> contentObj;
	private String content;
	private int repeat;
	private int countDown = 60;
	private int passengerCount;
	private long updateTime;
	private long driverId;
	private Long parentId;
	private int status;

	/**
	 * Joins up to three pieces with separate: the action count, the loop text, and an optional
	 * formatted duration. With 3 items, repeat 2, separator ", " and time false, it gives "3个动作,
	 * 循环2次"; with no items it is just "不循环", because no separator is added while ret is empty.
	 */
	public static final String getDesc(Training self, String separate, boolean time) {
		int c = 0;
		if(self.getContentObj() != null) {
			c = self.getContentObj().size();
		}
		String ret = c > 0 ? (c + "个动作") : "";
		ret += (ret.length() > 0 ? separate : "") + (self.getRepeat() > 1 ? ("循环" + self.getRepeat() + "次") : "不循环");
		if(time) {
			ret += (ret.length() > 0 ? separate : "") + DateUtil.formatDuration(TrainingManager.getInstance().getTrainingDuration(self, true, true));
		}
		return ret;

	}
	
	public static long getTotalTime(Training self, boolean format, boolean withAdditional) {
		long time = TrainingManager.getInstance().getTrainingDuration(self, true, true);
		return time;
	}
	
	public static final boolean isStart(Training training) {
		return training != null && training.getStatus() == STATUS_START;
	}

	/**
	 * Compares serialised JSON, so the ignored contentObj has no effect but content does; any
	 * serialisation failure is swallowed and reported as not equal.
	 */
	public static final boolean isSame(Training t1, Training t2) {
		try {
			String s1 = JsonUtil.toJson(t1);
			String s2 = JsonUtil.toJson(t2);
			return s1.equals(s2);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Only a userId of exactly -1 returns true; a null training returns false.
	 */
	public static final boolean isOldDriver(Training jt) {
		if (jt != null && jt.getUserId() == -1L) {
			return true;
		}
		return false;
	}
	
	public String getContent() {
		return content;
	}

	@JsonIgnore
	public List<TrainingItem> getContentObj() {
		return contentObj;
	}

	public int getCountDown() {
		return countDown;
	}

	public long getDriverId() {
		return driverId;
	}

	public long getId() {
		return id;
	}

	public Long getParentId() {
		return parentId;
	}

	public int getPassengerCount() {
		return passengerCount;
	}

	/**
	 * A value of 0 or below reads as 1, so a default training counts as one pass and getDesc
	 * prints 不循环 for it.
	 */
	public int getRepeat() {
		return Math.max(repeat, 1);
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setContent(String content) {
		this.content = content;
		// Parses on every call, so the string and the parsed list stay in step.
		this.contentObj = JsonUtil.fromJsonToList(content, TrainingItem.class);

	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public void setPassengerCount(int passengerCount) {
		this.passengerCount = passengerCount;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
