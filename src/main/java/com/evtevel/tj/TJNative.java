/*
 * Exposes static methods that forward each call, with its arguments unchanged, to the shared
 * DataTJManager instance obtained through getInstance on every call, so callers need no reference
 * of their own. The three event overloads add a leading null argument that the other methods do
 * not pass.
 */
package com.evtevel.tj;

import com.melleTo.DataTJManager;

import java.util.HashMap;

public class TJNative {

    static public void init() {
        DataTJManager.getInstance().init();
    }

    /**
     * Records an event by name only; the label and map overloads below pass the same null leading
     * argument and differ only in the extra data handed on.
     */
    static public void event(String name) {
        DataTJManager.getInstance().event(null, name);
    }

    static public void event(String name, String label) {
        DataTJManager.getInstance().event(null, name, label);
    }

    static public void event(String name, HashMap paramMap) {
        DataTJManager.getInstance().event(null, name, paramMap);
    }

    static public void startLevel(String level) {
        DataTJManager.getInstance().startLevel(level);
    }

    static public void finishLevel(String level, String result) {
        DataTJManager.getInstance().finishLevel(level, result);
    }

    static public void failLevel(String level, String cause) {
        DataTJManager.getInstance().failLevel(level, cause);
    }

    static public void profileSignIn(String accountId) {
        DataTJManager.getInstance().profileSignIn(accountId);
    }

    static public void profileSignIn(String provider, String accountId) {
        DataTJManager.getInstance().profileSignIn(provider, accountId);
    }

    static public void profileSignOff() {
        DataTJManager.getInstance().profileSignOff();
    }

    static public void setPlayerLevel(int level) {
        DataTJManager.getInstance().setPlayerLevel(level);
    }

    /**
     * Both pay overloads pass cash and source straight through; this one carries a coin amount,
     * the next one an item name with its amount and cost.
     */
    static public void pay(double cash, double coin, int source) {
        DataTJManager.getInstance().pay(cash, coin, source);
    }

    static public void pay(double cash, String item, int amount, double cost, int source) {
        DataTJManager.getInstance().pay(cash, item, amount, cost, source);
    }

    static public void buy(String item, int amount, double cost) {
        DataTJManager.getInstance().buy(item, amount, cost);
    }

    static public void use(String item, int amount, double cost) {
        DataTJManager.getInstance().use(item, amount, cost);
    }

    static public void bonus(double coin, int source) {
        DataTJManager.getInstance().bonus(coin, source);
    }

    static public void bonus(String item, int count, double cost, int source) {
        DataTJManager.getInstance().bonus(item, count, cost, source);
    }
}
