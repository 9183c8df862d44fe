/*
 * Keeps recent program progress keyed by program id, with a separate id list that gives display
 * order. getAll walks that list and skips ids that have no progress. update records a new daily id
 * and time for a program and moves it to the front.
 */
package com.talrizo.core.b.train;

import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.ProgramProgress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class RecentProgramList extends BaseModel {
	private Map<Integer, ProgramProgress> programs = new ConcurrentHashMap<>();

	private UniqueList<Integer> ids = new UniqueList<>();

	@JsonIgnore
	public ProgramProgress get(int programId) {
		return programs.get(programId);
	}

	@JsonIgnore
	public List<ProgramProgress> getAll() {
		List<ProgramProgress> progresses = new ArrayList<>();
		for (Integer id : ids) {
			// Ids without a stored progress are skipped.
			if (get(id) == null) {
				continue;
			}
			progresses.add(get(id));
		}
		return progresses;
	}

	public UniqueList<Integer> getIds() {
		return ids;
	}

	public Map<Integer, ProgramProgress> getPrograms() {
		return programs;
	}

	@JsonIgnore
	public void put(ProgramProgress pp) {
		programs.put(pp.getProgramId(), pp);
		ids.add(pp.getProgramId());
	}

	public void remove(int programId) {
		ids.remove(programId);
		// The cast selects Map.remove(Object) with a boxed key.
		programs.remove((Integer) programId);
	}

	@JsonIgnore
	public void set(List<ProgramProgress> items) {
		// Clearing happens before the null check, so a null list leaves this object empty.
		this.ids.clear();
		this.programs.clear();
		if(items == null) {
			return;
		}

		for (ProgramProgress item : items) {
			put(item);
		}
	}

	@JsonIgnore
	public void set(RecentProgramList programList) {
		this.ids.clear();
		this.programs.clear();
		if(programList == null) {
			return;
		}

		// Copies the entries into this object's own containers instead of sharing the source's.
		ids.addAll(programList.ids);
		programs.putAll(programList.programs);
	}

	public void setIds(UniqueList<Integer> ids) {
		this.ids = ids;
	}

	public void setPrograms(Map<Integer, ProgramProgress> programs) {
		this.programs = programs;
	}

	@JsonIgnore
	public int size() {
		return ids.size();
	}

	@JsonIgnore
	public void update(int programId, int dailyId) {
		ProgramProgress pp = get(programId);
		// Unknown ids are ignored; the id is removed and reinserted at index 0 so the most
		// recently updated program comes first.
		if(pp!=null) {
			pp.setLastDailyId(dailyId);
			pp.setUpdateTime(new Date());
			ids.remove(programId);
			ids.insertAt(0, programId);
		}
	}

}
