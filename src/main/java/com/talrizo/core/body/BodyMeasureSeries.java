/*
 * Groups BodyMeasure records under one string key and computes per-reading averages and the key's
 * date on demand. Each static getter caches its result in a JsonIgnore field the first time it
 * runs. setKey clears the cached key times, but only reset clears the averages, so callers must
 * invoke it after changing the data list. Averages skip readings that are zero or below and use
 * integer division.
 */
package com.talrizo.core.body;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BodyMeasureSeries extends BaseModel {

	public static final int getBfrAvg(BodyMeasureSeries series) {
		// A null field means the average is not yet computed. With an empty list nothing is cached
		// and 0 is returned on every call. Example: bfr values 17300, 0 and 18100 give
		// (17300+18100)/2 = 17700, with the zero skipped.
		if (series.bfrAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getBfr() > 0) {
					sum += m.getBfr();
					count++;
				}
			}

			// If every reading is unset, 0 is cached, so later calls skip the loop until reset.
			series.bfrAvg = count > 0 ? (sum / count) : 0;
		}
		return series.bfrAvg != null ? series.bfrAvg : 0;
	}

	public static final int getBustAvg(BodyMeasureSeries series) {
		if (series.bustAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getBust() > 0) {
					sum += m.getBust();
					count++;
				}
			}

			series.bustAvg = count > 0 ? (sum / count) : 0;
		}
		return series.bustAvg != null ? series.bustAvg : 0;
	}

	/**
	 * The four key-time getters parse the same key with different DateUtil parsers, each into its
	 * own cache, so the caller picks the getter that matches how the key was built.
	 */
	public static final Date getDayKeyTime(BodyMeasureSeries series) {
		if (series.dayKeyTime == null) {
			series.dayKeyTime = DateUtil.parseDate(series.key);
		}
		return series.dayKeyTime;
	}

	public static final int getHipsAvg(BodyMeasureSeries series) {
		if (series.hipsAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getHips() > 0) {
					sum += m.getHips();
					count++;
				}
			}

			series.hipsAvg = count > 0 ? (sum / count) : 0;
		}
		return series.hipsAvg != null ? series.hipsAvg : 0;
	}

	public static final Date getMonthKeyTime(BodyMeasureSeries series) {
		if (series.monthKeyTime == null) {
			series.monthKeyTime = DateUtil.parseMonth(series.key);
		}
		return series.monthKeyTime;
	}

	public static final int getShinAvg(BodyMeasureSeries series) {
		if (series.shinAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getShin() > 0) {
					sum += m.getShin();
					count++;
				}
			}

			series.shinAvg = count > 0 ? (sum / count) : 0;
		}
		return series.shinAvg != null ? series.shinAvg : 0;
	}

	public static final int getThighAvg(BodyMeasureSeries series) {
		if (series.thighAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getThigh() > 0) {
					sum += m.getThigh();
					count++;
				}
			}

			series.thighAvg = count > 0 ? (sum / count) : 0;
		}
		return series.thighAvg != null ? series.thighAvg : 0;
	}

	public static final int getUpperArmAvg(BodyMeasureSeries series) {
		if (series.upperArmAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getUpperArm() > 0) {
					sum += m.getUpperArm();
					count++;
				}
			}

			series.upperArmAvg = count > 0 ? (sum / count) : 0;
		}
		return series.upperArmAvg != null ? series.upperArmAvg : 0;
	}

	public static final int getWaistAvg(BodyMeasureSeries series) {

		// Only this average accepts a null series and returns 0 for it; the other average getters
		// read series.data without a check.
		if (series == null)
			return 0;

		if (series.waistAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getWaist() > 0) {
					sum += m.getWaist();
					count++;
				}
			}

			series.waistAvg = count > 0 ? (sum / count) : 0;
		}

		return series.waistAvg != null ? series.waistAvg : 0;
	}

	public static final Date getWeekKeyTime(BodyMeasureSeries series) {
		if (series.weekKeyTime == null) {
			series.weekKeyTime = DateUtil.weekToDate(series.key);
		}
		return series.weekKeyTime;
	}

	public static final int getWeightAvg(BodyMeasureSeries series) {
		if (series.weightAvg == null && series.data.size() > 0) {

			int sum = 0, count = 0;

			for (BodyMeasure m : series.data) {
				if (m.getWeight() > 0) {
					sum += m.getWeight();
					count++;
				}
			}

			// Example: weights 55000 and 56100 average to 55550, which is not a multiple of 100
			// even though each stored weight is.
			series.weightAvg = count > 0 ? (sum / count) : 0;
		}
		return series.weightAvg != null ? series.weightAvg : 0;
	}

	public static final Date getYearKeyTime(BodyMeasureSeries series) {
		if (series.yearKeyTime == null) {
			series.yearKeyTime = DateUtil.parseYear(series.key);
		}
		return series.yearKeyTime;
	}

	// Clears the cached averages and key times.
	public static final void reset(Collection<BodyMeasureSeries> series) {
		// A null or empty collection is ignored. Each listed series recomputes its averages and
		// key times on the next getter call.
		if (series != null && series.size() > 0) {
			for (BodyMeasureSeries s : series) {
				s.weightAvg = null;
				s.bfrAvg = null;
				s.bustAvg = null;
				s.waistAvg = null;
				s.hipsAvg = null;
				s.upperArmAvg = null;
				s.thighAvg = null;
				s.shinAvg = null;
				s.dayKeyTime = null;
				s.weekKeyTime = null;
				s.monthKeyTime = null;
				s.yearKeyTime = null;
			}
		}
	}

	public static final void reset(BodyMeasureSeries... series) {
		if (series != null && series.length > 0) {
			// Delegates to the collection overload through a fixed-size list view of the array.
			reset(Arrays.asList(series));
		}
	}

	private String key;

	/**
	 * getData exposes this list directly, and adding to it does not clear the cached averages.
	 */
	private List<BodyMeasure> data = new ArrayList<BodyMeasure>();

	@JsonIgnore
	private Integer weightAvg;

	@JsonIgnore
	private Integer bfrAvg;

	@JsonIgnore
	private Integer bustAvg;

	@JsonIgnore
	private Integer waistAvg;

	@JsonIgnore
	private Integer hipsAvg;

	@JsonIgnore
	private Integer upperArmAvg;

	@JsonIgnore
	private Integer thighAvg;

	@JsonIgnore
	private Integer shinAvg;

	@JsonIgnore
	private Date dayKeyTime;

	@JsonIgnore
	private Date weekKeyTime;

	@JsonIgnore
	private Date monthKeyTime;

	@JsonIgnore
	private Date yearKeyTime;

	public List<BodyMeasure> getData() {
		return data;
	}

	public String getKey() {
		return key;
	}

	public void setData(List<BodyMeasure> data) {
		// Copies the elements into the existing list rather than keeping the caller's list, and
		// null leaves it empty. Cached averages survive this, so call reset afterwards.
		this.data.clear();
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void setKey(String key) {
		this.key = key;

		// Only the key times derive from key, so only they are cleared; the averages stay cached.
		this.dayKeyTime = null;
		this.weekKeyTime = null;
		this.monthKeyTime = null;
		this.yearKeyTime = null;
	}

}
