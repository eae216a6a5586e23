package unnamed;

/**
 * 场景管理
 */
public final class ScreenManager
{
    
	/** 游戏窗口 */
	private static GameWindow window;
	/** 当前架子 */
	private static Screen screen;

	/** 序号：LOGO场景 */
    public static final int LOGO_SCREEN = -2;
    /** 序号：战役场景 */
    public static final int CAMPAIGN_SCREEN = -3;
    /** 序号：战斗场景 */
    public static final int BATTLE_SCREEN = -4;

	/**
	 * 设置当前游戏窗口
	 * @param _window
	 */
	public final static void setWindow(GameWindow _window)
	{
		window = _window;
	}

	/**
	 * 场景切换函数
	 * @param id 目标场景编号
	 * @param param 传参数
	 * @param destroy 是否释放前一个场景
	 */
	public final static void switchScreen(int id, int param, boolean destroy)
	{
		// 需要释放前一个
		if(screen != null && destroy == true)
		{
			screen.leave();
			System.gc();
		}

		// 切换
		screen = null;
		switch(id)
		{
		    case LOGO_SCREEN:
		        screen = new LogoScene();
		        break;
            case CAMPAIGN_SCREEN:
                screen = new CampaignScreen();
                break;
			case BATTLE_SCREEN:
			    screen = new BattleScene();
				break;
		}

		window.setScene(screen, param);
		
	}

}
