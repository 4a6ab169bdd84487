/*
 * Contract a toolbar implements so its title and up button can be set.
 */
package com.amazon.drive.toolbar;

public interface ToolbarView {
    void setTitle(String title);
    void enableUpButton(boolean isEnabled);
}
