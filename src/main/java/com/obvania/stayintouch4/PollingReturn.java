/*
 * Handles a reply that polling queued as a TimeAction: its argument becomes a return code through
 * AgeingLib.toInt, and code 999 is ignored without logging. Code 1 means a new family picture: the
 * argument is split on "inc=", a title text file may be written, and a PictureDownloadAsync
 * download starts for the picture number. Code 2 is only logged, with the argument decrypted from
 * its third character on. All the work happens in the constructor, so creating the object is what
 * processes the reply.
 */
package com.obvania.stayintouch4;

import android.util.Log;

import com.obvania.stayintouchexq.TimeAction;

//        called when any message is returned after polling


public class PollingReturn {

     //Returns call return logic
   static final String TAG="PollingReturn";
   static final boolean debug=true;

    public PollingReturn(TimeAction ta) {
        String taText=ta.getArg();
        int returnCode=AgeingLib.toInt(taText);
        //processing
        if(returnCode!=999) {
            Log.d(TAG, String.format("return code = %d...%s", returnCode, taText));
            switch( returnCode) {
                case 1:
                    String[] t = taText.split("inc=");
                    processPicture(t);
                    break;
                case 2:
                    Log.d(TAG, String.format("case 2.. %s >%s<", ta.debugLog(), AgeingLib.decrypt(ta.getArg().substring(2))));
                    break;
                default:
                    Log.d(TAG, String.format("return code = %d no case", returnCode));
                    break;

            }//end switch

        }
    }

    /**
     * Only the piece after the first "inc=" is used, because index 0 is the text before it and the
     * loop returns at index 2. For example, "Xinc=Ainc=B" downloads A only.
     */
    private void processPicture(String[] t) {
        //new picture
        String jpegNumber="";
        String title="";
        for (int i=0;i<t.length;i++) {
            if (i==2){
                return;
            }

            if(i>0) {
                jpegNumber = String.format("%s", AgeingLib.toInt(t[i]));

                //write title to file if exists
                title = "";
                try {
                    // The title is the text between "title=" and the first "*". If that substring
                    // call throws, the exception is swallowed and the title stays empty, so no
                    // text file is written.
                    title = t[i].substring(t[i].indexOf("title=") + "title=".length(), t[i].indexOf("*"));
                } catch (Exception e) {
                }

                if (title.length() > 0) {
                    try {
                        AgeingLib.writeTxtFile("/androidtelehealth/familyphotos/" + jpegNumber + ".txt", title);
                    } catch (Exception e) {
                        Log.d(TAG, String.format("exception in write txt"));
                        e.printStackTrace();
                    }
                }

                Log.d(TAG, String.format("jpeg # =%s", jpegNumber));
                try {
                    new PictureDownloadAsync().execute(jpegNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
