/*
 * Runs the campaign front end: the main menu, help, about and quit screens, the intro story,
 * mission selection, recruiting a party of up to five heroes, choosing a formation, the per-hero
 * stat and equipment screens, and the save format. One object serves as the Screen for many
 * numbered scenes. GameWindow.changeScene moves between them, and each scene id has a branch in
 * initScene (load images, build panels, wrap text), updateScene (per-frame logic), paint and
 * keyPressed. Most state is static and shared between scenes, notably selectedIndex, textLines,
 * mainPanel and subPanel, so each scene's init must rebuild whatever its paint reads. Hero
 * progress lives in heroData rows, which writeState and readState serialize field by field in a
 * fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene ids handled here: 2 menu, 4 help, 5 about, 6 quit prompt, 8 mission select, 9 hero select,
 * 10 and 18 story and victory dialogs, 11 hero detail, 12, 14 and 15 notices, 13 formation, 16
 * equipment upgrade, 17 sound prompt, 19 intro story and 64 purchase overlay.
 */
public final class CampaignScreen implements Screen {
    /**
     * Set by enter and passed to PurchaseDialog.open when a locked hero is chosen in scene 9.
     */
    public GameWindow host;
    // Main menu items. 游戏帮助 = Game Help.
    public static final String[] menuItems = {"继续游戏", "查看角色", "音效", "游戏帮助", "返回首页", "退出游戏"}; 
    public static final String[] onOffLabels = {"   开", "   关"};
    public static final String[] itemNames = {"还魂丹 X", "会心丹 X", "爽心露 X"};
    /**
     * Rows for scene 13, picked with selectedIndex. BattleScene.formation receives the index plus
     * one, so 1 to 3 name a formation and the 0 set in scene 9 means none.
     */
    private static final String[] formationNames = {"白马阵", "锋箭阵", "鱼鳞阵"};
    // Story intro lines shown at game start.
    private static final String[] storyLines = {
        "治极生乱　乱极入治",
        "东汉末年　持续了二百年之久的太平盛世终于纷乱了",
        "大贤良师张角率领黄巾军在各地起事",
        "一时间生灵涂炭　怨声载道　汉王朝已无力平乱",
        "值此乱世出现了六位无名英雄立志兴复汉室",
        "他们是：",
        "战士：他为战斗而生，有无穷无尽的斗志和对战斗渴望",
        "刺客：黑暗的舞者，为了隐藏身份和追求瞬间的爆击，他不惜长期在黑暗中默默地忍耐。",
        "射手：以敏捷和机智著称，游走在战场边缘，用利箭射向敌人的心脏。",
        "药师：她是爱与生命的象征，战场上药师治疗并保卫着她的同伴们。",
        "道士：四处旅行，不断的锻炼。在游历的过程中，他掌握了一些神秘的能力。",
        "法师：高塔中的法师看起来永远是那么的神秘，他能随心所欲地驾驭大自然的力量",
        "他们协力激战 终于战胜了张角",
        "但是乱世才刚刚开始。。。"
    };
    public static final String[] promptTexts = {
        "请选择武将", "请选择使用该技能的武将", "请选择需要复活的武将", "请选择敌人"
    };
    /**
     * Used two ways. Column 0 names the six upgrade tiers, where the row is the tier and matches
     * token column 19 + tier in heroData. Column 1 names the six equipment slots, where the row is
     * the slot. drawEquipScreen joins a tier name from one row with the slot name from another.
     */
    public static final String[][] equipmentNames = {
        {"护军", "头盔"},
        {"偏将", "胸甲"},
        {"校尉", "手套"},
        {"领军", "护腿"},
        {"将军", "战靴"},
        {"太尉", "束带"}
    };
    public static final String[][] itemDescriptions = {
        {"还魂丹 X 5", "战斗中单体满状态复活"},
        {"会心丹 X 5", "单个角色使用，当前战斗爆击率100%"},
        {"爽心露 X 2", "单个角色使用,使角色本次战斗每回合能量值回满."},
        {"双倍经验", "使角色永久获取经验值加倍"}
    };
    /**
     * Action per menu position, read by onMenuSelect: 10 starts or continues, 3 toggles sound, and
     * 4, 5 and 6 are passed straight to changeScene as the help, about and quit scenes.
     */
    private static final int[] menuCodes = {10, 3, 4, 5, 6};
    /**
     * Shared cursor. It is the menu position in scene 2, the formation row in scene 13 and the
     * tier row in scene 16. Each of those scenes resets it before use, and leave sets it back to
     * 0.
     */
    private static int selectedIndex = 0;
    /**
     * Wrapped text for whichever scene is showing: help, about, the quit prompt, the notices, the
     * current story paragraph or the upgrade info. Each scene's init replaces it, and the paint
     * branches index it without a null check.
     */
    private static String[] textLines = null;
    private Image menuBackground = null;
    private Image menuTextImage = null;
    private Image menuArrow = null;
    private Image textArrow = null;
    /**
     * Number of help lines that fit between the two scroll arrows; computed in initScene case 4.
     */
    private int visibleLines;
    /**
     * Y of the first help line, recentered so the visible block sits in the middle of the
     * 240-pixel screen.
     */
    private int textTop;
    /**
     * Index of the first help line shown. keyPressed keeps it between 0 and textLines.length -
     * visibleLines.
     */
    private int scrollOffset;
    /**
     * Row of menuTextImage drawn for each menu position. paint overwrites the sound entry with row
     * 1 or 2 to show on or off. The image is split into length + 1 = 6 rows.
     */
    private static final int[] menuFrames = {0, 1, 3, 4, 5};
    /**
     * Panel border sprite whose width and height size the dialog panels. It is loaded by scenes 10
     * and 18 or by setupEquipScreen, and scenes 9, 11 and 16 read it without loading it.
     */
    public static Image buttonImage = null;
    /**
     * Once true, the menu's start entry goes straight to scene 10 and skips the story. It is saved
     * and restored with progress.
     */
    public static boolean storyFinished;
    private Image downArrow;
    /**
     * Paragraph of storyLines being typed out. Advanced one step per key press in scene 19.
     */
    private int storyIndex = 0;
    /**
     * Prefix of the current wrapped line revealed so far; rebuilt every frame by updateScene.
     */
    private String typedText;
    /**
     * Characters of textLines[lineIndex] revealed so far.
     */
    private int charIndex;
    /**
     * Wrapped line currently being typed; lines before it are drawn in full.
     */
    private int lineIndex;
    /**
     * Story wrap width. initStory sets it to 256 before first use.
     */
    private int textWidth = 240;
    private int textX;
    private int textY;
    private Image missionBackground = null;
    private Image headImage = null;
    private Image missionTextImage = null;
    private Image missionCursor = null;
    private static DialogBox mainPanel;
    private static DialogBox subPanel;
    private static DialogBox detailPanel;
    private static Image shopBackground = null;
    private static Image heroHeadSheet = null;
    private static Image shopTitle = null;
    private Image controlImage = null;
    private Image confirmImage = null;
    private String[] descriptionLines = null;
    /**
     * Hero under the cursor, 0 to 5. It is the row in heroData and the cell (column i % 3, row i /
     * 3) in the 3-by-2 head sheet.
     */
    public static int selectedHero;
    /**
     * Count of heroes flagged in the party; recomputed by countParty before each limit check.
     */
    public static int partySize;
    /**
     * Job names of the current party members in hero order, rebuilt by countParty.
     */
    private String[] partyNames;
    private static Image textImage = null;
    private static Image arrowImage = null;
    private static Image numberImage = null;
    private static Image handImage = null;
    // Each row: x, y, highlight flag, tile index.
    private static int[][] rowLayout = null;
    /**
     * Experience earned inside the current level, cached by setupHeroSelect for drawHeroDetail.
     */
    private static int levelExp;
    /**
     * Row of rowLayout under the hand in scene 11. Rows 0 to 4 are the five stats, and rows 5 to
     * 10 are equipment slots with slot = cursorIndex - 5.
     */
    public static int cursorIndex;
    /**
     * Skill index for the description panel; reset to 0 on entering scene 11.
     */
    public static int detailIndex;
    /**
     * 0 means idle, 1 moves a point out of the selected stat, 2 moves a point into it. Set on left
     * or right press and cleared on release, so adjustStat repeats once per frame while the key is
     * held.
     */
    public static byte adjustMode;
    /**
     * Equipment slot 0 to 5 being upgraded in scene 16.
     */
    private static int equipSlot;
    /**
     * Tier currently fitted in equipSlot, or -1 when the slot is empty; a tier at or below it
     * cannot be bought.
     */
    private static int equippedLevel;
    private static int tokenCount;
    private static int requiredCount;
    /**
     * Number of missions listed and cycled in scene 8. It starts at 1 and is saved.
     */
    public static int missionCount = 1;
    /**
     * Mission under the cursor. It selects the level floor in GameData.chapterRanges.
     */
    public static int selectedMission;
    public static boolean allUnlocked;
    /**
     * One row per hero. Column 0 is the in-party flag, 1 the unlocked flag, 2 the level and 3
     * total experience. Columns 5 to 9 are the five stats, 10 the unspent skill points, 11 base HP
     * and 12 base armor. Columns 13 to 18 hold the fitted tier per slot (-1 empty), and 19 to 24
     * hold the token counts per tier. Every hero starts at level 1, and hero 0 has 450 base HP
     * against 300 for the others.
     */
    public static int[][] heroData = {
        {0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 450, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0},
        {0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0},
        {0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0},
        {0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0},
        {0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0},
        {0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 300, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Stock of the three consumables, in itemNames order; saved with progress.
     */
    public static int[] itemCounts = {2, 2, 2};
    /**
     * Indexed [slot][tier] as {armor bonus, skill points, tokens of that tier required}. For
     * example, tier 2 of any slot gives armor +28 and 30 points for 3 tokens.
     */
    public static final int[][][] upgradeCosts = {
        {{8, 10, 3}, {18, 20, 3}, {28, 30, 3}, {38, 40, 3}, {58, 50, 3}, {88, 60, 3}},
        {{8, 10, 3}, {18, 20, 3}, {28, 30, 3}, {38, 40, 3}, {58, 50, 3}, {88, 60, 3}},
        {{8, 10, 3}, {18, 20, 3}, {28, 30, 3}, {38, 40, 3}, {58, 50, 3}, {88, 60, 3}},
        {{8, 10, 3}, {18, 20, 3}, {28, 30, 3}, {38, 40, 3}, {58, 50, 3}, {88, 60, 3}},
        {{8, 10, 3}, {18, 20, 3}, {28, 30, 3}, {38, 40, 3}, {58, 50, 3}, {88, 60, 3}},
        {{8, 10, 3}, {18, 20, 3}, {28, 30, 3}, {38, 40, 3}, {58, 50, 3}, {88, 60, 3}}
    };

    /**
     * Keeps the window for later calls, then jumps straight to the requested scene, which triggers
     * that scene's initScene branch.
     */
    public final void enter(GameWindow host, int sceneId) {
        this.host = host;
        GameWindow.changeScene(sceneId);
    }

    /**
     * Wraps one story paragraph at 256 pixels and resets the typewriter to its start. textX = (320
     * - 256) >> 1 = 32, because shift binds looser than minus. textY leaves five font heights at
     * the bottom: with a 16-pixel font it is 240 - 80 = 160, giving a four-line box plus room for
     * the blinking arrow.
     */
    private void initStory() {
        charIndex = 0;
        lineIndex = 0;
        textWidth = 256;
        textLines = GameUtil.wrapText(Platform.getFont(), storyLines[storyIndex], textWidth);
        textX = 320 - textWidth >> 1;
        textY = 240 - 4 * Platform.getFont().getHeight() - Platform.getFont().getHeight();
    }

    /**
     * Called on every scene change. Images are loaded only when null, so returning to a scene
     * reuses them until leave or a release helper clears them.
     */
    public final void initScene(int sceneId) {
        switch (sceneId) {
            case 2:
                GameWindow.playSound(0, -1);
                // Entering the menu clears every party flag, so a fresh party is picked before
                // each mission.
                for (int i = 0; i < heroData.length; i++) {
                    if (heroData[i][0] == 1) {
                        heroData[i][0] = 0;
                    }
                }
                selectedHero = 0;
                if (menuBackground == null) {
                    menuBackground = GameUtil.loadSprite("menuback");
                }
                if (menuArrow == null) {
                    menuArrow = GameUtil.loadSprite("menu_arrow");
                }
                if (textArrow == null) {
                    textArrow = GameUtil.loadSprite("txt_arrow");
                }
                if (menuTextImage == null) {
                    menuTextImage = GameUtil.loadSprite("menutxt");
                }
                break;
            case 3:
                break;
            case 4:
                scrollOffset = 0;
                mainPanel = null;
                textLines = null;
                // The help panel covers the whole 320x240 screen. It relies on textArrow loaded by
                // the menu scene, which is the only shown route here.
                mainPanel = new DialogBox(320, 240);
                textTop = Platform.getFont().getHeight() * 2;
                // Fits lines between a top and bottom margin of two font heights plus an arrow
                // height. With a 16-pixel font and a 10-pixel arrow this gives (240 - 20 - 64) /
                // 16 = 9 lines, and textTop = (240 - 144) / 2 = 48.
                visibleLines = (240 - textArrow.getHeight() * 2 - textTop * 2) / Platform.getFont().getHeight();
                textTop = (240 - visibleLines * Platform.getFont().getHeight()) / 2;
                textLines = GameUtil.wrapText(Platform.getFont(), "角色共分两类：物理职业(战士、刺客、射手)和法系职业(医师、道士、法师)。*每个角色都有五种属性：力量、敏捷、耐力、智力、精神，通过升级和装备获得技能点数，由玩家自行分配。*组够5人可以设置阵型：白马阵(提高法力恢复速度)、鱼鳞阵(防御提高)、锋箭阵(攻击力提高)。*力量提高物理职业的攻击力，智力提高法系职业攻击力和治疗效果，敏捷提高所有角色的爆击几率，耐力提高所有角色的生命上限，精神提高所有角色能量回复速度。*攻击和治疗都会产生仇恨，敌人会攻击仇恨最高的角色，控制好仇恨是游戏的关键。**战士有护甲和血量加成，攻击造成的仇恨也有加成，配合特有技能，非常适合做肉盾。技能：盾击，击晕目标；嘲讽，增加仇恨；践踏，群体攻击。*药师是唯一可以战斗中为队友治疗的职业，难度高的战斗必带的角色。*刺客技能：闷棍，击晕目标；影遁，隐蔽起来；影袭，偷袭敌人；胆怯，降低仇恨；缴械，降低敌人伤害。*射手技能：狡辩，制定目标转移仇恨；*道士技能：奴役，锁住敌人；牺牲，主动失血，提高攻击力；转移，指定目标替自己承受伤害。*法师技能：刺骨，目标所受伤害提高；变形，将敌人变形，动弹不得；", 256);
                break;
            case 5:
                mainPanel = null;
                textLines = null;
                mainPanel = new DialogBox(320, 240);
                textLines = GameUtil.wrapText(Platform.getFont(), "示例工作室*侠义三国 Ver 1.0*Copyright(c)2010 示例工作室", 256);
                break;
            case 6:
                mainPanel = null;
                textLines = null;
                mainPanel = new DialogBox(256, 60);
                textLines = GameUtil.wrapText(Platform.getFont(), "您确定退出游戏吗?", 256);
                break;
            case 8:
                // With everything unlocked the cursor starts at the first mission; otherwise it
                // starts at the newest, missionCount - 1.
                selectedMission = allUnlocked ? 0 : missionCount - 1;
                headImage = null;
                mainPanel = null;
                if (missionBackground == null) {
                    missionBackground = GameUtil.loadSprite("selectmission");
                }
                if (missionTextImage == null) {
                    missionTextImage = GameUtil.loadSprite("missiontxt");
                }
                if (missionCursor == null) {
                    missionCursor = GameUtil.loadSprite("missioncontrol");
                }
                break;
            case 9:
                mainPanel = null;
                subPanel = null;
                if (shopBackground == null) {
                    shopBackground = GameUtil.loadSprite("sh_back");
                }
                if (heroHeadSheet == null) {
                    heroHeadSheet = GameUtil.loadSprite("herohead");
                }
                if (controlImage == null) {
                    controlImage = GameUtil.loadSprite("control");
                }

                if (confirmImage == null) {
                    confirmImage = GameUtil.loadSprite("confirm");
                }

                if (shopTitle == null) {
                    shopTitle = GameUtil.loadSprite("sh_title");
                }
                BattleScene.formation = 0;
                // Room for one description line plus two thirds of the border sprite.
                mainPanel = new DialogBox(308, 1 * Platform.getFont().getHeight() + buttonImage.getWidth() * 2 / 3);
                updateDescription();
                GameWindow.playSound(1, -1);
                break;
            case 10:
            case 18:
                if (missionBackground == null) {
                    missionBackground = GameUtil.loadSprite("selectmission");
                }
                if (headImage == null) {
                    headImage = GameUtil.loadSprite("head");
                }
                if (missionTextImage == null) {
                    missionTextImage = GameUtil.loadSprite("missiontxt");
                }
                if (missionCursor == null) {
                    missionCursor = GameUtil.loadSprite("missioncontrol");
                }
                if (buttonImage == null) {
                    buttonImage = GameUtil.loadSprite("cb");
                }
                // Story dialog to show: index missionCount when all missions are unlocked, else
                // missionCount - 1, the newest unlocked one.
                int missionIndex = allUnlocked ? missionCount : missionCount - 1;
                if (sceneId == 18) {
                    GameWindow.playSound(0, -1);
                    mainPanel = new DialogBox(GameData.victoryMessage, 320,
                            Platform.getFont().getHeight() * 2 + buttonImage.getHeight() * 2 / 3);
                } else {
                    mainPanel = new DialogBox(GameData.storyDialogs[missionIndex], 320,
                            Platform.getFont().getHeight() * 2 + buttonImage.getHeight() * 2 / 3);
                }
                selectedMission = allUnlocked ? 0 : missionCount - 1;
                break;
            case 11:
                setupHeroSelect();
                break;
            case 12:
                subPanel = null;
                textLines = null;
                // Names the selected hero's job in a "level too low, pick someone else" notice,
                // wrapped narrower than the 256-pixel panel so it keeps a margin.
                textLines = GameUtil.wrapText(Platform.getFont(), GameData.jobNames[selectedHero] + "级别还不够，请选其他人吧。*按任意键继续", 192);
                // Panel height is the wrapped line count plus two lines of padding.
                subPanel = new DialogBox(256, (textLines.length + 2) * Platform.getFont().getHeight());
                break;
            case 13:
                subPanel = null;
                // Sized for the three formation rows plus padding. The cursor resets to the first
                // formation.
                subPanel = new DialogBox(256, (formationNames.length + 2) * Platform.getFont().getHeight());
                selectedIndex = 0;
                break;
            case 14:
                mainPanel = null;
                textLines = null;
                // Shown when no hero meets the chosen mission's level floor; any key returns to
                // mission select.
                textLines = GameUtil.wrapText(Platform.getFont(), "您的部将级别都还不够，还是先到低级别的战场锻炼一下吧。*（按任意键继续）", 192);
                mainPanel = new DialogBox(256, (textLines.length + 2) * Platform.getFont().getHeight());
                break;
            case 15:
                subPanel = null;
                textLines = null;
                // Shown when a sixth hero is picked; any key returns to scene 9.
                textLines = GameUtil.wrapText(Platform.getFont(), "最多就能选择五个角色!!*按任意键继续", 192);
                subPanel = new DialogBox(256, (textLines.length + 2) * Platform.getFont().getHeight());
                break;

            case 16:

                setupEquipScreen();
                break;
            case 17:
                // Sound setup prompt: single-player mode, load sound data and set full volume
                // before asking whether to enable sound.
                GameWindow.setMultiPlayer(false);
                GameWindow.loadSounds();
                GameWindow.setVolume(100);
                break;
            case 19:
                textLines = null;
                // Story starts from the current storyIndex, which keyPressed resets to 0 after the
                // last paragraph.
                initStory();
                if (heroHeadSheet == null) {
                    heroHeadSheet = GameUtil.loadSprite("herohead");
                }
                if (downArrow == null) {
                    downArrow = GameUtil.loadSprite("down");
                }

                break;

        }

    }

    /**
     * Prepares scene 16 for the slot under cursorIndex, which must be 5 to 10. It drops the
     * detail-screen sprites; returning with the right soft key re-runs setupHeroSelect, which
     * reloads them. The description, panel sizes and starting token figures all derive from
     * equipSlot and tier 0.
     */
    public static void setupEquipScreen() {

        mainPanel = null;
        subPanel = null;

        textLines = null;
        heroHeadSheet = null;
        shopTitle = null;
        textImage = null;
        arrowImage = null;
        numberImage = null;
        handImage = null;
        equipSlot = cursorIndex - 5;
        selectedIndex = 0;
        if (buttonImage == null) {
            buttonImage = GameUtil.loadSprite("cb");
        }
        mainPanel = new DialogBox(304,
                equipmentNames.length * Platform.getFont().getHeight() + buttonImage.getHeight() * 2 / 3);
        subPanel = new DialogBox(304, 2 * Platform.getFont().getHeight() + buttonImage.getHeight() * 2 / 3);
        // Describes the tier at selectedIndex as armor bonus, skill points and the number of that
        // tier's tokens needed. The same string is rebuilt in handleEquipKey whenever the row
        // changes.
        textLines = GameUtil.wrapText(Platform.getFont(), "功能:(护甲+" + upgradeCosts[equipSlot][selectedIndex][0] + ", 技能点" + upgradeCosts[equipSlot][selectedIndex][1] + ")需求:" + upgradeCosts[equipSlot][selectedIndex][2] + "个" + equipmentNames[selectedIndex][0] + "令牌", subPanel.boxWidth - buttonImage.getWidth() * 2 / 3);

        if (shopBackground == null) {
            shopBackground = GameUtil.loadSprite("sh_back");
        }
        // Column 13 + slot holds the fitted tier, -1 meaning empty.
        equippedLevel = heroData[selectedHero][13 + equipSlot];
        int equipIndex = 0;
        // selectedIndex was just reset to 0, so equipIndex is 0 for an empty slot and 1 otherwise.
        // handleEquipKey recomputes both counts from the chosen row on confirm.
        if (equippedLevel == -1 && selectedIndex == 0) {
            equipIndex = 0;
        } else {
            equipIndex = selectedIndex + 1;
        }
        if (equipIndex > 5) {
            equipIndex = 5;
        }
        tokenCount = heroData[selectedHero][19 + equipIndex];
        requiredCount = upgradeCosts[equipSlot][equipIndex][2];
    }

    /**
     * Prepares scene 11 for selectedHero. It loads the detail sprites, sizes the two panels from
     * tile heights, and fills rowLayout with x, y, highlight flag and tile index for 11 rows. Rows
     * 0 to 4 are the stats; rows 5 to 10 are equipment slots in left/right pairs. detailIndex is
     * reset, and cursorIndex keeps the value the caller set.
     */
    public static void setupHeroSelect() {
        adjustMode = 0;
        mainPanel = null;
        subPanel = null;
        detailPanel = null;
        if (shopBackground == null) {
            shopBackground = GameUtil.loadSprite("sh_back");
        }
        if (heroHeadSheet == null) {
            heroHeadSheet = GameUtil.loadSprite("herohead");
        }
        if (shopTitle == null) {
            shopTitle = GameUtil.loadSprite("sh_title");
        }

        if (textImage == null) {
            textImage = GameUtil.loadSprite("txt");
        }
        if (arrowImage == null) {
            arrowImage = GameUtil.loadSprite("txtarrow");
        }
        if (numberImage == null) {
            numberImage = GameUtil.loadSprite("txtnum");
        }
        if (handImage == null) {
            handImage = GameUtil.loadSprite("txthand");
        }
        // Cached once on entry; it is not refreshed while the screen stays open.
        levelExp = calcLevelExp((byte) selectedHero);
        int spriteHeight = heroHeadSheet.getHeight() / 2;
        // Head cell height plus two tile heights; tile 0's rectangle height is the row unit
        // throughout.
        int mainHeight = spriteHeight + 2 * GameData.tileRects[0][3];
        mainPanel = new DialogBox(304, mainHeight + buttonImage.getHeight() * 2 / 3);
        subPanel = new DialogBox(304, 4 * GameData.tileRects[0][3] + buttonImage.getHeight() * 2 / 3);
        rowLayout = null;
        rowLayout = new int[11][4];
        int yOffset = GameData.tileRects[0][3];
        // Five stat rows centered at x 160, spaced one and a half tile heights apart below the
        // title.
        for (int i = 0; i < 5; i++) {
            rowLayout[i][0] = 160;
            rowLayout[i][1] = 5 + (shopTitle.getHeight() >> 1) + buttonImage.getHeight() / 3 - 2
                    + i * (yOffset + GameData.tileRects[0][3] / 2);
        }
        // Marks the cursor row so its arrows pulse. The flag is only read for rows 0 to 4 in
        // drawHeroDetail.
        rowLayout[cursorIndex][2] = 1;
        // Sprite tile from GameData.tileRects drawn as each row's label.
        rowLayout[0][3] = 0;
        rowLayout[1][3] = 1;
        rowLayout[2][3] = 2;
        rowLayout[3][3] = 3;
        rowLayout[4][3] = 22;
        rowLayout[5][3] = 16;
        rowLayout[6][3] = 17;
        rowLayout[7][3] = 18;
        rowLayout[8][3] = 19;
        rowLayout[9][3] = 20;
        rowLayout[10][3] = 21;
        // Equipment rows start one tile height below the main panel. Each pass gives a left/right
        // pair (5 and 6, 7 and 8, 9 and 10) the same y, then steps down one tile height.
        int arrowY = (shopTitle.getHeight() >> 1) + mainPanel.boxHeight + 3 + buttonImage.getHeight() / 3 + yOffset;
        for (int i = 5; i < 11; i += 2) {
            rowLayout[i + 1][1] = arrowY;
            rowLayout[i][1] = arrowY;
            arrowY += yOffset;
        }
        // Left column sits just inside the sub-panel border after the hand sprite. The right
        // column is inset from the right border by the hand plus five widths of tile 18, which
        // leaves room for the label.
        int leftArrowX = (320 - subPanel.boxWidth) / 2 + buttonImage.getWidth() / 3 - 3 + handImage.getWidth();
        int rightArrowX = (320 + subPanel.boxWidth) / 2 - (buttonImage.getHeight() / 3 - 2)
                - handImage.getWidth() - GameData.tileRects[18][2] * 5;
        rowLayout[9][0] = leftArrowX;
        rowLayout[7][0] = leftArrowX;
        rowLayout[5][0] = leftArrowX;
        rowLayout[10][0] = rightArrowX;
        rowLayout[8][0] = rightArrowX;
        rowLayout[6][0] = rightArrowX;
        detailIndex = 0;
        textLines = null;
    }

    /**
     * Draws an image as two halves pulled apart. The left half is right-anchored at x and the
     * right half left-anchored at x + spacing, each pushed out by a gap. With pulse on, the gap is
     * 7 for frames 0 to 9 of every 18 and 2 otherwise, so the pair throbs; without pulse it stays
     * at 2.
     */
    private static void drawSplitImage(Graphics g, Image img, int x, int y, int spacing, int anchor, boolean pulse) {
        int pulseOffset = 2;
        if (pulse && GameWindow.frameCounter % 18 <= 9) {
            pulseOffset = 7;
        }

        // 8 and 4 are the Graphics RIGHT and LEFT anchor bits, combined with the caller's vertical
        // anchor.
        GameUtil.drawImageClipped(g, img, 0, 0, img.getWidth() >> 1, img.getHeight(), x - pulseOffset, y, 8 | anchor);
        GameUtil.drawImageClipped(g, img, img.getWidth() >> 1, 0, img.getWidth() >> 1, img.getHeight(), spacing + x + pulseOffset, y, 4 | anchor);
    }

    /**
     * Per-frame logic. Only the hero detail scene and the story scene do anything.
     */
    public final void updateScene(int sceneId) {
        switch (sceneId) {
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 11:
                // Applies the held left/right adjustment once per frame.
                adjustStat();
                break;
            case 19:
                // Typewriter: one character every second frame. When a line is complete, move to
                // the next and start it empty. On the last line it simply stops, and a key press
                // advances the paragraph.
                if (charIndex < textLines[lineIndex].length()) {
                    if (GameWindow.frameCounter % 2 == 0) {
                        charIndex++;
                    }
                } else if (lineIndex < textLines.length - 1) {
                    lineIndex++;
                    charIndex = 0;
                }
                // Rebuilt every frame so paint always draws the revealed prefix of the current
                // line.
                if (textLines[lineIndex] != null) {
                    typedText = textLines[lineIndex].substring(0, charIndex);
                }
                break;
        }
    }

    /**
     * Paints scene 9 and serves as the backdrop for the notice, formation and purchase overlays.
     * It draws the 3-by-2 head grid, a tick on unlocked party members, the cursor frame, a level
     * or hire status label, and the wrapped job description.
     */
    private void drawHeroSelect(Graphics graphics) {
        GameUtil.drawImageClipped(graphics, shopBackground, 0, 0, shopBackground.getWidth(), shopBackground.getHeight(), 0, 0, 20);
        GameUtil.drawImageClipped(graphics, shopTitle, 0, 0, shopTitle.getWidth(), shopTitle.getHeight() >> 1, 160, 5, 17);
        // Equal to (320 - width) >> 1, centering the sheet; shift binds looser than minus.
        int headX = 320 - heroHeadSheet.getWidth() >> 1;
        int headY = 5 + ((shopTitle.getHeight() >> 1) + 3);
        int cellWidth = heroHeadSheet.getWidth() / 3;
        int cellHeight = heroHeadSheet.getHeight() / 2;
        GameUtil.drawImageClipped(graphics, heroHeadSheet, 0, 0, heroHeadSheet.getWidth(), heroHeadSheet.getHeight(), headX, headY, 20);
        for (int i = 0; i < GameData.jobNames.length; i++) {
            // Mark unlocked heroes that are in the party.
            if (heroData[i][1] == 1 && heroData[i][0] == 1) {
                // Tick is anchored bottom-right at the cell's last pixel: for hero 4 that is
                // column 1, row 1.
                int markX = headX + i % 3 * cellWidth + cellWidth - 1;
                int markY = headY + i / 3 * cellHeight + cellHeight - 1;
                GameUtil.drawImageClipped(graphics, confirmImage, 0, 0, confirmImage.getWidth(), confirmImage.getHeight(), markX, markY, 40);
            }
        }
        GameUtil.drawImageClipped(graphics, controlImage, 0, 0, controlImage.getWidth(), controlImage.getHeight(),
                headX + selectedHero % 3 * cellWidth, headY + selectedHero / 3 * cellHeight, 0);
        int labelY = headY + heroHeadSheet.getHeight();
        StringBuffer buffer = new StringBuffer();
        // Unlocked heroes show their level and a hint that the star key opens details; locked ones
        // show the first hire status text.
        buffer.append(heroData[selectedHero][1] == 1
                ? "级别:" + heroData[selectedHero][2] + "(*键查看详情)" : GameData.hireStatusNames[0]);
        GameUtil.drawOutlinedText(graphics, buffer.toString(), Platform.getFont(), 160, labelY, 16711680, 0, 17);
        int panelY = labelY + Platform.getFont().getHeight();
        int panelX = 320 - mainPanel.boxWidth >> 1;
        mainPanel.paintFrame(graphics, panelX, panelY);
        // Vertically centers one line in the panel, assuming the description wraps to one line.
        int lineY = panelY + (mainPanel.boxHeight - 1 * Platform.getFont().getHeight() >> 1);
        for (int i = 0; i < descriptionLines.length; i++) {
            GameUtil.drawOutlinedText(graphics, descriptionLines[i], Platform.getFont(), 160, lineY + i * Platform.getFont().getHeight(), 16777215, 0, 17);
        }
    }

    /**
     * Draws the current scene. The first switch lays a shared background behind the menu-style
     * scenes; the second draws scene content. The dialog branches for scenes 10 and 18 also change
     * scene once their dialog reports finished, so those transitions happen during painting.
     */
    public final void paint(Graphics graphics, int sceneId) {
        switch (sceneId) {
            case 2:
            case 3:
            case 6:
                // Background is top-centered at x 160.
                GameUtil.drawImageClipped(graphics, menuBackground, 0, 0, menuBackground.getWidth(), menuBackground.getHeight(), 160, 0, 17);
                break;
            default:
                break;
        }
        switch (sceneId) {
            case 2: {
                // The sound entry shows its on/off frame.
                if (menuCodes[selectedIndex] == 3) {
                    if (GameWindow.isSoundEnabled()) {
                        menuFrames[selectedIndex] = 1;
                    } else {
                        menuFrames[selectedIndex] = 2;
                    }
                }
                int itemY = 240 - Platform.getFont().getHeight();
                // Six equal rows in the menu text image, one more than the menu positions.
                int frameHeight = menuTextImage.getHeight() / (menuFrames.length + 1);
                GameUtil.drawImageClipped(graphics, menuTextImage, 0, frameHeight * menuFrames[selectedIndex], menuTextImage.getWidth(), frameHeight, 160, itemY, 33);
                // Arrow halves bracket the menu text, pulsing, vertically centered on the item.
                drawSplitImage(graphics, menuArrow, 320 - menuTextImage.getWidth() >> 1, itemY - frameHeight / 2, menuTextImage.getWidth(), 2, true);
                return;
            }
            case 4:
                mainPanel.paintFrame(graphics, 0, 0);
                GameUtil.drawOutlinedText(graphics, "==操作说明==", Platform.getFont(), 160, Platform.getFont().getHeight() * 2, 16777215, 0, 33);
                // Draws visibleLines lines from scrollOffset. The up arrow shows only when
                // scrolled down, and the down arrow only while more lines remain below.
                for (int i = 0; i < visibleLines; i++) {
                    GameUtil.drawOutlinedText(graphics, textLines[scrollOffset + i], Platform.getFont(), 160, textTop + i * Platform.getFont().getHeight(), 16777215, 0, 17);
                }
                if (scrollOffset > 0) {
                    GameUtil.drawImageClipped(graphics, textArrow, 0, 0, textArrow.getWidth() >> 1, textArrow.getHeight(), 160, textTop, 33);
                }
                if (scrollOffset < textLines.length - visibleLines) {
                    GameUtil.drawImageClipped(graphics, textArrow, textArrow.getWidth() >> 1, 0, textArrow.getWidth() >> 1, textArrow.getHeight(), 160,
                            textTop + visibleLines * Platform.getFont().getHeight(), 17);
                }
                GameWindow.drawSoftKeys(graphics, (byte) -1, (byte) 3);
                return;
            case 5: {
                mainPanel.paintFrame(graphics, 0, 0);
                // Centers the about text vertically, then shifts it down one line to clear the
                // heading.
                int lineY = (240 - textLines.length * Platform.getFont().getHeight()) / 2 + Platform.getFont().getHeight();
                GameUtil.drawOutlinedText(graphics, "==游戏关于==", Platform.getFont(), 160, 48, 16777215, 0, 17);
                for (int i = 0; i < textLines.length; i++) {
                    GameUtil.drawOutlinedText(graphics, textLines[i], Platform.getFont(), 160, lineY + i * Platform.getFont().getHeight(), 16777215, 0, 17);
                }
                GameWindow.drawSoftKeys(graphics, (byte) -1, (byte) 3);
                return;
            }
            case 6: {
                mainPanel.paintFrame(graphics, 320 - mainPanel.boxWidth >> 1, 240 - mainPanel.boxHeight >> 1);
                // Centers the prompt block vertically in the screen.
                int lineY = 240 - textLines.length * Platform.getFont().getHeight() >> 1;
                for (int i = 0; i < textLines.length; i++) {
                    GameUtil.drawOutlinedText(graphics, textLines[i], Platform.getFont(), 160, lineY + i * Platform.getFont().getHeight(), 16777215, 0, 17);
                }
                GameWindow.drawSoftKeys(graphics, (byte) 0, (byte) 1);
                return;
            }
            case 8:
            case 10:
            case 14:
            case 18:
                GameUtil.drawImageClipped(graphics, missionBackground, 0, 0, missionBackground.getWidth(), missionBackground.getHeight(), 0, 0, 20);
                if (sceneId == 8) {
                    GameUtil.drawOutlinedText(graphics, "选择关卡", Platform.getFont(), 160, Platform.getFont().getHeight(), 16777215, 0, 17);
                }
                // One strip of missionTextImage per unlocked mission, at the positions from
                // GameData. The image holds six strips.
                for (int i = 0; i < missionCount; i++) {
                    GameUtil.drawImageClipped(graphics, missionTextImage, 0, missionTextImage.getHeight() / 6 * i, missionTextImage.getWidth(), missionTextImage.getHeight() / 6,
                            GameData.missionPositions[i][0], GameData.missionPositions[i][1], 20);
                    if (selectedMission == i) {
                        GameUtil.drawImageClipped(graphics, missionCursor, 0, 0, missionCursor.getWidth(), missionCursor.getHeight(),
                                GameData.missionPositions[i][0] + missionTextImage.getWidth() / 2,
                                GameData.missionPositions[i][1] + missionTextImage.getHeight() / 6 / 2, 17);
                    }
                }
                // State 4 means the story dialog has finished, so mission select opens. State 3
                // adds the speaker portrait above the dialog, which is pinned to the bottom edge.
                if (sceneId == 10) {
                    if (mainPanel != null) {
                        if (mainPanel.state == 4) {
                            GameWindow.changeScene(8);
                            return;
                        }
                        if (mainPanel.state == 3) {
                            GameUtil.drawImageClipped(graphics, headImage, 0, 0, headImage.getWidth(), headImage.getHeight(), 0, 240 - mainPanel.targetHeight * 4 / 5, 36);
                        }
                        mainPanel.paint(graphics, 0, 240 - mainPanel.targetHeight);
                        return;
                    }
                    break;
                }
                // After the victory dialog ends, the mission story dialog follows.
                if (sceneId == 18) {
                    if (mainPanel != null) {
                        if (mainPanel.state == 4) {
                            GameWindow.changeScene(10);
                            return;
                        }
                        if (mainPanel.state == 3) {
                            GameUtil.drawImageClipped(graphics, headImage, 0, 0, headImage.getWidth(), headImage.getHeight(), 0, 240 - mainPanel.targetHeight * 4 / 5, 36);
                        }
                        mainPanel.paint(graphics, 0, 240 - mainPanel.targetHeight);
                        return;
                    }
                    break;
                }
                if (sceneId == 14) {
                    if (mainPanel != null) {
                        mainPanel.paintFrame(graphics, 320 - mainPanel.boxWidth >> 1, 240 - mainPanel.boxHeight >> 1);
                    }
                    // Notice text is centered on screen over the mission map.
                    int lineY = 240 - textLines.length * Platform.getFont().getHeight() >> 1;
                    for (int i = 0; i < textLines.length; i++) {
                        GameUtil.drawOutlinedText(graphics, textLines[i], Platform.getFont(), 160, lineY + i * Platform.getFont().getHeight(), 16777215, 0, 17);
                    }
                    return;
                }
                GameWindow.drawSoftKeys(graphics, (byte) 0, (byte) 3);
                return;
            case 9:
            case 12:
            case 13:
            case 15:
                drawHeroSelect(graphics);
                // Scenes 12 and 15 overlay a notice; scene 13 overlays the formation list with the
                // chosen row in red.
                if (12 != sceneId && 15 != sceneId) {
                    if (13 == sceneId) {
                        if (subPanel != null) {
                            subPanel.paintFrame(graphics, 320 - subPanel.boxWidth >> 1, 240 - subPanel.boxHeight >> 1);
                        }
                        int lineY = 240 - formationNames.length * Platform.getFont().getHeight() >> 1;
                        for (int i = 0; i < formationNames.length; i++) {
                            int color = 16777215;
                            if (selectedIndex == i) {
                                color = 16711680;
                            }
                            GameUtil.drawOutlinedText(graphics, formationNames[i], Platform.getFont(), 160, lineY + i * Platform.getFont().getHeight(), color, 0, 17);
                        }
                    }
                } else {
                    if (subPanel != null) {
                        subPanel.paintFrame(graphics, 320 - subPanel.boxWidth >> 1, 240 - subPanel.boxHeight >> 1);
                    }
                    int lineY = 240 - textLines.length * Platform.getFont().getHeight() >> 1;
                    for (int i = 0; i < textLines.length; i++) {
                        GameUtil.drawOutlinedText(graphics, textLines[i], Platform.getFont(), 160, lineY + i * Platform.getFont().getHeight(), 16777215, 0, 17);
                    }
                }
                // Left label depends on whether the hero under the cursor is in the party; right
                // label depends on whether any hero is.
                if (9 == sceneId) {
                    if (heroData[selectedHero][0] == 0) {
                        if (hasPartyMember()) {
                            GameWindow.drawSoftKeys(graphics, (byte) 2, (byte) 4);
                            return;
                        }
                        GameWindow.drawSoftKeys(graphics, (byte) 2, (byte) 3);
                        return;
                    }
                    if (hasPartyMember()) {
                        GameWindow.drawSoftKeys(graphics, (byte) 1, (byte) 4);
                        return;
                    }
                    GameWindow.drawSoftKeys(graphics, (byte) 1, (byte) 3);
                    return;
                }
                if (13 == sceneId) {
                    GameWindow.drawSoftKeys(graphics, (byte) 0, (byte) -1);
                    return;
                }
                break;
            case 11:
                drawHeroDetail(graphics);
                return;
            case 16:
                drawEquipScreen(graphics);
                return;
            case 17:
                GameUtil.drawOutlinedText(graphics, "是否开启声音?", Platform.getFont(), 160, 120, 16777215, 0, 33);
                GameUtil.drawOutlinedText(graphics, "是", Platform.getFont(), 0, 240, 16777215, 0, 36);
                GameUtil.drawOutlinedText(graphics, "否", Platform.getFont(), 320, 240, 16777215, 0, 40);
                return;
            case 19: {
                // Story lines 6 to 11 introduce one hero each.
                if (storyIndex >= 6 && storyIndex <= 11) {
                    int cellWidth = heroHeadSheet.getWidth() / 3;
                    int cellHeight = heroHeadSheet.getHeight() / 2;
                    int hero = storyIndex - 6;
                    GameUtil.drawImageClipped(graphics, heroHeadSheet, cellWidth * (hero % 3), cellHeight * (hero / 3), cellWidth, cellHeight, 160, 120, 33);
                }
                int boxWidth = textWidth + 8;
                int boxHeight = 4 * Platform.getFont().getHeight() + 4;
                GameUtil.drawRectColor(graphics, 16777215, 320 - boxWidth >> 1, textY - 2, boxWidth, boxHeight);
                int firstLine = lineIndex >= 4 ? lineIndex - 4 + 1 : 0;
                for (int line = firstLine; line < lineIndex + 1; line++) {
                    if (line == lineIndex) {
                        if (typedText != null) {
                            GameUtil.drawOutlinedText(graphics, typedText, Platform.getFont(), textX, textY + (line - firstLine) * Platform.getFont().getHeight(), 16777215, 0, 20);
                        }
                    } else {
                        GameUtil.drawOutlinedText(graphics, textLines[line], Platform.getFont(), textX, textY + (line - firstLine) * Platform.getFont().getHeight(), 16777215, 0, 20);
                    }
                }
                // Blinking prompt arrow: visible for 10 frames of every 20, under the text box.
                if (GameWindow.frameCounter % 20 < 10) {
                    GameUtil.drawImageClipped(graphics, downArrow, 0, 0, downArrow.getWidth(), downArrow.getHeight(), 160,
                            textY - 2 + 4 * Platform.getFont().getHeight() + 4, 33);
                    return;
                }
                break;
            }
            case 64:
                drawHeroSelect(graphics);
                PurchaseDialog.paint(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * True when at least one hero has the in-party flag.
     */
    private static boolean hasPartyMember() {
        for (int i = 0; i < heroData.length; i++) {
            if (heroData[i][0] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paints scene 16. It shows the six tiers for the current slot, a highlight bar behind the
     * selected tier, and the wrapped info or result message in the panel below.
     */
    public static void drawEquipScreen(Graphics graphics) {
        GameUtil.drawImageClipped(graphics, shopBackground, 0, 0, shopBackground.getWidth(), shopBackground.getHeight(), 0, 0, 20);
        int titleY = Platform.getFont().getHeight() / 2;
        GameUtil.drawOutlinedText(graphics, "装备升级", Platform.getFont(), 160, titleY, 16777215, 0, 17);
        int panelY = titleY + Platform.getFont().getHeight();
        mainPanel.paintFrame(graphics, 320 - mainPanel.boxWidth >> 1, panelY);
        int listY = panelY + buttonImage.getHeight() * 1 / 3;
        int highlightWidth = mainPanel.boxWidth * 4 / 5;
        graphics.setColor(9418307);
        // Highlight bar is four fifths of the panel width, placed on the selected tier's row.
        graphics.fillRect(320 - highlightWidth >> 1, listY + selectedIndex * Platform.getFont().getHeight(), highlightWidth, Platform.getFont().getHeight());
        int infoY = panelY + (mainPanel.boxHeight + Platform.getFont().getHeight() / 2);
        subPanel.paintFrame(graphics, 320 - subPanel.boxWidth >> 1, infoY);
        int infoTextY = infoY + (subPanel.boxHeight - textLines.length * Platform.getFont().getHeight()) / 2;
        for (int i = 0; i < equipmentNames.length; i++) {
            // Grey: already reached, green: enough tokens, red: not enough tokens.
            int color;
            // Tiers up to the fitted one are grey, tiers the hero has enough tokens for are green,
            // the rest red. Tokens for tier i sit in column 19 + i.
            if (i <= equippedLevel) {
                color = 8421504;
            } else if (heroData[selectedHero][19 + i] >= upgradeCosts[equipSlot][i][2]) {
                color = 65280;
            } else {
                color = 16711680;
            }
            GameUtil.drawOutlinedText(graphics, equipmentNames[i][0] + equipmentNames[equipSlot][1], Platform.getFont(), 160,
                    listY + i * Platform.getFont().getHeight(), color, 0, 17);
        }
        for (int i = 0; i < textLines.length; i++) {
            GameUtil.drawOutlinedText(graphics, textLines[i], Platform.getFont(), 160, infoTextY + i * Platform.getFont().getHeight(), 16777215, 0, 17);
        }
        GameWindow.drawSoftKeys(graphics, (byte) 9, (byte) 3);
    }

    /**
     * Experience beyond the start of the current level: total experience minus the thresholds of
     * every completed level. With level 2, thresholds 100 and 200, and 350 total, it returns 50.
     */
    private static int calcLevelExp(byte hero) {
        int level = heroData[hero][2];
        int spent = 0;
        for (int i = 0; i < level; i++) {
            spent += GameData.expThresholds[i];
        }
        return heroData[hero][3] - spent;
    }

    /**
     * Paints scene 11: head and level, skill points, experience within the level against the next
     * threshold, HP and armor, and the bonuses of the equipment slot under the cursor. It then
     * draws each rowLayout row, with arrows and values for stats and tier and slot tiles for
     * fitted equipment, and the hand at cursorIndex. Numbers come from a 12-cell glyph strip, so a
     * glyph is width / 12 pixels wide.
     */
    public static void drawHeroDetail(Graphics graphics) {
        GameUtil.drawImageClipped(graphics, shopBackground, 0, 0, shopBackground.getWidth(), shopBackground.getHeight(), 0, 0, 20);
        int cellWidth = heroHeadSheet.getWidth() / 3;
        int cellHeight = heroHeadSheet.getHeight() / 2;
        GameUtil.drawImageClipped(graphics, shopTitle, 0, shopTitle.getHeight() >> 1, shopTitle.getWidth(), shopTitle.getHeight() >> 1, 160, 3, 17);
        int panelY = 3 + (shopTitle.getHeight() >> 1);
        mainPanel.paintFrame(graphics, (320 - mainPanel.boxWidth) / 2, panelY);
        int level = heroData[selectedHero][2];
        int left = (320 - mainPanel.boxWidth) / 2 + buttonImage.getWidth() / 3 - 3;
        int top = panelY + buttonImage.getHeight() / 3 - 2;
        GameUtil.drawImageClipped(graphics, heroHeadSheet, cellWidth * (selectedHero % 3), cellHeight * (selectedHero / 3), cellWidth, cellHeight, left, top, 20);
        GameUtil.drawOutlinedText(graphics, "" + level, Platform.getFont(), left + cellWidth, top + cellHeight, 16777215, 0, 40);
        int rowX = left;
        int rowY = top + cellHeight;
        // Offset that vertically centers number glyphs inside a tile-height row.
        int numberOffset = GameData.tileRects[0][3] - numberImage.getHeight() >> 1;
        // Shown points are the hero's unspent pool plus the skill points from fitted equipment.
        int skillPoints = heroData[selectedHero][10] + Hero.sumEquipSkillPoints((byte) selectedHero);
        drawTile(graphics, textImage, (byte) 8, rowX, rowY, 20);
        GameUtil.drawNumber(graphics, numberImage, skillPoints, rowX + GameData.tileRects[8][2], rowY + numberOffset, 20);
        int secondRowY = rowY + Platform.getFont().getHeight();
        drawTile(graphics, textImage, (byte) 7, rowX, secondRowY, 20);
        GameUtil.drawNumber(graphics, numberImage, levelExp, rowX + GameData.tileRects[7][2], secondRowY + numberOffset, 20);
        // Drawn as current-level experience, the -2 glyph, then the threshold for the current
        // level. Each part's x advances by its digit count times the glyph width.
        GameUtil.drawNumber(graphics, numberImage, -2, rowX + GameData.tileRects[7][2] + Integer.toString(levelExp).length() * (numberImage.getWidth() / 12),
                secondRowY + numberOffset, 20);
        GameUtil.drawNumber(graphics, numberImage, GameData.expThresholds[level],
                rowX + GameData.tileRects[7][2] + (Integer.toString(levelExp).length() + 1) * (numberImage.getWidth() / 12),
                secondRowY + numberOffset, 20);
        // HP is base HP plus the bonus that Hero.calcStaminaHp derives from stat column 7.
        int hp = heroData[selectedHero][11] + Hero.calcStaminaHp((byte) selectedHero, heroData[selectedHero][7]);
        int hpX = 320 - (GameData.tileRects[10][2] + Platform.getFont().stringWidth("" + hp)) >> 1;
        drawTile(graphics, textImage, (byte) 10, hpX, secondRowY, 20);
        GameUtil.drawNumber(graphics, numberImage, hp, hpX + GameData.tileRects[10][2], secondRowY + numberOffset, 20);
        int armor = heroData[selectedHero][12] + Hero.sumEquipArmor((byte) selectedHero);
        int rightX = (320 + subPanel.boxWidth) / 2 - (buttonImage.getHeight() / 3 - 2);
        // Armor is right-aligned at the panel's inner right edge. Its label sits one number-width
        // further left, right-anchored.
        drawTile(graphics, textImage, (byte) 11, rightX - Integer.toString(armor).length() * (numberImage.getWidth() / 12), secondRowY, 24);
        GameUtil.drawNumber(graphics, numberImage, armor, rightX, secondRowY + numberOffset, 24);
        int subPanelY = panelY + mainPanel.boxHeight;
        subPanel.paintFrame(graphics, (320 - subPanel.boxWidth) / 2, subPanelY);
        int subLeft = left;
        int subTop = subPanelY + buttonImage.getHeight() / 3 - 2;
        int subRight = (320 + subPanel.boxWidth) / 2 - (buttonImage.getHeight() / 3 - 2);
        drawTile(graphics, textImage, (byte) 12, subLeft, subTop, 20);
        drawTile(graphics, textImage, (byte) 13, subLeft + GameData.tileRects[12][2], subTop, 20);
        // Show the bonuses of the equipment slot under the cursor.
        if (cursorIndex > 4 && cursorIndex <= 10) {
            int slot = cursorIndex - 5;
            int digitWidth = numberImage.getWidth() / 12;
            int equipLevel;
            if ((equipLevel = heroData[selectedHero][13 + slot]) != -1) {
                int armorBonus = upgradeCosts[slot][equipLevel][0];
                int pointBonus = upgradeCosts[slot][equipLevel][1];
                // Centers the armor label, a -1 glyph and the bonus digits. The bonus values come
                // from upgradeCosts for the fitted tier.
                int bonusX = 320 - (GameData.tileRects[11][2] + (Integer.toString(armorBonus).length() + 1) * digitWidth) >> 1;
                drawTile(graphics, textImage, (byte) 11, bonusX, subTop, 20);
                GameUtil.drawNumber(graphics, numberImage, -1, bonusX + GameData.tileRects[11][2], subTop + numberOffset, 20);
                GameUtil.drawNumber(graphics, numberImage, armorBonus, bonusX + GameData.tileRects[11][2] + digitWidth, subTop + numberOffset, 20);
                drawTile(graphics, textImage, (byte) 8, subRight - (Integer.toString(pointBonus).length() + 1) * digitWidth, subTop, 24);
                GameUtil.drawNumber(graphics, numberImage, -1, subRight - Integer.toString(pointBonus).length() * digitWidth - digitWidth, subTop + numberOffset, 24);
                GameUtil.drawNumber(graphics, numberImage, pointBonus, rightX, subTop + numberOffset, 24);
            }
        }
        int length = rowLayout.length;
        for (int row = 0; row < length; row++) {
            int rowLeft = rowLayout[row][0];
            drawTile(graphics, textImage, (byte) rowLayout[row][3], rowLeft, rowLayout[row][1], 20);
            // Values start one and a half label widths right of the row's x.
            int valueX = rowLeft + GameData.tileRects[rowLayout[row][3]][2] * 3 / 2;
            if (row > 4) {
                int equipLevel;
                // Empty slots (-1) show only the label.
                if ((equipLevel = heroData[selectedHero][13 + row - 5]) != -1) {
                    byte levelTile = equipLevelSprite(equipLevel);
                    drawTile(graphics, textImage, levelTile, valueX, rowLayout[row][1], 20);
                    int slotX = valueX + GameData.tileRects[levelTile][2];
                    drawTile(graphics, textImage, equipSlotSprite(row - 5), slotX, rowLayout[row][1], 20);
                }
            } else {
                // Stat rows draw a pulsing arrow pair four digits wide and center the stat value
                // between the halves. Only the highlighted row pulses.
                int arrowX = valueX + arrowImage.getWidth() / 2 + 5;
                int arrowSpan = numberImage.getWidth() / 12 * 4;
                int tileHeight = GameData.tileRects[rowLayout[row][3]][3];
                int arrowY = rowLayout[row][1] + (tileHeight >> 1);
                drawSplitImage(graphics, arrowImage, arrowX, arrowY, arrowSpan, 2, rowLayout[row][2] == 1);
                int statX = arrowX + (arrowSpan
                        - Platform.getFont().stringWidth("" + heroData[selectedHero][5 + row]) >> 1);
                GameUtil.drawNumber(graphics, numberImage, heroData[selectedHero][5 + row], statX, rowLayout[row][1] + numberOffset, 20);
            }
        }
        // Hand is drawn just left of the cursor row's x.
        GameUtil.drawImageClipped(graphics, handImage, 0, 0, handImage.getWidth(), handImage.getHeight(),
                rowLayout[cursorIndex][0] - handImage.getWidth(), rowLayout[cursorIndex][1], 20);
        // The left soft key label appears only on equipment rows, where it opens the upgrade
        // screen.
        if (cursorIndex > 4 && cursorIndex < 11) {
            GameWindow.drawSoftKeys(graphics, (byte) 9, (byte) 0);
            return;
        }
        GameWindow.drawSoftKeys(graphics, (byte) -1, (byte) 0);
    }

    /**
     * Moves one point between the selected stat and the unspent pool. A decrease only happens
     * while the stat is above 0. An increase is allowed while pool plus equipment points is
     * positive, so column 10 can go below zero by up to the equipment bonus: pool 0 with 10
     * equipment points still allows a raise, leaving -1.
     */
    public static void adjustStat() {
        if (adjustMode == 1) {
            if (heroData[selectedHero][5 + cursorIndex] > 0) {
                heroData[selectedHero][5 + cursorIndex]--;
                heroData[selectedHero][10]++;
                return;
            }
        } else {
            if (adjustMode == 2 && heroData[selectedHero][10] + Hero.sumEquipSkillPoints((byte) selectedHero) > 0) {
                heroData[selectedHero][5 + cursorIndex]++;
                heroData[selectedHero][10]--;
            }
        }
    }

    public final void pause() {
    }

    /**
     * Runs the chosen menu action. Starting drops the menu sprites first, then goes to scene 10 if
     * the story has been seen, otherwise to the story scene 19.
     */
    private void onMenuSelect(int menuCode) {
        switch (menuCode) {
            case 3:
                // Toggles sound and restarts or stops the music to match.
                GameWindow.setSoundEnabled(!GameWindow.isSoundEnabled());
                if (GameWindow.isSoundEnabled()) {
                    GameWindow.playSound(0, -1);
                    return;
                }
                GameWindow.stopSound();
                return;
            case 4:
            case 5:
            case 6:
                GameWindow.changeScene(menuCode);
                return;
            case 10:
                menuBackground = null;
                menuArrow = null;
                textArrow = null;
                menuTextImage = null;
                if (storyFinished) {
                    GameWindow.changeScene(menuCode);
                    return;
                }
                GameWindow.changeScene(19);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the mission-map sprites; scenes 8 and 10 reload them when null.
     */
    private void releaseMissionImages() {
        headImage = null;
        missionBackground = null;
        missionTextImage = null;
        missionCursor = null;
    }

    /**
     * True when no hero's level reaches the floor of the selected mission. Every hero row is
     * checked, not only unlocked heroes.
     */
    private static boolean noHeroQualified() {
        for (int i = 0; i < heroData.length; i++) {
            if (heroData[i][2] >= GameData.chapterRanges[selectedMission][0]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewraps the selected hero's job description to the main panel's inner width. It needs
     * mainPanel and buttonImage set.
     */
    private void updateDescription() {
        descriptionLines = null;
        descriptionLines = GameUtil.wrapText(Platform.getFont(), GameData.jobDescriptions[selectedHero], mainPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
    }

    /**
     * Routes a key press by the current scene. Actions 1, 2, 5, 6 and 8 are the up, left, right,
     * down and fire codes, and the soft keys come from Platform. Many branches both update state
     * and change scene, and each returns right after so later checks don't also fire.
     */
    public final void keyPressed(int keyCode, int gameAction) {
        switch (GameWindow.getSceneId()) {
            case 2:
                if (gameAction == 2) {
                    // Left and right wrap the menu cursor over the five positions.
                    selectedIndex = (selectedIndex - 1 + menuFrames.length) % menuFrames.length;
                    return;
                }
                if (gameAction == 5) {
                    selectedIndex = (selectedIndex + 1) % menuFrames.length;
                    return;
                }
                // Fire or the left soft key selects.
                if (gameAction != 8 && keyCode != Platform.leftSoftKey) {
                    break;
                }
                onMenuSelect(menuCodes[selectedIndex]);
                return;
            case 4:
                if (keyCode == Platform.rightSoftKey) {
                    GameWindow.changeScene(2);
                    return;
                }
                if (gameAction == 1) {
                    if (scrollOffset > 0) {
                        scrollOffset--;
                        return;
                    }
                    break;
                }
                // Down scrolls only while lines remain below the visible window.
                if (gameAction == 6 && scrollOffset < textLines.length - visibleLines) {
                    scrollOffset++;
                    return;
                }
                break;
            case 5:
                if (keyCode == Platform.rightSoftKey) {
                    GameWindow.changeScene(2);
                    return;
                }
                break;
            case 6:
                if (keyCode == Platform.rightSoftKey) {
                    GameWindow.changeScene(2);
                    return;
                }
                // Fire or left soft confirms quit and stops the main loop; right soft cancels back
                // to the menu.
                if (keyCode != Platform.leftSoftKey && gameAction != 8) {
                    break;
                }
                GameWindow.stopLoop();
                return;
            case 8:
                if (gameAction == 1 || gameAction == 2) {
                    // Up and left move back and down and right move forward, wrapping over the
                    // unlocked missions.
                    selectedMission = (selectedMission - 1 + missionCount) % missionCount;
                    return;
                }
                if (gameAction == 6 || gameAction == 5) {
                    selectedMission = (selectedMission + 1) % missionCount;
                    return;
                }
                // A mission with no hero at its level floor shows the notice instead of opening
                // recruitment.
                if (gameAction == 8 || keyCode == Platform.leftSoftKey) {
                    if (noHeroQualified()) {
                        GameWindow.changeScene(14);
                        return;
                    }
                    releaseMissionImages();
                    GameWindow.changeScene(9);
                    return;
                }
                if (keyCode == Platform.rightSoftKey) {
                    releaseMissionImages();
                    GameWindow.changeScene(2);
                    return;
                }
                break;
            case 9:
                // '*' opens the details of an unlocked hero.
                if (keyCode == 42 && heroData[selectedHero][1] == 1) {
                    controlImage = null;
                    confirmImage = null;
                    if (descriptionLines != null) {
                        for (int i = 0; i < descriptionLines.length; i++) {
                            descriptionLines[i] = null;
                        }
                        descriptionLines = null;
                    }
                    cursorIndex = 0;
                    GameWindow.changeScene(11);
                    return;
                }
                if (keyCode == Platform.rightSoftKey) {
                    // With a party, fewer than five members go straight to battle with formation
                    // 0. A full party first chooses a formation in scene 13. The record is saved
                    // right after switching to battle.
                    if (hasPartyMember()) {
                        countParty();
                        if (partySize < 5) {
                            ScreenManager.switchScreen(ScreenManager.BATTLE_SCREEN, 42, true);
                            GameWindow.saveRecord("sanguoflash");
                            return;
                        }
                        GameWindow.changeScene(13);
                        return;
                    }
                    // With no party, the right soft key frees the recruitment sprites and returns
                    // to the mission story dialog.
                    mainPanel = null;
                    subPanel = null;
                    shopBackground = null;
                    heroHeadSheet = null;
                    controlImage = null;
                    confirmImage = null;
                    shopTitle = null;
                    GameWindow.playSound(0, -1);
                    GameWindow.changeScene(10);
                    return;
                }
                if (gameAction == 2) {
                    // Left and right step one hero and up and down step a row of three, all modulo
                    // the hero count. From hero 1, up gives (6 + 1 - 3) % 6 = 4.
                    selectedHero = (GameData.jobNames.length + (selectedHero - 1)) % GameData.jobNames.length;
                    updateDescription();
                    return;
                }
                if (gameAction == 5) {
                    selectedHero = (selectedHero + 1) % GameData.jobNames.length;
                    updateDescription();
                    return;
                }
                if (gameAction == 1) {
                    selectedHero = (GameData.jobNames.length + (selectedHero - 3)) % GameData.jobNames.length;
                    updateDescription();
                    return;
                }
                if (gameAction == 6) {
                    selectedHero = (selectedHero + 3) % GameData.jobNames.length;
                    updateDescription();
                    return;
                }
                if (gameAction != 8 && keyCode != Platform.leftSoftKey) {
                    break;
                }
                // Fire toggles an unlocked hero that meets the mission's level floor in or out of
                // the party. A sixth member is refused through scene 15, and a hero below the
                // floor gets scene 12.
                if (heroData[selectedHero][1] == 1) {
                    if (heroData[selectedHero][2] >= GameData.chapterRanges[selectedMission][0]) {
                        if (heroData[selectedHero][0] == 0) {
                            countParty();
                            if (partySize >= 5) {
                                GameWindow.changeScene(15);
                                return;
                            }
                            heroData[selectedHero][0] = 1;
                            return;
                        }
                        heroData[selectedHero][0] = 0;
                        return;
                    }
                    GameWindow.changeScene(12);
                    return;
                }
                // Locked heroes open the purchase overlay when PurchaseDialog.open accepts.
                if (PurchaseDialog.open((byte) 0, host)) {
                    GameWindow.changeScene(64);
                    return;
                }
                break;
            case 10:
            case 18:
                // Story and victory dialogs consume all keys; paint watches their state to move
                // on.
                mainPanel.handleKey(keyCode, gameAction);
                return;
            case 11:
                // Leaving details drops the detail sprites; scene 9 reloads nothing, as
                // drawHeroSelect does not use them.
                if (keyCode == Platform.rightSoftKey) {
                    textImage = null;
                    arrowImage = null;
                    numberImage = null;
                    handImage = null;
                    GameWindow.changeScene(9);
                    return;
                }
                handleDetailKey(keyCode, gameAction);
                return;
            case 12:
                GameWindow.changeScene(9);
                return;
            case 13: {
                if (gameAction == 1) {
                    selectedIndex = (selectedIndex - 1 + formationNames.length) % formationNames.length;
                    return;
                }
                if (gameAction == 6) {
                    selectedIndex = (selectedIndex + 1) % formationNames.length;
                    return;
                }
                if (keyCode != Platform.leftSoftKey && gameAction != 8) {
                    break;
                }
                // Stores the choice plus one, since 0 is reserved for no formation, then starts
                // the battle and saves.
                BattleScene.formation = (byte) (selectedIndex + 1);
                ScreenManager.switchScreen(ScreenManager.BATTLE_SCREEN, 42, true);
                GameWindow.saveRecord("sanguoflash");
                return;
            }
            case 14:
                GameWindow.changeScene(8);
                return;
            case 15:
                mainPanel = null;
                GameWindow.changeScene(9);
                return;
            case 16:
                handleEquipKey(keyCode, gameAction);
                return;
            case 17:
                if (gameAction != 8 && keyCode != Platform.leftSoftKey) {
                    if (keyCode == Platform.rightSoftKey) {
                        GameWindow.setSoundEnabled(false);
                        GameWindow.changeScene(2);
                        return;
                    }
                    break;
                }
                GameWindow.setSoundEnabled(true);
                GameWindow.changeScene(2);
                return;
            case 19: {
                // Any key advances to the next paragraph. After the last one, it resets for a
                // later replay, marks the story seen, saves, and opens the first mission dialog.
                if (storyIndex < storyLines.length - 1) {
                    storyIndex++;
                    initStory();
                    return;
                }
                storyIndex = 0;
                this.typedText = null;
                heroHeadSheet = null;
                downArrow = null;
                storyFinished = true;
                GameWindow.saveRecord("sanguoflash");
                GameWindow.changeScene(10);
                return;
            }
            case 64:
                PurchaseDialog.handleKey(keyCode, gameAction);
                break;
            default:
                break;
        }
    }

    /**
     * Key handling for scene 16. Right soft returns to details, up and down cycle tiers and
     * refresh the info text, and fire or left soft tries to buy the selected tier for the current
     * slot.
     */
    public static void handleEquipKey(int keyCode, int gameAction) {
        if (keyCode == Platform.rightSoftKey) {
            GameWindow.changeScene(11);
            selectedIndex = 0;
            return;
        }
        if (keyCode != Platform.leftSoftKey && gameAction != 8) {
            if (gameAction == 6) {
                selectedIndex = (selectedIndex + 1) % equipmentNames.length;
                textLines = null;
                textLines = GameUtil.wrapText(Platform.getFont(), "功能:(护甲+" + upgradeCosts[equipSlot][selectedIndex][0] + ", 技能点" + upgradeCosts[equipSlot][selectedIndex][1] + ")需求:" + upgradeCosts[equipSlot][selectedIndex][2] + "个" + equipmentNames[selectedIndex][0] + "令牌", subPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
                return;
            }
            if (gameAction == 1) {
                selectedIndex = (selectedIndex - 1 + equipmentNames.length) % equipmentNames.length;
                textLines = null;
                textLines = GameUtil.wrapText(Platform.getFont(), "功能:(护甲+" + upgradeCosts[equipSlot][selectedIndex][0] + ", 技能点" + upgradeCosts[equipSlot][selectedIndex][1] + ")需求:" + upgradeCosts[equipSlot][selectedIndex][2] + "个" + equipmentNames[selectedIndex][0] + "令牌", subPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
            }
            return;
        }
        // Buying a tier at or below the fitted one is refused with a message.
        if (selectedIndex <= equippedLevel) {
            textLines = null;
            textLines = GameUtil.wrapText(Platform.getFont(), "由于装备级别小于或等于当前级别,不可以兑换!", subPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
            return;
        }
        // Pays with tokens of the selected tier. With an empty slot, tier 2 selected and 5 tier-2
        // tokens against 3 required, the slot becomes tier 2 and 2 tokens remain. Tiers may be
        // skipped.
        tokenCount = heroData[selectedHero][19 + selectedIndex];
        requiredCount = upgradeCosts[equipSlot][selectedIndex][2];
        if (tokenCount >= requiredCount) {
            textLines = null;
            textLines = GameUtil.wrapText(Platform.getFont(), "当前道具已经升级成功", subPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
            heroData[selectedHero][13 + equipSlot] = equippedLevel = selectedIndex;
            heroData[selectedHero][19 + selectedIndex] = tokenCount - requiredCount;
            return;
        }
        textLines = null;
        textLines = GameUtil.wrapText(Platform.getFont(), "由于令牌个数不足,不可以兑换!!", subPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
    }

    /**
     * Moves the hand in scene 11 and starts stat adjustment. Down steps stat rows by one and
     * equipment rows by two within a column, wrapping modulo 11, so 9 and 10 both wrap to 0. Left
     * and right move between the paired slot columns, or on stat rows set adjustMode. The left
     * soft key on an equipment row opens the upgrade screen.
     */
    public static void handleDetailKey(int keyCode, int gameAction) {
        if (keyCode == Platform.leftSoftKey) {
            if (cursorIndex > 4 && cursorIndex < 11) {
                GameWindow.changeScene(16);
                return;
            }
        } else if (gameAction == 6) {
            if (cursorIndex < 5 || cursorIndex == 10 || cursorIndex == 11) {
                rowLayout[cursorIndex][2] = 0;
                cursorIndex = (cursorIndex + 1) % rowLayout.length;
                rowLayout[cursorIndex][2] = 1;
                return;
            }
            if (cursorIndex < 11) {
                rowLayout[cursorIndex][2] = 0;
                cursorIndex = (cursorIndex + 2) % rowLayout.length;
                rowLayout[cursorIndex][2] = 1;
                return;
            }
        } else if (gameAction == 1) {
            // Up from rows 0 to 5 steps back one with wrap, so 0 goes to 10 and 5 goes to 4.
            if (cursorIndex <= 5) {
                rowLayout[cursorIndex][2] = 0;
                cursorIndex = (cursorIndex - 1 + rowLayout.length) % rowLayout.length;
                rowLayout[cursorIndex][2] = 1;
                return;
            }
            // Up from an equipment row moves two back in the same column, so 6 goes to 4. The
            // highlight flag is only set when landing on stat row 4, the only row of these where
            // it is drawn.
            if (cursorIndex >= 6) {
                if (cursorIndex == 11) {
                    rowLayout[cursorIndex][2] = 0;
                }
                cursorIndex = (cursorIndex - 2 + rowLayout.length) % rowLayout.length;
                if (cursorIndex == 4) {
                    rowLayout[cursorIndex][2] = 1;
                    return;
                }
            }
        } else {
            // Left on an equipment row steps to the previous index, so the left column of a pair
            // is reached and row 5 goes to 4. On stat rows it starts decreasing the stat.
            if (gameAction == 2) {
                if (cursorIndex >= 5 && cursorIndex < 11) {
                    cursorIndex = (cursorIndex - 1 + rowLayout.length) % rowLayout.length;
                    return;
                }
                if (cursorIndex == 11) {
                    detailIndex = (detailIndex - 1 + GameData.heroSkills[selectedHero].length / 2) % (GameData.heroSkills[selectedHero].length / 2);
                    textLines = null;
                    textLines = GameUtil.wrapText(Platform.getFont(), GameData.heroSkills[selectedHero][2 * detailIndex + 1], detailPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
                    return;
                }
                adjustMode = 1;
                return;
            }
            // Right on an equipment row steps to the next index, so 10 wraps to 0. On stat rows it
            // starts increasing the stat.
            if (gameAction == 5) {
                if (cursorIndex >= 5 && cursorIndex < 11) {
                    cursorIndex = (cursorIndex + 1) % rowLayout.length;
                    if (cursorIndex == 11) {
                        rowLayout[cursorIndex][2] = 1;
                        return;
                    }
                } else {
                    if (cursorIndex == 11) {
                        detailIndex = (detailIndex + 1) % (GameData.heroSkills[selectedHero].length / 2);
                        textLines = null;
                        textLines = GameUtil.wrapText(Platform.getFont(), GameData.heroSkills[selectedHero][2 * detailIndex + 1], detailPanel.boxWidth - buttonImage.getWidth() * 2 / 3);
                        return;
                    }
                    adjustMode = 2;
                }
            }
        }
    }

    /**
     * Releasing left or right stops the per-frame stat adjustment.
     */
    public static void handleDetailKeyRelease(int gameAction) {
        if (gameAction == 2 || gameAction == 5) {
            adjustMode = 0;
        }
    }

    public final void keyReleased(int keyCode, int gameAction) {
        switch (GameWindow.getSceneId()) {
            case 11:
                handleDetailKeyRelease(gameAction);
                break;
            default:
                break;
        }
    }

    /**
     * Writes, in order: the story flag, six job names, the unlock-all flag, the mission count, the
     * item counts, then columns 1 onward of every hero row. Column 0, the party flag, is not
     * written. On an IOException the trace is printed and the stream is left part-written.
     */
    public final void writeState(DataOutputStream stream) {
        try {
            stream.writeBoolean(storyFinished);
            for (int i = 0; i < GameData.jobNames.length; i++) {
                stream.writeUTF(GameData.jobNames[i]);
            }
            stream.writeBoolean(allUnlocked);
            stream.writeInt(missionCount);
            for (int i = 0; i < itemCounts.length; i++) {
                stream.writeInt(itemCounts[i]);
            }
            for (int i = 0; i < heroData.length; i++) {
                for (int j = 1; j < heroData[i].length; j++) {
                    stream.writeInt(heroData[i][j]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes exactly the same fields in the same order as writeState, so readState can read
     * either.
     */
    public final void writeProgress(DataOutputStream stream) {
        try {
            stream.writeBoolean(storyFinished);
            for (int i = 0; i < GameData.jobNames.length; i++) {
                stream.writeUTF(GameData.jobNames[i]);
            }
            stream.writeBoolean(allUnlocked);
            stream.writeInt(missionCount);
            for (int i = 0; i < itemCounts.length; i++) {
                stream.writeInt(itemCounts[i]);
            }
            for (int i = 0; i < heroData.length; i++) {
                for (int j = 1; j < heroData[i].length; j++) {
                    stream.writeInt(heroData[i][j]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads fields in the order the writers produce them. It overwrites GameData.jobNames and hero
     * columns 1 onward, leaving the party flags as they were. An IOException midway keeps whatever
     * was read so far.
     */
    public final void readState(DataInputStream stream) {
        try {
            storyFinished = stream.readBoolean();
            for (int i = 0; i < GameData.jobNames.length; i++) {
                GameData.jobNames[i] = stream.readUTF();
            }
            allUnlocked = stream.readBoolean();
            missionCount = stream.readInt();
            for (int i = 0; i < itemCounts.length; i++) {
                itemCounts[i] = stream.readInt();
            }
            for (int i = 0; i < heroData.length; i++) {
                for (int j = 1; j < heroData[i].length; j++) {
                    heroData[i][j] = stream.readInt();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the recruitment and detail panels and sprites and the row layout; later scenes reload
     * what they need when null.
     */
    public static void releaseShopImages() {
        mainPanel = null;
        subPanel = null;
        detailPanel = null;
        heroHeadSheet = null;
        shopTitle = null;
        shopBackground = null;
        textImage = null;
        arrowImage = null;
        numberImage = null;
        handImage = null;
        rowLayout = null;
    }

    /**
     * Frees every cached sprite, wrapped text and party list when the screen is left, and resets
     * the shared cursor. Any scene entered afterwards reloads its images through initScene.
     */
    public final void leave() {
        menuBackground = null;
        buttonImage = null;
        menuArrow = null;
        menuTextImage = null;
        textArrow = null;
        if (textLines != null) {
            for (int i = 0; i < textLines.length; i++) {
                textLines[i] = null;
            }
            textLines = null;
        }
        releaseMissionImages();
        releaseShopImages();
        controlImage = null;
        confirmImage = null;
        if (descriptionLines != null) {
            for (int i = 0; i < descriptionLines.length; i++) {
                descriptionLines[i] = null;
            }
            descriptionLines = null;
        }
        if (partyNames != null) {
            for (int i = 0; i < partyNames.length; i++) {
                if (partyNames[i] != null) {
                    partyNames[i] = null;
                }
            }
            partyNames = null;
        }
        selectedIndex = 0;
    }

    /**
     * Recounts party members and rebuilds partyNames with their job names in hero order.
     */
    private void countParty() {
        Vector vector = new Vector();
        partySize = 0;
        for (int i = 0; i < heroData.length; i++) {
            if (heroData[i][0] == 1) {
                partySize++;
                vector.addElement(GameData.jobNames[i]);
            }
        }
        if (partyNames != null) {
            for (int i = 0; i < partyNames.length; i++) {
                if (partyNames[i] != null) {
                    partyNames[i] = null;
                }
            }
            partyNames = null;
        }
        partyNames = new String[vector.size()];
        vector.copyInto(partyNames);
        vector.removeAllElements();
    }

    /**
     * Maps a fitted tier 0 to 5 onto the text-sheet tile that names it; out-of-range values fall
     * back to tier 0's tile.
     */
    private static byte equipLevelSprite(int level) {
        switch (level) {
            case 0:
                return 25;
            case 1:
                return 26;
            case 2:
                return 27;
            case 3:
                return 28;
            case 4:
                return 29;
            case 5:
                return 4;
            default:
                return 25;
        }
    }

    /**
     * Maps a slot 0 to 5 onto the tile that names the slot; out-of-range values fall back to slot
     * 0's tile.
     */
    private static byte equipSlotSprite(int slot) {
        switch (slot) {
            case 0:
                return 24;
            case 1:
                return 9;
            case 2:
                return 5;
            case 3:
                return 14;
            case 4:
                return 23;
            case 5:
                return 15;
            default:
                return 24;
        }
    }

    /**
     * Draws one named tile from the text sheet using its x, y, width and height in
     * GameData.tileRects, placed at x and y with the given anchor.
     */
    private static void drawTile(Graphics graphics, Image image, byte tile, int x, int y, int anchor) {
        GameUtil.drawImageClipped(graphics, image, GameData.tileRects[tile][0], GameData.tileRects[tile][1], GameData.tileRects[tile][2], GameData.tileRects[tile][3], x, y, anchor);
    }
}
