/*
 * Gives the cloud drive extended client a metadata store for one account. The constructor does not
 * build the store; it only stores the code that builds it.
 */
package com.amazon.mixtape.persist;

import android.content.Context;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtendedClient;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.account.MetadataStore;
import com.amazon.mixtape.utils.Lazy;

/**
 * Provides access to the Mixtape Persist Service.
 */
public final class MixtapePersistClient extends AmazonCloudDriveExtendedClient {
  /**
   * Public and final, so callers reach the store through this wrapper. The wrapper gets the store
   * from instantiateItem below.
   */
  public final Lazy<MetadataStore> mLazyCloudMetadataStore;

  /**
   * Constructs an instance of a {@link MixtapePersistClient}.
   */
  public MixtapePersistClient(AccountConfiguration accountConfiguration,
                              ClientConfiguration clientConfiguration,
                              final Context context,
                              final String accountId,
                              final String cloudNodeProviderAuthority) {
    super(accountConfiguration, clientConfiguration);
    mLazyCloudMetadataStore = new Lazy<MetadataStore>() {
      @Override
      public MetadataStore instantiateItem() {
        // Uses the final constructor parameters captured by the anonymous class. It finds the
        // account's context from the Android context and account ID, then makes a store for the
        // given provider authority.
        return AccountContextFactory
            .getContextForAccountId(context, accountId)
            .createMetadataStore(cloudNodeProviderAuthority);
      }
    };

  }
}
