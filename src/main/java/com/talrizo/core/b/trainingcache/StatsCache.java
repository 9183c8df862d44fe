/*
 * Caches paged training statistics and run records in memory. They are grouped into daily, weekly
 * and monthly periods plus an overall section, and each group is split into all, run and video
 * categories. Callers pass pages with an index: index 0 empties the target list and any other
 * index appends, so pages are expected in order starting from 0. Stats pages are also merged into
 * maps keyed by day, week or month key. Period detail pages are also merged into one map of run
 * records by id. clear() empties everything.
 */
package com.talrizo.core.b.trainingcache;

import com.talrizo.core.model.DailyRecord;
import com.talrizo.core.model.MonthlyRecord;
import com.talrizo.core.model.RunRecord;
import com.talrizo.core.model.WeekStats;
import com.talrizo.core.model.TotalStats;
import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsCache extends BaseModel {

	/**
	 * Overall detail pages with no per-key split, filled by cacheAllDetail*; unlike the period
	 * detail pages, these are not copied into allDetailHistories.
	 */
	AllStats all = new AllStats();
	DailyPeriod daily = new DailyPeriod();
	WeeklyPeriod weekly = new WeeklyPeriod();
	MonthlyPeriod monthly = new MonthlyPeriod();

	/**
	 * Run records by id, filled only through cacheHistoryDetail, which the period detail methods
	 * call for every non-null page.
	 */
	Map<Long, RunRecord> allDetailHistories = new ConcurrentHashMap<Long, RunRecord>();

	/**
	 * Day key to record, shared by the all, run and video daily calls, so the last record stored
	 * for a day replaces earlier ones; page-0 resets of the section lists leave these maps
	 * untouched and only clear() empties them.
	 */
	Map<String, DailyRecord> allDailyStats = new ConcurrentHashMap<String, DailyRecord>();
	Map<String, WeekStats> allWeeklyStats = new ConcurrentHashMap<String, WeekStats>();
	Map<String, MonthlyRecord> allMonthlyStats = new ConcurrentHashMap<String, MonthlyRecord>();

	/**
	 * Records the page index and resets the list on page 0, then appends. For example, pages 0, 1
	 * and 2 of 10 items give 30 entries, and sending page 0 again drops back to 10. A repeated
	 * non-zero page is appended again, and a null page still updates the index and still clears on
	 * 0.
	 */
	private <T extends TotalStats> void cachePeriodAll(Period<T> p, List<T> pageStats, int pageIndex) {
		p.all.pageIndex = pageIndex;
		if (p.all.pageIndex == 0)
			p.all.stats.clear();
		if (pageStats != null)
			p.all.stats.addAll(pageStats);
	}

	/**
	 * Detail pages are kept per key and created on first use, so each key follows its own page-0
	 * reset independently of the others and of the section's stats list.
	 */
	private <T extends TotalStats> void cachePeriodDetailAll(Period<T> p, long key, List<RunRecord> pageDetails,
			int pageIndex) {
		DetailPage detailPage = p.all.details.get(key);
		if (detailPage == null) {
			detailPage = new DetailPage();
			p.all.details.put(key, detailPage);
		}
		detailPage.pageIndex = pageIndex;
		if (pageIndex == 0) {
			detailPage.details.clear();
		}
		if (pageDetails != null) {
			detailPage.details.addAll(pageDetails);
			//同时把这批数据加到allDetailHistories中
			cacheHistoryDetail(pageDetails);			
		}
	}

	/**
	 * Same per-key paging as cachePeriodDetailAll, applied to the run section's detail map.
	 */
	private <T extends TotalStats> void cachePeriodDetailRun(Period<T> p, long key, List<RunRecord> pageDetails,
			int pageIndex) {
		DetailPage detailPage = p.run.details.get(key);
		if (detailPage == null) {
			detailPage = new DetailPage();
			p.run.details.put(key, detailPage);
		}
		detailPage.pageIndex = pageIndex;
		if (pageIndex == 0) {
			detailPage.details.clear();
		}
		if (pageDetails != null) {
			detailPage.details.addAll(pageDetails);
			//同时把这批数据加到allDetailHistories中
			cacheHistoryDetail(pageDetails);			
		}
	}

	/**
	 * Same per-key paging as cachePeriodDetailAll, applied to the video section's detail map.
	 */
	private <T extends TotalStats> void cachePeriodDetailVideo(Period<T> p, long key, List<RunRecord> pageDetails,
			int pageIndex) {
		DetailPage detailPage = p.video.details.get(key);
		if (detailPage == null) {
			detailPage = new DetailPage();
			p.video.details.put(key, detailPage);
		}
		detailPage.pageIndex = pageIndex;
		if (pageIndex == 0) {
			detailPage.details.clear();
		}
		if (pageDetails != null) {
			detailPage.details.addAll(pageDetails);
			//同时把这批数据加到allDetailHistories中
			cacheHistoryDetail(pageDetails);			
		}
	}

	/**
	 * Same reset-on-0 and append rule as cachePeriodAll, applied to the run section.
	 */
	private <T extends TotalStats> void cachePeriodRun(Period<T> p, List<T> pageStats, int pageIndex) {
		p.run.pageIndex = pageIndex;
		if (p.run.pageIndex == 0)
			p.run.stats.clear();
		if (pageStats != null)
			p.run.stats.addAll(pageStats);
	}

	/**
	 * Same reset-on-0 and append rule as cachePeriodAll, applied to the video section.
	 */
	private <T extends TotalStats> void cachePeriodVideo(Period<T> p, List<T> pageStats, int pageIndex) {
		p.video.pageIndex = pageIndex;
		if (p.video.pageIndex == 0)
			p.video.stats.clear();
		if (pageStats != null)
			p.video.stats.addAll(pageStats);
	}

	/**
	 * pageDetails must be non-null, because ArrayList.addAll throws NullPointerException on null;
	 * these records are not merged into allDetailHistories.
	 */
	public void cacheAllDetailAll(List<RunRecord> pageDetails, int pageIndex) {
		this.all.all.pageIndex = pageIndex;
		if (pageIndex == 0) {
			this.all.all.details.clear();
		}
		this.all.all.details.addAll(pageDetails);
	}

	public void cacheAllDetailRun(List<RunRecord> pageDetails, int pageIndex) {
		this.all.run.pageIndex = pageIndex;
		if (pageIndex == 0) {
			this.all.run.details.clear();
		}
		this.all.run.details.addAll(pageDetails);
	}

	public void cacheAllDetailVideo(List<RunRecord> pageDetails, int pageIndex) {
		this.all.videos.pageIndex = pageIndex;
		if (pageIndex == 0) {
			this.all.videos.details.clear();
		}
		this.all.videos.details.addAll(pageDetails);
	}

	/**
	 * The timestamp is the key of the daily section's detail map, so each day keeps its own page
	 * list.
	 */
	public void cacheDailyDetailAll(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailAll(this.daily, timeStamp, pageDetails, pageIndex);
	}

	public void cacheDailyDetailRun(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailRun(this.daily, timeStamp, pageDetails, pageIndex);
	}

	public void cacheDailyDetailVideo(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailVideo(this.daily, timeStamp, pageDetails, pageIndex);
	}

	/**
	 * Fills the daily all-section list by page and also upserts each record by its day key.
	 */
	public void cacheDailyStatsAll(List<DailyRecord> pageStats, int pageIndex) {
		cachePeriodAll(this.daily, pageStats, pageIndex);
		//同时把这批数据加到allDailyStats中
		if (pageStats != null) {
			for (DailyRecord r : pageStats) {
				this.allDailyStats.put(r.getDayKey(), r);
			}
		}
	}

	public void cacheDailyStatsRun(List<DailyRecord> pageStats, int pageIndex) {
		cachePeriodRun(this.daily, pageStats, pageIndex);
		//同时把这批数据加到allDailyStats中
		if (pageStats != null) {
			for (DailyRecord r : pageStats) {
				this.allDailyStats.put(r.getDayKey(), r);
			}
		}
	}

	public void cacheDailyStatsVideo(List<DailyRecord> pageStats, int pageIndex) {
		cachePeriodVideo(this.daily, pageStats, pageIndex);
		//同时把这批数据加到allDailyStats中
		if (pageStats != null) {
			for (DailyRecord r : pageStats) {
				this.allDailyStats.put(r.getDayKey(), r);
			}
		}
	}

	/**
	 * Stores a record when its id is new or when the cached record has no run data. Otherwise the
	 * cached one is kept. For example, if id 5 is already cached with run data, any later record
	 * with id 5 is ignored; if the cached id 5 has null run data, the incoming record replaces it
	 * even when the incoming one also lacks run data.
	 */
	public void cacheHistoryDetail(
			List<RunRecord> pageHistoryDetails) {
		if (pageHistoryDetails != null) {
			for (RunRecord r : pageHistoryDetails) {
				RunRecord ex = this.allDetailHistories.get(r.getId());
				if (ex == null || ex.getRunData() == null) {
					this.allDetailHistories.put(r.getId(), r);
					continue;
				}
				// 对之前已经有跑步数据的记录不进行覆盖
			}
		}
	}

	public void cacheMonthlyDetailAll(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailAll(this.monthly, timeStamp, pageDetails, pageIndex);
	}

	public void cacheMonthlyDetailRun(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailRun(this.monthly, timeStamp, pageDetails, pageIndex);
	}

	public void cacheMonthlyDetailVideo(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailVideo(this.monthly, timeStamp, pageDetails, pageIndex);
	}

	/**
	 * Only merges into allMonthlyStats by month key; no section list or page index is touched.
	 */
	public void cacheMonthlyStats(List<MonthlyRecord> pageStats) {
		//把这批数据加到allMonthlyStats中
		if (pageStats != null) {
			for (MonthlyRecord r : pageStats) {
				this.allMonthlyStats.put(r.getMonthKey(), r);
			}
		}
	}

	public void cacheMonthlyStatsAll(List<MonthlyRecord> pageStats, int pageIndex) {
		cachePeriodAll(this.monthly, pageStats, pageIndex);
		//同时把这批数据加到allMonthlyStats中
		if (pageStats != null) {
			for (MonthlyRecord r : pageStats) {
				this.allMonthlyStats.put(r.getMonthKey(), r);
			}
		}
	}

	public void cacheMonthlyStatsRun(List<MonthlyRecord> pageStats, int pageIndex) {
		cachePeriodRun(this.monthly, pageStats, pageIndex);
		//同时把这批数据加到allMonthlyStats中
		if (pageStats != null) {
			for (MonthlyRecord r : pageStats) {
				this.allMonthlyStats.put(r.getMonthKey(), r);
			}
		}
	}

	public void cacheMonthlyStatsVideo(List<MonthlyRecord> pageStats, int pageIndex) {
		cachePeriodVideo(this.monthly, pageStats, pageIndex);
		//同时把这批数据加到allMonthlyStats中
		if (pageStats != null) {
			for (MonthlyRecord r : pageStats) {
				this.allMonthlyStats.put(r.getMonthKey(), r);
			}
		}
	}

	/**
	 * Weekly detail pages are keyed by the given timestamp in the weekly all section.
	 */
	public void cacheWeeklyDetailAll(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailAll(this.weekly, timeStamp, pageDetails, pageIndex);
	}

	public void cacheWeeklyDetailRun(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailRun(this.weekly, timeStamp, pageDetails, pageIndex);
	}

	public void cacheWeeklyDetailVideo(long timeStamp, List<RunRecord> pageDetails, int pageIndex) {
		cachePeriodDetailVideo(this.weekly, timeStamp, pageDetails, pageIndex);
	}

	/**
	 * Same as the daily variant, but upserts by week key into allWeeklyStats.
	 */
	public void cacheWeeklyStatsAll(List<WeekStats> pageStats, int pageIndex) {
		cachePeriodAll(this.weekly, pageStats, pageIndex);
		//同时把这批数据加到allWeeklyStats中
		if (pageStats != null) {
			for (WeekStats r : pageStats) {
				this.allWeeklyStats.put(r.getWeekKey(), r);
			}
		}
	}

	public void cacheWeeklyStatsRun(List<WeekStats> pageStats, int pageIndex) {
		cachePeriodRun(this.weekly, pageStats, pageIndex);
		//同时把这批数据加到allWeeklyStats中
		if (pageStats != null) {
			for (WeekStats r : pageStats) {
				this.allWeeklyStats.put(r.getWeekKey(), r);
			}
		}
	}

	public void cacheWeeklyStatsVideo(List<WeekStats> pageStats, int pageIndex) {
		cachePeriodVideo(this.weekly, pageStats, pageIndex);
		//同时把这批数据加到allWeeklyStats中
		if (pageStats != null) {
			for (WeekStats r : pageStats) {
				this.allWeeklyStats.put(r.getWeekKey(), r);
			}
		}
	}

	/**
	 * Resets every page index to 0 and empties all lists and maps; the static clear helpers skip
	 * null parts, so a period or AllStats that was set to null does not break this call.
	 */
	public void clear() {
		this.allDetailHistories.clear();
		this.allDailyStats.clear();
		this.allWeeklyStats.clear();
		this.allMonthlyStats.clear();
		DailyPeriod.clear(this.daily);
		WeeklyPeriod.clear(this.weekly);
		MonthlyPeriod.clear(this.monthly);
		AllStats.clear(this.all);
	}

	/**
	 * Returns the live object, so changes the caller makes show up in the cache.
	 */
	public AllStats getAll() {
		return all;
	}

	public Map<String, DailyRecord> getAllDailyStats() {
		return allDailyStats;
	}

	public Map<Long, RunRecord> getAllDetailHistories() {
		return allDetailHistories;
	}

	public Map<String, MonthlyRecord> getAllMonthlyStats() {
		return allMonthlyStats;
	}

	public Map<String, WeekStats> getAllWeeklyStats() {
		return allWeeklyStats;
	}

	public DailyPeriod getDaily() {
		return daily;
	}

	public MonthlyPeriod getMonthly() {
		return monthly;
	}

	public WeeklyPeriod getWeekly() {
		return weekly;
	}

	public void setAll(AllStats all) {
		this.all = all;
	}

	/**
	 * The given map is stored as passed, so later caching writes go into the caller's map.
	 */
	public void setAllDailyStats(Map<String, DailyRecord> allDailyStats) {
		this.allDailyStats = allDailyStats;
	}

	public void setAllDetailHistories(Map<Long, RunRecord> allDetailHistories) {
		this.allDetailHistories = allDetailHistories;
	}

	public void setAllMonthlyStats(Map<String, MonthlyRecord> allMonthlyStats) {
		this.allMonthlyStats = allMonthlyStats;
	}

	public void setAllWeeklyStats(Map<String, WeekStats> allWeeklyStats) {
		this.allWeeklyStats = allWeeklyStats;
	}

	public void setDaily(DailyPeriod daily) {
		this.daily = daily;
	}

	public void setMonthly(MonthlyPeriod monthly) {
		this.monthly = monthly;
	}

	public void setWeekly(WeeklyPeriod weekly) {
		this.weekly = weekly;
	}

	/**
	 * Three detail lists for the overall view; unlike Period, there is no per-key map here.
	 */
	public static class AllStats extends BaseModel {

		DetailPage all = new DetailPage();
		DetailPage videos = new DetailPage();
		DetailPage run = new DetailPage();

		public static final void clear(AllStats as) {
			if (as != null) {
				DetailPage.clear(as.all);
				DetailPage.clear(as.videos);
				DetailPage.clear(as.run);
			}
		}

		public DetailPage getAll() {
			return all;
		}

		public DetailPage getRun() {
			return run;
		}

		public DetailPage getVideos() {
			return videos;
		}

		public void setAll(DetailPage all) {
			this.all = all;
		}

		public void setRun(DetailPage run) {
			this.run = run;
		}

		public void setVideos(DetailPage videos) {
			this.videos = videos;
		}

	}

	/**
	 * Binds Period to DailyRecord, so the daily sections hold day stats.
	 */
	public static class DailyPeriod extends Period<DailyRecord> {

	}

	/**
	 * A flat list of run records plus the index of the last page stored into it.
	 */
	public static class DetailPage extends BaseModel {
		int pageIndex;
		List<RunRecord> details = new ArrayList<RunRecord>();

		/**
		 * Null-safe; resets the index to 0 and empties the list in place.
		 */
		public static final void clear(DetailPage p) {
			if (p != null) {
				p.pageIndex = 0;
				p.details.clear();
			}
		}

		public List<RunRecord> getDetails() {
			return details;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public void setDetails(List<RunRecord> details) {
			this.details = details;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

	}

	public static class MonthlyPeriod extends Period<MonthlyRecord> {

	}

	/**
	 * Holds one section each for all, video and run data of a single period granularity.
	 */
	public static class Period<T extends TotalStats> extends BaseModel {
		PeriodSection<T> all = new PeriodSection<T>();
		PeriodSection<T> video = new PeriodSection<T>();
		PeriodSection<T> run = new PeriodSection<T>();

		public static void clear(Period<?> m) {
			if (m != null) {
				PeriodSection.clear(m.all);
				PeriodSection.clear(m.video);
				PeriodSection.clear(m.run);
			}
		}

		public PeriodSection<T> getAll() {
			return all;
		}

		public PeriodSection<T> getRun() {
			return run;
		}

		public PeriodSection<T> getVideo() {
			return video;
		}

		public void setAll(PeriodSection<T> all) {
			this.all = all;
		}

		public void setRun(PeriodSection<T> run) {
			this.run = run;
		}

		public void setVideo(PeriodSection<T> video) {
			this.video = video;
		}

	}

	/**
	 * The stats list holds the period summaries in page order; details maps a caller-supplied
	 * timestamp to that key's detail pages.
	 */
	public static class PeriodSection<T extends TotalStats> extends BaseModel {
		int pageIndex;
		List<T> stats = new ArrayList<T>();
		Map<Long, DetailPage> details = new ConcurrentHashMap<Long, DetailPage>();

		/**
		 * Null-safe; resets the index and empties both the list and the map in place.
		 */
		public static final void clear(PeriodSection<?> m) {
			if (m != null) {
				m.pageIndex = 0;
				m.stats.clear();
				m.details.clear();
			}
		}

		public Map<Long, DetailPage> getDetails() {
			return details;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public List<T> getStats() {
			return stats;
		}

		public void setDetails(Map<Long, DetailPage> details) {
			this.details = details;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public void setStats(List<T> stats) {
			this.stats = stats;
		}

	}


	/**
	 * Binds Period to WeekStats, so the weekly sections hold week stats.
	 */
	public static class WeeklyPeriod extends Period<WeekStats> {

	}



}
