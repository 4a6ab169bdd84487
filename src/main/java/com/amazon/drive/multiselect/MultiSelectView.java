package com.amazon.drive.multiselect;

import android.view.MenuItem;

import java.util.List;

/**
 * Implemented by the screen that owns multiselect. It receives menu clicks along with the node ids
 * resolved from the selected positions.
 */
public interface MultiSelectView {
  /**
   * Called when a menu item is clicked in the menu shown when viewing a multiselected set of nodes
   *
   * @param item The menu item selected
   * @param nodeIds The list of node ids selected in mutliselect on which the menu item
   *                was selected.
   * @return true if the click was handled, else false
   */
  boolean handleMenuActionForNodeIds(MenuItem item, List<String> nodeIds);
}
