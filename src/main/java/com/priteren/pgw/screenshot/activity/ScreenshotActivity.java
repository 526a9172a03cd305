/*
 * Shows the files that the loader finds in the app's Screenshot folder as a list. The activity
 * sets up its toolbar and places a list fragment in its container, and the fragment starts a
 * loader that reads the folder on a worker thread. Each load result is copied into the fragment's
 * own list, which the adapter displays. Tapping a row opens the file, and a long press asks for
 * confirmation before deleting it from disk and from the list. The loader's folder watcher
 * triggers a fresh load whenever files in the folder change.
 */
package com.priteren.pgw.screenshot.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.adapter.base.ViewHolder;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.common_module.prefs.FileUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.screenshot.model.ScreenshotModel;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotActivity extends BaseActivity {

    // 获取控件
    Toolbar toolbar;

    TextView titleView;

    FrameLayout listContainer;

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Runs each time the views are bound: it sets the localized title on the toolbar and replaces
     * whatever fragment sits in fl_screenshot_list with a fresh list fragment, so calling it again
     * rebuilds the list with the strings of the current configuration.
     */
    void checkLanguageChange() {
        setupToolbar(toolbar, getString(R.string.title_activity_screenshot_archive), true, titleView);

        // Begin the transaction
        FragmentManager fm = getSupportFragmentManager();
        CursorLoaderListFragment list = new CursorLoaderListFragment();
        fm.beginTransaction().replace(R.id.fl_screenshot_list, list).commit();
    }

    public static class CursorLoaderListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<ScreenshotModel>> {


        // This is the Adapter being used to display the list's data.
        BaseListAdapter<ScreenshotModel> adapter;
        /**
         * This is the list the adapter displays; load results are copied into it and deletions
         * remove from it, so the object itself must never be swapped, or the adapter would keep
         * showing the old one.
         */
        List<ScreenshotModel> screenshots;
        // The loader's unique id. Loader ids are specific to the Activity or
        // Fragment in which they reside.
        private final int loaderId = 1;

        @Override
        public void onLoadFinished(Loader<List<ScreenshotModel>> loader, List<ScreenshotModel> data) {
            // Called on the main thread with each result the loader delivers.
            showResults(loader, data);
        }

        @Override
        public void onActivityCreated(Bundle savedState) {
            // The list and adapter must exist before initLoader below, since showResults and
            // onLoaderReset use both.
            screenshots = new ArrayList<ScreenshotModel>();
            adapter = new BaseListAdapter<ScreenshotModel>(getActivity(), R.layout.layout_list_item_screenshot, screenshots) {
                @Override
                public void convert(ViewHolder holder, final ScreenshotModel item) {
                    holder.setText2(R.id.tv_screenshot_name, item.getName());
                    holder.setText2(R.id.tv_screenshot_date, item.getCreateDate());
                    // The file size is formatted into the label text from the item's byte count.
                    holder.setText2(R.id.tv_screenshot_size, CursorLoaderListFragment.this.getString(R.string.label_file_size,
                            FileUtils.formatSize(CursorLoaderListFragment.this.getContext(), item.getSize())));
                }
            };
            setEmptyText(getString(R.string.label_no_screenshots));
            setListAdapter(adapter);
            // Shows the progress state until the first result arrives and showResults reveals the
            // list.
            setListShown(false);

            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Captured at press time for the lookup in the confirm callback.
                    final String targetPath = screenshots.get(position).getPath();
                    DialogUtils.showDialog(getActivity(), getString(R.string.label_dialog_tips),
                            getString(R.string.label_confirm_delete), R.string.label_sure, R.string.label_cancel,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Looks the entry up again by path because the list may have been reloaded
                                    // while the dialog was open.
                                    int index = ScreenshotModel.indexOfPath(screenshots, targetPath);
                                    // -1 means the file vanished from the list in the meantime,
                                    // and then nothing is deleted.
                                    if (index >= 0) {
                                        boolean isDeleted = FileUtils.deleteByPath(screenshots.get(index).getPath());
                                        ToastUtils.showToast(isDeleted ? getString(R.string.label_delete_succeed) : getString(R.string.label_delete_failed));
                                        if (isDeleted) {
                                            // The row is removed only when the file was actually
                                            // deleted, so a failed delete leaves it visible; the
                                            // folder watcher also sees the delete and triggers a
                                            // reload.
                                            screenshots.remove(index);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            },
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                    // Returning true consumes the long press, so onListItemClick does not also
                    // open the file.
                    return true;
                }
            });

            // Initialize the loader, and create a loader identified by ID 1
            Loader<List<ScreenshotModel>> loader = getLoaderManager().getLoader(loaderId);
            // Only logs which case applies; initLoader below either creates the loader or
            // reconnects to the existing one with the same id.
            if (loader == null) {
                // The activity has just been created. Initialize the loader with this Id.
                Log.i("TAG", "Initializing the new Loader...");
            } else {
                // The activity was a while ago and the loader was already initialized. Just connect to it
                Log.i("TAG", "Reconnecting with existing Loader (id '1')...");
            }

            // The callbacks should be called using the support library
            getLoaderManager().initLoader(loaderId, null, CursorLoaderListFragment.this);

            // Call the Super method
            super.onActivityCreated(savedState);
        }

        @Override
        public void onListItemClick(ListView lv, View v, int position, long id) {
            Log.i("FragmentComplexList", "Item clicked: " + id);
            // position indexes the same list the adapter shows, so it matches the tapped row.
            final ScreenshotModel screenshotModel = screenshots.get(position);
            File file = new File(screenshotModel.getPath());
            // Files deleted outside the app since the last load are reported instead of opened.
            if (screenshotModel.getPath() == null || !FileUtils.fileExists(file)) {
                ToastUtils.showToastResource(R.string.label_file_broken_or_deleted);
                return;
            }
            ActivityNavigator.openFile(getActivity(), screenshotModel.getPath());
        }


        @Override
        public Loader<List<ScreenshotModel>> onCreateLoader(int id, Bundle args) {
            // This is called when a new Loader needs to be created.
            // Create a loader that lists the screenshot files.
            return new ScreenshotListLoader(getActivity());
        }


        /**
         * Refills the existing list in place so the adapter's reference stays valid, and shows the
         * list with animation only when the fragment is resumed.
         */
        public void showResults(Loader<List<ScreenshotModel>> loader, List<ScreenshotModel> data) {

            screenshots.clear();
            screenshots.addAll(data);

            adapter.notifyDataSetChanged();

            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ScreenshotModel>> loader) {
            // Drops all rows once the loader's data is no longer available.
            screenshots.clear();
            adapter.notifyDataSetChanged();
        }
    }

}
