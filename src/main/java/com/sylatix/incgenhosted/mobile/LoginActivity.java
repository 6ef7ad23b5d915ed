/*
 * Adds the login fragment on first creation. On a device judged rooted, and only when launched
 * from the launcher as MAIN, it shows a warning. The count stored in AppConfig rises by one per
 * warning, and warnings stop once it reaches AppConfig's root-check version. For example, with
 * version 1 and a stored count of 0 the warning shows once.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

import com.google.inject.Inject;

import java.io.File;

/** Login activity */
public class LoginActivity extends BaseFragmentActivity {

  @Inject
  private AppConfig securityPrefs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, new LoginFragment()).commit();

      if (isDeviceRooted()) {
        Intent loginIntent = getIntent();
        boolean isFromLauncher = (loginIntent != null)
            && loginIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && TextUtils.equals(loginIntent.getAction(), Intent.ACTION_MAIN);

        if (isFromLauncher) {
          int warningDialogCount = securityPrefs.getRootCheckWarnDialogCount();
          int currentVersion = AppConfig.getRootCheckVersion();

          if (warningDialogCount < currentVersion) {
            securityPrefs.setRootCheckWarnDialogCount(securityPrefs
                .getRootCheckWarnDialogCount() + 1);
            showMessage(getString(R.string.rooted_phone));
          }
        }
      }
    }
  }

  /** Check if the device has been rooted. */
  private static boolean isDeviceRooted() {
    // A device counts as rooted only if this file exists; any exception during the check leaves
    // the result false.
    boolean isRooted = false;
    try {
      isRooted = new File("/system/app/Superuser.apk").exists();
    } catch (Exception ex) {
      // do nothing, not rooted
    }
    return isRooted;
  }
}
