/*
 * Runs one actor as a per-tick state machine, where the integer codes in kind, variant and state
 * select timers, sprite ids, overlay frames, movement and hit-box shape. A tick is update() or
 * updateMovement(). updateState makes timed transitions through setState. updateSprite then picks
 * spriteId, may spawn a Projectile, and advances stateTime. Position or screen work follows, and
 * updateOffsets last fills the overlay frames and offsets that draw or drawSimple read. Shared
 * state comes from GameScreen2 (viewport, offsetY, randomChance, inRange, cycleIndex, clamp,
 * addScore) and from ResourceCache, whose items array is indexed through slotFor(spriteId). Each
 * step reads values that the step before it left, so the call order is part of the behaviour.
 */
package game;

public final class Actor {

    /**
     * World position. screenX and screenY are derived from it by adding GameScreen2.viewport. It
     * is written by setPosition, and also directly by updateOffsets and updateMovement in several
     * states.
     */
    protected int posX;
    protected int posY;
    /**
     * Behaviour selector that the switches on kind branch over everywhere. It is fixed at
     * construction, and kinds missing from a switch take its default or no branch.
     */
    protected int kind;
    /**
     * Screen position, set only by updateScreen as posX/posY plus the viewport. Kinds 13, 14, 17,
     * 19 and 20 also position their hit box from these values.
     */
    protected int screenX;
    protected int screenY;
    /**
     * Index passed to ResourceCache.slotFor when drawing. A value of 0 or less suppresses the main
     * sprite in draw and drawSimple, and the kind 13/14/17/18 blink effects rely on this.
     */
    protected int spriteId;
    /**
     * Current state code. Change it through setState so that stateTime, active and health are
     * updated with it. The constructor is the only place in this class that writes it directly.
     */
    protected int state;
    /**
     * Ticks spent in the current state. setState resets it to 0 and updateSprite increments it
     * once per call, as its last step. Every timer threshold in updateState, updateSprite and
     * updateOffsets is compared against this counter.
     */
    protected int stateTime;
    /**
     * Construction-time mode. It picks the starting state (1 gives state 2, 3 gives state 12, 4
     * and others give state 1). It also changes the state-3 transitions, and variant 3 turns off
     * horizontal movement in updateMovement.
     */
    protected int variant;
    /**
     * Horizontal direction code: 4 when facing right, 1 when facing left. updateMovement
     * recomputes it from facingRight every moving tick before using it. Variants 3 and 4 leave it
     * at 0 until then.
     */
    protected int moveDir;
    /**
     * Per-frame draw offsets added to screenY and screenX. updateOffsets zeroes both at its start
     * and then sets them again, so they describe the current frame only.
     */
    protected int yOffset;
    protected int xOffset;
    /** Frame di gamba/braccio. */
    private int limbFrame;
    /** Frame ausiliario. */
    private int auxFrame;
    /** Secondo frame ausiliario. */
    private int auxFrame2;
    /** Frame arma. */
    private int weaponFrame;
    /**
     * Drawing direction and movement direction. draw and drawSimple pass its negation to the main
     * sprite layers, while drawParts passes it unchanged.
     */
    protected boolean facingRight;
    /**
     * Cleared by setState for states 3 and 5 and set for every other state. updateMovement applies
     * its movement switch only while this is true.
     */
    protected boolean active;
    /**
     * Projectile spawned by updateSprite at fixed stateTime values in attack-like states,
     * replacing any earlier one. It is painted after the actor, and in state 3 with variant 3,
     * updateState waits for it to be null before restarting the state.
     */
    protected Projectile effect;
    // Sotto-oggetti disegnati separatamente: body + "extra",
    // ognuno con uno sprite-sheet, offset e frame propri. 0 = assente.
    protected int bodySprite;
    /**
     * Pixel offsets of the body and extra parts from screenX and screenY (plus yOffset).
     * updateOffsets resets them with their sprites every call.
     */
    private int bodyDx;
    private int bodyDy;
    private int bodyFrame;
    private int extraSprite;
    private int extraDx;
    private int extraDy;
    private int extraFrame;
    /**
     * Horizontal reach points written by updateReach, placed in front of posX along facingRight at
     * one third and one tenth of a vertical distance.
     */
    protected int arcX;
    protected int arcXShort;
    /**
     * Patrol bounds from setPatrolRange. updateMovement turns the actor at them and snaps it back
     * inside, and state 26 passes posX through GameScreen2.clamp with them.
     */
    protected int minX;
    protected int maxX;
    /**
     * Collision rectangle, allocated empty in the constructor. For some kinds the constructor
     * sizes it with setBounds and updateHitBox later moves it. Kinds with no constructor case keep
     * the empty rectangle unless updateHitBox sets bounds for them (kinds 18 and 19).
     */
    protected Rect hitBox;
    /**
     * Hit points. The constructor sets them per kind, and setState decrements them by one on every
     * entry into state 4 or 14.
     */
    protected int health;
    /** Disegno semitrasparente. */
    protected boolean translucent;

    /**
     * Builds the actor in three steps: facing from kind, then starting state and moveDir from
     * variant, then hit box and health from kind. The facing step must come first because the
     * variant step derives moveDir from facingRight. stateTime starts at 0 without a setState
     * call, so active is forced true here even when the starting state is 12.
     */
    public Actor(int kind, int posX, int posY, int variant) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        this.variant = variant;
        this.active = true;
        this.hitBox = new Rect(0, 0, 0, 0);
        // Kinds 13 and 14 always face right, and kinds 8, 17 and 18 always face left. Every other
        // kind gets a facing from one GameScreen2.randomChance(2) call, facing left when it
        // returns true.
        switch (this.kind) {
            case 8:
                this.facingRight = false;
                break;
            case 13:
            case 14:
                this.facingRight = true;
                break;
            case 17:
                this.facingRight = false;
                break;
            case 18:
                this.facingRight = false;
                break;
            default:
                this.facingRight = GameScreen2.randomChance(2) ? false : true;
                break;
        }
        // Variants 3 and 4 set no moveDir, so it stays 0 until updateMovement first assigns it.
        // Variant 1 starts in state 2, and the default starts in state 1 with moveDir 4 if facing
        // right or 1 if facing left.
        switch (variant) {
            case 1:
                this.state = 2;
                this.moveDir = this.facingRight ? 4 : 1;
                break;
            case 3:
                this.state = 12;
                break;
            case 4:
                this.state = 1;
                break;
            default:
                this.moveDir = this.facingRight ? 4 : 1;
                this.state = 1;
                break;
        }
        // hitBox è un bounding box asse-allineato (setBounds in pixel).
        switch (kind) {
            // Each box is anchored at posX/posY, with the x offset about half the width and the y
            // offset usually equal to the height. For example, kind 1 at (100, 200) gets x 90, y
            // 160, width 20, height 40, so the box ends at the actor's feet.
            case 1:
                hitBox.setBounds(posX - 10, posY - 40, 20, 40);
                break;
            case 2:
                hitBox.setBounds(posX - 10, posY - 40, 20, 40);
                break;
            case 5:
                hitBox.setBounds(posX - 10, posY - 30, 20, 47);
                this.health = 2;
                return;
            case 17:
                hitBox.setBounds(posX - 16, posY - 28, 33, 28);
                this.health = 30;
                return;
            case 6:
            case 9:
                hitBox.setBounds(posX - 10, posY - 40, 20, 40);
                break;
            case 7:
                hitBox.setBounds(posX - 12, posY - 13, 24, 13);
                break;
            case 8:
                hitBox.setBounds(posX - 11, posY - 19, 22, 19);
                break;
            case 4:
                hitBox.setBounds(posX - 5, posY - 28, 10, 28);
                break;
            case 3:
                hitBox.setBounds(posX - 10, posY - 40, 20, 40);
                break;
            case 12:
                this.health = 15;
                return;
            case 13:
            case 14:
                hitBox.setBounds(posX - 16, posY - 28, 33, 28);
                return;
            case 18:
                this.health = 10;
                return;
            case 19:
                hitBox.setBounds(posX - 18, posY - 28, 37, 28);
                this.health = 3;
                return;
            case 20:
                this.health = 15;
                hitBox.setBounds(posX - 16, posY - 28, 33, 28);
                return;
        }
        // Reached only by cases that end in break and by kinds with no case here. Cases that
        // return keep whatever health they assigned themselves.
        this.health = 1;
    }

    /**
     * Moves the actor only. The screen position and hit box follow on the next updateScreen call.
     */
    protected final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Sets the bounds that updateMovement bounces between and that state 26 clamps to. The values
     * are stored exactly as given.
     */
    protected final void setPatrolRange(int minX, int maxX) {
        this.minX = minX;
        this.maxX = maxX;
    }

    /**
     * Projects a reach point in front of the actor from its vertical distance to y, using integer
     * division. For example, with posX 100, posY 50, y 110 and facing right, the distance is 60,
     * so arcX = 100 + 20 = 120 and arcXShort = 100 + 6 = 106. Facing left subtracts instead,
     * giving 80 and 94.
     */
    protected final void updateReach(int y) {
        if (this.facingRight) {
            this.arcX = this.posX + (Math.abs(this.posY - y) / 3);
            this.arcXShort = this.posX + (Math.abs(this.posY - y) / 10);
        } else {
            this.arcX = this.posX - (Math.abs(this.posY - y) / 3);
            this.arcXShort = this.posX - (Math.abs(this.posY - y) / 10);
        }
    }

    /**
     * Timed transitions, run first in each tick, before updateSprite increments stateTime. A test
     * "stateTime > N" therefore lets the state render with stateTime 0 through N, and the switch
     * happens on the following tick. States with no case here, such as 7, 14 and 17, never change
     * through this method.
     */
    private void updateState() {
        switch (this.state) {
            case 1:
                switch (this.kind) {
                    // Kind 4 with variant 4 alternates between state 1 and state 13, moving to 13
                    // here after more than 20 ticks and back to 1 from the state-13 case after
                    // more than 16. Kinds 10, 19 and 20 stay in state 1 with no timer.
                    case 4:
                        if (this.variant == 4) {
                            if (this.stateTime > 20) {
                                setState(13);
                                return;
                            }
                            return;
                        }
                        break;
                    case 10:
                        return;
                    case 12:
                        if (this.stateTime > 20) {
                            // Picks one of four follow-up states by chaining
                            // GameScreen2.randomChance calls. Each later call is made only when
                            // the ones before it returned false, so state 22 is chosen only after
                            // all three calls fail.
                            setState(GameScreen2.randomChance(3) ? 23 : GameScreen2.randomChance(3) ? 21 : GameScreen2.randomChance(2) ? 20 : 22);
                            return;
                        }
                        return;
                    case 18:
                        if (this.stateTime > 25) {
                            setState(6);
                            return;
                        }
                        return;
                    case 19:
                        return;
                    case 20:
                        return;
                    default:
                        break;
                }
                // Common timer for kinds with no special case, such as kind 4 without variant 4
                // and kind 18 via its own branch: after more than 20 ticks in state 1 the actor
                // goes to state 6.
                if (this.stateTime > 20) {
                    setState(6);
                    return;
                }
                return;
            case 2:
                switch (this.kind) {
                    // Kind 11 leaves state 2 once its screen x reaches 110. This uses the screenX
                    // from the last updateScreen call, which in update() is the previous tick's
                    // position.
                    case 11:
                        if (this.screenX >= 110) {
                            setState(16);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Two switches run in sequence. The first decides by variant, then by kind. The
            // second, by kind, runs even when the first has already called setState. In that case
            // it reads the reset stateTime of 0, so none of its thresholds can fire in the same
            // tick.
            case 3:
                switch (this.variant) {
                    case 3:
                        // With variant 3, setState(3) restarts the same state, which resets
                        // stateTime to 0 and clears active again. This happens only when more than
                        // 20 ticks have passed and effect is null.
                        if (this.stateTime > 20 && this.effect == null) {
                            setState(3);
                        }
                        break;
                    case 4:
                        if (this.stateTime > 20) {
                            setState(1);
                        }
                        break;
                    default:
                        switch (this.kind) {
                            case 5:
                            case 6:
                            case 10:
                            case 19:
                                // Kinds 5, 6, 10 and 19 return to state 1 after more than 30
                                // ticks. Kinds 18 and 21 are left to the second switch, and every
                                // other kind goes to state 2 after the same delay.
                                if (this.stateTime > 30) {
                                    setState(1);
                                }
                                break;
                            case 18:
                            case 21:
                                break;
                            default:
                                if (this.stateTime > 30) {
                                    setState(2);
                                }
                                break;
                        }
                        break;
                }
                // Kind-specific exits: kind 18 returns to 1 after more than 33 ticks, kind 20
                // after more than 12, and kind 21 re-enters state 3 after more than 10. Because of
                // the early break above, this is the only state-3 exit kinds 18 and 21 have.
                switch (this.kind) {
                    case 18:
                        if (this.stateTime > 33) {
                            setState(1);
                            return;
                        }
                        return;
                    case 20:
                        if (this.stateTime > 12) {
                            setState(1);
                            return;
                        }
                        return;
                    case 21:
                        if (this.stateTime > 10) {
                            setState(3);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 4:
                // State 4 lasts five ticks, rendering with stateTime 0 to 4. The setState call
                // that entered it has already taken one health point.
                if (this.stateTime > 4) {
                    setState(1);
                    return;
                }
                return;
            case 5:
                // After more than 21 ticks, kinds 1 and 2 move to state 7 and call
                // GameScreen2.addScore once, and kind 3 moves to state 8. Other kinds stay in
                // state 5, and so stay inactive.
                if (this.stateTime > 21) {
                    switch (this.kind) {
                        case 1:
                        case 2:
                            setState(7);
                            GameScreen2.addScore();
                            return;
                        case 3:
                            setState(8);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 6:
                switch (this.kind) {
                    case 18:
                        if (this.stateTime > 30) {
                            setState(1);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                // The facing is forced right after setState(2), so the next updateMovement tick
                // walks right.
                if (this.stateTime > 5) {
                    setState(2);
                    this.facingRight = true;
                    return;
                }
                return;
            case 9:
            case 10:
            case 15:
                if (this.stateTime > 30) {
                    setState(2);
                    return;
                }
                return;
            case 11:
                if (this.stateTime > 3) {
                    setState(2);
                    return;
                }
                return;
            case 12:
                if (this.stateTime > 20) {
                    setState(3);
                    return;
                }
                return;
            case 13:
                if (this.stateTime > 16) {
                    setState(1);
                    return;
                }
                return;
            // Chain 16 to 18 to 19 to 17, with each step waiting 20 or 21 ticks. Once in state 17,
            // no case here moves the actor on.
            case 16:
                if (this.stateTime > 19) {
                    setState(18);
                    return;
                }
                return;
            case 18:
                if (this.stateTime > 19) {
                    setState(19);
                    return;
                }
                return;
            case 19:
                if (this.stateTime > 20) {
                    setState(17);
                    return;
                }
                return;
            case 20:
            case 21:
                if (this.stateTime > 30) {
                    setState(1);
                    return;
                }
                return;
            case 22:
                if (this.stateTime > 31) {
                    setState(1);
                    return;
                }
                return;
            case 23:
                if (this.stateTime > 34) {
                    setState(1);
                    return;
                }
                return;
            case 26:
                switch (this.kind) {
                    case 18:
                        if (this.stateTime > 30) {
                            setState(1);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 28:
                return;
            default:
                return;
        }
    }

    /**
     * The single place, within this class, where state changes are given their side effects:
     * stateTime restarts, active is recomputed, and health may drop. Setting the same state again
     * still runs all of these, which the variant-3 restart of state 3 relies on.
     */
    protected final void setState(int actState) {
        this.state = actState;
        this.stateTime = 0;
        switch (this.state) {
            case 3:
            case 5:
                this.active = false;
                break;
            default:
                this.active = true;
                break;
        }
        // Health is decremented once per call, so entering state 4 or 14 repeatedly costs one
        // point each time. No lower bound is applied here.
        switch (this.state) {
            case 4:
            case 14:
                this.health--;
                return;
            default:
                return;
        }
    }

    /**
     * Converts world position to screen position, then realigns the hit box. Kinds that place
     * their box from screenX/screenY need this order, or they would use the old screen values.
     */
    protected final void updateScreen() {
        this.screenX = this.posX + GameScreen2.viewport.x;
        this.screenY = this.posY + GameScreen2.viewport.y;
        updateHitBox();
    }

    /**
     * Chooses spriteId from state, kind and stateTime. It also creates the actor's Projectile at
     * fixed ticks. It ends by incrementing stateTime, so every later step in the same tick sees a
     * count one higher than this method used.
     */
    protected final void updateSprite() {
        int rest = 0;
        int act = 0;
        int recover = 0;
        // Base sprites for kinds 13, 14, 19 and 20, assigned before the state switch so they
        // persist in states that have no case for those kinds. In state 4, kinds 13 and 14 get
        // sprite 0 on odd stateTime values, and the state-4 switch below has no case for them, so
        // they blink.
        switch (this.kind) {
            case 13:
                this.spriteId = 27;
                switch (this.state) {
                    case 4:
                        if (this.stateTime % 2 == 1) {
                            this.spriteId = 0;
                        }
                        break;
                }
                break;
            case 14:
                this.spriteId = 28;
                switch (this.state) {
                    case 4:
                        if (this.stateTime % 2 == 1) {
                            this.spriteId = 0;
                        }
                        break;
                }
                break;
            case 19:
                this.spriteId = 4;
                break;
            case 20:
                this.spriteId = 1;
                break;
        }
        // The label lets the kind-4 branch of state 3 leave the whole state switch at stateTime 0
        // or 1 without reaching the generic attack timing below.
        spriteSwitch:
        switch (this.state) {
            case 1:
                switch (this.kind) {
                    case 1:
                        this.spriteId = 123;
                        break;
                    case 2:
                        this.spriteId = 136;
                        break;
                    case 3:
                        this.spriteId = 159;
                        break;
                    case 4: {
                        this.spriteId = 182;
                        break;
                    }
                    case 5:
                        this.spriteId = 199;
                        break;
                    case 6:
                        this.spriteId = 41;
                        break;
                    case 7:
                        this.spriteId = 195;
                        break;
                    case 8:
                        this.spriteId = 43;
                        break;
                    case 9:
                        this.spriteId = 213;
                        break;
                    case 10:
                        this.spriteId = 177;
                        break;
                    case 12:
                        this.spriteId = 240;
                        break;
                    case 18:
                        this.spriteId = 6;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 17:
                switch (this.kind) {
                    case 1:
                        this.spriteId = 116;
                        break;
                    case 2:
                        this.spriteId = 129;
                        break;
                    case 3:
                        this.spriteId = 152;
                        break;
                    case 8:
                        this.spriteId = 43;
                        break;
                    case 11:
                        this.spriteId = 137;
                        break;
                    case 13:
                        this.spriteId = 27;
                        break;
                    case 14:
                        this.spriteId = 28;
                        break;
                    case 17:
                        this.spriteId = 23;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Kind 4 in state 3 uses its own timing. At stateTime 2 it spawns a Projectile
                // type that depends on variant (7 for variant 3, 8 for variant 4), 15 pixels in
                // front and 10 above posY. It then shows 180 until stateTime 10 and 182
                // afterwards.
                if (this.kind == 4) {
                    switch (this.stateTime) {
                        case 0:
                        case 1:
                            this.spriteId = 179;
                            break spriteSwitch;
                        case 2:
                            switch (this.variant) {
                                case 3:
                                    this.effect = new Projectile(7);
                                    this.effect.setPosition(this.facingRight, this.posX + (this.facingRight ? 15 : -15), this.posY - 10);
                                    break;
                                case 4:
                                    this.effect = new Projectile(8);
                                    this.effect.setPosition(this.facingRight, this.posX + (this.facingRight ? 15 : -15), this.posY - 10);
                                    break;
                            }
                            break;
                    }
                    if (this.stateTime < 10) {
                        this.spriteId = 180;
                        break;
                    }
                    this.spriteId = 182;
                    break;
                }
                // Three-phase attack sprites for kinds 1, 2, 3 and 10. For any other kind the
                // three locals stay 0, so spriteId becomes 0 here unless the override switch below
                // sets it. Kinds such as 7, 8, 9 and 12 therefore have no main sprite drawn in
                // state 3.
                switch (this.kind) {
                    case 1:
                        rest = 111;
                        act = 112;
                        recover = 116;
                        break;
                    case 2:
                        rest = 124;
                        act = 125;
                        recover = 129;
                        break;
                    case 3:
                        act = 145;
                        rest = 145;
                        recover = 152;
                        break;
                    case 10:
                        rest = 175;
                        act = 176;
                        recover = 177;
                        break;
                }
                // Phase timing: stateTime 0 shows rest, 1 to 3 show act, and 4 or more show
                // recover. For kinds 1 to 3, the Projectile appears on tick 2, 10 pixels in front
                // of posX and 10 above posY.
                switch (this.stateTime) {
                    case 0:
                        this.spriteId = rest;
                        break;
                    default:
                        switch (this.kind) {
                            case 1:
                            case 2:
                                if (this.stateTime == 2) {
                                    this.effect = new Projectile(3);
                                    this.effect.setPosition(this.facingRight, this.posX + (this.facingRight ? 10 : -10), this.posY - 10);
                                }
                                break;
                            case 3:
                                if (this.stateTime == 2) {
                                    this.effect = new Projectile(1);
                                    this.effect.setPosition(this.facingRight, this.posX + (this.facingRight ? 10 : -10), this.posY - 10);
                                }
                                break;
                        }
                        this.spriteId = act;
                        if (this.stateTime > 3) {
                            this.spriteId = recover;
                        }
                        break;
                }
                // Per-kind overrides applied after the generic phases, so these values win for the
                // kinds listed. Kind 10 replaces the 4-tick act timing with a longer one based on
                // GameScreen2.inRange around 4 and 16. Kind 11 fires its Projectile at stateTime
                // 5, always marked as facing right.
                switch (this.kind) {
                    case 5:
                        this.spriteId = 198;
                        break;
                    case 6:
                        if (this.stateTime < 2) {
                            this.spriteId = 39;
                        } else {
                            this.spriteId = 41;
                        }
                        break;
                    case 10:
                        if (this.stateTime < 4) {
                            this.spriteId = rest;
                        }
                        if (GameScreen2.inRange(4, 16, this.stateTime)) {
                            this.spriteId = act;
                        }
                        if (this.stateTime > 16) {
                            this.spriteId = recover;
                        }
                        break;
                    case 11:
                        if (this.stateTime < 3) {
                            this.spriteId = 144;
                        } else {
                            this.spriteId = 141;
                        }
                        if (this.stateTime == 5) {
                            this.effect = new Projectile(15);
                            this.effect.setPosition(true, this.posX - 15, this.posY - 15);
                        }
                        break;
                    case 13:
                        this.spriteId = 27;
                        break;
                    case 14:
                        this.spriteId = 28;
                        break;
                    case 17:
                        if (this.stateTime < 16) {
                            // Alternates in blocks of three ticks. stateTime 1 to 3 gives (0 to
                            // 2)/3 = 0, which is even, so 25. Ticks 4 to 6 give 1, which is odd,
                            // so 24. stateTime 0 gives (-1)/3 = 0 in Java integer division, also
                            // 25. From 16 on it stays at 23.
                            this.spriteId = ((this.stateTime - 1) / 3) % 2 == 0 ? 25 : 24;
                        } else {
                            this.spriteId = 23;
                        }
                        break;
                    case 18:
                        if (GameScreen2.inRange(0, 20, this.stateTime)) {
                            this.spriteId = 9;
                        } else {
                            this.spriteId = 10;
                        }
                        break;
                    case 19:
                        this.spriteId = 4;
                        break;
                    case 20:
                        this.spriteId = 1;
                        break;
                    case 21:
                        if (this.stateTime > 5) {
                            this.spriteId = 17;
                        } else {
                            this.spriteId = 16;
                        }
                        break;
                }
                break;
            case 4:
                switch (this.kind) {
                    case 1:
                        this.spriteId = 113;
                        break;
                    case 2:
                        this.spriteId = 126;
                        break;
                    case 3:
                        this.spriteId = 148;
                        break;
                    case 5:
                        this.spriteId = 199;
                        break;
                    case 6:
                        this.spriteId = 40;
                        break;
                    case 7:
                        this.spriteId = 194;
                        break;
                    case 8:
                        this.spriteId = 42;
                        break;
                    case 9:
                        this.spriteId = 212;
                        break;
                    case 17:
                        this.spriteId = 23;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (this.kind) {
                    case 1:
                        this.spriteId = 114;
                        break;
                    case 2:
                        this.spriteId = 127;
                        break;
                    case 3:
                        this.spriteId = 150;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (this.kind) {
                    case 1:
                        // The walking cycle for kinds 1, 2, 3 and 18 comes from
                        // GameScreen2.cycleIndex, with the range bounds, the current spriteId, a
                        // step and stateTime. Kind 4 instead toggles 182 and 181 every two ticks,
                        // as stateTime/2 is even or odd.
                        this.spriteId = GameScreen2.cycleIndex(117, 122, this.spriteId, 2, this.stateTime);
                        break;
                    case 2:
                        this.spriteId = GameScreen2.cycleIndex(130, 135, this.spriteId, 2, this.stateTime);
                        break;
                    case 3:
                        this.spriteId = GameScreen2.cycleIndex(153, 158, this.spriteId, 2, this.stateTime);
                        break;
                    case 4:
                        this.spriteId = (this.stateTime / 2) % 2 == 0 ? 182 : 181;
                        break;
                    case 5:
                        this.spriteId = 199;
                        break;
                    case 6:
                        this.spriteId = 41;
                        break;
                    case 7:
                        this.spriteId = 195;
                        break;
                    case 8:
                        this.spriteId = 43;
                        break;
                    case 9:
                        this.spriteId = 213;
                        break;
                    case 18:
                        this.spriteId = GameScreen2.cycleIndex(12, 15, this.spriteId, 3, this.stateTime);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (this.kind) {
                    case 1:
                        this.spriteId = 115;
                        break;
                    case 2:
                        this.spriteId = 128;
                        break;
                    case 3:
                        this.spriteId = 128;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (this.kind) {
                    case 3:
                        this.spriteId = 146;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (this.kind) {
                    case 3:
                        act = 147;
                        rest = 147;
                        recover = 152;
                        break;
                }
                switch (this.stateTime) {
                    case 0:
                        this.spriteId = rest;
                        break;
                    default:
                        switch (this.kind) {
                            case 3:
                                if (this.stateTime == 2) {
                                    this.effect = new Projectile(5);
                                    this.effect.setPosition(this.facingRight, this.posX + (this.facingRight ? 10 : -10), this.posY - 10);
                                }
                                break;
                        }
                        this.spriteId = act;
                        if (this.stateTime > 3) {
                            this.spriteId = recover;
                        }
                        break;
                }
                break;
            case 10:
                switch (this.kind) {
                    case 3:
                        act = 146;
                        rest = 146;
                        recover = 152;
                        break;
                }
                switch (this.stateTime) {
                    case 0:
                        this.spriteId = rest;
                        break;
                    default:
                        switch (this.kind) {
                            case 3:
                                if (this.stateTime == 2) {
                                    this.effect = new Projectile(4);
                                    this.effect.setPosition(this.facingRight, this.posX + (this.facingRight ? 10 : -10), this.posY - 10);
                                }
                                break;
                        }
                        this.spriteId = act;
                        if (this.stateTime > 3) {
                            this.spriteId = recover;
                        }
                        break;
                }
                break;
            case 11:
                this.spriteId = 149;
                break;
            case 12:
            case 24:
            case 25:
                switch (this.kind) {
                    case 13:
                        this.spriteId = 27;
                        break;
                    case 14:
                        this.spriteId = 28;
                        break;
                    case 17:
                        this.spriteId = 23;
                        break;
                    default:
                        // Kinds other than 13, 14 and 17 show 182 on ticks 8 and 9. Otherwise the
                        // sprite becomes 181 only if the current id is above 9, so an id of 9 or
                        // less is left unchanged.
                        switch (this.stateTime) {
                            case 8:
                            case 9:
                                this.spriteId = 182;
                                break;
                            default:
                                if (this.spriteId > 9) {
                                    this.spriteId = 181;
                                }
                                break;
                        }
                        break;
                }
                break;
            case 13:
                this.spriteId = (this.stateTime / 2) % 2 == 0 ? 182 : 181;
                break;
            case 14:
                switch (this.kind) {
                    case 1:
                        this.spriteId = 113;
                        break;
                    case 2:
                        this.spriteId = 126;
                        break;
                    case 3:
                        this.spriteId = 148;
                        break;
                    case 5:
                        this.spriteId = 199;
                        break;
                    case 6:
                        this.spriteId = 40;
                        break;
                    case 7:
                        this.spriteId = 194;
                        break;
                    case 8:
                        this.spriteId = 42;
                        break;
                    case 9:
                        this.spriteId = 212;
                        break;
                    case 17:
                        // Kinds 17 and 18 blink in state 14, showing sprite 0 on even ticks, which
                        // the draw methods skip. Kinds 19 and 20 switch to a fixed alternate
                        // sprite instead.
                        this.spriteId = this.stateTime % 2 == 0 ? 0 : 23;
                        break;
                    case 18:
                        this.spriteId = this.stateTime % 2 == 0 ? 0 : 6;
                        break;
                    case 19:
                        this.spriteId = 5;
                        break;
                    case 20:
                        this.spriteId = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (this.kind) {
                    case 3:
                        act = 146;
                        rest = 146;
                        recover = 152;
                        break;
                }
                switch (this.stateTime) {
                    case 0:
                        this.spriteId = rest;
                        break;
                    default:
                        switch (this.kind) {
                            case 3:
                                if (this.stateTime == 2) {
                                    this.effect = new Projectile(9);
                                    this.effect.setPosition(this.facingRight, this.posX + (this.facingRight ? 10 : -10), this.posY - 10);
                                }
                                break;
                        }
                        this.spriteId = act;
                        if (this.stateTime > 3) {
                            this.spriteId = recover;
                        }
                        break;
                }
                break;
            case 16:
                switch (this.kind) {
                    case 11:
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                            case 4:
                            case 5:
                                this.spriteId = 138;
                                break;
                            case 2:
                            case 3:
                                this.spriteId = 139;
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                this.spriteId = 140;
                                break;
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                                this.spriteId = 141;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
            case 19:
                switch (this.stateTime) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                        this.spriteId = 138;
                        break;
                    case 2:
                    case 3:
                        this.spriteId = 139;
                        break;
                    default:
                        if (GameScreen2.inRange(6, 13, this.stateTime)) {
                            this.spriteId = 140;
                        }
                        if (GameScreen2.inRange(14, 21, this.stateTime)) {
                            this.spriteId = 141;
                        }
                        break;
                }
                break;
            case 20:
                switch (this.stateTime) {
                    case 21:
                    case 22:
                        this.spriteId = 230;
                        break;
                    default:
                        if (GameScreen2.inRange(0, 20, this.stateTime)) {
                            this.spriteId = 229;
                        } else {
                            this.spriteId = 231;
                        }
                        break;
                }
                break;
            case 21:
                switch (this.stateTime) {
                    case 21:
                    case 22:
                        this.spriteId = 224;
                        break;
                    default:
                        if (GameScreen2.inRange(0, 20, this.stateTime)) {
                            this.spriteId = 223;
                        } else {
                            this.spriteId = 225;
                        }
                        break;
                }
                break;
            case 22:
                if (GameScreen2.inRange(0, 20, this.stateTime)) {
                    this.spriteId = 226;
                } else if (((this.stateTime - 6) / 2) % 2 == 0) {
                    this.spriteId = 227;
                } else {
                    this.spriteId = 228;
                }
                break;
            case 23:
                switch (this.stateTime) {
                    case 0:
                    case 1:
                    case 2:
                        this.spriteId = 232;
                        break;
                    default:
                        // After three ticks of 232, the sprite toggles every three ticks:
                        // stateTime 3 to 5 give 1, so 234, and 6 to 8 give 2, so 233.
                        this.spriteId = (this.stateTime / 3) % 2 == 0 ? 233 : 234;
                        break;
                }
                break;
            case 26:
                switch (this.kind) {
                    case 18:
                        if (GameScreen2.inRange(20, 31, this.stateTime)) {
                            this.spriteId = 8;
                        } else {
                            this.spriteId = 7;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                switch (this.kind) {
                    case 18:
                        this.spriteId = 18;
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (this.kind) {
                    case 11:
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                            case 4:
                            case 5:
                                this.spriteId = 138;
                                break;
                            case 2:
                            case 3:
                                this.spriteId = 139;
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                this.spriteId = 142;
                                break;
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                                this.spriteId = 143;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                this.spriteId = 241;
                break;
            default:
                break;
        }
        // The only increment of stateTime in this class. Thresholds elsewhere therefore count
        // calls to this method since the last setState.
        this.stateTime++;
    }

    /**
     * Rebuilds the per-frame overlay frames, part sprites and draw offsets from state, kind and
     * the already-incremented stateTime. Some branches also move posX/posY or flip facingRight
     * directly. In update(), updateScreen runs before this method, so those moves appear on screen
     * one tick later.
     */
    protected final void updateOffsets() {
        // Every overlay, part and offset is cleared first, so values from an earlier state never
        // carry over. translucent is not cleared here; only the kind-20 branch below writes it.
        this.limbFrame = 0;
        this.auxFrame = 0;
        this.auxFrame2 = 0;
        this.weaponFrame = 0;
        this.bodySprite = 0;
        this.extraSprite = 0;
        this.extraDx = 0;
        this.extraDy = 0;
        this.extraFrame = 0;
        this.bodyDx = 0;
        this.bodyDy = 0;
        this.bodyFrame = 0;
        this.xOffset = 0;
        this.yOffset = 0;
        switch (this.state) {
            case 2:
            case 17:
                switch (this.kind) {
                    case 8:
                        // Kind 8 advances 10 pixels left on every call and moves along a vertical
                        // arc. For example, stateTime 3 adds 20 - (4 << 1) = 12 to posY, and
                        // stateTime 12 subtracts (2 << 1) = 4. Changes are applied to posY
                        // cumulatively, not from a stored base.
                        this.posX -= 10;
                        if (GameScreen2.inRange(0, 9, this.stateTime)) {
                            this.posY += 20 - ((this.stateTime + 1) << 1);
                        }
                        if (GameScreen2.inRange(11, 20, this.stateTime)) {
                            this.posY -= (this.stateTime - 10) << 1;
                        }
                        break;
                    case 13:
                    case 14:
                        this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        this.yOffset = this.stateTime % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        this.yOffset = this.stateTime % 2 == 1 ? 1 : 0;
                        this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                        break;
                }
                break;
            case 3:
            case 10:
            case 15:
                switch (this.kind) {
                    case 5:
                        switch (this.stateTime) {
                            case 1:
                                this.weaponFrame = 21;
                                break;
                            case 3:
                                this.weaponFrame = 21;
                                this.auxFrame = 22;
                                this.auxFrame2 = 23;
                                break;
                            case 4:
                                this.weaponFrame = 21;
                                this.auxFrame = 24;
                                break;
                            case 5:
                                this.weaponFrame = 21;
                                this.auxFrame2 = 23;
                                this.auxFrame = 25;
                                break;
                            case 6:
                                this.weaponFrame = 21;
                                this.auxFrame = 26;
                                break;
                            case 7:
                                this.weaponFrame = 21;
                                this.auxFrame = 25;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (this.stateTime) {
                            case 1:
                                // A one-off 40-pixel jump toward the facing side, applied only on
                                // the call where stateTime is 1.
                                this.posX += this.facingRight ? 40 : -40;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        break;
                    case 11:
                        this.yOffset = this.stateTime % 2 == 1 ? 1 : 0;
                        this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                        break;
                    case 13:
                    case 14:
                        this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        this.yOffset = this.stateTime % 2 == 1 ? -1 : 0;
                        // Two copies of sprite 33 are placed 6 pixels either side of the body and
                        // 5 pixels up. Both step through frames 21 to 23 in pairs of ticks. From
                        // tick 6 on, both frames stay 0.
                        this.bodySprite = 33;
                        this.bodyDx = -6;
                        this.bodyDy = -5;
                        this.extraSprite = 33;
                        this.extraDx = 6;
                        this.extraDy = -5;
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                                this.bodyFrame = 21;
                                this.extraFrame = 21;
                                break;
                            case 2:
                            case 3:
                                this.bodyFrame = 22;
                                this.extraFrame = 22;
                                break;
                            case 4:
                            case 5:
                                this.bodyFrame = 23;
                                this.extraFrame = 23;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        this.yOffset = this.stateTime % 2 == 1 ? -1 : 0;
                        this.bodySprite = 33;
                        this.bodyDx = -12;
                        this.bodyDy = -5;
                        this.extraSprite = 33;
                        this.extraDx = 12;
                        this.extraDy = -5;
                        // The two sides fire in turn every three ticks. stateTime 1 to 3 give body
                        // frames 21 to 23, 4 to 6 give extra frames 21 to 23, and so on. This
                        // matches the 25/24 sprite alternation that updateSprite uses for kind 17.
                        if (((this.stateTime - 1) / 3) % 2 == 0) {
                            this.bodyFrame = 21 + ((this.stateTime - 1) % 3);
                        }
                        if (((this.stateTime - 1) / 3) % 2 == 1) {
                            this.extraFrame = 21 + ((this.stateTime - 1) % 3);
                        }
                        break;
                    case 18:
                        this.bodySprite = 11;
                        // A part sprite is drawn 70 pixels ahead of the actor. Its frame follows
                        // 21 + stateTime - 26 while in the GameScreen2.inRange(26, 33) window, so
                        // stateTime 26 gives frame 21 and 30 gives frame 25.
                        this.bodyDx = this.facingRight ? 70 : -70;
                        if (GameScreen2.inRange(0, 20, this.stateTime)) {
                            this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        }
                        switch (this.stateTime) {
                            case 23:
                            case 24:
                                this.limbFrame = 21;
                                break;
                            case 25:
                            case 26:
                                this.limbFrame = 22;
                                break;
                            case 27:
                            case 28:
                                this.limbFrame = 23;
                                break;
                        }
                        if (GameScreen2.inRange(26, 33, this.stateTime)) {
                            this.bodyFrame = (21 + this.stateTime) - 26;
                        }
                        break;
                    case 19:
                        if (GameScreen2.inRange(0, 3, this.stateTime)) {
                            this.auxFrame = (this.stateTime / 2) % 2 == 0 ? 21 : 22;
                        }
                        break;
                    case 20:
                        if (GameScreen2.inRange(0, 8, this.stateTime)) {
                            // Kind 20 draws translucent on odd ticks inside the early window and
                            // then keeps the last value. Outside that window it shows aux frame 23
                            // instead.
                            this.translucent = this.stateTime % 2 != 0;
                        } else {
                            this.auxFrame = 23;
                        }
                        break;
                    case 21:
                        if (this.stateTime > 5) {
                            this.auxFrame = this.stateTime > 7 ? 22 : 21;
                        }
                        break;
                    default:
                        // Every kind not listed above except kind 4 gets a bob of one pixel and
                        // sprite 161 as a body part, with frames 21 to 23 on ticks 1 to 3.
                        if (this.kind != 4) {
                            this.yOffset = this.stateTime % 2 == 1 ? 1 : 0;
                            this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                            this.bodySprite = 161;
                            this.bodyDx = 0;
                            switch (this.stateTime) {
                                case 1:
                                    this.bodyFrame = 21;
                                    break;
                                case 2:
                                    this.bodyFrame = 22;
                                    break;
                                case 3:
                                    this.bodyFrame = 23;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 4:
                switch (this.kind) {
                    case 5:
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                                // Kind 5 is pushed 2 pixels away from its facing on the first four
                                // ticks and lifted by 2 on the first two.
                                this.posX += this.facingRight ? -2 : 2;
                                this.yOffset -= 2;
                                break;
                            case 2:
                            case 3:
                                this.posX += this.facingRight ? -2 : 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                    case 9:
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                                this.limbFrame = 21;
                                break;
                            case 2:
                            case 3:
                                this.limbFrame = 22;
                                break;
                            case 4:
                            case 5:
                            case 7:
                            case 8:
                                this.limbFrame = 23;
                                break;
                            case 6:
                                // On tick 6, kinds 6 and 9 reverse their facing. Ticks without a
                                // listed case move them 6 pixels per call in the new direction.
                                this.facingRight = !this.facingRight;
                                break;
                            default:
                                this.posX += this.facingRight ? 6 : -6;
                                break;
                        }
                        break;
                    case 7:
                    case 8:
                        // Kinds 7 and 8 sink by 5 pixels per tick, so stateTime 4 draws them 20
                        // pixels lower, while limb frames advance every two ticks.
                        this.yOffset = this.stateTime * 5;
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                                this.limbFrame = 21;
                                break;
                            case 2:
                            case 3:
                                this.limbFrame = 22;
                                break;
                            case 4:
                            case 5:
                                this.limbFrame = 23;
                                break;
                            case 6:
                            case 7:
                                this.limbFrame = 24;
                                break;
                        }
                        break;
                    case 13:
                    case 14:
                        this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        this.yOffset = this.stateTime % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                if (GameScreen2.inRange(0, 5, this.stateTime)) {
                    this.auxFrame = (this.stateTime / 2) + 23;
                } else {
                    this.auxFrame = 25;
                }
                break;
            case 6:
            case 13:
                switch (this.kind) {
                    case 4:
                        // Kind 4 rises 10 pixels for the third pair of ticks in each eight-tick
                        // cycle, where (stateTime/2) % 4 == 2, which is stateTime 4 and 5, then 12
                        // and 13, and so on.
                        switch ((this.stateTime / 2) % 4) {
                            case 2:
                                this.yOffset = -10;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        this.yOffset += this.stateTime % 2 == 0 ? 1 : -1;
                        break;
                    case 6:
                    case 9:
                        this.yOffset += this.stateTime % 2 == 0 ? 4 : -4;
                        break;
                    case 7:
                    case 8:
                        // Kinds 7 and 8 bob on a nine-tick cycle taken from stateTime % 9: posY
                        // goes down 5 per call in the low range and up 5 in the high range. This
                        // changes world position, not only the draw offset.
                        if (GameScreen2.inRange(0, 3, this.stateTime % 9)) {
                            this.posY += 5;
                        }
                        if (GameScreen2.inRange(5, 8, this.stateTime % 9)) {
                            this.posY -= 5;
                        }
                        break;
                    case 18:
                        switch (this.spriteId) {
                            case 13:
                            case 15:
                                // Kind 18 steps 6 pixels only when the sprite picked by
                                // updateSprite in this tick is 13 or 15, and only on the third
                                // tick of every three-tick group inside a nine-tick cycle.
                                if ((this.stateTime / 3) % 3 == 2) {
                                    this.posX += this.facingRight ? 6 : -6;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                this.bodySprite = 151;
                switch (this.stateTime) {
                    case 0:
                    case 1:
                        this.bodyFrame = 21;
                        break;
                    case 2:
                    case 3:
                        this.bodyFrame = 22;
                        break;
                    case 4:
                    case 5:
                        this.bodyFrame = 23;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                this.yOffset = this.stateTime % 2 == 1 ? 1 : 0;
                this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                this.bodySprite = 161;
                switch (this.stateTime) {
                    case 1:
                        this.bodyFrame = 21;
                        break;
                    case 2:
                        this.bodyFrame = 22;
                        break;
                    case 3:
                        this.bodyFrame = 23;
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                break;
            case 12:
                switch (this.kind) {
                    case 13:
                    case 14:
                    case 17:
                        this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        this.yOffset = this.stateTime % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        this.bodySprite = 183;
                        this.bodyDy = 10;
                        if (GameScreen2.inRange(0, 7, this.stateTime)) {
                            this.bodyFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        }
                        if (GameScreen2.inRange(8, 15, this.stateTime)) {
                            this.bodyFrame = 23 + (((this.stateTime - 8) / 2) % 4);
                        }
                        break;
                }
                break;
            case 14:
                switch (this.kind) {
                    case 6:
                    case 9:
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                                this.limbFrame = 21;
                                break;
                            case 2:
                            case 3:
                                this.limbFrame = 22;
                                break;
                            case 4:
                            case 5:
                                this.limbFrame = 23;
                                break;
                            case 6:
                                this.facingRight = !this.facingRight;
                                break;
                            default:
                                this.posX += this.facingRight ? 6 : -6;
                                this.posY += this.stateTime % 2 == 0 ? -4 : 4;
                                break;
                        }
                        break;
                    case 7:
                    case 8:
                        this.yOffset = this.stateTime * 5;
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                                this.limbFrame = 21;
                                break;
                            case 2:
                            case 3:
                                this.limbFrame = 22;
                                break;
                            case 4:
                            case 5:
                                this.limbFrame = 23;
                                break;
                            case 6:
                            case 7:
                                this.limbFrame = 24;
                                break;
                        }
                        break;
                    case 18:
                        break;
                    case 19:
                    case 20:
                        switch (this.stateTime) {
                            case 0:
                            case 1:
                            case 2:
                                this.auxFrame = 21;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                this.auxFrame = 22;
                                break;
                            default:
                                this.auxFrame = 23;
                                break;
                        }
                        break;
                    default:
                        // Kinds without a listed case rise 5 pixels and drift 2 pixels away from
                        // their facing at first, then fall 10 pixels per call. updateState has no
                        // state-14 case, so this continues until another setState call.
                        if (GameScreen2.inRange(0, 3, this.stateTime)) {
                            this.posX += this.facingRight ? -2 : 2;
                            this.posY -= 5;
                        } else {
                            this.posY += 10;
                        }
                        break;
                }
                break;
            case 16:
                switch (this.kind) {
                    case 11:
                        this.yOffset = (this.stateTime / 2) % 2 == 1 ? 1 : 0;
                        this.limbFrame = (this.stateTime / 2) % 2 == 1 ? 21 : 22;
                        switch (this.stateTime) {
                            case 6:
                            case 7:
                            case 10:
                            case 11:
                                this.auxFrame = 23;
                                break;
                            case 8:
                            case 9:
                            case 12:
                            case 13:
                                this.auxFrame = 23;
                                this.auxFrame2 = 26;
                                break;
                            case 14:
                            case 15:
                            case 18:
                            case 19:
                                this.auxFrame = 23;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (this.kind) {
                    case 11:
                        this.yOffset = this.stateTime % 2 == 1 ? 1 : 0;
                        this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                        switch (this.stateTime) {
                            case 6:
                            case 7:
                            case 10:
                            case 11:
                                this.auxFrame = 24;
                                break;
                            case 8:
                            case 9:
                            case 12:
                            case 13:
                                this.auxFrame = 24;
                                this.auxFrame2 = 26;
                                break;
                            case 14:
                            case 15:
                            case 18:
                            case 19:
                                this.auxFrame = 24;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (this.kind) {
                    case 11:
                        this.yOffset = this.stateTime % 2 == 1 ? 1 : 0;
                        this.limbFrame = this.stateTime % 2 == 1 ? 21 : 22;
                        switch (this.stateTime) {
                            case 6:
                            case 7:
                            case 10:
                            case 11:
                                this.auxFrame = 25;
                                break;
                            case 8:
                            case 9:
                            case 12:
                            case 13:
                                this.auxFrame = 25;
                                this.auxFrame2 = 27;
                                break;
                            case 14:
                            case 15:
                            case 18:
                            case 19:
                                this.auxFrame = 25;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                if (this.stateTime > 20) {
                    // The draw offset slides 5 pixels per tick past tick 20, to the right in state
                    // 20 and to the left in state 21. stateTime 21 gives 10 and 25 gives 30. The
                    // aux frame steps every two ticks: 21, 22 gives 21 and 23, 24 gives 22.
                    this.xOffset = 5 * (this.stateTime - 19);
                }
                if (GameScreen2.inRange(21, 28, this.stateTime)) {
                    this.auxFrame = 21 + ((this.stateTime - 21) / 2);
                }
                break;
            case 21:
                if (this.stateTime > 20) {
                    this.xOffset = -5 * (this.stateTime - 19);
                }
                if (GameScreen2.inRange(21, 28, this.stateTime)) {
                    this.auxFrame = 21 + ((this.stateTime - 21) / 2);
                }
                break;
            case 24:
            case 25:
                switch (this.kind) {
                    case 13:
                    case 14:
                        this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                        this.yOffset = this.stateTime % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                if (GameScreen2.inRange(20, 31, this.stateTime)) {
                    this.limbFrame = this.stateTime % 2 == 0 ? 21 : 22;
                    // During the window, each call jumps posX 34 pixels toward the facing.
                    // updateMovement applies GameScreen2.clamp with the patrol bounds before
                    // calling this method, so a jump made here reaches the clamp on the next tick.
                    this.posX += this.facingRight ? 34 : -34;
                }
                break;
            case 27:
                this.limbFrame = 21 + (this.stateTime % 4);
                break;
            case 28:
                switch (this.kind) {
                    case 11:
                        this.yOffset = (this.stateTime / 2) % 2 == 1 ? 1 : 0;
                        this.limbFrame = (this.stateTime / 2) % 2 == 1 ? 21 : 22;
                        switch (this.stateTime) {
                            case 12:
                            case 13:
                                this.auxFrame = 23;
                                break;
                            case 14:
                            case 15:
                                this.auxFrame = 24;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Kind 20 always ends with this limb frame, which changes every two ticks, whatever state
        // branch ran above.
        switch (this.kind) {
            case 20:
                this.limbFrame = (this.stateTime / 2) % 2 == 0 ? 21 : 22;
                return;
            default:
                return;
        }
    }

    /**
     * Moves the hit box to follow the actor, using the same anchor offsets as the constructor.
     * Kinds 18 and 19 reset the full bounds instead. Kinds with no case keep their previous box.
     */
    protected final void updateHitBox() {
        switch (this.kind) {
            case 1:
            case 2:
            case 3:
                hitBox.setPosition(this.posX - 10, this.posY - 40);
                return;
            case 4:
                hitBox.setPosition(this.posX - 5, this.posY - 28);
                return;
            case 5:
                hitBox.setPosition(this.posX - 10, this.posY - 30);
                return;
            case 6:
            case 9:
                hitBox.setPosition(this.posX - 10, this.posY - 40);
                return;
            case 7:
                hitBox.setPosition(this.posX - 12, this.posY - 13);
                return;
            case 8:
                hitBox.setPosition(this.posX - 11, this.posY - 19);
                return;
            case 13:
            case 14:
            case 17:
            case 20:
                // These kinds anchor the box at screenX/screenY rather than posX/posY. Their box
                // therefore depends on the viewport and changes only when updateScreen runs.
                hitBox.setPosition(this.screenX - 16, this.screenY - 28);
                return;
            case 18:
                // Kind 18's box depends on the sprite updateSprite chose. Narrow sprites get a 30
                // x 70 box centred on posX. The others get a box extending 70 pixels to the left
                // when facing left, or starting at posX when facing right. Any other sprite id
                // leaves the box unchanged.
                switch (this.spriteId) {
                    case 6:
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        hitBox.setBounds(this.posX - 15, this.posY - 70, 30, 70);
                        return;
                    case 7:
                    case 8:
                        hitBox.setBounds(this.posX + (this.facingRight ? 0 : -70), this.posY - 70, 70, 70);
                        return;
                    case 10:
                        hitBox.setBounds(this.posX + (this.facingRight ? 0 : -70), this.posY - 65, 80, 65);
                        return;
                    default:
                        return;
                }
            case 19:
                hitBox.setBounds(this.screenX - 18, this.screenY - 28, 37, 28);
                return;
            default:
                return;
        }
    }

    /**
     * Tick order: transitions, sprite and counter, screen position and hit box, then overlays.
     * Position changes made in updateOffsets are not converted to screen coordinates until the
     * next tick.
     */
    protected final void update() {
        updateState();
        updateSprite();
        updateScreen();
        updateOffsets();
    }

    /**
     * Same order as update() with horizontal movement in place of updateScreen. screenX, screenY
     * and the hit box keep their last values until updateScreen runs again, either called directly
     * or from drawParts when a body part is set.
     */
    protected final void updateMovement() {
        updateState();
        updateSprite();
        // Movement is skipped while active is false, which setState ensures in states 3 and 5.
        // States 1, 3, 14 and 17 have an empty case. State 26 only clamps. Every other state,
        // listed or not, reaches the default movement code.
        if (this.active) {
            switch (this.state) {
                case 1:
                case 3:
                case 14:
                case 17:
                    break;
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 15:
                case 16:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 27:
                case 28:
                default:
                    // Variant 3 never walks. Other variants first resync moveDir from facingRight,
                    // so a facing change made elsewhere takes effect here.
                    switch (this.variant) {
                        case 3:
                            break;
                        default:
                            if (this.facingRight) {
                                this.moveDir = 4;
                            } else {
                                this.moveDir = 1;
                            }
                            switch (this.moveDir) {
                                case 1:
                                    switch (this.state) {
                                        case 2:
                                            this.posX -= 3;
                                            break;
                                        case 6:
                                            switch (this.kind) {
                                                case 4:
                                                    // updateSprite has already incremented stateTime, so
                                                    // these tests see the new count. The first condition
                                                    // holds when stateTime is 4 mod 8, for example 4
                                                    // gives 2 and then (3)/2 = 1. The second holds at 6
                                                    // mod 8. Kind 4 therefore moves 6 pixels twice per
                                                    // eight ticks, while other kinds move 2 per tick.
                                                    if ((this.stateTime / 2) % 4 == 2 && ((this.stateTime - 1) / 2) % 4 == 1) {
                                                        this.posX -= 6;
                                                    }
                                                    if ((this.stateTime / 2) % 4 == 3 && ((this.stateTime - 1) / 2) % 4 == 2) {
                                                        this.posX -= 6;
                                                        break;
                                                    }
                                                    break;
                                                default:
                                                    this.posX -= 2;
                                                    break;
                                            }
                                            break;
                                    }
                                    // Reaching the left bound turns the actor right and snaps posX
                                    // onto minX, so it never stays below minX after a leftward
                                    // step. The rightward branch mirrors this with maxX.
                                    if (this.posX < this.minX) {
                                        this.facingRight = true;
                                        this.posX = this.minX;
                                        this.moveDir = 4;
                                        break;
                                    }
                                    break;
                                case 4:
                                    switch (this.state) {
                                        case 2:
                                            this.posX += 3;
                                            break;
                                        case 6:
                                            switch (this.kind) {
                                                case 4:
                                                    if ((this.stateTime / 2) % 4 == 2 && ((this.stateTime - 1) / 2) % 4 == 1) {
                                                        this.posX += 6;
                                                    }
                                                    if ((this.stateTime / 2) % 4 == 3 && ((this.stateTime - 1) / 2) % 4 == 2) {
                                                        this.posX += 6;
                                                        break;
                                                    }
                                                    break;
                                                default:
                                                    this.posX += 2;
                                                    break;
                                            }
                                            break;
                                    }
                                    if (this.posX > this.maxX) {
                                        this.facingRight = false;
                                        this.posX = this.maxX;
                                        this.moveDir = 1;
                                        break;
                                    }
                                    break;
                            }
                            if (this.posX > this.maxX) {
                                this.posX = this.maxX;
                                this.facingRight = this.facingRight ? false : true;
                            }
                            break;
                    }
                    break;
                case 26:
                    // State 26 does not walk. It only pulls posX back within the patrol bounds
                    // through GameScreen2.clamp, which undoes any overshoot from the previous
                    // tick's state-26 jumps.
                    this.posX = GameScreen2.clamp(this.minX, this.maxX, this.posX);
                    break;
            }
        }
        updateOffsets();
    }

    /**
     * Draws the body part and then the extra part, each from its own sprite sheet at its own
     * offset and frame. An extra part is drawn only when a body part is present.
     */
    private void drawParts() {
        if (this.bodySprite <= 0) {
            return;
        }
        // Refreshes the screen position and hit box right before drawing, so parts use the current
        // world position even when updateMovement was used for the tick.
        updateScreen();
        ResourceCache.items[ResourceCache.slotFor(this.bodySprite)].drawLayer(this.facingRight, this.screenX + this.bodyDx, (this.screenY + this.yOffset) + this.bodyDy - GameScreen2.offsetY, this.bodyFrame);
        if (this.extraSprite <= 0) {
            return;
        }
        ResourceCache.items[ResourceCache.slotFor(this.extraSprite)].drawLayer(this.facingRight, this.screenX + this.extraDx, (this.screenY + this.yOffset) + this.extraDy - GameScreen2.offsetY, this.extraFrame);
    }


    /**
     * Draws the main sprite as layered frames of one sheet: frame 25 first, then limb, weapon and
     * the two aux frames when they are above 0. It then draws the body and extra parts, then the
     * Projectile on top. The flip argument is not read; direction comes from facingRight.
     */
    protected final void draw(int flip) {
        if (this.spriteId > 0) {
            if (!this.translucent) {
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, 25);
                if (this.limbFrame > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.limbFrame);
                }
                if (this.weaponFrame > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.weaponFrame);
                }
                if (this.auxFrame > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.auxFrame);
                }
                if (this.auxFrame2 > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.auxFrame2);
                }
            } else {
                // The translucent path uses drawWithFrame with the extra argument 4 for every
                // layer. It also adds a frame -1 pass between the limb layer and the weapon layer,
                // which the opaque path does not do.
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawWithFrame(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, 25, 4);
                if (this.limbFrame > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawWithFrame(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.limbFrame, 4);
                }
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawWithFrame(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, -1, 4);
                if (this.weaponFrame > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawWithFrame(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.weaponFrame, 4);
                }
                if (this.auxFrame > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawWithFrame(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.auxFrame, 4);
                }
                if (this.auxFrame2 > 0) {
                    ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawWithFrame(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.auxFrame2, 4);
                }
            }
        }
        drawParts();
        if (this.effect != null) {
            this.effect.paintWithEffect();
        }
    }

    /**
     * Same layer set as draw but with a different order: the limb frame goes under the body, and
     * the body itself is drawn with drawAll instead of frame 25. Parts and the Projectile follow
     * as in draw.
     */
    protected final void drawSimple() {
        if (this.spriteId > 0) {
            if (this.limbFrame > 0) {
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.limbFrame);
            }
            if (!this.translucent) {
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawAll(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY);
            } else {
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawWithFrame(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, -1, 4);
            }
            if (this.weaponFrame > 0) {
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.weaponFrame);
            }
            if (this.auxFrame > 0) {
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.auxFrame);
            }
            if (this.auxFrame2 > 0) {
                ResourceCache.items[ResourceCache.slotFor(this.spriteId)].drawLayer(!this.facingRight, this.screenX + this.xOffset, (this.screenY + this.yOffset) - GameScreen2.offsetY, this.auxFrame2);
            }
        }
        drawParts();
        if (this.effect != null) {
            this.effect.paintWithEffect();
        }
    }
}
