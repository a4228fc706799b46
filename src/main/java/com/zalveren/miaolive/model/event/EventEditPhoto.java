/*
 * Carries the two addresses of the new head picture, photo for the small one and bigPic for the
 * other. Both stay null until their setter is called.
 */
package com.zalveren.miaolive.model.event;

/**
 * The user's new head picture, small and big.
 */
public class EventEditPhoto {
    private String photo;
    private String bigPic;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }
}
