/*
 * Holds one contact entry for a selectable list: name, number, thumbnail string, content Uri and a
 * selected flag.
 */
package com.TalviMex.android.GATE.model;

import android.net.Uri;

public class ContactDataHandler {

    String name, number, photoThumb;
    boolean selected;
    Uri contactUri;

    public void setName(String pName) {
        this.name = pName;
    }

    public void setNumber(String pNumber) {
        this.number = pNumber;
    }

    /**
     * Writes selected, which getChecked reads; it starts false, so a new entry is unselected until
     * set.
     */
    public void setChecked(boolean isChecked) {
        this.selected = isChecked;
    }

    public void setContactUri(Uri uri) {
        this.contactUri = uri;
    }

    public void setPhotoThumbnail(String photoThumb) {
        this.photoThumb = photoThumb;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean getChecked() {
        return selected;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public String getPhotoThumbnail() {
        return photoThumb;
    }
}
