/*
 * Holds a user's plan settings: goal, gender and several id lists, each kept both as raw text and
 * as a parsed collection. Each string setter stores the text and then rebuilds its collection, so
 * the collections reflect the last setter call. JsonIgnore keeps the parsed forms out of Jackson
 * output, leaving the raw strings as the serialized fields. Comma lists parse to integers, or to
 * longs for autoStTrainings, and programSubjects is read as a JSON list of ProgramGroup.
 */
package com.talrizo.core.model;

import com.talrizo.core.util.CollectionUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserPlanConfig extends BaseModel {

	/**
	 * Values expected in goal; nothing in this class checks them.
	 */
	public static final int GOAL_UNKNOWN = 0;
	public static final int GOAL_JIAN_ZHI = 1;
	public static final int GOAL_SU_XING = 2;
	public static final int GOAL_ZENG_JI = 3;

	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private int id;
	private int goal;
	private int gender;
	private String trainingPlans;
	private String autoPrograms;
	private String autoStTrainings;
	private String freePrograms;
	private String vipPrograms;
	private String ignorePrograms;
	private String programSubjects;
	private Integer autoTpId;

	// Parsed forms of the string fields above, filled by their setters
	@JsonIgnore
	private List<Integer> autoProgramIds = new ArrayList<Integer>();

	@JsonIgnore
	private List<Long> autoStTrainingIds = new ArrayList<Long>();

	@JsonIgnore
	private List<Integer> trainingPlanIds = new ArrayList<Integer>();

	@JsonIgnore
	private List<Integer> freeProgramIds = new ArrayList<Integer>();

	@JsonIgnore
	private List<Integer> vipProgramIds = new ArrayList<Integer>();

	/**
	 * A set, so if ignorePrograms parses to 4, 4 and 9 it holds only 4 and 9.
	 */
	@JsonIgnore
	private Set<Integer> ignoreProgramIds = new HashSet<Integer>();

	@JsonIgnore
	private List<ProgramGroup> programSubjectObjs = new ArrayList<ProgramGroup>();

	/**
	 * These getters return the internal collections themselves, so edits by callers persist until
	 * the matching setter rebuilds them.
	 */
	@JsonIgnore
	public List<Integer> getAutoProgramIds() {
		return autoProgramIds;
	}

	public String getAutoPrograms() {
		return autoPrograms;
	}

	@JsonIgnore
	public List<Long> getAutoStTrainingIds() {
		return autoStTrainingIds;
	}

	public String getAutoStTrainings() {
		return autoStTrainings;
	}

	public Integer getAutoTpId() {
		return autoTpId;
	}

	@JsonIgnore
	public List<Integer> getFreeProgramIds() {
		return freeProgramIds;
	}

	public String getFreePrograms() {
		return freePrograms;
	}

	public int getGender() {
		return gender;
	}

	public int getGoal() {
		return goal;
	}

	public int getId() {
		return id;
	}

	@JsonIgnore
	public Set<Integer> getIgnoreProgramIds() {
		return ignoreProgramIds;
	}

	public String getIgnorePrograms() {
		return ignorePrograms;
	}

	@JsonIgnore
	public List<ProgramGroup> getProgramSubjectObjs() {
		return programSubjectObjs;
	}

	public String getProgramSubjects() {
		return programSubjects;
	}

	@JsonIgnore
	public List<Integer> getTrainingPlanIds() {
		return trainingPlanIds;
	}

	public String getTrainingPlans() {
		return trainingPlans;
	}

	@JsonIgnore
	public List<Integer> getVipProgramIds() {
		return vipProgramIds;
	}

	public String getVipPrograms() {
		return vipPrograms;
	}

	/**
	 * Clearing first makes a repeat call replace the list rather than append to it. If parsing
	 * throws, the exception is swallowed after the clear, leaving the list empty while
	 * autoPrograms still holds the text.
	 */
	public void setAutoPrograms(String autoPrograms) {
		this.autoPrograms = autoPrograms;

		try {
			this.autoProgramIds.clear();
			this.autoProgramIds.addAll(CollectionUtil.parseIntList(autoPrograms, ","));
		} catch (Exception ex) {

		}
	}

	/**
	 * Parses to longs instead of ints, with the same clear-then-fill rule and an empty list on
	 * failure.
	 */
	public void setAutoStTrainings(String autoStTrainings) {
		this.autoStTrainings = autoStTrainings;

		try {
			this.autoStTrainingIds.clear();
			this.autoStTrainingIds.addAll(CollectionUtil.splitToLongs(autoStTrainings,
					","));
		} catch (Exception ex) {

		}
	}

	public void setAutoTpId(Integer autoTpId) {
		this.autoTpId = autoTpId;
	}

	/**
	 * Same clear-then-fill rule as setAutoPrograms.
	 */
	public void setFreePrograms(String freePrograms) {
		this.freePrograms = freePrograms;
		try {
			this.freeProgramIds.clear();
			this.freeProgramIds.addAll(CollectionUtil.parseIntList(freePrograms, ","));
		} catch (Exception ex) {

		}
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Fills a set, so duplicate ids collapse.
	 */
	public void setIgnorePrograms(String ignorePrograms) {
		this.ignorePrograms = ignorePrograms;
		try {
			this.ignoreProgramIds.clear();
			this.ignoreProgramIds.addAll(CollectionUtil
					.parseIntList(ignorePrograms, ","));
		} catch (Exception ex) {
		}
	}

	/**
	 * Deserializes programSubjects as a JSON array of ProgramGroup via JsonUtil. If that throws,
	 * the list stays empty because the clear has already run.
	 */
	public void setProgramSubjects(String programSubjects) {
		this.programSubjects = programSubjects;
		try {
			this.programSubjectObjs.clear();
			this.programSubjectObjs.addAll(JsonUtil.fromJsonToList(
					programSubjects, ProgramGroup.class));
		} catch (Exception ex) {

		}
	}

	/**
	 * Same clear-then-fill rule as setAutoPrograms.
	 */
	public void setTrainingPlans(String trainingPlans) {
		this.trainingPlans = trainingPlans;

		try {
			this.trainingPlanIds.clear();
			this.trainingPlanIds.addAll(CollectionUtil
					.parseIntList(trainingPlans, ","));
		} catch (Exception ex) {

		}
	}

	/**
	 * Same clear-then-fill rule as setAutoPrograms.
	 */
	public void setVipPrograms(String vipPrograms) {
		this.vipPrograms = vipPrograms;
		try {
			this.vipProgramIds.clear();
			this.vipProgramIds.addAll(CollectionUtil
					.parseIntList(vipPrograms, ","));
		} catch (Exception ex) {

		}
	}

}
