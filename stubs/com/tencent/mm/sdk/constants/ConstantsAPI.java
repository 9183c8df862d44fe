// Stand-in for the WeChat SDK (sign-in, share and billing service, not available here): nothing is sent, no payment is made.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;

    private ConstantsAPI() {
    }
}
