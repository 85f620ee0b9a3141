/*
 * Plain holder for one favorite row loaded from the database, plus a delete-selection flag.
 */
package com.bravidex.ssm.live;

public class FavoriteData {
    public int rowId;
    public byte thumbnail[];
    public int[] cameraUid;
    public boolean delCheckBox = false;
    public String comment;
    public int sequence;
}
