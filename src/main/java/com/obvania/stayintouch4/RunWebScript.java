/*
 * Fetches a URL synchronously in the constructor and keeps the whole response body as a string,
 * which getVal returns.
 */
package com.obvania.stayintouch4;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

//        fetches a web page and keeps its content as a string


public class RunWebScript {

   static final String TAG="RunWebScript";
   static final boolean debug=true;

    String mString;

   public RunWebScript(String url) {
       Log.d(TAG,String.format("RunWebScript %s",url));

       try {
           URL updateURL = new URL(url);

           URLConnection conn = updateURL.openConnection();
           InputStream is = conn.getInputStream();

           BufferedInputStream bis = new BufferedInputStream(is);

           ByteArrayBuffer baf = new ByteArrayBuffer(5000);
           int current = 0;
           // Reads one byte at a time through the buffered stream into a ByteArrayBuffer that
           // starts at 5000 bytes and grows as needed, and stops at end of stream.
           while((current = bis.read()) != -1){
                baf.append((byte)current);
            }
           bis.close();

            /* Convert the Bytes read to a String. */
           //create mstring
           String s=new String(baf.toByteArray());
           mString=s;

           Log.d(TAG,String.format("RunWebScripturl = %s mString %s",url,s));
       } catch (Exception e) {
           Log.e(TAG, "exception in callWebPage", e);
           // Any failure, from a malformed URL to a read error, leaves the literal string "error",
           // so getVal never returns null after construction.
           mString = "error";

       }
   }

    public String getVal() {
           Log.d(TAG,String.format("RunWebScript getVal() >%d<",mString.length()));
           return mString;
       }
    }
