/*
 * The first startApp sets up the platform, shows the window and opens the logo screen.
 * super.startApp then sets started, so later resumes skip this setup.
 */
package game;

import com.selrafen.mobile.Entrance;

import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Platform;
import unnamed.ScreenManager;

/**
 * 主函数
 */
public class SelraFen extends Entrance {

	/**
	 * 开始游戏
	 * @throws MIDletStateChangeException
	 */
	public void startApp() throws MIDletStateChangeException {
	    if(!started) {
	        // 初始化平台
	        Platform.initPlatform(Platform.PRIME_PLATFORM);

	        Entrance.showWindow(this);

	        // 产生第一个场景
	        ScreenManager.switchScreen(ScreenManager.LOGO_SCREEN, -2, false);
	    }
	    super.startApp();
	}
	
}
