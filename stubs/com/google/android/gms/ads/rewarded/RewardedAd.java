// Stand-in for Google Mobile Ads (not served here): an ad loads at once, and show() plays it
// as watched to the end (opened, reward earned, closed); a shown ad is used up until loaded again.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd
{
    /** What this stand-in's ad unit rewards for one ad watched. */
    public static final int REWARD_AMOUNT = 3;
    /** Error code given to onRewardedAdFailedToShow when no ad is loaded. */
    public static final int ERROR_CODE_NOT_READY = 3;

    private boolean loaded;

    public RewardedAd(Context context, String adUnitId)
    {
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback)
    {
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    public void show(Activity activity, RewardedAdCallback callback)
    {
        if (!loaded)
        {
            callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY);
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem()
        {
            @Override
            public int getAmount()
            {
                return REWARD_AMOUNT;
            }
        });
        callback.onRewardedAdClosed();
    }
}
