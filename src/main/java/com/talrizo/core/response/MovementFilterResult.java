/*
 * Holds a list of Movement entries together with two plain string lists, instrumentCats and
 * partCats, next to the inherited status fields. The three lists are independent and are set
 * separately and kept by reference, and nothing here checks that the category lists match the
 * movements.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Movement;

import java.util.List;

public class MovementFilterResult extends BaseResult {

	private List<String> instrumentCats;

    private List<Movement> movements;

    private List<String> partCats;
	
	public List<String> getInstrumentCats() {
		return instrumentCats;
	}

	public List<Movement> getMovements() {
		return movements;
	}
	
	public List<String> getPartCats() {
		return partCats;
	}

	public void setInstrumentCats(List<String> instrumentCats) {
		this.instrumentCats = instrumentCats;
	}

	public void setMovements(List<Movement> movements) {
		this.movements = movements;
	}
	
	public void setPartCats(List<String> partCats) {
		this.partCats = partCats;
	}

}
