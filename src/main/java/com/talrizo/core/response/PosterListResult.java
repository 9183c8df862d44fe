/*
 * Holds a list of PosterRule entries in a status-carrying result, stored and returned by
 * reference.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.PosterRule;

import java.util.List;

public class PosterListResult extends BaseResult {

    private List<PosterRule> posters;

    public List<PosterRule> getPosters() {
        return posters;
    }

    public void setPosters(List<PosterRule> posters) {
        this.posters = posters;
    }
}
