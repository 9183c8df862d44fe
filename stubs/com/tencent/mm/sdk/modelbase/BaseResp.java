// Stand-in for the WeChat SDK (sign-in, share and billing service, not available here): nothing is sent, no payment is made.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    public abstract int getType();
}
