// Stand-in for the Weibo SDK (not served by any registry): the message a share sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    /**
     * Only the web page slot is here; the SDK's message also carries text and image objects.
     */
    public WebpageObject mediaObject;
}
