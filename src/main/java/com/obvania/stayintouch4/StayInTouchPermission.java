/*
 * Records per-feature permissions in the app settings, under the key "Permission." followed by the
 * enum name. A permission counts as granted while that key holds a non-empty string.
 */
package com.obvania.stayintouch4;

//manage permissions
public class StayInTouchPermission {

    private static final String TAG = "StayInTouchPermission";
    public static enum EnumPermission {
        MOVING_GALLERY, SKYPE,ZOOM,LAST_PERMISSION
    };
    private boolean[] yes; // false - permission not set yet
    
    private static void Logd(String s) {
    }

    public StayInTouchPermission() {

        // One flag per enum value, LAST_PERMISSION included, so four entries.
        int size = EnumPermission.values().length;
        yes = new boolean[size];
        Logd(String.format("%d  %s", size,"Initial setup of permissions"));
    }


    
    public boolean checkPermission(EnumPermission enumPermission) {  //ok to execute
        String key = "Permission."+enumPermission.name();
        String s=StayInTouch.getSettings().getString(key,"");
        return s.length()!=0;
    }

    public void setPermission(EnumPermission enumPermission) { //ok forever to execute
        String key = "Permission."+enumPermission.name();
        // The key itself is stored as the value, so the value is never empty. For example,
        // setPermission(SKYPE) stores "Permission.SKYPE" under "Permission.SKYPE", and
        // checkPermission(SKYPE) returns true until resetPermission removes it.
        StayInTouch.getSettings().putSettings(key, key);
    }

    public void resetPermission(EnumPermission enumPermission) { //reset so will ask again
        String key = "Permission."+enumPermission.name();
        StayInTouch.getSettings().removeSettings(key);
    }



}
