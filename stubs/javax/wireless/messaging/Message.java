/*
 * 替身：JSR-120（无线消息 API）没有任何 Maven 仓库提供，此文件仅供编译，
 * 只保留游戏（unnamed.PurchaseDialog）调用到的成员。运行时由手机提供真正的实现。
 */
package javax.wireless.messaging;

/**
 * 短信消息（游戏只把它交给 MessageConnection.send 发送）
 */
public interface Message {
}
