/*
 * Holds a toolbar title and an up-button flag fixed at false, alongside a reassignable reference
 * to the ToolbarView they belong to.
 */
package com.amazon.drive.toolbar;

public final class ToolbarViewModel {
    public ToolbarView toolbarView;

    public final String title;
    /**
     * The UP button is always disabled.
     */
    public final boolean isUpButtonEnabled = false;

    public ToolbarViewModel(final ToolbarView toolbarView, final String title) {
        this.toolbarView = toolbarView;
        this.title = title;
    }

}
