/*
 * Listener told when an animation ends, receiving its source object.
 */
package com.pelrotia.readlibrary.reader.view;

public interface OnAnimationEventListener {
    void onAnimationEnd(Object source);
}
