/*
 * Holds a titled group of program ids parsed from a comma-separated string and shuffles them when
 * type is TYPE_GIVEN_RANDOM (1). Both setIds and setType shuffle for type 1, so with that type the
 * list ends shuffled whichever setter runs last.
 */
package com.talrizo.core.model;

import com.talrizo.core.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramGroup extends BaseModel {
    public static final String CAT_ADVANCE = "进阶课程";
    public static final String CAT_VIP_NEW = "会员新课";
    public static final String CAT_VIP_RECOMMEND = "会员推荐";
    public static final int TYPE_GIVEN_IN_ORDER = 0;
    public static final int TYPE_GIVEN_RANDOM = 1;
    public static final int TYPE_OTHERS_RANDOM = 2;
    private String ids;
    private List<Integer> programIds = new ArrayList();
    private String title;
    private int type;

    public String getIds() {
        return this.ids;
    }

    public List<Integer> getProgramIds() {
        return this.programIds;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public void setIds(String str) {
        this.ids = str;
        // After clear, a parse failure is swallowed, which leaves the list empty while ids keeps
        // the string; every call with type 1 shuffles again, so two calls with the same string can
        // give different orders.
        try {
            this.programIds.clear();
            this.programIds.addAll(CollectionUtil.parseIntList(str, ","));
            if (this.type == 1) {
                Collections.shuffle(this.programIds);
            }
        } catch (Exception e) {
        }
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(int i) {
        this.type = i;
        if (i == 1) {
            try {
                Collections.shuffle(this.programIds);
            } catch (Exception e) {
            }
        }
    }
}
