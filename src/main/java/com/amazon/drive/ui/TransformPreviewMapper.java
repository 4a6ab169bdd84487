/*
 * Maps a file extension to the server transform used to preview it: documents, presentations and
 * spreadsheets go to document conversion, videos to video transcode and photos to image
 * thumbnails.
 */
package com.amazon.drive.ui;

import com.amazon.drive.model.Transform;
import com.amazon.drive.util.Optional;

import java.util.HashMap;
import java.util.Map;

public final class TransformPreviewMapper {
    private static final String[] VIDEO_EXTENSIONS = new String[]{"3gp", "ts", "mkv", "webm", "mp4", "mov", "qt", "mpg", "wmv", "divx", "avi", "flv", "mts", "m4v", "mpeg", "3g2", "vob", "m2v", "f4v", "3gpp"};
    private static final String[] DOCUMENT_EXTENSIONS = new String[]{"doc", "docx", "pages", "txt", "rtf"};
    private static final String[] SPREADSHEET_EXTENSIONS = new String[]{"xls", "xlsx", "numbers"};
    private static final String[] PRESENTATION_EXTENSIONS = new String[]{"ppt", "pptx", "keynote"};
    private static final String[] PHOTO_EXTENSIONS = new String[]{"3fr", "ari", "arw", "bay", "bmp", "cr2", "crw", "dcr", "dcs", "dng", "drf", "eip", "erf", "fff", "iiq", "jpeg", "jpg", "jps", "k25", "kdc", "mef", "mos", "mpo", "mrw", "nef", "nrw", "obm", "orf", "pef", "png", "pxn", "raf", "raw", "rw2", "rwl", "rwz", "sr2", "srf", "srw", "tif", "tiff", "x3f"};

    /**
     * Filled once by the static block below. Every key in the arrays is lowercase, which is why
     * lookups lower-case their input.
     */
    private static final Map<String, Transform> EXTENSION_TO_PREVIEW_TRANSFORM_MAP = new HashMap<>();

    static {
        populateTransformForExtensions(DOCUMENT_EXTENSIONS, Transform.DOCUMENT_CONVERSION);
        populateTransformForExtensions(PRESENTATION_EXTENSIONS, Transform.DOCUMENT_CONVERSION);
        populateTransformForExtensions(SPREADSHEET_EXTENSIONS, Transform.DOCUMENT_CONVERSION);
        populateTransformForExtensions(VIDEO_EXTENSIONS, Transform.VIDEO_TRANSCODE);
        populateTransformForExtensions(PHOTO_EXTENSIONS, Transform.IMAGE_THUMBNAIL);
    }

    /**
     * Maps each extension in the array to the same transform. A key that is already present is
     * overwritten by the later call.
     */
    private static void populateTransformForExtensions(String[] extensions, Transform transform) {
        for (final String type : extensions) {
            EXTENSION_TO_PREVIEW_TRANSFORM_MAP.put(type, transform);
        }
    }

    /**
     * Returns absent for a null or unlisted extension, since a missing key yields null and
     * fromNullable turns that into absent. For example, "JPG" becomes "jpg" and yields
     * IMAGE_THUMBNAIL, while "zip" yields absent.
     */
    public static Optional<Transform> getTransformForPreview(final String extension) {
        if (extension == null) {
            return Optional.absent();
        } else {
            return Optional.fromNullable(EXTENSION_TO_PREVIEW_TRANSFORM_MAP.get(extension.toLowerCase()));
        }
    }
}
