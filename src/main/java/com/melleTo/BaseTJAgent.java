/*
 * Base for analytics agents. A subclass must implement init and the reporting calls for sign-in,
 * payments, purchases, item use, rewards, levels and events. The activity lifecycle,
 * activity-result and OpenGL hooks do nothing by default.
 */
package com.melleTo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * 统计代理抽象类，DataTJManager创建并调用其子类
 */
public abstract class BaseTJAgent {

    /**
     * Abstract, unlike the lifecycle hooks, so every agent must answer whether it could start with
     * the given activity.
     */
    public abstract boolean init(Activity activity);

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Empty by default, so only agents that need the game's GL10 context override it.
     */
    public void setOpenGLContext(GL10 gl) {
    }

    public abstract void profileSignIn(String uid);

    public abstract void profileSignIn(String provider, String uid);

    public abstract void profileSignOff();

    /**
     * Two pay overloads: one for currency bought with cash, one for a named item with an amount
     * and a unit price.
     */
    public abstract void pay(double cash, double coin, int source);

    public abstract void pay(double cash, String item, int amount, double price, int source);

    public abstract void buy(String item, int amount, double price);

    public abstract void use(String item, int amount, double price);

    public abstract void bonus(double coin, int source);

    public abstract void bonus(String item, int amount, double price, int source);

    public abstract void startLevel(String level);

    public abstract void finishLevel(String level, String result);

    public abstract void failLevel(String level, String reason);

    public abstract void setPlayerLevel(int level);

    public abstract void event(Context context, String eventId);

    public abstract void event(Context context, String eventId, String label);

    public abstract void event(Context context, String eventId, HashMap map);

    public abstract void eventValue(Context context, String eventId, HashMap map, int value);
}
