/*
 * Writes downloaded bytes to a file through a RandomAccessFile opened in "rw" mode, which creates
 * the file if it is missing. Callers can pre-size the file with b(long), position it with a(long),
 * write, force the data to disk with a(), then close with b(). The nested a is the factory that
 * creates one per file and answers true to a().
 */
package com.liulishuo.filedownloader.c;

import com.liulishuo.filedownloader.d.c;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class b implements com.liulishuo.filedownloader.c.a {
   private final RandomAccessFile a;

   b(File file) throws FileNotFoundException {
      this.a = new RandomAccessFile(file, "rw");
   }

   @Override
   public void a(byte[] buffer, int offset, int length) throws IOException {
      this.a.write(buffer, offset, length);
   }

   @Override
   public void a() throws IOException {
      // Blocks until the file's buffered data reaches the storage device.
      this.a.getFD().sync();
   }

   @Override
   public void b() throws IOException {
      this.a.close();
   }

   @Override
   public void a(long position) throws IOException {
      this.a.seek(position);
   }

   @Override
   public void b(long length) throws IOException {
      // Truncates the file when the length is shorter than the current size, and extends it when
      // the length is longer.
      this.a.setLength(length);
   }

   public static class a implements c.e {
      @Override
      public com.liulishuo.filedownloader.c.a a(File file) throws FileNotFoundException {
         b output = new b(file);
         return output;
      }

      @Override
      public boolean a() {
         return true;
      }
   }
}
