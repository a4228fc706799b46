/*
 * Runs the loader's challenge request on a background thread and hands its true or false result to
 * onPostExecute.
 */
package com.zalveren.miaolive.third.geetest;

import android.os.AsyncTask;

public class GeetestChallengeTask extends AsyncTask<Void, Void, Boolean> {

    private GeetestChallengeLoader loader;

    public GeetestChallengeTask(GeetestChallengeLoader geetestChallengeLoader) {
        this.loader = geetestChallengeLoader;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loader.requestChallenge();
    }

}
