package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of the anchors the user follows (/Fans/getMyAllFriendsList).
 */
public class FollowMe {
    private List<Fans> list;

    public List<Fans> getList() {
        return list;
    }
}
