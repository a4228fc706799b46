/*
 * Shows a user level icon together with a grade badge built from a background image plus one to
 * three digit images. setLevel looks up all resources through LevelIconUtils and toggles the digit
 * views to match the number of digits returned.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveren.miaolive.util.LevelIconUtils;
import com.zalveren.miaolivezhibo.R;

public class GradeLevelView extends RelativeLayout {

    private ImageView backgroundImage;
    private ImageView levelImage;
    private ImageView gradeImage1;
    private ImageView gradeImage2;
    private ImageView gradeImage3;

    public GradeLevelView(Context context) {
        this(context, null);
    }

    public GradeLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_grade_level, this, true);
        backgroundImage = (ImageView) findViewById(R.id.user_level_background);
        levelImage = (ImageView) findViewById(R.id.user_level);
        gradeImage1 = (ImageView) findViewById(R.id.user_grade_level1);
        gradeImage2 = (ImageView) findViewById(R.id.user_grade_level2);
        gradeImage3 = (ImageView) findViewById(R.id.user_grade_level3);
    }

    /**
     * A zero level or grade leaves the matching images as they were. A digit array of any length
     * other than 1 to 3 leaves the digit views unchanged.
     */
    public void setLevel(int userLevel, int grandLevel) {
        if (userLevel != 0) {
            levelImage.setImageResource(LevelIconUtils.getUserLevelIcon(userLevel));
        }
        if (grandLevel != 0) {
            backgroundImage.setImageResource(LevelIconUtils.getGrandLevelBgRes(grandLevel));
            int[] digits = LevelIconUtils.getGrandLevelDigitResArray(grandLevel);
            // Unused digit slots are set to GONE so the visible digits pack together.
            if (digits.length == 1) {
                gradeImage1.setImageResource(digits[0]);
                gradeImage1.setVisibility(View.VISIBLE);
                gradeImage2.setVisibility(View.GONE);
                gradeImage3.setVisibility(View.GONE);
            } else if (digits.length == 2) {
                gradeImage1.setImageResource(digits[0]);
                gradeImage1.setVisibility(View.VISIBLE);
                gradeImage2.setImageResource(digits[1]);
                gradeImage2.setVisibility(View.VISIBLE);
                gradeImage3.setVisibility(View.GONE);
            } else if (digits.length == 3) {
                gradeImage1.setImageResource(digits[0]);
                gradeImage1.setVisibility(View.VISIBLE);
                gradeImage2.setImageResource(digits[1]);
                gradeImage2.setVisibility(View.VISIBLE);
                gradeImage3.setImageResource(digits[2]);
                gradeImage3.setVisibility(View.VISIBLE);
            }
        }

    }
}
