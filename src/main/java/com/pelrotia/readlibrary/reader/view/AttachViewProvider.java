/*
 * Contract through which an implementer reports whether it is currently visible.
 */
package com.pelrotia.readlibrary.reader.view;

public interface AttachViewProvider {
    boolean isVisible();
}
