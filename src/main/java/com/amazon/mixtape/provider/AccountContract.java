package com.amazon.mixtape.provider;

import com.amazon.mixtape.provider.annotations.Table;

/**
 * Contract to provide account related constants.
 */
public final class AccountContract {
  /**
   * Table of accounts.
   */
  @Table(
      name = "accounts",
      contentMimeType = "vnd.android.cursor.dir/accounts",
      contentItemMimeType = "vnd.android.cursor.item/accounts",
      contentItemSelection = "name = '%s'")
  public static final class Accounts {
  }
}
