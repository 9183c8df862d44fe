/*
 * Holds programs keyed by id together with a separate list that gives their order, so lookups go
 * through the map while listings follow the id order. put moves an id to the end of the order each
 * time its program is stored, and the set methods replace the contents. The getAllPrograms
 * variants filter in that order. The map and the id list are changed together inside a lock on
 * this object, while get and search read the concurrent map without it.
 */
package com.talrizo.core.b.train;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.cache.Predicate;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.Program;
import com.talrizo.core.util.PinyinUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProgramList extends BaseModel {

	private Map<Integer, Program> programs = new ConcurrentHashMap();
	/**
	 * Order of program ids; size counts this list rather than the map.
	 */
	private LinkedList<Integer> ids = new LinkedList<>();
	@Deprecated
	private List<Program> lastSetPrograms = new ArrayList<>();

	@JsonIgnore
	public void clear() {
		synchronized (this) {
			this.programs.clear();
			this.ids.clear();
		}
	}

	@JsonIgnore
	public Program get(Integer id) {
		return programs.get(id);
	}

	@JsonIgnore
	public List<Program> getAllOnlineAndPreOnlinePrograms() {
		List<Program> allProgram = new ArrayList<>();
		synchronized (this) {
			for (Integer id : ids) {
				Program p = programs.get(id);
				if (Program.isOnline(p) || Program.isPreOnline(p)) {
					allProgram.add(p);
				}
			}
		}
		return allProgram;
	}

	@JsonIgnore
	public synchronized List<Program> getAllPrograms(Predicate<Program> condition) {
		List<Program> allProgram = new ArrayList<>();
		for (Integer id : ids) {
			Program p = programs.get(id);
			if (p == null) {
				continue;
			}
			// A null condition accepts every program.
			if (condition != null && !condition.test(p)) {
				continue;
			}
			allProgram.add(p);
		}
		return allProgram;
	}

	@JsonIgnore
	public synchronized List<Program> getAllPrograms(int ... status) {
		List<Program> allProgram = new ArrayList<>();
		for (Integer id : ids) {
			Program p = programs.get(id);
			if (p == null) {
				continue;
			}

			// A null or empty status list returns every stored program.
			if (status == null || status.length == 0) {
				allProgram.add(p);
				continue;
			}

			for (int s : status) {
				if (p.getStatus()==s) {
					allProgram.add(p);
					// Stops at the first matching status, so a program is added only once even
					// when status values repeat.
					break;
				}
			}
		}
		return allProgram;
	}

	public LinkedList<Integer> getIds() {
		return ids;
	}

	@Deprecated
	public List<Program> getLastSetPrograms() {
		return lastSetPrograms;
	}

	public Map<Integer, Program> getPrograms() {
		return programs;
	}

	@JsonIgnore
	public void put(Program program) {
		// Null programs and programs with id 0 are ignored.
		if (program == null || program.getId() == 0) {
			return;
		}
		synchronized (this) {
			// The cast selects remove(Object), so the id is removed by value rather than used as
			// an index; removing and then adding moves an existing id to the end.
			this.ids.remove((Integer) program.getId());
			this.ids.add(program.getId());
			this.programs.put(program.getId(), program);
		}
	}

	@JsonIgnore
	public void put(List<Program> programs) {
		if (programs == null || programs.size() <= 0) {
			return;
		}
		synchronized (this) {
			for (Program p : programs) {
				// Unlike the single put, an id of 0 is not skipped here.
				if (p == null) {
					continue;
				}
				this.ids.remove((Integer) p.getId());
				this.ids.add(p.getId());
				this.programs.put(p.getId(), p);
			}
		}
	}

	public List<Program> search(String keyword, boolean ignorePreOnline) {

		List<Program> result = new ArrayList<>();
		if (keyword == null || keyword.trim().length() <= 0) {
			return result;
		}

		// Both sides are reduced to lowercase pinyin initials and match when either contains the
		// other, so keyword initials "ab" match both title initials "abc" and "a".
		keyword = PinyinUtil.toPinyinInitials(keyword).toLowerCase();

		// Results follow the map's iteration order, not the id order.
		for (Program p : programs.values()) {
			// Pre-online programs are left out only when ignorePreOnline is set and the user is
			// not a VIP.
			if (ignorePreOnline && Program.isPreOnline(p) && !UserManager.getInstance().isVip()) {
				continue;
			}

			String py = PinyinUtil.toPinyinInitials(p.getTitle()).toLowerCase();
			if (keyword.contains(py) || py.contains(keyword)) {
				result.add(p);
			}
		}
		return result;
	}

	@JsonIgnore
	public void set(ProgramList programList) {
		if (programList == null || programList.getPrograms() == null || programList.getIds() == null) {
			return;
		}
		synchronized (this) {
			// Takes the other list's map and id list by reference, so later changes to either
			// object show in both.
			this.programs = programList.getPrograms();
			this.ids = programList.getIds();
		}
		// A null lastSetPrograms on the source keeps the current one.
		if (programList.lastSetPrograms != null) {
			this.lastSetPrograms = programList.lastSetPrograms;
		}
	}

	@JsonIgnore
	public void set(List<Program> programs) {
		// A null or empty list returns early and leaves the current contents untouched.
		if (programs == null || programs.size() <= 0) {
			return;
		}
		synchronized (this) {
			this.ids.clear();
			this.programs.clear();
			for (Program p : programs) {
				if (p == null) {
					continue;
				}
				this.ids.add(p.getId());
				this.programs.put(p.getId(), p);
			}
		}
	}

	public void setIds(LinkedList<Integer> ids) {
		this.ids = ids;
	}

	@Deprecated
	public void setLastSetPrograms(List<Program> lastSetPrograms) {
		if (lastSetPrograms != null) {
			this.lastSetPrograms = lastSetPrograms;
		}
	}

	public void setPrograms(Map<Integer, Program> programs) {
		this.programs = programs;
	}

	@JsonIgnore
	public int size() {
		return this.ids.size();
	}

}
