/*
 * Maps a file extension to an IconType, which bundles the drawable and background colour resource
 * ids used to draw that kind of file. A static initializer loads the public extension arrays into
 * one shared map before any lookup, tagging each array with its type. Lookups lowercase the given
 * extension and fall back to DEFAULT for null or unknown input, so callers never receive null.
 */
package com.amazon.drive.ui;

import android.support.v4.util.SimpleArrayMap;

import com.amazon.drive.R;

/**
 *  Responsible for mapping file extensions to Icon resources
 */
public class FileIconMapper
{
    private static final String TAG = FileIconMapper.class.toString();
    /**
     * Keyed by extension without the dot; filled once in the static block and only read
     * afterwards.
     */
    private static final SimpleArrayMap<String, IconType> fileMap;
    public static final String[] AUDIO_EXTENSIONS = new String[] { "aac", "aif", "aiff",
        "au", "flac", "m4a", "m4p", "mp3", "mpga", "ogg", "wav", "wma" };
    public static final String[] DOCUMENT_EXTENSIONS = new String[] { "doc", "docm",
        "docx", "dot", "dotm", "dotx", "odt", "pages", "rtf", "wbk",  "wp",
        "wp4", "wp5", "wp6", "wp7", "wpd", "wps", "xps" };
    public static final String[] TEXT_EXTENSIONS = new String[] {"txt"};
    public static final String[] PDF_EXTENSIONS = new String[] { "pdf" };
    public static final String[] PHOTO_EXTENSIONS = new String[] { "3fr", "ari",
        "arw", "bay", "bmp", "cr2", "crw", "dcr", "dcs", "dng", "drf", "eip",
        "erf", "fff", "gif", "iiq", "jpeg", "jpg", "jps", "k25", "kdc", "mef",
        "mos", "mpo", "mrw", "nef", "nrw", "obm", "orf", "pef", "png", "pxn",
        "raf", "raw", "rw2", "rwl", "rwz", "sr2", "srf", "srw", "tif", "tiff",
        "x3f" };
    public static final String[] VIDEO_EXTENSIONS = new String[] { "3g2", "3gp",
        "amzn", "asf", "avi", "divx", "dv", "f4v", "flv", "m2t", "m2ts", "m4v",
        "mkv", "mod", "mov", "mp4", "mpeg", "mpg", "mts", "qt", "r3d", "rmvb",
        "tivo", "vob", "webm", "wmv", "ts", "m2v" };
    public static final String[] SPREADSHEET_EXTENSIONS = new String[] { "xlsb",
            "xlsm",
            "xlt",
            "xlsx",
            "xls",
            "ods",
            "xlr",
            "numbers",
            "xltx",
            "xltm"
    };
    /**
     * Repeated entries such as "pps" overwrite the same key with the same type, so they do not
     * change lookups.
     */
    public static final String[] PRESENTATION_EXTENSIONS = new String[]{ "pps", "keynote",
            "key",
            "pps",
            "potx",
            "pptx",
            "ppt",
            "pps",
            "pot",
            "odp",
            "ppsx",
            "pptm",
            "ppsm",
            "potm"
    };

    static {
        // Call order matters only for an extension present in two arrays: the later put replaces
        // the earlier one, so the type populated last wins.
        fileMap = new SimpleArrayMap<String, IconType>();
        populateMapWithExtension(fileMap, AUDIO_EXTENSIONS, IconType.AUDIO);
        populateMapWithExtension(fileMap, PHOTO_EXTENSIONS, IconType.PHOTO);
        populateMapWithExtension(fileMap, DOCUMENT_EXTENSIONS, IconType.DOCUMENT);
        populateMapWithExtension(fileMap, TEXT_EXTENSIONS, IconType.TEXT);
        populateMapWithExtension(fileMap, VIDEO_EXTENSIONS, IconType.VIDEO);
        populateMapWithExtension(fileMap, PDF_EXTENSIONS, IconType.PDF);
        populateMapWithExtension(fileMap, SPREADSHEET_EXTENSIONS, IconType.SPREADSHEET);
        populateMapWithExtension(fileMap, PRESENTATION_EXTENSIONS, IconType.PRESENTATION);
    }

    /**
     * Puts every extension of the array into the map under the given type. Keys are stored exactly
     * as written, so the arrays must hold lowercase entries for the lowercased lookups to match.
     */
    private static void populateMapWithExtension(SimpleArrayMap<String, IconType> map, String[] extenstions, IconType icon) {
        for (String extension : extenstions) {
            map.put(extension, icon);
        }
    }

    /**
     * Each constant carries four resource ids in constructor order: list drawable, grayscale
     * drawable, grid drawable and grid background colour. DEFAULT is the fallback for unmatched
     * extensions.
     */
    public static enum IconType
    {
        AUDIO             (R.drawable.ic_audio_list,         R.drawable.ic_audio_preview,         R.drawable.ic_audio_grid,        R.color.grid_icon_background_default      ),
        DOCUMENT          (R.drawable.ic_document_list,      R.drawable.ic_document_preview,      R.drawable.ic_document_grid,     R.color.grid_icon_background_word         ),
        TEXT              (R.drawable.ic_text_list,          R.drawable.ic_text_preview,          R.drawable.ic_text_grid,         R.color.grid_icon_background_default      ),
        PDF               (R.drawable.ic_pdf_list,           R.drawable.ic_pdf_preview,           R.drawable.ic_pdf_grid,          R.color.grid_icon_background_pdf          ),
        PHOTO             (R.drawable.ic_photo_list,         R.drawable.ic_photo_preview,         R.drawable.ic_photo_grid,        R.color.grid_icon_background_default      ),
        VIDEO             (R.drawable.ic_video_list,         R.drawable.ic_video_preview,         R.drawable.ic_video_grid,        R.color.grid_icon_background_default      ),
        SPREADSHEET       (R.drawable.ic_spreadsheet_list,   R.drawable.ic_spreadsheet_preview,   R.drawable.ic_spreadsheet_grid,  R.color.grid_icon_background_spreadsheet  ),
        PRESENTATION      (R.drawable.ic_presentation_list,  R.drawable.ic_presentation_preview,  R.drawable.ic_presentation_grid, R.color.grid_icon_background_presentation ),
        DEFAULT           (R.drawable.ic_file_generic_list,  R.drawable.ic_file_generic_preview,  R.drawable.ic_file_generic_grid, R.color.grid_icon_background_default      );

        public final int listDrawableId;
        public final int grayscaleDrawableId;
        public final int gridDrawableId;
        public final int backgroundColorId;

        /**
         * Parameters map one to one, in order, onto the four public final fields.
         */
        IconType(int leftOfListDrawable, int grayscaleDrawableId, int inGridDrawable, int background) {
            listDrawableId = leftOfListDrawable;
            this.grayscaleDrawableId = grayscaleDrawableId;
            gridDrawableId = inGridDrawable;
            backgroundColorId = background;
        }
    }

    /**
     * Gets the matching icon to a file extension
     * @param extension the file extension (i.e., txt, png, mp3, docx)
     * @return returns an IconType either matching the extension or generic if not found
     */
    public static IconType getIconType(String extension)
    {
        // Starting from DEFAULT covers a null extension, which skips the lookup entirely.
        IconType result = IconType.DEFAULT;
        if (extension != null)
        {
            // Lowercasing makes the match case-insensitive, e.g. "JPG" becomes "jpg" and yields
            // PHOTO. A miss returns null from the map, which the next check replaces with DEFAULT.
            result = fileMap.get(extension.toLowerCase());
            if (result == null) {
                result = IconType.DEFAULT;
            }
        }

        return result;
    }

    /**
     * Returns the grayscale drawable id of the matched type, e.g. "mp3" gives
     * AUDIO.grayscaleDrawableId. A null or unknown extension gives DEFAULT's grayscale id.
     */
    public static int getListIconResourceId(String extension)
    {
        int result = IconType.DEFAULT.grayscaleDrawableId;
        if (extension != null)
        {
            IconType iconType = fileMap.get(extension.toLowerCase());
            if (iconType != null) {
                result = iconType.grayscaleDrawableId;
            }
        }

        return result;
    }
}
