/*
 * Chooses how a file is previewed: getPreviewer turns an extension and file size into a Previewer
 * value, and getPreviewFragment turns that value into the matching preview Fragment. A static
 * initializer fills one shared extension map before any lookup. Unknown or null extensions, text
 * files that EditTextFragment rejects, and PDFs below Lollipop all come back as UNSUPPORTED.
 * getTransformForPreview separately decides whether a stored transform should be shown, checking
 * the cloud nodes content provider through hasTransform.
 */
package com.amazon.drive.ui;

import android.app.Fragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.SimpleArrayMap;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.CloudDriveServiceClientManager;
import com.amazon.drive.fragment.preview.EditTextFragment;
import com.amazon.drive.fragment.preview.PreviewGIFFragment;
import com.amazon.drive.fragment.preview.PreviewLenticularFragment;
import com.amazon.drive.fragment.preview.PreviewPDFFragment;
import com.amazon.drive.fragment.preview.PreviewPhotoFragment;
import com.amazon.drive.fragment.preview.PreviewPlayableFragment;
import com.amazon.drive.fragment.preview.PreviewUnsupportedFragment;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.model.Transform;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.provider.CloudNodesContract;

import org.apache.commons.io.IOUtils;

/**
* Responsible for mapping file extensions to the previewer used to show them.
*/
public class FilePreviewMapper
{
    private static final String TAG = FilePreviewMapper.class.getName();

    /**
     * Lists of file extensions grouped by the way they are previewed
     */
    private static final String[] PDF_EXTENSIONS       = new String[]{"pdf"};
    private static final String[] PHOTO_EXTENSIONS     = new String[]{"bmp", "jpg", "jpeg", "png", "tif", "tiff"};
    private static final String[] VIDEO_EXTENSIONS     = new String[]{"3gp", "ts", "mkv", "webm", "mp4"};
    private static final String[] AUDIO_EXTENSIONS     = new String[]{"mp3", "aac", "wav", "flac", "mid", "ogg", "mp4", "m4a", "mpga"};
    private static final String[] DOCUMENT_EXTENSIONS  = new String[]{"doc", "docx", "pages", "rtf"};
    private static final String[] EDITABLE_DOCUMENTS   = new String[]{"txt"};
    private static final String[] SPREADSHEET_EXTENSIONS = new String[]{"xls", "xlsx", "numbers"};
    private static final String[] PRESENTATION_EXTENSIONS = new String[] {"ppt", "pptx", "keynote"};
    private static final String[] GIF_EXTENSIONS = new String[] {"gif"};
    /**
     * These keys contain a dot, so they match only when the extension passed in is the compound
     * string such as "len.jpg"; a plain "jpg" maps to PHOTO.
     */
    private static final String[] LENTICULAR_EXTENSIONS = new String[] {"len.jpg", "len.jpeg"};
    private static final SimpleArrayMap<String, Previewer> PREVIEW_FRAGMENT_MAP;

    static
    {
        // Later calls overwrite earlier ones for the same key. "mp4" is in both the video and
        // audio lists, and audio is populated afterwards, so "mp4" maps to AUDIO. The second GIF
        // call rewrites the same entries with the same value.
        PREVIEW_FRAGMENT_MAP = new SimpleArrayMap<String, Previewer>();
        populatePreviewForExtensions(PHOTO_EXTENSIONS, Previewer.PHOTO);
        populatePreviewForExtensions(GIF_EXTENSIONS, Previewer.GIF);
        populatePreviewForExtensions(PDF_EXTENSIONS, Previewer.PDF);
        populatePreviewForExtensions(VIDEO_EXTENSIONS, Previewer.VIDEO);
        populatePreviewForExtensions(AUDIO_EXTENSIONS, Previewer.AUDIO);
        populatePreviewForExtensions(GIF_EXTENSIONS, Previewer.GIF);
        populatePreviewForExtensions(LENTICULAR_EXTENSIONS, Previewer.LENTICULAR);
        populatePreviewForExtensions(EDITABLE_DOCUMENTS, Previewer.TEXT);
        populatePreviewForExtensions(DOCUMENT_EXTENSIONS, Previewer.UNSUPPORTED);
        populatePreviewForExtensions(SPREADSHEET_EXTENSIONS, Previewer.UNSUPPORTED);
        populatePreviewForExtensions(PRESENTATION_EXTENSIONS, Previewer.UNSUPPORTED);
    }

    /**
     * Only PHOTO and the playable types receive activeTransform, while TEXT, PDF, GIF and
     * LENTICULAR receive the local Uri. The switch covers all eight Previewer values, so the null
     * default is reached only for a constant added without a case; a null previewer throws from
     * the switch itself.
     */
    public static Fragment getPreviewFragment(Previewer previewer, Uri localUri, NodeProperties nodeProperties,
            Optional<Transform> activeTransform) {
        Fragment previewFragment;
        switch (previewer) {
            case PHOTO:
                previewFragment = PreviewPhotoFragment.newInstance(nodeProperties, activeTransform);
                break;
            case VIDEO:
            case AUDIO:
                previewFragment = PreviewPlayableFragment.newInstance(nodeProperties, activeTransform);
                break;
            case TEXT:
                previewFragment = EditTextFragment.newInstance(localUri, nodeProperties);
                break;
            case UNSUPPORTED:
                previewFragment = PreviewUnsupportedFragment.newInstance(nodeProperties);
                break;
            case PDF:
                previewFragment = PreviewPDFFragment.newInstance(localUri);
                break;
            case GIF:
                previewFragment = PreviewGIFFragment.newInstance(localUri, nodeProperties);
                break;
            case LENTICULAR:
                previewFragment = PreviewLenticularFragment.newInstance(localUri, nodeProperties);
                break;
            default:
                previewFragment = null;
                break;
        }
        return previewFragment;
    }

    /**
     * @param extension the file extension, may be null
     * @param fileSize the size of the file
     * @return a Previewer based on the extension of file
     */
    public static Previewer getPreviewer(final String extension,  long fileSize) {
        Previewer previewer = Previewer.UNSUPPORTED;

        if (extension != null)
        {
            // A miss returns null here and is handled by the last branch; the two earlier
            // comparisons are simply false for null.
            previewer = PREVIEW_FRAGMENT_MAP.get(extension.toLowerCase());

            // Example: "PDF" is lowercased to "pdf" and maps to PDF, but at an API level below 21
            // the result becomes UNSUPPORTED.
            if (previewer == Previewer.PDF && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                previewer = Previewer.UNSUPPORTED;
            }
            else if ((previewer == Previewer.TEXT) && (!EditTextFragment.isTextFilePreviewable(extension,fileSize)))
            {
                // A "txt" file keeps TEXT only when EditTextFragment.isTextFilePreviewable accepts
                // its extension and size.
                previewer = Previewer.UNSUPPORTED;
            }
            else if (previewer == null) {
                previewer = Previewer.UNSUPPORTED;
            }
        }
        return previewer;
    }

    /**
     * @return true if the given transform is available for the node.
     */
    private static boolean hasTransform(String nodeId, Transform transform) {
        // The view is scoped by provider authority and account preference, then narrowed to one
        // node by appending its id as a path segment.
        Uri nodeTransformUri = CloudNodesContract.NodeTransformsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(),
                ApplicationScope.getIdentityManager().getMAPAccountSharedPref()).buildUpon().appendPath(nodeId).build();
        Cursor nodeTransformCursor = null;
        try{
            // Selects only rows whose transform column equals the transform's value, so any
            // returned row means the node has that transform.
            nodeTransformCursor = ApplicationScope.mContext.getContentResolver().query(nodeTransformUri,
                    new String[] {"transform"},
                    "transform = ?",
                    new String[] {transform.mValue},
                    null);
            return nodeTransformCursor.moveToFirst();
        }
        finally
        {
            // Runs in finally, so the cursor is closed after the return value is computed and also
            // when the query throws.
            IOUtils.closeQuietly(nodeTransformCursor);
        }
    }

    /**
     * @return Optional with Transform if for a particular extension there should be a transform preview.
     */
    public static Optional<Transform> getTransformForPreview(final NodeProperties nodeProperties){
        Optional<Transform> transform = TransformPreviewMapper.getTransformForPreview(nodeProperties.extension);

        // Short-circuit evaluation means the content provider is queried only when the extension
        // has a candidate transform.
        if (transform.mHasValue && hasTransform(nodeProperties.nodeId, transform.get())){
            //The transform exists, but it should not be shown for a text file that can be previewed directly.
            if(EditTextFragment.isTextFilePreviewable(nodeProperties.extension, nodeProperties.size)){
                transform = Optional.absent();
            }
        }
        else{
            // Covers both cases: no candidate for the extension, or a candidate the node does not
            // have.
            transform = Optional.absent();
        }

        return transform;
    }

    /**
     * helper method to update the PREVIEW_FRAGMENT_MAP
     *
     * @param extentions {@code String[]} array of extensions related to the same Fragment
     * @param fragment to be used for the {@param extentions}
     */
    private static void populatePreviewForExtensions(String[] extentions, Previewer fragment) {
        // Keys are stored as written, so these arrays must stay lowercase to match the lowercased
        // lookup in getPreviewer.
        for (String extension : extentions) {
            PREVIEW_FRAGMENT_MAP.put(extension, fragment);
        }
    }

    /**
     * Represents a fragment that may be used to preview the file in a type specific way.
     */
    public static enum Previewer
    {
        /**
         * VIDEO and AUDIO share PreviewPlayableFragment; UNSUPPORTED also serves as the fallback
         * from getPreviewer.
         */
        AUDIO,
        PHOTO,
        VIDEO,
        PDF,
        GIF,
        LENTICULAR,
        TEXT,
        UNSUPPORTED
    }
}
