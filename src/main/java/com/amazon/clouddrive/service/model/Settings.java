/*
 * Holds two flags as Boolean objects, so each one is true, false, or null when unset.
 */
package com.amazon.clouddrive.service.model;

/**
 * A node's flags.
 */
public class Settings {
    private Boolean favorite;
    private Boolean hidden;

    /**
     * Unboxing a null result into a primitive boolean throws NullPointerException.
     */
    public Boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(final Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean isHidden() {
        return hidden;
    }

    public void setHidden(final Boolean hidden) {
        this.hidden = hidden;
    }
}
