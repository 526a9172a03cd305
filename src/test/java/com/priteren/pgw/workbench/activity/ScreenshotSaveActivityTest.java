/*
 * Checks that the screenshot save screen turns a PNG and the form fields into a PDF named after
 * the entered name, then moves on to the screenshot list. It also checks that PdfActivity_ writes
 * a PDF directly from a ScreenShot extra. Files are found under the app's external files directory
 * in Screenshot/<name>.pdf and read back with iText's text extractor. ReportTestSupport is used as
 * a rule and its idle() lets the background save finish.
 */
package com.priteren.pgw.workbench.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.priteren.pgw.R;
import com.priteren.pgw.reporting.ReportTestSupport;
import com.priteren.pgw.screenshot.activity.ScreenshotActivity_;
import com.priteren.pgw.workbench.model.ScreenShot;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotSaveActivityTest {

    private byte[] png;

    @Rule
    public ReportTestSupport data = new ReportTestSupport();

    @Before
    public void setUp() throws Exception {
        // A 60×40 solid red bitmap, compressed losslessly at quality 100. It is the same image for
        // every test.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
    }

    /**
     * An empty name gets a toast and starts no screen. A new name writes the PDF and opens
     * ScreenshotActivity_. Saving under the same name again gets a toast, and the unchanged file
     * length shows the first PDF was not overwritten.
     */
    @Test
    public void saveWritesTheFormIntoANamedPdfAndRefusesAnEmptyOrUsedName() throws Exception {
        ScreenshotSaveActivity_ activity = save("", "2024-5-6");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = save("Unit 7", "2024-5-6");
        assertEquals(ScreenshotActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf("Unit 7").getPath()), 1);
        for (String expected : new String[]{"Screenshot Report", "Unit 7", "Time: 2024-5-6", "Company: ACME", "City: Berlin", "Post Codes: 10115"}) {
            assertTrue(expected + " in " + text, text.contains(expected));
        }
        long written = pdf("Unit 7").length();
        save("Unit 7", "2025-1-1");
        assertEquals("A screenshot with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(written, pdf("Unit 7").length());
    }

    @Test
    public void pdfActivityWritesTheScreenshotItIsGiven() throws Exception {
        // ScreenShot carries the form fields and the PNG bytes that the save screen would
        // otherwise gather.
        ScreenShot shot = new ScreenShot();
        shot.setName("Direct");
        shot.setDate("2024-5-6");
        shot.setCompany("ACME");
        shot.setCity("Berlin");
        shot.setPostalCode("10115");
        shot.setBitmap(png);
        PdfActivity_ activity = Robolectric.buildActivity(PdfActivity_.class, new Intent().putExtra("screenshot", shot)).setup().get();
        // Runs the pending PDF work before the file is read.
        ReportTestSupport.idle();
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf("Direct").getPath()), 1);
        assertTrue(text, text.contains("Company") && text.contains("ACME") && text.contains("10115"));
        assertEquals(ScreenshotActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private ScreenshotSaveActivity_ save(String name, String date) {
        // Each call builds a fresh save screen, so earlier calls leave no form state behind.
        // Company, city and post codes are always the same, and only the name and date vary.
        ScreenshotSaveActivity_ activity = Robolectric.buildActivity(ScreenshotSaveActivity_.class,
                new Intent().putExtra("bitmap", png)).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_time)).setText(date);
        ((EditText) activity.findViewById(R.id.et_company)).setText("ACME");
        ((EditText) activity.findViewById(R.id.et_city)).setText("Berlin");
        ((EditText) activity.findViewById(R.id.et_postcodes)).setText("10115");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ReportTestSupport.idle();
        return activity;
    }

    private static File pdf(String name) {
        // The same path the save screens write to, under getExternalFilesDir(null).
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Screenshot/" + name + ".pdf");
    }
}
