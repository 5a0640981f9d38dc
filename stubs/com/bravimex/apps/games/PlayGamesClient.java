// Stand-in for the game services sign-in (not rebuilt): the player is never signed in, connect() fails and tells
// the listener so; scores, achievements and progress are logged with what they were given.
package com.bravimex.apps.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class PlayGamesClient {
    private static final String TAG = "PlayGamesClient";
    private PlayGamesListener listener;

    public interface PlayGamesListener {
        void onSignInChanged(Boolean signedIn);
    }

    public PlayGamesClient(Activity activity, String storeId, String marketId, String scoresId, String gameId, boolean isTv) {
        Log.d(TAG, "created: store " + storeId + ", market " + marketId + ", scores " + scoresId + ", game " + gameId + ", tv " + isTv);
    }

    public void setListener(PlayGamesListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void connect() {
        Log.d(TAG, "connect: sign-in is not available");
        if (this.listener != null) {
            this.listener.onSignInChanged(false);
        }
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
    }

    public boolean isSignedIn() {
        return false;
    }

    public void submitScore(String scoreId, int score) {
        Log.d(TAG, "submitScore " + scoreId + " " + score);
    }

    public void submitScore(String leaderboardId, int score, String targetScore) {
        Log.d(TAG, "submitScore " + leaderboardId + " " + score + " " + targetScore);
    }

    public void unlockAchievement(String id, String name, String value) {
        Log.d(TAG, "unlockAchievement " + id + " " + name + " " + value);
    }

    public void incrementProgress(String message, String level, String achievementIndex) {
        Log.d(TAG, "incrementProgress " + message + " " + level + " " + achievementIndex);
    }

    public void showAchievements(String appId) {
        Log.d(TAG, "showAchievements " + appId);
    }
}
