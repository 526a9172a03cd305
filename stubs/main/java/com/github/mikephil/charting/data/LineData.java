// Stand-in for MPAndroidChart's LineData, written for this app (a renderer is not rebuilt).
package com.github.mikephil.charting.data;

import android.util.Log;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of one LineChart. The list given to the constructor is kept, not copied, and
 * getDataSets returns that same live list.
 */
public class LineData {

    private static final String LOG_TAG = "LineData";

    /**
     * MPAndroidChart's LineData also keeps data-wide and per-axis y bounds, updated on
     * construction, addDataSet, addEntry and notifyDataChanged; this stub keeps none.
     */
    private List<ILineDataSet> mDataSets;

    public LineData() {
        mDataSets = new ArrayList<ILineDataSet>();
    }

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** null when index is out of range (for example on empty data). */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    public void addDataSet(ILineDataSet d) {
        if (d == null) {
            return;
        }
        mDataSets.add(d);
    }

    /** Appends e to the data set at dataSetIndex; an index out of range is logged and ignored. */
    public void addEntry(Entry e, int dataSetIndex) {
        if (dataSetIndex < 0 || dataSetIndex >= mDataSets.size()) {
            Log.e(LOG_TAG, "Cannot add Entry because dataSetIndex too high or too low.");
            return;
        }
        mDataSets.get(dataSetIndex).addEntry(e);
    }

    /** Entries of all data sets together. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Recomputes every data set's min/max. */
    public void notifyDataChanged() {
        for (ILineDataSet set : mDataSets) {
            set.calcMinMax();
        }
    }

    /** Hands f to every data set present now; sets added later keep their own formatter. */
    public void setValueFormatter(IValueFormatter f) {
        if (f == null) {
            return;
        }
        for (ILineDataSet set : mDataSets) {
            set.setValueFormatter(f);
        }
    }

    /** Removes all data sets. */
    public void clearValues() {
        mDataSets.clear();
        notifyDataChanged();
    }
}
