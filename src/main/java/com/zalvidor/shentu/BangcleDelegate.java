/*
 * Lazily created singleton that holds the player's guid, set through setGuid and starting at 0.
 */
package com.zalvidor.shentu;

public class BangcleDelegate {
    private static BangcleDelegate instance = null;

    // 玩家的guid
    private long guid = 0;

    private BangcleDelegate() {
    }

    public static BangcleDelegate getInstance() {
        if (instance == null) {
            instance = new BangcleDelegate();
        }
        return instance;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }
}
