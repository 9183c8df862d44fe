/*
 * Tracks a short list of program ids flagged as new, each stamped with the millisecond time it was
 * first recorded. update adds ids not yet present and then keeps only the three highest ids.
 * isNew, getAllIds and removeNew read or drop entries by id, and trim expires entries by time. The
 * entry methods share the programs list under the tracker's lock. The bean getter and setter
 * expose or swap that list without taking the lock.
 */
package com.talrizo.core.b.train;

import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class NewProgramTracker extends BaseModel {

	/**
	 * Equality and hashing both use programId and updateTime, so the same program recorded at two
	 * different times counts as two different entries.
	 */
	public static class NewProgramEntry extends BaseModel {
		int programId;
		long updateTime; // milliseconds, not min or sec

		@Override
		public boolean equals(Object o) {
			if(o instanceof NewProgramEntry) {
				NewProgramEntry e = (NewProgramEntry) o;
				return programId == e.programId && updateTime == e.updateTime;
			}
			return false;
		}

		public int getProgramId() {
			return programId;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		@Override
		public int hashCode() {
			// Hashes the joined string, for example id 5 and time 12 give "5_12"; equal fields
			// always give equal strings, which keeps hashCode consistent with equals.
			return (programId + "_" + updateTime).hashCode();
		}

		public void setProgramId(int programId) {
			this.programId = programId;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}
	}

	private UniqueList<NewProgramEntry> programs = new UniqueList<>();

	@JsonIgnore
	public synchronized boolean clear() {
		// Reports whether anything was removed, so clearing an already empty tracker returns
		// false.
		boolean changed = programs.size() > 0;
		programs.clear();
		return changed;
	}

	@JsonIgnore
	public synchronized List<Integer> getAllIds() {
		List<Integer> ids = new ArrayList<>();
		for (NewProgramTracker.NewProgramEntry e : programs) {
			ids.add(e.programId);
		}
		return ids;
	}

	public UniqueList<NewProgramEntry> getPrograms() {
		return programs;
	}

	@JsonIgnore
	public synchronized boolean isNew(int id) {
		for (NewProgramTracker.NewProgramEntry e : programs) {
			if (e.getProgramId() == id) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public synchronized boolean removeNew(int programId) {
		boolean changed = false;
		// Walks backward so that removeAt does not shift entries not yet visited; every entry with
		// the id is dropped, not just the first.
		for (int i = programs.size() - 1; i >= 0; i--) {
			NewProgramTracker.NewProgramEntry e = programs.getAt(i);
			if (e.getProgramId() == programId) {
				programs.removeAt(i);
				changed = true;
			}
		}
		return changed;
	}

	public void setPrograms(UniqueList<NewProgramEntry> programs) {
		this.programs = programs;
	}

	@JsonIgnore
	public synchronized int size() {
		return programs.size();
	}

	@JsonIgnore
	public synchronized boolean trim(long oldestTime) {
		boolean changed = false;
		// An entry is dropped when it is older than oldestTime or stamped later than now; with now
		// 1000 and oldestTime 400, times 300 and 1200 go while 700 stays.
		long now = System.currentTimeMillis();
		for (int i = programs.size() - 1; i >= 0; i--) {
			NewProgramTracker.NewProgramEntry e = programs.getAt(i);
			if (e.getUpdateTime() < oldestTime) {
				programs.removeAt(i);
				changed = true;
			} else if (e.getUpdateTime() > now) {
				programs.removeAt(i);
				changed = true;
			}
		}
		return changed;
	}

	@JsonIgnore
	public synchronized void update(Collection<Integer> programIds) {
		long currTime = System.currentTimeMillis();
		for (Integer id : programIds) {
			// Ids already tracked keep their first timestamp instead of being refreshed.
			if (isNew(id)) {
				continue;
			}
			NewProgramTracker.NewProgramEntry ne = new NewProgramTracker.NewProgramEntry();
			ne.programId = id;
			ne.updateTime = currTime;
			programs.add(ne);
		}
		// highest program ids first, then keep at most three entries
		programs.sort(new Comparator<NewProgramTracker.NewProgramEntry>() {
			@Override
			public int compare(NewProgramTracker.NewProgramEntry o1, NewProgramTracker.NewProgramEntry o2) {
				int id1 = o1.getProgramId();
				int id2 = o2.getProgramId();
				// Returns 1 when the first id is smaller, which sorts in descending order; ids 9,
				// 4, 7, 2, 1 become 9, 7, 4, 2, 1 and the loop below cuts the last two.
				return id1 < id2 ? 1 : (id1 == id2 ? 0 : -1);
			}
		});
		while (programs.size() > 3) {
			programs.removeAt(programs.size() - 1);
		}
	}

}
