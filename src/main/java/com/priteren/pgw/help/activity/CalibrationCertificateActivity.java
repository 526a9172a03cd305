/*
 * Lists calibration certificates and downloads or opens each one through FileDownloader. The
 * CertificateDownloader singleton builds the list once from AppConstants.manualUrls and
 * manualNames. It also maps active task ids to tasks and tags each task with the row holder
 * showing it. checkLanguageChange sets up the adapter and starts the service binding; the connect
 * and disconnect callbacks refresh the list through a weak reference. onBindViewHolder works out
 * each row's state from the service status and the files on disk. Task callbacks then update
 * whichever holder the task is tagged with.
 */
package com.priteren.pgw.help.activity;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteren.common_module.prefs.FileUtils;
import com.priteren.common_module.prefs.NetworkUtils;
import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.app.PGWApplication;
import com.priteren.pgw.config.AppConstants;
import com.priteren.pgw.help.model.CalibrationCertificateFileModel;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.pgw.utils.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CalibrationCertificateActivity extends BaseActivity {


    /**
     * These three fields are filled by the subclass before checkLanguageChange runs.
     */
    Toolbar toolbar;
    TextView titleView;
    RecyclerView certificateList;
    private CertificateAdapter adapter;


    void checkLanguageChange(){
        setupToolbar(toolbar, getString(R.string.certificate_download), true, titleView);
        // Same Certificate folder that getCertificatePath uses, created here if it is missing.
        String parentPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/Certificate";
        File parentFolder = new File(parentPath);
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        certificateList.setLayoutManager(layoutManager);
        adapter = new CertificateAdapter(this);
        certificateList.setAdapter(adapter);
        // A WeakReference lets the long-lived singleton call back without holding this activity
        // alive after it is destroyed.
        CertificateDownloader.getInstance().start(new WeakReference<>(this));
    }


    /**
     * Goes through runOnUiThread so it can be called from any thread. The adapter is checked again
     * inside the Runnable because onDestroy may clear it before the Runnable runs.
     */
    public void refreshAdapter(){
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The connect listener and the task map are dropped first, so later service callbacks no
        // longer refresh this screen. pauseAll then stops every FileDownloader download.
        CertificateDownloader.getInstance().release();
        adapter = null;
        FileDownloader.getImpl().pauseAll();
        super.onDestroy();
    }


    /**
     * Keeps no list of its own; the count, models and statuses all come from
     * CertificateDownloader.
     */
    private static class CertificateAdapter extends RecyclerView.Adapter<CertificateViewHolder> {


        private Context context;

        public CertificateAdapter(Context context) {
            this.context = context;
        }


        @Override
        public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certificate_manager, parent, false);
            CertificateViewHolder holder = new CertificateViewHolder(itemView);
            // One click listener serves every row; the row is recovered from the button's tag,
            // which is set at bind time.
            holder.actionButton.setOnClickListener(clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(CertificateViewHolder holder, final int position) {
            final CalibrationCertificateFileModel fileModel = CertificateDownloader.getInstance().getCertificate(position);
            // The holder's taskId is the certificate id generated from url and path, which
            // FileDownloader also uses as the task id for that pair, so findHolder can match them.
            holder.setTaskInfo(fileModel.getId(), position);
            holder.actionButton.setTag(holder);
            String filename = fileModel.getName();
            holder.fileNameView.setText(fileModel.getName());
            // Names longer than 25 characters get 14sp text and the rest get 16sp; for example, a
            // 30-character name is shown at 14.
            if (!TextUtils.isEmpty(filename) && filename.length() > 25) {
                holder.fileNameView.setTextSize(14);
            }else {
                holder.fileNameView.setTextSize(16);
            }
            // Re-tags a live task with this holder, so a recycled row goes on getting updates for
            // the certificate it now shows. It does nothing when no task is active for that id.
            CertificateDownloader.getInstance().attachHolder(holder.taskId, holder);
            holder.actionButton.setEnabled(true);
            // Statuses can't be read until the service connects, so the row shows loading with the
            // button disabled until the connect callback refreshes the list.
            if (CertificateDownloader.getInstance().isServiceRunning()) {
                final int status = CertificateDownloader.getInstance().getStatus(fileModel.getId(), fileModel.getPath());
                // Codes 1, 6 and 2 are treated as active, matching the pending, started and
                // connected labels in showDownloading.
                if (status == 1 || status == 6 || status == 2) {
                    // the task status is pending, started or connected
                    holder.showDownloading(status, CertificateDownloader.getInstance().getSoFarBytes(fileModel.getId()),
                            CertificateDownloader.getInstance().getTotalBytes(fileModel.getId()));
                } else if (!new File(fileModel.getPath()).exists() &&
                        !new File(FileDownloadUtils.getTempPath(fileModel.getPath())).exists()) {
                    // neither the file nor its temporary file exists
                    holder.showProgress(status, 0, 0);
                }else {
                    // the file exists, fully or partially downloaded
                    if (CertificateDownloader.getInstance().isWarning(status)) {
                        // A file on disk with status -3 (isWarning) is shown as completed, with
                        // the open button.
                        holder.showCompleted();
                    } else {
                        // Code 3 shows live progress. Any other status with a file or temp file
                        // present shows the start button with the saved bytes, for example -2
                        // after a pause.
                        if (status == 3) {
                            holder.showDownloading(status, CertificateDownloader.getInstance().getSoFarBytes(fileModel.getId()),
                                    CertificateDownloader.getInstance().getTotalBytes(fileModel.getId()));
                        }else {
                            holder.showProgress(status,
                                    CertificateDownloader.getInstance().getSoFarBytes(fileModel.getId()),
                                    CertificateDownloader.getInstance().getTotalBytes(fileModel.getId()));
                        }
                    }
                }
            } else {
                // Reached before the service is connected; the disabled button stops clicks until
                // a refresh rebinds the row.
                holder.statusView.setText(R.string.tasks_manager_demo_status_loading);
                holder.actionButton.setEnabled(false);
            }
        }

        @Override
        public int getItemCount() {
            return CertificateDownloader.getInstance().getCount();
        }

        /**
         * Every callback looks up its row with findHolder and skips the update when the row now
         * shows another task. Paused, error and completed also remove the task from the map, so
         * attachHolder stops re-tagging it.
         */
        private FileDownloadListener taskListener = new FileDownloadSampleListener() {

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int
                    soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                CertificateViewHolder holder = findHolder(task);
                if (holder == null) {
                    return;
                }
                // Shows the bar with code 2, then sets the connected label explicitly.
                holder.showDownloading(2, soFarBytes, totalBytes);
                holder.statusView.setText(R.string.tasks_manager_demo_status_connected);
            }

            @Override
            protected void pending(BaseDownloadTask task, int
                    soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                CertificateViewHolder holder = findHolder(task);
                if (holder == null) {
                    return;
                }
                holder.showDownloading(1, soFarBytes, totalBytes);
                holder.statusView.setText(R.string.tasks_manager_demo_status_pending);
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                CertificateViewHolder holder = findHolder(task);
                if (holder == null) {
                    return;
                }
                holder.statusView.setText(R.string.tasks_manager_demo_status_started);
            }

            @Override
            protected void progress(BaseDownloadTask task, int
                    soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                CertificateViewHolder holder = findHolder(task);
                if (holder == null) {
                    return;
                }
                // Only the bar and label move; for example, 512 of 2048 bytes gives 25.
                holder.showDownloading(3, soFarBytes, totalBytes);
            }

            @Override
            protected void paused(BaseDownloadTask task, int
                    soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                CertificateViewHolder holder = findHolder(task);
                if (holder == null) {
                    return;
                }
                // -2 selects the paused label, and showProgress switches the button to start so
                // the download can be resumed.
                holder.showProgress(-2, soFarBytes, totalBytes);
                holder.statusView.setText(R.string.tasks_manager_demo_status_paused);
                CertificateDownloader.getInstance().removeTask(task.getId());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                CertificateViewHolder holder = findHolder(task);
                if (holder == null) {
                    return;
                }
                // The error callback carries no byte counts, so the task's own so-far and total
                // values fill the bar.
                holder.showProgress(-1, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                CertificateDownloader.getInstance().removeTask(task.getId());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                CertificateViewHolder holder = findHolder(task);
                if (holder == null) {
                    return;
                }
                holder.showCompleted();
                CertificateDownloader.getInstance().removeTask(task.getId());
            }

            // the holder attached to the task, unless it has been rebound to another task
            private CertificateViewHolder findHolder(BaseDownloadTask task) {
                // The tag is the holder set by attachHolder. Comparing ids detects a holder that
                // was recycled to another certificate after tagging.
                CertificateViewHolder holder = (CertificateViewHolder) task.getTag();
                if (holder.taskId != task.getId()) {
                    return null;
                }
                return holder;
            }
        };

        /**
         * The action is chosen by the button's current text, which the show methods set to pause,
         * start or open.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                CertificateViewHolder holder = (CertificateViewHolder) v.getTag();
                CharSequence text = ((TextView) v).getText();
                if (text.equals(context.getString(R.string.download_pause))) {
                    // Only asks to pause; the paused callback then updates the row and removes the
                    // task.
                    FileDownloader.getImpl().pause(holder.taskId);
                } else if (text.equals(context.getString(R.string.download_start))) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        CalibrationCertificateFileModel fileModel = CertificateDownloader.getInstance().getCertificate(holder.position);
                        // setCallbackProgressTimes(100) limits the progress callbacks to about one
                        // hundred per download.
                        BaseDownloadTask task = FileDownloader.getImpl().create(fileModel.getUrl())
                                .setPath(fileModel.getPath())
                                .setCallbackProgressTimes(100)
                                .setListener(taskListener);
                        // The task goes into the map before attachHolder, which only tags tasks
                        // already held. start comes last so the first callbacks find the holder.
                        CertificateDownloader.getInstance().addTask(task);
                        CertificateDownloader.getInstance().attachHolder(holder.taskId, holder);
                        task.start();
                    } else {
                        // Without a network, only a toast is shown and no task is created.
                        ToastUtils.showToast(context.getString(R.string.toast_network_unavailable));
                    }
                } else if (text.equals(context.getString(R.string.download_open))) {
                    holder.actionButton.setEnabled(true);
                    CalibrationCertificateFileModel fileModel = CertificateDownloader.getInstance().getCertificate(holder.position);
                    // Opens only when the path is non-null and the file exists; otherwise a toast
                    // reports the file as broken or deleted.
                    if(fileModel.getPath()!=null && FileUtils.fileExists(new File(fileModel.getPath()))){
                        ActivityNavigator.openFile(context, fileModel.getPath());
                    }else {
                        ToastUtils.showToastResource(R.string.label_file_broken_or_deleted);
                    }
                }
            }
        };



    }

    private static class CertificateViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameView;
        private TextView statusView;
        private ProgressBar progressBar;
        private Button actionButton;

        /**
         * position indexes the certificate list and taskId is the certificate id; both are reset
         * on every bind.
         */
        private int position;

        private int taskId;

        public CertificateViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }


        private View findView(int id) {
            return itemView.findViewById(id);
        }

        public void setTaskInfo(int id, int position) {
            this.taskId = id;
            this.position = position;
        }

        /**
         * Max 1 with progress 1 draws a full bar before the status and bar are hidden and the
         * button is set to open.
         */
        public void showCompleted() {
            progressBar.setMax(1);
            progressBar.setProgress(1);
            statusView.setText(R.string.tasks_manager_demo_status_completed);
            actionButton.setText(R.string.download_open);
            statusView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }


        /**
         * Shows a percentage only when both counts are positive, for example 300 of 1200 gives 25;
         * otherwise the bar is empty. -1 shows error, -2 paused, and every other code not
         * downloaded.
         */
        public void showProgress(int status, long current, long total) {
            if (current > 0 && total > 0) {
                progressBar.setMax(100);
                progressBar.setProgress((int) (100f * (current / (float) total)));
            } else {
                progressBar.setMax(1);
                progressBar.setProgress(0);
            }

            switch (status) {
                case -1:
                    statusView.setText(R.string.tasks_manager_demo_status_error);
                    break;
                case -2:
                    statusView.setText(R.string.tasks_manager_demo_status_paused);
                    break;
                default:
                    statusView.setText(R.string.tasks_manager_demo_status_not_downloaded);
                    break;
            }
            // Every path through showProgress leaves the button on start, so the click listener
            // will create a new task.
            actionButton.setText(R.string.download_start);
        }

        public void showDownloading(int status, long current, long total) {
            progressBar.setMax(100);
            // For example, 750 of 3000 bytes sets the bar to 25 out of 100.
            progressBar.setProgress((int) (100f * (current / (float) total)));
            switch (status) {
                case 1:
                    statusView.setText(R.string.tasks_manager_demo_status_pending);
                    break;
                case 3:
                    statusView.setText(R.string.tasks_manager_demo_status_progress);
                    break;
                case 2:
                    statusView.setText(R.string.tasks_manager_demo_status_connected);
                    break;
                case 6:
                    statusView.setText(R.string.tasks_manager_demo_status_started);
                    break;
                default:
                    // Any other code is formatted into the downloading string, using the
                    // application context.
                    statusView.setText(PGWApplication.getAppContext().getString(R.string.tasks_manager_demo_status_downloading, status));
                    break;
            }
            // The pause text is what makes the shared click listener call pause for this row.
            actionButton.setText(R.string.download_pause);
        }

        private void bindViews() {
            fileNameView = (TextView) findView(R.id.tv_file_name);
            statusView = (TextView) findView(R.id.tv_download_status);
            progressBar = (ProgressBar) findView(R.id.pb_download);
            actionButton = (Button) findView(R.id.btn_action_file);
        }


    }


    /**
     * A process-wide singleton, so the certificate list and the task map outlive any single
     * activity; release clears the tasks but not the list.
     */
    public static class CertificateDownloader {

        /**
         * Keyed by task.getId(). Holds only tasks added by the click listener that have not yet
         * paused, failed or completed.
         */
        private SparseArray<BaseDownloadTask> downloadTasks = new SparseArray<>();

        /**
         * At most one connect listener is registered; registerListener removes the old one before
         * adding a new one.
         */
        private FileDownloadConnectListener downloadListener;
        private List<CalibrationCertificateFileModel> certificates = new ArrayList<>();

        private CertificateDownloader() {
            // Runs on first getInstance. manualNames is read at each index of manualUrls, so it
            // must be at least as long.
            loadCertificates();
        }

        public static CertificateDownloader getInstance() {
            return SingletonHolder.INSTANCE;
        }

        private void loadCertificates() {
            // Skips loading when the list is already filled.
            if (certificates.size() <= 0) {
                int length = AppConstants.manualUrls.length;
                String url;
                String path;
                String name;
                CalibrationCertificateFileModel fileModel;
                for (int i = 0; i < length; i++) {
                    url = AppConstants.manualUrls[i];
                    fileModel = new CalibrationCertificateFileModel();
                    name = AppConstants.manualNames[i];
                    fileModel.setName(name);
                    fileModel.setUrl(url);
                    path = getCertificatePath(name);
                    fileModel.setPath(path);
                    // The id derived from url and path matches the one FileDownloader gives a task
                    // for the same pair, so status and byte queries and findHolder line up.
                    fileModel.setId(FileDownloadUtils.generateId(url, path));
                    certificates.add(fileModel);
                }
            }
        }

        public void addTask(BaseDownloadTask task) {
            downloadTasks.put(task.getId(), task);
        }

        public void removeTask(int id) {
            downloadTasks.remove(id);
        }

        public void attachHolder(int id, CertificateViewHolder holder) {
            // Only tasks added through addTask and not yet removed can be tagged; any other id
            // leaves nothing changed.
            BaseDownloadTask task = downloadTasks.get(id);
            if (task == null) {
                return;
            }
            task.setTag(holder);
        }

        public void clearTasks() {
            downloadTasks.clear();
        }

        private void registerListener(final WeakReference<CalibrationCertificateActivity> activityRef) {
            if (downloadListener != null) {
                // Removes the previous listener first, so repeated starts don't stack listeners on
                // the shared downloader.
                FileDownloader.getImpl().removeServiceConnectListener(downloadListener);
            }
            downloadListener = new FileDownloadConnectListener() {
                @Override
                public void connected() {
                    if(activityRef!=null && activityRef.get()!=null){
                        activityRef.get().refreshAdapter();
                    }
                }
                @Override
                public void disconnected() {
                    if(activityRef!=null && activityRef.get()!=null){
                        activityRef.get().refreshAdapter();
                    }
                }
            };
            FileDownloader.getImpl().addServiceConnectListener(downloadListener);
        }

        private void unregisterListener() {
            FileDownloader.getImpl().removeServiceConnectListener(downloadListener);
            downloadListener = null;
        }


        public void start(WeakReference<CalibrationCertificateActivity> activityRef) {
            // Binds and registers only while the service is disconnected. If it is already
            // connected, no listener is added, and rows read statuses directly because
            // isServiceRunning is true.
            if (!FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().bindService();
                registerListener(activityRef);
            }
        }

        /**
         * Removes the connect listener and forgets all active tasks; the certificate list stays
         * loaded.
         */
        public void release() {
            unregisterListener();
            clearTasks();
        }

        public boolean isServiceRunning() {
            return FileDownloader.getImpl().isServiceConnected();
        }

        /**
         * position must lie between zero and getCount minus one, since it indexes the list
         * directly.
         */
        public CalibrationCertificateFileModel getCertificate(int position) {
            return certificates.get(position);
        }

        public int getStatus(int id, String path) {
            return FileDownloader.getImpl().getStatus(id, path);
        }

        public long getSoFarBytes(int downloadId) {
            return FileDownloader.getImpl().getSoFar(downloadId);
        }

        public long getTotalBytes(int downloadId) {
            return FileDownloader.getImpl().getTotal(downloadId);
        }

        public int getCount() {
            return certificates.size();
        }


        /**
         * Returns null for a null or empty name; otherwise it returns the external files directory
         * plus /Certificate/ plus the name, creating the folder if needed.
         */
        public String getCertificatePath(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            String parentPath = FileDownloadHelper.getAppContext().getExternalFilesDir(null).getPath() + "/Certificate";
            File parentFolder = new File(parentPath);
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
            return new File(parentFolder, fileName).getPath();
        }

        /**
         * Only status -3 counts; onBindViewHolder treats it as a finished file.
         */
        public boolean isWarning(int status) {
            return status == -3;
        }

        /**
         * The instance is created when this nested class is first loaded, which the JVM does once
         * and with thread safety, on the first getInstance call.
         */
        private static class SingletonHolder {
            private static CertificateDownloader INSTANCE = new CertificateDownloader();
        }

    }

    @Override
    protected void onMessage(Message msg) {

    }
}
