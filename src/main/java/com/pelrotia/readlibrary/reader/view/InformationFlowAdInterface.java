/*
 * Callback that shows or hides an ad according to a flag.
 */
package com.pelrotia.readlibrary.reader.view;

public interface InformationFlowAdInterface {
    void showAd(boolean isShow);
}
