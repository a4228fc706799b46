/*
 * Holds the outcome of an anchor-up exchange: sender and target indices, whether it is public, a
 * result code and the playFlv string. All values are copied once from a
 * PacketStructs.AnchorUpPacket by the constructor, and setters allow later changes.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.PacketStructs;

public class AnchorUpInfo {
    private int fromIdx;
    private int toIdx;
    private boolean isPublic;
    private int ret;
    private String playFlv;

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }

    public int getToIdx() {
        return toIdx;
    }

    public void setToIdx(int toIdx) {
        this.toIdx = toIdx;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getPlayFlv() {
        return playFlv;
    }

    public void setPlayFlv(String playFlv) {
        this.playFlv = playFlv;
    }

    /**
     * Maps the AnchorUpPacket fields: type is the sender, sequence the target, size 0 means public,
     * flags the result. trim drops the key's NUL padding.
     */
    public AnchorUpInfo(PacketStructs.AnchorUpPacket keyPacket) {
        this.fromIdx = keyPacket.type;
        this.toIdx = keyPacket.sequence;
        this.isPublic = keyPacket.size == 0;
        this.ret = keyPacket.flags;
        // The key bytes are decoded with the platform default charset; trim also removes spaces
        // and other control characters at either end.
        this.playFlv = new String(keyPacket.key).trim();
    }
}
