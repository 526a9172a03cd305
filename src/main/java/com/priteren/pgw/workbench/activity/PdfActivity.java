/*
 * Turns one ScreenShot, passed in as a serializable intent extra, into a PDF report in a
 * Screenshot folder under the app's external files directory, named after the screenshot. After
 * the views are bound, checkLanguageChange builds the progress dialog and toolbar, then loadData
 * reads the extra and asks for storage access. The immediate-grant branch or
 * onRequestPermissionsResult then shows the dialog and calls createPdf. createPdf sets the fonts
 * and writes a centred header and a three-column table of image, labels and values. It then calls
 * onPdfCreated, which reports success, opens ScreenshotActivity_ and closes this screen, or
 * showError when the file cannot be opened.
 */
package com.priteren.pgw.workbench.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.priteren.common_module.ui.base.BaseActivity;
import com.priteren.pgw.R;
import com.priteren.pgw.screenshot.activity.ScreenshotActivity_;
import com.priteren.common_module.prefs.ActivityNavigator;
import com.priteren.common_module.prefs.DialogUtils;
import com.priteren.pgw.utils.ToastUtils;
import com.priteren.pgw.workbench.model.ScreenShot;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 生成PDF Acitivity
 */
public class PdfActivity extends BaseActivity {

    /**
     * These view references are assigned from outside this class, and checkLanguageChange and the
     * result methods need them set first.
     */
    Toolbar toolbar;
    TextView titleView;
    TextView resultView;

    /**
     * Created in checkLanguageChange, so requestStoragePermission, onPdfCreated and showError must
     * not run before it.
     */
    private Dialog progressDialog;
    /**
     * Holds every value written into the PDF; loadData replaces the empty instance with the
     * intent's extra.
     */
    private ScreenShot screenShot;

    /**
     * Set by initFonts inside createPdf before addHeader and addInfoTable use them; if font
     * creation throws they keep their previous value, which is null on a first run.
     */
    private Font titleFont;
    private Font boldFont;
    private Font normalFont;

    /**
     * Both storage permissions are asked for together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The dialog must be built before loadData, because loadData may show it at once when
     * permission is already held.
     */
    void checkLanguageChange() {
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.progress_dialog_pdf));
        progressDialog.setCancelable(true);

        setupToolbar(toolbar, getString(R.string.title_import_pdf), true, titleView);
        loadData();
    }

    /**
     * When an intent is present, the "screenshot" extra overwrites the freshly created ScreenShot,
     * so the empty instance survives only without an intent.
     */
    protected void loadData() {
        Intent intent = getIntent();
        screenShot = new ScreenShot();
        if(null != intent) {
            screenShot = (ScreenShot) intent.getSerializableExtra("screenshot");
        }
        requestStoragePermission(PdfActivity.this);
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * 请求权限
     */
    public void requestStoragePermission(Activity activity) {
        // Only WRITE_EXTERNAL_STORAGE is checked, but both permissions are requested. The PDF is
        // made from onRequestPermissionsResult once access is granted.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        } else {
            // The dialog is shown on the calling thread before createPdf starts.
            progressDialog.show();
            createPdf();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is judged by checking the write permission again rather than reading
        // grantResults; on refusal nothing is written and the screen stays open.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            progressDialog.show();
            createPdf();
        }
    }

    /**
     * The order matters: the writer is attached before open(), fonts exist before content is
     * added, and close() flushes the file before success is reported. The target is
     * Screenshot/<name>.pdf; FileOutputStream replaces an existing file of that name.
     */
    void createPdf() {
        Document document = new Document();
        Context context = getApplicationContext();
        File docsFolder = context.getExternalFilesDir(null);
        String pictureDir = docsFolder.getPath() + "/Screenshot";

        // mkdirs creates any missing parent folders too; its result is not checked.
        File header = new File(pictureDir);
        if (!header.exists()) {
            header.mkdirs();
        }
        File file = new File(header, screenShot.getName() + ".pdf");
        try {
            PdfWriter.getInstance(document, new FileOutputStream(file));
            initFonts();
            document.open();
            addHeader(document);
            addInfoTable(document);
            document.close();
            onPdfCreated();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only a file that cannot be opened reaches showError; a DocumentException is only
            // printed, and neither result method is called then.
            showError(e.getMessage());
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the dialog, shows the success text and toast, opens ScreenshotActivity_ and finishes
     * this activity so back does not return to it.
     */
    void onPdfCreated() {
        progressDialog.dismiss();
        resultView.setText(getString(R.string.tv_pdf_create_sucess));
        ToastUtils.showToast(getString(R.string.toast_pdf_sucess));
        ActivityNavigator.startActivity(this, ScreenshotActivity_.class);
        finish();
    }

    /**
     * Hides the dialog and shows the failure text, with the exception message as the toast.
     */
    void showError(String errorMessage) {
        progressDialog.dismiss();
        resultView.setText(getString(R.string.tv_pdf_create_failed));
        ToastUtils.showToast(errorMessage);
    }

    /**
     * Uses the STSong-Light CJK font with UniGB-UCS2-H encoding, not embedded, so Chinese text can
     * render; the three fonts differ only in size (20 or 14) and weight.
     */
    protected void initFonts() {
        BaseFont bfChinese;
        try {
            bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
            titleFont = new Font(bfChinese, 20, Font.BOLD);
            boldFont = new Font(bfChinese, 14, Font.BOLD);
            normalFont = new Font(bfChinese, 14, Font.NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PDF 头
     */
    protected void addHeader(Document document) {
        try {
            // The header is a centred title, a centred name line and a full-width rule drawn by a
            // LineSeparator chunk.
            Paragraph preface = new Paragraph("Screenshot Report", titleFont);
            preface.setAlignment(Element.ALIGN_CENTER);
            document.add(preface);

            Paragraph name = new Paragraph(screenShot.getName(), boldFont);
            name.setAlignment(Element.ALIGN_CENTER);
            document.add(name);

            Paragraph arse = new Paragraph();
            arse.add(new Chunk(new LineSeparator()));
            document.add(arse);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * PDF 内容
     */
    protected void addInfoTable(Document document) {
        try {
            // Three columns with relative widths 50:25:25, so the image gets half the width and
            // the label and value cells a quarter each.
            PdfPTable table = new PdfPTable(3);
            table.setWidths(new int[]{50, 25, 25});
            table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();//创建byte数组缓冲区
            byte[] bitmapBytes = screenShot.getBitmap();//图片数组
            // The stored bytes are decoded and re-encoded as JPEG at quality 100, so iText
            // receives JPEG bytes whatever the original format was.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);//数据写入byte数组缓冲区

            try {
                // A failure here is only logged, and the label and value cells are still added
                // after it.
                Image pic = Image.getInstance(stream.toByteArray());
                PdfPCell cellImage = new PdfPCell();
                cellImage.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellImage.setPaddingTop(20);
                cellImage.setBorder(Rectangle.NO_BORDER);
                cellImage.addElement(pic);
                table.addCell(cellImage);
            } catch (Exception e) {
                Log.d("e", e.getMessage());
            }

            // The label and value cells list four lines in the same order, so each label lines up
            // with its value across the two columns.
            PdfPCell cellLabel = new PdfPCell();
            cellLabel.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellLabel.setPaddingLeft(20);
            cellLabel.setPaddingTop(20);
            cellLabel.setBorder(Rectangle.NO_BORDER);
            cellLabel.addElement(new Paragraph("Time", boldFont));
            cellLabel.addElement(new Paragraph("Company", boldFont));
            cellLabel.addElement(new Paragraph("City", boldFont));
            cellLabel.addElement(new Paragraph("Postcodes", boldFont));
            table.addCell(cellLabel);

            PdfPCell cellValue = new PdfPCell();
            cellValue.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cellValue.setPaddingLeft(20);
            cellValue.setPaddingTop(20);
            cellValue.setBorder(Rectangle.NO_BORDER);

            cellValue.addElement(new Paragraph(screenShot.getDate(), normalFont));
            cellValue.addElement(new Paragraph(screenShot.getCompany(), normalFont));
            cellValue.addElement(new Paragraph(screenShot.getCity(), normalFont));
            cellValue.addElement(new Paragraph(screenShot.getPostalCode(), normalFont));
            table.addCell(cellValue);

            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

}
