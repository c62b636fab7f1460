/*
 * App-wide constants: a file-count limit, a network-failure dialog text and a message broadcast
 * action string.
 */
package com.torbelia.app.commons;

public class AppDefinition {

    public static int FILES_MAX_NUMBER = 120;

    /** 网络断开连接检测对话框 */
    public static final String DIALOG_ALERT_NET_DISCONNECT = "网络连接失败";
    /**
     * 收到消息广播的 Action.
     */
    public static final String ACTION_MESSAGE_RECV_BROADCAST = "com.go.app";

}
