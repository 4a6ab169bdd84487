/*
 * Copies the clip data carried by the launching intent onto the system clipboard, then returns
 * result code 6 and closes without showing any screen.
 */
package com.amazon.drive.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;

public class CopyToClipboardActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        Intent intent = getIntent();
        ClipData clip = intent.getClipData();
        clipboard.setPrimaryClip(clip);

        // The result code is the number 6 as written, and it reaches the caller because the
        // activity finishes right after.
        setResult(6);
        finish();
    }
}
