package com.amazon.mixtape.migration;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.internal.utils.ThreadUtil;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.sync.MetadataSyncException;
import com.amazon.mixtape.utils.TransactionExecutor;
import com.amazon.mixtape.utils.TransactionTask;

import java.sql.SQLException;

/**
 * Runs migration steps in the metadata context of an account, each through a
 * {@link TransactionExecutor}.
 */
final class MigrationStepExecutor  {
    private final AccountContextFactory.AccountContext mAccountContext;
    /**
     * Bound to the account's writable database at construction; every step's transaction runs
     * through this one executor.
     */
    final TransactionExecutor mTransactionExecutor;

    public MigrationStepExecutor(final AccountContextFactory.AccountContext accountContext) {
        this.mAccountContext = accountContext;
        this.mTransactionExecutor = new TransactionExecutor(accountContext.getWritableDatabase());
    }

    /**
     * Runs one step of the migration as a separate transaction.
     * @param migrationStep step to run.
     * @throws MigrationException For any exception found executing the step.
     * @throws InterruptedException For any interruption in functioning.
     */
    public final void takeStep(final TransactionTask  migrationStep)
            throws MigrationException, InterruptedException {
        try {
            // An interrupted thread stops here, before the step enters the metadata context.
            ThreadUtil.checkIfInterrupted();
            mAccountContext.runInMetadataContext(new MigrationStep(migrationStep));
        } catch (CloudDriveException e) {
            throw new MigrationException("Failed to migrate data.", e);
        } catch (MetadataSyncException e) {
            throw new MigrationException("Failed to migrate data.", e);
        }
    }

    /**
     * The step runs through mTransactionExecutor, not through the metadataDatabase handed to run.
     */
    private final class MigrationStep implements AccountContextFactory.MetadataTask {

        private final TransactionTask mTask;

        public MigrationStep(final TransactionTask task) {
            mTask = task;
        }

        @Override
        public final void run(final SQLiteDatabase metadataDatabase)
                throws MetadataSyncException, InterruptedException {
            try {
                // Checked again inside the metadata context, so an interrupt after takeStep's
                // check still stops the step before its transaction.
                ThreadUtil.checkIfInterrupted();
                mTransactionExecutor.execute(mTask);
            } catch (SQLException e) {
                throw new MetadataSyncException("Failed to execute migration step.", e);
            }
        }
    }

}
