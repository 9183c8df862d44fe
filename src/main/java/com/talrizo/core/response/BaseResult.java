/*
 * Base of the response classes: holds a status code string, a message, a nullable last-page flag,
 * medals and point data, plus static checks that classify a result by its status. Subclasses add
 * their payload fields and inherit these checks, and the static forms accept null and answer false
 * for it. Setting pointDesc also parses it into pointBean, so the two are filled together.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Achievement;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.PointBean;
import com.talrizo.core.util.JsonUtil;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BaseResult extends BaseModel {

    public static final String STATUS_FAIL = "0";
    public static final String STATUS_INVAILD_TOKEN = "-999";
    public static final String STATUS_REJECT = "-10000";
    public static final String STATUS_SUCCESS = "1";

    public static boolean isReject(BaseResult br) {
        return br != null && STATUS_REJECT.equals(br.getStatus());
    }

    public static boolean isSuccess(BaseResult br) {
        return br != null && br.isSuccess();
    }

    public static boolean isTokenInvaild(BaseResult br) {
        return br != null && br.getStatus() != null && br.getStatus().equals(STATUS_INVAILD_TOKEN);
    }

    /**
     * An explicit last flag wins; only when it is null is the answer guessed from page fill. For
     * example, 20 items with pageSize 20 give true, 15 items give false, and a null list gives
     * false.
     */
    public static boolean hasMore(Boolean last, List list, int pageSize) {
        if (last != null) {
            return !last;
        } else {
            return list != null && list.size() >= pageSize;
        }
    }
    private Boolean last;

    private List<Achievement> medals;

    private String message;

    private PointBean pointBean;

    private String pointDesc;

    protected String status;

    public BaseResult() {
    }


    public BaseResult(String status) {
        this.status = status;
    }

    public List<Achievement> getMedals() {
        return medals;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Left out of Jackson output because the value is derived from pointDesc.
     */
    @JsonIgnore
    public PointBean getPointBean() {
        return pointBean;
    }

	public String getPointDesc() {
		return pointDesc;
	}

	public String getStatus() {
        return status;
    }

    public Boolean isLast() {
        return last;
    }

    /**
     * Hidden from Jackson; true only when status equals STATUS_SUCCESS, so a null status counts as
     * not successful.
     */
    @JsonIgnore
    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(this.status);
    }

    public void setLast(Boolean last) {
        this.last = last;
    }

    public void setMedals(List<Achievement> medals) {
        this.medals = medals;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
        
        // A parse failure is swallowed, which leaves pointDesc set and pointBean holding whatever
        // it held before.
        try {
            this.pointBean = JsonUtil.fromJson(pointDesc, PointBean.class);
        } catch (Exception e) {

        }
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
