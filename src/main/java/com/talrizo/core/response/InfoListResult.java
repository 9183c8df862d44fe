/*
 * Holds a list of Info items in a status-carrying result, stored and returned by reference.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Info;

import java.util.List;

public class InfoListResult extends BaseResult {

    private List<Info> infos;

    public InfoListResult() {
    }

    public List<Info> getInfos() {
        return infos;
    }

    public void setInfos(List<Info> infos) {
        this.infos = infos;
    }
}
