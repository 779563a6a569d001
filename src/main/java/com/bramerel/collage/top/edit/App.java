/*
 * Sets share-platform keys in the constructor, then starts the share API and an SDK in onCreate.
 * The activities list is shared app state: each activity shown adds itself on create and removes
 * itself on destroy, and the home screen finishes all of them on back.
 */
package com.bramerel.collage.top.edit;

import android.app.Activity;
import android.app.Application;

import com.bramerel.in.photo.collage.SdkLauncher;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class App extends Application {

    public App() {
        {
            // Set in the constructor so the keys exist before onCreate calls UMShareAPI.get.
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setPinterest("YOUR_PINTEREST_APP_ID");
            PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET");
        }
    }

    public ArrayList<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        UMShareAPI.get(this);
        SdkLauncher.getInstance().init();
    }
}
