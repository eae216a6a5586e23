/*
 * Plays one battle effect animation for a BattleScene. setAction stores an action number and a
 * mode, places the effect through updatePosition using the stage's hero or fighter arrays, and
 * picks a sprite sequence. update advances it each frame and clears or chains it when it finishes.
 * paint draws it at one point or, for area skills, once on every ordered unit. An action of -1
 * means idle, and paint and update then do nothing.
 */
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
	private SpriteAnimation view;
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
		// A single animation, loaded from the first effect sprite name, is reused for every
		// action; only its sequence changes.
		view = new SpriteAnimation(GameData.effectSprite[0] + ".bin", s.effectImage);
		stage = s;
	}
	
	/**
	 * 更新位置
	 * @param action 动作
	 */
	private void updatePosition(byte action)
	{
		// Each branch writes posX and posY only for the listed modes, and any other mode keeps the
		// previous position. For example, action 5 in mode 0 sits 18 px right and 24 px up from
		// the fighter at fighterCursor.
		if(action == 32) {
			if(mode == 0) {
				posX = stage.heroes[stage.deadHeroes[stage.deadCursor]].x;
				posY = stage.heroes[stage.deadHeroes[stage.deadCursor]].y;
			}
		} else if(action == 22
				|| action == 27) {
			if(mode == 0) {
				posX = stage.heroes[stage.heroOrder[stage.heroCursor]].x - 30;
				posY = stage.heroes[stage.heroOrder[stage.heroCursor]].y;
			} else if(action == 27) {
				// Action 27 with a non-zero mode follows the hero at targetCursor, while action 22
				// in that case keeps the old position.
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
				// Mode 1 positions use Monster.targetIndex directly as a heroes index, without
				// going through heroOrder.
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
		} else if(Hero.isAllyTargetSkill(action))
		{
			// Only actions not matched by the explicit numbers above reach this branch, so those
			// numbers take priority over Hero.isAllyTargetSkill. Offsets: 11 is 20 px up, and 33
			// is 15 px left and 20 px up.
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
		} else if(Hero.isAreaSkill(action))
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
			// Area skills stop at the empty branch above and keep the old position, because paint
			// draws them per unit. This list therefore only catches numbers outside both Hero
			// checks.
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
		// mode is stored before updatePosition runs because that method reads the field, not a
		// parameter.
		this.action = action;
		this.mode = mode;
		updatePosition(action);
		// Maps the action to a sequence index and a second setSequence argument. Unlisted actions,
		// including -1, fall to default and leave the panel idle, although updatePosition has
		// already run.
		switch(this.action)
		{
        	case 4:
        		view.setSequence(9, 200);
        		break;
        	case 5:
        	case 6:
        		view.setSequence(5, 1000);
        		break;
        	case 7:
        	case 8:
        	case 14:
        		view.setSequence(10, 200);
        		break;
        	case 9:
        	case 41:
        		view.setSequence(11, 500);
        		break;
        	case 10:
        		view.setSequence(12, 200);
        		break;
        	case 11:
        		view.setSequence(6, 1000);
        		break;
        	case 15:
        		view.setSequence(15, 200);
        		break;
        	case 16:
        		view.setSequence(24, 200);
        		break;
        	case 17:
        		System.out.println("胆切.");
        		view.setSequence(7, 2000);
        		break;
        	case 19:
        		view.setSequence(3, 200);
        		break;
        	case 21:
        		view.setSequence(4, 100);
        		break;
        	case 22:
        		view.setSequence(8, 200);
        		break;
        	case 23:
        		view.setSequence(14, 200);
        		break;
        	case 24:
        		view.setSequence(20, 200);
        		break;
        	case 25:
        		view.setSequence(22, 100);
        		break;
        	case 26:
        		view.setSequence(13, 200);
        		break;
        	case 27:
        		view.setSequence(21, 200);
        		break;
        	case 28:
        		view.setSequence(2, 200);
        		break;
        	case 29:
        		view.setSequence(0, 200);
        		break;
        	case 31:
        		view.setSequence(17, 200);
        		break;
        	case 32:
        		view.setSequence(1, 200);
        		break;
        	case 33:
        		view.setSequence(16, 700);
        		break;
        	case 36:
        		view.setSequence(25, 200);
        		break;
        	case 37:
        		view.setSequence(26, 200);
        		break;
        	case 38:
        		view.setSequence(27, 200);
        		break;
        	case 39:
        		view.setSequence(28, 200);
        		break;
        	case 40:
        		view.setSequence(29, 200);
        		break;
        	case 42:
        	case 46:
        		view.setSequence(18, 500);
        		break;
        	case 43:
        		view.setSequence(19, 200);
        		break;
        	case 44:
        	case 45:
        		view.setSequence(23, 200);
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
		if(view != null)
		{
			// Action 17 is drawn at one point whatever isAreaSkill returns. Area skills draw once
			// per entry of fighterOrder in mode 0 or of heroOrder in mode 1, and other modes draw
			// nothing.
			if(action == 17 || !Hero.isAreaSkill(action))
			{
				view.draw(g, posX, posY);
			}
			else
			{
				if(mode == 0)
				{
					// Action 6 reuses the +18, -24 offset that action 5 uses for a single fighter.
					if(action == 6)
					{
						for(int i=0;i<stage.fighterOrder.length;++i)
						{
							int px = stage.fighters[stage.fighterOrder[i]].x;
							int py = stage.fighters[stage.fighterOrder[i]].y;
							view.draw(g, px + 18, py - 24);
						}
					}
					else
					{
						for(int i=0;i<stage.fighterOrder.length;++i)
						{
							int px = stage.fighters[stage.fighterOrder[i]].x;
							int py = stage.fighters[stage.fighterOrder[i]].y;
							view.draw(g, px, py);
						}
					}
				}
				else if(mode == 1)
				{
					for(int i=0;i<stage.heroOrder.length;++i)
					{
						int px = stage.heroes[stage.heroOrder[i]].x;
						int py = stage.heroes[stage.heroOrder[i]].y;
						view.draw(g, px, py);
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
		if(view != null)
		{
			// These actions only advance and never end on their own; they stay until setAction is
			// called again.
			if(action == 26 || action == 23
					|| action == 36
					|| action == 22
					|| action == 39
					|| action == 40
					|| action == 38
					|| action == 37) view.advanceFrame();
			else if(action == 19)
			{
				// When action 19 ends, it chains into action 36, which repositions on the current
				// fighter and then advances one frame at once.
				if(view.advanceAndCheckEnd()) {
					setAction((byte)36, (byte)0);
					view.advanceFrame();
				}
			}
			else
			{
				// Every other action returns to idle once advanceAndCheckEnd reports the end,
				// because setAction(-1, -1) hits the default branch.
				if(view.advanceAndCheckEnd()) {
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
		// After release, view is null, so paint and update do nothing. setAction must not follow,
		// since it reads stage and view.
		if(view != null) {
			view.dispose();
			view = null;
		}
		stage = null;
	}

}
