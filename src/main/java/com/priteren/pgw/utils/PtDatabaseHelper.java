/*
 * Makes sure the app's database file pt.db exists by copying the bundled raw resource pt into the
 * app's database directory. ensureDatabase copies when asked to update or when the file is
 * missing; otherwise it leaves the existing file in place.
 */
package com.priteren.pgw.utils;

import com.priteren.pgw.R;
import com.priteren.pgw.app.PGWApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PtDatabaseHelper {

    public static boolean databaseExists() {
        File dbFile = new File(PGWApplication.getAppContext().getDatabasePath("pt.db").getAbsolutePath());
        return dbFile.exists();
    }

    public static void ensureDatabase(boolean needsUpdate) {
        boolean dbExists = databaseExists();
        // An update request copies even when the file exists, replacing its contents.
        if(needsUpdate){
            copyDatabase();
        }else if (!dbExists) {
            copyDatabase();
        }
    }

    private static void copyDatabase() {

        File dbFile = PGWApplication.getAppContext().getDatabasePath("pt.db");
        try {
            // mkdir creates only the last directory level, so the parent of the database directory
            // must already exist.
            if (!dbFile.getParentFile().exists())
                dbFile.getParentFile().mkdir();

            if (!dbFile.exists())
                dbFile.createNewFile();

            //获取Resource下的文件用getResource().openRawResource()方法
            InputStream is = PGWApplication.getAppContext().getResources().openRawResource(R.raw.pt);
            FileOutputStream fos = new FileOutputStream(dbFile);
            // read() may return fewer bytes than asked for, so copy until the end of the stream
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy deletes the file, so databaseExists returns false and the next
            // ensureDatabase call copies again.
            dbFile.delete();
        }
    }
}
