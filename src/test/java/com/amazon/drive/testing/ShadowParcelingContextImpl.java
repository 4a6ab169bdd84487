package com.amazon.drive.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;

/**
 * Test host: a device hands a started service its own copy of the intent, made through a parcel,
 * so a list that the caller empties afterwards still reaches the service whole. The lists in the
 * extras are copied here; the rest is shared, since this host's parcels drop the binders that a
 * result receiver carries.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowParcelingContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(final Intent service) {
        final Bundle extras = service.getExtras();
        if (extras == null) {
            return super.startService(service);
        }
        for (final String key : extras.keySet()) {
            if (extras.get(key) instanceof ArrayList) {
                extras.putSerializable(key, new ArrayList<Object>((ArrayList<?>) extras.get(key)));
            }
        }
        return super.startService(new Intent(service).replaceExtras(extras));
    }
}
