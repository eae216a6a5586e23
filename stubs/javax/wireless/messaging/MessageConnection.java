/*
 * 替身：JSR-120（无线消息 API）没有任何 Maven 仓库提供，此文件仅供编译，
 * 只保留游戏（unnamed.PurchaseDialog）调用到的成员。运行时由手机提供真正的实现。
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * 短信连接（由 Connector.open("sms://号码") 得到）
 */
public interface MessageConnection extends Connection {

    /** 文本短信类型 */
    String TEXT_MESSAGE = "text";

    /**
     * 新建一条短信
     * @param type 短信类型
     * @return 短信
     */
    Message newMessage(String type);

    /**
     * 发送短信
     * @param msg 短信
     * @throws IOException 发送失败
     */
    void send(Message msg) throws IOException;
}
