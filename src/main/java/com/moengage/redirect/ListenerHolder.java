package com.moengage.redirect;

import com.moengage.redirect.filter.IntentChecker;

public class ListenerHolder {

    private static ListenerHolder instance;

    private IntentChecker listener;

    /**
     * Creates the shared holder on first use; the second null check inside the lock stops two
     * threads from each creating one.
     */
    public static ListenerHolder getInstance(){
        if(instance == null){
            synchronized (ListenerHolder.class){
                if(instance == null){
                    instance = new ListenerHolder();
                }
            }
        }
        return instance;
    }

    /**
     * May return null, so callers must check before using it.
     */
    public IntentChecker getListener() {
        return listener;
    }
}
