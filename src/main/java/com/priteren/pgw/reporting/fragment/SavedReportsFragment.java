/*
 * Shows saved report files in two switchable tabs, one for spreadsheets and one for PDFs, each
 * backed by a nested ListFragment that fills its list from a loader returning ScreenshotModel
 * items. The outer fragment finds its header and container views and adds both list fragments. On
 * each tab click or resume it shows one container, hides the other, restyles the headers through
 * highlightTab and restarts that list's loader. On resume it also reads the one-shot preference
 * flags Excel_Show and PDF_Show, selects the matching tab and clears the flag. Each list opens a
 * tapped file if it still exists and deletes a long-pressed one after confirmation.
 */
package com.priteren.pgw.reporting.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.priteren.common_module.adapter.base.BaseListAdapter;
import com.priteren.common_module.adapter.base.ViewHolder;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.common_module.prefs.FileUtils;
import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.reporting.loader.ExcelReportLoader;
import com.priteren.pgw.reporting.loader.PdfReportLoader;
import com.priteren.pgw.screenshot.model.ScreenshotModel;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.ToastUtils;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: SavedReportsFragment
 * @Package com.priteren.pgw.reporting.fragment
 * @Description: 报告列表界面
 */
public class SavedReportsFragment extends Fragment implements View.OnClickListener {

    /**
     * Header text, underline bar and clickable row of each tab; highlightTab recolours the text
     * and bar, and the rows carry this fragment's click listener.
     */
    private TextView tvSpreadsheet;
    private View vSpreadsheet;
    private TextView tvPdf;
    private View vPdf;
    private RelativeLayout rlSpreadsheet;
    private RelativeLayout rlPdf;

    /**
     * Containers for the two list fragments; every tab switch leaves one VISIBLE and the other
     * GONE.
     */
    private FrameLayout flSpreadsheet;
    private FrameLayout flPdf;

    /**
     * Created afresh in setupChildFragments on each onCreateView; onResume and onClick reach into
     * their adapter and loader manager directly.
     */
    private CursorLoaderExcelListFragment excelFragment;
    private CursorLoaderPDFListFragment pdfFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views must be looked up before setupChildFragments runs, since it registers
        // listeners on the rows and sets visibility on the containers.
        View view = inflater.inflate(R.layout.fragment_saved_reports, container, false);
        tvSpreadsheet = (TextView) view.findViewById(R.id.tv_spreadsheet);
        vSpreadsheet = view.findViewById(R.id.v_spreadsheet);
        tvPdf = (TextView) view.findViewById(R.id.tv_pdf);
        vPdf = view.findViewById(R.id.v_pdf);
        rlSpreadsheet = (RelativeLayout) view.findViewById(R.id.rl_spreadsheet);
        rlPdf = (RelativeLayout) view.findViewById(R.id.rl_pdf);
        flSpreadsheet = (FrameLayout) view.findViewById(R.id.fl_spreadsheet);
        flPdf = (FrameLayout) view.findViewById(R.id.fl_pdf);
        setupChildFragments();
        Log.e("SavedReportsFragment", "ArrayListFragment **** onCreateView...");
        return view;
    }

    @Override
    public void onResume() {
        Log.e("SavedReportsFragment", "ArrayListFragment **** onResume...");
        super.onResume();

        //处理保存成功的报告文件
        boolean hasExcel = PreferenceUtils.getBoolean(getActivity(), "Excel_Show", false);
        boolean hasPdf = PreferenceUtils.getBoolean(getActivity(), "PDF_Show", false);
        // The flag is cleared right after switching, so the jump to this tab happens once per set
        // flag rather than on every resume.
        if (hasExcel) {
            highlightTab(tvSpreadsheet, vSpreadsheet, tvPdf, vPdf);
            flSpreadsheet.setVisibility(View.VISIBLE);
            flPdf.setVisibility(View.GONE);

            //将信号归位
            PreferenceUtils.putBoolean(getActivity(), "Excel_Show", false);

            //开启加载器
            if (excelFragment.isAdded() && excelFragment.adapter != null) {
                // The guard is needed because the replace transactions from setupChildFragments
                // commit asynchronously, and the adapter only exists after the child's
                // onActivityCreated, which starts its own loader anyway. Id 2 matches the child's
                // loaderId, so restartLoader discards the old load and calls onCreateLoader for a
                // fresh ExcelReportLoader.
                excelFragment.getLoaderManager().restartLoader(2, null, excelFragment);
                excelFragment.onResume();
            }
        } else if (hasPdf) {
            // The PDF branch mirrors the spreadsheet one, using loader id 3 to match
            // CursorLoaderPDFListFragment.
            highlightTab(tvPdf, vPdf, tvSpreadsheet, vSpreadsheet);
            flPdf.setVisibility(View.VISIBLE);
            flSpreadsheet.setVisibility(View.GONE);

            //将信号归位
            PreferenceUtils.putBoolean(getActivity(), "PDF_Show", false);

            //开启加载器
            if (pdfFragment.isAdded() && pdfFragment.adapter != null) {
                pdfFragment.getLoaderManager().restartLoader(3, null, pdfFragment);
                pdfFragment.onResume();
            }
        }
    }

    /**
     * Runs inside onCreateView, so each recreation of the view builds new child fragments and
     * replaces whatever sat in the two containers. The spreadsheet tab starts selected.
     */
    private void setupChildFragments() {
        rlSpreadsheet.setOnClickListener(this);
        rlPdf.setOnClickListener(this);

        highlightTab(tvSpreadsheet, vSpreadsheet, tvPdf, vPdf);
        flSpreadsheet.setVisibility(View.VISIBLE);
        flPdf.setVisibility(View.GONE);

        // Children go through the activity's fragment manager, using container ids from this
        // fragment's layout; commit is asynchronous, so the children are not yet attached when
        // this method returns.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        excelFragment = new CursorLoaderExcelListFragment();
        fm.beginTransaction().replace(R.id.fl_spreadsheet, excelFragment).commit();
        pdfFragment = new CursorLoaderPDFListFragment();
        fm.beginTransaction().replace(R.id.fl_pdf, pdfFragment).commit();
    }


    @Override
    public void onClick(View view) {
        // Both tab clicks restart the selected list's loader, so the file list is queried again on
        // every tap, even on the tab already showing.
        switch (view.getId()) {
            case R.id.rl_spreadsheet:
                highlightTab(tvSpreadsheet, vSpreadsheet, tvPdf, vPdf);
                flSpreadsheet.setVisibility(View.VISIBLE);
                flPdf.setVisibility(View.GONE);

                //加载Excel报告
                excelFragment.getLoaderManager().restartLoader(2, null, excelFragment);
                excelFragment.onResume();
                break;
            case R.id.rl_pdf:
                highlightTab(tvPdf, vPdf, tvSpreadsheet, vSpreadsheet);
                flPdf.setVisibility(View.VISIBLE);
                flSpreadsheet.setVisibility(View.GONE);

                //加载PDF报告
                pdfFragment.getLoaderManager().restartLoader(3, null, pdfFragment);
                pdfFragment.onResume();
                break;
        }
    }

    /**
     * Styles tab A as selected and tab B as not. A's text and underline turn orangered with a 5 px
     * bar, and B's turn black with a 1 px bar. Heights are raw pixels, not dp, and the cast
     * requires both underline views to sit in a RelativeLayout.
     */
    private void highlightTab(TextView tvA, View vA, TextView tvB, View vB) {
        tvA.setTextColor(getResources().getColor(R.color.orangered));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vA.getLayoutParams();
        params1.height = 5;
        vA.setLayoutParams(params1);
        vA.setBackgroundColor(getResources().getColor(R.color.orangered));

        tvB.setTextColor(getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vB.getLayoutParams();
        params2.height = 1;
        vB.setLayoutParams(params2);
        vB.setBackgroundColor(getResources().getColor(R.color.black));
    }


    /************************************************************
     * SpreadSheet File List CursorLoader
     **************************************************************/
    public static class CursorLoaderExcelListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<ScreenshotModel>> {

        // This is the Adapter being used to display the list's data.
        BaseListAdapter<ScreenshotModel> adapter;
        /**
         * Created once in onActivityCreated and afterwards only changed in place (cleared,
         * refilled, trimmed), so it stays the list object handed to the adapter; clicks and
         * deletes index into it by list position.
         */
        List<ScreenshotModel> reports;

        // The loader's unique id. Loader ids are specific to the Activity or
        // Fragment in which they reside.
        private final int loaderId = 2;

        /**
         * Every delivered result goes through showReports.
         */
        @Override
        public void onLoadFinished(Loader<List<ScreenshotModel>> loader, List<ScreenshotModel> reports) {
            showReports(loader, reports);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Set up here rather than in onCreateView because getListView and the loader manager
            // need the fragment's view and activity. The adapter is built before setListAdapter,
            // the progress indicator is shown before loading, and the loader starts last so its
            // result lands in a ready list.
            reports = new ArrayList<>();
            adapter = new BaseListAdapter<ScreenshotModel>(getActivity(), R.layout.layout_list_item_screenshot, reports) {
                @Override
                public void convert(ViewHolder holder, ScreenshotModel report) {

                    // Each row gets a green spreadsheet glyph from Iconify's icon font, the name
                    // at text size 12, the creation date and a formatted file size.
                    IconTextView itvType = (IconTextView) holder.findView(R.id.itv_screenshot_type);
                    itvType.setText("{fa-file-excel-o}");
                    itvType.setTextColor(getResources().getColor(R.color.forestgreen));

                    holder.setText2(R.id.tv_screenshot_name, report.getName());
                    holder.setTextSize2(R.id.tv_screenshot_name, 12);
                    holder.setText2(R.id.tv_screenshot_date, report.getCreateDate());
                    holder.setText2(R.id.tv_screenshot_size, getString(R.string.label_file_size, FileUtils.formatSize(getContext(), report.getSize())));
                }
            };
            // Set out custom adapter as the adapter of CursorLoaderListFragment.
            setEmptyText(getString(R.string.report_no_excel));
            setListAdapter(adapter);

            // Start out with a progress indicator.
            setListShown(false);

            // A long press asks for confirmation; returning true consumes the press so
            // onListItemClick does not also fire.
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Only the path is captured, not the position, because the position may point
                    // at a different entry by the time the user confirms.
                    final String targetPath = reports.get(position).getPath();
                    DialogUtils.showDialog(
                            getActivity(),
                            getString(R.string.label_dialog_tips),
                            getString(R.string.label_confirm_delete),
                            R.string.label_sure,
                            R.string.label_cancel,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Looks the entry up again by path because the list may
                                    // have been reloaded while the dialog was open.
                                    int index = ScreenshotModel.indexOfPath(reports, targetPath);
                                    // A negative index means the entry is gone, so nothing is
                                    // deleted. On failure the toast reports it and the row stays;
                                    // on success the row is dropped locally without a reload.
                                    if (index >= 0) {
                                        boolean result = FileUtils.deleteByPath(reports.get(index).getPath());
                                        ToastUtils.showToast(result ? getString(R.string.label_delete_succeed) : getString(R.string.label_delete_failed));
                                        if (result) {
                                            reports.remove(index);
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
                            }
                    );
                    return true;
                }
            });

            // Prepare the loader. Either re-connect with an existing one,
            // or start a new one.
            Loader<List<ScreenshotModel>> loader = getLoaderManager().getLoader(loaderId);
            // getLoader only decides which message is logged; initLoader below reuses a live
            // loader with id 2 and its last result, or else calls onCreateLoader.
            if (loader == null) {
                Log.i("TAG", "Initializing the new Loader...");
            } else {
                Log.i("TAG", "Reconnecting with existing Loader (id '1')...");
            }
            getLoaderManager().initLoader(loaderId, null, this);

            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onListItemClick(ListView lv, View v, int position, long id) {
            Log.i("FragmentComplexList", "Item clicked: " + id);
            // A null path or a file removed since loading shows a toast instead of launching a
            // viewer.
            ScreenshotModel report = reports.get(position);
            if (report.getPath() != null && FileUtils.fileExists(new File(report.getPath()))) {
                ActivityNavigator.openExcel(getActivity(), report.getPath());
            } else {
                ToastUtils.showToastResource(R.string.label_file_broken_or_deleted);
            }
        }

        @Override
        public Loader<List<ScreenshotModel>> onCreateLoader(int id, Bundle args) {
            // id and args are ignored; every call yields a new ExcelReportLoader bound to the
            // hosting activity.
            return new ExcelReportLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<List<ScreenshotModel>> loader) {
            // Clears the rows when the loader's data is reset, so the adapter does not keep
            // showing entries from a released result.
            reports.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * The parameter shadows the field: the loaded items are copied into this.reports so the
         * adapter keeps its list object. Before the fragment is resumed the list is revealed
         * without animation, replacing the progress indicator set in onActivityCreated.
         */
        public void showReports(Loader<List<ScreenshotModel>> loader, List<ScreenshotModel> reports) {
            this.reports.clear();
            this.reports.addAll(reports);
            adapter.notifyDataSetChanged();
            if (this.isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

    }


    /************************************************************
     * PDF File List CursorLoader
     **************************************************************/
    public static class CursorLoaderPDFListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<ScreenshotModel>> {

        // This is the Adapter being used to display the list's data.
        BaseListAdapter<ScreenshotModel> adapter;
        /**
         * Same structure as the spreadsheet list, with loader id 3, the PDF empty text and
         * PdfReportLoader.
         */
        List<ScreenshotModel> reports;

        // The loader's unique id. Loader ids are specific to the Activity or
        // Fragment in which they reside.
        private final int loaderId = 3;

        @Override
        public void onLoadFinished(Loader<List<ScreenshotModel>> loader, List<ScreenshotModel> reports) {
            showReports(loader, reports);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            reports = new ArrayList<>();
            adapter = new BaseListAdapter<ScreenshotModel>(getActivity(), R.layout.layout_list_item_screenshot, reports) {
                @Override
                public void convert(ViewHolder holder, ScreenshotModel report) {
                    // Unlike the spreadsheet rows, no type icon is set here; only name, date and
                    // size are filled in.
                    holder.setText2(R.id.tv_screenshot_name, report.getName());
                    holder.setTextSize2(R.id.tv_screenshot_name, 12);
                    holder.setText2(R.id.tv_screenshot_date, report.getCreateDate());
                    holder.setText2(R.id.tv_screenshot_size, getString(R.string.label_file_size, FileUtils.formatSize(getContext(), report.getSize())));
                }
            };
            // Set out custom adapter as the adapter of CursorLoaderListFragment.
            setEmptyText(getString(R.string.report_no_pdf));
            setListAdapter(adapter);

            // Start out with a progress indicator.
            setListShown(false);

            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Captures the path for the same re-lookup by path as the spreadsheet list.
                    final String targetPath = reports.get(position).getPath();
                    DialogUtils.showDialog(
                            getActivity(),
                            getString(R.string.label_dialog_tips),
                            getString(R.string.label_confirm_delete),
                            R.string.label_sure,
                            R.string.label_cancel,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Looks the entry up again by path because the list may
                                    // have been reloaded while the dialog was open.
                                    int index = ScreenshotModel.indexOfPath(reports, targetPath);
                                    if (index >= 0) {
                                        boolean result = FileUtils.deleteByPath(reports.get(index).getPath());
                                        ToastUtils.showToast(result ? getString(R.string.label_delete_succeed) : getString(R.string.label_delete_failed));
                                        if (result) {
                                            reports.remove(index);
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
                            }
                    );
                    return true;
                }
            });

            // Prepare the loader. Either re-connect with an existing one,
            // or start a new one.
            Loader<List<ScreenshotModel>> loader = getLoaderManager().getLoader(loaderId);
            if (loader == null) {
                Log.i("TAG", "Initializing the new Loader...");
            } else {
                Log.i("TAG", "Reconnecting with existing Loader (id '1')...");
            }
            // Starts or reconnects loader 3, which the outer fragment's onResume and onClick
            // restart by the same id.
            getLoaderManager().initLoader(loaderId, null, this);

            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onListItemClick(ListView lv, View v, int position, long id) {
            Log.i("FragmentComplexList", "Item clicked: " + id);
            ScreenshotModel report = reports.get(position);
            if (report.getPath() != null && FileUtils.fileExists(new File(report.getPath()))) {
                // Opened through the general openFile call, where the spreadsheet list uses
                // openExcel.
                ActivityNavigator.openFile(getActivity(), report.getPath());
            } else {
                ToastUtils.showToastResource(R.string.label_file_broken_or_deleted);
            }
        }

        @Override
        public Loader<List<ScreenshotModel>> onCreateLoader(int id, Bundle args) {
            return new PdfReportLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<List<ScreenshotModel>> loader) {
            reports.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * Same copy-in-place and reveal logic as the spreadsheet list.
         */
        public void showReports(Loader<List<ScreenshotModel>> loader, List<ScreenshotModel> reports) {
            this.reports.clear();
            this.reports.addAll(reports);
            adapter.notifyDataSetChanged();
            if (this.isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }

    }
}
