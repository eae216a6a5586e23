package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 动作表类
 */
public final class ActionPanel {

	/** 动作空 */
	public byte action = -1;
	/** 方式 */
	public byte mode;
	
	/** 记录文件 */
	private SpriteAnimation recordFile;
	/** 架子 */
	private BattleScene stage;
	
	/** x和y */
	public int posX, posY;
	
	/**
	 * 构造函数
	 * @param s 架子
	 */
	public ActionPanel(BattleScene s)
	{
		recordFile = new SpriteAnimation(GameData.effectSprite[0] + ".bin", s.background);
		stage = s;
	}
	
	/**
	 * 更新位置
	 * @param action 动作
	 */
	private void updatePosition(byte action)
	{
		if(action == 32) {
			if(mode == 0) {
				posX = stage.heroes[stage.flaggedHeroes[stage.flaggedCursor]].x;
				posY = stage.heroes[stage.flaggedHeroes[stage.flaggedCursor]].y;
			}
		} else if(action == 22
				|| action == 27) {
			if(mode == 0) {
				posX = stage.heroes[stage.heroOrder[stage.heroCursor]].x - 30;
				posY = stage.heroes[stage.heroOrder[stage.heroCursor]].y;
			} else if(action == 27) {
				posX = stage.heroes[stage.heroOrder[stage.targetCursor]].x;
				posY = stage.heroes[stage.heroOrder[stage.targetCursor]].y;
			}
		} else if(action == 17) {
			if(mode == 0) {
				posX = stage.heroes[stage.heroOrder[stage.heroCursor]].x;
				posY = stage.heroes[stage.heroOrder[stage.heroCursor]].y - 25;
			}
		} else if(action == 5) {
			if(mode == 0) {
				posX = stage.fighters[stage.fighterOrder[stage.fighterCursor]].x + 18;
				posY = stage.fighters[stage.fighterOrder[stage.fighterCursor]].y - 24;
			} else if(mode == 1) {
				posX = stage.heroes[Monster.targetIndex].x;
				posY = stage.heroes[Monster.targetIndex].y;
			}
		} else if(action == 41) {
			if(mode == 0) {
				posX = stage.fighters[stage.fighterOrder[stage.fighterCursor]].x;
				posY = stage.fighters[stage.fighterOrder[stage.fighterCursor]].y - 10;
			} else if(mode == 1) {
				posX = stage.heroes[Monster.targetIndex].x;
				posY = stage.heroes[Monster.targetIndex].y;
			}
		} else if(action == 39
				|| action == 40
				|| action == 38
				|| action == 37) {
			if(mode == 0) {
				posX = stage.fighters[stage.fighterOrder[stage.fighterCursor]].x - 15;
				posY = stage.fighters[stage.fighterOrder[stage.fighterCursor]].y - 28;
			} else if(mode == 1) {
				posX = stage.heroes[Monster.targetIndex].x;
				posY = stage.heroes[Monster.targetIndex].y;
			}
		} else if(Hero.isHealSkill(action))
		{
			if(mode == 0) {
				if(action == 11) {
					posX = stage.heroes[stage.heroOrder[stage.targetCursor]].x;
					posY = stage.heroes[stage.heroOrder[stage.targetCursor]].y - 20;
				} else if(action == 33) {
					posX = stage.heroes[stage.heroOrder[stage.targetCursor]].x - 15;
					posY = stage.heroes[stage.heroOrder[stage.targetCursor]].y - 20;
				} else {
					posX = stage.heroes[stage.heroOrder[stage.targetCursor]].x;
					posY = stage.heroes[stage.heroOrder[stage.targetCursor]].y;
				}
			}
		} else if(Hero.isBuffSkill(action))
		{
		} else if(action == 42
				|| action == 43
				|| action == 44
				|| action == 45
				|| action == 46
				|| action == 7
				|| action == 8
				|| action == 10
				|| action == 14
				|| action == 15
				|| action == 16
				|| action == 19
				|| action == 36
				|| action == 24
				|| action == 31) {
			if(mode == 0) {
				posX = stage.fighters[stage.fighterOrder[stage.fighterCursor]].x;
				posY = stage.fighters[stage.fighterOrder[stage.fighterCursor]].y;
			} else if(mode == 1) {
				posX = stage.heroes[Monster.targetIndex].x;
				posY = stage.heroes[Monster.targetIndex].y;
			}
		} else if(action == 26) {
			if(mode == 0) {
				posX = stage.fighters[stage.fighterOrder[stage.fighterCursor]].x + 3;
				posY = stage.fighters[stage.fighterOrder[stage.fighterCursor]].y;
			}
		} else if(action == 23) {
			if(mode == 0) {
				posX = stage.fighters[stage.fighterOrder[stage.fighterCursor]].x + 3;
				posY = stage.fighters[stage.fighterOrder[stage.fighterCursor]].y;
			}
		}
	}
	
	/**
	 * 设置动作
	 * @param action 动作
	 * @param mode 模式
	 */
	public final void setAction(byte action, byte mode)
	{
		this.action = action;
		this.mode = mode;
		updatePosition(action);
		switch(this.action)
		{
        	case 4:
        		recordFile.setSequence(9, 200);
        		break;
        	case 5:
        	case 6:
        		recordFile.setSequence(5, 1000);
        		break;
        	case 7:
        	case 8:
        	case 14:
        		recordFile.setSequence(10, 200);
        		break;
        	case 9:
        	case 41:
        		recordFile.setSequence(11, 500);
        		break;
        	case 10:
        		recordFile.setSequence(12, 200);
        		break;
        	case 11:
        		recordFile.setSequence(6, 1000);
        		break;
        	case 15:
        		recordFile.setSequence(15, 200);
        		break;
        	case 16:
        		recordFile.setSequence(24, 200);
        		break;
        	case 17:
        		System.out.println("胆切.");
        		recordFile.setSequence(7, 2000);
        		break;
        	case 19:
        		recordFile.setSequence(3, 200);
        		break;
        	case 21:
        		recordFile.setSequence(4, 100);
        		break;
        	case 22:
        		recordFile.setSequence(8, 200);
        		break;
        	case 23:
        		recordFile.setSequence(14, 200);
        		break;
        	case 24:
        		recordFile.setSequence(20, 200);
        		break;
        	case 25:
        		recordFile.setSequence(22, 100);
        		break;
        	case 26:
        		recordFile.setSequence(13, 200);
        		break;
        	case 27:
        		recordFile.setSequence(21, 200);
        		break;
        	case 28:
        		recordFile.setSequence(2, 200);
        		break;
        	case 29:
        		recordFile.setSequence(0, 200);
        		break;
        	case 31:
        		recordFile.setSequence(17, 200);
        		break;
        	case 32:
        		recordFile.setSequence(1, 200);
        		break;
        	case 33:
        		recordFile.setSequence(16, 700);
        		break;
        	case 36:
        		recordFile.setSequence(25, 200);
        		break;
        	case 37:
        		recordFile.setSequence(26, 200);
        		break;
        	case 38:
        		recordFile.setSequence(27, 200);
        		break;
        	case 39:
        		recordFile.setSequence(28, 200);
        		break;
        	case 40:
        		recordFile.setSequence(29, 200);
        		break;
        	case 42:
        	case 46:
        		recordFile.setSequence(18, 500);
        		break;
        	case 43:
        		recordFile.setSequence(19, 200);
        		break;
        	case 44:
        	case 45:
        		recordFile.setSequence(23, 200);
        		break;
        	default:
        		this.action = -1;
		}
	}
	
	/**
	 * 显示
	 * @param g 显示器
	 */
	public final void paint(Graphics g)
	{
        if(action == -1) return;
		if(recordFile != null)
		{
			if(action == 17 || !Hero.isBuffSkill(action))
			{
				recordFile.draw(g, posX, posY);
			}
			else
			{
				if(mode == 0)
				{
					if(action == 6)
					{
						for(int i=0;i<stage.fighterOrder.length;++i)
						{
							int px = stage.fighters[stage.fighterOrder[i]].x;
							int py = stage.fighters[stage.fighterOrder[i]].y;
							recordFile.draw(g, px + 18, py - 24);
						}
					}
					else
					{
						for(int i=0;i<stage.fighterOrder.length;++i)
						{
							int px = stage.fighters[stage.fighterOrder[i]].x;
							int py = stage.fighters[stage.fighterOrder[i]].y;
							recordFile.draw(g, px, py);
						}
					}
				}
				else if(mode == 1)
				{
					for(int i=0;i<stage.heroOrder.length;++i)
					{
						int px = stage.heroes[stage.heroOrder[i]].x;
						int py = stage.heroes[stage.heroOrder[i]].y;
						recordFile.draw(g, px, py);
					}
				}
			}
		}
	}

	/**
	 * 更新
	 */
	public final void update()
	{
        if(action == -1) return;
		if(recordFile != null)
		{
			if(action == 26 || action == 23
					|| action == 36
					|| action == 22
					|| action == 39
					|| action == 40
					|| action == 38
					|| action == 37) recordFile.advanceFrame();
			else if(action == 19)
			{
				if(recordFile.advanceAndCheckEnd()) {
					setAction((byte)36, (byte)0);
					recordFile.advanceFrame();
				}
			}
			else
			{
				if(recordFile.advanceAndCheckEnd()) {
					setAction((byte)-1, (byte)-1);
				}
			}
		}
	}

	/**
	 * 释放
	 */
	public final void release()
	{
		if(recordFile != null) {
			recordFile.dispose();
			recordFile = null;
		}
		stage = null;
	}

}
