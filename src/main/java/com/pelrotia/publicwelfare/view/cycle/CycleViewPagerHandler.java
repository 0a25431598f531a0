/*
 * Handler subclass that only keeps a Context and adds no message handling.
 */
package com.pelrotia.publicwelfare.view.cycle;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
    Context context;

    public CycleViewPagerHandler(Context context) {
        this.context = context;
    }
}
