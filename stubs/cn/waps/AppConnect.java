// Plain stand-in for the offer-wall ad SDK (not rebuilt here). It answers unpaid: it starts
// at 0 coins and has no way to earn any, so the 100-coin gate stays closed.
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {
    private static final String TAG = "AppConnect";
    private static AppConnect instance;
    private int points;

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void showAppOffers(Context context) {
        Log.i(TAG, "offer wall would open here");
    }

    public void getPoints(UpdatePointsNotifier notifier) {
        notifier.getUpdatePoints("金币", points);
    }

    public void spendPoints(int amount, UpdatePointsNotifier notifier) {
        if (amount > points) {
            notifier.getUpdatePointsFailed("not enough coins");
            return;
        }
        points -= amount;
        notifier.getUpdatePoints("金币", points);
    }

    public void setCrashReport(boolean enabled) {
    }

    public void close() {
    }
}
