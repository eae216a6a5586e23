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
     * 进入场景
     * @param sceneId 场景编号
     */
    void initScene(int sceneId);
    
    /**
     * 逐帧更新
     * @param sceneId 场景编号
     */
    void updateScene(int sceneId);
    
    /**
     * 显示器
     * @param g
     * @param sceneId 场景编号
     */
    void paint(Graphics g, int sceneId);
    
	/**
	 * 暂停
	 */
	void pause();
	
	/**
	 * 按键按下
	 * @param keyCode 按键码
	 * @param gameAction 游戏动作码
	 */
	void keyPressed(int keyCode, int gameAction);
	
    /**
     * 按键放开
     * @param keyCode 按键码
     * @param gameAction 游戏动作码
     */
    void keyReleased(int keyCode, int gameAction);
	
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
