/*
 * Lists refrigerants from the DAO, lets the user mark favorites, and stores the chosen
 * refrigerant's name, color and bubble flag in preferences. checkLanguageChange needs the view
 * fields, so the binding subclass calls it only after they are assigned. It restores the last
 * choice, builds the adapter and loads favorites. loadRefrigerants and updateRefrigerant talk to
 * the DAO and post messages to handler, and onMessage applies the results on the UI thread.
 * Preference keys carry the device mac as a prefix unless the screen was opened from the menu or
 * no mac was passed, so each device keeps its own last choice.
 */
package com.priteren.pgw.ptchart.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.adapter.base.ViewHolder;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.ptchart.db.dao.ChartDao;
import com.priteren.pgw.ptchart.db.dao.ClassDao;
import com.priteren.pgw.ptchart.model.RefrigerantModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择制冷剂 页面
 */
public class RefrigerantSelectActivity extends BaseActivity {

    /**
     * These view fields are assigned by RefrigerantSelectActivity_.onViewChanged and are null
     * before it runs.
     */
    Toolbar toolbar;

    TextView titleView;

    Button favoriteButton, libraryButton;

    TextView colorView;

    TextView selectedRefrigerantText;

    ListView refrigerantList;

    LinearLayout emptyView;

    /**
     * The adapter holds this same list object. onMessage refills it in place rather than replacing
     * it, so the adapter keeps seeing it.
     */
    private List<RefrigerantModel> refrigerants;
    private ChartDao<RefrigerantModel, Integer> dao;
    private BaseListAdapter<RefrigerantModel> adapter;

    private String macAddress;
    /**
     * When nothing is stored, the name falls back to the refrigerant_select_1 placeholder and the
     * color to "#cccccc".
     */
    private String preferredFluid, preferredFluidColor;  //上一次选择的制冷剂及其颜色
    private boolean fromMenu = false;  //是否从菜单进入
    /**
     * It is written into preferences together with the name and color when a row is tapped.
     */
    private boolean hasBubble = false;  //取气泡点的标记



    /**
     * Sets up the toolbar and reads the intent extras. It then shows the stored choice, creates
     * the DAO and adapter, and wires row taps. It ends by starting the favorites query.
     */
    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.title_refrigerant_select), true, titleView);

        Intent extras = getIntent();
        if (extras != null) {
            macAddress = extras.getStringExtra("mac");
            fromMenu = extras.getBooleanExtra("fromMenu", false);
        }
        // Key choice example: with mac "m1" and fromMenu false, the name is read from
        // "m1_last_preferred_fluid". From the menu it is read from
        // "preference_last_preferred_fluid" whatever the mac is.
        if(!fromMenu && !TextUtils.isEmpty(macAddress)) {
            preferredFluid = PreferenceUtils.getString(this, macAddress + "_last_preferred_fluid", null);
            preferredFluidColor = PreferenceUtils.getString(this, macAddress + "_last_preferred_fluid_color", "#cccccc");
        } else {//从菜单进入或没有设备 mac
            preferredFluid = PreferenceUtils.getString(this, "preference_last_preferred_fluid", null);
            preferredFluidColor = PreferenceUtils.getString(this, "preference_last_preferred_fluid_color", "#cccccc");
        }
        // Both a missing and an empty stored name become the placeholder. selectCurrentItem treats
        // the placeholder as meaning that nothing is selected.
        if (TextUtils.isEmpty(preferredFluid)) {
            preferredFluid = getString(R.string.refrigerant_select_1);
        }
        selectedRefrigerantText.setText(preferredFluid);
        // Color.parseColor throws IllegalArgumentException if the stored text is not a parsable
        // color.
        colorView.setBackgroundColor(Color.parseColor(preferredFluidColor));

        dao = new ClassDao<>(this, RefrigerantModel.class);
        refrigerants = new ArrayList<>();
        adapter = new BaseListAdapter<RefrigerantModel>(this, R.layout.item_pt_ref_libs, refrigerants) {
            @Override
            public void convert(ViewHolder holder, final RefrigerantModel model) {
                holder.setBackgroundColor2(R.id.tv_ref_color, model.getColor());
                holder.setText2(R.id.tv_ref_name, model.getName());
                holder.setText2(R.id.tv_toxicity, TextUtils.isEmpty(model.getToxicity()) ? "" : model.getToxicity());
                // favorite 0 shows the outline heart glyph, and any other value shows the filled
                // heart.
                holder.setText2(R.id.itv_favorite, model.getFavorite() == 0 ? "{ion-android-favorite-outline}" : "{ion-android-favorite}");
                holder.findView(R.id.itv_favorite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped in memory first: 0 becomes 1, and any non-zero value
                        // becomes 0. The row is redrawn only when the background update reports
                        // changed rows through message 1.
                        model.setFavorite(model.getFavorite() == 0 ? 1 : 0);
                        updateRefrigerant(model);
                    }
                });
                // The checkmark follows the name shown in the header rather than preferredFluid,
                // so it moves as soon as a tap changes that text.
                boolean isCheck = model.getName().equals(selectedRefrigerantText.getText().toString());
                holder.findView(R.id.itv_checked).setVisibility(isCheck ? View.VISIBLE : View.INVISIBLE);
            }
        };
        refrigerantList.setAdapter(adapter);
        refrigerantList.setEmptyView(emptyView);
        // The empty view starts hidden, and refreshList hides it again after every data change.
        emptyView.setVisibility(View.GONE);
        refrigerantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the current list are ignored.
                if (position < refrigerants.size()) {
                    RefrigerantModel model = refrigerants.get(position);
                    String name = model.getName();
                    String color = model.getColor();
                    int bubble = model.getBubble();

                    //以bubble的标记判断是否有气泡点
                    if(bubble == 0) {
                        hasBubble = true;
                    } else if( 1 == bubble){
                        hasBubble = false;
                    }
                    if(!fromMenu && !TextUtils.isEmpty(macAddress)) { //按设备 mac 保存
                        PreferenceUtils.putString(context, macAddress + "_last_preferred_fluid", name);
                        PreferenceUtils.putString(context, macAddress + "_last_preferred_fluid_color", color);
                        PreferenceUtils.putBoolean(context, macAddress + "_last_preferred_fluid_has_bubble", hasBubble);
                    } else { //从菜单进入或没有设备 mac
                        PreferenceUtils.putString(context, "preference_last_preferred_fluid", name);
                        PreferenceUtils.putString(context, "preference_last_preferred_fluid_color", color);
                        PreferenceUtils.putBoolean(context, "preference_last_preferred_fluid_has_bubble", hasBubble);
                    }
                    selectedRefrigerantText.setText(name);
                    colorView.setBackgroundColor(Color.parseColor(color));
                    // Redrawing moves the checkmark to the newly chosen name.
                    refreshList();
                }
            }
        });
        // The screen opens on the favorites query, which matches the favorite-button branch of
        // handleClick.
        loadRefrigerants(true);
    }

    /**
     * onResume re-reads the same preference keys as checkLanguageChange, so returning to the
     * screen shows the latest stored choice. Both places must be changed together if the keys
     * change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!fromMenu && !TextUtils.isEmpty(macAddress)) { //按设备 mac 读取
            preferredFluid = PreferenceUtils.getString(this, macAddress + "_last_preferred_fluid", null);
            preferredFluidColor = PreferenceUtils.getString(this, macAddress + "_last_preferred_fluid_color", "#cccccc");
        } else { //从菜单进入或没有设备 mac
            preferredFluid = PreferenceUtils.getString(this, "preference_last_preferred_fluid", null);
            preferredFluidColor = PreferenceUtils.getString(this, "preference_last_preferred_fluid_color", "#cccccc");
        }
        if (TextUtils.isEmpty(preferredFluid)) {
            preferredFluid = getString(R.string.refrigerant_select_1);
        }
        selectedRefrigerantText.setText(preferredFluid);
        colorView.setBackgroundColor(Color.parseColor(preferredFluidColor));
    }
    /********************************************
     *************** Click event ***************
     ********************************************/
    void handleClick(View view) {
        // For each tab button, the active one gets the themed background with white text and the
        // other is reset to primary-colored text. The matching query is then reloaded.
        switch (view.getId()) {
            case R.id.btn_favorite:
                libraryButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                libraryButton.setBackgroundResource(0);
                favoriteButton.setBackgroundResource(R.drawable.selector_round_theme);
                favoriteButton.setTextColor(getResources().getColor(R.color.white));
                loadRefrigerants(true);
                break;
            case R.id.btn_library:
                favoriteButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                favoriteButton.setBackgroundResource(0);
                libraryButton.setBackgroundResource(R.drawable.selector_round_theme);
                libraryButton.setTextColor(getResources().getColor(R.color.white));
                loadRefrigerants(false);
                break;
            case R.id.itv_tip:
                new MaterialDialog.Builder(this)
                        .title(R.string.dialog_title_safety_help)
                        .titleColor(getResources().getColor(R.color.colorPrimary))
                        .content(R.string.dialog_content_safety_help, true)
                        .contentColor(getResources().getColor(R.color.black))
                        .negativeText(R.string.dialog_closed)
                        .show();
                break;
        }
    }

    /********************************************
     *************** handler message ************
     ********************************************/
    @Override
    protected void onMessage(Message msg) {
        // Message 0 carries a query result from loadRefrigerants. Message 1 asks for a redraw
        // after a favorite update.
        switch (msg.what) {
            case 0:
                // 查询结果在 UI 线程放进适配器的列表
                refrigerants.clear();
                // msg.obj is always the non-null list posted by loadRefrigerants, because an empty
                // or null result is posted as a new empty ArrayList.
                refrigerants.addAll((List<RefrigerantModel>) msg.obj);
                selectCurrentItem();
                break;
            case 1:
                refreshList();
                break;
        }
    }

    /********************************************
     *************** Business Method************
     ********************************************/

    /**
     * @param favorite 是否只查询收藏的制冷剂
     */
    void loadRefrigerants(boolean favorite) {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("isshow", "0");
            List<RefrigerantModel> result;
            if (!favorite) {
                result = dao.query(map);
            } else {
                map.put("favorite", "1");
                result = dao.query(map);
            }
            // An empty or null result still clears the list, so a tab with no matches shows no
            // rows. The list is swapped in on the UI thread (onMessage 0).
            if (result != null && result.size() > 0) {
                Log.i(logTag, "result size :" + result.size());
            } else {
                result = new ArrayList<>();
                Log.i(logTag, "result is null");
            }
            handler.obtainMessage(0, result).sendToTarget();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void selectCurrentItem() {
        refreshList();
        String selected = selectedRefrigerantText.getText().toString();
        if (!TextUtils.isEmpty(selected) && !selected.equals(getString(R.string.refrigerant_select_1))) {
            int position = -1;
            for (int i = 0; i < refrigerants.size(); i++) {
                if (refrigerants.get(i).getName().equals(selected)) {
                    position = i;
                    break;
                }
            }
            refrigerantList.setSelection(position);
        }

    }

    @UiThread
    void refreshList() {
        // Always runs on the UI thread, either from onMessage or from the row tap handler, both of
        // which are UI-thread callbacks.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }


    /**
     * dao.update returns the number of changed rows, and only a positive count posts message 1 to
     * redraw. On SQLException the error is only printed and no redraw follows.
     */
    void updateRefrigerant(RefrigerantModel refrigerant) {
        try {
            int i = dao.update(refrigerant);
            if (i > 0) {
                handler.sendEmptyMessage(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
