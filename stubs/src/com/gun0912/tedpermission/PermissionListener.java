/*
 * Stand-in for the TedPermission library's listener (no registry serves the library). Written
 * from the app's one caller, SplashScreenActivity.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
