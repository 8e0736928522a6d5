// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API): the library is not served
// by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.github.mikephil.charting.data;

/** One value at an x index; the index pairs the value with the x label at that position. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
