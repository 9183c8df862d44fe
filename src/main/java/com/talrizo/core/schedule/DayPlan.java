/*
 * Describes one scheduled day: an index that can mark a rest or out-of-schedule day, a timestamp
 * with derived day, week and month keys, and several task lists. The static helpers take a DayPlan
 * that may be null and work out durations, links, counts and finished states from the tasks list
 * only. A task counts as finished once its id is set. The keys are computed from time on first
 * read, or all at once by setTime.
 */
package com.talrizo.core.schedule;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public final class DayPlan extends BaseModel {

	/**
	 * Negative index values: -1 marks a rest day and -2 a day outside the schedule; isRestDay also
	 * treats an index of 0 or more with no tasks as rest.
	 */
	public final static int INDEX_REST_DAY = -1;
	public final static int INDEX_OUT_OF_SCHEDULE = -2;

	int index;

	int day;
	long time;
	
	@JsonIgnore
	String weekKey;

	@JsonIgnore
	String dayKey;

	@JsonIgnore
	String monthKey;
	
	List<Task> intros = new ArrayList<Task>();
	List<Task> tasks = new ArrayList<Task>();
	List<Task> infos1 = new ArrayList<Task>();
	List<Task> infos2 = new ArrayList<Task>();
	List<Task> tips = new ArrayList<Task>();

	@JsonIgnore
	Set<String> downloadUrls = new HashSet<String>();

	/**
	 * Sums task durations, giving 0 for null, rest and out-of-schedule days. For example, tasks of
	 * 300 and 600 give 900.
	 */
	public static final long getAllDuration(DayPlan dp) {
		long duration = 0;
		if (dp != null) {
			if (!isRestDay(dp) && !isOutOfSchedule(dp)) {
				for (Task task : dp.getTasks())
					duration += task.getDuration();
			}
		}
		return duration;
	}

	/**
	 * Duplicate links collapse in the set, and a task without a link adds a null entry.
	 */
	public static final Set<String> getAllLinks(DayPlan dp) {
		Set<String> links = new HashSet<String>();
		if (dp != null) {
			for (Task task : dp.tasks)
				links.add(task.getLink());
		}
		return links;
	}

	/**
	 * Counts tasks whose id is set; null or task-less plans give 0.
	 */
	public static final int getFinishedCount(DayPlan dp) {
		int count = 0;
		if (dp != null && dp.tasks.size() > 0) {
			for (Task task : dp.tasks) {
				if (Task.isFinished(task))
					count++;
			}
		}
		return count;
	}

	public static final int getPlanCount(DayPlan dp) {
		int count = 0;
		if (dp != null) {
			count = dp.tasks.size();
		}
		return count;
	}

	public static final boolean hasAdvanced(DayPlan dp) {
		if (dp != null) {
			for (Task task : dp.getTasks()) {
				if (task.isAdvanced())
					return true;
			}
		}
		return false;
	}

	/**
	 * The given types are exempt; every other task needs an id. For example, with types {3}, a
	 * finished type-1 task and an unfinished type-3 task give true. A plan with no tasks gives
	 * true, and null gives false.
	 */
	public static final boolean isAllTaskFinished(DayPlan dp, int... types) {
		if (dp == null)
			return false;
		Set<Integer> typeSet = new HashSet<Integer>();
		if (types != null && types.length > 0)
			for (int t : types)
				typeSet.add(t);
		for (Task task : dp.getTasks()) {
			if (!typeSet.contains(task.getType())) {
				if (task.getId() == null) // 如果其中一个任务没完成
					return false;
			}
		}
		return true;
	}

	/**
	 * Null counts as empty; otherwise all five lists must be empty.
	 */
	public static final boolean isEmpty(DayPlan dp) {
		if (dp == null || (dp.getIntros().size() == 0 && dp.getTasks().size() == 0 && dp.getInfos1().size() == 0
				&& dp.getInfos2().size() == 0 && dp.getTips().size() == 0))
			return true;
		return false;
	}

	/**
	 * Unlike the other helpers, this one needs a non-null plan.
	 */
	public static final boolean isOutOfSchedule(DayPlan dp) {
		return dp.getIndex() == INDEX_OUT_OF_SCHEDULE;
	}

	/**
	 * Negative indexes other than -1 are never rest days; an index of 0 or more is rest only when
	 * there are no tasks.
	 */
	public static final boolean isRestDay(DayPlan dp) {
		if (dp == null) {
			return false;
		} else if (dp.getIndex() == INDEX_REST_DAY) {
			return true;
		} else if (dp.getIndex() < 0) {
			return false;
		} else {
			if (dp.tasks.size() == 0)
				return true;
			return false;
		}

	}

	public int getDay() {
		return this.day;
	}

	/**
	 * Computed once from time and then cached, so setting the time field without setTime leaves a
	 * stale key.
	 */
	@JsonIgnore
	public String getDayKey() {
		if (this.dayKey == null) {
			this.dayKey = DateUtil.formatDayMillis(this.time);
		}
		return dayKey;
	}

	@JsonIgnore
	public Set<String> getDownloadUrls() {
		return downloadUrls;
	}

	public int getIndex() {
		return this.index;
	}

	public List<Task> getInfos1() {
		return this.infos1;
	}

	public List<Task> getInfos2() {
		return this.infos2;
	}

	public List<Task> getIntros() {
		return this.intros;
	}

	@JsonIgnore
	public String getMonthKey() {
		if (this.monthKey == null) {
			this.monthKey = DateUtil.formatMonthMillis(this.time);
		}
		return monthKey;

	}

	public List<Task> getTasks() {
		return this.tasks;
	}

	public long getTime() {
		return time;
	}

	public List<Task> getTips() {
		return this.tips;
	}

	@JsonIgnore
	public String getWeekKey() {
		if (this.weekKey == null) {
			this.weekKey = DateUtil.getWeekNumber(this.time);
		}
		return weekKey;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setDayKey(String dayKey) {
		this.dayKey = dayKey;
	}

	/**
	 * Null is replaced with an empty set, so this setter never leaves the field null.
	 */
	public void setDownloadUrls(Set<String> downloadUrls) {
		if (downloadUrls == null)
			downloadUrls = new HashSet<String>();
		this.downloadUrls = downloadUrls;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setInfos1(List<Task> infos1) {
		this.infos1 = infos1;
	}

	public void setInfos2(List<Task> infos2) {
		this.infos2 = infos2;
	}

	public void setIntros(List<Task> intros) {
		this.intros = intros;
	}

	public void setMonthKey(String monthKey) {
		this.monthKey = monthKey;
	}

	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	/**
	 * Recomputes all three keys at once, overwriting any key set earlier through its own setter.
	 */
	public void setTime(long time) {
		this.time = time;
		this.dayKey = DateUtil.formatDayMillis(time);
		this.weekKey = DateUtil.getWeekNumber(time);
		this.monthKey = DateUtil.formatMonthMillis(time);
	}

	public void setTips(List<Task> tips) {
		this.tips = tips;
	}

	@JsonIgnore
	public void setWeekKey(String weekKey) {
		this.weekKey = weekKey;
	}

}
