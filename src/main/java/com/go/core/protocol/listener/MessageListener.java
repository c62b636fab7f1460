/*
 * Callback contract for protocol events: connection lifecycle, initialisation, socket
 * authentication, registration, echo and server ping, and received JSON, image and installer data.
 * Packets deliver each event by calling these methods on every listener held by
 * MessageListenerManager, and listeners added through MessageListenerRegister arrive wrapped in
 * the proxy from UiAwareMessageListeners.
 */
package com.go.core.protocol.listener;

import com.go.core.common.Observer;
import com.go.core.data.BinaryRawData;

public interface MessageListener {

	void onCloseMessage();

	void onConnectedMessage();

	void onInitFailedMessage();

	void onInitSuccessedMessage();

	/**
	 * 客户端开始验证
	 */
	void onClientStartAuth();

	/**
	 * 接收到服务器验证需要的消息
	 */
	void onSocketAuthNeeded();

	/**
	 * 服务器验证成功
	 */
	void onSocketAuthSuccess();

	// 注册回调
	void onRegisterFailed(final String message);

	void onRegiterSuccess(final String message);

	/**
	 * 服务器验证失败
	 */
	void onSocketAuthFailed();

	void onEchoMessage(String message);

	void onPingFromServer(String message);

	void onReceiveJsonData(String data, Observer task);

	void onReceiveImageFile(BinaryRawData data, Observer task);

	void onReceiveImageFileFailed(int total, String image);


	void onDmode(String msg);

	void onReceiveGwApkInstallData(BinaryRawData data, Observer task);
	
}
