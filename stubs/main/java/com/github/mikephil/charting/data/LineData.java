// Stand-in for MPAndroidChart (not served by any registry here): the chart's data sets, with the
// members the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets = new ArrayList<>();

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Clears the data sets. */
    public void g() {
        dataSets.clear();
    }

    /** Clears the data sets. */
    public void i() {
        dataSets.clear();
    }

    /** Adds a data set. */
    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    /** Data changed: nothing is cached here. */
    public void notifyDataChanged() {
    }
}
