/*
 * Callback through which an implementer is asked to show an ad, given a boolean status.
 */
package com.pelrotia.readlibrary.reader.view;

public interface AdInterface {
    void showAd(boolean status);
}
