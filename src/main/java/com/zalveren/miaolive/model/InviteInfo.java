package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.PacketStructs;

/**
 * An invitation to go on mic, as the socket delivers it with message 20017.
 */
public class InviteInfo {
    private int fromIdx;
    private int toIdx;
    private int inviteType;
    private int result;

    public int getFromIdx() {
        return fromIdx;
    }

    public int getToIdx() {
        return toIdx;
    }

    public int getInviteType() {
        return inviteType;
    }

    public int getResult() {
        return result;
    }

    /**
     * Maps the InvitePacket fields as AnchorUpInfo does: type is the inviter, sequence the
     * invited user, size the invite type and flags the result (1 without a room, 2 with one).
     */
    public InviteInfo(PacketStructs.InvitePacket invitePacket) {
        this.fromIdx = invitePacket.type;
        this.toIdx = invitePacket.sequence;
        this.inviteType = invitePacket.size;
        this.result = invitePacket.flags;
    }
}
