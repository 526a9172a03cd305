/*
 * Holds the state of one Bluetooth device, extending BlueToothModel with values decoded from
 * device packets: raw two-byte pressure and temperature arrays, sign and unit codes, status flags,
 * alarm thresholds and downloaded records. Each constructor fills only the fields of one packet
 * kind, or copies an existing BlueToothModel. Fields a constructor does not set keep Java defaults
 * or the initial values declared at the bottom. getPressure and getTemperature rebuild a float
 * from the byte arrays on each call, round it by unit, apply the sign, and write the result back
 * into the float fields they return.
 */
package com.priteren.pgw.ble.model;

import android.content.Context;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.utils.ModelCodec;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.smart.ble.util.ByteUtils;

import java.io.Serializable;
import java.util.List;

public class BlueToothDataModel extends BlueToothModel implements Serializable{



    public BlueToothDataModel() {
    }

    /**
     * Copies the identity fields of a stored device and adds per-device display settings from
     * preferences. mac must be assigned before the preference reads because both keys are built
     * from it, so mac "AA" reads "AA_subview" and "AA_subview_temperature". Missing keys give
     * empty strings.
     */
    public BlueToothDataModel(Context context, BlueToothModel model) {
        this.id = model.getId();
        this.mac = model.getMac();
        this.lasttime = model.getLasttime();
        this.createtime = model.getCreatetime();
        this.name = model.getName();
        this.type = model.getType();
        this.deviceUUID = model.getDeviceUUID();
        this.deviceInfo = model.getDeviceInfo();
        this.account = model.getAccount();
        this.add_to_workBench = model.getAdd_to_workBench();
        this.subview_item = PreferenceUtils.getString(context,mac+"_subview","");
        this.subview_item_temperature = PreferenceUtils.getString(context,mac+"_subview_temperature","");
        // mDevinfo, which getPressure branches on, is derived from the deviceInfo copied above, so
        // this line must follow that assignment.
        this.mDevinfo = ModelCodec.getModelCode(this.deviceInfo);
    }

    /**
     * Minimal model for a device known only by address and name; every decoded field keeps its
     * default, including 0 for mMotorStatus and -1 for mEstimatedFinishTime.
     */
    public BlueToothDataModel(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /**
     * Settings packet: battery, auto-shutdown, status, clear state and read interval. The pressure
     * and temperature arrays stay null, so getPressure and getTemperature work from the stored
     * floats.
     */
    public BlueToothDataModel(byte[] mUuid, int mAtType, int mBattery, int mAutoShutdown, int mAutoShutdownTime,
                              int mDeviceStatus, int mCleanAllStatus, int mIntervalTime) {
        this.mUuid = mUuid;
        this.mAtType = mAtType;
        this.mBattery = mBattery;
        this.mAutoShutdown = mAutoShutdown;
        this.mAutoShutdownTime = mAutoShutdownTime;
        this.mDeviceStatus = mDeviceStatus;
        this.mCleanAllStatus = mCleanAllStatus;
        this.mIntervalTime = mIntervalTime;
    }

    /**
     * The same settings as the eight-argument form, plus five alarm thresholds kept as raw byte
     * arrays and not decoded here.
     */
    public BlueToothDataModel(byte[] mUuid, int mAtType, int mBattery, int mAutoShutdown, int mAutoShutdownTime,
                              int mDeviceStatus, int mCleanAllStatus, int mIntervalTime, byte[] mAlarmPressure,
                              byte[] mAlarmOilTemperHigh, byte[] mAlarmOilTemperLow, byte[] mAlarmShellTemperHigh,
                              byte[] mAlarmShellTemperLow) {
        this.mUuid = mUuid;
        this.mAtType = mAtType;
        this.mBattery = mBattery;
        this.mAutoShutdown = mAutoShutdown;
        this.mAutoShutdownTime = mAutoShutdownTime;
        this.mDeviceStatus = mDeviceStatus;
        this.mCleanAllStatus = mCleanAllStatus;
        this.mIntervalTime = mIntervalTime;
        this.mAlarmPressure = mAlarmPressure;
        this.mAlarmOilTemperHigh = mAlarmOilTemperHigh;
        this.mAlarmOilTemperLow = mAlarmOilTemperLow;
        this.mAlarmShellTemperHigh = mAlarmShellTemperHigh;
        this.mAlarmShellTemperLow = mAlarmShellTemperLow;
    }

    /**
     * Live reading: pressure and temperature arrive as raw byte arrays with separate sign and unit
     * codes, which getPressure and getTemperature decode later.
     */
    public BlueToothDataModel(byte[] mUuid, int mAtType, int mDevinfo, int mPreSymbol, byte[] mPressure,
                              int mPressureUnit, int mDeviceStatus, byte[] bs, int mTemperSymbol, byte[] mTemperature,
                              int mTemperUnit) {
        this.mUuid = mUuid;
        this.mAtType = mAtType;
        this.mDevinfo = mDevinfo;
        this.mPreSymbol = mPreSymbol;
        this.mPressure = mPressure;
        this.mPressureUnit = mPressureUnit;
        this.mDeviceStatus = mDeviceStatus;
        this.mTemperSymbol = mTemperSymbol;
        this.mTemperature = mTemperature;
        this.mTemperUnit = mTemperUnit;
    }

    /**
     * Extended live reading that adds motor, oil and shell temperature, extraction, leakage, log,
     * hold time, estimated finish and SVP alarm states. It also sets decimalCount, which
     * getPressure uses only for device code 96.
     */
    public BlueToothDataModel(byte[] mUuid, int mAtType, int mDevinfo, int mPreSymbol, byte[] mPressure,
                              int mPressureUnit, int mDeviceStatus, byte[] bs, int mTemperSymbol, byte[] mTemperature,
                              int mTemperUnit, int mMotorStatus, int mOilTemper, int mShellTemper,
                              int mExtractionStatus, int mLeakageLevel, int mLogStatus, int mHoldTime,
                              int mEstimatedFinishTime, int mSvpAlarm, int decimalCount) {
        this.mUuid = mUuid;
        this.mAtType = mAtType;
        this.mDevinfo = mDevinfo;
        this.mPreSymbol = mPreSymbol;
        this.mPressure = mPressure;
        this.mPressureUnit = mPressureUnit;
        this.mDeviceStatus = mDeviceStatus;
        this.mTemperSymbol = mTemperSymbol;
        this.mTemperature = mTemperature;
        this.mTemperUnit = mTemperUnit;
        this.mMotorStatus = mMotorStatus;
        this.mOilTemper = mOilTemper;
        this.mShellTemper = mShellTemper;
        this.mExtractionStatus = mExtractionStatus;
        this.mLeakageLevel = mLeakageLevel;
        this.mLogStatus = mLogStatus;
        this.mHoldTime = mHoldTime;
        this.mEstimatedFinishTime = mEstimatedFinishTime;
        this.mSvpAlarm = mSvpAlarm;
        this.decimalCount = decimalCount;
    }

    /**
     * Record download: keeps the device's record count and the list of records. The list reference
     * is stored as given.
     */
    public BlueToothDataModel(byte[] mUuid, int mAtType, int recordCount,
                              List<BleRecordDataModelDto> bleRecordDataModelDtos) {
        this.mUuid = mUuid;
        this.mAtType = mAtType;
        this.recordCount = recordCount;
        this.bleRecordDataModelDtos = bleRecordDataModelDtos;
    }

    /**
     * Device clock reply: keeps the device time as text.
     */
    public BlueToothDataModel(byte[] mUuid, int mAtType, String deviceTime) {
        this.mUuid = mUuid;
        this.mAtType = mAtType;
        this.deviceTime = deviceTime;
    }

    public int getmAtType() {
        return mAtType;
    }

    public void setmAtType(int mAtType) {
        this.mAtType = mAtType;
    }

    public byte[] getmUuid() {
        return mUuid;
    }

    public void setmUuid(byte[] mUuid) {
        this.mUuid = mUuid;
    }

    public int getmDevinfo() {
        return mDevinfo;
    }

    public void setmDevinfo(int mDevinfo) {
        this.mDevinfo = mDevinfo;
    }

    public int getmPreSymbol() {
        return mPreSymbol;
    }

    public void setmPreSymbol(int mPreSymbol) {
        this.mPreSymbol = mPreSymbol;
    }

    public byte[] getmPressure() {
        return mPressure;
    }

    public void setmPressure(byte[] mPressure) {
        this.mPressure = mPressure;
    }

    public byte[] getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(byte[] mTemperature) {
        this.mTemperature = mTemperature;
    }

    public int getmPressureUnit() {
        return mPressureUnit;
    }

    public void setmPressureUnit(int mPressureUnit) {
        this.mPressureUnit = mPressureUnit;
    }

    public byte[] getmZeroValue() {
        return mZeroValue;
    }

    public void setmZeroValue(byte[] mZeroValue) {
        this.mZeroValue = mZeroValue;
    }

    public int getmTemperSymbol() {
        return mTemperSymbol;
    }

    public void setmTemperSymbol(int mTemperSymbol) {
        this.mTemperSymbol = mTemperSymbol;
    }

    public int getmTemperUnit() {
        return mTemperUnit;
    }

    public void setmTemperUnit(int mTemperUnit) {
        this.mTemperUnit = mTemperUnit;
    }

    public int getmDeviceStatus() {
        return mDeviceStatus;
    }

    public void setmDeviceStatus(int mDeviceStatus) {
        this.mDeviceStatus = mDeviceStatus;
    }

    public int getmBattery() {
        return mBattery;
    }

    public void setmBattery(int mBattery) {
        this.mBattery = mBattery;
    }

    public int getmAutoShutdown() {
        return mAutoShutdown;
    }

    public void setmAutoShutdown(int mAutoShutdown) {
        this.mAutoShutdown = mAutoShutdown;
    }

    public int getmAutoShutdownTime() {
        return mAutoShutdownTime;
    }

    public void setmAutoShutdownTime(int mAutoShutdownTime) {
        this.mAutoShutdownTime = mAutoShutdownTime;
    }

    /**
     * Decodes the pressure on every call and writes the result back into the pressure field.
     * Repeated calls with the same byte array give the same result; calls without one reprocess
     * whatever the field already holds.
     */
    public float getPressure() {
        byte[] pressureByte = this.getmPressure();
        if (pressureByte != null){
            // Big-endian unsigned pair: bytes 0x01, 0x2C give 1*256 + 44 = 300, so the range is 0
            // to 65535. A null array or one shorter than two bytes is ignored, and the previous
            // pressure is used.
            if (pressureByte.length > 1){
                pressure = ByteUtils.unsignedByteToInt(pressureByte[0])*256 + ByteUtils.unsignedByteToInt(pressureByte[1]);
            }
        }

        int  pressureUnit = this.getmPressureUnit();
        int devInfo = this.getmDevinfo();

        // 65535, the largest two-byte value, is returned untouched, with no rounding or sign. Any
        // smaller value goes through the per-device branches below.
        if (pressure < 65535){
            int preSymbol = this.getmPreSymbol();

            // Codes below 52 include 48 to 51, which get a limit check, and any smaller code. For
            // a smaller code shouldZero stays false, so only rounding and sign apply.
            if(devInfo < 52){
                pressure = PressureUnits2.roundPressureForUnit(devInfo, pressure, pressureUnit);
                // The rounded value is also converted with target code 48, but only to compare it
                // against the limits; the converted value is never returned.
                float mbarPressure = PressureConverter.convertPressure(devInfo, pressure, pressureUnit,48);

                // Codes 48 and 50 exceed their limit when the converted value is above 500, and
                // codes 49 and 51 when it is above 800. An exceeding reading is replaced by 65535
                // and no sign is applied.
                boolean shouldZero = (devInfo == 48 || devInfo == 50) ? (mbarPressure > 500f) :
                        (devInfo == 49 || devInfo == 51) ? (mbarPressure > 800f) : false;

                if (shouldZero) {
                    pressure = 65535f;
                } else {
                    // Sign codes are ASCII: 45 is '-' and negates, so a rounded 12.5 becomes
                    // -12.5. 43 is '+' and leaves the value as it is, and any other code also
                    // leaves it unchanged.
                    if (preSymbol == 45){
                        pressure = 0.0f  - pressure;
                    }else if(preSymbol == 43){
                        pressure = 0.0f  + pressure;
                    }
                }
            }else if (devInfo == 52){
                // Code 52 rounds by unit like the lower codes but skips the limit check.
                pressure = PressureUnits2.roundPressureForUnit(devInfo, pressure, pressureUnit);
                if (preSymbol == 45){
                    pressure = 0.0f  - pressure;
                }else if(preSymbol == 43){
                    pressure = 0.0f  + pressure;
                }

            }else if (devInfo == 96){

                // Code 96 ignores the unit and rounds to decimalCount places. decimalCount comes
                // from the 21-argument constructor or setDecimalCount and is otherwise 0.
                pressure = PressureUnits2.roundToDecimals(pressure, getDecimalCount());

                if (preSymbol == 45){
                    pressure = 0.0f  - pressure;
                }else if(preSymbol == 43){
                    pressure = 0.0f  + pressure;
                }

            }else{
                // For all other codes, sign code 1 is a one-decimal flag, so raw 305 becomes 30.5.
                // Otherwise the value is rounded to a whole number, for example 299.6 to 300.
                // These codes are never negated.
                if (preSymbol == 1) {
                    pressure = pressure / 10f;
                    pressure = Math.round(pressure * 10f) / 10f;
                }else {
                    pressure = Math.round(pressure * 1f) / 1f;
                }
            }
        }


        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public int getmCleanAllStatus() {
        return mCleanAllStatus;
    }

    public void setmCleanAllStatus(int mCleanAllStatus) {
        this.mCleanAllStatus = mCleanAllStatus;
    }

    public int getmIntervalTime() {
        return mIntervalTime;
    }

    public void setmIntervalTime(int mIntervalTime) {
        this.mIntervalTime = mIntervalTime;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public List<BleRecordDataModelDto> getBleRecordDataModelDtos() {
        return bleRecordDataModelDtos;
    }

    public void setBleRecordDataModelDtos(List<BleRecordDataModelDto> bleRecordDataModelDtos) {
        this.bleRecordDataModelDtos = bleRecordDataModelDtos;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * Decodes the temperature the same way and stores it back in the temperature field. There is
     * no 65535 check and no per-device branch: every value is rounded by unit and then signed.
     */
    public float getTemperature() {

        byte[] temperatureByte = this.getmTemperature();

        if (temperatureByte != null){
            if (temperatureByte.length > 1){
                // Same big-endian pair as pressure, so 0x00, 0xFA gives 250. A null or short array
                // leaves the stored temperature as the input.
                temperature = ByteUtils.unsignedByteToInt(temperatureByte[0])*256 + ByteUtils.unsignedByteToInt(temperatureByte[1]);
            }
        }
        int  temperatureUnit = this.getmTemperUnit();

        temperature = TemperatureUnitUtils.roundTemperatureForUnit(temperature, temperatureUnit);
        int temperSymbol = this.getmTemperSymbol();

        // Same ASCII sign codes as pressure: 45 negates, while 43 and any other code keep the
        // value.
        if (temperSymbol == 45){
            temperature = 0.0f  - temperature;
        }else if(temperSymbol == 43){
            temperature = 0.0f  + temperature;
        }

        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getmMotorStatus() {
        return mMotorStatus;
    }

    public void setmMotorStatus(int mMotorStatus) {
        this.mMotorStatus = mMotorStatus;
    }

    public int getmOilTemper() {
        return mOilTemper;
    }

    public void setmOilTemper(int mOilTemper) {
        this.mOilTemper = mOilTemper;
    }

    public int getmShellTemper() {
        return mShellTemper;
    }

    public void setmShellTemper(int mShellTemper) {
        this.mShellTemper = mShellTemper;
    }

    public int getmExtractionStatus() {
        return mExtractionStatus;
    }

    public void setmExtractionStatus(int mExtractionStatus) {
        this.mExtractionStatus = mExtractionStatus;
    }

    public int getmLeakageLevel() {
        return mLeakageLevel;
    }

    public void setmLeakageLevel(int mLeakageLevel) {
        this.mLeakageLevel = mLeakageLevel;
    }

    public byte[] getmAlarmPressure() {
        return mAlarmPressure;
    }

    public void setmAlarmPressure(byte[] mAlarmPressure) {
        this.mAlarmPressure = mAlarmPressure;
    }

    public byte[] getmAlarmOilTemperHigh() {
        return mAlarmOilTemperHigh;
    }

    public void setmAlarmOilTemperHigh(byte[] mAlarmOilTemperHigh) {
        this.mAlarmOilTemperHigh = mAlarmOilTemperHigh;
    }

    public byte[] getmAlarmOilTemperLow() {
        return mAlarmOilTemperLow;
    }

    public void setmAlarmOilTemperLow(byte[] mAlarmOilTemperLow) {
        this.mAlarmOilTemperLow = mAlarmOilTemperLow;
    }

    public byte[] getmAlarmShellTemperHigh() {
        return mAlarmShellTemperHigh;
    }

    public void setmAlarmShellTemperHigh(byte[] mAlarmShellTemperHigh) {
        this.mAlarmShellTemperHigh = mAlarmShellTemperHigh;
    }

    public byte[] getmAlarmShellTemperLow() {
        return mAlarmShellTemperLow;
    }

    public void setmAlarmShellTemperLow(byte[] mAlarmShellTemperLow) {
        this.mAlarmShellTemperLow = mAlarmShellTemperLow;
    }

    public int getmLogStatus() {
        return mLogStatus;
    }

    public void setmLogStatus(int mLogStatus) {
        this.mLogStatus = mLogStatus;
    }

    public int getmHoldTime() {
        return mHoldTime;
    }

    public void setmHoldTime(int mHoldTime) {
        this.mHoldTime = mHoldTime;
    }

    public int getmEstimatedFinishTime() {
        return mEstimatedFinishTime;
    }

    public void setmEstimatedFinishTime(int mEstimatedFinishTime) {
        this.mEstimatedFinishTime = mEstimatedFinishTime;
    }

    public int getmSvpAlarm() {
        return mSvpAlarm;
    }

    public void setmSvpAlarm(int mSvpAlarm) {
        this.mSvpAlarm = mSvpAlarm;
    }

    public int getDecimalCount() {
        return decimalCount;
    }

    public void setDecimalCount(int decimalCount) {
        this.decimalCount = decimalCount;
    }

    private int mAtType;
    private byte[] mUuid;
    /**
     * Device code that getPressure branches on: below 52, exactly 52, 96, or anything else.
     */
    private int mDevinfo;
    /**
     * Read as ASCII 45 or 43 for codes up to 52 and for 96; other devices use 1 as a one-decimal
     * flag.
     */
    private int mPreSymbol; //压力符号位
    /**
     * Two bytes, high byte first, read by getPressure.
     */
    private byte[] mPressure; //压力值
    private int mPressureUnit; //单位
    private byte[] mZeroValue; //静态调零数据
    private int mTemperSymbol;//温度符号位
    private int mTemperUnit;
    private int mDeviceStatus; //设备状态
    private int mBattery; //电量
    private int mAutoShutdown; //自动关机
    private int mAutoShutdownTime; //自动关机时间
    /**
     * Last result of getPressure or the value from setPressure; also the input when mPressure is
     * absent or short.
     */
    private float pressure; //压力
    private byte[] mTemperature; //温度
    /**
     * Plays the same role for getTemperature.
     */
    private float temperature;

    private int mCleanAllStatus; //清空状态
    private int mIntervalTime; //读取数据间隔时间

    private String deviceTime; //设备时间

    private int recordCount;
    /**
     * Set only by the record-list constructor or its setter, and null otherwise.
     */
    private List<BleRecordDataModelDto> bleRecordDataModelDtos;

    /**
     * Stays 0 unless the 21-argument constructor or the setter overwrites it.
     */
    private int mMotorStatus = 0x00; //电机状态

    private int mOilTemper; //环境油温
    private int mShellTemper; //环境接箍框温度

    private int mExtractionStatus; //夹取状态
    private int mLeakageLevel; //泄漏率
    private byte[] mAlarmPressure; //压力报警
    private byte[] mAlarmOilTemperHigh; //油温高高温报警
    private byte[] mAlarmOilTemperLow; //油温低低温报警
    private byte[] mAlarmShellTemperHigh; //接箍框高高温报警
    private byte[] mAlarmShellTemperLow; //接箍框低低温报警

    private int mLogStatus; //日记开启状态

    private int mHoldTime; //保压时间

    /**
     * Stays -1 unless the 21-argument constructor or the setter assigns it, so instances from
     * other packet kinds report -1.
     */
    private int mEstimatedFinishTime = -1; //预计结束时间

    private int mSvpAlarm; //SVP报警

    /**
     * Digits after the decimal point; used only by getPressure for device code 96.
     */
    private int decimalCount;//压力小数点位数


}
