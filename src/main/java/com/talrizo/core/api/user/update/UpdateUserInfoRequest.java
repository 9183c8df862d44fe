/*
 * Builds a form request to the updateUserInfo path. fillParams copies every entry of the caller's
 * map into the parameters and then adds a force flag. Unlike in StartupRequest, setForce returns
 * nothing here and cannot be chained.
 */
package com.talrizo.core.api.user.update;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.FormRequest;

import java.util.Map;
import java.util.Set;

/**
 * Updates profile fields of the logged-in user; each entry of the map is sent as its own
 * parameter (avatar, username, gender, train_goal, train_base, train_frequency, s_adcode).
 */
public class UpdateUserInfoRequest extends FormRequest {

    /**
     * Keys become parameter names as given and values their values; the map is stored by
     * reference, not copied.
     */
    private final Map<String, String> fields;
    private boolean force;

    public UpdateUserInfoRequest(Context context, Map<String, String> fields) {
        super(context);
        this.fields = fields;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    public String getPath() {
        return "/updateUserInfo";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        // A null map skips the loop, so only the force flag is sent.
        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                addParam(params, entry.getKey(), entry.getValue());
            }
        }
        // Always added after the map entries; it is false unless setForce(true) was called.
        addParam(params, "force", force);
    }

}
