package com.amazon.drive.ui.viewholder;

/**
 * This interface enables a layer of indirection between an item in the list and the UI.
 */
public interface ViewHolder {

    /**
     * Reset anything that holder has altered on the underlying view.
     */
    void clear();
}
