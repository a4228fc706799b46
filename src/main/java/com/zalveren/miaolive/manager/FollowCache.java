/*
 * Singleton in-memory set of user indexes. loadFans replaces the set with a new empty one and then
 * fills it asynchronously from the friend-list request on code 100, or empties it on code 106. The
 * other methods read and edit that same set. Every method except getFanCount needs loadFans to
 * have run once, because fanIds stays null until then; getFanCount returns 0 in that case.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.Fans;
import com.zalveren.miaolive.model.FollowMe;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.net.ApiService;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ParsedCallback;
import com.zalveren.miaolive.util.GsonUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FollowCache {

    private Set<Integer> fanIds;

    private static FollowCache instance;

    private FollowCache(){}

    public static FollowCache getInstance(){
        if(instance == null) {
            synchronized (FollowCache.class) {
                if (instance == null) {
                    instance = new FollowCache();
                }
            }
        }
        return instance;
    }

    public void loadFans(final int userIdx){
        // A fresh empty set is installed before the request, so while the request is pending isFan
        // returns false for everyone.
        fanIds = new HashSet<>();

        ApiService.getInstance().getMyAllFriendsList(userIdx, 1, new ParsedCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    FollowMe fm = GsonUtils.fromJson2(response.getData(), FollowMe.class);
                    List<Fans> fans = fm.getList();
                    // Clearing first drops any indexes added with addFan while the request was
                    // pending, so the server's list replaces them.
                    fanIds.clear();
                    for (Fans fan : fans) {
                        fanIds.add(fan.getUserIdx());
                    }
                } else if (response.getCode() == 106) {
                    // Code 106 empties the set; any other code leaves it as it was.
                    fanIds.clear();
                }
            }
        });
    }

    public boolean isFan(int userIdx){
        return fanIds.contains(userIdx);
    }

    public synchronized void addFan(int userIdx){
        fanIds.add(userIdx);
    }

    public synchronized void removeFan(int userIdx){
        // Removes every element equal to userIdx through the iterator, so the set is never changed
        // behind the loop; a missing index leaves the set unchanged.
        for (Iterator<Integer> iterator = fanIds.iterator(); iterator.hasNext(); ) {
            Integer fan = iterator.next();

            if(fan.equals(userIdx)){
                iterator.remove();
            }
        }
    }

    /**
     * Copies the argument's elements into the existing set instead of keeping the caller's set, so
     * later changes to the argument do not reach the cache.
     */
    public void setFans(Set<Integer> fanIds) {
        this.fanIds.clear();
        this.fanIds.addAll(fanIds);
    }

    public void clearFans(){
        fanIds.clear();
    }

    public int getFanCount(){
        return fanIds != null ? fanIds.size() : 0;
    }
}
