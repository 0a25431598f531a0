/*
 * Read-only update info: an address, a description and whether the update is forced.
 */
package com.pelrotia.baselibrary.entity;

public class UpdateEntity {

    private String url;
    private String description;
    private boolean forceUpdate;

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
