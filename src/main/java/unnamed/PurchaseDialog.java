/*
 * Runs a purchase dialog that sells one good by text message: hiring the currently selected hero
 * (item 0) or one of four shop entries (1-4). open fills the static title, wrapped lines and box
 * size that paint and handleKey read, so it must run first. Confirming starts a worker thread that
 * sends the message. The same Runnable then queues itself onto the display thread, where a failure
 * allows a retry and a success grants the good, saves the record and changes scene.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信购买对话框（场景64：雇佣武将；场景65：商城道具）
 * 商品：0 雇佣 CampaignScreen.selectedHero，1-4 为 CampaignScreen.itemDescriptions 的各行。
 * 只有短信发送成功才发放商品。
 */
public final class PurchaseDialog implements Runnable {

    /** 计费号码 */
    private static final String SMS_NUMBER = "00000000";
    /** 短信正文前缀，后接商品编号 */
    private static final String SMS_TEXT = "XYSG";
    /** 道具1-3每次购买的数量 */
    private static final int[] ITEM_COUNTS = {5, 5, 2};

    /** 状态：等待确认 */
    private static final byte STATE_READY = 0;
    /** 状态：正在发送 */
    private static final byte STATE_SENDING = 1;
    /** 状态：购买失败 */
    private static final byte STATE_FAILED = 2;

    /** 当前状态 */
    private static byte state;
    /** 商品编号 */
    private static byte item;
    /** 对话框 */
    private static DialogBox box;
    /** 显示的文字行（第一行为商品名） */
    private static String[] lines;

    /** 短信是否已发送完毕（发送线程结束后交回界面线程） */
    private boolean done;
    /** 短信是否发送成功 */
    private boolean paid;

    /**
     * 打开对话框
     * @param item 商品编号：0 雇佣武将，1-4 商城道具
     * @param host 游戏窗口
     * @return 是否可以显示（调用者随后切换到场景64/65）
     */
    static boolean open(byte item, GameWindow host) {
        PurchaseDialog.item = item;
        String title;
        String text;
        if (item == 0) {
            title = "雇佣" + GameData.jobNames[CampaignScreen.selectedHero];
            text = GameData.jobDescriptions[CampaignScreen.selectedHero];
        } else {
            title = CampaignScreen.itemDescriptions[item - 1][0];
            text = CampaignScreen.itemDescriptions[item - 1][1];
        }
        if (CampaignScreen.buttonImage == null) {
            CampaignScreen.buttonImage = GameUtil.loadSprite("cb");
        }
        int width = 288;
        // Text wraps to the box width minus two thirds of the button image width; for example, a
        // 48-pixel-wide image leaves 288 - 32 = 256 pixels.
        String[] wrapped = GameUtil.wrapText(Platform.getFont(), text, width - CampaignScreen.buttonImage.getWidth() * 2 / 3);
        lines = new String[wrapped.length + 1];
        lines[0] = title;
        System.arraycopy(wrapped, 0, lines, 1, wrapped.length);
        // The extra row in lines.length + 1 holds the status line that paint draws under the text.
        box = new DialogBox(width, (lines.length + 1) * Platform.getFont().getHeight() + CampaignScreen.buttonImage.getHeight() * 2 / 3);
        state = STATE_READY;
        return true;
    }

    /**
     * 显示对话框（画在调用者已画好的背景之上）
     * @param g 图形类
     */
    static void paint(Graphics g) {
        if (box == null) {
            return;
        }
        int fontHeight = Platform.getFont().getHeight();
        // Subtraction binds tighter than the shift, so this centres the box on a 240-high screen;
        // a 100-high box gives y = 70.
        int y = 240 - box.boxHeight >> 1;
        box.paintFrame(g, 320 - box.boxWidth >> 1, y);
        // Centres the text rows plus the status row vertically inside the box.
        int lineY = y + (box.boxHeight - (lines.length + 1) * fontHeight >> 1);
        for (int i = 0; i < lines.length; i++) {
            GameUtil.drawOutlinedText(g, lines[i], Platform.getFont(), 160, lineY + i * fontHeight,
                    i == 0 ? 0xffff00 : 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        }
        String status;
        int color = 0xffffff;
        if (state == STATE_SENDING) {
            status = "正在发送短信...";
        } else if (state == STATE_FAILED) {
            status = "购买失败,按确定键重试";
            color = 0xff0000;
        } else {
            status = "确定后将发送一条短信购买";
        }
        GameUtil.drawOutlinedText(g, status, Platform.getFont(), 160, lineY + lines.length * fontHeight,
                color, 0, Graphics.TOP | Graphics.HCENTER);
        // Soft keys are hidden while sending, matching handleKey, which ignores every key in that
        // state.
        if (state != STATE_SENDING) {
            GameWindow.drawSoftKeys(g, (byte) 0, (byte) 1);
        }
    }

    /**
     * 按键处理：确定发送短信购买，右软键返回
     * @param keyCode 键值
     * @param gameAction 游戏动作
     */
    static void handleKey(int keyCode, int gameAction) {
        // Ignoring keys while sending keeps a second confirm from starting another send thread.
        if (state == STATE_SENDING) {
            return;
        }
        if (keyCode == Platform.rightSoftKey) {
            // Cancelling returns to scene 9 after a hire, or to scene 45 after a shop item.
            GameWindow.changeScene(item == 0 ? 9 : 45);
            return;
        }
        if (keyCode == Platform.leftSoftKey || gameAction == Canvas.FIRE) {
            // 联网可能弹出权限询问，不能在按键线程里等待
            state = STATE_SENDING;
            // A fresh instance has done false, so its first run sends the message.
            new Thread(new PurchaseDialog()).start();
        }
    }

    /**
     * 先在发送线程里发短信，再交回界面线程处理结果
     */
    public void run() {
        if (!done) {
            // The body is the prefix plus the item number; for example, item 2 sends "XYSG2".
            paid = sendSms(SMS_TEXT + item);
            done = true;
            // callSerially runs this same object again on the display's event thread, where done
            // is now true and the result is handled.
            Display.getDisplay(GameWindow.midlet).callSerially(this);
            return;
        }
        if (!paid) {
            // Only the state changes, so a later confirm sends again for the same item.
            state = STATE_FAILED;
            return;
        }
        state = STATE_READY;
        if (item == 0) {
            CampaignScreen.heroData[CampaignScreen.selectedHero][1] = 1;
        } else if (item <= ITEM_COUNTS.length) {
            CampaignScreen.itemCounts[item - 1] += ITEM_COUNTS[item - 1];
        }
        // The grant is saved before the scene changes.
        GameWindow.saveRecord("sanguoflash");
        // 双倍经验：到场景50选择角色
        GameWindow.changeScene(item == 0 ? 9 : item == 4 ? 50 : 45);
    }

    /**
     * 发送一条短信
     * @param text 正文
     * @return 是否发送成功
     */
    private static boolean sendSms(String text) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + SMS_NUMBER);
            Message message = connection.newMessage(MessageConnection.TEXT_MESSAGE);
            ((TextMessage) message).setPayloadText(text);
            connection.send(message);
            return true;
        } catch (Throwable e) {
            if (Platform.debug) {
                System.err.println(" sendSms : " + e);
            }
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
