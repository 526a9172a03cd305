/*
 * Wraps one java.net URLConnection behind the download connection interface. The constructor opens
 * the connection, through the configured proxy if one is set, and applies any configured timeouts.
 * The caller adds headers with a(name, value), then calls d() to connect, then reads the stream,
 * the response code and the headers. The nested a is a chainable config whose unset fields keep
 * URLConnection defaults, and the nested b is a factory that builds one c per URL from one shared
 * config.
 */
package com.liulishuo.filedownloader.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class c implements com.liulishuo.filedownloader.a.b {
   protected URLConnection a_4;

   public c(String url, a config) throws IOException {
      this(new URL(url), config);
   }

   /**
    * A null config, or a config with no proxy, opens a direct connection. A timeout is set only
    * when its field is non-null, so an unset field leaves the connection's own default in place.
    */
   public c(URL url, a config) throws IOException {
      if(config != null && config.a != null) {
         this.a_4 = url.openConnection(config.a);
      } else {
         this.a_4 = url.openConnection();
      }

      if(config != null) {
         if(config.b != null) {
            this.a_4.setReadTimeout(config.b.intValue());
         }

         if(config.c != null) {
            this.a_4.setConnectTimeout(config.c.intValue());
         }
      }

   }

   @Override
   public void a(String name, String value) {
      // Request headers can only be added before connect; URLConnection rejects them with
      // IllegalStateException once connected.
      this.a_4.addRequestProperty(name, value);
   }

   @Override
   public void d() throws IOException {
      this.a_4.connect();
   }

   @Override
   public InputStream a() throws IOException {
      return this.a_4.getInputStream();
   }

   // Connections that are not HTTP report 0.
   @Override
   public int e() throws IOException {
      return this.a_4 instanceof HttpURLConnection?((HttpURLConnection)this.a_4).getResponseCode():0;
   }

   @Override
   public Map<String, List<String>> b() {
      return this.a_4.getRequestProperties();
   }

   @Override
   public Map<String, List<String>> c() {
      return this.a_4.getHeaderFields();
   }

   @Override
   public String a(String name) {
      return this.a_4.getHeaderField(name);
   }

   /**
    * Ignores both arguments and returns false.
    */
   @Override
   public boolean a(String key, long offset) {
      return false;
   }

   /**
    * Does nothing.
    */
   @Override
   public void f() {
   }

   /**
    * Each call builds a fresh connection, and every connection shares the same config instance;
    * the no-argument form passes null, which gives plain defaults.
    */
   public static class b implements com.liulishuo.filedownloader.d.c.b {
      private final a a;

      public b() {
         this(null);
      }

      public b(a config) {
         this.a = config;
      }

      @Override
      public com.liulishuo.filedownloader.a.b a(String url) throws IOException {
         c connection = new c(url, this.a);
         return connection;
      }
   }

   /**
    * Each setter returns this so calls can be chained. Fields stay null until set, and null means
    * the constructor skips that setting.
    */
   public static class a {
      private Proxy a;
      private Integer b;
      private Integer c;

      public a a(Proxy proxy) {
         this.a = proxy;
         return this;
      }

      // Read timeout.
      public a a(int readTimeout) {
         this.b = Integer.valueOf(readTimeout);
         return this;
      }

      // Connect timeout.
      public a b(int connectTimeout) {
         this.c = Integer.valueOf(connectTimeout);
         return this;
      }
   }
}
