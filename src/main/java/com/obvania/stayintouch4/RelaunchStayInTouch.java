/*
 * Brings the StayInTouch activity to the front from any context. start logs whether the app is
 * already in the foreground and starts the activity either way. getTopActivity reads, through
 * ActivityManager, the package of the top activity in the most recent running task.
 */
package com.obvania.stayintouch4;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RelaunchStayInTouch {

    final static	String TAG="RelaunchStayInTouch";
    Context context;

    public void start() {

        context = StayInTouch.getContext();
        boolean b=StayInTouch.isForeground();
        Log.d(TAG,String.format("In Foreground %b",b));

            Intent i= new Intent(context, StayInTouch.class);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity. SINGLE_TOP reuses the instance when it is already on top instead of
            // stacking a second one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(context, StayInTouch.class);
            intent.setComponent(cn);

            Log.e("TAG", String.format("%s", i.toString()));

            context.startActivity(i);

        }


        private String getTopActivity(){
        Context context=this.context;
        StayInTouch.getActivity();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String topPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        Log.e("AutoStart", "TopPackage : "+am.getRunningTasks(0).get(0).description.toString());
            Log.e("AutoStart", "TopPackage : "+am.getRunningTasks(1).get(0).description.toString());
        return topPackageName;
    }
}
