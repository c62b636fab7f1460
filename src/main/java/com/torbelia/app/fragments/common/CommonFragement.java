/*
 * Base fragment that keeps a MessageListenerRegister registered from onCreate, and again on each
 * resume in subclasses that call registerDataListener, until onPause. Subclasses supply the
 * listener through getDataListener. Instances are not retained when the activity is recreated.
 */
package com.torbelia.app.fragments.common;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.go.core.protocol.listener.MessageListener;
import com.go.core.protocol.listener.MessageListenerRegister;

public class CommonFragement extends SherlockFragment {

    private final MessageListenerRegister listenerRegister = new MessageListenerRegister();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(false);
        this.registerDataListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterDataListener();
    }

    /**
     * 在初始化时，子类需要返回自己关注的监听器
     */
    protected MessageListener getDataListener() {
        return null;
    }

    protected void registerDataListener() {
        // Registering does nothing if already registered. A stored listener is registered again;
        // otherwise the one from getDataListener is passed in, which is null in this base class.
        if (!listenerRegister.isRegistered()) {
            if (listenerRegister.containsListener()) {
                listenerRegister.register();
            } else {
                listenerRegister.register(getDataListener());
            }
        }
    }

    private void unRegisterDataListener() {
        listenerRegister.unregister();
    }

}
