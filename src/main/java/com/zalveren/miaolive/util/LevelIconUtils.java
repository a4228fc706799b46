/*
 * Maps numeric user and star levels to drawable and color resource ids. Some levels select their
 * own fixed icon. Grand levels fall into bands of roughly 40 for the backgrounds and head color. A
 * grand level number is split into decimal digits, and each digit is mapped to a digit image.
 */
package com.zalveren.miaolive.util;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolivezhibo.R;


public class LevelIconUtils {
	
	

    /**
     * Level 1 and any level not listed return level1. Level 9 gets its own icon only on the debug
     * channel; otherwise it also returns level1.
     */
    public static int getUserLevelIcon(int actorLevel) {
        int levelResId = R.drawable.level1;
        if (actorLevel != 1) {
            if(AppUtils.isDebugChannel(AppHolder.getInstance()) && actorLevel == 9)
            {
                levelResId = R.drawable.level9;
            }
            else if (actorLevel == 11) {
                levelResId = R.drawable.level11;
            } else if (actorLevel == 15) {
                levelResId = R.drawable.level15;
            } else if (actorLevel == 30) {
                levelResId = R.drawable.level30;
            } else if (actorLevel == 31) {
                levelResId = R.drawable.level31;
            } else if (actorLevel == 32) {
                levelResId = R.drawable.level32;
            } else if (actorLevel == 34) {
                levelResId = R.drawable.level34;
            } else if (actorLevel == 35) {
                levelResId = R.drawable.level35;
            } else if (actorLevel == 36) {
                levelResId = R.drawable.level36;
            } else if (actorLevel == 39) {
                levelResId = R.drawable.level39;
            } else if (actorLevel == 130) {
                levelResId = R.drawable.level130;
            }

        }
        return levelResId;
    }

    public static int getStarLevelIcon(int actorLevel) {

        // Levels outside 1 to 6 return 0, which is not a resource id, so callers must check for
        // it.
        int levelResId = 0;
        if (actorLevel == 1) {
            levelResId = R.drawable.star_level1;
        } else if (actorLevel == 2) {
            levelResId = R.drawable.star_level2;
        } else if (actorLevel == 3) {
            levelResId = R.drawable.star_level3;
        } else if (actorLevel == 4) {
            levelResId = R.drawable.star_level4;
        } else if (actorLevel == 5) {
            levelResId = R.drawable.star_level5;
        } else if (actorLevel == 6) {
            levelResId = R.drawable.star_level6;
        }

        return levelResId;
    }

    public static int getGrandLevelBgRes(int userLevel) {

        // The bands are: up to 40 gives 1, 41 to 80 gives 2, 81 to 120 gives 3, 121 to 160 gives
        // 4, 161 to 189 gives 5, and 190 or more gives 6. For example, 100 gives grand_level_bg3.
        int resId = R.drawable.grand_level_bg1;

        if (userLevel > 40) {

            if (userLevel <= 80) {
                resId = R.drawable.grand_level_bg2;
            } else if (userLevel <= 120) {
                resId = R.drawable.grand_level_bg3;
            } else if (userLevel <= 160) {
                resId = R.drawable.grand_level_bg4;
            } else if (userLevel < 190) {
                resId = R.drawable.grand_level_bg5;
            } else if (userLevel >= 190) {
                resId = R.drawable.grand_level_bg6;
            }

        }

        return resId;
    }

    public static int getGrandLevelBackgroundRes(int userLevel) {

        // Uses the same bands as getGrandLevelBgRes, but selects the background drawables.
        int resId = R.drawable.grand_level_background1;

        if (userLevel > 40) {

            if (userLevel <= 80) {
                resId = R.drawable.grand_level_background2;
            } else if (userLevel <= 120) {
                resId = R.drawable.grand_level_background3;
            } else if (userLevel <= 160) {
                resId = R.drawable.grand_level_background4;
            } else if (userLevel < 190) {
                resId = R.drawable.grand_level_background5;
            } else if (userLevel >= 190) {
                resId = R.drawable.grand_level_background6;
            }

        }

        return resId;
    }

    private static int getGrandLevelDigitRes(int level) {
        // Any value outside 0 to 9 returns 0.
        int digitalRes = 0;

        if (level == 0) {
            digitalRes = R.drawable.grand_level0;
        } else if (level == 1) {
            digitalRes = R.drawable.grand_level1;
        } else if (level == 2) {
            digitalRes = R.drawable.grand_level2;
        } else if (level == 3) {
            digitalRes = R.drawable.grand_level3;
        } else if (level == 4) {
            digitalRes = R.drawable.grand_level4;
        } else if (level == 5) {
            digitalRes = R.drawable.grand_level5;
        } else if (level == 6) {
            digitalRes = R.drawable.grand_level6;
        } else if (level == 7) {
            digitalRes = R.drawable.grand_level7;
        } else if (level == 8) {
            digitalRes = R.drawable.grand_level8;
        } else if (level == 9) {
            digitalRes = R.drawable.grand_level9;
        }

        return digitalRes;
    }

    /**
     * For example, 205 splits into 205/100=2, 205%100/10=0 and 205%10=5. Levels of 1000 or more
     * give a first digit above 9, which maps to 0. Negative levels take the first branch.
     */
    public static int[] getGrandLevelDigitResArray(int level) {

        int resArray[] = new int[1];

        // The three branches cover every int, so the initial one-element array is always replaced.
        if (level < 10) {
            resArray = new int[]{getGrandLevelDigitRes(level)};
        } else if (level >= 10 && level < 100) {
            resArray = new int[]{getGrandLevelDigitRes(level / 10),
                    getGrandLevelDigitRes(level % 10)};
        } else if (level >= 100) {
            resArray = new int[]{getGrandLevelDigitRes(level / 100),
                    getGrandLevelDigitRes(level % 100 / 10),
                    getGrandLevelDigitRes(level % 10)};
        }

        return resArray;
    }

    public static int getHeadColorGrade(int userLevel) {

        // Uses the same bands as the grand-level backgrounds. Levels of 40 or below return early.
        int resId = R.color.head_color_grade_40;

        if (userLevel <= 40) {
            return resId;
        }

        if (userLevel <= 80) {
            resId = R.color.head_color_grade_80;
        } else if (userLevel <= 120) {
            resId = R.color.head_color_grade_120;
        } else if (userLevel <= 160) {
            resId = R.color.head_color_grade_160;
        } else if (userLevel < 190) {
            resId = R.color.head_color_grade_190;
        } else if (userLevel >= 190) {
            resId = R.color.head_color_grade_200;
        }

        return resId;
    }

}
