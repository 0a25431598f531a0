// Stand-in for the Tencent QQ SDK (not served by any registry): an error handed to IUiListener.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    /**
     * Only a message is kept; the Tencent SDK's UiError also carries an error code and a detail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
