package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.WeekStar;

import java.util.ArrayList;
import java.util.List;

/**
 * The week stars that the room socket sent last; each new list replaces the old one.
 */
public class StarManager {

    private static StarManager instance;

    private List<WeekStar> weekStars = new ArrayList<>();

    private StarManager() {
    }

    public static StarManager getInstance() {
        if (instance == null) {
            synchronized (StarManager.class) {
                if (instance == null) {
                    instance = new StarManager();
                }
            }
        }
        return instance;
    }

    public List<WeekStar> getWeekStars() {
        return weekStars;
    }

    public void setWeekStars(List<WeekStar> weekStars) {
        this.weekStars = weekStars;
    }

    /**
     * True when userIdx is one of the week stars.
     */
    public boolean isStar(int userIdx) {
        List<WeekStar> stars = weekStars;
        if (stars != null) {
            for (WeekStar star : stars) {
                if (star.getUserId() == userIdx) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as {@link #isStar(int)}.
     */
    public boolean isWeekStar(int userIdx) {
        return isStar(userIdx);
    }
}
