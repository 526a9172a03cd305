/*
 * Robolectric tests for the saved, add and edit job screens and for the database upgrade, all
 * working on real rows inserted through the ReportTestSupport rule. Jobs and records are created
 * with job() and record(), then the activity is built. idle() drains the main looper so queued
 * loads and saves finish before views are read or the tables queried again. A record belongs to a
 * job through its job id, with -1 meaning no job, and each test checks that id after the screen
 * acts.
 */
package com.priteren.pgw.jobsettings.activity;

import static com.priteren.pgw.reporting.ReportTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.priteren.pgw.R;
import com.priteren.pgw.ble.db.DatabaseHelper;
import com.priteren.pgw.ble.model.BleRecordDataModel;
import com.priteren.pgw.jobsettings.model.JobSettingsModel;
import com.priteren.pgw.reporting.ReportTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsActivityTest {

    @Rule
    public ReportTestSupport data = new ReportTestSupport();

    @Test
    public void savedJobsListsOpensAndDeletesAJobKeepingItsRecords() throws Exception {
        JobSettingsModel job = job("Roof unit");
        BleRecordDataModel record = record(job.getId(), "Gauge A", 12.5f, 20f);
        SavedJobsActivity_ activity = Robolectric.buildActivity(SavedJobsActivity_.class).setup().get();
        // Lets the list load posted on the main looper finish before the adapter is read.
        idle();
        ListView list = activity.findViewById(R.id.lv_saved_jobs);
        // getView with a null convertView builds a fresh row for position 0, so the list need not
        // be laid out.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_job_name);
        assertEquals("Roof unit", name.getText().toString());
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("Roof unit", ((JobSettingsModel) edit.getSerializableExtra("JobSettings")).getJobName());

        // Calls the long-click listener directly, then confirms the dialog it shows; the job goes,
        // but its record must survive with job id -1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(jobs().queryAll().isEmpty());
        assertEquals(-1, records().queryById(record.getId()).getJobId());
    }

    @Test
    public void addJobNeedsAUniqueNameAndLinksThePickedRecords() throws Exception {
        job("Roof unit");
        // Job id -1 leaves the record unlinked, so it is offered among the available sessions.
        BleRecordDataModel record = record(-1, "Gauge A", 12.5f, 20f);
        AddJobsActivity_ activity = Robolectric.buildActivity(AddJobsActivity_.class).setup().get();
        idle();
        // Saving first with an empty name, then with the existing name, checks both refusals
        // through the latest toast.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Enter a job name", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_job_name)).setText("Roof unit");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("A job with this name already exists", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_job_name)).setText("Boiler");
        ((EditText) activity.findViewById(R.id.et_customer)).setText("ACME");
        // Opens the sessions area, ticks the only available record and moves it into the job
        // before saving.
        activity.findViewById(R.id.ll_job_sessions).performClick();
        tick(activity, R.id.lv_available_sessions, 0);
        activity.findViewById(R.id.btn_available_add).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        JobSettingsModel saved = jobs().queryByField("jobName", "Boiler").get(0);
        assertEquals("ACME", saved.getCustomer());
        assertEquals(saved.getId(), records().queryById(record.getId()).getJobId());
        // A successful save finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editJobRenamesItAndMovesRecordsInAndOut() throws Exception {
        JobSettingsModel job = job("Roof unit");
        BleRecordDataModel linked = record(job.getId(), "Gauge A", 12.5f, 20f);
        BleRecordDataModel other = record(-1, "Gauge B", 30f, 25f);
        // The edit screen takes the job as the serializable JobSettings extra, the same key the
        // saved list sends on item click.
        EditJobsActivity_ activity = Robolectric.buildActivity(EditJobsActivity_.class,
                new Intent().putExtra("JobSettings", job)).setup().get();
        idle();
        EditText name = activity.findViewById(R.id.et_job_name);
        assertEquals("Roof unit", name.getText().toString());
        name.setText("Roof unit 2");
        // Ticks the linked record in the current list and removes it. The assertions then require
        // row 1 of the available list to be Gauge B, which is added instead.
        tick(activity, R.id.lv_current_sessions, 0);
        activity.findViewById(R.id.btn_current_delete).performClick();
        idle();
        tick(activity, R.id.lv_available_sessions, 1);
        activity.findViewById(R.id.btn_available_add).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        assertEquals("Roof unit 2", jobs().queryById(job.getId()).getJobName());
        assertEquals(-1, records().queryById(linked.getId()).getJobId());
        assertEquals(job.getId(), records().queryById(other.getId()).getJobId());
    }

    /** Taps a row of a session list, as the user ticks it. */
    private static void tick(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Builds the row with getView and clicks its rl_session view, rather than performing a
        // list item click.
        list.getAdapter().getView(position, null, list).findViewById(R.id.rl_session).performClick();
    }

    @Test
    public void aVersion3DatabaseGetsEveryLaterColumnOnUpgrade() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // the columns that versions 4 and 5 added
        for (String column : new String[]{"jobs DROP COLUMN jobUuid", "recordData DROP COLUMN recordUuid",
                "bluetooth DROP COLUMN subview_item_temperature", "recordData DROP COLUMN deviceType"}) {
            // Each array entry completes an ALTER TABLE statement.
            db.execSQL("ALTER TABLE " + column);
        }
        db.setVersion(3);
        // Closing and reopening the helper makes it read version 3 and take the upgrade path.
        helper.close();
        helper.getWritableDatabase();

        BleRecordDataModel record = record(job("Roof unit").getId(), "Gauge A", 12.5f, 20f);
        // record() stores deviceType 50, so reading 50 back shows the restored deviceType column
        // holds it.
        assertEquals(50, records().queryById(record.getId()).getDeviceType());
    }
}
