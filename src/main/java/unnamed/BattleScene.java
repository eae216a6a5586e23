/*
 * Runs the campaign's map, menus, shop, turn-based battles and result panels as one Screen.
 * initScene, updateScene, paint and keyPressed each switch on the numeric scene id from
 * GameWindow, so each scene's setup, per-frame logic, drawing and input are spread across those
 * four switches. A battle is built by loadBattle midway through the entry wipe. It then alternates
 * between the player turn (scene 43), where the phase field routes keys through dispatchKey, and
 * the enemy turn (scene 48), where selectNextFighter activates enemies one at a time. The heroes
 * and fighters arrays are reached through the index arrays heroOrder, fighterOrder and deadHeroes,
 * which are sized from Hero.deadCount and Monster.deadCount and are rebuilt by setPhase and at
 * round changes. Lasting progress lives in CampaignScreen's static tables, which are updated after
 * victories and are written and read by writeState and readState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Screen
{
	/**
	 * Window passed to enter; scene 42 uses it to create the loadingBar and read its progress.
	 */
	public GameWindow gameMain;

	/** 对话框对象 */
	private DialogBox panel;

	/** 列表背景图 */
	private Image listBackgroundImage=null; //lb

	/**
	 * Holds both scroll arrows side by side. The help scene draws the left half as the up arrow
	 * and the right half as the down arrow.
	 */
	private Image arrowImage=null;//箭头

	/** 地图对象 */
	public Stage battleMap;

	/** 转场动画 */
	public ScreenWipe transition;

	/** 我方战斗角色 */
	public Hero[] heroes=null;

	/** 敌方战斗角色 */
	public Monster[] fighters=null;

	/**
	 * Battle backdrop drawn at the origin before all units. loadBattle loads it once per battle
	 * and unloadResources drops it.
	 */
	public Image fightBackImage;

	public Image effectImage;

	/** 敌方角色图片 */
	public Image[] fighterImages=null;

	/** 我方角色图片 */
	public Image[] heroImages=null;

	/** 选择光标图 */
	public Image cursorImage=null;
	
	public Image numImage=null;//num

	public Image dirImage=null;//dir
	
	/**
	 * Strip holding the frame, fill and cap slices that paintHpBar and paintMpBar cut out by
	 * source x; its height also sets the HUD row spacing.
	 */
	public Image hpImage=null;//血条Hp
	
	public Image immunityImage=null;//mianyi

	/**
	 * First formation slot used by heroes, chosen so the party sits centred in five slots. For
	 * example, a party of 3 gives (5-3)/2 = 1, so slots 1 to 3 are used.
	 */
	public int heroStartSlot;
	
	/**
	 * Same centring for enemies: 1 fighter gets slot (5-1)/2 = 2, while 2 or 3 fighters start at
	 * slot 1.
	 */
	public int fighterStartSlot;

	/** 我方目标角色选择游标 */
	public int targetCursor;
	
	/**
	 * Index into fighterOrder, not into fighters, of the enemy under the target cursor in phase 2;
	 * buildFighterOrder resets it to 0.
	 */
	public int fighterCursor;

	/** 存活敌方角色索引 */
	public int[] fighterOrder=null;
	
	/**
	 * Indices into heroes of the living heroes in party order, rebuilt by buildHeroOrder;
	 * heroCursor and targetCursor both index this array.
	 */
	public int[] heroOrder=null;

	/** 当前操作角色编号 */
	public int heroCursor;

	/**
	 * Token reward of the encounter actor, read in loadBattle. When it is 0, the victory table
	 * drops its token column and paintResult leaves that column out.
	 */
	public int bonusToken;

	/** 死亡角色索引 */
	public int[] deadHeroes=null;

	/**
	 * Index into deadHeroes of the revive target in phase 4.
	 */
	public int deadCursor;
	
	/** 当前行动的敌方角色 */
	public int activeFighter=-1;
	
	/**
	 * Battle input phase. 0 ignores keys, 1 picks the acting hero, 2 targets an enemy, 3 targets
	 * an ally, 4 targets a dead ally and 5 shows the acting hero's skill menu. Only setPhase
	 * assigns it, so phases 1, 2 and 4 rebuild their index arrays on entry.
	 */
	public byte phase;

	/** 游戏关卡 */
	public static byte formation=0;
	
	/**
	 * Action codes for the main menu rows, matched to CampaignScreen.menuItems by index.
	 * handleMenuCode acts on the code under menuIndex, and paintMenu appends the sound state to
	 * the row whose code is 3.
	 */
	private static final int[] menuCodes={35, 9, 3, 36, 38, 6};//主菜单功能

	/** 说明文字可见行数 */
	private int visibleLines;

	/** 说明文字起始Y */
	private int textTop;

	/** 说明文字滚动位置 */
	private int scrollOffset;

	/** 主菜单选中索引 */
	private int menuIndex=0;
	
	/**
	 * Wrapped text lines shared by three scenes: the help text in 36, the about text in 37 and the
	 * highlighted item's description in the shop, 45.
	 */
	private String[] helpLines=null;
	
	/** 战斗结果面板（关卡） */
	private String resultRows[][]=null;
	
	/** 战斗结果面板（武将升级）*/
	private Vector messages=null;

	/** 是否可进入下一关 */
	private boolean canAdvance;
	
	/**
	 * Lower shop box that frames the wrapped description of the highlighted item; its width also
	 * sets the wrap width.
	 */
	private DialogBox shopPanel;
	public Image shopBackground=null;
	private Image shadowImage=null;
	/**
	 * heroData indices of the heroes flagged as on the field, filled by openHeroList; menuIndex
	 * indexes it in scenes 9 and 50.
	 */
	private int[] selectableHeroes=null;

	/**
	 * Time of the confirming press in scene 50. updateScene opens the shop once 2000 ms have
	 * passed since this time.
	 */
	private long lastPressTime;
	
	/**
	 * Set after a hero's value is doubled in scene 50. While it is set, keys there are ignored and
	 * the confirmation line replaces the soft keys.
	 */
	public boolean expBoostActive;
	
	/**
	 * Key codes that must arrive in this order on the map for matchCheatCode to report a full
	 * match.
	 */
	public int[] cheatCode={49,49,48};
	/**
	 * Position in cheatCode of the next expected key.
	 */
	public int cheatIndex;

	/**
	 * 场景初始化
	 * @param receiver
	 * @param sceneId
	 */
	public final void enter(GameWindow receiver,int sceneId)
	{
		// Record storage is enabled and prepared before the first scene change, because several
		// scenes save through GameWindow.saveRecord.
		gameMain=receiver;
		//
		GameWindow.setRecordEnabled(true);
		// Every saveRecord call in this class uses this same record name.
		GameWindow.initRecord("sanguoflash", 768);
		//
		GameWindow.changeScene(sceneId);
	}
	
	/**
	 * 释放页面资源
	 */
	private void releaseImages()
	{
		// Drops images that only the menu uses before returning to the map. openMainMenu reloads
		// them lazily, and scene 36 reads arrowImage, so it relies on the menu having been opened
		// first.
		panel=null;
		listBackgroundImage=null;
		CampaignScreen.buttonImage=null; //cb
		arrowImage=null;
	}

	/**
	 * 绘制主菜单列表对话框
	 * @param master 绘图对象
	 */
	private void paintMenu(Graphics master)
	{
		//背景
		paintListBackground(master);

		//对话框
		panel.paintFrame(master,
				320-panel.boxWidth >> 1,
				240-panel.boxHeight >> 1);

		//光标尺寸
		int cursorWidth=panel.boxWidth -
		                        CampaignScreen.buttonImage.getWidth()*2/3;
		// Top of the list, centred vertically. The shift binds after the subtraction, so this is
		// (240 - rows*fontHeight)/2; for example, 6 rows of 20 px start at y 60.
		int offsetY=240-CampaignScreen.menuItems.length*Platform.getFont().getHeight() >> 1;

		//绘制光标
		master.setColor(9418307);
		// Highlight bar behind the selected row, centred on x 160. Its width is the panel width
		// less two thirds of the button image width.
		master.fillRect(
			320-cursorWidth >> 1,
			offsetY+menuIndex*Platform.getFont().getHeight(),
			cursorWidth, Platform.getFont().getHeight());

		//绘制选项
		for (int index=0; index<CampaignScreen.menuItems.length; index++)
		{
			// Each row is centred at x 160. Only the row whose code is 3 gets the on or off label,
			// chosen from the current sound setting.
			GameUtil.drawOutlinedText(master,
				CampaignScreen.menuItems[index]+ //列表文字
				(menuCodes[index] ==3?//音效设置子功能文字
					(GameWindow.isSoundEnabled()?
						CampaignScreen.onOffLabels[0]:
						CampaignScreen.onOffLabels[1]):
						""),
				Platform.getFont(),
				160,
				offsetY+index*Platform.getFont().getHeight(),
				16777215,
				0,
				Graphics.TOP|Graphics.HCENTER);
		}

		//绘制导航菜单
		GameWindow.drawSoftKeys(master,
			(byte)0,
			(byte)3);
	}

	/**
	 * 绘制平铺的列表界面背景
	 * @param master 绘图对象
	 */
	private final void paintListBackground(Graphics master)
	{
		// Draws nothing until the tile image has been loaded.
		if (listBackgroundImage==null) return;

		//列数
		int cols=320/listBackgroundImage.getWidth();
		// The column count is rounded up so a partial tile covers the right edge. For example, a
		// 48 px tile gives 320/48 = 6, plus 1 for the 32 px remainder, so 7 columns.
		if ((320%listBackgroundImage.getWidth())!=0)
		{
			cols++;
		}

		//行数
		int rows=240/listBackgroundImage.getHeight();
		// Rows are rounded up the same way; a 48 px tile divides 240 exactly and gives 5 rows.
		if((240%listBackgroundImage.getHeight())!=0)
		{
			rows++;
		}

		//平铺背景图
		for (int j=0; j<cols; j++)
		{
			for (int i=0; i<rows; i++)
			{
				GameUtil.drawImageClipped(
					master,
					listBackgroundImage,
					0, 0,
					listBackgroundImage.getWidth(),
					listBackgroundImage.getHeight(),
					j*listBackgroundImage.getWidth(),
					i*listBackgroundImage.getHeight(),
					Graphics.LEFT|Graphics.TOP);
			}
		}
	}

	/**
	 * 处理菜单项响应
	 * @param menuCode 菜单项编号
	 */
	private void handleMenuCode(int menuCode)
	{
		// Codes come from menuCodes. Codes 9 and 36 are also the scene ids that are switched to.
		switch (menuCode)
		{
			case 3: //音效开关
				// Flips the sound setting, then starts or stops playback to match the new value.
				GameWindow.setSoundEnabled(!GameWindow.isSoundEnabled());
				if(GameWindow.isSoundEnabled())
				{
					GameWindow.playSound(2,-1);
					return;
				}
				GameWindow.stopSound();
				return;

			case 6: //退出游戏
				GameWindow.stopLoop();
				break;

			case 9:
				GameWindow.changeScene(menuCode);
				return;

			case 35: //返回地图
				// Menu images are released before going back to the map scene 33.
				releaseImages();
				GameWindow.changeScene(33);
				return;

			case 36:
				GameWindow.changeScene(menuCode);
				return;

			case 38:
				ScreenManager.switchScreen(ScreenManager.CAMPAIGN_SCREEN, 2, true);
				return;

			default:
				break;
		}
	}

	/**
	 * 开启主菜单列表
	 */
	private void openMainMenu()
	{
		// Menu state is reset on every open, so the highlight starts on the first row and the help
		// text from its top.
		menuIndex=0;
		scrollOffset=0;

		panel=null;

		//列表背景
		if (listBackgroundImage==null)
		{
			// Images are loaded only once; those kept from an earlier open are reused.
			listBackgroundImage=GameUtil.loadSprite("lb"); //lb
		}

		//滚动箭头
		if (arrowImage==null)
		{
			arrowImage=GameUtil.loadSprite("txt_arrow"); //txt_arrow
		}

		//创建列表框
		panel=new DialogBox(192,
			(CampaignScreen.menuItems.length+2)*Platform.getFont().getHeight());
	}

	/**
	 * 进入场景时的初始化
	 * @param sceneId 场景编号
	 */
	public final void initScene(int sceneId)
	{
		// Per-scene setup on entering a scene. The same numeric ids are matched in updateScene,
		// paint and keyPressed.
		switch (sceneId)
		{
			case 9:
				// openHeroList fills selectableHeroes. The 304-wide panel it builds is replaced
				// just below by a 160-wide one for this list.
				openHeroList();
				if(listBackgroundImage==null)
				{
					listBackgroundImage=GameUtil.loadSprite("lb");//lb
				}
				panel=null;
				panel=new DialogBox(
					160,
					(selectableHeroes.length+2)*Platform.getFont().getHeight());
				return;

			case 11:
				CampaignScreen.setupHeroSelect();
				return;

			case 16:
				CampaignScreen.setupEquipScreen();
				return;

			case 33:
				// Entering the map plays sound 2, the same call used when sound is switched back
				// on from the menu.
				GameWindow.playSound(2,-1);
				return;

			case 34:
				openMainMenu();
				return;

			case 36:
				//载入游戏介绍
				panel=null;
				helpLines=null;
				panel=new DialogBox(320,240);
				helpLines=GameUtil.wrapText(Platform.getFont(),
					"角色共分两类："+
						"物理职业(战士、刺客、射手)和法系职业(医师、道士、法师)。"+
					"*每个角色都有五种属性：力量、敏捷、耐力、智力、精神，通过升级和装备获得技能点数，由玩家自行分配。"+
					"*组够5人可以设置阵型：白马阵(提高法力恢复速度)、鱼鳞阵(防御提高)、锋箭阵(攻击力提高)。"+
					"*力量提高物理职业的攻击力，智力提高法系职业攻击力和治疗效果，敏捷提高所有角色的爆击几率，"+
					"耐力提高所有角色的生命上限，精神提高所有角色能量回复速度。"+
					"*攻击和治疗都会产生仇恨，敌人会攻击仇恨最高的角色，控制好仇恨是游戏的关键。"+
					"**战士有护甲和血量加成，攻击造成的仇恨也有加成，配合特有技能，非常适合做肉盾。"+
					"技能：盾击，击晕目标；嘲讽，增加仇恨；践踏，群体攻击。*药师是唯一可以战斗中为队友治疗的职业，难度高的战斗必带的角色。"+
					"*刺客技能：闷棍，击晕目标；影遁，隐蔽起来；影袭，偷袭敌人；胆怯，降低仇恨；缴械，降低敌人伤害。"+
					"*射手技能：狡辩，制定目标转移仇恨；*道士技能：奴役，锁住敌人；牺牲，主动失血，提高攻击力；转移，指定目标替自己承受伤害。"+
					"*法师技能：刺骨，目标所受伤害提高；变形，将敌人变形，动弹不得；",
					256);
				// Layout starts with a two-line margin, fits as many lines as remain after both
				// arrows and both margins, then recentres the block. With a 16 px font and 12 px
				// arrows: textTop is 32, visibleLines is (240-24-64)/16 = 9, and textTop becomes
				// (240-144)/2 = 48. arrowImage must already be loaded, which openMainMenu does on
				// the way here.
				textTop=Platform.getFont().getHeight()*2;
				//可见行数
				visibleLines=(240-arrowImage.getHeight()*2-textTop*2) /
					Platform.getFont().getHeight();
				//修正起始行
				textTop=(240-visibleLines*Platform.getFont().getHeight())/2;
				return;

			case 37:
				panel=null;
				panel=new DialogBox(320,240);
				helpLines=null;
				helpLines=GameUtil.wrapText(Platform.getFont(),
					"星火工作室*侠义三国 Ver 1.0*Copyright(c)2010 星火工作室",256);
				return;

			case 39:
			case 40:
			case 51:
				// Victory (39), defeat (40) and level-up (51) share this setup: images are loaded
				// lazily, then a panel is sized to the rows each scene shows.
				if(listBackgroundImage==null)
				{
					listBackgroundImage=GameUtil.loadSprite("lb");//lb
				}
				if(CampaignScreen.buttonImage==null)
				{
					CampaignScreen.buttonImage=GameUtil.loadSprite("cb");//cb
				}
				panel=null;

				//释放上次的结果文本
				if(resultRows!=null)
				{
					for(int i=0;i<resultRows.length;i++)
					{
						for(int j=0;j<resultRows[i].length;j++)
						{
							resultRows[i][j]=null;
						}
						resultRows[i]=null;
					}
					resultRows=null;			
				}

				//失败
				if(sceneId==40)
				{
					// The defeat panel fits one text row plus two thirds of the button image
					// height.
					panel=new DialogBox(304,
						Platform.getFont().getHeight()+
						(CampaignScreen.buttonImage.getHeight()<<1)/3);
					return;
				}
				//升级
				if(sceneId==51)
				{
					// The level-up panel grows with messages, which only the victory setup fills.
					// keyPressed enters 51 from 39 only when messages is non-null.
					panel=new DialogBox(304,
						(Platform.getFont().getHeight()*(messages.size()+1))+
						(CampaignScreen.buttonImage.getHeight()<<1)/3);
					return;
				}

				//胜利
				panel=new DialogBox(304,
					(heroes.length+1)*Platform.getFont().getHeight()+
					(CampaignScreen.buttonImage.getHeight()<<1)/3);

				// canAdvance is cleared with each new victory table; checkBattleWon is what sets
				// it true.
				canAdvance=false;
				// Level-up messages from an earlier victory are discarded, so scene 51 lists only
				// this battle's gains.
				if(messages !=null)
				{
					messages.removeAllElements();
					messages=null;
				}

				//创建字符矩阵
				int columns=3;
				if(bonusToken==0)
				{
					columns--;
				}
				resultRows=new String[heroes.length][columns];

				for(int i=0;i<heroes.length;i++)
				{
					/** 升级前级别 */
					int olvl=heroes[i].level;

					/** 经验 */
					int ex=heroes[i].calcExpGain();
					// The gain is added first and the level is then recomputed from the running
					// total, so one battle can raise several levels.
					heroes[i].exp+=ex;

					//升级处理
					heroes[i].level=levelForExp(heroes[i].exp);

					// heroData rows keep experience at index 3, level at 2, skill points at 10 and
					// per-mission tokens at 19 plus the mission index.
					CampaignScreen.heroData[heroes[i].kind][3]=heroes[i].exp;
					CampaignScreen.heroData[heroes[i].kind][2]=heroes[i].level;
					// lvl counts levels gained, and each grants 10 skill points; for example,
					// rising from level 3 to 5 adds 20.
					int lvl=heroes[i].level-olvl; //升级级别

					//技能点数
					heroes[i].skillPoints+=lvl*10;

					//升级提示
					if(lvl>0)
					{
						// The vector is created when the first hero levels up, so it stays null
						// when nobody levels and the victory key then skips scene 51.
						if(messages==null)
						{
							messages=new Vector();
						}
						messages.addElement(heroes[i].getName()+
							"升级!技能点+10.");
					}

					CampaignScreen.heroData[heroes[i].kind][10]=heroes[i].skillPoints;

					//名称
					resultRows[i][0]=GameData.jobNames[heroes[i].kind];
					//经验
					resultRows[i][1]="经验:"+Integer.toString(ex);
					//令牌
					if(columns==3)
					{
						// Tokens are added to the hero and mirrored into heroData under the
						// current mission.
						heroes[i].tokens+=bonusToken;
						CampaignScreen.heroData[heroes[i].kind][19+CampaignScreen.selectedMission]=
							heroes[i].tokens;

						resultRows[i][2]=CampaignScreen.equipmentNames[CampaignScreen.selectedMission][0]+
						"令牌: +"+Integer.toString(bonusToken);
					}
				}
				//游戏数据存档
				GameWindow.saveRecord("sanguoflash");
				return;

			case 42: //加载进度条
				// Scene 42 starts a fresh loading bar; advanceProgress then builds the stage one
				// step per frame.
				gameMain.loadingBar=new LoadingBar();
				return;

			case 43:
				return;

			case 44:
			case 46: //转场动画
				// One wipe object serves both entry (44) and exit (46). Each update path nulls it
				// when it reaches phase 2, so the next transition creates a new one.
				if(transition==null)
				{
					transition=new ScreenWipe();
				}
				GameWindow.stopSound();
				return;

			case 45: //商城
				panel=null;
				// Shop state is reset: the item list panel, the description box and the wrapped
				// description of the first item.
				shopPanel=null;
				helpLines=null;

				menuIndex=0;

				if(CampaignScreen.buttonImage==null)
				{
					CampaignScreen.buttonImage=GameUtil.loadSprite("cb");//cb
				}

				panel=new DialogBox(304,
					CampaignScreen.itemDescriptions.length*Platform.getFont().getHeight()+
					(CampaignScreen.buttonImage.getHeight()<<1)/3);

				shopPanel=new DialogBox(304,
					5*Platform.getFont().getHeight());

				// Wrap width is the box width less two thirds of the button width, the same width
				// keyPressed uses when rewrapping.
				helpLines=GameUtil.wrapText(Platform.getFont(),
					CampaignScreen.itemDescriptions[menuIndex][1],
					shopPanel.boxWidth-
						(CampaignScreen.buttonImage.getWidth()<<1)/3);

				if(shopBackground==null)
				{
					// The background is loaded once and kept across visits; scenes 50 and 65 draw
					// it too.
					shopBackground=GameUtil.loadSprite("sh_back");//sh_back
					return;
				}
				break;

			case 48:
				//敌方回合开始
				buildFighterOrder();
				Monster.turnEnded=true;
				resetFighterEffects();//清除显示
				activeFighter=-1;
				break;

			case 50:
				// Scene 50 lists the on-field heroes with the boost flag cleared.
				expBoostActive=false;
				openHeroList();
				return;

			case 52:
				//角色完成一轮攻击
				buildFighterOrder(); //重排
				tickFighterStatus();
				return;

			case 65:
				return;

			default:
				break;
		}
	}
	
	/**
	 * 清除角色效果
	 */
	private void resetFighterEffects()
	{
		// Clears display action 23, which handleFighterKey puts on a fighter for command 23, at
		// the start of the enemy turn.
		for(int i=0;i<fighterOrder.length;i++)
		{
			/** 重置显示 */
			if((fighters[fighterOrder[i]] !=null)&&(fighters[fighterOrder[i]]
								.effect.action==23))
			{
				fighters[fighterOrder[i]].effect.
					setAction((byte)-1,(byte)-1);
			}
		}
	}
	
	/**
	 * 获取级别
	 * @param exp 经验
	 * @return 级别
	 */
	private static int levelForExp(int exp)
	{
		/** 经验累计 */
		int levs=0;

		/** 级别 */
		int lvl=GameData.expThresholds.length-1;

		//获得新的级别数
		for(int i=0;i<GameData.expThresholds.length;i++)
		{
			// Thresholds are per-level increments summed as the loop runs. The first index whose
			// running sum exceeds exp is the level, and reaching the end keeps the top index. With
			// thresholds {10,20,30}, exp 25 gives sums 10 and 30, so level 1; exp 60 or more gives
			// level 2.
			levs+=GameData.expThresholds[i];

			if(levs>exp)
			{
				lvl=i;
				break;
			}
		}
		return lvl;
	}
	
	/**
	 * 开启上阵角色列表
	 */
	private void openHeroList()
	{
		panel=null;
		menuIndex=0;
		selectableHeroes=null;

		// Sized by partySize and filled, in table order, with each heroData index whose flag at
		// [0] is 1. The number of flagged heroes must equal partySize for the array to be full and
		// in bounds.
		selectableHeroes=new int[CampaignScreen.partySize];
		int offset=0;
		for(int i=0;i<CampaignScreen.heroData.length;i++)
		{
			/** 上阵角色 */
			if((CampaignScreen.heroData[i][0])==1)
			{
				selectableHeroes[offset]=i;
				offset++;
			}
		}
		//创建列表框
		panel=new DialogBox(304,
			(selectableHeroes.length+2)*Platform.getFont().getHeight());
	}
	
	/**
	 * 处理敌方持续伤害效果
	 */
	private void tickFighterStatus()
	{
		// Runs once per player round (scene 52) for each living enemy, applying up to two
		// independent lasting effects that handleFighterKey sets up.
		for (int i=0; i<fighterOrder.length; i++)
		{
			if (fighters[fighterOrder[i]]==null) continue;

			// Effect from command 24: range holds the damage per tick and bonus counts ticks.
			// Starting from bonus 0, ticks fall in rounds 1, 2 and 3, and the third tick ends the
			// effect and its display.
			if (fighters[fighterOrder[i]].animated)
			{
				fighters[fighterOrder[i]].takeDamage(
					fighters[fighterOrder[i]].range);
				//死亡分析
				if(fighters[fighterOrder[i]].hp>0)
				{
					// Each tick sets the hit state 2, or clamps hp to 0 and sets the dead state 4.
					fighters[fighterOrder[i]].setState((byte)2);
				}
				else
				{
					fighters[fighterOrder[i]].hp=0;
					fighters[fighterOrder[i]].setState((byte)4);
				}

				fighters[fighterOrder[i]].bonus++;

				if (fighters[fighterOrder[i]].bonus>= 3)
				{
					//回合时间已过
					fighters[fighterOrder[i]].animated=false;
					//终止
					fighters[fighterOrder[i]].effect.
						setAction((byte)-1,(byte)-1);
				}
			}

			// Effect from command 10: priority holds the damage per tick and cooldown counts
			// ticks; it also ends after three ticks.
			if(fighters[fighterOrder[i]].recentlyHit)
			{
				fighters[fighterOrder[i]].takeDamage(
					fighters[fighterOrder[i]].priority);
				
				//死亡分析
				if(fighters[fighterOrder[i]].hp>0)
				{
					fighters[fighterOrder[i]].setState((byte)2);
				}
				else
				{
					fighters[fighterOrder[i]].hp=0;
					fighters[fighterOrder[i]].setState((byte)4);
				}

				fighters[fighterOrder[i]].cooldown++;

				if (fighters[fighterOrder[i]].cooldown>= 3)
				{
					//回合时间已过
					fighters[fighterOrder[i]].recentlyHit=false;
					//终止
					fighters[fighterOrder[i]].effect.
						setAction((byte)-1,(byte)-1);
				}
			}
		}
	}

	/**
	 * 设置控制阶段
	 * @param state 阶段
	 */
	public final void setPhase(byte state)
	{
		phase=state;
		switch (phase)
		{
			case 0:
				return;

			case 1:
				// Phase 1 swaps in the hand cursor and rebuilds heroOrder, so the dead flags are
				// current before a hero is chosen.
				cursorImage=null;
				cursorImage=GameUtil.loadSprite("txthand");//txthand
				buildHeroOrder();
				return;

			case 2:
				cursorImage=null;
				// Phase 2 swaps in the enemy target cursor and rebuilds fighterOrder, which resets
				// fighterCursor to 0.
				cursorImage=GameUtil.loadSprite("fselect");//fselect
				buildFighterOrder();
				return;

			// Phase 3 keeps the heroOrder built for phase 1, so targetCursor indexes the same
			// living-hero list as heroCursor.
			case 3:
				//目标角色索引
				targetCursor=0;
				return;

			case 4:
				// buildDeadHeroes leaves the previous array in place when no hero is dead.
				buildDeadHeroes();
				break;

			case 5:
				// Opens the skill menu of the hero under heroCursor.
				heroes[heroOrder[heroCursor]].openSkillMenu();
				return;

			default:
				break;
		}
	}

	/**
	 * 建立存活敌方角色阵列
	 */
	public final void buildFighterOrder()
	{
		/** 敌方角色索引 */
		int idx=0;

		fighterOrder=null;
		// The size relies on Monster.deadCount equalling the number of fighters whose isFinished
		// is true. For example, 3 fighters with 1 dead give 2 slots holding the other two indices
		// in array order.
		fighterOrder=new int[fighters.length-Monster.deadCount];

		for (int i=0; i<fighters.length; i++)
		{
			if (fighters[i].isFinished()) continue; //此角色已死亡
			fighterOrder[idx]=i;
			idx++;
		}
		fighterCursor=0;
	}

	/**
	 * 构建存活角色阵列
	 */
	public final void buildHeroOrder()
	{
		/** 我方角色索引 */
		int idx=0;

		heroOrder=null;
		// Same scheme for heroes, using Hero.deadCount and the dead flag.
		heroOrder=new int[heroes.length-Hero.deadCount]; //角色阵列

		for(int i=0;i<heroes.length;i++)
		{
			//角色死亡移除
			if(heroes[i].dead) continue;
			heroOrder[idx]=i;
			idx++;
		}
	}

	/**
	 * 创建死亡角色阵列
	 */
	private void buildDeadHeroes()
	{
		// With no dead heroes the previous deadHeroes array is kept.
		if(Hero.deadCount <=0) return;

		deadHeroes=null;

		deadHeroes=new int[Hero.deadCount];

		int oset=0;
		for (int i=0; i<heroes.length; i++)
		{
			if(!heroes[i].dead) continue;
			
			deadHeroes[oset]=i;
			oset++;
		}

		deadCursor=0;
	}

	/**
	 * 加载战斗
	 */
	private void loadBattle()
	{
		//加载图片
		if(fightBackImage==null)
		{
			// Battle images are loaded only when absent. unloadResources clears them after each
			// battle, so every battle reloads them.
			fightBackImage=GameUtil.loadSprite("fightback");
		}
		if(numImage==null)
		{
			numImage=GameUtil.loadSprite("num");//num
		}
		if(dirImage==null)
		{
			dirImage=GameUtil.loadSprite("dir");//dir
		}
		if(immunityImage==null)
		{
			immunityImage=GameUtil.loadSprite("mianyi");//mianyi
		}
		if (hpImage==null)
		{
			hpImage=GameUtil.loadSprite("hp");//hp
		}

		if(effectImage==null)
		{
			effectImage=GameUtil.loadSprite(GameData.effectSprite[1]);
		}

		//创建我方角色
		heroes=new Hero[CampaignScreen.partySize];

		// A hero is created for each heroData row flagged 1, in table order, and each takes the
		// next slot from heroStartSlot.
		heroStartSlot=(5-CampaignScreen.partySize) / 2;

		heroImages=new Image[GameData.fightPlayerSprites.length];

		byte id=0;
		// totalLevel is reset here and summed over the new party.
		Hero.totalLevel=0; //我方总级别

		for(byte i=0;i<CampaignScreen.heroData.length;i++)
		{
			//上阵角色
			if((CampaignScreen.heroData[i][0])==1)
			{
				heroes[id]=new Hero(this,i,
					heroStartSlot+id); //创建角色
				Hero.totalLevel+=heroes[id].level;
				id++;
			}
		}

		//图像装载-Hero
		for(int i=0;i<heroes.length;i++)
		{
			// Images are cached per hero kind, so heroes of the same kind share one image while
			// each gets its own animation.
			if(heroImages[heroes[i].kind]==null)
			{
				heroImages[heroes[i].kind]= //玩家图片
					GameUtil.loadSprite(GameData.fightPlayerSprites[heroes[i].kind][1]);
			}
			heroes[i].attachView(new SpriteAnimation(
				GameData.fightPlayerSprites[heroes[i].kind][0]+".bin",//动画文件名
				heroImages[heroes[i].kind]));
		}

		/** 令牌奖励 */
		bonusToken=battleMap.actors[Actor.encounterIndex].getTokenReward();

		//创建敌方角色
		fighterImages=new Image[GameData.fightEnemySprites.length];

		// A stationary encounter with sprite 13 or 14, or 28 or 29, spawns both members of that
		// pair from their map actors, whichever one was touched. Any other stationary encounter
		// spawns one fighter from the touched actor.
		if (battleMap.actors[Actor.encounterIndex].stationary)
		{
			int idx=0;

			if (((battleMap.actors[Actor.encounterIndex].spriteIndex==
			     13)	||
				(battleMap.actors[Actor.encounterIndex].spriteIndex== 14)))
			{
				fighters=new Monster[2];

				// The two fighters take slots 1 and 2.
				fighterStartSlot=(5-fighters.length) / 2;

				int midx=battleMap.findActorIndex((byte)13);
				int midx1=battleMap.findActorIndex((byte)14);

				fighters[idx]=new Monster(this,
					battleMap.actors[midx].spriteIndex,//角色编号
					battleMap.actors[midx].type,
					battleMap.actors[midx].level,
					GameData.formationSlots[formation][fighterStartSlot+idx][2],//X
					GameData.formationSlots[formation][fighterStartSlot+idx][3],//Y
					true);
				idx++;

				fighters[idx]=new Monster(this,
					battleMap.actors[midx1].spriteIndex,
					battleMap.actors[midx1].type,
					battleMap.actors[midx1].level,
					GameData.formationSlots[formation][fighterStartSlot+idx][2],
					GameData.formationSlots[formation][fighterStartSlot+idx][3],
					true);
			}
			else if(((battleMap.actors[Actor.encounterIndex].spriteIndex==
			          28) ||
					(battleMap.actors[Actor.encounterIndex].spriteIndex== 29)))
			{
				fighters=new Monster[2];
				fighterStartSlot=(5-fighters.length) / 2;

				int midx=battleMap.findActorIndex((byte)28);
				int midx1=battleMap.findActorIndex((byte)29);

				fighters[idx]=new Monster(this,
					battleMap.actors[midx].spriteIndex, //角色编号
					battleMap.actors[midx].type,
					battleMap.actors[midx].level,
					GameData.formationSlots[formation][fighterStartSlot+0][2], //X
					GameData.formationSlots[formation][fighterStartSlot+0][3], //Y
					true);

				fighters[idx+1]=new Monster(this,
					battleMap.actors[midx1].spriteIndex,
					battleMap.actors[midx1].type,
					battleMap.actors[midx1].level,
					GameData.formationSlots[formation][fighterStartSlot+1][2],
					GameData.formationSlots[formation][fighterStartSlot+1][3],
					true);
			}
			else
			{
				fighters=new Monster[1];
				// A single fighter takes the middle slot 2.
				fighterStartSlot=(5-fighters.length) / 2;

				byte spriteId=battleMap.actors[Actor.encounterIndex].spriteIndex;
				byte type=battleMap.actors[Actor.encounterIndex].type;
				int level=battleMap.actors[Actor.encounterIndex].level;

				fighters[0]=new Monster(this,
					spriteId,type,
					level,
					GameData.formationSlots[formation][fighterStartSlot+0][2],
					GameData.formationSlots[formation][fighterStartSlot+0][3],
					true);
			}
		}
		else
		{
			//随机生成 2 或 3 个敌人
			fighters=new Monster[GameUtil.randomInt(2, 3)];
			// Roaming encounters spawn copies of the touched actor's sprite and type, each with
			// its own level.
			fighterStartSlot=(5-fighters.length) / 2;

			byte spriteId=battleMap.actors[Actor.encounterIndex].spriteIndex;
			byte type=battleMap.actors[Actor.encounterIndex].type;
			int level=battleMap.actors[Actor.encounterIndex].level;

			for (int i=0; i<fighters.length; i++)
			{
				int randomLevel;
				// The level is drawn around the actor's level; a draw of 0, possible when that
				// level is 1, is raised to 1.
				if ((randomLevel=GameUtil.randomInt(level - 1, level+ 1))==0)
				{
					randomLevel=1;
				}

				fighters[i]=new Monster(this,
					spriteId,
					type,
					randomLevel,
					GameData.formationSlots[formation][fighterStartSlot+i][2],
					GameData.formationSlots[formation][fighterStartSlot+i][3],
					false);
			}
		}

		//角色图片——敌
		for(int i=0;i<fighters.length;i++)
		{
			// Enemy images are cached per type in the same way as hero images.
			if(fighterImages[fighters[i].type]==null)
			{
				//敌兵图片
				fighterImages[fighters[i].type]=
					GameUtil.loadSprite(GameData.fightEnemySprites[fighters[i].type][1]);
			}
			fighters[i].attachView(new SpriteAnimation(
				GameData.fightEnemySprites[fighters[i].type][0]+".bin",//动画文件名
				fighterImages[fighters[i].type]));
		}
		// The battle starts in phase 1 with the first living hero selected. Both death counters
		// are zeroed before buildFighterOrder sizes its array from them.
		setPhase((byte)1);//进入选择阶段

		heroCursor=0;
		Monster.deadCount=0;
		Hero.deadCount=0;

		buildFighterOrder();
	}
	
	/**
	 * 从地图移除本场战斗的角色
	 */
	private void removeBattleActors()
	{
		// Removes the defeated encounter from the map. For a recognised 13/14 or 28/29 pair it
		// removes both actors when both are found; otherwise it removes the touched actor. If a
		// pair is recognised but only one of its actors is found, the method returns without
		// removing any.
		if (battleMap.actors[Actor.encounterIndex].stationary)
		{
			int midx=-1;
			int midx1=-1;

			if (((battleMap.actors[Actor.encounterIndex].spriteIndex==
			     13)||(battleMap.actors[Actor.encounterIndex].spriteIndex==
			     	14)))
			{
				midx=battleMap.findActorIndex((byte)13);
				midx1=battleMap.findActorIndex((byte)14);
			}
			else if(((battleMap.actors[Actor.encounterIndex].spriteIndex==
			          28) ||(battleMap.actors[Actor.encounterIndex].spriteIndex==
			          29)))
			{
				midx=battleMap.findActorIndex((byte)28);
				midx1=battleMap.findActorIndex((byte)29);
			}

			if (midx !=-1 || midx1 !=-1)
			{
				if (midx !=-1 && midx1 !=-1)
				{
					battleMap.removeActor(midx);
					battleMap.removeActor(midx1);
				}
				return;
			}
			battleMap.removeActor(Actor.encounterIndex);
		}
		else
		{
			battleMap.removeActor(Actor.encounterIndex);
		}
	}
	
	/**
	 * 进入战斗的转场处理
	 */
	private void updateEnterTransition()
	{
		//变换屏幕
		transition.step();
		// At the wipe's midpoint the map images are dropped and the battle is built, so paint
		// shows the battle from wipe phase 1 on.
		if (transition.advanceIfDone())
		{
			releaseMapImages();
			loadBattle();
			return;
		}
		// When the wipe finishes, it is discarded, sound 5 plus a random 0 to 2 is played and the
		// player turn scene 43 begins.
		if (transition.phase==2)
		{
			transition=null;
			/** 随机选取战斗音乐 */
			GameWindow.playSound(5+GameUtil.randomInt(0, 2),-1);
			GameWindow.changeScene(43);
		}
	}
	
	/**
	 * 离开战斗的转场处理
	 */
	private void updateExitTransition()
	{
		//变换屏幕
		transition.step();
		// At the exit wipe's midpoint the battle objects are released and the stage is reloaded;
		// when the wipe completes, the map scene 33 resumes.
		if(transition.advanceIfDone())
		{
			unloadResources();		//资源释放
			battleMap.loadStage();	//关卡重设
			return;
		}
		if(transition.phase==2)
		{
			//更换到地图层
			transition=null;
			GameWindow.changeScene(33);
		}
	}

	/**
	 * 场景逐帧更新
	 * @param sceneId 场景编号
	 */
	public final void updateScene(int sceneId)
	{
		switch(sceneId)
		{
			case 11:
				CampaignScreen.adjustStat();
				break;

			case 33:
				// The map updates only once a stage exists.
				if(battleMap!=null)
				{
					battleMap.update();
					return;
				}
				break;

			case 42:
				// One loading step runs per frame.
				advanceProgress();
				return;

			case 43:
				// Player turn: units animate, the skill menu refreshes in phase 5, and victory is
				// checked every frame.
				refreshAllUnits();
				updateSkillMenu();
				checkBattleWon(); 
				return;

			case 44:
				updateEnterTransition();
				return;

			case 46:
				updateExitTransition();
				return;

			case 48:
				// Enemy turn: pick or finish the acting enemy, animate, check for defeat, then
				// check the active enemy for a timeout.
				selectNextFighter();
				refreshAllUnits();
				checkBattleLost();
				updateFighterTurn();
				return;

			case 50:
				// After a boost is confirmed, the message stays up for 2 seconds before the shop
				// opens.
				if(expBoostActive && System.currentTimeMillis()-lastPressTime>=2000L)
				{
					expBoostActive=false;
					GameWindow.changeScene(45);
					return;
				}
				break;

			case 52:
				refreshAllUnits();
				// Waits until every living enemy's damage display is hidden, then either ends in
				// victory or hands the turn to the enemies (48).
				for (int i=0; i<fighterOrder.length; i++)
				{
					// 敌人伤害展示未结束
					if ((fighters[fighterOrder[i]] !=
					        null)&&(!fighters[fighterOrder[i]].isDamageHidden()))
					{
						return;
					}
				}
				// 检查玩家是否胜利
				if(checkBattleWon())
				{
					return;
				}
				GameWindow.changeScene(48);
				return;

			default:
				break;
		}
	}

	/**
	 * 判断敌方伤害展示是否全部结束
	 */
	private boolean allFightersDone()
	{
		// Checks every fighter, dead ones included, so the last hit's damage display finishes
		// before victory is declared.
		for(int i=0;i<fighters.length;i++)
		{
			if(!fighters[i].isDamageHidden())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断战斗是否胜利
	 */
	private boolean checkBattleWon()
	{
		//游戏胜利
		if (Monster.deadCount>=fighters.length && allFightersDone())
		{
			//结束战斗
			setPhase((byte)0); //待机
			// On victory, input is blocked, the encounter actors leave the map and the victory
			// scene is requested.
			removeBattleActors();

			GameWindow.changeScene(39);
			
			if(fighters !=null)
			{
				// The first slain fighter that is the current mission's boss marks the stage
				// cleared and allows advancing; the loop stops there.
				for(int i=0;i<fighters.length;i++)
				{
					if(recordStageClear(fighters[i].kind))
					{
						canAdvance=true; //允许继续
						break;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 关卡结束
	 * @param entityKind 怪物类型
	 * @return 是否通过关卡
	 */
	private static boolean recordStageClear(byte entityKind)
	{
		//第一关
		if((CampaignScreen.selectedMission==0)&&(entityKind == 0))
		{
			// Each mission index pairs with one boss kind (0, 3, 6, 17, 18) and raises
			// missionCount to mission+2 only when it is lower, saving only then. For example,
			// mission 1 with kind 3 and missionCount 2 sets 3 and saves; with missionCount 5
			// nothing changes, but true is still returned.
			if(CampaignScreen.missionCount<2)
			{
				CampaignScreen.missionCount=2;
				GameWindow.saveRecord("sanguoflash");
			}
			return true;
		}
		else if((CampaignScreen.selectedMission==1)&&(entityKind == 3))
		{
			if(CampaignScreen.missionCount<3)
			{
				CampaignScreen.missionCount=3;
				GameWindow.saveRecord("sanguoflash");
			}
			return true;
		}
		else if((CampaignScreen.selectedMission == 2)&&(entityKind == 6))
		{
			if(CampaignScreen.missionCount<4)
			{
				CampaignScreen.missionCount=4;
				GameWindow.saveRecord("sanguoflash");
			}
			return true;
		}
		else if((CampaignScreen.selectedMission==3)&&(entityKind==17))
		{
			if(CampaignScreen.missionCount<5)
			{
				CampaignScreen.missionCount=5;
				GameWindow.saveRecord("sanguoflash");
			}
			return true;
		}
		else if((CampaignScreen.selectedMission==4)&&(entityKind==18))
		{
			if(CampaignScreen.missionCount<6)
			{
				CampaignScreen.missionCount=6;
				GameWindow.saveRecord("sanguoflash");
			}
			return true;
		}
		else if(CampaignScreen.selectedMission==5)
		{
			// Mission 5 is cleared by kind 28 or 29. It sets allUnlocked and saves every time
			// instead of raising missionCount.
			if(entityKind==28||
				entityKind==29)
			{
				CampaignScreen.allUnlocked=true;
				GameWindow.saveRecord("sanguoflash");
				return true;
			}
		}
		return false;
	}

	/**
	 * 刷新技能菜单的可用状态
	 */
	private void updateSkillMenu()
	{
		if(phase==5)
		{
			heroes[heroOrder[ heroCursor]].updateSkillAvailability();
		}
	}

	/**
	 * 敌方行动超时检查
	 */
	private void updateFighterTurn()
	{
		if(!Monster.turnEnded)
		{
			if (activeFighter != -1)
			{
				// While an enemy is acting, it is asked each frame to check its timeout.
				fighters[activeFighter].checkTimeout();
			}
		}
	}

	/**
	 * 判断战斗是否失败
	 */
	private boolean checkBattleLost()
	{
		/** 游戏失败 */
		if (Hero.deadCount >= heroes.length)
		{
			// Defeat once every hero is dead: input is blocked, the acting enemy is set to phase 1
			// and the defeat scene is requested.
			setPhase((byte)0);
			
			if(activeFighter != -1)
			{
				fighters[activeFighter].setPhase((byte)1);
			}
			
			GameWindow.changeScene(40);
			return true;
		}
		return false;
	}

	/**
	 * 选择下一个行动的敌方角色，全部行动后回到玩家回合
	 */
	private void selectNextFighter()
	{
		if (fighters==null) return;

		// Acts only after the previous enemy has set turnEnded; until then the acting enemy is
		// still busy.
		if(Monster.turnEnded)
		{
			for(int i=0;i<fighterOrder.length;i++)
			{
				// The first idle enemy in fighterOrder becomes active in phase 0, and turnEnded is
				// cleared until it finishes.
				if(fighters[fighterOrder[i]].isIdle())
				{
					//获得行动角色下标
					activeFighter=fighterOrder[i];

					Monster.turnEnded=false;

					//开启角色战斗
					fighters[fighterOrder[i]].setPhase((byte)0);
					return;
				}
			}

			// No idle enemy remains, so the enemy round is over and per-round state is reset on
			// both sides.
			Monster.turnEnded=false;
			for (int i=0; i<fighterOrder.length; i++)
			{
				if (fighters[fighterOrder[i]]==null) continue;

				// 重置显示
				if((fighters[fighterOrder[i]].effect.action==26)
				     ||(fighters[fighterOrder[i]].effect.action==36)
				     ||(fighters[fighterOrder[i]].effect.action==38)
				     ||(fighters[fighterOrder[i]].effect.action==37)
				)
				{
					System.out.println("===="+fighters[fighterOrder[i]].effect.action);
					// Display actions 26, 37 and 38, which handleFighterKey sets for silence,
					// confusion or paralysis or stun, and disarm, are cleared along with 36.
					fighters[fighterOrder[i]].effect.
						setAction((byte)-1,(byte)-1);
				}

				// Each enemy gets phase -1, its one-round status flags are cleared, and it regains
				// energy.
				fighters[fighterOrder[i]].setPhase((byte)-1);
				//状态重置
				fighters[fighterOrder[i]].silenced=false;
				fighters[fighterOrder[i]].confused=false;
				fighters[fighterOrder[i]].paralyzed=false;
				fighters[fighterOrder[i]].piercing=false;
				fighters[fighterOrder[i]].blocking=false;
				fighters[fighterOrder[i]].disarmed=false;

				// 能量的回复
				fighters[fighterOrder[i]].gainEnergy();
			}

			for(int i=0;i<heroes.length;i++)
			{
				// These per-hero resets make guard, defend, threat target, untargetable and
				// empowered, all granted during the player turn, last one enemy round.
				if(heroes[i].state==13||heroes[i].state==18)
				{
					heroes[i].setState((byte)0);
				}

				//清除持续效果
				if(heroes[i].effects.action==22)
				{
					heroes[i].effects.setAction((byte) -1, (byte) -1);
				}

				heroes[i].resetGuard();
				heroes[i].resetThreatTarget();
				heroes[i].clearDefending();

				//状态重置
				heroes[i].untargetable=false;
				heroes[i].empowered=false;

				heroes[i].enableFirstSkill();

				heroes[i].gainRage();
			}

			// Back to the player turn scene in phase 1, which rebuilds heroOrder.
			GameWindow.changeScene(43);
			//来到玩家阶段
			setPhase((byte)1);
		}
	}

	/**
	 * 更新所有角色
	 */
	private void refreshAllUnits()
	{
		if(heroes !=null)
		{
			for(int i=0;i<heroes.length;i++)
			{
				if(heroes[i] !=null)
				{
					heroes[i].update();
				}
			}
		}

		if(fighters !=null)
		{
			for(int i=0;i<fighters.length;i++)
			{
				if (fighters[i] !=null)
				{
					fighters[i].update();
				}
			}
		}
	}

	/**
	 * 绘制地图
	 * @param master 画笔对象
	 */
	private void paintMap(Graphics master)
	{
		if (battleMap !=null)
		{
			battleMap.render(master);
		}
	}

	/**
	 * 绘制战斗画面
	 * @param master 画笔对象
	 */
	private void paintBattle(Graphics master)
	{
		if(fightBackImage!=null)
		{
			GameUtil.drawImageClipped(
				master,
				fightBackImage,
				0, 0,
				fightBackImage.getWidth(),
				fightBackImage.getHeight(),
				0,0,
				0);
		}

		//我方队伍
		if (heroes !=null)
		{
			for(int i=0;i<heroes.length;i++)
			{
				if(heroes[i] !=null)
				{
					heroes[i].draw(master);
				}
			}
		}
		
		//敌方队伍
		if (fighters !=null)
		{
			for (int i=0; i<fighters.length; i++)
			{
				if (fighters[i] !=null)
				{
					fighters[i].draw(master);
				}
			}
		}
		// The HUD is hidden during the exit wipe (46).
		if(GameWindow.getSceneId()!=46)
		{
			paintHud(master);
		}
	}

	/**
	 * 绘制状态栏
	 * @param master 画笔对象
	 */
	private void paintHud(Graphics master)
	{
		/** 血条高 */
		int hpBarHeight=hpImage.getHeight()+2;
		// Names sit just above y = two bar heights, with HP at that y and rage one bar height
		// below. Each hero owns a 64 px column with a 59 px bar, so five heroes span 320 px.
		int offsetY=hpBarHeight*2;

		if (heroes != null)
		{
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null)
				{
					GameUtil.drawOutlinedText(master,
					  heroes[i].getName(),
					  Platform.getFont(),
					  29+i*64,offsetY,
					  0xffffff, 0, Graphics.BOTTOM|Graphics.HCENTER);

					paintHpBar(master, heroes[i].hp,heroes[i].maxHp,
						0+i*64, offsetY, 59);
					
					// Rage is drawn against a fixed maximum of 100.
					paintMpBar(master, heroes[i].rage,
						100, 0+i*64, offsetY+hpBarHeight, 59);
				}
			}
		}
		
		//瞄准状态
		if(phase==2)
		{
			// While targeting (phase 2), the chosen enemy's HP bar floats above it, centred by the
			// 29 px half width.
			paintHpBar(master, fighters[fighterOrder[fighterCursor]].hp,
				fighters[fighterOrder[fighterCursor]].maxHp,
				fighters[fighterOrder[fighterCursor]].x - 29,
				fighters[fighterOrder[fighterCursor]].y - 45, 59);
		}
	}
	
	private void paintHpBar(Graphics master, int value, int max, int x, int y, int width)
	{
		if(hpImage==null)
		{
			return;
		}

		int barX=x;
		// Fill length scales value into width, so max must be nonzero. For example, 30 of 60 HP
		// over 59 px gives 29 one-pixel fill columns sampled from source x 14.
		int position=width*value/max;
		for(int i=0;i<position;i++)
		{
			GameUtil.drawImageClipped(master,hpImage,14,0,1,hpImage
					.getHeight(),x+1+i,y,Graphics.LEFT|Graphics.TOP);
		}
		
		// The frame is drawn after the fill: a 3 px left cap from source x 0, width-4 one-pixel
		// middle columns from source x 3, and a 3 px right cap from source x 4. The value is then
		// centred over the bar.
		GameUtil.drawImageClipped(master,hpImage,0,0,3,hpImage
					.getHeight(),x,y,Graphics.LEFT|Graphics.TOP);
		x+=3;
		
		for (int i=0; i<width-4; i++)
		{
			GameUtil.drawImageClipped(master,
				hpImage,3,0,1,hpImage.getHeight(),x+i,y,
				Graphics.LEFT|Graphics.TOP);
		}
		
		GameUtil.drawImageClipped(master,hpImage,4,0,3,hpImage
					.getHeight(),x+width-4,y,Graphics.LEFT|Graphics.TOP);
		GameUtil.drawOutlinedText(master,String.valueOf(value)
			,Platform.getFont(),barX+(width)/2,y+(hpImage.getHeight())/2,0xffffff,0,Graphics.HCENTER|Graphics.VCENTER);
	}

	private void paintMpBar(Graphics master, int value, int max, int x, int y, int width)
	{
		if(hpImage == null)
		{
			return;
		}

		int barX=x;
		// Same layout as paintHpBar with the rage slices: fill from source x 15, caps from x 7 and
		// x 11, middle columns from x 10.
		int position=width*value/max;
		for(int i=0;i<position;i++)
		{
			GameUtil.drawImageClipped(master, hpImage, 15, 0, 1,
				hpImage.getHeight(), x + 1 + i, y,Graphics.LEFT|Graphics.TOP);
		}

		GameUtil.drawImageClipped(master, hpImage, 7, 0, 3,
			hpImage.getHeight(), x, y,Graphics.LEFT|Graphics.TOP);
		x+=3;
		
		for (int i=0; i<width-4; i++)
		{
			GameUtil.drawImageClipped(master, hpImage, 10, 0, 1,
				hpImage.getHeight(), x+i, y, Graphics.LEFT|Graphics.TOP);
		}

		GameUtil.drawImageClipped(master,hpImage,11,0,3,hpImage.getHeight(),
			x+(width-4),y,Graphics.LEFT|Graphics.TOP);
		GameUtil.drawOutlinedText(master, String.valueOf(value), Platform.getFont(),
			barX+(width)/2,y+(hpImage.getHeight())/2,0xffffff,0,Graphics.HCENTER|Graphics.VCENTER);
	}

	/**
	 * 按场景绘制
	 * @param master 画笔对象
	 * @param sceneId 场景编号
	 */
	public final void paint(Graphics master,int sceneId)
	{
		// Draws by scene id. Several cases assume that the scene's initScene has already built
		// panel, shopPanel or helpLines.
		switch (sceneId)
		{
			case 9:
			case 33:
			case 34:
				// Scenes 9 and 34 are overlays, so the map is drawn under them first.
				paintMap(master);
				if(34==sceneId)
				{
					paintMenu(master);
					return;
				}
				if(33==sceneId)
				{
					GameWindow.drawSoftKeys(master,(byte)6,(byte)7);
					return;
				}
				if(9==sceneId)
				{
					paintListBackground(master);
					panel.paintFrame(master,
						320-panel.boxWidth >> 1,
						240-panel.boxHeight >> 1);
					// Rows are centred for partySize entries, with the same shift precedence as
					// paintMenu: (240 - rows*fontHeight)/2.
					int offsetY=240-Platform.getFont().getHeight()*CampaignScreen.partySize >> 1;
					int cursorWidth=panel.boxWidth*4/5;
					master.setColor(9418307);
					master.fillRect(320-cursorWidth >> 1,
						offsetY+menuIndex*Platform.getFont().getHeight(),
						cursorWidth, Platform.getFont().getHeight());
					for(int i=0;i<selectableHeroes.length;i++)
					{
						GameUtil.drawOutlinedText(master,
							GameData.jobNames[selectableHeroes[i]],
							Platform.getFont(),
							160,
							offsetY+i*Platform.getFont().getHeight(),
							0xffffff, 0, Graphics.TOP|Graphics.HCENTER);
					}
					GameWindow.drawSoftKeys(master,(byte)0,(byte)3);
					return;
				}
				break;

			case 11:
				CampaignScreen.drawHeroDetail(master);
				return;

			case 16:
				CampaignScreen.drawEquipScreen(master);
				return;

			case 36:
				panel.paintFrame(master,0,0);
				GameUtil.drawOutlinedText(master,"==操作说明==",Platform.getFont(),
					160,Platform.getFont().getHeight()*2,
					0xffffff,0,Graphics.BOTTOM|Graphics.HCENTER);
				// Shows visibleLines rows from scrollOffset; keyPressed keeps scrollOffset between
				// 0 and helpLines.length - visibleLines.
				for(int i=0;i<visibleLines;i++)
				{
					GameUtil.drawOutlinedText(master,helpLines[scrollOffset+i],Platform.getFont(),
						160,textTop+i*Platform.getFont().getHeight(),
						0xffffff,0,Graphics.TOP|Graphics.HCENTER);
				}
				//向上箭头
				if(scrollOffset>0)
				{
					// The up arrow, from the left half of the image, sits above the text while
					// earlier lines exist.
					GameUtil.drawImageClipped(master,arrowImage,0,0,
						arrowImage.getWidth()>>1,arrowImage.getHeight(),
						160,textTop,Graphics.BOTTOM|Graphics.HCENTER);
				}
				//向下箭头
				if(scrollOffset<helpLines.length-visibleLines)
				{
					// The down arrow, from the right half, sits below the last visible row while
					// lines remain below.
					GameUtil.drawImageClipped(master,arrowImage,arrowImage.getWidth()>>1,0,
						arrowImage.getWidth()>>1,arrowImage.getHeight(),
						160,textTop+visibleLines*Platform.getFont().getHeight(),
						Graphics.TOP|Graphics.HCENTER);
				}
				GameWindow.drawSoftKeys(master,(byte)-1,(byte)3);
				return;

			case 37:
			{
				panel.paintFrame(master,0,0);
				// The about text is centred vertically and pushed down one row.
				int offsetY=(240-helpLines.length*Platform.getFont().getHeight())/2+
					Platform.getFont().getHeight();
				GameUtil.drawOutlinedText(master,"==游戏关于==",Platform.getFont(),
					160,48,0xffffff,0,Graphics.TOP|Graphics.HCENTER);
				for(int i=0;i<helpLines.length;i++)
				{
					GameUtil.drawOutlinedText(master,helpLines[i],Platform.getFont(),
						160,offsetY+i*Platform.getFont().getHeight(),
						0xffffff,0,Graphics.TOP|Graphics.HCENTER);
				}
				GameWindow.drawSoftKeys(master,(byte)-1,(byte)3);
				return;
			}

			case 39:
			case 40:
			case 51:
				// Result panels are drawn over the frozen battle.
				paintBattle(master);
				paintResult(master);
				return;

			case 42:
				if(gameMain.loadingBar!=null)
				{
					gameMain.loadingBar.draw(master);
					return;
				}
				break;

			case 43:
				paintBattle(master);
				paintCursor(master);
				return;

			case 44:
				// Entering a battle shows the map until the wipe's midpoint and the battle after
				// it, with the wipe drawn on top.
				if(transition.phase==0)
				{
					paintMap(master);
				}
				else if(transition.phase==1)
				{
					paintBattle(master);
				}
				if(transition!=null)
				{
					transition.paint(master);
					return;
				}
				break;

			case 45:
			{
				GameUtil.drawImageClipped(master,shopBackground,0,0,
					shopBackground.getWidth(),shopBackground.getHeight(),
					0,0,Graphics.LEFT|Graphics.TOP);
				int titleY=Platform.getFont().getHeight()/2;
				GameUtil.drawOutlinedText(master,"商城",Platform.getFont(),
					160,titleY,0xffffff,0,Graphics.TOP|Graphics.HCENTER);
				int panelY=titleY+Platform.getFont().getHeight();
				panel.paintFrame(master,320-panel.boxWidth >> 1,panelY);
				// List rows start a third of a button height into the panel, and the description
				// box sits half a row below the list panel.
				int listY=panelY+CampaignScreen.buttonImage.getHeight()*1/3;
				int cursorWidth=panel.boxWidth*4/5;
				master.setColor(9418307);
				master.fillRect(320-cursorWidth >> 1,
					listY+menuIndex*Platform.getFont().getHeight(),
					cursorWidth,Platform.getFont().getHeight());
				int descY=panelY+(panel.boxHeight+Platform.getFont().getHeight()/2);
				shopPanel.paintFrame(master,320-shopPanel.boxWidth >> 1,descY);
				// The description text is centred vertically inside its box.
				int textY=descY+(shopPanel.boxHeight-helpLines.length*Platform.getFont().getHeight())/2;
				for(int i=0;i<CampaignScreen.itemDescriptions.length;i++)
				{
					GameUtil.drawOutlinedText(master,CampaignScreen.itemDescriptions[i][0],
						Platform.getFont(),160,listY+i*Platform.getFont().getHeight(),
						0xffffff,0,Graphics.TOP|Graphics.HCENTER);
					for(int j=0;j<helpLines.length;j++)
					{
						GameUtil.drawOutlinedText(master,helpLines[j],
							Platform.getFont(),160,textY+j*Platform.getFont().getHeight(),
							0xffffff,0,Graphics.TOP|Graphics.HCENTER);
					}
				}
				GameWindow.drawSoftKeys(master,(byte)2,(byte)3);
				return;
			}

			case 46:
				// Leaving a battle mirrors scene 44: the battle first, then the map after the
				// midpoint.
				if(transition.phase==0)
				{
					paintBattle(master);
				}
				else if(transition.phase==1)
				{
					paintMap(master);
				}
				if(transition!=null)
				{
					transition.paint(master);
					return;
				}
				break;

			case 48:
			case 52:
				// The enemy turn and the end-of-round wait draw no cursor and no soft keys.
				paintBattle(master);
				break;

			case 50:
			{
				GameUtil.drawImageClipped(master,shopBackground,0,0,
					shopBackground.getWidth(),shopBackground.getHeight(),
					0,0,Graphics.LEFT|Graphics.TOP);
				GameUtil.drawOutlinedText(master,"选择角色",Platform.getFont(),
					160,Platform.getFont().getHeight(),
					0xffffff,0,Graphics.TOP|Graphics.HCENTER);
				panel.paintFrame(master,
					320-panel.boxWidth >> 1,
					240-panel.boxHeight >> 1);
				int offsetY=240-Platform.getFont().getHeight()*CampaignScreen.partySize >> 1;
				int cursorWidth=panel.boxWidth*4/5;
				master.setColor(9418307);
				master.fillRect(320-cursorWidth >> 1,
					offsetY+menuIndex*Platform.getFont().getHeight(),
					cursorWidth,Platform.getFont().getHeight());
				for(int i=0;i<selectableHeroes.length;i++)
				{
					GameUtil.drawOutlinedText(master,
						GameData.jobNames[selectableHeroes[i]],
						Platform.getFont(),
						160,
						offsetY+i*Platform.getFont().getHeight(),
						0xffffff,0,Graphics.TOP|Graphics.HCENTER);
				}
				// While the boost confirmation is up, its message replaces the soft keys.
				if(expBoostActive)
				{
					GameUtil.drawOutlinedText(master,
						GameData.jobNames[selectableHeroes[menuIndex]]+"经验值永久加倍",
						Platform.getFont(),
						160,
						240-Platform.getFont().getHeight(),
						0xffffff,0,Graphics.BOTTOM|Graphics.HCENTER);
					return;
				}
				GameWindow.drawSoftKeys(master,(byte)2,(byte)-1);
				return;
			}

			case 65:
				GameUtil.drawImageClipped(master,shopBackground,0,0,
					shopBackground.getWidth(),shopBackground.getHeight(),
					0,0,Graphics.LEFT|Graphics.TOP);
				// The purchase dialog is drawn over the shop background.
				PurchaseDialog.paint(master);
				return;

			default:
				break;
		}
	}

	/**
	 * 绘制游标
	 * @param master 画笔对象
	 */
	private void paintCursor(Graphics master)
	{
		//角色命令
		if(phase==5)
		{
			// In the skill menu phase, all drawing is left to the acting hero.
			heroes[heroOrder[heroCursor]].drawMenu(master);
			return;
		}

		if(cursorImage==null) return;

		// The cursor is placed its own width plus 15 px left of the hero and 5 px above its y.
		int offsetX=cursorImage.getWidth()+15;

		if(phase==1)
		{
			//角色选择游标
			GameUtil.drawImageClipped(
				master,
				cursorImage,
				0,0,
				cursorImage.getWidth(),
				cursorImage.getHeight(),
				heroes[heroOrder[heroCursor]].x-
				offsetX,
				heroes[heroOrder[heroCursor]].y-5,
				Graphics.LEFT|Graphics.BOTTOM);

			//闪烁提示文字
			if(GameWindow.frameCounter % 18 <= 9)
			{
				// The prompt blinks: it shows while frameCounter % 18 is 0 to 9, so 10 of every 18
				// frames.
				GameUtil.drawOutlinedText(
					master,
					CampaignScreen.promptTexts[0],
					Platform.getFont(),160,
					240-Platform.getFont().getHeight(),
					0xffffff,
					0,Graphics.BOTTOM|Graphics.HCENTER);
			}

			GameWindow.drawSoftKeys(master,
				(byte)0,
				(byte)5);
			return;
		}
		// The ally target cursor points at heroOrder[targetCursor].
		if(phase==3)
		{
			//目标角色游标
			GameUtil.drawImageClipped(
				master,
				cursorImage,
				0,0,
				cursorImage.getWidth(),
				cursorImage.getHeight(),
				heroes[heroOrder[targetCursor]].x-offsetX,
				heroes[heroOrder[targetCursor]].y-5,
				Graphics.LEFT|Graphics.BOTTOM);

			if(GameWindow.frameCounter % 18 <= 9)
			{
				GameUtil.drawOutlinedText(
					master,
					CampaignScreen.promptTexts[1],
					Platform.getFont(),160,
					240-Platform.getFont().getHeight(),
					0xffffff,
					0,Graphics.BOTTOM|Graphics.HCENTER);
			}
			GameWindow.drawSoftKeys(master,(byte)0,(byte)3);
			return;
		}
		// The revive cursor points at deadHeroes[deadCursor].
		if(phase==4)
		{
			GameUtil.drawImageClipped(
				master,
				cursorImage,
				0,0,
				cursorImage.getWidth(),
				cursorImage.getHeight(),
				heroes[deadHeroes[deadCursor]].x- offsetX,
				heroes[deadHeroes[deadCursor]].y-5,
				Graphics.LEFT|Graphics.BOTTOM);

			if(GameWindow.frameCounter % 18 <= 9)
			{
				GameUtil.drawOutlinedText(
					master,
					CampaignScreen.promptTexts[2],
					Platform.getFont(),
					160,
					240-Platform.getFont().getHeight(),
					0xffffff,
					0,Graphics.BOTTOM|Graphics.HCENTER);
			}
			GameWindow.drawSoftKeys(master,(byte)0,(byte)3);
			return;
		}
		if(phase==2)
		{
			// The enemy cursor is drawn at the fighter's own position, without the left offset.
			GameUtil.drawImageClipped(
				master,
				cursorImage,
				0,0,
				cursorImage.getWidth(),
				cursorImage.getHeight(),
				fighters[fighterOrder[fighterCursor]].x,
				fighters[fighterOrder[fighterCursor]].y,
				Graphics.LEFT|Graphics.BOTTOM);

			if(GameWindow.frameCounter % 18 <= 9)
			{
				GameUtil.drawOutlinedText(
					master,
					CampaignScreen.promptTexts[3],
					Platform.getFont(),
					160,
					240-Platform.getFont().getHeight(),
					0xffffff,
					0,Graphics.BOTTOM|Graphics.HCENTER);
			}
			GameWindow.drawSoftKeys(master,(byte)0,(byte)3);
		}
	}

	/**
	 * 绘制战斗结果
	 * @param master
	 */
	private void paintResult(Graphics master)
	{
		//背景
		paintListBackground(master);
 
		/**字符对象 */
		String text=null;

		/** 面板显示起始X */
		int offsetX=320-panel.boxWidth>>1;

		/** 面板起始Y */
		int offsetY=240-panel.boxHeight>>1;

		CampaignScreen.buttonImage.getWidth();
		
		/** 行起点 */
		int rowX=0;
		/** 下一行坐标 */
		int rowOffsetY=offsetY+(CampaignScreen.buttonImage.getHeight()/
			3);
		// The panel is centred, and the title row starts a third of a button height below its top.
		panel.paintFrame(master,offsetX,offsetY);

		// The title depends on the current scene: 40 defeat, 39 victory, 51 level-up.
		if(40==GameWindow.getSceneId())
		{
			text="游戏战败！";
		}
		else if(39==GameWindow.getSceneId())
		{
			text="游戏胜利！";
		}
		else if(51==GameWindow.getSceneId())
		{
			text="升级啦！";
		}

		GameUtil.drawOutlinedText(master,
			text,
			Platform.getFont(),
			160,
			rowOffsetY,
			0xffffff,
			0,Graphics.TOP |Graphics.HCENTER);

		/** 行间距调整 */
		rowOffsetY+=Platform.getFont().getHeight();

		if(39==GameWindow.getSceneId())
		{
			if(resultRows !=null)
			{
				// All rows share one left x, centred on the width of the first row's text, so the
				// table lines up as a column.
				String sampleRow =resultRows[0][0]+":"+resultRows[0][1]+
					((bonusToken!=0)?","+resultRows[0][2]:"");
				rowX=320-Platform.getFont().
					stringWidth(sampleRow)>>1;

				for(int i=0;i<resultRows.length;i++)
				{
					GameUtil.drawOutlinedText(master,
						resultRows[i][0]+","+resultRows[i][1]+
						((bonusToken!=0)?","+resultRows[i][2]:""),
						Platform.getFont(),
						rowX,
						rowOffsetY+i*Platform.getFont().getHeight(),
						0xffffff,
						0,Graphics.TOP |Graphics.LEFT);
				}
			}
		}
		else if(51==GameWindow.getSceneId())
		{
			// Scene 51 lists the level-up messages, one centred row each.
			for (int i=0; i<messages.size(); i++)
			{
				GameUtil.drawOutlinedText(master,
					(String)messages.elementAt(
						i), Platform.getFont(),
					160,
					rowOffsetY+i*Platform.getFont().getHeight(),
					0xffffff,0,Graphics.TOP |Graphics.HCENTER);
			}
		}

		GameUtil.drawOutlinedText(master,
			"按任意键继续",
			Platform.getFont(),
			160,
			240-Platform.getFont().getHeight(),
			0xffffff,
			0, Graphics.BOTTOM |Graphics.HCENTER);
	}

	/**
	 * 从地图场景切换到主菜单
	 */
	public final void pause()
	{
		// Only the map can be paused; pausing opens the main menu.
		if(GameWindow.getSceneId() == 33)
		{
			GameWindow.changeScene(34);
		}
	}
	
	/** 检测按键序列是否输入完整 */
	private boolean matchCheatCode(int keyCode)
	{
		// A matching key advances the position, and a full match resets it and returns true. Any
		// other key resets to the start without being tested as the first key, so with cheatCode
		// {49,49,48} the keys 49,49,49,48 do not match.
		if(cheatCode[cheatIndex]==keyCode)
		{
			cheatIndex++;
			//输入完整则触发
			if(cheatIndex>=cheatCode.length)
			{
				cheatIndex=0;
				return true;
			}
		}
		else
		{
			cheatIndex=0;
		}
		return false;
	}

	/**
	 * 按键按下处理
	 * @param keyCode 按键码
	 * @param virtualKeyCode 游戏动作码
	 */
	public final void keyPressed(int keyCode,int virtualKeyCode)
	{
		// Scenes that break out of this switch fall through to the exit transition (46) at the
		// end; the rest return.
		switch(GameWindow.getSceneId())
		{
			case 9:
				// Fire (8) or the left soft key picks the highlighted hero; other keys navigate or
				// go back.
				if(virtualKeyCode!=8 && keyCode!=Platform.leftSoftKey)
				{
					if(keyCode==Platform.rightSoftKey)
					{
						GameWindow.changeScene(34);
						return;
					}
					if(virtualKeyCode==1)
					{
						// Wraps upward; with 3 heroes, index 0 becomes (0-1+3)%3 = 2.
						menuIndex=(menuIndex-1+selectableHeroes.length)
								%selectableHeroes.length;
						return;
					}
					if(virtualKeyCode==6)
					{
						menuIndex=(menuIndex+1)%selectableHeroes.length;
						return;
					}
					return;
				}
				// Opens the detail scene 11 for the chosen hero, on its first row.
				CampaignScreen.selectedHero=
					selectableHeroes[menuIndex];
				CampaignScreen.cursorIndex=0;
				GameWindow.changeScene(11);
				return;

			case 11:
				// Leaving details frees CampaignScreen's images and saves before returning to the
				// list.
				if(keyCode==Platform.rightSoftKey)
				{
					//清旧的数据
					CampaignScreen.releaseShopImages();
					GameWindow.saveRecord("sanguoflash");
					GameWindow.changeScene(9);
					return;
				}
				CampaignScreen.handleDetailKey(keyCode,virtualKeyCode);
				return;

			case 16:
				CampaignScreen.handleEquipKey(keyCode,virtualKeyCode);
				return;

			case 33: //地图
				// Only a completed sequence is consumed; keys in a partial sequence still reach
				// the soft-key and walking checks below.
				if(matchCheatCode(keyCode))
				{
					// A completed sequence moves to the next mission, wrapping from 5 to 0, and
					// reloads through scene 42.
					CampaignScreen.selectedMission=
						(CampaignScreen.selectedMission+1)%6;
					GameWindow.changeScene(42);
					return;
				}
				if(keyCode==Platform.leftSoftKey)
				{
					GameWindow.changeScene(34);
					return;
				}
				if(keyCode==Platform.rightSoftKey)
				{
					GameWindow.changeScene(45);
					return;
				}
				battleMap.startPlayerWalk(keyCode,virtualKeyCode);
				return;

			case 34: //主菜单
				if(virtualKeyCode!=8 && keyCode!=Platform.leftSoftKey)
				{
					if(keyCode==Platform.rightSoftKey)
					{
						handleMenuCode(35);
						return;
					}
					if(virtualKeyCode==1)
					{
						menuIndex=(menuIndex-1+menuCodes.length)%menuCodes.length;
						return;
					}
					if(virtualKeyCode==6)
					{
						menuIndex=(menuIndex+1)%menuCodes.length;
						return;
					}
					return;
				}
				// Fire or the left soft key runs the highlighted code; the right soft key acts as
				// code 35, back to the map.
				handleMenuCode(menuCodes[menuIndex]);
				return;

			case 36: //说明
				if(keyCode==Platform.rightSoftKey)
				{
					GameWindow.changeScene(34);
					return;
				}
				if(virtualKeyCode==1)
				{
					if(scrollOffset>0)
					{
						scrollOffset--;
						return;
					}
					return;
				}
				// Scrolls down only while lines remain beyond the visible window.
				if(virtualKeyCode==6 && scrollOffset<helpLines.length-visibleLines)
				{
					scrollOffset++;
					return;
				}
				return;

			case 37: //关于
				if(keyCode==Platform.rightSoftKey)
				{
					GameWindow.changeScene(34);
					return;
				}
				return;

			case 39: //胜利
				// Victory with level-up messages goes to scene 51 first. Otherwise the game
				// advances to the campaign screen if the mission was cleared, or wipes back to the
				// map.
				if(messages ==null)
				{
					if(canAdvance)
					{
						//允许继续
						ScreenManager.switchScreen(ScreenManager.CAMPAIGN_SCREEN,18,true);
						return;
					}
					GameWindow.changeScene(46);
					return;
				}
				GameWindow.changeScene(51);
				return;

			case 40: //失败，回到关卡起点
				// Defeat puts the map player back on the mission's start tile, then falls through
				// to the exit wipe.
				battleMap.player.placeAt(
					GameData.playerStartTiles[CampaignScreen.selectedMission]
						[0],
					GameData.playerStartTiles[CampaignScreen.selectedMission]
						[1]);
				break;

			case 43:
				dispatchKey(keyCode,virtualKeyCode);
				return;

			case 45: //商城
			{
				// The right soft key leaves the shop for the map.
				if(keyCode==Platform.rightSoftKey)
				{
					panel=null;
					GameWindow.changeScene(33);
					return;
				}
				if(keyCode!=Platform.leftSoftKey && virtualKeyCode!=8)
				{
					if(virtualKeyCode==1)
					{
						menuIndex=(menuIndex-1+
							CampaignScreen.itemDescriptions.length)%
								CampaignScreen.itemDescriptions.length;
						// Moving the highlight rewraps the new item's description at the same
						// width initScene used.
						helpLines=null;
						helpLines=GameUtil.wrapText(Platform.getFont(),
							CampaignScreen.itemDescriptions[menuIndex][1],
							shopPanel.boxWidth-(CampaignScreen.buttonImage.
							getWidth()<<1)/3);
						return;
					}
					if(virtualKeyCode==6)
					{
						menuIndex=(menuIndex+1)%
							CampaignScreen.itemDescriptions.length;
						helpLines=null;
						helpLines=GameUtil.wrapText(Platform.getFont(),
							CampaignScreen.itemDescriptions[menuIndex][1],
							shopPanel.boxWidth-(CampaignScreen.buttonImage.
							getWidth()<<1)/3);
						return;
					}
					return;
				}
				//商品类型
				byte[] ids={1,2,3,4};
				// Purchase ids 1 to 4 follow menuIndex, so the item list must have at most four
				// entries. Scene 65 opens only when PurchaseDialog.open returns true.
				if(PurchaseDialog.open(ids[menuIndex],gameMain))
				{
					GameWindow.changeScene(65);
				}
				return;
			}

			case 49:
				return;

			case 50: //经验加倍
				// Keys act only before a boost is confirmed; after that, the 2 second timer in
				// updateScene moves on.
				if(!expBoostActive)
				{
					if(virtualKeyCode==1)
					{
						menuIndex=(menuIndex-1+selectableHeroes.length)%selectableHeroes.length;
						return;
					}
					if(virtualKeyCode==6)
					{
						menuIndex=(menuIndex+1)%selectableHeroes.length;
						return;
					}
					if(keyCode!=Platform.leftSoftKey && virtualKeyCode!=8)
					{
						return;
					}
					// Fire or the left soft key doubles column 4 of the highlighted hero's
					// heroData row, saves, and starts the confirmation timer.
					CampaignScreen.heroData[selectableHeroes[menuIndex]][4]
						=CampaignScreen.heroData[selectableHeroes[menuIndex]][4]*2;
					GameWindow.saveRecord("sanguoflash");
					expBoostActive=true;
					lastPressTime=System.currentTimeMillis();
					return;
				}
				return;

			case 51: //升级
				// The level-up screen advances to the campaign screen when the mission was
				// cleared; otherwise it falls through to the exit wipe.
				if(canAdvance)
				{
					ScreenManager.switchScreen(ScreenManager.CAMPAIGN_SCREEN,18,true);
					return;
				}
				break;

			case 65:
				PurchaseDialog.handleKey(keyCode,virtualKeyCode);
				return;

			default:
				return;
		}
		// Reached from defeat (40) and from level-up (51) when advancing is not allowed.
		GameWindow.changeScene(46);
	}
	
	/**
	 * 按键放开处理
	 * @param keyCode 按键码
	 * @param virtualKeyCode 游戏动作码
	 */
	public final void keyReleased(int keyCode,int virtualKeyCode)
	{
		switch (GameWindow.getSceneId())
		{
			case 11:
				CampaignScreen.handleDetailKeyRelease(virtualKeyCode);
				break;

			case 33:
				// Stops the map walking started in keyPressed.
				battleMap.stopPlayerWalk(keyCode,virtualKeyCode);
				return;

			default:
				break;
		}
	}

	/**
	 * 选择我方行动角色
	 * @param keyCode 按键码
	 * @param virtualKeyCode 游戏动作码
	 */
	private void handleHeroSelectKey(int keyCode,int virtualKeyCode)
	{
		if (phase==1)
		{
			if (keyCode== Platform.rightSoftKey)
			{
				// The right soft key ends the player round; scene 52 ticks lasting effects and
				// then hands over to the enemies.
				GameWindow.changeScene(52);
				return;
			}
			if (virtualKeyCode== 1)
			{
				// heroCursor wraps within the living heroes only.
				heroCursor=(heroCursor-1+heroOrder.length)% heroOrder.length;
				return;
			}
			if (virtualKeyCode== 6)
			{
				heroCursor=(heroCursor+1)% heroOrder.length;
				return;
			}
			if((virtualKeyCode==8)|| (keyCode== Platform.leftSoftKey))
			{
				setPhase((byte)5);
			}
		}
	}

	/**
	 * 选择我方目标角色
	 * @param keyCode 按键码
	 * @param virtualKeyCode 游戏动作码
	 */
	private void handleTargetKey(int keyCode,int virtualKeyCode)
	{
		// The right soft key cancels targeting and returns to hero selection.
		if(keyCode==Platform.rightSoftKey)
		{
			setPhase((byte)1);
			return;
		}

		if (virtualKeyCode==1)
		{
			targetCursor=
				(targetCursor-1+heroOrder.length)%
				heroOrder.length;
			return;
		}
		if (virtualKeyCode==6)
		{
			targetCursor=(targetCursor+1)%heroOrder.length;
			return;
		}
		if ((virtualKeyCode==8) ||
				 (keyCode == Platform.leftSoftKey))
		{
			/** 角色命令 */
			byte command;

			// The skill is the acting hero's pendingSkill; heroCursor and targetCursor both index
			// heroOrder.
			command=heroes[heroOrder[heroCursor]].pendingSkill;

			// Command 34 reads Hero.shopIndex: 1 grants a sure critical and 2 fills rage, each
			// with its own display and an early return. Other shopIndex values fall through to the
			// shared display below.
			if(command==34)
			{
				if(Hero.shopIndex==1)
				{
					heroes[heroOrder[targetCursor]].sureCrit=true;
					heroes[heroOrder
					[targetCursor]].effects.setAction((byte) 27, (byte)1);
					setPhase((byte)1);
					return;
				}
				if(Hero.shopIndex==2)
				{
					heroes[heroOrder[targetCursor]].fullRage=true;
					heroes[heroOrder[targetCursor]].effects.setAction((byte)29,(byte)0);
					setPhase((byte)1);
					return;
				}
			}
			else if(command ==28)
			{
				heroes[heroOrder[heroCursor]].spendSkillCost(command);
				heroes[heroOrder[heroCursor]].setGuard(heroOrder[targetCursor]);
			}
			else if(command ==29)
			{
				//治疗
				heroes[heroOrder[heroCursor]].spendSkillCost(command);
				// The heal adds Hero.healAmount and clamps hp to maxHp, while the number shown is
				// the full amount.
				heroes[heroOrder[targetCursor]].hp+=(Hero.healAmount);
				if (heroes[heroOrder[targetCursor]].hp>= heroes[heroOrder[targetCursor]].maxHp)
				{
					heroes[heroOrder[targetCursor]].hp=heroes[heroOrder[targetCursor]].maxHp;
				}

				heroes[heroOrder[targetCursor]].showDamage(Hero.healAmount,false);

				/** 治疗产生的仇恨 */
				int healThreat=Hero.healAmount*4/5;
				// Healing adds four fifths of the amount as threat toward the healer on each
				// living enemy. For example, a heal of 50 adds 40 to each enemy's threats entry at
				// the healer's heroes index.
				for(int i=0;i<fighterOrder.length;i++)
				{
					fighters[fighterOrder[i]].threats[heroOrder[heroCursor]]+=healThreat;
				}
			}
			else if(command==33)
			{
				heroes[heroOrder[heroCursor]].spendSkillCost(command);
				heroes[heroOrder[targetCursor]].defending=true;
			}
			else if(command==11)
			{
				heroes[heroOrder[heroCursor]].spendSkillCost(command);
				heroes[heroOrder[heroCursor]]
				.setThreatTarget(heroOrder[targetCursor]);
			}

			// Every command that reaches here shows its action on the target and returns to hero
			// selection.
			heroes[heroOrder[targetCursor]]
			.effects.setAction(command, (byte)0);

			setPhase((byte)1);
		}
	}

	/**
	 * 选择死亡角色目标
	 * @param keyCode 按键码
	 * @param virtualKeyCode 游戏动作码
	 */
	private void handleDeadHeroKey(int keyCode, int virtualKeyCode)
	{
		// The right soft key skips any action and goes straight to phase 1.
		if (keyCode!=Platform.rightSoftKey)
		{
			if(virtualKeyCode==1)
			{
				deadCursor=(deadCursor-1+deadHeroes.length)%deadHeroes.length;
				return;
			}
			if(virtualKeyCode==6)
			{
				deadCursor=(deadCursor+1)%deadHeroes.length;
				return;
			}
			if((virtualKeyCode!=8)&&
				(keyCode!=Platform.leftSoftKey))
			{
				return;
			}

			/** 角色命令 */
			byte command;

			// Same pendingSkill rule as handleTargetKey: command 34 with shopIndex 0 revives
			// fully, and command 32 pays the skill cost and revives.
			command=heroes[heroOrder[heroCursor]].pendingSkill;

			if(command==34)
			{
				if(Hero.shopIndex==0)
				{
					heroes[deadHeroes[deadCursor]].reviveFull();
					heroes[deadHeroes[deadCursor]]
					.effects.setAction((byte)32,(byte)0);
				}
			}
			else if(command == 32)
			{
				heroes[heroOrder[heroCursor]].spendSkillCost( command);

				heroes[deadHeroes[deadCursor]].revive();
				heroes[deadHeroes[deadCursor]]
				.effects.setAction(command,(byte)0);
			}
		}
		// Every path ends in phase 1, where setPhase rebuilds heroOrder from the dead flags.
		setPhase((byte)1);
	}

	/**
	 * 选择敌方目标并执行技能
	 * @param keyCode 按键码
	 * @param virtualKeyCode 游戏动作码
	 */
	private void handleFighterKey(int keyCode, int virtualKeyCode)
	{
		if(keyCode==Platform.rightSoftKey)
		{
			setPhase((byte)1);
			return;
		}

		if(virtualKeyCode==1)
		{
			fighterCursor=
				(fighterCursor-1+fighterOrder.length)%
				fighterOrder.length;
			return;
		}
		if(virtualKeyCode==6)
		{
			fighterCursor=(fighterCursor+1) %fighterOrder.length;
			return;
		}
		if((virtualKeyCode==8)||(keyCode ==Platform.leftSoftKey))
		{
			// Input is blocked while the action runs. Commands 5, 7, 14, 15, 19, 24, 26 and 31
			// return to phase 1 here, while 1, 8, 10, 12, 16, 20 and 23 leave the phase at 0.
			setPhase((byte)0);

			/** 角色命令 */
			byte command;

			command=heroes[heroOrder[heroCursor]].pendingSkill;
			
			if(command==5)
			{
				heroes[heroOrder[heroCursor]].setState( command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);
				
				fighters[fighterOrder[fighterCursor]].applySkillEffect();
				
				setPhase((byte)1);
			}
			else if(command==7)
			{
				heroes[heroOrder[heroCursor]].setState( command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);
				
				// Generals resist the control skills 7, 14, 19, 26 and 31 and only get the icon
				// popup. For 7 and 14, other enemies are affected on a roll of 75 or less out of 1
				// to 100.
				if (!fighters[fighterOrder[fighterCursor]].general)
				{
					//75%成功率
					if(GameUtil.randomInt(1,100)<=75)
					{
						fighters[fighterOrder[fighterCursor]].confused=true;
						fighters[fighterOrder[fighterCursor]].effect.setAction((byte) 37, (byte)0);
						heroes[heroOrder[heroCursor]].effects.setAction(command, (byte)0);
					}
				}
				else
				{
					fighters[fighterOrder[fighterCursor]].startIconPopup();
				}

				fighters[fighterOrder[fighterCursor]].applySkillEffect();
				
				setPhase((byte)1);
			}
			else if(command==8)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);

				// Deals a hit based on double the attack, passed through calcDamageAmount.
				fighters[fighterOrder[fighterCursor]].takeDamage(
					fighters[fighterOrder[fighterCursor]].calcDamageAmount(heroes[heroOrder[heroCursor]],
					heroes[heroOrder[heroCursor]].attack*2));
			}
			else if(command==10)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);

				// An immediate normal hit, then a lasting effect: cooldown restarts at 0 and
				// priority becomes the damage for 40% of attack. For example, attack 50 passes 20
				// to calcDamageAmount, and tickFighterStatus applies the result for three rounds.
				fighters[fighterOrder[fighterCursor]].takeDamage(fighters[fighterOrder[fighterCursor]].calcDamage(heroes[heroOrder[heroCursor]]));

				//持续伤害
				fighters[fighterOrder[fighterCursor]].recentlyHit=true;

				fighters[fighterOrder[fighterCursor]].effect.setAction((byte)39, (byte)0);

				fighters[fighterOrder[fighterCursor]].cooldown=0;

				fighters[fighterOrder[fighterCursor]]
				.priority=
				  fighters[fighterOrder[fighterCursor]].
				  calcDamageAmount(
					heroes[heroOrder[heroCursor]],
					heroes[heroOrder[heroCursor]].attack*40/100);
			}
			else if(command ==12)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);

				heroes[heroOrder[heroCursor]].attackReady=true;
				fighters[fighterOrder[fighterCursor]].takeDamage(fighters[fighterOrder[fighterCursor]].calcDamage(heroes[heroOrder[heroCursor]]));
			} 
			else if(command==14)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost(command);

				if(!fighters[fighterOrder[fighterCursor]].general)
				{
					if(GameUtil.randomInt(1,100)<=75)
					{
						fighters[fighterOrder[fighterCursor]].paralyzed=true;
						fighters[fighterOrder[fighterCursor]].effect.setAction((byte) 37, (byte)0);
						heroes[heroOrder[heroCursor]].effects.setAction(command, (byte)0);
					}
				}
				else
				{
					fighters[fighterOrder[fighterCursor]].startIconPopup();
				}
				
				setPhase((byte)1);
			}
			else if( command==15)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);

				// Disarm has no general check; it lands on 75 of every 100 rolls.
				if (GameUtil.randomInt(1,100)<=75)
				{
					fighters[fighterOrder[fighterCursor]].effect.setAction((byte)38, (byte)0);

					fighters[fighterOrder[fighterCursor]].disarmed=true;
				}

				setPhase((byte)1);
			}
			else if(command==16)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost(command);

				// empowered makes the next normal attack (command 1) deal double damage, until the
				// enemy round clears the flag.
				heroes[heroOrder[heroCursor]].empowered=true;

				fighters[fighterOrder[fighterCursor]].takeDamage(
						fighters[fighterOrder[fighterCursor]].calcDamageAmount(
							heroes[heroOrder[heroCursor]],
							heroes[heroOrder[heroCursor]].attack*
								2));
			}
			else if(command==19)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost(command);

				if (!fighters[fighterOrder[fighterCursor]].general)
				{
					fighters[fighterOrder[fighterCursor]].blocking=true;
					fighters[fighterOrder[fighterCursor]].effect.setAction(command, (byte)0);
				}
				else
				{
					fighters[fighterOrder[fighterCursor]].startIconPopup();
				}
				setPhase((byte)1);
			}
			else if(command==20) 
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);

				fighters[fighterOrder[fighterCursor]].takeDamage(fighters[fighterOrder[fighterCursor]].calcDamageAmount(heroes[heroOrder[heroCursor]],
				heroes[heroOrder[heroCursor]].attack*2));
			}
			else if(command==23)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost( command);

				// Pierce only sets the flag; its display goes on the fighter below, and the damage
				// step returns early for it.
				fighters[fighterOrder[fighterCursor]].piercing=true;
			}
			else if(command==24)
			{
				heroes[heroOrder[heroCursor]].setState(command);
				heroes[heroOrder[heroCursor]].spendSkillCost(command);

				// Lasting effect for tickFighterStatus: bonus counts ticks from 0, and range is
				// the per-tick damage for 80% of attack, so attack 50 passes 40.
				fighters[fighterOrder[fighterCursor]].animated=true;
				fighters[fighterOrder[fighterCursor]].effect.setAction((byte) 40, (byte) 0);
				fighters[fighterOrder[fighterCursor]].bonus=0;//计数
				fighters[fighterOrder[fighterCursor]].range=fighters[fighterOrder[fighterCursor]].calcDamageAmount(heroes[heroOrder[heroCursor]],
				heroes[heroOrder[heroCursor]].attack*80/100);
				fighters[fighterOrder[fighterCursor]].applySkillEffect();
				setPhase((byte)1);
			}
			else if(command==26)
			{
				heroes[heroOrder[heroCursor]].spendSkillCost(command);
				if (!fighters[fighterOrder[fighterCursor]].general)
				{
					fighters[fighterOrder[fighterCursor]].silenced=true;
					fighters[fighterOrder[fighterCursor]].effect.setAction(command, (byte)0);
				}
				else
				{
					fighters[fighterOrder[fighterCursor]].startIconPopup();
				}

				setPhase((byte)1);
			}
			else if(command==31)
			{
				heroes[heroOrder[heroCursor]].spendSkillCost(command);
				if (!fighters[fighterOrder[fighterCursor]].general)
				{
					fighters[fighterOrder[fighterCursor]].stunned=true;
					fighters[fighterOrder[fighterCursor]].effect.setAction((byte) 37, (byte)0);
					heroes[heroOrder[heroCursor]].effects.setAction(command, (byte)0);
				}
				else
				{
					fighters[fighterOrder[fighterCursor]].startIconPopup();
				}

				setPhase((byte)1);
			} 
			//普通攻击
			else if(command==1)
			{
				heroes[heroOrder[heroCursor]].setState(command );
				// A normal attack disables the first skill until the enemy round re-enables it.
				heroes[heroOrder[heroCursor]].disableFirstSkill();

				if(heroes[heroOrder[heroCursor]].empowered)
				{
					fighters[fighterOrder[fighterCursor]].takeDamage(fighters[fighterOrder[fighterCursor]].calcDamage(heroes[heroOrder[heroCursor]])*2);
				}
				else
				{
					fighters[fighterOrder[fighterCursor]].takeDamage(fighters[fighterOrder[fighterCursor]].calcDamage(heroes[heroOrder[heroCursor]]));
				}
				
				//按角色类型播放攻击动作
				byte id;
				// The attack display depends on hero kind: 0 uses 44, 1 uses 45, 2 uses 41, 3 uses
				// 42, 4 uses 43 and 5 uses 46.
				if ((id=heroes[heroOrder[heroCursor]].kind) == 2)
				{
					heroes[heroOrder[heroCursor]].effects.setAction((byte)41, (byte)0);
				}
				else if(id==4)
				{
					heroes[heroOrder[heroCursor]].effects.setAction((byte)43, (byte)0);
				}
				else if(id==3)
				{
					heroes[heroOrder[heroCursor]].effects.setAction((byte)42, (byte)0);
				}
				else if(id==0)
				{
					heroes[heroOrder[heroCursor]].effects.setAction((byte)44, (byte)0);
				}
				else if(id==1)
				{
					heroes[heroOrder[heroCursor]].effects.setAction((byte)45, (byte)0);
				}
				else if(id==5)
				{
					heroes[heroOrder[heroCursor]].effects.setAction((byte)46, (byte)0);
				}
			}
			
			// 技能动作显示
			if(command != 19 && command != 26 && command != 14 && command != 7 && command != 31)
			{
				// For skills without their own display above, command 23 shows on the fighter and
				// any command other than 1 shows on the hero.
				if(command == 23)
				{
					fighters[fighterOrder[fighterCursor]].effect.setAction(command,(byte)0);
				}
				else if(command != 1)
				{
					heroes[heroOrder[heroCursor]].effects.setAction(command,(byte)0);
				}
			}
			
			// 伤害类技能的受击或死亡处理
			if(command != 31 && command != 26 && command != 15 && command != 24 &&
				command != 19 && command != 5 && command != 7 && command != 14)
			{
				// Damage-dealing commands then set the fighter's hit state, or clamp hp to 0 and
				// set the dead state 4. Command 23 deals no damage and returns first.
				if(command == 23)
				{
					return;
				}
				if(fighters[fighterOrder[fighterCursor]].hp>0)
				{
					fighters[fighterOrder[fighterCursor]].setState((byte)2);
					return;
				}
				fighters[fighterOrder[fighterCursor]].hp=0;
				fighters[fighterOrder[fighterCursor]]
				.setState((byte)4);
			}
		}
	}

	/**
	 * 战斗输入分发
	 * @param keyCode 按键码
	 * @param virtualKeyCode 游戏动作码
	 */
	private void dispatchKey(int keyCode, int virtualKeyCode)
	{
		// Player-turn keys go to the handler for the current phase; phase 0 ignores them while an
		// action plays.
		switch (phase)
		{
			case 0:
			return;

			case 1:
			handleHeroSelectKey(keyCode, virtualKeyCode);
			return;

			case 2:
			handleFighterKey(keyCode, virtualKeyCode);
			return;

			case 3:
			handleTargetKey(keyCode, virtualKeyCode);
			return;

			case 4:
			handleDeadHeroKey(keyCode, virtualKeyCode);
			break;

			case 5:
			heroes[heroOrder[heroCursor]].onKey(keyCode, virtualKeyCode);
			return;

			default:
			break;
		}
	}

	/**
	 * 存档数据写出
	 * @param output 输出流
	 */
	public final void writeState(DataOutputStream output)
	{
		try
		{
			// Record layout, read back in the same order by readState: story flag, each job name
			// as UTF, unlock flag, missionCount, each item count, then every heroData row from
			// index 1. Index 0, the on-field flag, is not stored, and array lengths must match
			// between writing and reading.
			output.writeBoolean(CampaignScreen.storyFinished);

			//角色名称
			for (int i=0; i<GameData.jobNames.length; i++)
			{
				output.writeUTF(GameData.jobNames[i]);
			}

			output.writeBoolean(CampaignScreen.allUnlocked);
			//进度
			output.writeInt(CampaignScreen.missionCount);
			for(int i=0;i<CampaignScreen.itemCounts.length;i++)
			{
				output.writeInt(CampaignScreen.itemCounts[i]);
			}

			//角色数据
			for(int i=0;i<CampaignScreen.heroData.length;i++)
			{
				for(int j=1;j<CampaignScreen.heroData[i].length;j++)
				{
					output.writeInt(CampaignScreen.heroData[i][j]);
				}
			}
		}
		catch (IOException error)
		{
			error.printStackTrace();
		}
	}

	/**
	 * 存档数据写出
	 * @param output 输出流
	 */
	public final void writeProgress(DataOutputStream output)
	{
		// Writes exactly the same layout as writeState.
		try
		{
			output.writeBoolean(CampaignScreen.storyFinished);

			//角色名称
			for (int i=0; i<GameData.jobNames.length; i++)
			{
				output.writeUTF(GameData.jobNames[i]);
			}

			output.writeBoolean(CampaignScreen.allUnlocked);
			//进度
			output.writeInt(CampaignScreen.missionCount);
			for(int i=0;i<CampaignScreen.itemCounts.length;i++)
			{
				output.writeInt(CampaignScreen.itemCounts[i]);
			}

			//角色数据
			for (int i=0; i<CampaignScreen.heroData.length; i++)
			{
				for(int j=1;j<CampaignScreen.heroData[i].length;j++)
				{
					output.writeInt(CampaignScreen.heroData[i][j]);
				}
			}
		}
		catch (IOException error)
		{
			error.printStackTrace();
		}
	}

	/**
	 * 存档数据读入
	 * @param input 输入流
	 */
	public final void readState(DataInputStream input)
	{
		try
		{
			// Reads the fields in writeState's order into the static tables. An IOException part
			// way through leaves the earlier fields already replaced.
			CampaignScreen.storyFinished=input.readBoolean();

			//角色名称
			for (int i=0; i<GameData.jobNames.length; i++)
			{
				GameData.jobNames[i]=input.readUTF();
			}

			CampaignScreen.allUnlocked=input.readBoolean();
			//进度
			CampaignScreen.missionCount=input.readInt();
			for(int i=0;i<CampaignScreen.itemCounts.length;i++)
			{
				CampaignScreen.itemCounts[i]=input.readInt();
			}

			//角色数据
			for (int i=0; i<CampaignScreen.heroData.length; i++)
			{
				for (int j=1; j<CampaignScreen.heroData[i].length; j++)
				{
					CampaignScreen.heroData[i][j]=input.readInt();
				}
			}
		}
		catch (IOException error)
		{
			error.printStackTrace();
		}
	}

	/**
	 * 绘制阴影
	 * @param master
	 * @param posX
	 * @param posY
	 */
	public final void paintShadow(Graphics master,int posX,int posY)
	{
		// shadowImage is loaded during scene 42 loading and is cleared again by leave.
		GameUtil.drawImageClipped(
			master,
			shadowImage,
			0, 0,
			shadowImage.getWidth(),
			shadowImage.getHeight(),
			posX, posY,
			Graphics.HCENTER|Graphics.VCENTER);
	}

	/**
	 * 释放页面资源
	 */
	public final void leave()
	{
		//地图释放
		if(battleMap !=null)
		{
			// Leaving releases the map and the battle objects and clears every on-field flag, so
			// none stays set for a later visit.
			battleMap.release();
			battleMap=null;
		}

		//战斗资源释放
		unloadResources();

		//清除上阵标志
		for(int i=0;i<CampaignScreen.heroData.length;i++)
		{
			if((CampaignScreen.heroData[i][0]) == 1)
			{
				CampaignScreen.heroData[i][0]=0;
			}
		}

		shadowImage=null;

		CampaignScreen.selectedHero=0;
	}

	/**
	 * 释放地图图片
	 */
	private void releaseMapImages()
	{
		if(battleMap !=null)
		{
			battleMap.releaseImages();
		}
	}

	/**
	 * 战斗资源释放
	 */
	private void unloadResources()
	{
		// Clears battle images and objects. The death counters are zeroed so the next battle's
		// order arrays are sized from zero deaths.
		fightBackImage=null;

		effectImage=null;

		cursorImage=null;
		numImage=null;
		dirImage=null;
		immunityImage=null;
		hpImage=null;

		//角色对象释放
		if(heroes !=null)
		{
			for(int i=0;i<heroes.length;i++)
			{
				if(heroes[i] !=null)
				{
					heroes[i].release();
					heroes[i]=null;
				}
			}
			heroes=null;
		}

		//敌兵
		if (fighters !=null)
		{
			for (int i=0; i<fighters.length; i++)
			{
				if (fighters[i] !=null)
				{
					fighters[i].release();
					fighters[i]=null;
				}
			}
			fighters=null;
		}

		//角色素材
		if(heroImages !=null)
		{
			for(int i=0;i<heroImages.length;i++) heroImages[i]=null;
			heroImages=null;
		}
		
		//敌兵素材
		if(fighterImages!=null)
		{
			for(int i=0;i<fighterImages.length;i++)
			{
				fighterImages[i]=null;
			}
			fighterImages=null;
		}

		CampaignScreen.buttonImage=null; //cb

		Monster.deadCount=0;
		Hero.deadCount=0;
	}

	/**
	 * 分步加载地图
	 */
	private void advanceProgress()
	{
		try
		{
			// One step per call, chosen by the current progress: 10, 15, the stage object at 35,
			// map and entities at 60, sprite images at 70, shadow at 80, background and image
			// links at 90, sprite order at 100, then the map scene. Each step sets progress only
			// after its work, so a step that throws is retried on the next frame.
			if (gameMain.loadingBar.progress > 100)
			{
				return;
			}
			if (gameMain.loadingBar.progress < 10)
			{
				gameMain.loadingBar.progress = 10;
			}
			else if (gameMain.loadingBar.progress < 15)
			{
				gameMain.loadingBar.progress = 15;
			}
			else if (gameMain.loadingBar.progress < 35)
			{
				// The stage is sized to the 320x240 screen that all layout in this class assumes.
				battleMap = new Stage(this,
						CampaignScreen.selectedMission,
						320, 240);

				gameMain.loadingBar.progress = 35;

			}
			else if (gameMain.loadingBar.progress < 60)
			{
				battleMap.loadMap(GameData.mapFiles[(battleMap.stageIndex)][0]);
				battleMap.createEntities();

				gameMain.loadingBar.progress = 60;
			}
			else if (gameMain.loadingBar.progress < 70)
			{
				battleMap.loadSpriteImages();
				battleMap.loadActorImages();

				gameMain.loadingBar.progress = 70;
			}
			else if (gameMain.loadingBar.progress < 80)
			{
				shadowImage = GameUtil.loadSprite("shadow");
				gameMain.loadingBar.progress = 80;
			}
			else if (gameMain.loadingBar.progress < 90)
			{
				battleMap.background =
					GameUtil.loadSprite(GameData.mapFiles[(battleMap.stageIndex)][1]);

				battleMap.assignSpriteImages();
				battleMap.linkActorImages();

				gameMain.loadingBar.progress = 90;
			}
			else if (gameMain.loadingBar.progress < 100)
			{
				battleMap.buildSpriteOrder();
				gameMain.loadingBar.progress = 100;
			}
			else
			{
				/** 到达地图 */
				gameMain.loadingBar = null;
				GameWindow.changeScene(33);
			}
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}
}
