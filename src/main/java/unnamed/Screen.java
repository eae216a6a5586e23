package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 全屏接口
 */
public interface Screen {
    
    /**
     * 准备工作
     * @param window 窗口
     * @param param 参数
     */
    void enter(GameWindow window, int param);
    
    /**
     * 按键
     * @param keyCode
     */
    void keyPressed(int keyCode);
    
    /**
     * 放开
     * @param keyCode
     */
    void keyReleased(int keyCode);
    
    /**
     * 显示器
     * @param g
     * @param key
     */
    void paint(Graphics g, int key);
    
	/**
	 * 更新游戏
	 */
	void update();
	
	/**
	 * 触屏按下
	 * @param x
	 * @param y
	 */
	void pointerPressed(int x, int y);
	
    /**
     * 屏幕放开
     * @param x
     * @param y
     */
    void pointerReleased(int x, int y);
	
	/**
	 * 保存数据
	 * @param output 输出流
	 */
	void writeState(DataOutputStream output);
	/**
	 * 保存进度
	 * @param output 输出流
	 */
	void writeProgress(DataOutputStream output);
	
	/**
	 * 读入数据
	 * @param input 输入流
	 */
	void readState(DataInputStream input);
	
	/** 结束 */
	void leave();
	
}
