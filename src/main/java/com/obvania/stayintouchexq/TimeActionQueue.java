/*
 * Holds pending TimeActions in a priority queue ordered by target time, on the
 * SystemClock.uptimeMillis timebase. Each call to add, once StayInTouch.ready is set, fires at
 * most one due head by sending it as a local "grandmaMessage" broadcast with a TimeActionParcel
 * extra. It then schedules pollTask on a Handler for the next head's target time. pollTask calls
 * add(null), which re-runs the same check without inserting anything, so due actions fire in a
 * chain. remove drops queued actions by action code.
 */
package com.obvania.stayintouchexq;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.obvania.stayintouch4.AgeingLib;
import com.obvania.stayintouch4.StayInTouch;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class TimeActionQueue {
    private static final String TAG = "TimeActionQueue";
    /**
     * The body is empty, so every Logd call only builds its string and logs nothing.
     */
    private static void Logd(String toLog){
    }
    public PriorityQueue<TimeAction> actionQueue;
    Handler handler;
    public TimeActionQueue(int count ){
        Logd(String.format("construct(TimeAction ta) %d",count));
        actionQueue = new PriorityQueue<>(count,
                new Comparator<TimeAction>() {
                    @Override
                    public int compare(TimeAction i, TimeAction j) {
                        // The long difference is reduced to its sign rather than cast to int. For
                        // example, a gap of 5,000,000,000 ms returns 1 here, where a narrowing
                        // cast would give a wrong sign.
                        long l = i.getTargetTime() - j.getTargetTime();
                        return l < 0 ? -1 : l >0? 1: 0;
                    }
                });
    }

    public void add(TimeAction ta){
        if (handler == null){
            Logd(String.format("Handleris null") );
        }
        //if ta is null then just check the priority queue to see if an alarm ready to go

        Logd(String.format("state of queue = %s",actionQueue.toString()));
        if (ta != null) {
            actionQueue.add(ta);
            Logd(String.format("add %s size = %d", ta.debugLog(), actionQueue.size()));
        }else{
            Logd(String.format("add a null %d",SystemClock.uptimeMillis()));
        }
        // While not ready, actions still enter the queue, but nothing fires or is scheduled until
        // a later add.
        if (StayInTouch.ready){

            TimeAction ta_temp = actionQueue.peek();
            if (ta_temp!= null)
                Logd(String.format("peek %s size = %d",ta_temp.debugLog(), actionQueue.size()));
            TimeAction   ta_fire = ta_temp;
            if (ta_fire == null){
                Logd("nothing left in Q");
            }else {

                if (handler == null) {
                    // The Handler is created lazily on the first ready call and binds to that
                    // calling thread's Looper, so pollTask later runs on that thread.
                    handler = new Handler();
                }
                long fire = ta_fire.getTargetTime();
                if (fire <= SystemClock.uptimeMillis()){
                    Logd(String.format("passed... %d %d ms passed %d",SystemClock.uptimeMillis(), fire, SystemClock.uptimeMillis() - fire));
                     // poll removes the same head that was just peeked. Only this one action fires
                     // per call, even if several are already due.
                     sendParcelMessage(actionQueue.poll());
                }

                ta_temp = actionQueue.peek();
                if (ta_temp == null){
                    Logd("empty q need to wait for an add");
                }else {
                        // Clearing earlier posts keeps at most one pending pollTask. If the new
                        // head is already overdue, postAtTime runs it promptly, which drains any
                        // remaining due actions one per pass.
                        handler.removeCallbacks(pollTask);
                        handler.postAtTime(pollTask, ta_temp.getTargetTime());

                        Logd(String.format("ta target=%d",ta_temp.getTargetTime()));
                        Logd(String.format("ta to go=%f",((fire - SystemClock.uptimeMillis())/1000.0f)));
                        Logd(String.format("fire = %d",fire));
                }
            }
        }else{
            Logd("not ready yet");
        }
    }

    private Runnable pollTask = new Runnable() {
       @Override
       public void run() {
            Logd(String.format("in pollTask %d qcount=%d",SystemClock.uptimeMillis(), actionQueue.size()));

            Logd(String.format("addNull if not empty %d",actionQueue.size()));
           // With an empty queue nothing is rescheduled, and firing resumes only on the next add.
           if (actionQueue.size()>0){
               Logd("add a null cos it's not empty");
               add(null);
           }

       }
    };

    private void sendParcelMessage(TimeAction ta){
        // A null Parcel gives a placeholder action, which taToParcel replaces on the next line.
        TimeActionParcel timeActionParcel = new TimeActionParcel(null);
        timeActionParcel.taToParcel(ta);

        Intent intent = new Intent("grandmaMessage");
        intent.putExtra("ta",timeActionParcel);

        LocalBroadcastManager.getInstance(StayInTouch.getContext()).sendBroadcast(intent);
        Logd("Sent message from timeactionqueue: "+ta.debugLog());
    }

    /**
     * Every entry with a matching action code is removed, not just the first. Removal goes through
     * the iterator so the queue can change during the walk.
     */
    public void remove(int action){
        //find the alarm and remove it
        Iterator<TimeAction> iter = actionQueue.iterator();
        while (iter.hasNext()) {
            TimeAction ta = iter.next();
            if (ta.getAction() == action) {
                Logd(String.format("remove from Queue %s %s",ta.debugLog(),getDeafMsg(ta)));
                iter.remove();
            }
        }
    }
    @Override
    public String toString(){
        String s = "";
        // A PriorityQueue iterator does not follow comparator order, so lines may not appear in
        // firing order.
        Iterator<TimeAction> iter  = actionQueue.iterator();
        while (iter.hasNext()) {
            TimeAction ta = iter.next();
            s+= ta.debugLog() + "\n";
        }
        return s;
    }

    /**
     * For an argument containing "deafTxt", this skips the first "deafTxt ".length() (8)
     * characters, decrypts the rest, and returns the text after the first newline. For example,
     * decrypted "Ann\nhello" gives "hello". If the text has no newline, or its first line is
     * empty, the whole decrypted text is returned. Other non-null arguments come back unchanged.
     */
    private String getDeafMsg(TimeAction ta){
        String decoded = ta.getArg();
        if (decoded != null){
            if (ta.getArg().indexOf("deafTxt") >=0){
                decoded = decoded.substring("deafTxt ".length());
                decoded = AgeingLib.decrypt(decoded);
                String from = decoded.split("\n")[0];
                if (from.length() == 0 || from.length() == decoded.length()) {
                    from = decoded;
                }else{
                    from = decoded.substring(from.length()+1);
                }
                decoded = from;
            }
        }else
        {
            decoded = "not a DeafText it's a " + ta.debugLog();
        }
        return decoded;
    }

}
