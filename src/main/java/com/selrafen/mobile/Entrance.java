/*
 * Base MIDlet that keeps a started flag and one static GameWindow. showWindow builds the window
 * once, makes it the current display, runs it on its own thread and hands it to ScreenManager. The
 * other methods wrap MIDlet calls and turn exceptions into null or false.
 */
package com.selrafen.mobile;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameWindow;
import unnamed.Platform;
import unnamed.ScreenManager;

public class Entrance extends MIDlet {
	
	/** 是否已经启动 */
	static public boolean started = false;
	/** 窗口类 */
	static public GameWindow currWin = null;

	/**
	 * 开始游戏
	 * @throws MIDletStateChangeException
	 */
	public void startApp() throws MIDletStateChangeException {
		started = true;
	}
	/**
	 * 显示窗口
	 * @param midlet
	 */
	static public void showWindow(Entrance midlet) {
		// A second call returns here, so no second window or game thread is created.
		if (currWin != null) {
		    return;
		}

		currWin = new GameWindow(midlet);
		Display disp = Display.getDisplay(midlet);
		if (disp.getCurrent() != currWin) {
		    System.gc();
            disp.setCurrent(currWin);
			new Thread(currWin).start();
			ScreenManager.setWindow(currWin);
		}
	}
	
	/**
	 * 暂停
	 */
	public void pauseApp() {
		// The window itself is paused only on MOTO_PLATFORM, before the pause is reported.
		if(Platform.getOemCode() == Platform.MOTO_PLATFORM) {
			currWin.pause();
		}
		this.notifyPaused();
	}
	
	/**
	 * 销毁程序
	 * @param arg0
	 */
	public void destroyApp(boolean arg0) throws MIDletStateChangeException {
		this.notifyDestroyed();
	}
	
	/**
	 * 得到属性信息
	 * @param key
	 * @return
	 */
	public String GetPropertyValue(String key) {
		try {
			return this.getAppProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 去手机上网
	 * @param url
	 */
	public boolean toWap(String url) {
		try {
			this.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
