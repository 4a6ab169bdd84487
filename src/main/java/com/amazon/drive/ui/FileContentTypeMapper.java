/*
 * Maps a file extension to a coarse ContentType through a static lookup table filled once when the
 * class loads. Each extension array is copied into the table with its type. getContentType
 * lowercases the input before the lookup and falls back to DEFAULT for null or unknown extensions.
 */
package com.amazon.drive.ui;

import android.support.v4.util.SimpleArrayMap;

public class FileContentTypeMapper {
    public enum ContentType {AUDIO, DOCUMENT, PHOTO, VIDEO, SPREADSHEET, PRESENTATION, DEFAULT}
    private static final String TAG = FileContentTypeMapper.class.toString();

    private static final String[] AUDIO_EXTENSIONS = new String[]{"aac", "aif", "aiff", "au",
            "flac", "m4a", "m4p", "mp3", "mpga", "ogg", "wav", "wma"};

    private static final String[] DOCUMENT_EXTENSIONS = new String[]{"doc", "docm", "docx", "dot",
            "dotm", "dotx", "odt", "pages", "rtf", "txt", "wbk", "wp", "wp4", "wp5", "wp6", "wp7",
            "wpd", "wps", "xps", "pdf"};

    private static final String[] PHOTO_EXTENSIONS = new String[]{"3fr", "ari", "arw", "bay", "bmp",
            "cr2", "crw", "dcr", "dcs", "dng", "drf", "eip", "erf", "fff", "gif", "iiq", "jpeg",
            "jpg", "jps", "k25", "kdc", "mef", "mos", "mpo", "mrw", "nef", "nrw", "obm", "orf",
            "pef", "png", "pxn", "raf", "raw", "rw2", "rwl", "rwz", "sr2", "srf", "srw", "tif",
            "tiff", "x3f"};

    private static final String[] VIDEO_EXTENSIONS = new String[]{"3g2", "3gp", "amzn", "asf",
            "avi", "divx", "dv", "f4v", "flv", "m2t", "m2ts", "m4v", "mkv", "mod", "mov", "mp4",
            "mpeg", "mpg", "mts", "qt", "r3d", "rmvb", "tivo", "vob", "webm", "wmv", "ts", "m2v"};

    private static final String[] SPREADSHEET_EXTENSIONS = new String[] {"xlsb", "xlsm", "xlt",
            "xlsx", "xls", "ods", "xlr", "numbers", "xltx", "xltm"};

    private static final String[] PRESENTATION_EXTENSIONS = new String[] {"pps", "keynote", "key",
            "pps", "potx", "pptx", "ppt", "pps", "pot", "odp", "ppsx", "pptm", "ppsm", "potm"};

    /**
     * Keys are bare lowercase extensions without a dot, so a lookup of ".jpg" finds nothing and
     * returns DEFAULT.
     */
    private static final SimpleArrayMap<String, ContentType> sFileMap = new SimpleArrayMap<>();

    static {
        populateMapWithExtension(sFileMap, AUDIO_EXTENSIONS, ContentType.AUDIO);
        populateMapWithExtension(sFileMap, PHOTO_EXTENSIONS, ContentType.PHOTO);
        populateMapWithExtension(sFileMap, DOCUMENT_EXTENSIONS, ContentType.DOCUMENT);
        populateMapWithExtension(sFileMap, VIDEO_EXTENSIONS, ContentType.VIDEO);
        populateMapWithExtension(sFileMap, SPREADSHEET_EXTENSIONS, ContentType.SPREADSHEET);
        populateMapWithExtension(sFileMap, PRESENTATION_EXTENSIONS, ContentType.PRESENTATION);
    }

    private static void populateMapWithExtension(SimpleArrayMap<String,
            ContentType> map, String[] fileExtList, ContentType contentType) {
        for (String fileExt: fileExtList) {
            // A later put for the same key replaces the earlier value, so an extension repeated in
            // one list, such as "pps", ends up as one entry; across lists, the last call in the
            // static block would win.
            map.put(fileExt, contentType);
        }
    }

    public static ContentType getContentType(final String fileExt) {
        ContentType contentType = null;
        if (fileExt ==  null) {
            //missing file extension should return as default content type
            contentType = ContentType.DEFAULT;
        } else {
            // Lowercasing makes the lookup case-insensitive: "JPG" becomes "jpg" and maps to
            // PHOTO, while "xyz" finds no entry and falls through to DEFAULT.
            contentType = sFileMap.get(fileExt.toLowerCase());
            if (contentType == null) {
                contentType = ContentType.DEFAULT;
            }
        }
        return contentType;
    }
}
