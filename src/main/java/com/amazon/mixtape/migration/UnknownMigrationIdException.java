package com.amazon.mixtape.migration;

/**
 * An exception that gets thrown in case the migration_id to be run is not recognised.
 *
 * @see MixtapeMigrationService
 * @see MixtapeMigration
 */
public class UnknownMigrationIdException extends MigrationException {
    /**
     * Carries only a message; there is no underlying cause.
     */
    public UnknownMigrationIdException(final String detailMessage) {
        super(detailMessage);
    }
}
