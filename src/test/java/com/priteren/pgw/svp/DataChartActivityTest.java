package com.priteren.pgw.svp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The data chart plots and lists a saved record of the pump.
 */
@RunWith(RobolectricTestRunner.class)
public class DataChartActivityTest {

    @Test
    public void plotsAndListsTheRecord() {
        ArrayList<BleRecordDataModelDto> data = new ArrayList<>();
        data.add(record("2024-05-01 10:00:00", 500f));
        data.add(record("2024-05-01 10:00:05", 420f));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataChartActivity_.class)
                .putExtra("name", "SVP-7").putExtra("data", data);
        DataChartActivity_ activity = Robolectric.buildActivity(DataChartActivity_.class, intent).setup().get();

        LineDataSet set = (LineDataSet) ((LineChart) activity.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        assertEquals(2, set.getEntryCount());
        assertEquals(420f, set.getEntryForIndex(1).getY(), 0f);
        // the unit comes from the record: code 0x36 on the pump is micron
        ListView list = activity.findViewById(R.id.lv_data);
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_data);
        assertEquals("420.0micron", row.getText().toString());
    }

    private static BleRecordDataModelDto record(String time, float pressure) {
        BleRecordDataModelDto dto = new BleRecordDataModelDto();
        dto.setRecordTime(time);
        dto.setPressure(pressure);
        dto.setPressureUnit(0x36);
        return dto;
    }
}
