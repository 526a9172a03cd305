/*
 * Covers the unit helpers the gauge screens use. It checks the mapping between unit codes and
 * display texts for both gauge types, pressure conversion, per-unit scaling and rounding of raw
 * readings, and parsing entered text back to raw values. It also checks temperature conversion and
 * the bytes sent to set units and intervals. Most helpers take the gauge type as their first
 * argument: 48 for regular gauges and 52 for vacuum gauges.
 */
package com.priteren.pgw.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The unit rules the gauge screens rest on: unit texts and codes, conversions, rounding, command bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unitTextsMapBackToTheirCodes() {
        // regular gauges use codes 48..54, vacuum gauges 48..55; the shown text must map back to the same code
        for (int code = 48; code <= 54; code++) {
            // Every name produced for a code must map back to that same code, or a unit chosen
            // from its label would be saved under a different code.
            assertEquals(code, PressureUnits2.getPressureUnitCode(48, PressureUnits2.getPressureUnitName(48, code, context)));
        }
        for (int code = 48; code <= 55; code++) {
            assertEquals(code, PressureUnits2.getPressureUnitCode(52, PressureUnits2.getPressureUnitName(52, code, context)));
        }
        assertEquals("kg/cm²", PressureUnits2.getPressureUnitName(48, 50, context));
        // The same code 50 shows a different unit text depending on the gauge type.
        assertEquals("psia", PressureUnits2.getPressureUnitName(52, 50, context));
        assertEquals('1', TemperatureUnitUtils.getTemperatureUnitCode(TemperatureConverter.getFahrenheitSymbol(context)));
        assertEquals('0', TemperatureUnitUtils.getTemperatureUnitCode(TemperatureConverter.getCelsiusSymbol(context)));
    }

    @Test
    public void pressureConversionsBetweenUnits() {
        // one atmosphere: 14.696 psi is 101 KPa on a regular gauge; 29.921 inHg is 101.325 kPa on a vacuum gauge
        assertEquals(101f, PressureConverter.convertPressure(48, 14.696f, 48, 53), 0.001f);
        assertEquals(101.325f, PressureConverter.convertPressure(52, 29.921f, 48, 55), 0.001f);
        // the same unit on both sides only rounds
        assertEquals(12.3f, PressureConverter.convertPressure(48, 12.3456f, 48, 48), 0.001f);
    }

    @Test
    public void rawReadingsAreScaledAndRoundedPerUnit() {
        // The raw reading 1234 is scaled per unit: divided by 10 for psi (123.4), by 100 for bar
        // (12.34), and left whole for micron.
        assertEquals(123.4f, PressureUnits2.roundPressureForUnit(48, 1234, 48), 0.0001f); // psi, one decimal
        assertEquals(12.34f, PressureUnits2.roundPressureForUnit(48, 1234, 52), 0.0001f); // bar, two decimals
        assertEquals(123.4f, PressureUnits2.roundPressureForUnit(52, 1234, 53), 0.0001f); // vacuum Pa
        assertEquals(1234f, PressureUnits2.roundPressureForUnit(52, 1234, 54), 0.0001f); // micron
        // A code outside the gauge's range gives 0 rather than an exception.
        assertEquals(0f, PressureUnits2.roundPressureForUnit(48, 1234, 55), 0.0001f); // no regular code 55
        assertEquals(1.23f, PressureRounding.roundForUnit(1.2345f, 48), 0.0001f);
        // an entered value goes back to the raw integer exactly (0.29 * 100 in doubles is just under 29)
        assertEquals(29, PressureUnits2.parsePressureToRaw("0.29", "mbar"));
    }

    @Test
    public void temperatureConversion() {
        String c = TemperatureConverter.getCelsiusSymbol(context);
        String f = TemperatureConverter.getFahrenheitSymbol(context);
        // (100 - 32) × 5/9 = 37.78, which rounds to one decimal as 37.8.
        assertEquals(37.8f, TemperatureConverter.convertTemperature(context, 100f, f, c), 0.0001f);
        assertEquals(212f, TemperatureConverter.convertTemperature(context, 100f, c, f), 0.0001f);
        // -40 is the same on both scales, so converting it gives -40.
        assertEquals(-40f, TemperatureConverter.convertTemperature(context, -40f, f, c), 0.0001f);
    }

    @Test
    public void commandBytesForUnitsAndIntervals() {
        assertArrayEquals(new byte[]{0x30}, BleCommandUtils.getPressureUnitBytes(0));
        assertArrayEquals(new byte[]{0x36}, BleCommandUtils.getPressureUnitBytes(6));
        // The pressure list stops at index 6: index 7 gives 0x00, while the vacuum list covers 7
        // as 0x37.
        assertArrayEquals(new byte[]{0x00}, BleCommandUtils.getPressureUnitBytes(7));
        assertArrayEquals(new byte[]{0x37}, BleCommandUtils.getVacuumUnitBytes(7));
        // Interval bytes start one step higher than unit bytes: index 0 gives 0x31 and index 6
        // gives 0x37.
        assertArrayEquals(new byte[]{0x31}, BleCommandUtils.getIntervalBytes(0));
        assertArrayEquals(new byte[]{0x37}, BleCommandUtils.getIntervalBytes(6));
        // the SVP mapping inverts getUnitIndexFromKeyCode
        for (int index = 1; index <= 6; index++) {
            // The round trip over indexes 1 to 6 catches any entry in one mapping that drifts from
            // the other.
            assertEquals(index, PressureUnits2.getUnitIndexFromKeyCode(BleCommandUtils.getUnitBytesC(index)[0]));
        }
    }
}
