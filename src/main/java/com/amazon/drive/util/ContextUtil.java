package com.amazon.drive.util;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;

/** Utility for dealing with Context APIs which vary by Fragment per OS version. */
public final class ContextUtil {

  /**
   * Fragment.getContext() exists only from API 23. Earlier releases use the host activity, which
   * is itself a Context.
   */
  public static Context contextOf(final android.app.Fragment fragment) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return fragment.getContext();
    } else {
      return fragment.getActivity();
    }
  }
}
