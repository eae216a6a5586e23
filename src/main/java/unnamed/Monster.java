/*
 * A battle enemy that builds up threat against each hero, picks a target from it, and plays its
 * attack, skill, hit and death animations as a state machine that the battle scene drives. The
 * constructor sets base stats by kind, scales hp and attack by party size, and assigns skills;
 * attachView must run before setState, update or draw, since those use the view and the action
 * panel it creates. setPhase(0) chooses the target and resolves the hero outcome up front. update
 * advances the animation and hands control back through setPhase(1) or the battle's own phase. The
 * static targetIndex, turnEnded and deadCount are shared by every monster.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster {

    public BattleScene battle;
    public int      level;
    public int      hp;
    public int      attack;
    public int      defense;
    public int      energy;
    private SpriteAnimation  view;

    public int      homeX;
    public int      homeY;
    public int      x;
    public int      y;

    public byte     kind;
    public byte     type;
    public byte     state;

    private boolean actionDone;
    /**
     * Threat per hero, indexed like battle.heroes and sized to the party; applySkillEffect adds to
     * it and the target choice in setPhase(0) reads it.
     */
    public int[]    threats;
    /**
     * Shared count of monsters that entered state 4, raised once per death in setState; nothing in
     * this class resets it.
     */
    public static int deadCount = 0;
    public boolean  general;
    public boolean  stunned;
    public boolean  silenced;
    public boolean  confused;
    public boolean  blocking;
    public boolean  animated;
    public int      bonus;
    public int      range;
    public boolean  recentlyHit;
    public int      cooldown;
    public int      priority;
    public boolean  piercing;
    public boolean  paralyzed;
    public boolean  disarmed;
    public byte     phase;
    public long     timestamp;
    /**
     * Shared target chosen by setPhase(0); setState(1) reads it to move next to that hero, so the
     * phase must be set first.
     */
    public static int targetIndex = 0;
    /**
     * Shared flag that stops setPhase(0) from resolving damage; set when a basic attack is blocked
     * by a status, or one second into phase 1 by checkTimeout.
     */
    public static boolean turnEnded = false;
    /**
     * Amount from the latest takeDamage call; the damage popup shows it and threat from
     * damage-type hero states scales with it.
     */
    private int     lastDamage;
    /**
     * Final, taken after party scaling, so it is the scaled starting hp.
     */
    public final int maxHp;
    public static int maxEnergy = 100;

    public ActionPanel effect;
    /**
     * Random 0..100 added to every sequence timing so that monsters do not animate in step.
     */
    public int      jitter;
    /**
     * Vertical position of the floating damage number or icon; starts 20 above y and rises until
     * updateFade hides it.
     */
    public int      drawY;
    public boolean  showDamage;
    public boolean  showIcon;
    public byte[]   skills;
    /**
     * Skill code last used, or 1 when the turn fell back to a basic attack.
     */
    public byte     lastSkill;

    /**
     * Stats must be set by initStats before the party scaling below, and threats can only be sized
     * once partySize is read.
     */
    public Monster(BattleScene battle, byte kind, byte type, int level,
                   int tileX, int tileY, boolean general) {
        this.actionDone = false;
        this.threats = null;
        this.skills = null;
        this.battle = battle;
        this.kind = kind;
        this.type = type;
        this.level = level;
        this.general = general;
        // Generals start with 20 energy, which is also their first-turn chance out of 100 to use a
        // skill.
        this.energy = this.general ? 20 : 0;
        this.initStats();
        // Each extra party member adds 40% of base hp and 30% of base attack. Example with
        // partySize 3 and kind 0: hp 3000 + 2*3000*2/5 = 5400, attack 99 + 594/10 = 158.
        this.hp += (2 * this.hp * (CampaignScreen.partySize - 1) / 5);
        this.attack += (3 * this.attack * (CampaignScreen.partySize - 1) / 10);
        this.maxHp = this.hp;
        this.x = tileX;
        this.homeX = tileX;
        this.y = tileY;
        this.homeY = tileY;
        this.threats = new int[CampaignScreen.partySize];

        this.stunned = false;
        this.silenced = false;
        this.confused = false;
        this.piercing = false;
        this.disarmed = false;
        this.assignSkills();
        // Phase -1 does no work; it only marks the monster idle for isIdle.
        this.setPhase((byte) -1);
    }

    /**
     * Phase 0 runs the monster's turn and fixes each hero's outcome at once, before any animation
     * plays; phase 1 puts the monster back at its home tile and starts the timer that checkTimeout
     * watches.
     */
    public final void setPhase(byte newPhase) {
        this.phase = newPhase;
        switch (this.phase) {
        case -1: {
            break;
        }
        case 0: {
            // Highest threat wins, but an untargetable hero is swapped for the second-highest
            // unless only one hero is left alive (deadCount + 1 == partySize).
            targetIndex = this.maxThreatIndex();
            if (Hero.deadCount + 1 != CampaignScreen.partySize
                    && this.battle.heroes[targetIndex].untargetable) {
                targetIndex = this.secondThreatIndex();
            }
            // A true result means a skill that hits every hero in heroOrder; a false one means
            // either a basic attack or a single-target skill, both resolved against targetIndex
            // further down.
            if (this.trySkill()) {
                if (turnEnded) {
                    return;
                }
                // If the target carries effect action 22, the effect is cleared and this turn
                // resolves no damage.
                if (this.battle.heroes[targetIndex].effects.action == 22) {
                    this.battle.heroes[targetIndex].effects.setAction((byte) (-1), (byte) (-1));
                    return;
                }
                // Area resolution: each hero not already in state 3 is checked against the active
                // fighter's damage. Survivors go to state 2, the rest have hp set to 0 and go to
                // state 3.
                for (int i = 0; i < this.battle.heroOrder.length; i++) {
                    if (this.battle.heroes[this.battle.heroOrder[i]].state != 3) {
                        // A hero survives only when its hp is strictly greater than the incoming
                        // damage, so a hit for exactly its remaining hp counts as a kill.
                        if (this.battle.heroes[this.battle.heroOrder[i]].hp > this.battle.heroes[this.battle.heroOrder[i]].calcIncomingDamage(this.battle.fighters[this.battle.activeFighter])) {
                            this.battle.heroes[this.battle.heroOrder[i]].setState((byte) 2);
                        } else {
                            this.battle.heroes[this.battle.heroOrder[i]].hp = 0;
                            this.battle.heroes[this.battle.heroOrder[i]].setState((byte) 3);
                        }
                    }
                }
                break;
            }
            if (turnEnded) {
                return;
            }
            if (this.battle.heroes[targetIndex].effects.action == 22) {
                this.battle.heroes[targetIndex].effects.setAction((byte) (-1), (byte) (-1));
                return;
            }
            // Single-target resolution uses the same strict comparison as the area case, but
            // leaves hp untouched when the hero goes to state 3.
            if (this.battle.heroes[targetIndex].hp > this.battle.heroes[targetIndex].calcIncomingDamage(this.battle.fighters[this.battle.activeFighter])) {
                this.battle.heroes[targetIndex].setState((byte) 2);
                break;
            }
            this.battle.heroes[targetIndex].setState((byte) 3);
            break;
        }
        // Snaps the monster home from its attack position and stamps the time so checkTimeout can
        // end the turn one second later.
        case 1: {
            this.x = this.homeX;
            this.y = this.homeY;
            this.timestamp = System.currentTimeMillis();
            break;
        }
        }
    }

    /**
     * Only a general with skills rolls against its energy. On success it enters state 3, pays the
     * skill's cost and starts the skill on its action panel. On a failed roll, or for a plain
     * monster, it starts a basic attack with setState(1).
     */
    private boolean trySkill() {
        if (this.general && this.skills != null) {
            if (GameUtil.randomInt(1, 100) <= this.energy) {
                // Splits 1..100 into equal bands, one per skill. With 4 skills the band is 100/4 =
                // 25, so rolls 1-24 pick index 0 and a roll of 100 gives 4.
                int skillIndex = GameUtil.randomInt(1, 100) / (100 / this.skills.length);
                // Integer division can overshoot the last index, as with a roll of 100 above; the
                // clamp folds that into the last skill.
                if (skillIndex >= this.skills.length) {
                    skillIndex = this.skills.length - 1;
                }
                this.setState((byte) 3);
                this.lastSkill = this.skills[skillIndex];
                this.reduceEnergy(this.skills[skillIndex]);
                this.effect.setAction(this.skills[skillIndex], (byte) 1);
                // Skill codes 4, 21 and 25 report true so that setPhase resolves them against
                // every hero; other skills report false.
                if (this.skills[skillIndex] == 4 || this.skills[skillIndex] == 21 || this.skills[skillIndex] == 25) {
                    return true;
                }
                return false;
            }
            else {
                this.lastSkill = 1;
                this.setState((byte) 1);
            }
        }
        else {
            this.lastSkill = 1;
            this.setState((byte) 1);
        }
        return false;
    }

    /**
     * True only while phase is -1, which is both the constructor's state and a state nothing else
     * here sets back.
     */
    public final boolean isIdle() {
        if (this.phase == -1) {
            return true;
        }
        return false;
    }

    /**
     * Creates the action panel after setState(0) has run; state 0 only touches the view, so this
     * order works.
     */
    public final void attachView(final SpriteAnimation view) {
        this.view = view;
        this.jitter = GameUtil.randomInt(0, 100);
        this.setState((byte) 0);
        this.effect = new ActionPanel(this.battle);
    }

    /**
     * Experience grows in steps every two levels and every two party members. Example: level 5,
     * party 3 gives 60 * (1 + 2) * (1 + 1) = 360.
     */
    public final int calcExp() {
        return 60 * (1 + (this.level - 1) / 2) * (1 + (CampaignScreen.partySize - 1) / 2);
    }

    public final int calcDamage(final Hero hero) {
        return this.calcDamageAmount(hero, hero.attack);
    }

    /**
     * Damage a hero deals to this monster with the given power: reduced by defense, then raised by
     * formation 2, a critical roll and piercing, in that order. Example: power 200, defense 100
     * gives 100, then 110, then 220 on a crit, then 330 when piercing.
     */
    public final int calcDamageAmount(final Hero hero, int power) {
        // Defense gives diminishing reduction: a defense of 100 halves the damage and a defense of
        // 300 quarters it; the result is never negative for non-negative power.
        int damage = power * 100 / (100 + this.defense);
        if (BattleScene.formation == 2) {
            damage += damage * 10 / 100;
        }
        // A crit doubles the damage when the roll is at or below the hero's crit chance against
        // this monster.
        if (GameUtil.randomInt(0, 100) <= hero.calcCritChance(this)) {
            damage += damage;
        }
        // Piercing adds half again after the crit and prints a debug line to the console.
        if (this.piercing) {
            damage += damage / 2;
            System.out.println("掉血数量.提高原来的一半..刺骨..");
        }
        return damage;
    }

    /**
     * Stores the amount for the popup and threat, then clamps hp at 0; this method does not change
     * state, so death has to be set by the caller.
     */
    public final void takeDamage(final int amount) {
        this.lastDamage = amount;
        this.hp -= amount;
        if (this.hp <= 0) {
            this.hp = 0;
        }
    }

    /**
     * Adds threat for the hero at heroCursor, or for the hero it redirects to, based on that
     * hero's state. Damage-type states add the hero kind's threat factor times lastDamage; states
     * 5, 6 and 7 add three, two or one times the hero's attack. Called from setState(2), so
     * takeDamage must have set lastDamage first.
     */
    public final void applySkillEffect() {
        int heroIndex;
        Hero hero;
        // The hero's own state is still checked below, but threat is credited to the redirect
        // target's index.
        if ((hero = this.battle.heroes[heroIndex = this.battle.heroOrder[this.battle.heroCursor]]).threatRedirected) {
            heroIndex = hero.threatTarget;
        }
        if (hero.state == 4 || hero.state == 8 || hero.state == 9 || hero.state == 10 || hero.state == 12 || hero.state == 16
                || hero.state == 20 || hero.state == 21 || hero.state == 24 || hero.state == 25) {
            this.threats[heroIndex] += Hero.threatFactors[hero.kind] * this.lastDamage;
        }
        else if (hero.state == 5) {
            this.threats[heroIndex] += 3 * hero.attack;
        }
        else if (hero.state == 6) {
            this.threats[heroIndex] += 2 * hero.attack;
        }
        else if (hero.state == 7) {
            this.threats[heroIndex] += hero.attack;
        }
    }

    /**
     * Linear scan that keeps the first index on ties, so with equal threat the lower hero index
     * wins, including the all-zero start.
     */
    private int maxThreatIndex() {
        int maxThreatIndex = 0;
        int maxThreat = this.threats[0];
        for (int i = 1; i < this.threats.length; ++i) {
            if (maxThreat < this.threats[i]) {
                maxThreat = this.threats[i];
                maxThreatIndex = i;
            }
        }
        return maxThreatIndex;
    }

    // sorts the threats in descending order and returns the hero index of the second highest
    private int secondThreatIndex() {
        final int[][] threats = new int[this.threats.length][2];
        for (int i = 0; i < threats.length; ++i) {
            threats[i][0] = this.threats[i];
            threats[i][1] = i;
        }
        for (int j = 0; j < threats.length; ++j) {
            for (int k = j; k < threats.length; ++k) {
                if (threats[j][0] < threats[k][0]) {
                    final int tmpThreat = threats[j][0];
                    threats[j][0] = threats[k][0];
                    threats[k][0] = tmpThreat;
                    final int tmpIndex = threats[j][1];
                    threats[j][1] = threats[k][1];
                    threats[k][1] = tmpIndex;
                }
            }
        }
        // Needs at least two entries; the result is the hero index now in second place after the
        // descending sort.
        return threats[1][1];
    }

    /**
     * Adds 20 per call and caps at maxEnergy, so a general reaches 100 from 0 in five calls;
     * returns the new value.
     */
    public final int gainEnergy() {
        this.energy += 20;
        if (this.energy >= Monster.maxEnergy) {
            this.energy = Monster.maxEnergy;
        }
        return this.energy;
    }

    /**
     * Nothing is drawn before attachView. The shadow and the effect always paint, but the body is
     * hidden while the panel runs action 36 or 19.
     */
    public final void draw(final Graphics g) {
        if (this.view != null) {
            this.battle.paintShadow(g, this.x, this.y);
            if (this.effect.action != 36 && this.effect.action != 19) {
                this.view.draw(g, this.x, this.y);
            }
            this.effect.paint(g);
            this.drawDamage(g);
        }
    }

    /**
     * Floating damage is the right half of dirImage followed by the digits, centered on x.
     * Example: numImage width 100 (ten digits of 10 each), damage 330 and dirImage width 20 give
     * (30 + 10) / 2 = 20, so left = x - 20.
     */
    private void drawDamage(final Graphics g) {
        if (this.showDamage) {
            // numImage is treated as a strip of ten equal digit cells, which is why its width is
            // divided by 10.
            final int left = this.x - ((this.battle.numImage.getWidth() / 10) * Integer.toString(this.lastDamage).length() + (this.battle.dirImage.getWidth() >> 1)) / 2;
            GameUtil.drawImageClipped(g, this.battle.dirImage, this.battle.dirImage.getWidth() >> 1, 0, this.battle.dirImage.getWidth() >> 1, this.battle.dirImage.getHeight(), left, this.drawY, 36);
            GameUtil.drawDigits(g, this.battle.numImage, this.lastDamage, left + (this.battle.dirImage.getWidth() >> 1), this.drawY, 36);
        }
        if (this.showIcon) {
            // Anchor 33 is BOTTOM | HCENTER in MIDP, so the icon is centered on x; the damage
            // parts above use 36, which is BOTTOM | LEFT.
            GameUtil.drawImageClipped(g, this.battle.immunityImage, 0, 0, this.battle.immunityImage.getWidth(), this.battle.immunityImage.getHeight(), this.x, this.drawY, 33);
        }
    }

    public final boolean isDamageHidden() {
        if (!this.showDamage) {
            return true;
        }
        return false;
    }

    /**
     * Runs on every update: the popup rises 5 pixels per tick from y - 20 and hides once it
     * reaches y - 80, which takes 12 ticks.
     */
    private void updateFade() {
        if (this.showDamage || this.showIcon) {
            if ((this.drawY -= 5) <= this.y - 80) {
                this.showDamage = false;
                this.showIcon = false;
            }
        }
    }

    /**
     * Each state picks a view sequence and timing; states 1 and 2 also change position or battle
     * data, and state 4 is final, as isFinished reports.
     */
    public final void setState(final byte newState) {
        this.state = newState;
        switch (this.state) {
        case 0: {
            // Idle loop, timed at 150 plus this monster's jitter.
            this.view.setSequence(0, 150 + this.jitter);
            return;
        }
        case 1: {
            // A stunned, silenced, confused, paralyzed or blocking monster cannot attack; it falls
            // back to idle and sets turnEnded instead of moving.
            if (!this.stunned && !this.silenced && !this.confused && !this.paralyzed && !this.blocking) {
                this.x = this.battle.heroes[targetIndex].x - 20;
                this.y = this.battle.heroes[targetIndex].y;
                this.view.setSequence(1, 150 + this.jitter);
                break;
            }
            // Going back to idle before setting the flag leaves the monster animating in place
            // while setPhase(0) sees turnEnded and returns.
            this.setState((byte) 0);
            turnEnded = true;
            return;
        }
        case 2: {
            // Hit reaction: shows lastDamage, credits threat to the attacking hero, and clears
            // stunned, so a single hit ends a stun.
            this.startDamagePopup();
            this.applySkillEffect();
            if (this.stunned) {
                this.stunned = false;
            }
            this.view.setSequence(2, 200 + this.jitter);
            break;
        }
        case 3: {
            // Skill cast uses sequence 4 with the longest timing, 500 plus jitter.
            this.view.setSequence(4, 500 + this.jitter);
            break;
        }
        case 4: {
            // Death is counted before the battle rebuilds its fighter order, so the rebuilt order
            // can see the new count.
            ++Monster.deadCount;
            this.battle.buildFighterOrder();
            this.view.setSequence(3, 200 + this.jitter);
            this.startDamagePopup();
            break;
        }
        }
    }

    private void startDamagePopup() {
        this.drawY = this.y - 20;
        this.showDamage = true;
    }

    public final void startIconPopup() {
        this.drawY = this.y - 20;
        this.showIcon = true;
    }

    /**
     * Drives the animation that matches the state. When a sequence ends, control goes back to the
     * monster's phase for its own actions, or to the acting hero and the battle for hits and
     * death. Needs the action panel from attachView, since it is updated even when there is no
     * view.
     */
    public final void update() {
        if (this.view != null) {
            switch (this.state) {
            case 0: {
                this.view.advanceFrame();
                break;
            }
            case 1: {
                // An attack or skill that has finished sends the monster home with setPhase(1),
                // which starts the one-second turn timer.
                if (this.view.advanceAndCheckEnd()) {
                    this.setState((byte) 0);
                    this.setPhase((byte) 1);
                    break;
                }
                break;
            }
            case 2: {
                if (this.view.advanceAndCheckEnd()) {
                    this.setState((byte) 0);
                    // After a hit, a hero with attackReady gets a fresh timestamp and
                    // attackPending set; otherwise the battle moves to its phase 1. In both cases
                    // the hero returns to state 0.
                    if (this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].attackReady) {
                        this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].lastActionTime = System.currentTimeMillis();
                        this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].attackPending = true;
                    }
                    this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].setState((byte) 0);
                    if (!this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].attackReady) {
                        this.battle.setPhase((byte) 1);
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (this.view.advanceAndCheckEnd()) {
                    this.setState((byte) 0);
                    this.setPhase((byte) 1);
                    break;
                }
                break;
            }
            case 4: {
                // State 4 never changes, so actionDone makes this hand-back to the hero run only
                // once; the sequence stops advancing after that.
                if (!this.actionDone && this.view.advanceAndCheckEnd()) {
                    this.actionDone = true;
                    this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].setState((byte) 0);
                    if (this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].attackReady) {
                        this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].lastActionTime = System.currentTimeMillis();
                        this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].attackPending = true;
                    }
                    if (!this.battle.heroes[this.battle.heroOrder[this.battle.heroCursor]].attackReady) {
                        this.battle.setPhase((byte) 1);
                    }
                    break;
                }
                break;
            }
            }
        }
        // Runs every tick whatever the state, so skill effects and popups keep moving during the
        // death animation.
        this.effect.update();
        this.updateFade();
    }

    /**
     * Polled externally: in phase 1 it sets turnEnded once 1000 ms have passed since setPhase(1)
     * stamped the time; the other phases do nothing.
     */
    public final void checkTimeout() {
        switch (this.phase) {
        case -1: {
            break;
        }
        case 0: {
            break;
        }
        case 1: {
            if (System.currentTimeMillis() - this.timestamp >= 1000L) {
                Monster.turnEnded = true;
            }
            break;
        }
        }
    }

    public final boolean isFinished() {
        if (this.state == 4) {
            return true;
        }
        return false;
    }

    /**
     * Drops the view and action panel; draw and the view part of update check the view for null,
     * but update still uses the action panel.
     */
    public final void release() {
        if (this.view != null) {
            this.view.dispose();
            this.view = null;
        }
        this.skills = null;
        if (this.effect != null) {
            this.effect.release();
            this.effect = null;
        }
    }

    /**
     * Skill cost: 8 takes 40, 4 takes 50, 25 and 21 take 60, 15 takes 30, and other codes are
     * free; energy is floored at 0.
     */
    private void reduceEnergy(final byte action) {
        if (action == 8) {
            this.energy -= 40;
        }
        else if (action == 4) {
            this.energy -= 50;
        }
        else if (action == 25) {
            this.energy -= 60;
        }
        else if (action == 21) {
            this.energy -= 60;
        }
        else if (action == 15) {
            this.energy -= 30;
        }
        if (this.energy < 0) {
            this.energy = 0;
        }
    }

    /**
     * Skill list per kind, and every kind from 0 to 29 includes 8. Any other kind keeps skills
     * null, so trySkill always falls back to a basic attack.
     */
    private void assignSkills() {
        switch (this.kind) {
        case 0: {
            this.skills = new byte[]{4, 8, 15, 25};
            break;
        }
        case 1: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 2: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 3: {
            this.skills = new byte[]{4, 8, 15, 21};
            break;
        }
        case 4: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 5: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 6: {
            this.skills = new byte[]{4, 8, 15, 25};
            break;
        }
        case 7: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 8: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 9: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 10: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 11: {
            this.skills = new byte[]{4, 8};
            break;
        }
        case 12: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 13: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 14: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 15: {
            this.skills = new byte[]{4, 8};
            break;
        }
        case 16: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 17: {
            this.skills = new byte[]{4, 8};
            break;
        }
        case 18: {
            this.skills = new byte[]{4, 8, 15, 25};
            break;
        }
        case 19: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 20: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 21: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 22: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 23: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 24: {
            this.skills = new byte[]{4, 8};
            break;
        }
        case 25: {
            this.skills = new byte[]{25, 8};
            break;
        }
        case 26: {
            this.skills = new byte[]{21, 8};
            break;
        }
        case 27: {
            this.skills = new byte[]{4, 8, 15};
            break;
        }
        case 28: {
            this.skills = new byte[]{4, 8, 15, 25, 21};
            break;
        }
        case 29: {
            this.skills = new byte[]{4, 8, 15, 21};
            break;
        }
        }
    }

    /**
     * Base stats before party scaling: kinds 0 to 29 get fixed values, kinds 1 and 2 share one
     * set, as do 4 and 5, 13 and 14, and 20 and 21. Any other kind derives its stats from level.
     */
    private void initStats() {
        if (this.kind == 0) {
            this.attack = 99;
            this.hp = 3000;
            this.defense = 66;
        }
        else if (this.kind != 1 && this.kind != 2) {
            if (this.kind == 4 || this.kind == 5) {
                this.attack = 155;
                this.hp = 3000;
                this.defense = 77;
            }
            else if (this.kind == 3) {
                this.attack = 145;
                this.hp = 4500;
                this.defense = 97;
            }
            else if (this.kind == 6) {
                this.attack = 205;
                this.hp = 7500;
                this.defense = 137;
            }
            else if (this.kind == 7) {
                this.attack = 145;
                this.hp = 4000;
                this.defense = 97;
            }
            else if (this.kind == 8) {
                this.attack = 156;
                this.hp = 4200;
                this.defense = 104;
            }
            else if (this.kind == 9) {
                this.attack = 156;
                this.hp = 4500;
                this.defense = 104;
            }
            else if (this.kind == 10) {
                this.attack = 168;
                this.hp = 4800;
                this.defense = 112;
            }
            else if (this.kind == 11) {
                this.attack = 168;
                this.hp = 5100;
                this.defense = 112;
            }
            else if (this.kind == 12) {
                this.attack = 219;
                this.hp = 7200;
                this.defense = 146;
            }
            else if (this.kind == 13 || this.kind == 14) {
                this.attack = 192;
                this.hp = 5500;
                this.defense = 128;
            }
            else if (this.kind == 15) {
                this.attack = 246;
                this.hp = 7500;
                this.defense = 164;
            }
            else if (this.kind == 16) {
                this.attack = 261;
                this.hp = 7700;
                this.defense = 174;
            }
            else if (this.kind == 17) {
                this.attack = 276;
                this.hp = 11000;
                this.defense = 184;
            }
            else if (this.kind == 18) {
                this.attack = 355;
                this.hp = 18500;
                this.defense = 237;
            }
            else if (this.kind == 19) {
                this.attack = 322;
                this.hp = 11500;
                this.defense = 215;
            }
            else if (this.kind == 20 || this.kind == 21) {
                this.attack = 291;
                this.hp = 10500;
                this.defense = 194;
            }
            else if (this.kind == 22) {
                this.attack = 558;
                this.hp = 18500;
                this.defense = 372;
            }
            else if (this.kind == 23) {
                this.attack = 558;
                this.hp = 19100;
                this.defense = 372;
            }
            else if (this.kind == 24) {
                this.attack = 558;
                this.hp = 20200;
                this.defense = 372;
            }
            else if (this.kind == 25) {
                this.attack = 585;
                this.hp = 22000;
                this.defense = 390;
            }
            else if (this.kind == 26) {
                this.attack = 585;
                this.hp = 24000;
                this.defense = 390;
            }
            else if (this.kind == 27) {
                this.attack = 612;
                this.hp = 30500;
                this.defense = 408;
            }
            else if (this.kind == 28) {
                this.attack = 666;
                this.hp = 45000;
                this.defense = 444;
            }
            else if (this.kind == 29) {
                this.attack = 639;
                this.hp = 39000;
                this.defense = 426;
            }
            else {
                // Level formula built on sqrt((level - 1)^3) in fixed point. Example: level 5
                // gives sqrt(64) = 8, so defense and attack are 50 + 24/2 = 62 and hp is 300 + 120
                // = 420, assuming the root converts back to 8 exactly.
                this.defense = 50 + 3 * GameUtil.fixedToInt(GameUtil.sqrtFixed(GameUtil.intToFixed((int) GameUtil.power(this.level - 1, 3)))) / 2;
                this.hp = 300 + 15 * GameUtil.fixedToInt(GameUtil.sqrtFixed(GameUtil.intToFixed((int) GameUtil.power(this.level - 1, 3))));
                this.attack = 50 + 3 * GameUtil.fixedToInt(GameUtil.sqrtFixed(GameUtil.intToFixed((int) GameUtil.power(this.level - 1, 3)))) / 2;
            }
        }
        else {
            this.attack = 85;
            this.hp = 1500;
            this.defense = 57;
        }
    }
}
