package com.zalveren.miaolive.listener;

import com.zalveren.miaolive.model.RoomUser;

public interface RoomUserListener {

    void onUserCountChanged(int count);

    void onUserJoin(RoomUser user);

    void onUserUpdate(RoomUser user, int position);

    void onUserMute(RoomUser user);

    void onUserRemovedAt(int position);

    void onUserKick(RoomUser user);

    void onUserLeave(RoomUser user);
}
