/*
 * Empty implementation of MessageListener: every callback does nothing. This covers connection,
 * init and registration events, pings, socket authentication, JSON data, and binary image or
 * install data. Subclasses override only the callbacks they need and inherit silent no-ops for the
 * rest. An event that arrives for a method that was not overridden is therefore dropped without
 * error or logging.
 */
package com.torbelia.app.commons;

import com.go.core.common.Observer;
import com.go.core.data.BinaryRawData;
import com.go.core.protocol.listener.MessageListener;

public class AppMessageListenerAdapter implements MessageListener {

    @Override
    public void onEchoMessage(String echomessage) {

    }

    @Override
    public void onInitFailedMessage() {
    }

    @Override
    public void onInitSuccessedMessage() {
    }

    @Override
    public void onRegisterFailed(String errorCode) {
    }

    @Override
    public void onPingFromServer(String pingMessage) {
    }

    @Override
    public void onRegiterSuccess(String userId) {
    }

    @Override
    public void onCloseMessage() {
    }

    @Override
    public void onConnectedMessage() {
    }

    @Override
    public void onReceiveJsonData(String jsonData, Observer observer) {
    }

    @Override
    public void onReceiveImageFile(BinaryRawData data, Observer observer) {
    }

    @Override
    public void onReceiveImageFileFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onDmode(String dModeCode) {
    }

    @Override
    public void onReceiveGwApkInstallData(BinaryRawData data,
            Observer observer) {

    }

    @Override
    public void onClientStartAuth() {
    }

    @Override
    public void onSocketAuthNeeded() {
    }

    @Override
    public void onSocketAuthSuccess() {
    }

    @Override
    public void onSocketAuthFailed() {
    }
}
