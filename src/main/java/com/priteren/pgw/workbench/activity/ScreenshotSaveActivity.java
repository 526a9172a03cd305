/*
 * Lets the user add details to a captured image and save them, together with the image, as a PDF
 * report. loadData shows the image from the "bitmap" extra and makes the date field open a date
 * picker. The save menu item checks the name, refuses a name whose file already exists, copies the
 * form fields into the ScreenShot and asks for storage access. Once access is held, createPdf
 * writes a centred header and a two-column table of the scaled image and localized labelled values
 * to the Screenshot folder under the external files directory. It then calls onPdfCreated, which
 * moves to ScreenshotActivity_, or showError, which reports the failure.
 */
package com.priteren.pgw.workbench.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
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
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ScreenshotSaveActivity extends BaseActivity {

    Toolbar toolbar;
    TextView titleView;
    ImageView imageView;
    MaterialEditText nameEdit;
    MaterialEditText dateEdit;
    MaterialEditText companyEdit;
    MaterialEditText cityEdit;
    MaterialEditText postalCodeEdit;

    /**
     * Built in loadData with the image bytes and filled with the form fields on save; createPdf
     * reads everything from it.
     */
    private ScreenShot screenShot;
    /**
     * Holds the last picked date, so the picker reopens on that date; it starts at the current
     * time.
     */
    private Calendar calendar;
    private Dialog progressDialog;

    private Font titleFont;
    private Font boldFont;
    private Font normalFont;

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The dialog is built before loadData and before any save, because the save flow later shows
     * it.
     */
    void checkLanguageChange() {
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.progress_dialog_pdf));
        progressDialog.setCancelable(true);

        setupToolbar(toolbar, getString(R.string.title_screen_save), true, titleView);
        loadData();
    }

    protected void loadData() {
        Intent intent = getIntent();
        screenShot = new ScreenShot();
        if(null != intent) {
            // The same raw bytes are stored in the ScreenShot for the PDF, not the decoded bitmap.
            byte[] bitmapByte = intent.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
            imageView.setImageBitmap(bitmap);
            screenShot.setBitmap(bitmapByte);
        }

        // TYPE_NULL stops the soft keyboard, so the date can be entered only through the picker
        // that opens on focus.
        dateEdit.setInputType(InputType.TYPE_NULL);
        calendar = Calendar.getInstance();
        dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when focus is gained, so reopening it needs focus to leave
                // the field and come back.
                if (hasFocus) {
                    new DatePickerDialog(ScreenshotSaveActivity.this, dateSetListener,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // monthOfYear is zero-based, so the first month is written as 1; month and day are not
            // zero-padded, which gives text like year-1-5.
            String Month = (monthOfYear + 1) + "";

            String set = year + "-" + Month + "-" + dayOfMonth;
            System.out.println("set is " + set);

            // The text is written only while the date field still has focus.
            if(dateEdit.isFocused()) {
                dateEdit.setText(set);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_screenshot_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            String name = nameEdit.getText().toString();
            // Name rules: an empty name is refused and the field is focused, and a name longer
            // than 80 characters is refused; each case returns true, which consumes the menu event
            // without saving.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(getString(R.string.toast_screen_shot_name_empty));
                nameEdit.requestFocus();
                return true;
            } else if(name.length() > 80) {
                ToastUtils.showToast(getString(R.string.toast_screen_shot_name_failed));
                return true;
            }
            Context context = getApplicationContext();
            File docsFolder = context.getExternalFilesDir(null);
            // This path must match the one createPdf builds, so a name that is already saved is
            // refused here and not overwritten.
            String filePath = docsFolder.getPath() + "/Screenshot/" + name + ".pdf";

            File file = new File(filePath);
            if(file.exists()) {
                ToastUtils.showToast(getString(R.string.toast_screen_shot_file_exists));
                return true;
            }
            String date = dateEdit.getText().toString();
            String company = companyEdit.getText().toString();
            String loaction = cityEdit.getText().toString();
            String postalCode = postalCodeEdit.getText().toString();
            screenShot.setName(name);
            screenShot.setDate(date);
            screenShot.setCompany(company);
            screenShot.setCity(loaction);
            screenShot.setPostalCode(postalCode);
            // Permission is requested only after the ScreenShot is fully filled in, since
            // createPdf may run straight from this call.
            requestStoragePermission(ScreenshotSaveActivity.this);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 请求权限
     */
    public void requestStoragePermission(Activity activity) {
        // Only the write permission is checked. The PDF is made once it is granted.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        } else {
            progressDialog.show();
            createPdf();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The write permission is checked again instead of reading grantResults; on refusal
        // nothing is written and the form stays open.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            progressDialog.show();
            createPdf();
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * The order is: writer attached, fonts set, document opened, header then table added, and the
     * document closed to flush the file; only then is success reported. A DocumentException is
     * printed without calling either result method.
     */
    void createPdf() {
        Document document = new Document();
        Context context = getApplicationContext();
        File docsFolder = context.getExternalFilesDir(null);
        String pictureDir = docsFolder.getPath() + "/Screenshot";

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
            showError(e.getMessage());
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the save flow by opening ScreenshotActivity_ and finishing this form, so back does not
     * return to it.
     */
    void onPdfCreated() {
        progressDialog.dismiss();
        ToastUtils.showToast(getString(R.string.toast_pdf_sucess));
        ActivityNavigator.startActivity(this, ScreenshotActivity_.class);
        finish();
    }

    void showError(String errorMessage) {
        progressDialog.dismiss();
        ToastUtils.showToast(errorMessage);
    }

    protected void initFonts() {
        try {
            // The font is requested with Identity-H encoding and embedding on; if any step throws,
            // the three fonts keep their previous values, which are null on a first run.
            Font zh_font = FontFactory.getFont(getResources().getString(R.raw.yahei), BaseFont.IDENTITY_H, true);
            BaseFont base = zh_font.getBaseFont();
            titleFont = new Font(base, 20, Font.BOLD);
            boldFont = new Font(base, 14, Font.BOLD);
            normalFont = new Font(base, 14, Font.NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PDF 头
     */
    protected void addHeader(Document document) {
        try {
            // The title comes from string resources, so it follows the app's language; the name
            // line and the LineSeparator rule follow it.
            Paragraph preface = new Paragraph(getString(R.string.screen_shot_report), titleFont);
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
     * @param height 图片height
     * @param width  图片width
     * @return 缩放百分比
     */
    public static int computeScalePercent(float height, float width) {

        // The longer side is scaled against the A4 side in millimetres, in float division. Height
        // 1000 and width 500 give round(297 / 1000 * 100) = 30, and width 800 with height 400
        // gives round(210 / 800 * 100) = 26.
        int a4Height = 297; // A4纸高度的毫米数
        int a4Width = 210;
        int scalePercent; // 根据A4纸得到要缩放的百分比
        // A square image takes the width branch: 500 by 500 gives round(210 / 500 * 100) = 42.
        if (height > width) {
            scalePercent = Math.round(a4Height / height * 100);
        } else {
            scalePercent = Math.round(a4Width / width * 100);
        }
        return scalePercent;
    }

    /**
     * PDF 内容
     */
    protected void addInfoTable(Document document) {
        try {
            // Two equal columns, with the image on the left and the labelled values on the right.
            PdfPTable table = new PdfPTable(2);
            table.setWidths(new int[]{50, 50});
            table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();//创建byte数组缓冲区
            byte[] bitmapBytes = screenShot.getBitmap();//图片数组
            // The bytes are decoded and re-encoded as JPEG at quality 100, so iText gets JPEG
            // bytes whatever the stored format was.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);//数据写入byte数组缓冲区

            try {
                Image pic = Image.getInstance(stream.toByteArray());
                // Adding 3 raises the computed scale by three percentage points, so a computed 30
                // is applied as 33%.
                int percent = computeScalePercent(pic.getHeight(), pic.getWidth());
                pic.setAlignment(Image.MIDDLE);
                pic.scalePercent(percent + 3);
                PdfPCell cellImage = new PdfPCell();
                cellImage.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                cellImage.setPaddingTop(20);
                cellImage.setBorder(Rectangle.NO_BORDER);
                cellImage.addElement(pic);
                table.addCell(cellImage);
            } catch (Exception e) {
                // An image failure is only logged, and the details cell is still added after it.
                Log.d("e", e.getMessage());
            }

            PdfPCell cell = new PdfPCell();
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setPaddingLeft(20);
            cell.setPaddingTop(20);
            cell.setBorder(Rectangle.NO_BORDER);
            // Each line is a localized label, a colon and the stored value, all in the bold font;
            // an empty field prints only the label and the colon.
            cell.addElement(new Paragraph(getString(R.string.screen_shot_time) +  ": " + screenShot.getDate(), boldFont));
            cell.addElement(new Paragraph(getString(R.string.screen_shot_company) + ": " + screenShot.getCompany(), boldFont));
            cell.addElement(new Paragraph(getString(R.string.screen_shot_city) + ": " + screenShot.getCity(), boldFont));
            cell.addElement(new Paragraph(getString(R.string.screen_shot_post_codes) + ": " + screenShot.getPostalCode(), boldFont));
            table.addCell(cell);
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

}
