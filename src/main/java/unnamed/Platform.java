/*
 * Holds device settings chosen by initPlatform: soft-key codes picked from the OEM part of the
 * platform code, the small proportional font used for text, and the full platform code.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 平台类
 */
public final class Platform {

	/** 调试 */
	public static boolean debug = false;
	
	/** 左软键定义 */
	public static int leftSoftKey = Integer.MIN_VALUE;
	/** 右软键定义 */
	public static int rightSoftKey = Integer.MIN_VALUE + 1;
	
	/** Sony Ericsson平台 */
	public static final short SE_PLATFORM = 0x000;
	/** Sony平台 */
	public static final short PRIME_PLATFORM = 0x001;
	/** MOTO平台 */
	public static final short MOTO_PLATFORM = 0x100;
	/** Nokia平台 */
	public static final short NOKIA_PLATFORM = 0x200;
	/** 三星平台 */
	public static final short SAMSUNG_PLATFORM = 0x300;

	/** OEM代码 */
	static private short oemCode = 512;
	/** 平台代码 */
	private static short platformCode = 513;

	/** 小字体 */
	public static Font smallFont = null;

	/**
	 * 初始化游戏平台
	 * @param platform
	 */
	public static void initPlatform(int platform)
	{
		if(debug) System.err.println(" initPlatform : " + platform);
		// The high nibble selects the OEM: PRIME_PLATFORM, 0x001, masks to 0 and so takes the
		// SE_PLATFORM case, with soft keys -6 and -7.
		oemCode = (short)(platform & 0xf00);
		switch(oemCode) {
		case Platform.SE_PLATFORM:
		case Platform.NOKIA_PLATFORM:
			leftSoftKey = -6;
			rightSoftKey = -7;
			break;
		case Platform.SAMSUNG_PLATFORM:
			leftSoftKey = -6;
			rightSoftKey = -7;
			break;
		case Platform.MOTO_PLATFORM:
			switch(platform) {
			// Among MOTO codes only 0x101 uses -6 and -7; any other, such as 0x102, uses -21 and
			// -22. OEM codes without a case keep the previous soft keys.
			case 0x101:
				leftSoftKey = -6;
				rightSoftKey = -7;
				break;
			default:
				leftSoftKey = -21;
				rightSoftKey = -22;
			}
			break;
		default :
			break;
		}
		if(debug) System.err.println(" initPlatform : oem : " + oemCode);
		
		// 初始化字体
        Font.getFont(0, 0, Font.SIZE_LARGE);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		// 改变全局变量
		platformCode = (short)platform;
	}

	/**
	 * 得到字体
	 * @return Font 
	 */
	public static Font getFont() {
		return smallFont;
	}
	
	/**
	 * 得到游戏平台
	 * @return short 游戏平台
	 */
	public static short getPlatformCode() {
		return platformCode;
	}

	/**
	 * 得到OEM代码
	 * @return short OEM代码
	 */
	public static short getOemCode() {
		// Before initPlatform runs, this is 512, the same value as NOKIA_PLATFORM.
		return oemCode;
	}

}
