/*
 * Builds the data set for one export from a chart's records. The constructor settles on a pressure
 * unit and, for some device types, a temperature unit, taken from the chart or from saved
 * preferences. It then walks the records once, converting each valid pressure and temperature into
 * those units and gathering minimum, maximum and average. The results, the time span of the
 * records and the chart's image paths land in fields that the getters expose, and the converted
 * records are the same objects the chart holds, changed in place.
 */
package com.priteren.pgw.reporting.model;

import android.content.Context;

import com.priteren.common_module.prefs.DateUtils;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;
import com.priteren.pgw.utils.TemperatureUnitUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExportDataDtoModel implements Serializable {
    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 设备类型
     */
    private int deviceType;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 压力单位
     */
    private String pressureUnit;

    /**
     * 温度单位
     */
    private String temperatureUnit;

    /**
     * 作业名称
     */
    private String jobName;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 作业开始时间
     */
    private String startTime;

    /**
     * 作业结束时间
     */
    private String endTime;

    /**
     * 压力最小值
     */
    private float miniMumPress;

    /**
     * 压力最大值
     */
    private float maxMumPress;

    /**
     * 压力平均值
     */
    private float averagePress;

    /**
     * 温度最小值
     */
    private float miniMumTemp;

    /**
     * 温度最大值
     */
    private float maxMumTemp;

    /**
     * 温度平均值
     */
    private float averageTemp;

    /**
     * 记录数据列表
     */
    private List<BleRecordDataModelDto> bleRecordDataModelDtos;


    /**
     * 图片列表
     */
    private List<String> chartFiles;

    public ExportDataDtoModel() {

    }

    /**
     * Requires a non-null chartDataModel; the record list may be null or empty, in which case
     * every statistic is 0 and the start and end times stay empty strings.
     */
    public ExportDataDtoModel(Context context, ChartDataModel chartDataModel) {
        float minPress, maxPress, average, tempSum;
        float minTemp, maxTemp, averageT;
        int pressUnit = 0;
        int pressUnitOrigin;
        int tempUnit = chartDataModel.getTemperatureUnit();
        int tempUnitOrigin;
        String startTime = "";
        String endTime = "";

        this.deviceId = chartDataModel.getDeviceId();
        this.deviceType = chartDataModel.getDeviceType();
        this.deviceName = chartDataModel.getName();
        // 选择的压力单位
        pressUnitOrigin = chartDataModel.getPressureUnit();
        // A unit above 0 means the chart carries its own choice, while 0 or below falls back to
        // the saved default.
        if (pressUnitOrigin > 0) {
            pressUnit = pressUnitOrigin;
            this.pressureUnit = PressureUnits2.getPressureUnitName(this.deviceType, pressUnit, context);
        } else {
            // 真空计单位保存键有所不同
            String pressUnitCode = null;
            // Device type 52 keeps its default under a separate preference key, with a different
            // fallback code than other devices.
            if (deviceType == 52) {
                pressUnitCode = PreferenceUtils.getString(context, "pref_default_vacuum_unit", "6");
            } else {
                pressUnitCode = PreferenceUtils.getString(context, "pref_default_pressure_unit", "0");
            }
            // The preference holds the unit as text, and Integer.valueOf throws
            // NumberFormatException if it is not a whole number; mapUnitCode then turns the stored
            // code into the unit for this device type.
            int pressUnitCodeInt = Integer.valueOf(pressUnitCode);
            pressUnit = PressureUnits2.mapUnitCode(this.deviceType, pressUnitCodeInt);
            this.pressureUnit = PressureUnits2.getPressureUnitName(this.deviceType, pressUnit, context);
        }

        // 选择的温度单位
        if (this.deviceType > 49 && this.deviceType < 52) {
            // Only device types 50 and 51 get a temperature unit name; for others temperatureUnit
            // stays null, yet tempUnit still holds the chart's value and is used for the
            // conversions below.
            tempUnitOrigin = chartDataModel.getTemperatureUnit();
            if (tempUnitOrigin > 0) {
                this.temperatureUnit = TemperatureUnitUtils.getTemperatureUnitName(tempUnitOrigin, context);
            } else {
                // 获取默认设置的温度单位索引
                String tempUnitIndex = PreferenceUtils.getString(context, "pref_default_temp_unit", "0");
                // 获取对应的温度单位
                tempUnit = TemperatureUnitUtils.unitIndexToCode(Integer.valueOf(tempUnitIndex));
                // tempUnit was just replaced by the code for the preferred index, so the name and
                // the later conversions both follow the preference.
                this.temperatureUnit = TemperatureUnitUtils.getTemperatureUnitName(tempUnit, context);
            }
        }
        this.jobName = chartDataModel.getJobName();
        // createTime is the moment of export, not the time of any record.
        this.createTime = DateUtils.currentDateTime();

        // 保存单位转换后的数据并算出最大最小 平均值
        List<BleRecordDataModelDto> sourceList = chartDataModel.getBleRecordDataModelDtoList();
        List<BleRecordDataModelDto> perfectList = new ArrayList<>();
        if (sourceList == null || sourceList.size() <= 0) {
            averageT = 0;
            maxTemp = 0;
            minTemp = 0;
            average = 0;
            maxPress = 0;
            minPress = 0;
        } else {
            int presSize = 0;
            int tempSize = 0;
            int size = sourceList.size();
            BleRecordDataModelDto tempModel = sourceList.get(0);
            float firstValue = tempModel.getPressure();
            int recordUnit = tempModel.getPressureUnit();
            // 压力值单位转换
            if (this.deviceType == 96) {
                // Device type 96 converts by units alone, while every other type also passes its
                // device type to the converter.
                minPress = PressureConverter.convertUnit(firstValue, recordUnit, pressUnit);
            } else {
                minPress = PressureConverter.convertPressure(deviceType, firstValue, recordUnit, pressUnit);
            }
            // Min and max start from the first record's converted pressure and are reseeded by the
            // first valid reading in the loop.
            maxPress = minPress;
            // 0代表开始时间
            startTime = sourceList.get(0).getRecordTime();
            // size 代表结束时间
            endTime = sourceList.get(size - 1).getRecordTime();

            // average is a running sum until the division after the loop, and both temperature
            // bounds start at 0 but are overwritten by the first valid reading.
            average = 0;
            tempSum = 0;
            maxTemp = 0;
            minTemp = 0;
            for (int i = 0; i < size; i++) {
                BleRecordDataModelDto tempDtoModel = sourceList.get(i);
                float pressVal = tempDtoModel.getPressure();
                // Readings of 65535 or more skip conversion and statistics and keep their raw
                // value, but the record still stays in the exported list.
                if (pressVal < 65535) {
                    // 压力值达到65535视为无效数据
                    recordUnit = tempDtoModel.getPressureUnit();
                    if (this.deviceType == 96) {
                        pressVal = PressureConverter.convertUnit(pressVal, recordUnit, pressUnit);
                    } else {
                        pressVal = PressureConverter.convertPressure(deviceType, pressVal, recordUnit, pressUnit);
                    }
                    // presSize == 0 marks the first valid reading, which replaces the seed taken
                    // from record 0 even if it is larger; for example, if record 0 reads 65535,
                    // its converted value is the seed and the first valid reading overwrites it.
                    if (presSize == 0 || minPress > pressVal) {
                        minPress = pressVal;
                    }
                    if (presSize == 0 || maxPress < pressVal) {
                        maxPress = pressVal;
                    }
                    average += pressVal;
                    // Writes the converted value back into the record that sourceList also holds,
                    // so the chart's own records change too.
                    tempDtoModel.setPressure(pressVal);
                    presSize++;
                }
                // Runs for every record, valid or not, so all exported records carry the target
                // pressure unit.
                tempDtoModel.setPressureUnit(pressUnit);
                float tempVal = tempDtoModel.getTemperature();
                // Temperatures of 999 or more are handled like invalid pressures: left unconverted
                // and kept out of the statistics.
                if (tempVal < 999) {
                    // 温度单位转换
                    String oldUnit = TemperatureUnitUtils.getTemperatureUnitName(tempDtoModel.getTemperUnit(), context);
                    // The converter works on unit names, so both the record's unit code and the
                    // target code are turned into names first.
                    String newUnit = TemperatureUnitUtils.getTemperatureUnitName(tempUnit, context);
                    tempVal = TemperatureConverter.convertTemperature(context, tempVal, oldUnit, newUnit);
                    // 第一个有效温度值作为最小值和最大值的初始值
                    if (tempSize == 0 || minTemp > tempVal) {
                        minTemp = tempVal;
                    }
                    if (tempSize == 0 || maxTemp < tempVal) {
                        maxTemp = tempVal;
                    }
                    tempSum += tempVal;
                    tempDtoModel.setTemperature(tempVal);
                    tempSize++;
                }
                // As with pressure, every record is relabelled with the target temperature unit.
                tempDtoModel.setTemperUnit(tempUnit);
                perfectList.add(tempDtoModel);
            }
            // Rounds to two decimals: a sum of 30.579 over 2 readings gives 15.2895, times 100 is
            // 1528.95, rounded to 1529, then divided by 100f to give 15.29. With no valid reading
            // the float division 0/0 is NaN and Math.round gives 0, so the average is 0, while min
            // and max keep the seed from record 0.
            average = Math.round(average / presSize * 100) / 100f;
            // Same rounding for temperature; with no valid temperature the result is 0 and both
            // bounds stay 0.
            averageT = Math.round(tempSum / tempSize * 100) / 100f;
        }

        this.startTime = startTime;
        this.endTime = endTime;

        this.miniMumPress = minPress;
        this.maxMumPress = maxPress;
        this.averagePress = average;
        this.miniMumTemp = minTemp;
        this.maxMumTemp = maxTemp;
        this.averageTemp = averageT;
        this.bleRecordDataModelDtos = perfectList;
        // Keeps the chart's list of image paths as given.
        this.chartFiles = chartDataModel.getChartFiles();

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public float getMiniMumPress() {
        return miniMumPress;
    }

    public void setMiniMumPress(float miniMumPress) {
        this.miniMumPress = miniMumPress;
    }

    public float getMaxMumPress() {
        return maxMumPress;
    }

    public void setMaxMumPress(float maxMumPress) {
        this.maxMumPress = maxMumPress;
    }

    public float getAveragePress() {
        return averagePress;
    }

    public void setAveragePress(float averagePress) {
        this.averagePress = averagePress;
    }

    public float getMiniMumTemp() {
        return miniMumTemp;
    }

    public void setMiniMumTemp(float miniMumTemp) {
        this.miniMumTemp = miniMumTemp;
    }

    public float getMaxMumTemp() {
        return maxMumTemp;
    }

    public void setMaxMumTemp(float maxMumTemp) {
        this.maxMumTemp = maxMumTemp;
    }

    public float getAverageTemp() {
        return averageTemp;
    }

    public void setAverageTemp(float averageTemp) {
        this.averageTemp = averageTemp;
    }

    public List<BleRecordDataModelDto> getBleRecordDataModelDtos() {
        return bleRecordDataModelDtos;
    }

    public void setBleRecordDataModelDtos(List<BleRecordDataModelDto> bleRecordDataModelDtos) {
        this.bleRecordDataModelDtos = bleRecordDataModelDtos;
    }

    public List<String> getChartFiles() {
        return chartFiles;
    }

    public void setChartFiles(List<String> chartFiles) {
        this.chartFiles = chartFiles;
    }
}
