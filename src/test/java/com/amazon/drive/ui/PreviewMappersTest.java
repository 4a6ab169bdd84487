/*
 * Checks the two extension lookups used for previews. FilePreviewMapper picks a previewer from an
 * extension and a size. TransformPreviewMapper picks the transform, if any, that a preview needs.
 * The cases cover case folding, an extension listed twice, a null extension and the size limit for
 * text.
 */
package com.amazon.drive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amazon.drive.model.Transform;
import com.amazon.drive.ui.FilePreviewMapper.Previewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewMappersTest {

    @Test
    public void previewerFollowsTheExtensionIgnoringCase() {
        // Upper-case JPG still maps to PHOTO, so the previewer lookup ignores the extension's
        // case.
        assertEquals(Previewer.PHOTO, FilePreviewMapper.getPreviewer("JPG", 1));
        assertEquals(Previewer.GIF, FilePreviewMapper.getPreviewer("gif", 1));
        assertEquals(Previewer.PDF, FilePreviewMapper.getPreviewer("pdf", 1));
        assertEquals(Previewer.VIDEO, FilePreviewMapper.getPreviewer("mkv", 1));
        // "mp4" is listed as video and audio; the later audio entry wins.
        assertEquals(Previewer.AUDIO, FilePreviewMapper.getPreviewer("mp4", 1));
        // Only the whole "len.jpg" that the pager gives lenticular names is lenticular.
        assertEquals(Previewer.LENTICULAR, FilePreviewMapper.getPreviewer("len.jpg", 1));
        // An extension with no entry, such as docx or cr2, gives UNSUPPORTED, as does null,
        // instead of throwing.
        assertEquals(Previewer.UNSUPPORTED, FilePreviewMapper.getPreviewer("docx", 1));
        assertEquals(Previewer.UNSUPPORTED, FilePreviewMapper.getPreviewer("cr2", 1));
        assertEquals(Previewer.UNSUPPORTED, FilePreviewMapper.getPreviewer(null, 1));
    }

    @Test
    public void textIsEditableUpTo200KilobytesAndLowerCaseOnly() {
        // The limit is inclusive: 204800 bytes gives TEXT, while 204801 gives UNSUPPORTED.
        assertEquals(Previewer.TEXT, FilePreviewMapper.getPreviewer("txt", 200 * 1024));
        assertEquals(Previewer.UNSUPPORTED, FilePreviewMapper.getPreviewer("txt", 200 * 1024 + 1));
        // The map lowers the case, the size rule does not: "TXT" is not previewed as text.
        assertEquals(Previewer.UNSUPPORTED, FilePreviewMapper.getPreviewer("TXT", 1));
    }

    @Test
    public void transformsByExtension() {
        // Upper-case PPTX still gives DOCUMENT_CONVERSION, so this lookup ignores case as well.
        assertEquals(Transform.DOCUMENT_CONVERSION, TransformPreviewMapper.getTransformForPreview("PPTX").get());
        // txt appears in both lookups: the TEXT previewer above and DOCUMENT_CONVERSION here.
        assertEquals(Transform.DOCUMENT_CONVERSION, TransformPreviewMapper.getTransformForPreview("txt").get());
        assertEquals(Transform.VIDEO_TRANSCODE, TransformPreviewMapper.getTransformForPreview("mov").get());
        // cr2 has no previewer but still gets an image-thumbnail transform.
        assertEquals(Transform.IMAGE_THUMBNAIL, TransformPreviewMapper.getTransformForPreview("cr2").get());
        // The extension is matched without a leading dot, so .jpg finds nothing and the Optional
        // is empty.
        assertFalse(TransformPreviewMapper.getTransformForPreview(".jpg").mHasValue);
        assertFalse(TransformPreviewMapper.getTransformForPreview("gif").mHasValue);
        // A null extension yields an empty Optional instead of throwing.
        assertFalse(TransformPreviewMapper.getTransformForPreview(null).mHasValue);
    }
}
