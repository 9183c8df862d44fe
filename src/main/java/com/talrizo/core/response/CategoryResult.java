/*
 * Groups program categories for one response: a single essence category, a single recommend
 * category, and two lists that split the rest into coach and normal categories, each set and read
 * on its own next to the inherited status fields.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.ProgramCategory;

import java.util.List;

public class CategoryResult extends BaseResult {

    private ProgramCategory catEssence;
    private ProgramCategory catRecommend;
    /**
     * The list setters store the passed lists by reference, so later changes to a passed list show
     * through the getters.
     */
    private List<ProgramCategory> catsCoach;
    private List<ProgramCategory> catsNormal;

    public ProgramCategory getCatEssence() {
        return catEssence;
    }

    public ProgramCategory getCatRecommend() {
        return catRecommend;
    }

    public List<ProgramCategory> getCatsCoach() {
        return catsCoach;
    }

    public List<ProgramCategory> getCatsNormal() {
        return catsNormal;
    }

    public void setCatEssence(ProgramCategory catEssence) {
        this.catEssence = catEssence;
    }

    public void setCatRecommend(ProgramCategory catRecommend) {
        this.catRecommend = catRecommend;
    }

    public void setCatsCoach(List<ProgramCategory> catsCoach) {
        this.catsCoach = catsCoach;
    }

    public void setCatsNormal(List<ProgramCategory> catsNormal) {
        this.catsNormal = catsNormal;
    }
}
