// Stand-in for the WeChat SDK (sign-in, share and billing service, not available here): nothing is sent, no payment is made.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
}
