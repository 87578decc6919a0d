/*
 * Stand-in for an analytics service's agent (registered by assets wbTJFiles/LocalTJAgent.xml): it
 * sends nothing and records each call, with its context where the call has one.
 */
package com.melleTo.Agents;

import android.app.Activity;
import android.content.Context;

import com.melleTo.BaseTJAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LocalTJAgent extends BaseTJAgent {
    /** Each call as "name [arguments]". */
    public static final List<String> calls = new ArrayList<String>();
    public static final List<Context> contexts = new ArrayList<Context>();

    private static void record(String name, Object... args) {
        calls.add(name + " " + Arrays.toString(args));
    }

    @Override
    public boolean init(Activity activity) {
        // Starts no service: it notes only the activity's simple class name and reports success
        // every time.
        record("init", activity.getClass().getSimpleName());
        return true;
    }

    @Override public void profileSignIn(String uid) { record("profileSignIn", uid); }
    @Override public void profileSignIn(String provider, String uid) { record("profileSignIn", provider, uid); }
    @Override public void profileSignOff() { record("profileSignOff"); }
    @Override public void pay(double cash, double coin, int source) { record("pay", cash, coin, source); }
    @Override public void pay(double cash, String item, int amount, double price, int source) { record("pay", cash, item, amount, price, source); }
    @Override public void buy(String item, int amount, double price) { record("buy", item, amount, price); }
    @Override public void use(String item, int amount, double price) { record("use", item, amount, price); }
    @Override public void bonus(double coin, int source) { record("bonus", coin, source); }
    @Override public void bonus(String item, int amount, double price, int source) { record("bonus", item, amount, price, source); }
    @Override public void startLevel(String level) { record("startLevel", level); }
    @Override public void finishLevel(String level, String result) { record("finishLevel", level, result); }
    @Override public void failLevel(String level, String reason) { record("failLevel", level, reason); }
    @Override public void setPlayerLevel(int level) { record("setPlayerLevel", level); }

    @Override
    public void event(Context context, String eventId) {
        contexts.add(context);
        record("event", eventId);
    }

    @Override
    public void event(Context context, String eventId, String label) {
        contexts.add(context);
        record("event", eventId, label);
    }

    @Override
    public void event(Context context, String eventId, HashMap map) {
        contexts.add(context);
        record("event", eventId, map);
    }

    @Override
    public void eventValue(Context context, String eventId, HashMap map, int value) {
        contexts.add(context);
        record("eventValue", eventId, map, value);
    }
}
