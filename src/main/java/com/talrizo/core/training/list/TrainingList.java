/*
 * Response object carrying a list of Training values alongside the fields inherited from
 * BaseResult; the list stays null until set.
 */
package com.talrizo.core.training.list;

import com.talrizo.core.response.BaseResult;
import com.talrizo.core.training.Training;

import java.util.List;

/**
 * 自定义训练.
 *
 */
public class TrainingList extends BaseResult {

	private List<Training> trainings;

	public List<Training> getTrainings() {
		return trainings;
	}
	
	public void setTrainings(List<Training> trainings) {
		this.trainings = trainings;
	}
}
