/*
 * Adds the game's platform hooks to DoodleGame. onEvent maps event codes to ad, store, shop
 * purchase, notification and focus actions, and onCreate registers the class as the billing
 * callback. A coin purchase is split across two calls: event 9 stores the chosen pack in
 * BillingManager.coinIndex, and doAddcoin later rewards that stored pack through
 * ShopScreen.onPurchased. Window focus changes pause or resume all sound, and regaining focus also
 * sets landscape orientation.
 */
package com.alralor.scene;

import android.app.AlarmManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.ralvora.pipi.AdManager;
import com.ralvora.pipi.BillingManager;
import com.ralvora.pipi.CoinListener;
import com.game.entry.SoundManager;
import com.melvonex.newworld.ui.ShopScreen;
import com.alralor.scene.platform.EventListener.EventData;
import com.alralor.scene.platform.Platform;

public class MyDoodleGame extends DoodleGame implements CoinListener
{
    final Rect bounds = new Rect(150, 400, 650, 480);

    final private static String[] names = ShopScreen.productIds;
    private Slot[] slots = null;

    private Handler handler = null;

    protected boolean ready = false;

    protected static final class Slot
    {
    }

    @Override
    public final void onEvent(int eventType, EventData data)
    {
        // Unknown codes fall through to default and do nothing; this override replaces
        // DoodleGame's handling of code 9.
        switch (eventType)
        {
        case 4:
            AdManager.postInterstitialShow();
            break;
        case 7:
            AdManager.openStore();
            break;
        case 8:
            AdManager.openDeveloperPage();
            break;
        case 9:
        {
            // Buy the coin pack selected in the shop and remember it for the reward
            int index = data.code;
            // Indexes 0 to 5 follow the same order as the product ids BillingHandler queries; any
            // other index leaves coinIndex unchanged and posts nothing.
            if (index == 0)
            {
                BillingManager.showToast("coin_199");
                BillingManager.coinIndex = 0;
            }
            if (index == 1)
            {
                BillingManager.showToast("coin_499");
                BillingManager.coinIndex = 1;
            }
            if (index == 2)
            {
                BillingManager.showToast("coin_999");
                BillingManager.coinIndex = 2;
            }
            if (index == 3)
            {
                BillingManager.showToast("coin_1999");
                BillingManager.coinIndex = 3;
            }
            if (index == 4)
            {
                BillingManager.showToast("coin_4999");
                BillingManager.coinIndex = 4;
            }
            if (index == 5)
            {
                BillingManager.showToast("coin_9999");
                BillingManager.coinIndex = 5;
            }
            break;
        }
        case 10:
        {
            Object extra = data.data;
            break;
        }
        case 30:
            // Alarms are set only when the saved notification setting is on. IDs 1 and 2 pair with
            // msgs[0] and msgs[1] and fire one day and three days from now. Setting them again
            // replaces earlier alarms with the same IDs.
            if (Platform.getInstance().getSaveData().isNotificationOn())
            {
                String[] msgs = new MyReceiver().msgs;
                setAlarm(1, msgs[0], AlarmManager.INTERVAL_DAY);
                setAlarm(2, msgs[1], AlarmManager.INTERVAL_DAY * 3);
            }
            break;
        case 31:
            // Cancels both alarm IDs only if the saved setting reads off at the time of this
            // event.
            if (!Platform.getInstance().getSaveData().isNotificationOn())
            {
                cancelAlarm(1);
                cancelAlarm(2);
            }
            break;
        case 41:
            // Answers through the event data: success is set to whether this window currently has
            // focus.
            data.success = hasWindowFocus();
            break;
        default:
            break;
        }
    }

    @Override
    public void doAddcoin(int amount)
    {
        // The pack rewarded is the one last stored in coinIndex, so it follows the most recent
        // event 9 rather than the amount passed in.
        ShopScreen.onPurchased(BillingManager.coinIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate first sets DoodleGame.instance. Billing init then takes this activity,
        // and setCallback makes this class the receiver of doAddcoin.
        super.onCreate(savedInstanceState);
        BillingManager.init(this);
        BillingManager.setCallback(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Platform platform = Platform.getInstance();
        System.out.printf("on Window Focus Changed = %b, dc=%s\n", Boolean.valueOf(hasFocus), platform);
        // With no platform or no sound manager yet, focus changes are ignored.
        if (platform != null)
        {
            SoundManager sound = platform.getSoundManager();
            if (sound != null)
            {
                if (hasFocus)
                {
                    // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE. Returning here limits the
                    // pause below to focus loss.
                    setRequestedOrientation(0);
                    sound.resumeAll();
                    return;
                }
                sound.pauseAll();
            }
        }
    }
}
