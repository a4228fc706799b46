/*
 * Seven callbacks for actions on a room user. onFollowed and onBlockChat take only a user index,
 * the rest take a RoomUser, and onPrivateChat also receives notFan.
 */
package com.zalveren.miaolive.listener;

import com.zalveren.miaolive.model.RoomUser;

public interface RoomUserListener {

    void onFollowed(int userIdx);

    void onSendGift(RoomUser user);

    void onPrivateChat(RoomUser user, int notFan);

    void onKickOut(RoomUser user);

    void onBlockChat(int userIdx);

    void onAtUser(RoomUser user);

    void onInviteUp(RoomUser user);
}
