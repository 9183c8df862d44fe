/*
 * Describes a program category with banner fields and the ids of its programs, held in two forms:
 * the comma-separated programs string and the programIds list. Each setter rebuilds the other
 * form, and the list is kept out of JSON, so the string is the form that travels through
 * serialization.
 */
package com.talrizo.core.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProgramCategory extends BaseModel {
    public static final String CAT_ALL_NAME = "全部";
    private String bannerDesc;
    private String bannerIcon;
    private String bannerUrl;
    private int id;
    private String image;
    private String name;
    private String programs;
    /**
     * Starts as an empty list so that setPrograms can clear it before any setProgramIds call.
     */
    @JsonIgnore
    private List<Integer> programIds = new ArrayList();

    public String getBannerDesc() {
        return this.bannerDesc;
    }

    public String getBannerIcon() {
        return this.bannerIcon;
    }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    public int getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    @JsonIgnore
    public List<Integer> getProgramIds() {
        return this.programIds;
    }

    public String getPrograms() {
        return this.programs;
    }

    public void setBannerDesc(String str) {
        this.bannerDesc = str;
    }

    public void setBannerIcon(String str) {
        this.bannerIcon = str;
    }

    public void setBannerUrl(String str) {
        this.bannerUrl = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setImage(String str) {
        this.image = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    // Keeps the comma-separated programs string in sync with the id list
    @JsonIgnore
    public void setProgramIds(List<Integer> list) {
        // The given list itself is stored, so later setPrograms calls clear and refill the
        // caller's list. Null entries are skipped when joining, e.g. [3, null, 7] gives "3,7", and
        // a null list gives an empty string.
        this.programIds = list;
        StringBuilder stringBuilder = new StringBuilder();
        if (list != null) {
            for (Integer num : list) {
                if (num != null) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append("" + num);
                }
            }
        }
        this.programs = stringBuilder.toString();
    }

    public void setPrograms(String str) {
        this.programs = str;
        // Parsing stops at the first bad token and the exception is swallowed, so "1,x,3" leaves
        // [1] while programs keeps the full string; a null str leaves an empty list, and if
        // programIds was set to null, clear throws and the list stays null.
        try {
            this.programIds.clear();
            if (str != null) {
                String[] split = str.split(",");
                if (split != null && split.length > 0) {
                    for (String part : split) {
                        this.programIds.add(Integer.valueOf(Integer.parseInt(part)));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
