package com.amazon.mixtape.metrics;

/**
 * The string values are the names that metrics are recorded under. Changing a value changes the
 * recorded name, while renaming a field does not.
 */
public class MixtapeMetrics {
    public static final String UNKNOWN_ACCOUNT_SYNC = "UnknownAccountSync";
    /** Mixtape Metric Event for a metadata sync */
    public static final String MIXTAPE_METADATA_SYNC = "MixtapeSync";
    /** Mixtape Metric Events for each of the different stages of metadata sync */
    public static final String INITIALIZE_SYNC_PROGRESS = "InitializeSyncProgress";
    public static final String SAVE_NODES = "SaveNodes";
    public static final String POST_SYNC_CLEAN_UP = "PostSyncCleanup";
    public static final String PROCESS_METADATA = "ProcessMetadata";
    public static final String PARTIAL_SYNC = "PartialSync";
    public static final String METADATA_CLEANUP = "MetadataDBCleanup";

    /** Mixtape Metric Events for Sync type*/
    public static final String MIXTAPE_INCREMENTAL_SYNC = "Incremental";
    public static final String MIXTAPE_UPGRADE_SYNC = "Upgrade";
    public static final String MIXTAPE_COLD_BOOT_SYNC = "ColdBoot";

    /** Mixtape Metric Events for Metadata DB Stats*/
    public static final String DB_SIZE = "DBSize";
    /**
     * DB size is recorded under a separate name for each kind of sync.
     */
    public static final String DB_SIZE_UPGRADE = "DBSizeUpgrade";
    public static final String DB_SIZE_COLDBOOT = "DBSizeColdBoot";
    public static final String BYTES_PER_NODE = "BytesPerNode";

    public static final String NODES_SYNCED = "NodesSynced";
    public static final String CHANGES_REQUEST = "ChangesRequest";

}
