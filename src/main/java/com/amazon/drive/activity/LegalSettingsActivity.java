/*
 * Shows the app's legal settings: a screen with a toolbar whose Up button closes it, plus a nested
 * preference fragment filled from an XML preference resource. Each creation of the screen records
 * one legal-view count and one business legal-view event.
 */
package com.amazon.drive.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;

public class LegalSettingsActivity extends AppCompatActivity {
  private static final String METRICS_TAG = LegalSettingsActivity.class.getSimpleName();

  /**
   * Preference fragment for the legal settings.
   */
  public static class LegalSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate( final Bundle savedInstance ) {
      super.onCreate( savedInstance );
      // All entries come from the XML resource; this fragment adds no handling of its own.
      addPreferencesFromResource( R.xml.legal_settings_preferences );
    }
  }

  @Override
  public void onCreate( final Bundle savedInstance ) {
    super.onCreate( savedInstance );
    setContentView( R.layout.activity_legal_settings );

    final Toolbar myToolbar = (Toolbar) findViewById( R.id.legal_settings_toolbar );
    // The toolbar must become the support action bar before the next line reads it back to enable
    // Up.
    setSupportActionBar( myToolbar );

    getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled( true );
    ViewCompat.setElevation( myToolbar, getResources().getDimension( R.dimen.toolbar_elevation ) );

    final MetricsReporter metricsReporter = MetricsReporter.getInstance( ApplicationScope.mContext );
    // Recorded in onCreate, so a recreated activity counts again.
    metricsReporter.recordCount( METRICS_TAG, Metric.LEGAL_VIEW, 1L );
    ApplicationScope.getBusinessMetricReporter().recordEvent( METRICS_TAG, BusinessMetric.LegalView );
  }

  @Override
  /*
    Back button
   */
  public final boolean onSupportNavigateUp() {
    // Up closes this screen instead of navigating to a parent activity; returning true marks it as
    // handled.
    finish();
    return true;
  }
}
