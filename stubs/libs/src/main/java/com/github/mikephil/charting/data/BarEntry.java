// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, v2 API): the library is not served
// by any registry reachable here. Only what com.app.jitya calls, written from its call sites.
package com.github.mikephil.charting.data;

/** An Entry meant for bars; the app puts it in pie data sets, where it acts as a plain Entry. */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
