/*
 * Rewrites a temporary content link to its video transcode variant when a transform asks for one.
 */
package com.amazon.drive.util;

import android.net.Uri;

import com.amazon.drive.model.Transform;

public class TransformLinkUtil {

    public static Uri getVideoTranscodeLink(final Uri templink, final int y) {
        // Example: ".../content" with y 720 becomes ".../content/alt/video_transcode?y=720".
        return templink.buildUpon()
                .appendPath("alt")
                .appendPath("video_transcode")
                .appendQueryParameter("y", Integer.toString(y)).build();
    }

    public static Uri getVideoTranscodeLink(final Optional<Transform> transform, final Uri templink, final int y) {
        Uri returnLink = templink;

        // An absent or different transform returns templink unchanged.
        if (transform.mHasValue && transform.get() == Transform.VIDEO_TRANSCODE) {
            returnLink = getVideoTranscodeLink(templink, y);
        }

        return returnLink;
    }
}
