package com.priteren.pgw.workbench.activity;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anim.view.ViewTransformer;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.prefs.ResourceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.model.BleDataParser;
import com.priteren.pgw.ble.model.BlueToothDataModel;
import com.priteren.pgw.heatandcool.activity.HeatCoolActivity_;
import com.priteren.pgw.ptchart.activity.PTChartActivity_;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.BleCommandUtils;
import com.priteren.pgw.utils.PermissionRuleDialog;
import com.priteren.pgw.utils.PressureConverter;
import com.priteren.pgw.utils.PressureUnits2;
import com.priteren.pgw.utils.TemperatureConverter;
import com.priteren.pgw.utils.TemperatureUnitUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.widget.MySwipeLayout;
import com.priteren.pgw.workbench.activity.base.BaseBTActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.joanzapata.iconify.widget.IconTextView;
import com.smart.ble.callback.DeviceDisconnectListener;
import com.smart.ble.callback.DeviceFoundListener;
import com.smart.ble.callback.NotifyDataListener;
import com.smart.ble.callback.ScanListener;
import com.smart.ble.service.SmartBluetoothManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main screen that lists Bluetooth devices and their subviews; it listens for device discovery,
 * notifications, scan events and disconnects.
 */
public class MainActivity extends BaseBTActivity implements PermissionRuleDialog.PermissionRuleListener,
        DeviceFoundListener, NotifyDataListener, ScanListener, DeviceDisconnectListener {

	NavigationView navigationView;
	ListView listView;
	private List<BlueToothDataModel> deviceList;

	/**
	 * Builds the subviews for the device at position in deviceList inside subviewContainer.
	 * position must be a valid index, because the device is read before anything else. singleClick
	 * only decides whether the rate-of-change subview is cleared and its baseline set up.
	 */
	private void fillSubviews(boolean singleClick, final LinearLayout subviewContainer,final int position){
		final BlueToothDataModel deviceData=deviceList.get(position);
		String subview;
		String elements[] ;
		final int type=deviceData.getType();
		String mac = deviceData.getMac();
		// Type 2 entries read their settings under their address minus the last three characters.
		// For example, a 20-character address becomes its first 17 characters. That address must
		// therefore be at least three characters long, or substring throws.
		if(type==2){//如果是第二个设备，那么获取subview_temperature的值显示在第二个设备上
			mac=mac.substring(0,mac.length()-3);
			subview= PreferenceUtils.getString(this,mac+"_subview_temperature","");
		}else{
			// Type 1 and other types read the subview list under their full address. Both keys
			// hold a comma-separated list of subview codes.
			subview= PreferenceUtils.getString(this,deviceData.getMac()+"_subview","");
		}
		// The fluid settings use mac, which is the shortened address for type 2. So a type 2 entry
		// shows the same refrigerant as the entry whose full address matches it.
		String fluidName=PreferenceUtils.getString(this,mac+"_last_preferred_fluid","");
		// The stored color is passed to Color.parseColor later. It must be a color string that
		// call accepts, or it throws IllegalArgumentException.
		String fluidColor=PreferenceUtils.getString(this,mac+"_last_preferred_fluid_color","#cccccc");
		final boolean fluidHasBubble=PreferenceUtils.getBoolean(this,mac+"_last_preferred_fluid_has_bubble",false);
		// Devices 0x31 and 0x33 show subcooling (SC), all others superheat (SH)
		final boolean ef=deviceData.getmDevinfo()==0x31||deviceData.getmDevinfo()==0x33;
		// Only a value that contains a comma is parsed. An empty value, or one with a single code
		// and no comma, takes the else branch and clears every subview from the container.
		if(!TextUtils.isEmpty(subview) && subview.contains(",")){
			elements = subview.split(",");
			// Views are appended in the order their codes first appear. Each subview is looked up
			// by id before it is inflated, so a repeated code or a repeated call reuses the
			// existing view and only re-registers its listeners. This path never removes a view
			// whose code has left the list.
			for (final String s : elements) {
				LinearLayout.LayoutParams layoutParams =
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = new View(context);
				final int deviceInfo = deviceData.getmDevinfo();
				// Devices 0x34 and 0x60 use their own, shorter numbering of subviews
				if (deviceInfo != 0x34 && deviceInfo != 0x60) {
					switch (s) {
						case "0":
							MySwipeLayout swipeMinPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_min_pressure);
							if (swipeMinPresure == null) {
								view = inflater.inflate(R.layout.subview_swip_min, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeMinPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_min_pressure);
							}
							// Drag From Right
							swipeMinPresure.addDragEdge(MySwipeLayout.DragEdge.Right, swipeMinPresure.findViewWithTag("MIN"));
							// As the delete area is revealed, the delete icon slides toward the
							// middle and grows. The background fades from light gray to dark. The
							// same animation is repeated for every subview below.
							swipeMinPresure.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener(){
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									// Offset is half the view height minus half the icon height.
									// For example, a 100 px row with a 40 px icon gives 30 px, so
									// at fraction 0.4 the icon moves 12 px.
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									// Scale starts at 0.6 when closed. At fraction 0.4 it reaches
									// 1.0, and when fully open it reaches 1.6.
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							// The code and the array of all codes are handed to the delete dialog.
							// The dialog gets this exact list as it was when these views were
							// built.
							final String s1 =s;
							final String[] subviewarray = elements;
							swipeMinPresure.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s1,subviewarray,deviceData,position,subviewContainer);
								}
							});

							final TextView valueView = (TextView) swipeMinPresure.findViewById(R.id.tv_min_pressure);
							final TextView unitView = (TextView) swipeMinPresure.findViewById(R.id.tv_min_pressureUnit);
							IconTextView refresh = (IconTextView) swipeMinPresure.findViewById(R.id.itv_min_refresh);
							refresh.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String mac = deviceData.getMac();
									// Type 2 resets the stored value under the shortened address,
									// so a reset here also clears the value kept for the entry
									// sharing that prefix.
									if(type==2){
										mac = mac.substring(0,mac.length()-3);
									}
									// Only type 1 resets the pressure minimum. Every other type
									// resets the temperature minimum.
									if(type==1){
										// 999999 is above every reading this screen treats as
										// valid (pressure below 65535, temperature at most 999).
										// The text shows "---" until a new value is written.
										PreferenceUtils.putFloat(context, mac + "_minPressure", 999999f);
										valueView.setText("---");
										unitView.setText(PressureUnits2.getPressureUnitName(deviceInfo,deviceData.getmPressureUnit(),context));
									}else{
										PreferenceUtils.putFloat(context, mac + "_minTemperature", 999999f);
										valueView.setText("---");
										unitView.setText(TemperatureUnitUtils.getTemperatureUnitName(deviceData.getmTemperUnit(), context));
									}
								}
							});
							break;
						case "1":
							MySwipeLayout swipeMaxPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_max_pressure);
							if (swipeMaxPresure == null) {
								view = inflater.inflate(R.layout.subview_swip_max, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeMaxPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_max_pressure);
							}
							// Drag From Right
							swipeMaxPresure.addDragEdge(MySwipeLayout.DragEdge.Right, swipeMaxPresure.findViewWithTag("MAX"));
							swipeMaxPresure.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final String s2 =s;
							final String[] subviewarray2 = elements;
							swipeMaxPresure.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s2.toString(),subviewarray2,deviceData,position,subviewContainer);
								}
							});
							final TextView valueView2 = (TextView) swipeMaxPresure.findViewById(R.id.tv_max_pressure);
							final TextView unitView2 = (TextView) swipeMaxPresure.findViewById(R.id.tv_max_pressureUnit);
							IconTextView refresh2 = (IconTextView) swipeMaxPresure.findViewById(R.id.itv_max_refresh);
							refresh2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v){
									String mac=deviceData.getMac();
									if(type==2){
										mac = mac.substring(0,mac.length()-3);
									}
									if(type==1){
										// -99999 is the low counterpart of the minimum reset. The
										// key follows the same type rules as the minimum.
										PreferenceUtils.putFloat(context,mac+"_maxPressure",-99999f);
										valueView2.setText("---");
										unitView2.setText(PressureUnits2.getPressureUnitName(deviceInfo,deviceData.getmPressureUnit(),context));
									}else{
										PreferenceUtils.putFloat(context,mac+"_maxTemperature",-99999f);
										valueView2.setText("---");
										unitView2.setText(TemperatureUnitUtils.getTemperatureUnitName(deviceData.getmTemperUnit(),context));
									}
								}
							});
							break;
						case "2":
							MySwipeLayout swipeHoldPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_hold_pressure);
							if (swipeHoldPresure == null) {
								view = inflater.inflate(R.layout.subview_swip_hold, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeHoldPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_hold_pressure);
							}
							// Drag From Right
							swipeHoldPresure.addDragEdge(MySwipeLayout.DragEdge.Right, swipeHoldPresure.findViewWithTag("HOLD"));
							swipeHoldPresure.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final String s3 =s;
							final String[] subviewarray3 = elements;
							swipeHoldPresure.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s3.toString(),subviewarray3,deviceData,position,subviewContainer);
								}
							});
							break;
						case "3":
							MySwipeLayout swipeTimer = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_timer);
							if (swipeTimer == null) {
								view = inflater.inflate(R.layout.subview_swip_timer, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeTimer = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_timer);
							}
							// Drag From Right
							swipeTimer.addDragEdge(MySwipeLayout.DragEdge.Right, swipeTimer.findViewWithTag("TIMER"));
							swipeTimer.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final String s4 =s;
							final String[] subviewarray4 = elements;
							swipeTimer.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s4.toString(),subviewarray4,deviceData,position,subviewContainer);
								}
							});

							TextView timer = (TextView) swipeTimer.findViewById(R.id.tv_timer);
							// A timer text longer than 4 characters gets the smaller size. For
							// example, "00:00" has 5 characters, so it is drawn at 16.
							if (timer.getText().toString().length() > 4) {
								timer.setTextSize(16);
							} else {
								timer.setTextSize(18);
							}
							final IconTextView reset = (IconTextView) swipeTimer.findViewById(R.id.itv_time_refresh);
							final IconTextView start = (IconTextView) swipeTimer.findViewById(R.id.itv_time_start);
							final IconTextView pause = (IconTextView) swipeTimer.findViewById(R.id.itv_time_pause);
							final Chronometer chronometer = (Chronometer) swipeTimer.findViewById(R.id.timer);
							reset.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pause.setVisibility(View.GONE);
									start.setVisibility(View.VISIBLE);
									// Setting the base to now makes the display read zero.
									// Stopping it keeps the display at zero until start is
									// pressed.
									chronometer.setBase(SystemClock.elapsedRealtime());
									chronometer.stop();
								}
							});
							start.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									start.setVisibility(View.GONE);
									pause.setVisibility(View.VISIBLE);
									// A Chronometer measures from its base and keeps running
									// against it while stopped. Rebuilding the base from the shown
									// text keeps the paused time out of the count.
									chronometer.setBase(computeStartTime(chronometer.getText().toString()));
									chronometer.start();
								}
							});
							pause.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pause.setVisibility(View.GONE);
									start.setVisibility(View.VISIBLE);
									chronometer.stop();
								}
							});
							break;
						case "4":
							MySwipeLayout swipeAlt = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_alt);
							if (swipeAlt == null) {
								view = inflater.inflate(R.layout.subview_swip_alt, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeAlt = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_alt);
							}
							// Drag From Right
							swipeAlt.addDragEdge(MySwipeLayout.DragEdge.Right, swipeAlt.findViewWithTag("ALT"));
							swipeAlt.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View vR29 = swipeAlt.findViewById(R.id.bottom_wrapper_child1);
							final String s5 =s;
							final String[] subviewarray5 = elements;
							vR29.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s5.toString(),subviewarray5,deviceData,position,subviewContainer);
								}
							});
							// The value and unit views are searched in the whole container, not
							// only inside swipeAlt.
							final TextView pressure = (TextView)subviewContainer.findViewById(R.id.tv_alt_pressure);
							final TextView unit = (TextView)subviewContainer.findViewById(R.id.tv_alt_pressureUnit);
							swipeAlt.getSurfaceView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Type 1 offers pressure units. Every other type offers temperature
							// units.
							if(type==1){
								String sPressureUnit = unit.getText().toString();
								final int aa = PressureUnits2.getPressureUnitCode(deviceInfo,sPressureUnit);
								// The dialog preselects the list index of the currently shown
								// unit. The chosen list position is mapped back to a unit code
								// below.
								int checkIndex=PressureUnits2.mapUnitIndexOneToSix(aa);
								new MaterialDialog.Builder(context)
										.a(R.string.dialog_pick_unit_title).f(R.array.select_presUnit_items)
										.h(R.color.colorPrimary).a(new Integer[]{}).itemsCallbackSingleChoice(
										//此处checkIndex 是单位的位置
										checkIndex, new MaterialDialog.ListCallbackSingleChoice() {
											@Override
											public boolean onSelection(MaterialDialog dialog, View itemView, int position,
															 CharSequence text) {
												unit.setText(text);
												final int mapPosition = PressureUnits2.mapUnitCode(deviceInfo,position);
												// A pressure at or above 65535 is not converted and
												// is shown as dashes.
												if(deviceData.getPressure()>=65535){
													pressure.setText("--");
												}else{
													// The value is converted from the device's own unit
													// into the chosen one, but the device's unit setting
													// is not changed.
													float celsius = PressureConverter.convertPressure(deviceInfo,deviceData.getPressure(),deviceData.getmPressureUnit(),mapPosition);
													pressure.setText(celsius+"");
												}
												// The chosen unit is stored under the full address,
												// both as label text and as unit code.
												PreferenceUtils.putString(context,deviceData.getMac()+"_altPressureUnitString",text.toString());
												PreferenceUtils.putInt(context,deviceData.getMac()+"_altPressureUnitInt",mapPosition);
												return false;
											}
										}).i(R.string.dialog_sure).c();
							}else{
								String sTemperatureUnit = unit.getText().toString();
								int unitCode=TemperatureUnitUtils.getTemperatureUnitCode(sTemperatureUnit);
								int checkIndex=TemperatureUnitUtils.unitCodeToIndex(unitCode);
								new MaterialDialog.Builder(context)
										.a(R.string.dialog_pick_unit_title).f(R.array.select_tempUnit_items)
										.h(R.color.colorPrimary).a(new Integer[]{}).itemsCallbackSingleChoice(
										//此处checkIndex 是单位的位置
										checkIndex, new MaterialDialog.ListCallbackSingleChoice() {
											@Override
											public boolean onSelection(MaterialDialog dialog, View itemView, int position,
															 CharSequence text) {
												unit.setText(text);
												int mapPosition = TemperatureUnitUtils.unitIndexToCode(position);
												// A temperature above 999 is not converted and is
												// shown as dashes.
												if(deviceData.getTemperature()>999){
													pressure.setText("---");
												}else{
													float celsius = TemperatureConverter.convertTemperature(context,deviceData.getTemperature(),
															TemperatureUnitUtils.getTemperatureUnitName(deviceData.getmTemperUnit(),context),
															text.toString());//温度单位转换
													pressure.setText(celsius+"");
												}
												String mac = deviceData.getMac();
												// The temperature unit is always stored under the
												// address minus its last three characters, whatever
												// the type. This matches how type 2 entries are
												// keyed.
												String temp=mac.substring(0,mac.length()-3);
												PreferenceUtils.putString(context,temp+"_altTemperatureUnitString",text.toString());
												PreferenceUtils.putInt(context,temp+"_altTemperatureUnitInt",mapPosition);
												return false;
											}
										}).i(R.string.dialog_sure).c();
							}
						}
					});
						break;
						case "5":
							MySwipeLayout swipeRoc = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_roc);
							if (swipeRoc == null) {
								view = inflater.inflate(R.layout.subview_swip_roc, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeRoc = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_roc);
							}
							// Drag From Right
							swipeRoc.addDragEdge(MySwipeLayout.DragEdge.Right, swipeRoc.findViewWithTag("ROC"));
							swipeRoc.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View viewR = swipeRoc.findViewById(R.id.bottom_wrapper_child1);
							final String s6 =s;
							final String[] subviewarray6 = elements;
							viewR.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The device is read again at click time. The dialog therefore
									// gets whatever entry occupies position when tapped, not the
									// one used to build the view.
									BlueToothDataModel  deviceDate = deviceList.get(position);
									showDeleteSubviewDialog(s6.toString(),subviewarray6,deviceDate,position,subviewContainer);
								}
							});

							swipeRoc.getSurfaceView().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String mac = deviceData.getMac();
									if(type==2){
										mac = mac.substring(0,mac.length()-3);
									}
									// The trend chart opens only when the (possibly shortened)
									// address is currently connected. Otherwise a toast is shown.
									List<String> mDeviceAddresses = SmartBluetoothManager.getConnectedAddresses();
									if(mDeviceAddresses != null && mDeviceAddresses.size()>0 && mDeviceAddresses.contains(mac)){
										// The screen is opened for the list entry whose full
										// address equals mac. For type 2 that is the entry sharing
										// its prefix. If no entry matches, neither the screen nor
										// the toast appears.
										for(BlueToothDataModel deviceDataModel:deviceList){
											if(deviceDataModel.getMac().equals(mac)){
												Map<String, Object> parMap = new HashMap<String, Object>();
												parMap.put("mac",mac);
												parMap.put("deviceName", deviceDataModel.getName());
												parMap.put("pressUnit", deviceDataModel.getmPressureUnit());
												parMap.put("temperUnit", deviceDataModel.getmTemperUnit());
												ActivityNavigator.startActivity(context, TrendChartActivity_.class, parMap);
												return;
											}
										}

									}else {
										ToastUtils.showToast(getString(R.string.toast_live_trending));
									}
								}
							});
							// On a single click the rate-of-change view is blanked. The arrows are
							// hidden, the text is emptied, and the chart gets empty data with all
							// axes, legend and touch disabled.
							if (singleClick) {
								final IconTextView itv_roc_up = (IconTextView) swipeRoc.findViewById(R.id.itv_roc_up);
								final IconTextView itv_roc_down = (IconTextView) swipeRoc.findViewById(R.id.itv_roc_down);
								TextView tv_roc = (TextView) swipeRoc.findViewById(R.id.tv_roc);
								itv_roc_up.setVisibility(View.GONE);
								itv_roc_down.setVisibility(View.GONE);
								tv_roc.setText("");
								LineChart chart = (LineChart) swipeRoc.findViewById(R.id.chart);
								chart.setDrawGridBackground(false);
								chart.getDescription().setEnabled(false);
								chart.setTouchEnabled(false);
								chart.setDragEnabled(false);
								chart.setScaleEnabled(false);
								chart.setDoubleTapToZoomEnabled(false);
								LineData data = new LineData();
								chart.setData(data);
								chart.getLegend().setEnabled(false);
								chart.getXAxis().setEnabled(false);
								chart.getAxisLeft().setEnabled(false);
								chart.getAxisRight().setEnabled(false);
								chart.invalidate();
								// A baseline is stored only when none exists, since the stored
								// time defaults to 0 and is less than 1. Later calls keep the
								// first timestamps and the zero starting values.
								if (PreferenceUtils.getLong(context, deviceData.getMac() + "_RocTime", 0) < 1) {
									PreferenceUtils.putLong(context, deviceData.getMac() + "_RocTime", System.currentTimeMillis());
									PreferenceUtils.putLong(context, deviceData.getMac() + "_RocTemperatureTime", System.currentTimeMillis());
									PreferenceUtils.putFloat(context, deviceData.getMac() + "_RocPressure", 0f);
									PreferenceUtils.putFloat(context, deviceData.getMac() + "_RocTemperature", 0f);
								}
							}
							break;
						case "6":
							MySwipeLayout swipePt = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_pt);
							if (swipePt == null) {
								view = inflater.inflate(R.layout.subview_swip_pt, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipePt = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_pt);
							}
							// Drag From Right
							swipePt.addDragEdge(MySwipeLayout.DragEdge.Right, swipePt.findViewWithTag("P/T"));
							swipePt.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View vR7 = swipePt.findViewById(R.id.bottom_wrapper_child1);
							final String s7 =s;
							final String[] subviewarray7 = elements;
							vR7.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceDate=deviceList.get(position);
									showDeleteSubviewDialog(s7.toString(),subviewarray7,deviceDate,position,subviewContainer);
								}
							});
							final TextView textRefrigerant = (TextView) swipePt.findViewById(R.id.tv_pt_refrigerant);
							final TextView textTemperature = (TextView) swipePt.findViewById(R.id.tv_pt_temperature);
							final TextView textTemperatureUnit = (TextView) swipePt.findViewById(R.id.tv_pt_temperature_unit);

							swipePt.getSurfaceView().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String mac = deviceData.getMac();
									if(type==2){
										mac = mac.substring(0,mac.length()-3);
									}
									// The P/T chart opens only for a connected address. It
									// receives the type and device info so that screen can tell
									// both entry kinds apart.
									List<String> connectedAddress = new ArrayList<String>();
									connectedAddress = SmartBluetoothManager.getConnectedAddresses();
									boolean isConnected = false;
									if(connectedAddress != null && connectedAddress.contains(mac)){
										isConnected = true;
									}
									if (isConnected){
										Map<String, Object> parMap = new HashMap<String, Object>();
										parMap.put("mac",mac);
										parMap.put("type",type);
										parMap.put("deviceType",deviceData.getmDevinfo());
										ActivityNavigator.startActivity(context, PTChartActivity_.class, parMap);
									} else {
										ToastUtils.showToastResource(R.string.toast_live_trending);
									}
								}
							});
							textRefrigerant.setText(fluidName);
							textRefrigerant.setBackgroundColor(Color.parseColor(fluidColor));
							// Names longer than 5 characters use the smaller size. For example,
							// "R-410A" has 6 characters and is drawn at 16.
							if (fluidName.length() > 5) {
								textRefrigerant.setTextSize(16);
							} else {
								textRefrigerant.setTextSize(20);
							}
							// No value is computed until a real refrigerant is chosen. An empty
							// name or the placeholder text leaves the value views as they are.
							if (!TextUtils.isEmpty(fluidName) && !fluidName.equals(getString(R.string.refrigerant_select))){
								String tempUnit = "";
								float tmpTemperatureValue = 0f;
								float tmpPressureValue = 0f;
								if (type==1) {
									// Values are computed only for mAtType 51. Any other mAtType
									// leaves the views untouched.
									if (deviceData.getmAtType()==51) {
										// Devices 0x32 and 0x33 show temperature in their own
										// unit. Others use the app's default unit setting, which
										// defaults to "0".
										if (deviceData.getmDevinfo() == 0x32 || deviceData.getmDevinfo() == 0x33) {
											tempUnit = TemperatureUnitUtils.getTemperatureUnitName(deviceData.getmTemperUnit(), context);
										} else {
											tempUnit = TemperatureUnitUtils.getTemperatureUnitLabel(PreferenceUtils.getString(context, "pref_default_temp_unit", "0"), context);
										}
										textTemperatureUnit.setText(tempUnit);
										if (deviceData.getPressure() >= 65535) {
											textTemperature.setText("---");
										} else {
											// A pressure of 65535 or more, or one outside the
											// refrigerant's table, shows "---" instead of a
											// computed value.
											if(saturationCalculator.isOutOfTableRange(deviceData.getPressure(),deviceData.getmPressureUnit(),fluidName)){
												textTemperature.setText("---");
											}else {
												// The saturation temperature comes back in Celsius.
												// It is converted only when the display unit differs
												// from the Celsius label.
												tmpTemperatureValue = saturationCalculator.calcTemperatureAtPressure(deviceData.getPressure(), deviceData.getmPressureUnit(), fluidName, fluidHasBubble, ef);
												if (!tempUnit.equals(getString(R.string.temperature_unit_c))) {//判断是否是摄氏度
													tmpTemperatureValue = TemperatureConverter.convertTemperature(this, tmpTemperatureValue, getString(R.string.temperature_unit_c), tempUnit);
												}
												// Locale.CHINA formats with a period and one
												// decimal. For example, 12.34 becomes "12.3".
												textTemperature.setText(String.format(Locale.CHINA, "%.1f", tmpTemperatureValue));
											}
										}
									}
								} else if(type==2){
									// For type 2 the same views show a pressure: the saturation
									// pressure at the measured temperature, in the device's
									// pressure unit.
									if (deviceData.getmAtType()==51) {
										String tempUnit2 = PressureUnits2.getPressureUnitName(deviceInfo,deviceData.getmPressureUnit(),context);
										textTemperatureUnit.setText(tempUnit2);
										// Temperatures above 999 show "---" rather than a computed
										// pressure.
										if (deviceData.getTemperature() > 999f) {
											textTemperature.setText("---");
										} else {
											tmpPressureValue = saturationCalculator.calcPressureAtTemperature(deviceData.getTemperature(), deviceData.getmTemperUnit(), fluidName, fluidHasBubble, ef);
											// The computed pressure is converted from unit code
											// 0x30 into the device's unit. It is shown unrounded.
											tmpPressureValue = PressureConverter.convertPressure(deviceInfo, tmpPressureValue, 0x30, deviceData.getmPressureUnit());
											textTemperature.setText(tmpPressureValue+"");
										}
									}
								}
							}

							break;
						case "7":
							// Code 7 inflates the layout named for SH but looks it up by the SC
							// id. Whether it shows SH or SC is set from ef when a value is
							// computed.
							MySwipeLayout swipeSH = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_sc);
							if (swipeSH == null) {
								view = inflater.inflate(R.layout.subview_swip_sh, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeSH = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_sc);
							}
							// Drag From Right
							swipeSH.addDragEdge(MySwipeLayout.DragEdge.Right, swipeSH.findViewWithTag("SH"));
							swipeSH.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View vR8 = swipeSH.findViewById(R.id.bottom_wrapper_child1);
							final String s8 =s;
							final String[] subviewarray8 = elements;
							vR8.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceData = deviceList.get(position);
									showDeleteSubviewDialog(s8.toString(),subviewarray8,deviceData,position,subviewContainer);
								}
							});
							final TextView t = (TextView) swipeSH.findViewById(R.id.tv_sc_sh_title);
							final TextView textRefrigerant8 = (TextView) swipeSH.findViewById(R.id.tv_sc_refrigerant);
							final TextView textTemperature8 = (TextView) swipeSH.findViewById(R.id.tv_sc_temperature);
							final TextView textTemperatureUnit8 = (TextView) swipeSH.findViewById(R.id.tv_sc_temperature_unit);
							swipeSH.getSurfaceView().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String mac = deviceData.getMac();
									if(type==2){
										mac = mac.substring(0,mac.length()-3);
									}
									List<String> connectedAddress = new ArrayList<String>();
									connectedAddress = SmartBluetoothManager.getConnectedAddresses();
									boolean isConnected = false;
									if(connectedAddress != null && connectedAddress.contains(mac)){
										isConnected = true;
									}
									if (isConnected){
										Map<String, Object> parMap = new HashMap<String, Object>();
										parMap.put("mac",mac);
										parMap.put("deviceType",deviceData.getmDevinfo());
										// The heat/cool screen opens only for a connected address.
										// It receives the device info so it can choose its mode.
										ActivityNavigator.startActivity(context,HeatCoolActivity_.class, parMap);
									} else {
										ToastUtils.showToastResource(R.string.toast_live_trending);
									}
								}
							});
							textRefrigerant8.setText(fluidName);
							textRefrigerant8.setBackgroundColor(Color.parseColor(fluidColor));
							if (fluidName.length() > 5) {
								textRefrigerant8.setTextSize(16);
							} else {
								textRefrigerant8.setTextSize(20);
							}
							// This follows the same fluid, mAtType and 65535 rules as code 6, so
							// the superheat or subcooling value is left blank when they fail.
							if (!TextUtils.isEmpty(fluidName) && !fluidName.equals(getString(R.string.refrigerant_select))) {
								int devinfo = deviceData.getmDevinfo();
								if (deviceData.getmAtType()==51) {
									String defaultTemperatureUnit = "";
									if (devinfo == 0x32 || devinfo == 0x33) {
										defaultTemperatureUnit = TemperatureUnitUtils.getTemperatureUnitName(deviceData.getmTemperUnit(), context);
									} else {
										defaultTemperatureUnit = TemperatureUnitUtils.getTemperatureUnitLabel(PreferenceUtils.getString(context, "pref_default_temp_unit", "0"), context);
									}
									textTemperatureUnit8.setText(defaultTemperatureUnit);
									if (deviceData.getPressure() >= 65535) {
										textTemperature8.setText("---");
									} else {
										String toUnit = defaultTemperatureUnit;
										// Measured line temperature, from the saved default for older devices
										float f8;
										// Devices at or below 0x31 take the line temperature as
										// the stored default_temperature, used as is. Newer
										// devices convert their own reading into the display unit.
										if (devinfo <= 0x31) {
											f8 = PreferenceUtils.getFloat(this, "default_temperature", 0f);
										} else {
											f8 = TemperatureConverter.convertTemperature(this, deviceData.getTemperature(),
													TemperatureUnitUtils.getTemperatureUnitName(deviceData.getmTemperUnit(), context), toUnit);
										}
										// A line temperature of 999 or more is taken as no
										// reading, and the value text is left unchanged.
										if (f8 < 999f) {
											if(saturationCalculator.isOutOfTableRange(deviceData.getPressure(),deviceData.getmPressureUnit(),fluidName)){
												textTemperature8.setText("---");
											}else {
												float pT = saturationCalculator.calcTemperatureAtPressure(deviceData.getPressure(), deviceData.getmPressureUnit(), fluidName, fluidHasBubble, ef);
												String fromUnit = ResourceUtils.getString2(context, R.string.temperature_unit_c);
												// The saturation temperature is converted from
												// Celsius into the same unit as f8, so the
												// difference below is in the display unit.
												float ff = TemperatureConverter.convertTemperature(context, pT, fromUnit, toUnit);
												// Superheat is line minus saturation; for example,
												// 20.0 minus 12.0 gives 8.0. Subcooling is
												// saturation minus line; for example, 40.0 minus
												// 35.0 gives 5.0.
												if(!ef){
													ff = f8-ff;
													t.setText("SH");
												}else{
													ff = ff-f8;
													t.setText("SC");
												}
												textTemperature8.setText(String.format(Locale.CHINA, "%.1f", ff));
											}
										}
									}
								}
							}
							break;
						case "8":
							MySwipeLayout swipeTemp = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_temp);
							if (swipeTemp == null) {
								view = inflater.inflate(R.layout.subview_swip_temp, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeTemp = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_temp);
							}
							// Drag From Right
							swipeTemp.addDragEdge(MySwipeLayout.DragEdge.Right, swipeTemp.findViewWithTag("TEMP"));
							swipeTemp.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv = swipeView.findViewById(R.id.itv_delete);
									int orientation = swipeView.getHeight() / 2 - tv.getHeight() / 2;
									ViewTransformer.setTranslationX(tv, orientation * fraction);
									ViewTransformer.setScaleX(tv, 0.6f + fraction);
									ViewTransformer.setScaleY(tv, 0.6f + fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View vR9 = swipeTemp.findViewById(R.id.bottom_wrapper_child1);
							final String s9 =s;
							final String[] subviewarray9 = elements;
							vR9.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceData = deviceList.get(position);
									showDeleteSubviewDialog(s9.toString(),subviewarray9,deviceData,position,subviewContainer);
								}
							});


							final TextView title = (TextView) swipeTemp.findViewById(R.id.tv_temp_title);
							final TextView temperneture = (TextView) swipeTemp.findViewById(R.id.tv_temp);
							final TextView temperatureUnit = (TextView) swipeTemp.findViewById(R.id.tv_temp_unit);
							String defaultTemperatureUnit = "";
							int devinfo = deviceData.getmDevinfo();
							// Nothing is shown unless mAtType is 51.
							if (deviceData.getmAtType()==51) {
								defaultTemperatureUnit = PreferenceUtils.getString(context, "pref_default_temp_unit", "0");
								defaultTemperatureUnit = TemperatureUnitUtils.getTemperatureUnitLabel(defaultTemperatureUnit, context);
								// For devices at or below 0x31, default_temperature is treated as
								// Celsius and converted into the app's default unit.
								if (devinfo <= 0x31) {
									float value = PreferenceUtils.getFloat(this, "default_temperature", 0f);
									float tmpValue = TemperatureConverter.convertTemperature(context,
											value, ResourceUtils.getString2(context, R.string.temperature_unit_c), defaultTemperatureUnit);//温度单位转换
									temperneture.setText(tmpValue + "");
									temperatureUnit.setText(defaultTemperatureUnit);
								} else {
									// Type 1 shows its own reading in its own unit, replacing the
									// default unit chosen above. Readings above 999 show "---".
									if (type==1) {
										float value = deviceData.getTemperature();
										defaultTemperatureUnit = TemperatureUnitUtils.getTemperatureUnitName(deviceData.getmTemperUnit(), context);
										if (value > 999f) {
											temperneture.setText("---");
										} else {
											temperneture.setText(value + "");
										}
										temperatureUnit.setText(defaultTemperatureUnit);
									} else if(type==2){
										title.setText(R.string.subview_press);
										float value = deviceData.getPressure();
										if (value < 65535f) {
											temperneture.setText(value + "");
										} else {
											temperneture.setText("-OL-");
										}
										temperatureUnit.setText(PressureUnits2.getPressureUnitName(deviceInfo, deviceData.getmPressureUnit(), context));
									}
								}
							}
							break;
						case "9":
							MySwipeLayout swipeSynTime = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_synTime);
							if (swipeSynTime == null) {
								view = inflater.inflate(R.layout.subview_swip_syn_time, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeSynTime = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_synTime);
							}
							// Drag From Right
							swipeSynTime.addDragEdge(MySwipeLayout.DragEdge.Right, swipeSynTime.findViewWithTag("SYNTIME"));
							swipeSynTime.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv = swipeView.findViewById(R.id.itv_delete);
									int orientation = swipeView.getHeight() / 2 - tv.getHeight() / 2;
									ViewTransformer.setTranslationX(tv, orientation * fraction);
									ViewTransformer.setScaleX(tv, 0.6f + fraction);
									ViewTransformer.setScaleY(tv, 0.6f + fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View vR10 = swipeSynTime.findViewById(R.id.bottom_wrapper_child1);
							final String[] subviewarray10 = elements;
							vR10.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceData = deviceList.get(position);
									showDeleteSubviewDialog(s.toString(),subviewarray10,deviceData,position,subviewContainer);
								}
							});

							TextView timer10 = (TextView) swipeSynTime.findViewById(R.id.tv_syntime);
							// Sync-time text longer than 6 characters drops to the smaller size of
							// 12.
							if (timer10.getText().toString().length() > 6) {
								timer10.setTextSize(12);
							} else {
								timer10.setTextSize(18);
							}
							final IconTextView itv_synTime_refresh = (IconTextView) swipeSynTime.findViewById(R.id.itv_synTime_refresh);
							final IconTextView itv_get_time = (IconTextView) swipeSynTime.findViewById(R.id.itv_get_time);

							itv_synTime_refresh.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Both time buttons read the device at click time and send to
									// it. Refresh sends command 6 with this app's device id bytes,
									// and the other sends command 7 with no payload.
									BlueToothDataModel deviceData = deviceList.get(position);
									sendDataToDevice(deviceData, BleDataParser.buildCommand(6, BleCommandUtils.getDeviceIdBytes()), null);
								}
							});
							itv_get_time.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceData = deviceList.get(position);
									sendDataToDevice(deviceData, BleDataParser.buildCommand(7, null), null);
								}
							});
							break;
						default:
							break;
					}
				} else {
					// Devices 0x34 and 0x60 use this numbering. The refresh and unit actions here
					// always work on pressure and always use the full address.
					switch (s) {
						case "0":
							MySwipeLayout swipeMinPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_min_pressure);
							if (swipeMinPresure == null) {
								view = inflater.inflate(R.layout.subview_swip_min, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeMinPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_min_pressure);
							}
							// Drag From Right
							swipeMinPresure.addDragEdge(MySwipeLayout.DragEdge.Right, swipeMinPresure.findViewWithTag("MIN"));
							swipeMinPresure.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener(){
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final String s1 =s;
							final String[] subviewarray = elements;
							swipeMinPresure.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s1,subviewarray,deviceData,position,subviewContainer);
								}
							});

							final TextView valueView = (TextView) swipeMinPresure.findViewById(R.id.tv_min_pressure);
							final TextView unitView = (TextView) swipeMinPresure.findViewById(R.id.tv_min_pressureUnit);
							IconTextView refresh = (IconTextView) swipeMinPresure.findViewById(R.id.itv_min_refresh);
							refresh.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String mac = deviceData.getMac();
									// The reset always targets the pressure minimum under the full
									// address, with no type check.
									PreferenceUtils.putFloat(context, mac + "_minPressure", 999999f);
									valueView.setText("---");
									unitView.setText(PressureUnits2.getPressureUnitName(deviceInfo,deviceData.getmPressureUnit(),context));
								}
							});
							break;
						case "1":
							MySwipeLayout swipeMaxPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_max_pressure);
							if (swipeMaxPresure == null) {
								view = inflater.inflate(R.layout.subview_swip_max, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeMaxPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_max_pressure);
							}
							// Drag From Right
							swipeMaxPresure.addDragEdge(MySwipeLayout.DragEdge.Right, swipeMaxPresure.findViewWithTag("MAX"));
							swipeMaxPresure.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final String s2 =s;
							final String[] subviewarray2 = elements;
							swipeMaxPresure.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s2.toString(),subviewarray2,deviceData,position,subviewContainer);
								}
							});
							final TextView valueView2 = (TextView) swipeMaxPresure.findViewById(R.id.tv_max_pressure);
							final TextView unitView2 = (TextView) swipeMaxPresure.findViewById(R.id.tv_max_pressureUnit);
							IconTextView refresh2 = (IconTextView) swipeMaxPresure.findViewById(R.id.itv_max_refresh);
							refresh2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v){
									String mac=deviceData.getMac();
									// The reset always targets the pressure maximum under the full
									// address.
									PreferenceUtils.putFloat(context,mac+"_maxPressure",-99999f);
									valueView2.setText("---");
									unitView2.setText(PressureUnits2.getPressureUnitName(deviceInfo,deviceData.getmPressureUnit(),context));
								}
							});
							break;
						case "2":
							MySwipeLayout swipeHoldPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_hold_pressure);
							if (swipeHoldPresure == null) {
								view = inflater.inflate(R.layout.subview_swip_hold, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeHoldPresure = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_hold_pressure);
							}
							// Drag From Right
							swipeHoldPresure.addDragEdge(MySwipeLayout.DragEdge.Right, swipeHoldPresure.findViewWithTag("HOLD"));
							swipeHoldPresure.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final String s3 =s;
							final String[] subviewarray3 = elements;
							swipeHoldPresure.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s3.toString(),subviewarray3,deviceData,position,subviewContainer);
								}
							});
							break;
						case "3":
							MySwipeLayout swipeTimer = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_timer);
							if (swipeTimer == null) {
								view = inflater.inflate(R.layout.subview_swip_timer, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeTimer = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_timer);
							}
							// Drag From Right
							swipeTimer.addDragEdge(MySwipeLayout.DragEdge.Right, swipeTimer.findViewWithTag("TIMER"));
							swipeTimer.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final String s4 =s;
							final String[] subviewarray4 = elements;
							swipeTimer.findViewById(R.id.bottom_wrapper_child1).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s4.toString(),subviewarray4,deviceData,position,subviewContainer);
								}
							});

							TextView timer = (TextView) swipeTimer.findViewById(R.id.tv_timer);
							if (timer.getText().toString().length() > 4) {
								timer.setTextSize(16);
							} else {
								timer.setTextSize(18);
							}
							final IconTextView reset = (IconTextView) swipeTimer.findViewById(R.id.itv_time_refresh);
							final IconTextView start = (IconTextView) swipeTimer.findViewById(R.id.itv_time_start);
							final IconTextView pause = (IconTextView) swipeTimer.findViewById(R.id.itv_time_pause);
							final Chronometer chronometer = (Chronometer) swipeTimer.findViewById(R.id.timer);
							reset.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pause.setVisibility(View.GONE);
									start.setVisibility(View.VISIBLE);
									chronometer.setBase(SystemClock.elapsedRealtime());
									chronometer.stop();
								}
							});
							start.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									start.setVisibility(View.GONE);
									pause.setVisibility(View.VISIBLE);
									// As above, the base is rebuilt from the shown text so the
									// paused time is not counted.
									chronometer.setBase(computeStartTime(chronometer.getText().toString()));
									chronometer.start();
								}
							});
							pause.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pause.setVisibility(View.GONE);
									start.setVisibility(View.VISIBLE);
									chronometer.stop();
								}
							});
							break;
						case "4":
							MySwipeLayout swipeAlt = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_alt);
							if (swipeAlt == null) {
								view = inflater.inflate(R.layout.subview_swip_alt, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeAlt = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_alt);
							}
							// Drag From Right
							swipeAlt.addDragEdge(MySwipeLayout.DragEdge.Right, swipeAlt.findViewWithTag("ALT"));
							swipeAlt.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View vR29 = swipeAlt.findViewById(R.id.bottom_wrapper_child1);
							final String s5 =s;
							final String[] subviewarray5 = elements;
							vR29.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteSubviewDialog(s5.toString(),subviewarray5,deviceData,position,subviewContainer);
								}
							});
							final TextView pressure = (TextView)subviewContainer.findViewById(R.id.tv_alt_pressure);
							final TextView unit = (TextView)subviewContainer.findViewById(R.id.tv_alt_pressureUnit);
							swipeAlt.getSurfaceView().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String sPressureUnit = unit.getText().toString();
									// These devices pick from the vacuum unit list. The
									// preselected index comes from mapVacuumUnitIndex rather than
									// the index mapping used for other devices.
									int checkIndex=PressureUnits2.mapVacuumUnitIndex(PressureUnits2.getPressureUnitCode(deviceInfo,sPressureUnit));
									new MaterialDialog.Builder(context)
											.a(R.string.dialog_pick_unit_title).f(R.array.select_vacUnit_items)
											.h(R.color.colorPrimary).a(new Integer[]{}).itemsCallbackSingleChoice(
											//此处checkIndex 是单位的位置
											checkIndex, new MaterialDialog.ListCallbackSingleChoice() {
												@Override
												public boolean onSelection(MaterialDialog dialog, View itemView, int position,
																 CharSequence text) {
													unit.setText(text);
													int mapPosition = PressureUnits2.mapUnitCode(deviceInfo,position);
													// A pressure at or above 65535 shows "---" here, and
													// the chosen unit is stored under the full address.
													if(deviceData.getPressure()>=65535){
														pressure.setText("---");
													}else{
														float convertedPressure = PressureConverter.convertPressure(deviceInfo,deviceData.getPressure(),deviceData.getmPressureUnit(),mapPosition);
														pressure.setText(convertedPressure+"");
													}
													PreferenceUtils.putString(context,deviceData.getMac()+"_altPressureUnitString",text.toString());
													PreferenceUtils.putInt(context,deviceData.getMac()+"_altPressureUnitInt",mapPosition);
													return false;
												}
											}).i(R.string.dialog_sure).c();
								}
							});
							break;
						case "5":
							MySwipeLayout swipeRoc = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_roc);
							if (swipeRoc == null) {
								view = inflater.inflate(R.layout.subview_swip_roc, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeRoc = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_roc);
							}
							// Drag From Right
							swipeRoc.addDragEdge(MySwipeLayout.DragEdge.Right, swipeRoc.findViewWithTag("ROC"));
							swipeRoc.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv=swipeView.findViewById(R.id.itv_delete);
									int orientation=swipeView.getHeight()/2-tv.getHeight()/2;
									ViewTransformer.setTranslationX(tv,orientation*fraction);
									ViewTransformer.setScaleX(tv,0.6f+fraction);
									ViewTransformer.setScaleY(tv,0.6f+fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View viewR = swipeRoc.findViewById(R.id.bottom_wrapper_child1);
							final String s6 =s;
							final String[] subviewarray6 = elements;
							viewR.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel  deviceDate = deviceList.get(position);
									showDeleteSubviewDialog(s6.toString(),subviewarray6,deviceDate,position,subviewContainer);
								}
							});

							swipeRoc.getSurfaceView().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The full address is used here; there is no type 2 shortening
									// in this numbering.
									String mac = deviceData.getMac();
									List<String> mDeviceAddresses = SmartBluetoothManager.getConnectedAddresses();
									if(mDeviceAddresses != null && mDeviceAddresses.size()>0 && mDeviceAddresses.contains(mac)){
										for(BlueToothDataModel deviceDataModel:deviceList){
											if(deviceDataModel.getMac().equals(mac)){
												Map<String, Object> parMap = new HashMap<String, Object>();
												parMap.put("mac",mac);
												parMap.put("deviceName", deviceDataModel.getName());
												parMap.put("pressUnit", deviceDataModel.getmPressureUnit());
												parMap.put("temperUnit", deviceDataModel.getmTemperUnit());
												ActivityNavigator.startActivity(context, TrendChartActivity_.class, parMap);
												return;
											}
										}

									}else {
										ToastUtils.showToast(getString(R.string.toast_live_trending));
									}
								}
							});
							if (singleClick) {
								final IconTextView itv_roc_up = (IconTextView) swipeRoc.findViewById(R.id.itv_roc_up);
								final IconTextView itv_roc_down = (IconTextView) swipeRoc.findViewById(R.id.itv_roc_down);
								TextView tv_roc = (TextView) swipeRoc.findViewById(R.id.tv_roc);
								itv_roc_up.setVisibility(View.GONE);
								itv_roc_down.setVisibility(View.GONE);
								tv_roc.setText("");
								LineChart chart = (LineChart) swipeRoc.findViewById(R.id.chart);
								chart.setDrawGridBackground(false);
								chart.getDescription().setEnabled(false);
								chart.setTouchEnabled(false);
								chart.setDragEnabled(false);
								chart.setScaleEnabled(false);
								chart.setDoubleTapToZoomEnabled(false);
								LineData data = new LineData();
								chart.setData(data);
								chart.getLegend().setEnabled(false);
								chart.getXAxis().setEnabled(false);
								chart.getAxisLeft().setEnabled(false);
								chart.getAxisRight().setEnabled(false);
								chart.invalidate();
								// As above, the rate-of-change baseline is created only once, when
								// no start time is stored.
								if (PreferenceUtils.getLong(context, deviceData.getMac() + "_RocTime", 0) < 1) {
									PreferenceUtils.putLong(context, deviceData.getMac() + "_RocTime", System.currentTimeMillis());
									PreferenceUtils.putLong(context, deviceData.getMac() + "_RocTemperatureTime", System.currentTimeMillis());
									PreferenceUtils.putFloat(context, deviceData.getMac() + "_RocPressure", 0f);
									PreferenceUtils.putFloat(context, deviceData.getMac() + "_RocTemperature", 0f);
								}
							}
							break;
						case "6":
							// Code 6 in this numbering is time sync, which is code 9 in the other
							// numbering. It uses the same views and the same commands 6 and 7.
							MySwipeLayout swipeSynTime = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_synTime);
							if (swipeSynTime == null) {
								view = inflater.inflate(R.layout.subview_swip_syn_time, null);
								view.setLayoutParams(layoutParams);
								subviewContainer.addView(view);
								swipeSynTime = (MySwipeLayout) subviewContainer.findViewById(R.id.sl_synTime);
							}
							// Drag From Right
							swipeSynTime.addDragEdge(MySwipeLayout.DragEdge.Right, swipeSynTime.findViewWithTag("SYNTIME"));
							swipeSynTime.setSwipeListener(R.id.bottom_wrapper_child1, new MySwipeLayout.SwipeListener() {
								@Override
								public void onUpdate(View swipeView, MySwipeLayout.DragEdge edge, float fraction, int offsetPixels) {
									final View tv = swipeView.findViewById(R.id.itv_delete);
									int orientation = swipeView.getHeight() / 2 - tv.getHeight() / 2;
									ViewTransformer.setTranslationX(tv, orientation * fraction);
									ViewTransformer.setScaleX(tv, 0.6f + fraction);
									ViewTransformer.setScaleY(tv, 0.6f + fraction);
									//下面2行，通过动画，实现滑动删除那里逐渐改变背景颜色
									swipeView.setBackgroundColor((Integer) evaluateArgbColor(fraction, Color.parseColor("#dddddd"),
											Color.parseColor("#4C535B")));
								}
							});

							final View vR10 = swipeSynTime.findViewById(R.id.bottom_wrapper_child1);
							final String[] subviewarray10 = elements;
							vR10.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceData = deviceList.get(position);
									showDeleteSubviewDialog(s.toString(),subviewarray10,deviceData,position,subviewContainer);
								}
							});

							TextView timer10 = (TextView) swipeSynTime.findViewById(R.id.tv_syntime);
							if (timer10.getText().toString().length() > 6) {
								timer10.setTextSize(12);
							} else {
								timer10.setTextSize(18);
							}
							final IconTextView itv_synTime_refresh = (IconTextView) swipeSynTime.findViewById(R.id.itv_synTime_refresh);
							final IconTextView itv_get_time = (IconTextView) swipeSynTime.findViewById(R.id.itv_get_time);

							itv_synTime_refresh.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceData = deviceList.get(position);
									sendDataToDevice(deviceData, BleDataParser.buildCommand(6, BleCommandUtils.getDeviceIdBytes()), null);
								}
							});
							itv_get_time.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									BlueToothDataModel deviceData = deviceList.get(position);
									sendDataToDevice(deviceData, BleDataParser.buildCommand(7, null), null);
								}
							});
							break;
						default:
							break;
					}
				}
			}
		}else{
			// An empty list, or one without a comma, removes every subview from this container.
			subviewContainer.removeAllViews();
		}
	}
}
