/*
 * Mutable holder of four ints for a room check: an id, the room id, theVoice and lianMaiStatus,
 * each with a getter and setter and no validation.
 */
package com.zalveren.miaolive.model;

public class CheckRoom {

    private int Id;
    private int roomId;
    private int theVoice;
    private int lianMaiStatus;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getTheVoice() {
        return theVoice;
    }

    public void setTheVoice(int theVoice) {
        this.theVoice = theVoice;
    }

    public int getLianMaiStatus() {
        return lianMaiStatus;
    }

    public void setLianMaiStatus(int lianMaiStatus) {
        this.lianMaiStatus = lianMaiStatus;
    }
}
