/*
 * Wraps one named Android SharedPreferences file, private to the app, behind typed put, get,
 * remove and clear calls. Each call looks the preferences up again through the stored context and
 * filename, so no other state is kept between calls. Every write opens a fresh editor, changes one
 * thing and commits synchronously before returning.
 */
package com.obvania.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Settings {
    final String TAG = "Settings";

    Context context;
    String filename;

    public Settings(Context ctxt, String fn){
        context = ctxt;
        filename = fn;
        Logd(String.format("fn = %s",filename));
    }

    private void Logd(String Mesg) {
    }

    /**
     * The same filename always maps to the same preferences file, so separate Settings objects
     * built with one name share their data.
     */
    private SharedPreferences getSettings(){
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        SharedPreferences prefs = getSettings();
        return prefs.edit();
    }

    /**
     * commit() blocks until the write is stored; each overload writes exactly one key of one type.
     */
    public void putSettings(String id, boolean value){
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(id,value);
        editor.commit();
    }
    /**
     * putLong takes a primitive, so a null Long throws NullPointerException on unboxing.
     */
    public void putSettings(String id, Long value){
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(id,value);
        editor.commit();
    }
    public void putSettings(String id, int value){
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(id,value);
        editor.commit();
    }

    public void putSettings(String id, String value){
        SharedPreferences.Editor editor = getEditor();
        editor.putString(id,value);
        editor.commit();
        Logd(String.format( "putSettings = %s %s", id, value ));
    }

    public String getStringSettings(String keyVal, String dflt){
        SharedPreferences prefs = getSettings();
        String setting = prefs.getString(keyVal, dflt);
        Logd(String.format("getSettings = %s %s", keyVal, setting));
        return setting;
    }
    public String getString(String keyVal, String dflt){
        return getStringSettings(keyVal,dflt);
    }

    /**
     * Returns 0 both for a missing key and for a stored 0; getIntSettingsDefailt takes a
     * caller-chosen default instead.
     */
    public int getIntSettings(String keyVal){
        int   value = 0;
        SharedPreferences prefs = getSettings();
        value = prefs.getInt(keyVal, 0);
        return value;
    }
    public int getIntSettingsDefailt(String keyVal, int dflt){
        int   value = 0;
        SharedPreferences prefs = getSettings();
        value = prefs.getInt(keyVal, dflt);
        return value;
    }
    /**
     * Same lookup as getBoolSettings: a missing key reads as false.
     */
    public boolean getBooleanSettings(String keyVal){
        boolean   value = false;   // default
        SharedPreferences prefs = getSettings();
        value = prefs.getBoolean(keyVal, false);
        return value;
    }

    /**
     * The array is sized to the map, so each key fills exactly one slot; an empty file gives a
     * zero-length array, and the order is whatever the map iterates.
     */
    public String[] getKeySettings(){
        SharedPreferences prefs = getSettings();
        Map<String,?> keys = prefs.getAll();
        String [] ret = new String[keys.size()];
        int i =0;
        for(Map.Entry<String,?> entry : keys.entrySet()){
            ret[i++]= entry.getKey();
        }
        return ret;
    }

    public boolean getBoolSettings(String keyVal){
        boolean   value = false;   // default
        SharedPreferences prefs = getSettings();
        value = prefs.getBoolean(keyVal, false);
        return value;
    }

    public void removeSettings(String key){
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        editor.commit();
    }

    public Map<String,?> getAll() {
        return getSettings().getAll();
    }


    /**
     * Removes every key in this one file; other preferences files are untouched.
     */
    public void clear() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.commit();
    }

    /**
     * Builds one "key: value" line per entry, each ending in a newline, so two keys give two lines
     * and an empty file gives "".
     */
    public String toString() {
        String ret = "";
        SharedPreferences prefs = getSettings();
        Map<String,?> keys = prefs.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Logd(entry.getKey() + ": " + entry.getValue().toString());
            ret = ret + entry.getKey() + ": " + entry.getValue().toString() + "\n";
        }
        return ret;
    }
}
