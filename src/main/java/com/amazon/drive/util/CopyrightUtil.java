package com.amazon.drive.util;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;

import java.util.Calendar;

public final class CopyrightUtil {

  /** @return the copyright notice for the current year, but no earlier than 2016. */
  public static String getCopyrightString() {
    final int currentCalendarYear = Calendar.getInstance().get(Calendar.YEAR);
    final int maxYearNumber = Math.max(currentCalendarYear, 2016);
    return String.format(
        ApplicationScope.mContext.getString(R.string.copyright_notice), maxYearNumber);
  }
}
