/*
 * Models one player-side combatant in a battle: builds its stats and skill list from the campaign
 * tables, runs its animation states each frame, resolves hits dealt and taken, and drives its
 * skill menu and item shop from key input. The constructor copies table values into fields, and
 * attachView must run before setState, update or draw can work, because they use the animation and
 * effect objects it creates. onKey picks a skill, applies immediate effects or hands control to
 * BattleScene through setPhase, while update moves the state machine and draw paints it. Static
 * fields such as deadCount, healAmount, totalLevel and the shop panels are shared by every
 * instance in the battle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero
{
    public BattleScene battle;
    public byte kind;
    public byte state;
    private int homeX;
    private int homeY;
    /**
     * Current screen position; setState(0) resets it to the home slot, and states 1 and 12 can
     * move it next to the targeted fighter.
     */
    public int x;
    public int y;
    /**
     * Animation driver set by attachView; draw skips painting while it is null, but setState and
     * update call it without a check.
     */
    private SpriteAnimation view;
    public static final int[] threatFactors = {15, 10, 10, 10, 10, 10};
    /**
     * Heal per living hero for skill 30; set only when a kind 3 hero is constructed, so the last
     * such hero built decides the value for all heroes.
     */
    public static int healAmount;
    public final int maxHp;
    public int hp;
    public int attack;
    /**
     * Energy spent by spendSkillCost and refilled by gainRage; gainRage caps it at 100, so a skill
     * costing more could never be enabled.
     */
    public int rage;
    private int defense;
    public int rageRegen;
    public int level;
    public int exp;
    public int skillPoints;
    public boolean dead;
    /**
     * Random offset from 0 to 100 added to every animation duration so heroes in the same state do
     * not move in lockstep.
     */
    public int jitter;
    /**
     * Divisor in calcExpGain; it must be set to a non-zero value before that method runs.
     */
    public static int totalLevel;
    /**
     * Counts heroes whose death has finished showing; it rises in updatePopup when a dead hero's
     * popup ends and falls on revive or reviveFull.
     */
    public static int deadCount;
    public boolean untargetable;
    public boolean defending;
    public boolean guarded;
    /**
     * Index into battle.heroes of the ally who takes hits for this hero while guarded is set;
     * -1 when there is none.
     */
    public int guardIndex = -1;
    public boolean threatRedirected;
    public int threatTarget;
    public boolean attackReady;
    public long lastActionTime;
    public boolean attackPending;
    public boolean empowered;
    private int selected;
    /**
     * Skill id chosen last in the menu; -1 means nothing is pending, and moving the cursor resets
     * it to -1.
     */
    public byte pendingSkill = -1;
    public boolean showHint;
    public String hintText;
    /**
     * True while a damage or heal number is rising; a second showDamage call is ignored until it
     * ends.
     */
    private boolean floating;
    private boolean popupCrit;
    private int popupValue;
    private int popupY;
    /**
     * Shop and menu panels are static, so only one hero's menu can be open at a time; each open
     * call rebuilds them.
     */
    private static DialogBox listPanel;
    private static DialogBox itemPanel;
    private static String[] itemLines;
    private boolean inShop;
    public static int shopIndex;
    public boolean fullRage;
    public boolean sureCrit;
    public int tokens;
    public int expMultiplier;
    public ActionPanel effects;
    /**
     * skillNames, skillIds, skillCosts and skillEnabled are parallel arrays indexed by the menu
     * cursor selected.
     */
    public String[] skillNames = null;
    public byte[] skillIds = null;
    private int[] skillCosts = null;
    private boolean[] skillEnabled = null;
    /**
     * Hint texts shown in the menu: index 0 for skill id 1, index 1 for id 32, index 2 for any
     * other disabled skill.
     */
    private static final String[] skillMessages = 
            {
        "\u666E\u901A\u653B\u51FB\u53EA\u80FD\u4F7F\u7528\u4E00\u6B21!", "\u6CA1\u6709\u4EBA\u7269\u6B7B\u4EA1.\u8BE5\u6280\u80FD\u65E0\u6CD5\u4F7F\u7528!", 
        "\u80FD\u91CF\u4E0D\u8DB3,\u8BE5\u6280\u80FD\u65E0\u6CD5\u4F7F\u7528!"
    };

    /**
     * The order of steps matters: applyClassStats sets the base values that the later bonuses add
     * to, initSkills must run before initSkillCosts because that reads skillNames.length, and
     * maxHp is taken last so it includes the level bonus. Example: a kind 0 hero with table hp 200
     * at level 3 gets 200 + 36 = 236 as both hp and maxHp. kind must be 0 to 5, since any other
     * value leaves skillNames null and initSkillCosts throws.
     */
    public Hero(BattleScene s, byte k, int slot)
    {
        battle = s;
        kind = k;
        // The formation table is indexed by the current formation and the slot, so slot must be within
        // that formation's row.
        homeX = x = GameData.formationSlots[BattleScene.formation][slot][0];
        homeY = y = GameData.formationSlots[BattleScene.formation][slot][1];
        applyClassStats();
        initSkills();
        initSkillCosts();
        level = CampaignScreen.heroData[kind][2];
        exp = CampaignScreen.heroData[kind][3];
        expMultiplier = CampaignScreen.heroData[kind][4];
        skillPoints = CampaignScreen.heroData[kind][10];
        // Tokens come from columns 19 onward, one column per campaign mission.
        tokens = CampaignScreen.heroData[kind][19 + CampaignScreen.selectedMission];
        hp = CampaignScreen.heroData[kind][11];
        defense = CampaignScreen.heroData[kind][12];
        // Defense gains the first column of each fitted upgrade, as summed by sumEquipArmor.
        defense += sumEquipArmor(kind);
        applyStrength(CampaignScreen.heroData[kind][5]);
        hp += calcStaminaHp(kind, CampaignScreen.heroData[kind][7]);
        applyIntellect(CampaignScreen.heroData[kind][8]);
        applySpirit(CampaignScreen.heroData[kind][9]);
        untargetable = false;
        defending = false;
        guarded = false;
        threatRedirected = false;
        attackReady = false;
        empowered = false;
        maxHp = hp;
    }

    /**
     * Kinds 0, 1 and 2 add the table bonus to attack one to one; other kinds ignore it.
     */
    private void applyStrength(int n)
    {
        if (kind == 0 || kind == 1 || kind == 2)
        {
            attack += n;
        }
    }

    /**
     * Kind 0 gains 12 hp per stamina point and every other kind 8, so 5 stamina adds 60 for kind 0
     * and 40 otherwise.
     */
    public static int calcStaminaHp(byte k, int lvl)
    {
        int bonus = 0;
        switch (k)
        {
            case 0:
                bonus += 12 * lvl;
                break;

            default:
                bonus += 8 * lvl;
                break;
        }
        return bonus;
    }

    /**
     * Walks the six upgrade slots stored in hero table columns 13 to 18; a slot holding -1 is
     * empty and skipped, and any other value indexes that slot's row of upgradeCosts, from which
     * column 0 is summed.
     */
    public static int sumEquipArmor(byte k)
    {
        int sum = 0;
        for (int i = 0; i < 6; ++i)
        {
            int idx;
            if ((idx = CampaignScreen.heroData[k][13 + i]) != -1)
            {
                sum += CampaignScreen.upgradeCosts[i][idx][0];
            }
        }
        return sum;
    }

    /**
     * Same walk as sumEquipArmor but sums column 1 of each fitted upgrade; returns 0 when all six
     * slots hold -1.
     */
    public static int sumEquipSkillPoints(byte k)
    {
        int sum = 0;
        for (int i = 0; i < 6; ++i)
        {
            int idx;
            if ((idx = CampaignScreen.heroData[k][13 + i]) != -1)
            {
                sum += CampaignScreen.upgradeCosts[i][idx][1];
            }
        }
        return sum;
    }

    /**
     * A sureCrit hero always gets 100. Otherwise the agility in table column 6 is divided by the
     * square root of the enemy level, computed in GameUtil fixed point and turned back to an int.
     * With an exact root, level 16 gives 4, so a base of 200 yields 50. A root of 0, as for level
     * 0, is raised to 1 so the division cannot fail.
     */
    public final int calcCritChance(Monster enemy)
    {
        if (sureCrit)
        {
            return 100;
        }
        int root;
        if ((root = GameUtil.fixedToInt(GameUtil.sqrtFixed(GameUtil.intToFixed(enemy.level)))) == 0)
        {
            root = 1;
        }
        return CampaignScreen.heroData[kind][6] / root;
    }

    /**
     * Kinds 3, 4 and 5 add the bonus to attack; kind 3 also sets the shared heal amount to 100
     * plus three per point, so a bonus of 10 gives 130.
     */
    private void applyIntellect(int n)
    {
        if (kind == 5 || kind == 4 || kind == 3)
        {
            attack += n;
        }
        if (kind == 3)
        {
            healAmount = 100 + n * 3;
        }
    }

    /**
     * Integer division drops the remainder, so a bonus of 7 adds only 1 rageRegen and a bonus of 3
     * adds none.
     */
    private void applySpirit(int n)
    {
        rageRegen += n / 4;
    }

    public final void resetGuard()
    {
        guarded = false;
        guardIndex = -1;
    }

    public final void resetThreatTarget()
    {
        threatRedirected = false;
        threatTarget = -1;
    }

    public final void clearDefending()
    {
        defending = false;
    }

    /**
     * The panel is 160 wide and two lines taller than the skill list; with eight skills and a 12
     * pixel font it is 120 high. The cursor restarts at the first skill.
     */
    public final void openSkillMenu()
    {
        selected = 0;
        listPanel = null;
        listPanel = new DialogBox(160, (skillNames.length + 2) * Platform.getFont()
                .getHeight());
        inShop = false;
    }

    /**
     * Rebuilds both shop panels, wraps the first item's description to the panel width minus two
     * thirds of the button width, and loads the shop background only the first time, keeping it on
     * the battle for later opens.
     */
    private void openShop()
    {
        shopIndex = 0;
        listPanel = null;
        itemPanel = null;
        itemLines = null;
        listPanel = new DialogBox(304, (CampaignScreen.itemNames.length + 2) * Platform.getFont()
                .getHeight());
        itemPanel = new DialogBox(304, 5 * Platform.getFont()
                .getHeight());
        itemLines = GameUtil.wrapText(Platform.getFont(), CampaignScreen.itemDescriptions[shopIndex][1], itemPanel.boxWidth - (CampaignScreen.buttonImage.getWidth() * 2 / 3));
        if (battle.shopBackground == null)
        {
            battle.shopBackground = GameUtil.loadSprite("sh_back");
        }
        inShop = true;
    }

    /**
     * Only the first call after resetGuard takes effect; later calls are ignored until the lock
     * is cleared.
     */
    public final void setGuard(int idx)
    {
        if (!guarded)
        {
            guarded = true;
            guardIndex = idx;
        }
    }

    /**
     * Works like setGuard: the first index wins until resetThreatTarget clears the lock and sets
     * threatTarget back to -1.
     */
    public final void setThreatTarget(int idx)
    {
        if (!threatRedirected)
        {
            threatRedirected = true;
            threatTarget = idx;
        }
    }

    /**
     * Must be called before setState, update or draw, since those use view and effects; it also
     * picks the jitter and puts the hero into idle state 0.
     */
    public final void attachView(SpriteAnimation anim)
    {
        view = anim;
        jitter = GameUtil.randomInt(0, 100);
        setState((byte) 0);
        effects = new ActionPanel(battle);
    }

    /**
     * Every kind starts with 100 attack, 50 rage and 40 rageRegen; kinds 1, 2, 4 and 5 get 50 more
     * attack, and kinds 0 and 3 get nothing extra.
     */
    private void applyClassStats()
    {
        attack += 100;
        rage += 50;
        rageRegen += 40;
        switch (kind)
        {
            default:
                break;

            case 4:
                attack += 50;
                break;

            case 1:
            case 2:
                attack += 50;
                break;

            case 5:
                attack += 50;
                break;
            case 0:
            case 3:
                break;
        }
    }

    /**
     * Skill ids 0 to 3 are free. For others the cost is read at the menu cursor, not looked up by
     * id, so it must be called while selected still points at the chosen skill.
     */
    public final void spendSkillCost(byte skillId)
    {
        if (skillId != 0 && skillId != 2 && skillId != 3 && skillId != 1)
        {
            rage -= skillCosts[selected];
        }
    }

    /**
     * Each state picks an animation sequence and a duration, with jitter added. State 0 also snaps
     * back to the home slot; states 1 and 12 move kinds 0 and 1 30 pixels right of the fighter at
     * the battle cursor; state 3 resets the hero cursor and changes every fighter's threat entry.
     */
    public final void setState(byte s)
    {
        state = s;
        switch (state)
        {
            case 0:
                x = homeX;
                y = homeY;
                view.setSequence(0, jitter + 200);
                return;

            case 13:
                view.setSequence(4, jitter + 200);
                return;

            case 18:
                view.setSequence(5, jitter + 1000);
                return;

            case 1:
            case 12:
                view.setSequence(1, jitter + 300);
                if (kind == 0 || kind == 1)
                {
                    x = battle.fighters[battle.fighterOrder[battle.fighterCursor]].x + 30;
                    y = battle.fighters[battle.fighterOrder[battle.fighterCursor]].y;
                }
                return;

            case 3:
                battle.heroCursor = 0;
                dropThreatOnAll();
                view.setSequence(4, jitter + 200);
                return;

            case 2:
                view.setSequence(2, jitter + 200);
                return;

            default:
                view.setSequence(3, jitter + 200);
                return;
        }
    }

    /**
     * Starts from the enemy's attack, doubles it when the enemy's selected value is 8, scales by
     * 100 / (100 + defense), then removes 10 percent in formation 3. Example: attack 60 doubled to
     * 120 against defense 20 gives 120 * 100 / 120 = 100, and formation 3 cuts it to 90.
     */
    public final int calcIncomingDamage(Monster enemy)
    {
        int amount = enemy.attack;
        if (enemy.lastSkill == 8)
        {
            amount += amount;
        }
        amount = amount * 100 / (100 + defense);
        if (BattleScene.formation == 3)
        {
            amount -= amount * 10 / 100;
        }
        return amount;
    }

    /**
     * Returns 0 for a dead hero or one whose level has reached the mission's cap. Otherwise
     * the experience of all fighters is split by level over totalLevel and multiplied by
     * expMultiplier: a total of 300, a level of 2, a totalLevel of 6 and an expMultiplier of 3
     * give 100 * 3 = 300.
     */
    public final int calcExpGain()
    {
        int total = 0;
        if (dead)
        {
            return 0;
        }
        if (level >= GameData.chapterRanges[CampaignScreen.selectedMission][1])
        {
            return 0;
        }
        if (battle.fighters != null)
        {
            for (int i = 0; i < battle.fighters.length; ++i)
            {
                total += battle.fighters[i].calcExp();
            }
        }
        int share = total * level / totalLevel;
        return share * expMultiplier;
    }

    /**
     * Adds rageRegen, plus 5 more in formation 1, then caps at 100; a fullRage hero is always set to
     * 100. Example: rage 80 with rageRegen 40 reaches 120 and is capped to 100.
     */
    public final int gainRage()
    {
        rage += rageRegen;
        if (BattleScene.formation == 1)
        {
            rage += 5;
        }
        if (rage >= 100)
        {
            rage = 100;
        }
        if (fullRage)
        {
            rage = 100;
        }
        return rage;
    }

    /**
     * Does nothing unless the hero is dead. Hp returns at half of maxHp rounded down, so 235 gives
     * 117. Threat entries are cleared for the slot the battle's revive cursor points at.
     */
    public final void revive()
    {
        if (dead)
        {
            dead = false;
            hp = maxHp / 2;
            setState((byte) 0);
            resetThreatOnAll();
            --deadCount;
        }
    }

    /**
     * Same as revive but restores hp to maxHp.
     */
    public final void reviveFull()
    {
        if (dead)
        {
            dead = false;
            hp = maxHp;
            setState((byte) 0);
            resetThreatOnAll();
            --deadCount;
        }
    }

    /**
     * Paints in layers: the battle's drawing at this position first, then the hero animation, its
     * effects and the damage number on top.
     */
    public final void draw(Graphics g)
    {
        if (view != null)
        {
            battle.paintShadow(g, x, y);
            view.draw(g, x, y);
            effects.paint(g);
            drawPopup(g);
        }
    }

    public final String getName()
    {
        return GameData.jobNames[kind];
    }

    /**
     * Advances the hero's state machine once per frame and always finishes by updating the effects
     * panel.
     */
    public final void update()
    {
        switch (state)
        {
            default:
                // Skill animations end by handing control back to phase 1 and returning to idle.
                if (view.advanceAndCheckEnd())
                {
                    battle.setPhase((byte) 1);
                    setState((byte) 0);
                }
                break;

            // State 13 holds still with no animation step; it lasts until another caller sets a
            // new state.
            case 13:
                break;

            case 18:
                updatePopup();
                break;

            case 0:
                updatePopup();
                view.advanceFrame();
                // An attack fires from idle only when attackReady and attackPending are both set,
                // the fighter order is not empty and at least 200 ms have passed since
                // lastActionTime.
                if (!attackReady)
                {
                    break;
                }
                if (!(battle.fighterOrder.length > 0 && attackPending))
                {
                    break;
                }
                if (System.currentTimeMillis() - lastActionTime < 200L)
                {
                    break;
                }
                // If the targeted fighter is already dead, the order is rebuilt first so the
                // cursor points at a living one.
                if (battle.fighters[battle.fighterOrder[battle.fighterCursor]].hp <= 0)
                {
                    battle.buildFighterOrder();
                }
                battle.fighters[battle.fighterOrder[battle.fighterCursor]].takeDamage(battle.fighters[battle.fighterOrder[battle.fighterCursor]]
                        .calcDamage(this));
                // A survivor plays its hit state 2; a fighter at or below zero hp is clamped to 0
                // and sent to state 4, the state other code treats as dead.
                if (battle.fighters[battle.fighterOrder[battle.fighterCursor]].hp > 0)
                {
                    battle.fighters[battle.fighterOrder[battle.fighterCursor]].setState((byte) 2);
                }
                else
                {
                    battle.fighters[battle.fighterOrder[battle.fighterCursor]].hp = 0;
                    battle.fighters[battle.fighterOrder[battle.fighterCursor]].setState((byte) 4);
                }
                setState((byte) 1);
                attackReady = false;
                attackPending = false;
                break;

            case 12:
            case 1:
                if (view.advanceAndCheckEnd())
                {
                    setState((byte) 0);
                }
                break;

            // When the hit animation ends the damage from the active fighter is applied. Defending
            // halves it and a disarmed attacker loses 30 percent: 90 becomes 45 and then 45 - 13
            // = 32. Any exception inside is discarded, so the hero still returns to state 0.
            case 2:
                if (view.advanceAndCheckEnd())
                {
                    try
                    {
                        int dmg = calcIncomingDamage(battle.fighters[battle.activeFighter]);
                        if (defending)
                        {
                            dmg /= 2;
                        }
                        if (battle.fighters[battle.activeFighter].disarmed)
                        {
                            dmg -= dmg * 30 / 100;
                        }
                        // a guarding ally takes the hit instead
                        if (guarded && !battle.heroes[guardIndex].dead)
                        {
                            battle.heroes[guardIndex].hp -= dmg;
                            battle.heroes[guardIndex].showDamage(dmg, true);
                        }
                        else
                        {
                            hp -= dmg;
                            if (hp <= 0)
                            {
                                hp = 0;
                            }
                            showDamage(dmg, true);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    setState((byte) 0);
                }
                break;

            // Dying plays its animation once, then shows the final damage, zeroes hp and marks the
            // hero dead; after that only the popup keeps moving, and its end adds to deadCount.
            case 3:
                if (!dead)
                {
                    if (view.advanceAndCheckEnd())
                    {
                        showDamage(calcIncomingDamage(battle.fighters[battle.activeFighter]), true);
                        hp = 0;
                        dead = true;
                        battle.buildHeroOrder();
                    }
                    break;
                }
                updatePopup();
                break;
        }

        effects.update();
    }

    /**
     * The number starts 20 pixels above the hero; crit selects which half of the direction image
     * is drawn next to it.
     */
    public final void showDamage(int dmg, boolean crit)
    {
        if (!floating)
        {
            floating = true;
            popupCrit = crit;
            popupY = y - 20;
            popupValue = dmg;
        }
    }

    /**
     * Moves the number up 4 pixels per frame from 20 to 60 above the hero, which takes 10 frames,
     * then ends it. A dead hero is counted in deadCount at that moment.
     */
    private void updatePopup()
    {

        if (floating)
        {
            if (popupY > y - 60)
            {
                popupY -= 4;
                return;
            }
            floating = false;
            popupY = y;
            if (dead)
            {
                ++deadCount;
            }
        }
    }

    /**
     * Centers the number and its marker on x: numImage is cut into ten equal glyph cells and
     * dirImage into two halves. For 123 with a 100 pixel digit strip and a 32 pixel dirImage the
     * width is 3 * 10 + 16 = 46, so drawing starts 23 pixels left of x. Anchor 36 is the MIDP
     * BOTTOM | LEFT pair.
     */
    private void drawPopup(Graphics g)
    {

        if (floating)
        {
            int len = Integer.toString(popupValue).length();
            int drawX = x - (len * (battle.numImage.getWidth() / 10) + (battle.dirImage
                    .getWidth() >> 1)) / 2;
            if (popupCrit)
            {
                GameUtil.drawImageClipped(g, battle.dirImage, battle.dirImage.getWidth() >> 1, 0, battle.dirImage
                        .getWidth() >> 1, battle.dirImage.getHeight(), drawX, popupY, 36);
            }
            else
            {
                GameUtil.drawImageClipped(g, battle.dirImage, 0, 0, battle.dirImage.getWidth() >> 1, battle.dirImage
                        .getHeight(), drawX, popupY, 36);
            }
            GameUtil.drawDigits(g, battle.numImage, popupValue, drawX + (battle.dirImage.getWidth() >> 1), popupY, 36);
        }
    }

    /**
     * Draws either the skill list or the shop, centered on a 320 by 240 screen. In the skill list
     * the highlight bar follows the cursor and disabled skills use a different colour from enabled
     * ones.
     */
    public final void drawMenu(Graphics g)
    {
        int off;
        if (!inShop)
        {
            listPanel.paintFrame(g, 320 - listPanel.boxWidth >> 1, 240 - listPanel.boxHeight >> 1);
            off = 240 - skillNames.length * Platform.getFont()
                    .getHeight() >> 1;
            g.setColor(9418307);
            g.fillRect(86, off + selected * Platform.getFont()
                    .getHeight(), 147, Platform.getFont()
                    .getHeight());
            for (int i = 0; i < skillNames.length; ++i)
            {
                int clr = 16777215;
                if (!skillEnabled[i])
                {
                    clr = 16711680;
                }
                GameUtil.drawOutlinedText(g, skillNames[i], Platform.getFont(), 160, off + i * Platform.getFont()
                        .getHeight(), clr, 0, 17);
            }
            if (showHint)
            {
                GameUtil.drawOutlinedText(g, hintText, Platform.getFont(), 160, 240, 16777215, 0, 33);
            }
            GameWindow.drawSoftKeys(g, (byte) 0, (byte) 3);
            return;
        }
        GameUtil.drawImageClipped(g, battle.shopBackground, 0, 0, battle.shopBackground.getWidth(), battle.shopBackground
                .getHeight(), 0, 0, 20);
        off = Platform.getFont()
                .getHeight();
        GameUtil.drawOutlinedText(g, "\u9053\u5177\u5E97", Platform.getFont(), 160, off, 16777215, 0, 17);
        off += Platform.getFont()
                .getHeight();
        listPanel.paintFrame(g, 320 - listPanel.boxWidth >> 1, off);
        // Shop rows start one third of the button height below the list panel's top, and the
        // highlight bar spans four fifths of the panel width.
        int oy = off + CampaignScreen.buttonImage.getHeight() * 1 / 3;
        int hi = listPanel.boxWidth * 4 / 5;
        g.setColor(9418307);
        g.fillRect(320 - hi >> 1, oy + shopIndex * Platform.getFont()
                .getHeight(), hi, Platform.getFont()
                .getHeight());
        off += listPanel.boxHeight + Platform.getFont()
                .getHeight();
        itemPanel.paintFrame(g, 320 - itemPanel.boxWidth >> 1, off);
        // The description is centered vertically inside the item panel by subtracting the wrapped
        // text height from the panel height.
        int descY = off + (itemPanel.boxHeight - itemLines.length * Platform.getFont()
                .getHeight()) / 2;
        for (int row = 0; row < CampaignScreen.itemNames.length; ++row)
        {
            GameUtil.drawOutlinedText(g, String.valueOf(CampaignScreen.itemNames[row]) + 
                    CampaignScreen.itemCounts[row], Platform.getFont(), 160, oy + row * Platform.getFont()
                    .getHeight(), 16777215, 0, 17);
            for (int n = 0; n < itemLines.length; ++n)
            {
                GameUtil.drawOutlinedText(g, itemLines[n], Platform.getFont(), 160, descY + n * Platform.getFont()
                        .getHeight(), 16777215, 0, 17);
            }
        }
        GameWindow.drawSoftKeys(g, (byte) 2, (byte) 3);
    }

    /**
     * Runs only outside the shop. A skill is disabled when it is id 32 on a kind 3 hero and no
     * death has been counted, when it is slot 0 with cost 1, or when it is any other slot and rage
     * is below its cost. With rage 40, a 30 cost skill stays on and a 50 cost skill turns off.
     * Slots costing 0 are always on.
     */
    public final void updateSkillAvailability()
    {

        if (!inShop)
        {
            for (int i = 0; i < skillCosts.length; ++i)
            {
                if (kind == 3 && skillIds[i] == 32 && deadCount <= 0 || i == 0 && skillCosts[i] == 1 || i != 0 && rage < skillCosts[i])
                {
                    skillEnabled[i] = false;
                }
                else
                {
                    skillEnabled[i] = true;
                }
            }
        }
    }

    /**
     * Skill ids handled by sending the battle to phase 3 instead of acting at once.
     */
    public static boolean isAllyTargetSkill(byte k)
    {
        if (k == 11 || k == 28 || k == 29 || k == 33)
        {
            return true;
        }
        return false;
    }

    /**
     * Skill ids resolved at once against every fighter in the current order.
     */
    public static boolean isAreaSkill(byte k)
    {
        if (k == 4 || k == 6 || k == 9 || k == 17 || k == 21 || k == 25)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the threat each fighter holds at Monster.targetIndex to -500.
     */
    private void dropThreatOnAll()
    {

        for (int i = 0; i < battle.fighters.length; ++i)
        {
            battle.fighters[i].threats[Monster.targetIndex] = -500;
        }
    }

    /**
     * Resets to 0 the threat each fighter holds at the hero index the battle's revive cursor
     * points at.
     */
    private void resetThreatOnAll()
    {

        for (int i = 0; i < battle.fighters.length; ++i)
        {
            battle.fighters[i].threats[battle.deadHeroes[battle.deadCursor]] = 0;
        }
    }

    /**
     * Shop input and skill menu input are handled apart. In both, game action 1 moves up, 6 moves
     * down and 8 confirms, which are the MIDP UP, DOWN and FIRE values, and the right soft key
     * leaves to phase 1.
     */
    public final void onKey(int keyCode, int gameAction)
    {
        if (inShop)
        {
            if (keyCode == Platform.rightSoftKey)
            {
                battle.setPhase((byte) 1);
            }
            else if (1 == gameAction)
            {
                // Adding the list length before the modulo keeps the index non-negative: with
                // three items, up from 0 gives (0 - 1 + 3) % 3 = 2.
                shopIndex = (shopIndex - 1 + CampaignScreen.itemNames.length) % CampaignScreen.itemNames.length;
                itemLines = null;
                itemLines = GameUtil.wrapText(Platform.getFont(), CampaignScreen.itemDescriptions[shopIndex][1], itemPanel.boxWidth - (CampaignScreen.buttonImage.getWidth() * 2 / 3));
            }
            else if (6 == gameAction)
            {
                shopIndex = (shopIndex + 1) % CampaignScreen.itemNames.length;
                itemLines = null;
                itemLines = GameUtil.wrapText(Platform.getFont(), CampaignScreen.itemDescriptions[shopIndex][1], itemPanel.boxWidth - (CampaignScreen.buttonImage.getWidth() * 2 / 3));
            }
            else if (gameAction == 8 || keyCode == Platform.leftSoftKey)
            {
                // Buying needs stock. The first item is taken only while some hero death has been
                // counted, and it leads to phase 4; items 1 and 2 lead to phase 3. Each purchase
                // lowers the stock and saves the record store under that name first. Other indices
                // do nothing.
                if (CampaignScreen.itemCounts[shopIndex] > 0)
                {
                    if (shopIndex == 0)
                    {
                        if (deadCount > 0)
                        {
                            --CampaignScreen.itemCounts[shopIndex];
                            GameWindow.saveRecord("sanguoflash");
                            battle.setPhase((byte) 4);
                        }
                        else
                        {
                            itemLines = null;
                            itemLines = GameUtil.wrapText(Platform.getFont(), "\u6CA1\u6709\u4EBA\u7269\u6B7B\u4EA1.\u8BE5\u6280\u80FD\u65E0\u6CD5\u4F7F\u7528!", itemPanel.boxWidth - (CampaignScreen.buttonImage
                                    .getWidth() * 2 / 3));
                        }
                    }
                    else if (shopIndex == 1 || shopIndex == 2)
                    {
                        --CampaignScreen.itemCounts[shopIndex];
                        GameWindow.saveRecord("sanguoflash");
                        battle.setPhase((byte) 3);
                    }
                }
                else
                {
                    itemLines = null;
                    itemLines = GameUtil.wrapText(Platform.getFont(), "\u8BE5\u7269\u54C1\u5DF2\u7ECF\u6CA1\u6709\u4E86\uFF0C\u8BF7\u5230\u5546\u57CE\u91CC\u9762\u8D2D\u4E70\uFF01\uFF01", itemPanel.boxWidth - (CampaignScreen.buttonImage
                            .getWidth() * 2 / 3));
                }
            }
            return;
        }
        // Outside the shop the right soft key sets phase 1 but the action still runs through the
        // switch below; the left soft key is turned into a confirm.
        if (keyCode == Platform.rightSoftKey)
        {
            battle.setPhase((byte) 1);
        }
        else if (keyCode == Platform.leftSoftKey)
        {
            gameAction = 8;
        }
        switch (gameAction)
        {
            case 1:
                selected = (selected - 1 + skillIds.length) % skillIds.length;
                showHint = false;
                pendingSkill = -1;
                break;

            case 6:
                selected = (selected + 1) % skillIds.length;
                showHint = false;
                pendingSkill = -1;
                break;

            case 8:
                // A disabled skill only sets a hint; an enabled one is dispatched by id, and most
                // branches end by handing the battle a new phase.
                if (skillEnabled[selected])
                {
                    byte k;
                    pendingSkill = k = skillIds[selected];
                    
                    if (k == 34)
                    {
                        openShop();
                    }
                    else if (k == 35)
                    {
                        battle.battleMap.player.placeAt(GameData.playerStartTiles[CampaignScreen.selectedMission][0], GameData.playerStartTiles[CampaignScreen.selectedMission][1]);
                        GameWindow.changeScene(46);
                    }
                    else if (k == 30)
                    {
                        // Heals every living hero by healAmount, capped at maxHp, then spreads
                        // threat over the fighters: 3 healed heroes at 130 with 2 fighters adds
                        // 195 to each fighter's threat toward the current hero.
                        int healed = 0;
                        for (int i = 0; i < battle.heroes.length; ++i)
                        {
                            if (!battle.heroes[i].dead)
                            {
                                battle.heroes[i].hp += healAmount;
                                if (battle.heroes[i].hp >= battle.heroes[i].maxHp)
                                {
                                    battle.heroes[i].hp = battle.heroes[i].maxHp;
                                }
                                battle.heroes[i].showDamage(healAmount, false);
                                ++healed;
                            }
                        }
                        spendSkillCost(k);
                        int gain = healed * healAmount / battle.fighterOrder.length;
                        for (int i = 0; i < battle.fighterOrder.length; ++i)
                        {
                            battle.fighters[battle.fighterOrder[i]].threats[battle.heroOrder[battle.heroCursor]] += gain;
                        }
                        battle.setPhase((byte) 1);
                    }
                    else if (k == 27)
                    {
                        spendSkillCost(k);
                        // The popup shows 30 percent of hp before the loss is applied, so both use
                        // the same value: 200 hp shows 60 and leaves 140. Attack is then doubled.
                        showDamage(hp * 30 / 100, true);
                        hp -= hp * 30 / 100;
                        if (hp <= 0)
                        {
                            hp = 0;
                        }
                        attack += attack;
                        effects.setAction(k, (byte) 0);
                        battle.setPhase((byte) 1);
                    }
                    else if (k == 22)
                    {
                        spendSkillCost(k);
                        untargetable = true;
                        effects.setAction(k, (byte) 0);
                        battle.setPhase((byte) 1);
                    }
                    else if (k == 18)
                    {
                        spendSkillCost(k);
                        untargetable = true;
                        // Skills 18 and 13 reuse their ids as hero states, which have their own
                        // animation branches in setState and update.
                        setState(k);
                        battle.setPhase((byte) 1);
                    }
                    else if (k == 13)
                    {
                        spendSkillCost(k);
                        untargetable = true;
                        setState(k);
                        battle.setPhase((byte) 1);
                    }
                    else if (k == 32)
                    {
                        // Goes to phase 4, the same phase the first shop item leads to.
                        battle.setPhase((byte) 4);
                    }
                    else if (isAreaSkill(k))
                    {
                        // Phase 0 is set and the hero plays the skill as its state; the default
                        // branch of update returns the battle to phase 1 when that animation ends.
                        battle.setPhase((byte) 0);
                        setState(k);
                        spendSkillCost(k);
                        // The order is copied so the loop works on the fighters as they stood when
                        // the skill fired.
                        int[] ids = new int[battle.fighterOrder.length];
                        for (int i = 0; i < battle.fighterOrder.length; ++i)
                        {
                            ids[i] = battle.fighterOrder[i];
                        }
                        for (int i = 0; i < ids.length; ++i)
                        {
                            // Fighters already in state 4 are skipped. Id 4 hits for half attack,
                            // ids 9, 21 and 25 for full attack, id 6 applies the fighter's skill
                            // effect, and id 17 halves this hero's positive threat entry; only the
                            // damage branches set the hit or dead state.
                            if (battle.fighters[ids[i]].state != 4)
                            {
                                if (k == 4)
                                {
                                    battle.fighters[ids[i]].takeDamage(battle.fighters[ids[i]].calcDamageAmount(this, attack * 50 / 100));
                                }
                                else if (k != 9 && k != 25)
                                {
                                    if (k == 21)
                                    {
                                        battle.fighters[ids[i]].takeDamage(battle.fighters[ids[i]].calcDamageAmount(this, attack));
                                    }
                                    else
                                    {
                                        if (k == 6)
                                        {
                                            battle.fighters[ids[i]].applySkillEffect();
                                            continue;
                                        }
                                        if (k == 17)
                                        {
                                            if (battle.fighters[ids[i]].threats[battle.heroOrder[battle.heroCursor]] > 0)
                                            {
                                                battle.fighters[ids[i]].threats[battle.heroOrder[battle.heroCursor]] = battle.fighters[ids[i]].threats[battle.heroOrder[battle.heroCursor]] / 2;
                                            }
                                            continue;
                                        }
                                    }
                                }
                                else
                                {
                                    battle.fighters[ids[i]].takeDamage(battle.fighters[ids[i]].calcDamageAmount(this, attack));
                                }
                                if (battle.fighters[ids[i]].hp > 0)
                                {
                                    battle.fighters[ids[i]].setState((byte) 2);
                                }
                                else
                                {
                                    battle.fighters[ids[i]].hp = 0;
                                    battle.fighters[ids[i]].setState((byte) 4);
                                }
                            }
                        }
                        effects.setAction(k, (byte) 0);
                    }
                    else if (isAllyTargetSkill(k))
                    {
                        battle.setPhase((byte) 3);
                    }
                    else
                    {
                        battle.setPhase((byte) 2);
                    }
                }
                else
                {
                    // The hint depends on which skill was refused, choosing among the three
                    // skillMessages entries.
                    hintText = null;
                    if (skillIds[selected] == 1)
                    {
                        hintText = skillMessages[0];
                    }
                    else if (skillIds[selected] == 32)
                    {
                        hintText = skillMessages[1];
                    }
                    else
                    {
                        hintText = skillMessages[2];
                    }
                    showHint = true;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Drops the shared panels and the effects object and resets the shop cursor; draw and update
     * cannot run on this hero afterwards until attachView makes new effects.
     */
    public final void release()
    {
        listPanel = null;
        itemPanel = null;
        if (itemLines != null)
        {
            for (int i = 0; i < itemLines.length; ++i)
            {
                itemLines[i] = null;
            }
            itemLines = null;
        }
        if (effects != null)
        {
            effects.release();
            effects = null;
        }
        shopIndex = 0;
    }

    /**
     * Every kind gets eight skills: slot 0 is always id 1, and slots 6 and 7 are ids 34 and 35,
     * which onKey treats as opening the shop and leaving the battle.
     */
    private void initSkills()
    {
        switch (kind)
        {
            default:
                break;
 
            case 4:
                skillNames = new String[]{"\u653B\u51FB", "\u8BC5\u5492", "\u708E\u7206", "\u5974\u5F79", "\u727A\u7272", "\u8F6C\u79FB", "\u9053\u5177", "\u9003\u8DD1"};
                skillIds = new byte[]{1, 24, 25, 26, 27, 28, 34, 35};
                break;
 
             case 1:
                skillNames = new String[]{"\u653B\u51FB", "\u5F71\u88AD", "\u95F7\u68CD", "\u7F34\u68B0", "\u80C6\u602F", "\u5F71\u9041", "\u9053\u5177", "\u9003\u8DD1"};
                skillIds = new byte[]{1, 16, 14, 15, 17, 18, 34, 35};
                break;
                
            case 5:
                skillNames = new String[]{"\u653B\u51FB", "\u51B0\u7BAD", "\u523A\u9AA8", "\u66B4\u96EA", "\u5C4F\u969C", "\u53D8\u5F62", "\u9053\u5177", "\u9003\u8DD1"};
                skillIds = new byte[]{1, 20, 23, 21, 22, 19, 34, 35};
                break;
            
             case 0:
                skillNames = new String[]{"\u653B\u51FB", "\u91CD\u51FB", "\u8DF5\u8E0F", "\u76FE\u51FB", "\u5632\u8BBD", "\u7FA4\u5632", "\u9053\u5177", "\u9003\u8DD1"};
                skillIds = new byte[]{1, 8, 4, 7, 5, 6, 34, 35};
                break;
                 
               case 3:
                skillNames = new String[]{"\u653B\u51FB", "\u5723\u76FE", "\u6CBB\u7597", "\u7FA4\u7597", "\u9EBB\u9189", "\u590D\u751F", "\u9053\u5177", "\u9003\u8DD1"};
                skillIds = new byte[]{1, 33, 29, 30, 31, 32, 34, 35};
                break;
                
            case 2:
                skillNames = new String[]{"\u653B\u51FB", "\u8FDE\u5F29", "\u6BD2\u7BAD", "\u4E71\u5C04", "\u72E1\u8FA9", "\u5047\u6B7B", "\u9053\u5177", "\u9003\u8DD1"};
                skillIds = new byte[]{1, 12, 10, 9, 11, 13, 34, 35};
                break;
            
        }
    }

    /**
     * Costs follow skillIds slot by slot and are compared with rage, which never exceeds 100.
     * Slots 0, 6 and 7 cost 0, so they are never blocked by rage.
     */
    private void initSkillCosts()
    {
        skillEnabled = null;
        skillEnabled = new boolean[skillNames.length];
        switch (kind)
        {
            default:
                break;

            case 4:
                skillCosts = new int[]{0, 30, 50, 30, 20, 20, 0, 0};
                break;

               case 5:
                 skillCosts = new int[]{0, 30, 30, 50, 30, 30, 0, 0};
                break;
               
            case 0:
                skillCosts = new int[]{0, 30, 50, 30, 30, 50, 0, 0};
                break;

             case 2:
                skillCosts = new int[]{0, 30, 30, 50, 20, 30, 0, 0};
                break;
               
            case 3:
                skillCosts = new int[]{0, 30, 30, 50, 30, 80, 0, 0};
                break;
                
              case 1:
                skillCosts = new int[]{0, 30, 30, 30, 30, 30, 0, 0};
                break;
           
        }
    }

    /**
     * A cost of 1 in slot 0 is not charged, since spendSkillCost skips id 1, but
     * updateSkillAvailability treats it as disabling that slot.
     */
    public final void disableFirstSkill()
    {
        skillCosts[0] = 1;
    }

    /**
     * Restores slot 0 to cost 0 so the first skill is enabled again on the next availability
     * check.
     */
    public final void enableFirstSkill()
    {
        skillCosts[0] = 0;
    }
}
