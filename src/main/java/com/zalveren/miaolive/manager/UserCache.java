/*
 * Singleton mirror of the user list that LocalDataStore returns as its black list. addUser and
 * removeUser write to the store first and then update the in-memory list, and containsUser checks
 * only the in-memory list, by user index. loadUsers must run before any other method, because the
 * list is null until then.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.model.UserInfo;

import java.util.List;

public class UserCache {

    private List<UserInfo> users;

    private static UserCache instance;

    public static UserCache getInstance(){
        if(instance == null) {
            synchronized (UserCache.class) {
                if (instance == null) {
                    instance = new UserCache();
                }
            }
        }
        return instance;
    }

    public void loadUsers(){
        users = LocalDataStore.getInstance(AppHolder.getInstance()).getBlackList();
    }

    public void clear(){
        // Empties only the in-memory list; the entries stored in LocalDataStore are not changed.
        users.clear();
    }

    public void addUser(UserInfo user){
        LocalDataStore.getInstance(AppHolder.getInstance()).addBlackUser(user);
        users.add(user);
    }

    public void removeUser(int userIdx){
        LocalDataStore.getInstance(AppHolder.getInstance()).removeBlackUser(userIdx);
        // Only the first user with a matching index is removed, and the break right after remove
        // stops the for-each before the modified list is iterated again.
        for (UserInfo user : users) {
            if(user.getUserBase().getUserIdx() == userIdx){
                users.remove(user);
                break;
            }
        }
    }

    /**
     * Linear scan comparing each entry's UserBase index; returns false for an empty list.
     */
    public boolean containsUser(int userIdx){
        for (UserInfo user : users) {
            if(user.getUserBase().getUserIdx() == userIdx){
                return true;
            }
        }

        return false;
    }
}
