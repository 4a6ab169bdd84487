package com.amazon.drive.metric;

/**
 * Identifiers for recorded metrics. Inserting a constant shifts the ordinal of every constant
 * after it, so append new ones at the end if ordinals are relied on.
 */
public enum Metric {

    /**
     * App cold boot duration from process start to app displaying.
     */
    APP_LAUNCHED,
	/**
	 * No authentication and from start fresh.
	 */
    NO_AUTH_COLD_BOOT_TIME,
	/**
	 * No authentication and from app in memory(back to launcher).
	 */
    NO_AUTH_COOL_BOOT_TIME,
    /**
     * No authentication and from app in foreground (from notification home).
     */
    NO_AUTH_WARM_BOOT_TIME,
    /**
     * Authenticated and from app in memory(back to launcher).
     */
    AUTH_COOL_BOOT_TIME,
    /**
     * Authenticated and from app in foreground (from notification home).
     */
    AUTH_WARM_BOOT_TIME,

    /**
     * Outcomes of the sign-in flow, one constant per result or failure cause.
     */
    LOGIN_PRE_SIGN_IN,
    LOGIN_STARTED,
    LOGIN_COMPLETED,
    LOGIN_CANCELED,
    LOGIN_NETWORK_FAILURE,
    LOGIN_ACCOUNT_ALREADY_EXISTS,
    LOGIN_UNRECOGNIZED,
    LOGIN_PARSE_ERROR,
    LOGIN_UI_NOT_FOUND,
    LOGIN_SSO_CHANGE_ACCOUNT,
    LOGIN_ENDPOINT_REQUEST_FAILURE,

    /**
     * Raised when a view ends up with nothing to show.
     */
    NO_PHOTOS_DISPLAYED,
    NO_CONTENT_DISPLAYED,

    /**
     * The four sort orders the user can choose.
     */
    SORT_BY_NAME_ASC,
    SORT_BY_NAME_DESC,
    SORT_BY_DATE_MODIFIED_ASC,
    SORT_BY_DATE_MODIFIED_DESC,

    /**
     * Timing counterparts of the four sort constants above, in the same order.
     */
    SORT_BY_NAME_ASC_TIME,
    SORT_BY_NAME_DESC_TIME,
    SORT_BY_DATE_MODIFIED_ASC_TIME,
    SORT_BY_DATE_MODIFIED_DESC_TIME,

    /**
     * Preview outcomes, by content type, cache state, transform result and orientation.
     */
    PREVIEW_STARTED,
    PREVIEW_UNSUPPORTED,
    PREVIEW_AUDIO,
    PREVIEW_VIDEO,
    PREVIEW_PHOTO,
    PREVIEW_LENTICULAR,
    PREVIEW_GIF,
    PREVIEW_DOWNLOAD_TIME,
    PREVIEW_DOWNLOAD_SIZE,
    PREVIEW_DOWNLOAD_ERROR,
    PREVIEW_CACHED,
    PREVIEW_NOT_CACHED,
    PREVIEW_ORIGINAL_SUCCESS,
    PREVIEW_PDF_TRANSFORM_SUCCESS,
    PREVIEW_VIDEO_TRANSFORM_SUCCESS,
    PREVIEW_IMAGE_TRANSFORM_SUCCESS,
    PREVIEW_IMAGE_TRANSFORM_FAILURE,
    PREVIEW_ORIGINAL_FAILURE,
    PREVIEW_PDF_TRANSFORM_FAILURE,
    PREVIEW_VIDEO_TRANSFORM_FAILURE,
    PREVIEW_ORIENTATION_LANDSCAPE,
    PREVIEW_ORIENTATION_PORTRAIT,
    PREVIEW_NULL_FRAGMENT,

    VIEW_AS_ORIGINAL,

    OPEN_INITIATED,

    /**
     * Download-to-device events, including the large-file prompt and its possible answers.
     */
    COPY_ORIGINAL_TIME,
    DOWNLOAD_FAILURE_ORIGINAL,
    DOWNLOAD_FILE_SIZE,
    DOWNLOAD_NO_APPLICATIONS,
    DOWNLOAD_LARGE_FILE_PROMPT,
    DOWNLOAD_LARGE_FILE_CANCELLED,
    DOWNLOAD_LARGE_FILE_WIFI_SETTING,

    SHARE_INITIATED,
    
    SHARE_AS_ATTACHMENT,
    FOLDER_PUBLIC_URL_CREATED,

    PUBLIC_URL_ERROR_USER,
    PUBLIC_URL_ERROR,
    PUBLIC_URL_CREATION_TIME,
    PUBLIC_URL_CLIPBOARD,

    PUBLIC_URL_PARTIAL_FAILURE,
    /**
     * name() returns this mixed case exactly, so changing its case changes that string.
     */
    Public_URL_SUCCESSFUL_ITEM_COUNT,
    PUBLIC_URL_ITEM_COUNT_REQUESTED,

    /**
     * Folder creation results, with server failures split into 500 and 400.
     */
    FOLDER_CREATE_SUCCESSFUL,
    FOLDER_CREATE_FAIL_500,
    FOLDER_CREATE_FAIL_400,
    FOLDER_CREATE_FAIL_GENERIC,
    FOLDER_CREATE_FAIL_INTERRUPTED,
    FOLDER_CREATE_FAIL_NO_ROOT,
    FOLDER_CREATE_FAIL_SYNC,
    CREATE_FOLDER_INVALID_NAME,

    /**
     * Listing counts and durations measured during a cold boot.
     */
    COLD_BOOT_LIST_ROOT_CHILDREN_COUNT,
    COLD_BOOT_LIST_CHILDREN_COUNT,
    COLD_BOOT_LIST_ROOT_CHILDREN_TIME,
    COLD_BOOT_LIST_CHILDREN_TIME,
    COLD_BOOT_LIST_QUEUE_TIME,

    COLD_BOOT_LIST_CHILDREN_TIME_PER_REQUEST,
    COLD_BOOT_LIST_CHILDREN_TIME_PER_NODE,
    COLD_BOOT_LIST_CHILDREN_TIME_NO_NODES,

    /**
     * Move results, with server failures split into 500 and 400.
     */
    MOVE_SUCCESSFUL,
    MOVE_CANCELLED,
    MOVE_FAILED,
    MOVE_FAIL_500,
    MOVE_FAIL_400,

    MOVE_CREATE_FAIL_GENERIC,

    SETTINGS,
    MANAGE_STORAGE_VIEW,
    LEGAL_VIEW,
    ROOTED_DEVICE_WARNING_SHOWN,

    /**
     * Sign-out results, recorded next to the OnSignOutListener outcomes.
     */
    SIGN_OUT_SUCCESS,
    SIGN_OUT_CANCELLED,
    SIGN_OUT_FAILURE,

    TOU_ACCEPTED_SUCCESS,

    /**
     * Session started
     */
    SESSION_START,

    /**
     * Metric that represents the timestamp after a session ends.
     */
    SESSION_END,
    /**
     * Metric that represents the length of a session in milliseconds.
     */
    ACTIVE_TIME,

    /**
     * Text editor lifecycle, covering download, load, local save, overwrite and their timings.
     */
    EDIT_TEXT_INITIATED,
    EDIT_TEXT_DOWNLOAD_SUCCESS,
    EDIT_TEXT_DOWNLOAD_FAILURE,
    EDIT_TEXT_SAVED,
    EDIT_TEXT_DISCARDED,
    EDIT_TEXT_LOCAL_SAVE_TASK_SUCCESS,
    EDIT_TEXT_LOCAL_SAVE_TASK_FAILURE,
    EDIT_TEXT_LOAD_TASK_SUCCESS,
    EDIT_TEXT_LOAD_TASK_FAILURE,
    EDIT_TEXT_FILE_TASK_FAILURE,
    EDIT_TEXT_FILE_OVERWRITE_TIME,
    EDIT_TEXT_FILE_OVERWRITE_ERROR,
    EDIT_TEXT_OVERWRITE_SUCCESS,
    EDIT_TEXT_OVERWRITE_FAILURE,
    EDIT_TEXT_SAVE_NO_NETWORK,
    EDIT_TEXT_FILE_LOAD_TIME,
    EDIT_TEXT_SET_TEXT_TIME,

    /**
     * Local save results for newly created text files.
     */
    CREATE_TEXT_LOCAL_SAVE_TASK_SUCCESS,
    CREATE_TEXT_LOCAL_SAVE_TASK_FAILURE,

    /**
     * Metrics that represent a count of disk and memory thumbnail cache hits.
     */
    THUMB_DISK_CACHE_HIT,
    THUMB_MEM_CACHE_HIT,

    /**
     * Metric that represents the time taken to download a thumbnail.
     *
     * Duration metric
     */
    THUMB_DOWNLOAD_TIME,

    /**
     * Metric that represents the transformed thumbnail file size.
     *
     * Count metric
     */
    THUMB_DOWNLOAD_FILE_SIZE,

    /**
     * Metric that represents the time taken to display a thumbnail.
     *
     * Duration metric
     */
    THUMB_DISPLAY_TIME,
    /**
     * Thumbnail display time, split by where the image came from.
     */
    THUMB_DISPLAY_TIME_DISK,
    THUMB_DISPLAY_TIME_DOWNLOAD,
    THUMB_DISPLAY_TIME_LOCAL_PHOTO,
    THUMB_DISPLAY_TIME_LOCAL_VIDEO,

    /**
     * Metric that represents the download of node from cloud storage service.
     *
     * Count metric
     */
    DOWNLOAD_INITIATED,

    /**
     * Where a download was started from, refining DOWNLOAD_INITIATED.
     */
    DOWNLOAD_INITIATED_FOLDER_VIEW,
    DOWNLOAD_INITIATED_PREVIEW,

    /**
     * Metric that represents the number of files manually uploaded.
     * Fires only on successful responses.
     */
    MANUAL_UPLOAD_SUCCESS,

    MANUAL_UPLOAD_INITIATED,

    /**
     * Metric that represents the size of the file being manually uploaded.
     *
     * Count metric
     */
    MANUAL_UPLOAD_FILE_SIZE,

    /**
     * Metric that represents the manual upload flow failing to copy from the picked files.
     *
     * Count metric: number of fatal copy attempts
     */
    MANUAL_UPLOAD_FATAL_COPY,

    /**
     * Metric for the size of the file that fails to be copied.
     */
    MANUAL_UPLOAD_FATAL_COPY_FILE_SIZE,

    /**
     * Metric that represents the number of files picked by the user.
     *
     * Count metric (number of files being manually uploaded)
     */
    MANUAL_UPLOAD_NUM_FILES_PICKED,

    /**
     * Metrics for cases where a directed id cannot be found in either the intent bundle
     * or in shared preferences.
     */
    DIRECTED_ID_FROM_BUNDLE_NULL,
    DIRECTED_ID_FROM_BUNDLE_EMPTY,
    DIRECTED_ID_FROM_SHARED_PREF_NULL,
    DIRECTED_ID_FROM_SHARED_PREF_EMPTY,

    /**
     * Metrics that represents the number of sidelined uploads canceled.
     */
    SIDELINED_UPLOAD_CANCELED,

    /**
     * Metrics that represent a failure to cancel sidelined uploads
     */
    SIDELINED_UPLOAD_CANCELED_FAILURE,

    /**
     * Metric that represents when the user retries a blocked upload
     */
    SIDELINED_UPLOAD_RETRY,

    /**
     * Metric that represents when the user chooses to check out the plans page.
     */
    BLOCKED_UPLOAD_UPGRADE,

    /**
     * Metric for delete actions (individual and batch).
     *
     * Count metric: counts successful deletes per item
     */
    DELETE_SUCCESS_COUNT,

    /**
     * Counts failed deletes per-item that result in a 5xx response.
     */
    DELETE_FAIL_5XX_COUNT,

    /**
     * Counts failed deletes per-item that result in a 4xx response.
     */
    DELETE_FAIL_4XX_COUNT,

    /**
     * Counts failed deletes per-item that result in other response factors.
     */
    DELETE_FAIL_GENERIC_COUNT,


    /**
     * Overall delete outcomes, separate from the per-item counts above.
     */
    DELETE_SUCCESS,
    DELETE_PARTIAL_SUCCESS,
    DELETE_FAILURE,

    DELETE_INITIATED,

    /**
     * Metric that represents the successful operation of renaming a file or folder
     * Count metric
     */
    RENAME_SUCCESSFUL,

    /**
     * Metrics that represent the various rename exceptions.
     */
    RENAME_FAIL_500,
    /**
     * Rename failures, with server failures split into 500 and 400 and client-side checks listed
     * after them.
     */
    RENAME_FAIL_400,
    RENAME_FAIL_GENERIC,
    RENAME_FAIL_INTERRUPTED,
    RENAME_FAIL_SYNC,
    RENAME_INVALID_NAME,
    RENAME_DUPLICATE_NAME,

    GENERIC_ERROR_DIALOG_SHOWN,

    PHOTO_PLACEHOLDER_SHOWN,

    WRITE_EXTERNAL_STORAGE_PERMISSION_ACCEPTED,
    WRITE_EXTERNAL_STORAGE_PERMISSION_DENIED,

    /**
     * The time taken to load campaigns from the network.
     *
     * Duration metric
     */
    CAMPAIGN_LOAD_TIME,

    /**
     * The number of campaigns displayed.
     *
     * Count metric
     */
    CAMPAIGN_DISPLAYED,

    /**
     * The number of campaigns failed to load before timeout.
     *
     * Count metric
     */
    CAMPAIGN_TIMED_OUT,

    GO_TO_FOLDER_NO_FOLDER_PARENT_ERROR,

    /**
     * Rating prompt responses, plus the cases where the store app needed for rating is missing.
     */
    RATING_NUDGE_DISPLAYED,
    RATED_THE_APP,
    RATE_LATER,
    RATE_SEND_FEEDBACK,
    RATE_NO_FEEDBACK,
    AMAZON_APP_STORE_NOT_INSTALLED,
    GOOGLE_PLAY_NOT_INSTALLED,

    /**
     * Responses to the photos promotion.
     */
    PHOTOS_PROMO_SHOWN,
    PHOTOS_PROMO_DISMISS,
    PHOTOS_PROMO_STORE,
    PHOTOS_PROMO_LAUNCH,

    /**
     * Search usage, timing and result size.
     */
    SEARCH_LAUNCHED,
    SEARCH_QUERY_SAVED,
    SEARCH_QUERY_TIME,
    SEARCH_RESULT_COUNT,

    SYNC_RUN_WITHOUT_ACCOUNT,

    /**
     * Wi-Fi banner display and the user's Wi-Fi setting changes.
     */
    WIFI_FEATURE_BANNER_SHOWN,
    WIFI_FEATURE_BANNER_CELLULAR,
    WIFI_FEATURE_BANNER_WIFI,
    TURNED_OFF_WIFI,
    TURNED_ON_WIFI,

    /**
     * Attachment failures and cancellations, followed by download size and time.
     */
    ATTACHMENT_FAILED,
    ATTACHMENT_DOWNLOAD_CANCELLED,
    ATTACHMENT_CANCELLED,

    ATTACHMENT_DOWNLOAD_SIZE,
    ATTACHMENT_DOWNLOAD_TIME,
    
    GRID_LAYOUT,
    LIST_LAYOUT,

    MULTISELECT_UPDATE_POSITION_FAILURE,

    CONTACT_US_OPENED,
    CONTACT_US_CLOSED,

    /**
     * Contact page load failures, with 404 counted apart from other 4xx responses.
     */
    CONTACT_US_404,
    CONTACT_US_4XX,
    CONTACT_US_5XX,
    CONTACT_US_OTHER,

    CONTACT_US_NO_INTERNET,

    CONTACT_US_LOAD_TIME,
    SEND_FEEDBACK_LOAD_TIME,

    ATTRIBUTE_PARTNER_LENGTH,
    ATTRIBUTE_DEVICE_REGISTERED,

    DET_LOG_UPLOAD_SUCCESS,
    DET_LOG_UPLOAD_FAILED,

    RECENTS_COMPLETE,
    RECENTS_FAIL,

    /**
     * Select-all and clear-selection timings and the number of items affected.
     */
    SELECT_ALL_TIME,
    SELECT_ALL_COUNT,
    CLEAR_SELECTION_TIME,
    CLEAR_SELECTION_COUNT,

    LOCAL_MEDIA_PICKER_COMPLETE,

    /**
     * Signify a successful cache clear on upgrade from an old application version
     */
    ONE_TIME_CLEAR_CACHE_SUCCESS,
    /**
     * Signify a failure during the one time cache clear on upgrade from an old application version
     */
    ONE_TIME_CLEAR_CACHE_FAILURE
}
