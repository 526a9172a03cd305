/*
 * Holds a static application Context and offers three checks, each of which posts a message
 * through message.c.a() and returns true when the task should not go on. The checks look for an
 * existing target file, a model the checker accepts, and a path that another id already claims.
 * Nested interfaces declare the factories for file outputs, connections and other services used
 * elsewhere.
 */
package com.liulishuo.filedownloader.d;

import android.annotation.SuppressLint;
import android.content.Context;

import com.liulishuo.filedownloader.exception.PathConflictException;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.services.i;
import com.liulishuo.filedownloader.y;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class c {
   /**
    * Stays null until a(Context) is called, so a() returns null before that.
    */
   @SuppressLint({"StaticFieldLeak"})
   private static Context a;

   public static void a(Context context) {
      a = context;
   }

   public static Context a() {
      return a;
   }

   // Posts a message and returns true when the file at the path already exists.
   public static boolean a(int id, String path, boolean skipCheck, boolean messageFlag) {
      // When skipCheck is true, or the path is null, the method returns false and posts nothing.
      if(skipCheck) {
         return false;
      } else if(path == null) {
         return false;
      } else {
         File file = new File(path);
         if(file.exists()) {
            com.liulishuo.filedownloader.message.c.a().a(com.liulishuo.filedownloader.message.d.a(id, file, messageFlag));
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Posts a message only when checker.a(model) returns true; the message carries the model's g()
    * and h() values along with the id and flag.
    */
   public static boolean a(int id, FileDownloadModel model, y checker, boolean messageFlag) {
      if(checker.a(model)) {
         com.liulishuo.filedownloader.message.c.a().a(com.liulishuo.filedownloader.message.d.a(id, model.g(), model.h(), messageFlag));
         return true;
      } else {
         return false;
      }
   }

   // Posts a PathConflictException message and returns true when the path is claimed by another id.
   public static boolean a(int id, long total, String path, String targetPath, y checker) {
      // Both paths must be non-null. checker.a(path, id) returns 0 when no other id holds the
      // path; for example, a return of 7 builds a PathConflictException with 7 as the conflicting
      // id.
      if(targetPath != null && path != null) {
         int conflictId;
         if((conflictId = checker.a(path, id)) != 0) {
            PathConflictException exception = new PathConflictException(conflictId, path, targetPath);
            com.liulishuo.filedownloader.message.c.a().a(com.liulishuo.filedownloader.message.d.a(id, total, exception));
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Creates the output for a target file; c.b.a is one implementation, and its a() returns true.
    */
   public interface e {
      com.liulishuo.filedownloader.c.a a(File file) throws FileNotFoundException;

      boolean a();
   }

   /**
    * Opens a connection for a URL; c.b in the filedownloader.a package implements this.
    */
   public interface b {
      com.liulishuo.filedownloader.a.b a(String url) throws IOException;
   }

   public interface a {
      int a(int id, String url, String path, long size);
   }

   public interface d {
      int a(int id, String url, String path, boolean option);

      int a(String url, String path, boolean option);
   }

   public interface c_2 {
      i a();
   }
}
