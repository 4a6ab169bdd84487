package com.amazon.drive.ui;

import amazon.fluid.widget.SnackbarLayout;

/**
 * Interface for objects that provide a {@link SnackbarLayout}.
 */
public interface SnackbarLayoutProvider {
    /**
     * Returns the layout on which snackbars are to be shown.
     */
    SnackbarLayout getSnackbarLayout();
}
