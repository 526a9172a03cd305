package com.priteren.pgw.workbench.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.ByteHexFormatter;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BleRecordDataModelDto;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.ptchart.db.dao.ChartDao;
import com.priteren.pgw.ptchart.model.RefrigerantModel;
import com.priteren.pgw.ptchart.model.RefsValueModel;
import com.priteren.pgw.utils.AppUtils;
import com.priteren.pgw.utils.DeviceInfoUtils;
import com.priteren.pgw.utils.PermissionRuleDialog;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.utils.UuidUtils;
import com.priteren.pgw.utils.VibrationUtils;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.uuid.GattServiceUuids;
import com.smart.ble.service.SmartBluetoothManager;
import com.smart.ble.service.SmartBluetoothService;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseBTActivity implements PermissionRuleDialog.PermissionRuleListener, DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

    private long sMillis = 0;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ListView listView;

    private List<BleRecordDataModelDto> deviceRecords;
    private ChartDao<RefrigerantModel, Integer> pTChartDao;


    private List<String> alarmTexts;
    private StringBuffer alarmBuffer;

    private boolean readingFlag = false;


    private boolean alarmSoundPlayerFlag = false;
    private boolean vibratorStartFlag = false;


    private MaterialDialog alarmDialog;
    private boolean isAlarm = false;

    private MediaPlayer mPlayer;
    private long alarmTime = 0;


    public Object evaluateArgbColor(float fraction, Object startValue, Object endValue) {
        int startA, startR, startG, startB;
        int endA, endR, endG, endB;

        startA = ((int) startValue >> 24) & 0xff;
        startR = ((int) startValue >> 16) & 0xff;
        startG = ((int) startValue >> 8) & 0xff;
        startB = (int) startValue & 0xff;

        endA = ((int) endValue >> 24) & 0xff;
        endR = ((int) endValue >> 16) & 0xff;
        endG = ((int) endValue >> 8) & 0xff;
        endB = (int) endValue & 0xff;

        // Each ARGB channel is interpolated separately and truncated toward zero. Example:
        // 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F. Both values must be Integer, or the
        // cast throws ClassCastException.
        return (startA + (int) ((endA - startA) * fraction)) << 24
                | (startR + (int) ((endR - startR) * fraction)) << 16
                | (startG + (int) ((endG - startG) * fraction)) << 8
                | (startB + (int) (fraction * (endB - startB)));
    }

    private void assignDeviceUuid(BlueToothDataModel blueToothDataModel) {
        byte[] uuid = blueToothDataModel.getmUuid();
        int devInfo = blueToothDataModel.getmDevinfo();
        // Values that are null or not exactly 6 bytes are ignored, and no command is sent.
        if (uuid == null || uuid.length != 6) {
            return;
        }
        byte[] oldPwd1 = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        byte[] oldPwd2 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // A new value is written only when the stored 6-byte value is all 0x00 or all 0xFF, or
        // does not start with 0xAA. An already assigned value is left alone.
        if (Arrays.equals(uuid, oldPwd2) || Arrays.equals(uuid, oldPwd1) || uuid[0] != (byte) 0xAA) {
            Log.i(tag, "set uuid");
            String pwd = DeviceInfoUtils.toPressureUnitId(devInfo);
            byte[] byte_uuid = UuidUtils.hexStringToBytes(pwd);
            Log.e(tag, "byte_uuid -> " + ByteHexFormatter.toSpacedHex(byte_uuid));
            sendDataToDevice(blueToothDataModel, BleDataParser.buildCommand(2, byte_uuid), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                break;
            default:
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(tag, getString(R.string.bluetooth_opened));
                    Toast.makeText(context, getString(R.string.bluetooth_opened), Toast.LENGTH_SHORT).show();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.i(tag, getString(R.string.bluetooth_rejected));
                    Toast.makeText(context, getString(R.string.bluetooth_rejected), Toast.LENGTH_SHORT).show();
                    // A refused request returns before super.onActivityResult. Every other code
                    // and result reaches super.
                    return;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // An open drawer consumes the back press before the exit timer is checked.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
                return true;
            }

            long currentTimeMillis = System.currentTimeMillis();

            // a second back press within two seconds exits the app
            if (currentTimeMillis / 1000 - sMillis > 2) {
                ToastUtils.showToast(getString(R.string.toast_exit));
                sMillis = System.currentTimeMillis() / 1000;
            } else {
                stopService(new Intent(this, SmartBluetoothService.class));
                finish();
                System.exit(0);

            }
        }
        return false;
    }



    @SuppressLint("NewApi")
    private void showAlarmNotification(int sensor_type, int pressureNotificationID, String alarm_state, String device_name, float val, int unit_position) {

        boolean isVibrator = PreferenceUtils.getBoolean(context, "pref_vibrate", true);
        boolean isAlarmSoundPlayer = PreferenceUtils.getBoolean(context, "pref_sound", true);

        String pressure_state = null;
        String ticker = null;
        String pressure_unit_val = null;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent appIntent = new Intent(this, MainActivity_.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The string resource id serves as the request code, and FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for every alarm.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_alert)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_alert))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
        String pressure_unit_name = PressureUnits2.getPressureUnitName(sensor_type, unit_position, MainActivity.this);
        switch (alarm_state) {
            case "low_pressure":
                ticker = getString(R.string.alarm_notification_ticker);
                pressure_state = getString(R.string.alarm_low_alarm);
                pressure_unit_val = device_name + getString(R.string.alarm_notification_low_content) + val + " " + pressure_unit_name;
                break;
            case "high_pressure":
                ticker = getString(R.string.alarm_notification_ticker);
                pressure_state = getString(R.string.alarm_high_alarm);
                pressure_unit_val = device_name + getString(R.string.alarm_notification_high_content) + val + " " + pressure_unit_name;
                break;
            case "no_alarm":
                ticker = getString(R.string.alarm_notification_ticker);
                pressure_state = getString(R.string.alarm_normal_alarm);
                pressure_unit_val = device_name + getString(R.string.alarm_notification_normal_content) + val + " " + pressure_unit_name;
                break;
            // An unknown alarm_state still posts a notification, using placeholder texts.
            default:
                ticker = "TickerText";
                pressure_state = "title";
                pressure_unit_val = "content";
                break;
        }
        builder.setTicker(ticker)
                .setContentTitle(pressure_state)
                .setContentText(pressure_unit_val);


        Notification notification = null;
        // builder.build() exists from API 16. Older releases need getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // Each pressureNotificationID keeps a single notification, replaced on every call with the
        // same ID.
        notificationManager.notify(pressureNotificationID, notification);
        // no new feedback within ten seconds after the alarm dialog was closed
        if ((System.currentTimeMillis() - alarmTime) > (10 * 1000)) {
            startAlarmFeedback(isVibrator, isAlarmSoundPlayer);
        }
    }

    private void startAlarmFeedback(boolean isVibrator, boolean isAlarmSoundPlayer) {
        // vibratorStartFlag and alarmSoundPlayerFlag keep repeated alarms from starting a second
        // vibration or player. Only the dialog's close action resets the vibration flag.
        if (isVibrator && !vibratorStartFlag) {
            long[] pattern = new long[]{1000, 1000, 1000, 1000};
            int repeat = 0;
            VibrationUtils.vibratePattern(this, pattern, repeat);
            vibratorStartFlag = true;
        }

        if (isAlarmSoundPlayer && !alarmSoundPlayerFlag) {
            playAlarmSound();
        }
        // isAlarm keeps at most one alarm dialog open. It is cleared only in the close action.
        if (!isAlarm) {
            alarmDialog = new MaterialDialog.a(context)
                    .a(R.string.dialog_title_alarm_pressure)
                    .d(R.string.dialog_content_alarm)
                    .a(new MaterialDialog.h() {
                        @Override
                        public void a(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The dismissal time feeds the ten-second quiet period checked in
                            // showAlarmNotification. alarmTime starts at 0, so the first alarm
                            // always gives feedback.
                            alarmTime = System.currentTimeMillis();

                            if (vibratorStartFlag) {
                                vibratorStartFlag = false;
                                VibrationUtils.cancelVibration(MainActivity.this);
                            }
                            stopAlarmSound();
                            isAlarm = false;
                            alarmDialog.cancel();
                            // alarmTexts must be non-null here, because clear() is called on it
                            // directly.
                            alarmBuffer = new StringBuffer();
                            alarmTexts.clear();

                        }
                    })
                    .i(R.string.dialog_closed)
                    .a(false)
                    .c();
            isAlarm = true;
        }
    }


    private void playAlarmSound() {
        try {
            Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound_alarm);
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(this, alarmSound);
            mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // The sound loops until stopAlarmSound stops it. The flag is set only after start()
            // succeeds, so a failed attempt is retried on the next alarm.
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
            alarmSoundPlayerFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAlarmSound() {
        if (mPlayer != null) {
            boolean isPlay;
            try {
                // isPlaying throws IllegalStateException on a player in an error or released
                // state. The player is then replaced, and nothing is stopped.
                isPlay = mPlayer.isPlaying();
            } catch (IllegalStateException e) {
                mPlayer = null;
                mPlayer = new MediaPlayer();
                isPlay = false;
            }
            // The player is stopped and released, and the flag cleared, only when it was still
            // playing.
            if (isPlay) {
                mPlayer.stop();
                mPlayer.release();
                alarmSoundPlayerFlag = false;
            }

        }
    }

    /**
     * This cancels every notification of the app, not only the alarm ones.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancelAll();
        }
    }


    @Override
    public void onDataNotify(String address, byte[] data) {
        // Packets are dropped while data is not allowed, and also when parsing yields null. Types
        // other than 51 to 54 are ignored.
        if (!AppUtils.isDataAllowed(this)) {
            return;
        }
        BlueToothDataModel blueToothDataModel = new BlueToothDataModel();
        blueToothDataModel.setMac(address);
        Message message = null;
        blueToothDataModel = parseDeviceData(data, blueToothDataModel);
        if (blueToothDataModel != null) {
            switch (blueToothDataModel.getmAtType()) {
                case 51:
                case 52:
                case 54:
                    message = new Message();
                    message.what = 0;
                    message.obj = blueToothDataModel;
                    handler.sendMessage(message);
                    break;
                case 53:
                    message = new Message();
                    // While readingFlag is set, what keeps the Message default of 0, so a type 53
                    // packet is then handled like the live types above. deviceRecords must be
                    // non-null here.
                    if (!readingFlag) {
                        if (deviceRecords.size() > 0) {
                            message.what = 6;
                        } else {
                            message.what = 5;
                        }
                    }
                    message.obj = blueToothDataModel;
                    Log.i(tag, "readData value-> " + blueToothDataModel.getRecordCount());
                    handler.sendMessage(message);
                    break;
            }
        }
    }


    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, int connectState) {
        Log.i(tag, "onConnectionStateChange called");
        // Disconnect and connect are posted with a one-second delay. Their message codes 102 and
        // 101 are shared with the adapter-off branch below.
        if (connectState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(tag, "Disconnected from GATT server.");
            Message message = new Message();
            message.what = 102;
            handler.sendMessageDelayed(message, 1000);
        } else if (connectState == BluetoothProfile.STATE_CONNECTING) {
            Log.i(tag, "Connecting to GATT server.");
        } else if (connectState == BluetoothProfile.STATE_CONNECTED) {

            Log.i(tag, "Connected to GATT server.");
            Message message = new Message();
            message.what = 101;
            message.obj = bluetoothDevice;
            handler.sendMessageDelayed(message, 1000);
        } else if (connectState == BluetoothProfile.STATE_DISCONNECTING) {
            Log.i(tag, "Disconnecting from GATT server.");
        } else if (connectState == BluetoothAdapter.STATE_TURNING_OFF) {
            Log.i(tag, "Ble close.");
            SmartBluetoothManager.service.closeAllConnections();
            Message message = new Message();
            message.what = 102;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice, int serLen) {
        Log.i(tag, "onServicesDiscovered called,and then you can communicate with this device");
        // If either UUID is missing, the method returns before anything is sent and before 103 is
        // posted.
        if (GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid() == null || GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid() == null) {
            return;
        }
        // Before Lollipop, the calling thread sleeps 300 ms before sending. If that sleep is
        // interrupted, the send is skipped, but 103 is still posted below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SmartBluetoothManager.sendMessage(bluetoothDevice.getAddress(),
                    GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                    GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
            Log.i(tag, "onServicesDiscovered connected and start notify device:" + bluetoothDevice.getAddress());
        } else {
            try {
                Thread.sleep(300);
                SmartBluetoothManager.sendMessage(bluetoothDevice.getAddress(),
                        GattServiceUuids.PROPRIETARY_FCFD_SERVICE.getUuid().toString(),
                        GattServiceUuids.PROPRIETARY_FCFD_SERVICE_ALT.getUuid().toString());
                Log.i(tag, "onServicesDiscovered connected and start notify device:" + bluetoothDevice.getAddress());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Message message = new Message();
        message.what = 103;
        message.obj = bluetoothDevice;
        handler.sendMessageDelayed(message, 200);
    }

    @Override
    public void onScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStop() {

    }

    @Override
    protected void onServiceReady() {

    }
}
