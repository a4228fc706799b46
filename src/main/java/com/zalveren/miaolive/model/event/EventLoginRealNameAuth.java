/*
 * Carries real-name authentication state for login along two separate paths. fillBuffer decodes
 * the force flag and residueNum from a packet buffer. The constructor and setters hold idCard and
 * the auth flag.
 */
package com.zalveren.miaolive.model.event;

import com.zalveren.miaolive.util.ByteUtils;

public class EventLoginRealNameAuth {
    private int isForce;
    private int residueNum;
    private String idCard;
    private boolean isRealNameAuth;

    public EventLoginRealNameAuth() {

    }

    public EventLoginRealNameAuth(String idCard, boolean isRealNameAuth) {
        this.idCard = idCard;
        this.isRealNameAuth = isRealNameAuth;
    }

    /**
     * Reads ints at offsets 16 and 20, so the buffer needs at least 24 bytes; the first 16 bytes
     * are skipped, and idCard and isRealNameAuth are left untouched.
     */
    public void fillBuffer(byte[] buffer) {
        isForce = ByteUtils.readInt(buffer, 16);
        residueNum = ByteUtils.readInt(buffer, 20);
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public boolean isRealNameAuth() {
        return isRealNameAuth;
    }

    public void setRealNameAuth(boolean realNameAuth) {
        isRealNameAuth = realNameAuth;
    }

    public boolean isForce() {
        // True only for a raw value of exactly 1; a value of 2 or -1 reads as false.
        return isForce == 1;
    }

    public int getResidueNum() {
        return residueNum;
    }
}
