/*
 * Keeps a list of body measurement records together with cached groupings of them by day, week,
 * month and year, both for all records and for each measured value (weight, body fat, bust, waist,
 * hips, thigh, shin, upper arm). The static addBms and setBms are the paths that change the
 * records. Each one nulls every cache through reset, changes the list, sorts it with
 * RecordGroups.sortByDate, rebuilds caches through optimize, and recomputes the hint. Each group
 * getter builds its list on first call while its field is null and returns that same list until
 * the next reset. The JsonIgnore marks keep the caches and the hint out of Jackson output, while
 * the record list itself is not marked.
 */
package com.talrizo.core.bodymeasure;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.body.BodyMeasure;
import com.talrizo.core.body.BodyMeasureSeries;
import com.talrizo.core.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Derived state here is only as fresh as the last reset, so any code that changes bms must null
 * the caches and rebuild the hint, as the static mutators do.
 */
public class MeasurementHistory extends BaseModel {

	/**
	 * Starts as an empty BodyMeasure and is replaced by a new object on each updateHint call.
	 */
	@JsonIgnore
	private BodyMeasure hint = new BodyMeasure();

	/**
	 * Inserts a record, or replaces the one already stored for the same calendar day. It does
	 * nothing on a null history or a null record, and it leaves hasSynced unchanged.
	 */
	public final static void addBms(MeasurementHistory history, BodyMeasure bm) {
		if (history == null || bm == null)
			return;
		// Caches are dropped before the list changes, so optimize below rebuilds every one of them
		// from the new contents.
		reset(history);
		boolean replaced = false;
		for (int i = 0; i < history.bms.size(); i++) {
			BodyMeasure temp = history.bms.get(i);
			// Only the first same-day match is replaced. For example, adding a record for the 5th
			// to a list holding the 3rd and 5th swaps out the 5th and keeps the size at two.
			if (DateUtil.isSameDay(temp.getDate(), bm.getDate())) {
				history.bms.set(i, bm);
				replaced = true;
				break;
			}
		}
		if (!replaced) {
			// Index 0 is only a temporary slot, because the sort on the next step decides the
			// final position of a new day.
			history.bms.add(0, bm);
		}
		// The sort must come before optimize and updateHint, because both read bms in order and
		// the hint takes the first positive values it meets.
		RecordGroups.sortByDate(history.getBms());
		optimize(history);
		updateHint(history);
	}

	/**
	 * True only when all eight values are positive. In updateHint such a record means every hint
	 * field is already set, because any field still zero would have been filled from this record.
	 */
	private static final boolean isFull(BodyMeasure bm) {
		return bm != null && bm.getWeight() > 0 && bm.getBfr() > 0 && bm.getWaist() > 0 && bm.getBust() > 0 && bm.getHips() > 0
				&& bm.getThigh() > 0 && bm.getShin() > 0 && bm.getUpperArm() > 0;
	}

	// Fills every lazily computed cache up front.
	private static final void optimize(MeasurementHistory history) {
		// The body fat groups are not requested here, so they are built on their first getter call
		// after a reset.
		history.getAllPhotosBodyMeasurements();
		history.getGroupByDay();
		history.getGroupByWeek();
		history.getGroupByMonth();
		history.getWeightGroupByDay();
		history.getWeightGroupByWeek();
		history.getWeightGroupByMonth();
		history.getWeightGroupByYear();
		history.getBustGroupByDay();
		history.getBustGroupByWeek();
		history.getBustGroupByMonth();
		history.getBustGroupByYear();
		history.getWaistGroupByDay();
		history.getWaistGroupByWeek();
		history.getWaistGroupByMonth();
		history.getWaistGroupByYear();
		history.getHipsGroupByDay();
		history.getHipsGroupByWeek();
		history.getHipsGroupByMonth();
		history.getHipsGroupByYear();
		history.getThighGroupByDay();
		history.getThighGroupByWeek();
		history.getThighGroupByMonth();
		history.getThighGroupByYear();
		history.getShinGroupByDay();
		history.getShinGroupByWeek();
		history.getShinGroupByMonth();
		history.getShinGroupByYear();
		history.getUpperArmGroupByDay();
		history.getUpperArmGroupByWeek();
		history.getUpperArmGroupByMonth();
		history.getUpperArmGroupByYear();
	}

	/**
	 * Nulls every cached group and the photo list so that the next getter call rebuilds from bms.
	 * It does not touch bms, the hint or hasSynced.
	 */
	private static final void reset(MeasurementHistory history) {
		history.photosBms = null;
		history.groupByDay = null;
		history.groupByWeek = null;
		history.groupByMonth = null;
		history.weightGroupByDay = null;
		history.weightGroupByWeek = null;
		history.weightGroupByMonth = null;
		history.weightGroupByYear = null;
		history.bfrGroupByDay = null;
		history.bfrGroupByWeek = null;
		history.bfrGroupByMonth = null;
		history.bfrGroupByYear = null;
		history.bustGroupByDay = null;
		history.bustGroupByWeek = null;
		history.bustGroupByMonth = null;
		history.bustGroupByYear = null;
		history.waistGroupByDay = null;
		history.waistGroupByWeek = null;
		history.waistGroupByMonth = null;
		history.waistGroupByYear = null;
		history.hipsGroupByDay = null;
		history.hipsGroupByWeek = null;
		history.hipsGroupByMonth = null;
		history.hipsGroupByYear = null;
		history.thighGroupByDay = null;
		history.thighGroupByWeek = null;
		history.thighGroupByMonth = null;
		history.thighGroupByYear = null;
		history.shinGroupByDay = null;
		history.shinGroupByWeek = null;
		history.shinGroupByMonth = null;
		history.shinGroupByYear = null;
		history.upperArmGroupByDay = null;
		history.upperArmGroupByWeek = null;
		history.upperArmGroupByMonth = null;
		history.upperArmGroupByYear = null;
	}

	/**
	 * Replaces all records with the given list and marks the history as synced. A null history or
	 * a null list leaves everything as it was, including hasSynced.
	 */
	public final static void setBms(MeasurementHistory history, List<BodyMeasure> bms) {
		if (history == null || bms == null)
			return;
		reset(history);
		// The instance setBms copies the elements into the existing list rather than keeping the
		// caller's list, so later changes to the argument don't reach this history.
		history.setBms(bms);
		RecordGroups.sortByDate(history.getBms());
		optimize(history);
		// This and setHasSynced are the only places shown that set the flag. addBms leaves it
		// alone.
		history.hasSynced = true;
		updateHint(history);
	}

	// Takes for each value the first positive one found in the records.
	private static final void updateHint(MeasurementHistory history) {
		// A fresh object is used so no value from an earlier list survives. Fields for which no
		// record has a positive value stay zero.
		history.hint = new BodyMeasure();
		for (BodyMeasure bm : history.bms) {
			// Each field is filled only while it is still zero. For example, with records A
			// (weight 70, waist 0) then B (weight 72, waist 80), the hint gets weight 70 from A
			// and waist 80 from B.
			if (history.hint.getWeight() == 0 && bm.getWeight() > 0)
				history.hint.setWeight(bm.getWeight());
			if (history.hint.getBfr() == 0 && bm.getBfr() > 0)
				history.hint.setBfr(bm.getBfr());
			if (history.hint.getWaist() == 0 && bm.getWaist() > 0)
				history.hint.setWaist(bm.getWaist());
			if (history.hint.getBust() == 0 && bm.getBust() > 0)
				history.hint.setBust(bm.getBust());
			if (history.hint.getHips() == 0 && bm.getHips() > 0)
				history.hint.setHips(bm.getHips());
			if (history.hint.getThigh() == 0 && bm.getThigh() > 0)
				history.hint.setThigh(bm.getThigh());
			if (history.hint.getShin() == 0 && bm.getShin() > 0)
				history.hint.setShin(bm.getShin());
			if (history.hint.getUpperArm() == 0 && bm.getUpperArm() > 0)
				history.hint.setUpperArm(bm.getUpperArm());

			// Stops the scan early once a record supplies all eight values. The loop otherwise
			// runs to the end even after the hint becomes full across several records.
			if (isFull(bm)) {
				break;
			}
		}
	}

	@JsonIgnore
	public void clear() {
		// Empties the record list in place and drops the caches. The hint and hasSynced keep their
		// current values.
		this.bms.clear();
		reset(this);
	}

	@JsonIgnore
	public void clearMemory() {
		// Frees only the derived lists. The records stay, and each getter rebuilds its list on
		// next use.
		reset(this);
	}

	@JsonIgnore
	public List<BodyMeasure> getAllPhotosBodyMeasurements() {
		// The filtered list is cached even when empty, so a history without photos is scanned only
		// once per reset.
		if (photosBms == null) {
			List<BodyMeasure> photosBmsTemp = new ArrayList<BodyMeasure>();
			if (bms.size() > 0) {
				for (BodyMeasure bm : bms) {
					// A photo id that is null, empty or only whitespace leaves the record out.
					if (bm.getPhotoId() != null && bm.getPhotoId().trim().length() > 0)
						photosBmsTemp.add(bm);
				}
			}
			photosBms = photosBmsTemp;
		}
		return photosBms;

	}

	@JsonIgnore
	private List<BodyMeasure> photosBms;

	@JsonIgnore
	private List<BodyMeasureSeries> bfrGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> bfrGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> bfrGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> bfrGroupByYear;

	@JsonIgnore
	public List<BodyMeasureSeries> getBfrGroupByDay() {
		if (bfrGroupByDay == null) {
			// Keeps only the records that RecordGroups.filterByBfr accepts, then groups them by
			// day. The result stays cached until reset or clearMemory.
			bfrGroupByDay = RecordGroups.groupByDay(RecordGroups.filterByBfr(bms), false);
		}
		return bfrGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasureSeries> getBfrGroupByMonth() {
		if (bfrGroupByMonth == null) {
			bfrGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterByBfr(bms), false);
		}
		return bfrGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasureSeries> getBfrGroupByWeek() {
		if (bfrGroupByWeek == null) {
			bfrGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterByBfr(bms), false);
		}
		return bfrGroupByWeek;
	}

	@JsonIgnore
	public List<BodyMeasureSeries> getBfrGroupByYear() {
		if (bfrGroupByYear == null) {
			bfrGroupByYear = RecordGroups.groupByYear(RecordGroups.filterByBfr(bms), false);
		}
		return bfrGroupByYear;
	}

	/**
	 * The only state that other lists are derived from. It is created in the constructor, and no
	 * shown code assigns it null.
	 */
	private List<BodyMeasure> bms;
	@JsonIgnore
	private List<BodyMeasureSeries> groupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> groupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> groupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> thighGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> thighGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> thighGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> thighGroupByYear;
	@JsonIgnore
	private List<BodyMeasureSeries> weightGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> weightGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> weightGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> weightGroupByYear;
	@JsonIgnore
	private List<BodyMeasureSeries> upperArmGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> upperArmGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> upperArmGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> upperArmGroupByYear;
	@JsonIgnore
	private List<BodyMeasureSeries> waistGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> waistGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> waistGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> waistGroupByYear;
	@JsonIgnore
	private List<BodyMeasureSeries> hipsGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> hipsGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> hipsGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> hipsGroupByYear;
	@JsonIgnore
	private List<BodyMeasureSeries> bustGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> bustGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> bustGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> bustGroupByYear;
	@JsonIgnore
	private List<BodyMeasureSeries> shinGroupByDay;
	@JsonIgnore
	private List<BodyMeasureSeries> shinGroupByWeek;
	@JsonIgnore
	private List<BodyMeasureSeries> shinGroupByMonth;
	@JsonIgnore
	private List<BodyMeasureSeries> shinGroupByYear;

	@JsonIgnore
	public List<BodyMeasureSeries> getGroupByDay() {
		if (groupByDay == null) {
			// Groups every record with no value filter, so days with partial measurements are
			// included.
			this.groupByDay = RecordGroups.groupByDay(this.bms, false);
		}
		return this.groupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getGroupByWeek() {
		if (groupByWeek == null) {
			this.groupByWeek = RecordGroups.groupByWeek(this.bms, false);
		}
		return this.groupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getGroupByMonth() {
		if (groupByMonth == null) {
			this.groupByMonth = RecordGroups.groupByMonth(this.bms, false);
		}
		return this.groupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getThighGroupByDay() {
		if (thighGroupByDay == null) {
			// Records whose thigh value is zero or negative are left out before grouping. The same
			// pattern, with a different value, appears in each per-value getter below.
			thighGroupByDay = RecordGroups.groupByDay(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getThigh() > 0;
				}
			}), false);
		}
		// Returns the cached list itself, so every caller shares one instance until the next
		// reset.
		return this.thighGroupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getThighGroupByWeek() {
		if (thighGroupByWeek == null) {
			this.thighGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getThigh() > 0;
				}
			}), false);
		}
		return this.thighGroupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getThighGroupByMonth() {
		if (thighGroupByMonth == null) {
			this.thighGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getThigh() > 0;
				}
			}), false);
		}
		return this.thighGroupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getThighGroupByYear() {
		if (thighGroupByYear == null) {
			this.thighGroupByYear = RecordGroups.groupByYear(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getThigh() > 0;
				}
			}), false);
		}
		return this.thighGroupByYear;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWeightGroupByDay() {
		if (weightGroupByDay == null) {
			// Weight uses the RecordGroups.filterByWeight helper instead of an inline
			// RecordFilter.
			weightGroupByDay = RecordGroups.groupByDay(RecordGroups.filterByWeight(this.bms), false);
		}
		return this.weightGroupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWeightGroupByWeek() {
		if (weightGroupByWeek == null) {
			weightGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterByWeight(this.bms), false);
		}
		return this.weightGroupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWeightGroupByMonth() {
		if (weightGroupByMonth == null) {
			weightGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterByWeight(this.bms), false);
		}
		return this.weightGroupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWeightGroupByYear() {
		if (weightGroupByYear == null) {
			weightGroupByYear = RecordGroups.groupByYear(RecordGroups.filterByWeight(this.bms), false);
		}
		return this.weightGroupByYear;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getUpperArmGroupByDay() {
		if (upperArmGroupByDay == null) {
			// The anonymous filter object is created only when the cache is empty, so later calls
			// cost just the null check.
			upperArmGroupByDay = RecordGroups.groupByDay(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getUpperArm() > 0;
				}
			}), false);
		}
		return this.upperArmGroupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getUpperArmGroupByWeek() {
		if (upperArmGroupByWeek == null) {
			upperArmGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getUpperArm() > 0;
				}
			}), false);
		}
		return this.upperArmGroupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getUpperArmGroupByMonth() {
		if (upperArmGroupByMonth == null) {
			upperArmGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getUpperArm() > 0;
				}
			}), false);
		}
		return this.upperArmGroupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getUpperArmGroupByYear() {
		if (upperArmGroupByYear == null) {
			upperArmGroupByYear = RecordGroups.groupByYear(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getUpperArm() > 0;
				}
			}), false);
		}
		return this.upperArmGroupByYear;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWaistGroupByDay() {
		if (waistGroupByDay == null) {
			// Waist groups keep only records with a positive waist value.
			waistGroupByDay = RecordGroups.groupByDay(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getWaist() > 0;
				}
			}), false);
		}
		return this.waistGroupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWaistGroupByWeek() {
		if (waistGroupByWeek == null) {
			waistGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getWaist() > 0;
				}
			}), false);
		}
		return this.waistGroupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWaistGroupByMonth() {
		if (waistGroupByMonth == null) {
			waistGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getWaist() > 0;
				}
			}), false);
		}
		return this.waistGroupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getWaistGroupByYear() {
		if (waistGroupByYear == null) {
			waistGroupByYear = RecordGroups.groupByYear(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getWaist() > 0;
				}
			}), false);
		}
		return this.waistGroupByYear;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getHipsGroupByDay() {
		if (hipsGroupByDay == null) {
			// Hips groups keep only records with a positive hips value.
			hipsGroupByDay = RecordGroups.groupByDay(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getHips() > 0;
				}
			}), false);
		}
		return this.hipsGroupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getHipsGroupByWeek() {
		if (hipsGroupByWeek == null) {
			hipsGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getHips() > 0;
				}
			}), false);
		}
		return this.hipsGroupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getHipsGroupByMonth() {
		if (hipsGroupByMonth == null) {
			hipsGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getHips() > 0;
				}
			}), false);
		}
		return this.hipsGroupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getHipsGroupByYear() {
		if (hipsGroupByYear == null) {
			hipsGroupByYear = RecordGroups.groupByYear(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getHips() > 0;
				}
			}), false);
		}
		return this.hipsGroupByYear;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getBustGroupByDay() {
		if (bustGroupByDay == null) {
			// Bust groups keep only records with a positive bust value.
			bustGroupByDay = RecordGroups.groupByDay(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getBust() > 0;
				}
			}), false);
		}
		return this.bustGroupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getBustGroupByWeek() {
		if (bustGroupByWeek == null) {
			bustGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getBust() > 0;
				}
			}), false);
		}
		return this.bustGroupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getBustGroupByMonth() {
		if (bustGroupByMonth == null) {
			bustGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getBust() > 0;
				}
			}), false);
		}
		return this.bustGroupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getBustGroupByYear() {
		if (bustGroupByYear == null) {
			bustGroupByYear = RecordGroups.groupByYear(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getBust() > 0;
				}
			}), false);
		}
		return this.bustGroupByYear;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getShinGroupByDay() {
		if (shinGroupByDay == null) {
			// Shin groups keep only records with a positive shin value.
			shinGroupByDay = RecordGroups.groupByDay(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getShin() > 0;
				}
			}), false);
		}
		return this.shinGroupByDay;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getShinGroupByWeek() {
		if (shinGroupByWeek == null) {
			shinGroupByWeek = RecordGroups.groupByWeek(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getShin() > 0;
				}
			}), false);
		}
		return this.shinGroupByWeek;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getShinGroupByMonth() {
		if (shinGroupByMonth == null) {
			shinGroupByMonth = RecordGroups.groupByMonth(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getShin() > 0;
				}
			}), false);
		}
		return this.shinGroupByMonth;
	}
	@JsonIgnore
	public List<BodyMeasureSeries> getShinGroupByYear() {
		if (shinGroupByYear == null) {
			// As with the other yearly groups, this one is built on first call and reused until
			// reset.
			shinGroupByYear = RecordGroups.groupByYear(RecordGroups.filterRecords(this.bms, new RecordGroups.RecordFilter() {
				@Override
				public boolean matches(BodyMeasure bm) {
					return bm.getShin() > 0;
				}
			}), false);
		}
		return this.shinGroupByYear;
	}

	/**
	 * Returns the first stored record that DateUtil.isSameDay matches against the given day. If
	 * there is none, or if day is null, it returns a new BodyMeasure built from the day, which is
	 * not added to the list.
	 */
	@JsonIgnore
	public final BodyMeasure getBodyMeasurementsByDay(Date day) {
		if (day != null) {
			for (int i = 0; i < bms.size(); i++) {
				if (DateUtil.isSameDay(bms.get(i).getDate(), day)) {
					return bms.get(i);
				}
			}
		}
		return new BodyMeasure(day);
	}

	/**
	 * Returns the live list, so changes made through it skip the cache reset and hint update that
	 * the static mutators perform.
	 */
	public List<BodyMeasure> getBms() {
		return bms;
	}

	@JsonIgnore
	public BodyMeasure getHint() {
		return hint;
	}

	/**
	 * Package-private, so code in the same package can also read and write it directly.
	 */
	boolean hasSynced;

	public boolean isHasSynced() {
		return hasSynced;
	}

	public void setHasSynced(boolean hasSynced) {
		this.hasSynced = hasSynced;
	}

	/**
	 * Unlike the static setBms, this does not reset caches, sort or update the hint, so calling it
	 * alone leaves the derived lists describing the old records.
	 */
	@Deprecated
	public void setBms(List<BodyMeasure> bms) {
		// Without this identity check, passing the history's own list would clear it first and
		// then copy nothing back, leaving it empty.
		if (bms == this.bms)
			return;
		this.bms.clear();
		// A null argument empties the list instead of storing null, which keeps bms non-null for
		// the getters.
		if (bms != null)
			this.bms.addAll(bms);
	}

	public MeasurementHistory() {
		// A non-null list from the start lets addBms, clear and the getters use bms without null
		// checks.
		bms = new ArrayList<BodyMeasure>();
	}

}
