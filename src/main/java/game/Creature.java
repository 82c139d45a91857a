/*
 * Runs one animated actor on a tile field as a numbered state machine, with timing driven by
 * stateFrame, the count of frames since the last setState. Each move call copies key codes from
 * GameCanvas, or clears them when controlled is false. It then lets decideNextState pick the next
 * state, refreshes imageId in updateImage and applies per-state displacement and overlay data in
 * applyStateMotion. After that it sweeps BattleScene tiles from prevX/prevY to the new spot to
 * land, stop at walls or die, and projects the result through updateScreen. tick is a lighter step
 * without the walk step, projectile update or tile collision, and draw paints from the fields
 * these steps leave behind through ResourceCache.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;
import unnamed.ImageDrawer;

/**
 * Instances share the static GameScreen2 viewport, limits and offsetY; every actor whose kind is
 * not 4 rewrites GameScreen2.offsetY in applyStateMotion, so the last one updated in a frame sets
 * the vertical shift used by draw and updateBoxes.
 */
public final class Creature {

    /**
     * Screen-space anchor of the sprite: x plus viewport.x; updateScreen adds viewport.y to y,
     * while tick copies y unchanged.
     */
    protected int screenX;
    protected int screenY;
    /**
     * World position; y is the bottom edge of the body box, since updateBoxes places the box from
     * y minus its height down to y, and the ground and landing probes are taken at or near this
     * line.
     */
    protected int x;
    protected int y;
    /**
     * Horizontal shake added to every draw position; reset to 0 at the start of applyStateMotion
     * and set to -1 or 1 on alternate frames in state 24.
     */
    protected int spriteOffsetX;
    /**
     * Subtracted from the screen y when drawing, so 1 lifts the sprite one pixel; applyStateMotion
     * resets it each call and sets it for bobbing and knockback frames.
     */
    protected int heightOffset;
    /**
     * Position at the start of the current move call; the collision sweeps run from here to x, y,
     * moveDir compares against prevX, and the camera shift in applyStateMotion uses y - prevY.
     */
    protected int prevX;
    protected int prevY;
    /**
     * ResourceCache id of the overlay drawn by drawEffect; it is -1 after each reset in
     * applyStateMotion, so nothing is drawn unless a state sets it.
     */
    protected int spriteId;
    /**
     * Overlay offsets relative to the body anchor: X is added, Y raises the overlay, and the
     * per-state code mirrors X itself by facing.
     */
    protected int extraOffsetX;
    protected int extraOffsetY;
    /**
     * Frame of the overlay sprite, passed to drawByState together with spriteId; -1 after each
     * reset in applyStateMotion.
     */
    private int spriteFrame;
    /**
     * Frames spent in the current state; setState zeroes it, tick increments it on each call and
     * move only while GameScreen2.ready is false, and nearly every timing threshold compares
     * against it.
     */
    protected int stateFrame;
    /**
     * Current state number; change it through setState so that stateFrame resets and the hurt and
     * health rules for states 12 and 17 apply.
     */
    protected int state;
    /**
     * ResourceCache key of the body sprite chosen by updateImage; a value of 0 or less makes draw
     * paint only the sparks.
     */
    protected int imageId;
    /**
     * Horizontal direction of this move call: 1 when x decreased, 4 when it increased, 0 when
     * unchanged; the collision sweeps choose which side to probe from it.
     */
    private int moveDir;

    /**
     * Selects box size, halfWidth, images and behaviour; kind 4 skips most key handling, the
     * ground check in state 1 and the whole tile collision pass, and only kinds 1 to 5 get boxes.
     */
    protected int kind;
    /**
     * Mirrors the sprites and flips the sign of horizontal motion and offsets; direction codes set
     * it, and kind 4 keeps its facing in several airborne states.
     */
    protected boolean facingRight;
    /**
     * Set when the screen y reaches 350 in updateScreen or when a sweep meets tile 3; spawn clears
     * it, and nothing in this class stops updating a creature marked dead.
     */
    protected boolean dead;
    /**
     * Projectile created at frame 3 of states 8, 9 and 28, replacing any earlier one; while it is
     * non-null several attack choices in decideNextState are skipped, and move drops it once its
     * drawX leaves -60..300.
     */
    protected Projectile effect;
    /**
     * World-space collision rectangle refreshed by updateBoxes; its width also sets how many
     * columns the state-1 ground check in move probes.
     */
    protected Rect bodyBox;
    /**
     * Copy of bodyBox moved into screen space by updateBoxes; tick and move pass it to
     * GameScreen2.drawPanelButtons before any refresh, so they see the box from the previous
     * update.
     */
    protected Rect screenBox;
    /**
     * Half of the probe width used for clamping and tile checks; set to 8 for kinds 1, 2 and 4 and
     * left at 0 for kinds 3 and 5.
     */
    protected int halfWidth;

    /**
     * When false, move replaces both key codes with GameScreen.NONE so decideNextState and the
     * walk step see no input; spawn sets it true.
     */
    protected boolean controlled;
    /**
     * Flash flag set by entering state 12 outside screen 28; while true, setState refuses state
     * 12, draw hides the sprite on even flashTimer values, and updateImage counts flashTimer up
     * until it clears the flag.
     */
    protected boolean hurt;
    /**
     * Held key code copied from GameCanvas.lastHeldId each tick or move; states that react to
     * keeping a button down read this one.
     */
    private int heldKey;
    /**
     * Key code from GameCanvas.pressedId, or, when that is NONE, the first of 52, 50, 56 and 54
     * that GameScreen.isActionKey reports, tried in that order.
     */
    private int pressedKey;
    /**
     * Counts updateImage calls while hurt; it is compared with 20 (10 for kind 5) to end the
     * flash, and its parity drives the blinking in draw.
     */
    protected int flashTimer;

    /**
     * True during frames 0 and 1 of state 23 and false on its later frames; draw paints the body
     * with drawSilhouette while it is set.
     */
    protected boolean sliding = false;
    /**
     * Counts state 24 runs that end by passing frame 8; once it is 2, the next state 24 run ends
     * after frame 5 back in state 1 and the counter is zeroed.
     */
    private int bounceCount = 0;
    /**
     * True from the moment queueAction handles a held attack code until handleInput clears it;
     * while true queueAction does nothing, so one attack per jump, and kind 1 in state 8 draws
     * image 73 instead of 51.
     */
    private boolean actionQueued = false;
    /**
     * queued[0] is the state and queued[1] the stateFrame to resume when attack states 8, 9 or 11
     * end after frame 6 with actionQueued set.
     */
    private int[] queued = new int[2];
    /**
     * Spark frame kept between calls because GameScreen2.cycleIndex receives the previous value;
     * drawn only when above 0.
     */
    private int sparkIndex = 0;

    /**
     * Used only by the state 7 panel: it sets how many frames the growing strip runs and its final
     * term 18 * medalTier.
     */
    protected int medalTier = 0;
    /**
     * Read by draw as weaponTier for the state 7 panel, where values 7 and 8 take their own
     * layouts.
     */
    protected int paletteIndex = 0;
    /**
     * Picks which state the attack codes -5 and 53 select, for example 1 selects 6, 2 selects 8
     * and 6 selects 11, and with value 3 sends states 10 and 12 on to state 21.
     */
    protected int variant;
    /**
     * Lowered by one on entering state 12 or 17 outside screen 28; decideNextState moves to state
     * 19 once it is 0 or less, and spawn restores it to 10.
     */
    protected int health;

    /**
     * Requires kind 1 to 5: other values leave bodyBox and screenBox null, while updateBoxes,
     * called from updateScreen and move, reads bodyBox.
     */
    public Creature(int kind, int x, int y) {
        health = Constants.speedA;
        this.kind = kind;
        // spawn runs before the boxes exist; it only calls updateImage, which does not touch them,
        // so this order works.
        spawn(x, y, 1);
        hurt = false;

        // Both boxes start at the spawn point with the same size; updateBoxes later moves them so
        // that y becomes the bottom edge.
        switch (kind) {
            case 1:
                bodyBox = new Rect(x, y, 16, 40);
                screenBox = new Rect(x, y, 16, 40);
                break;
            case 2:
            case 4:
                bodyBox = new Rect(x, y, 20, 50);
                screenBox = new Rect(x, y, 20, 50);
                break;
            case 3:
            case 5:
                bodyBox = new Rect(x, y, 16, 30);
                screenBox = new Rect(x, y, 16, 30);
                break;
        }
        facingRight = true;

        // Kinds 3 and 5 are not listed, so their halfWidth stays 0 and clamping and tile probes
        // use a single column at x.
        switch (kind) {
            case 1:
                halfWidth = 8;
                break;
            case 2:
            case 4:
                halfWidth = 8;
                break;
        }

        health = 10;

        // Variant 1 makes the attack codes lead kind 1 into state 6.
        variant = 1;
    }

    /**
     * Resets position, state, dead flag, control and health and picks a fresh image; stateFrame,
     * hurt and flashTimer keep their values, so a creature respawned during its flash is still
     * hurt.
     */
    protected final void spawn(int x, int y, int state) {
        this.x = x;
        this.y = y;
        this.state = state;
        dead = false;
        updateImage();
        controlled = true;
        health = 10;
    }

    /**
     * Keeps the body inside GameScreen2's limits, then recomputes screen coordinates and boxes.
     * Example: with rightLimit 240 and halfWidth 8, x 236 becomes 232. The right check runs first,
     * so if the limits are closer than twice halfWidth the left clamp wins.
     */
    protected final void updateScreen() {
        if (x + halfWidth > GameScreen2.rightLimit) {
            x = GameScreen2.rightLimit - halfWidth;
        }
        if (x - halfWidth < GameScreen2.leftLimit) {
            x = GameScreen2.leftLimit + halfWidth;
        }

        // Unlike tick, screenY here includes viewport.y, so the 350 test below is in screen space.
        screenX = x + GameScreen2.viewport.x;
        screenY = y + GameScreen2.viewport.y;

        updateBoxes();

        // Reaching screen y 350 marks the creature dead but does not stop it from being moved or
        // drawn.
        if (screenY >= 350) {
            dead = true;
        }
    }

    /**
     * A second state 12 is refused while the hurt flash runs, so repeated hits in that window cost
     * no health; state 17 has no such guard. Calling it with the current state still restarts
     * stateFrame at 0.
     */
    protected final void setState(int newState) {
        int previousState = state;

        switch (newState) {
            case 12:
                if (hurt) {
                    return;
                }
                break;
            default:
                break;
        }

        state = newState;
        stateFrame = 0;

        // Screen 28 exempts states 12 and 17 from both the hurt flag and the health loss, while
        // the state and frame reset still happen.
        switch (state) {
            case 12:
                if (GameScreen.screenId != 28) {
                    hurt = true;
                }
                break;
            default:
                break;
        }
        switch (state) {
            case 12:
            case 17:
                if (GameScreen.screenId != 28) {
                    health--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the creature without updating prevX, prevY, the boxes or screen coordinates; those
     * catch up on the next move or updateScreen call.
     */
    protected final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Runs once per move, and in tick only on screen 22, after updateImage; it turns state and
     * stateFrame into displacement of x and y plus overlay data for drawEffect. Every overlay and
     * offset field is reset first, so a state that sets none of them draws no overlay that frame.
     */
    protected final void applyStateMotion() {
        spriteOffsetX = 0;
        heightOffset = 0;
        spriteId = -1;
        spriteFrame = -1;
        extraOffsetX = 0;
        extraOffsetY = 0;

        switch (state) {
            case 31:
                spriteId = 110;
                break;

            case 26:
                spriteId = 168;
                // The overlay travels outward 4 pixels per frame from 30 pixels ahead: frame 3
                // puts it 42 to the right, or -42 when facing left.
                extraOffsetX = facingRight ? 30 + 4 * stateFrame : -30 + -4 * stateFrame;
                extraOffsetY = 20;
                // Halving stateFrame holds each overlay frame for two calls: frames 0 to 5 give
                // 21, 21, 22, 22, 23, 23, then the cycle repeats.
                spriteFrame = stateFrame / 2 % 3 + 21;
                break;

            // Knockback pushes 5 pixels away from the facing side on each of frames 0 to 3, 20
            // pixels in all when stateFrame advances once per call; frame 2 sets its overlay frame
            // and falls through into frame 3's push.
            case 12:
                if (GameScreen.screenId != 28) {
                    spriteId = 38;
                    switch (stateFrame) {
                        case 0:
                        case 1:
                            x += facingRight ? -5 : 5;
                            heightOffset = 10;
                            spriteFrame = 21 + stateFrame;
                            break;
                        case 2:
                            spriteFrame = 23;
                        case 3:
                            x += facingRight ? -5 : 5;
                            break;
                    }
                }
                break;
            // Same overlay frames as state 12 but with no push, and on every screen.
            case 17:
                spriteId = 38;
                switch (stateFrame) {
                    case 0:
                    case 1:
                        heightOffset = 10;
                        spriteFrame = 21 + stateFrame;
                        break;
                    case 2:
                        spriteFrame = 23;
                        break;

                }
                break;
            // One-pixel bob on odd frames.
            case 4:
                heightOffset = stateFrame % 2 == 0 ? 0 : 1;
                break;

            // Overlay per kind: kind 1 uses a mirrored 5-pixel offset and maps frames 0, 1, 3, 4
            // and 5 to fixed overlay frames, frame 2 keeping -1; kind 5 uses fixed offsets that do
            // not follow facing.
            case 27:
                switch (kind) {
                    case 1:
                        spriteId = 202;
                        extraOffsetX = facingRight ? 5 : -5;
                        extraOffsetY = 30;
                        switch (stateFrame) {
                            case 0:
                                spriteFrame = 21;
                                break;
                            case 1:
                                spriteFrame = 22;
                                break;
                            case 4:
                                spriteFrame = 24;
                                break;
                            case 3:
                            case 5:
                                spriteFrame = 23;
                                break;
                        }
                        break;
                    case 5:
                        spriteId = 33;
                        if (GameScreen2.inRange(1, 3, stateFrame)) {

                            spriteFrame = stateFrame + 20;
                        }
                        extraOffsetX = 7;
                        extraOffsetY = 40;
                        break;
                }
                break;
            // The overlay frame advances every two frames from 21 while the range check passes;
            // outside it spriteId stays -1 and nothing is drawn.
            case 8:
                if (GameScreen2.inRange(0, 5, stateFrame)) {
                    spriteId = 161;

                    spriteFrame = stateFrame / 2 + 21;
                }
                break;

            // Shakes left and right by one pixel on alternate frames while the range check passes.
            case 24:
                if (GameScreen2.inRange(0, 5, stateFrame)) {

                    spriteOffsetX = stateFrame % 2 == 0 ? -1 : 1;
                }
                break;

            // Facing follows the live GameCanvas.lastHeldId rather than the cached heldKey; kind 4
            // keeps the facing it had when the state began.
            case 3:
                if (kind != 4) {
                    switch (GameCanvas.lastHeldId) {
                        case 52:
                        case -3:
                            facingRight = false;
                            break;
                        case -4:
                        case 54:
                            facingRight = true;
                            break;
                    }
                }

                // Frames 0 and 1 hold still, frame 8 only moves forward, and a frame that passes
                // inRange(2, 7) moves 6 forward and lifts by 24 - 4 * (frame - 2): frame 2 lifts
                // 24, frame 5 lifts 12, frame 7 lifts 4.
                switch (stateFrame) {
                    case 8:
                        x += facingRight ? 6 : -6;
                        break;

                    default:
                        if (GameScreen2.inRange(2, 7, stateFrame)) {
                            x += facingRight ? 6 : -6;
                            y -= 24 - (4 * (stateFrame - 2));
                        }
                        break;
                    case 0:
                    case 1:
                        break;
                }
                break;

            // Descent: facing may change with the pressed key, except for kind 4, and the drift of
            // 6 per call in the facing direction applies whether or not a key is pressed.
            case 14:
                if (kind != 4) {
                    switch (pressedKey) {
                        case -4:
                        case 54:
                            facingRight = true;
                            break;
                        case -3:
                        case 52:
                            facingRight = false;
                            break;
                    }
                }

                x += facingRight ? 6 : -6;

                // The fall speeds up by 4 per frame while the range check passes and is then held
                // at 20: frame 0 adds 0, frame 3 adds 12, later frames add 20.
                if (GameScreen2.inRange(0, 5, stateFrame)) {
                    y += 4 * stateFrame;
                } else {
                    y += 20;
                }
                break;

            // Straight jump with steering: a pressed direction moves 6 pixels and sets facing,
            // otherwise a held direction does; kind 4 gets no steering here.
            case 13:
                if (kind != 4) {
                    switch (pressedKey) {
                        case -4:
                        case 54:
                            x += 6;
                            facingRight = true;
                            break;
                        case 52:
                        case -3:
                            x -= 6;
                            facingRight = false;
                            break;
                        default:
                            switch (heldKey) {
                                case -4:
                                case 54:
                                    facingRight = true;
                                    x += 6;
                                    break;
                                case -3:
                                case 52:
                                    facingRight = false;
                                    x -= 6;
                                    break;
                            }
                    }
                }

                // Same lift curve as state 3, 24 at frame 2 and 4 less on each later frame, but
                // without the built-in forward motion.
                switch (stateFrame) {
                    case 8:
                        break;
                    case 0:
                    case 1:
                        break;
                    default:
                        if (GameScreen2.inRange(2, 7, stateFrame)) {
                            y -= 24 - (4 * (stateFrame - 2));
                        }
                        break;
                }

                break;

            // Fall steered only by the pressed key, for every kind including 4; the fall curve
            // matches state 14.
            case 15:
                switch (pressedKey) {
                    case -3:
                    case 52:
                        facingRight = false;
                        x -= 6;
                        break;
                    case -4:
                    case 54:
                        facingRight = true;
                        x += 6;
                        break;
                }

                if (GameScreen2.inRange(0, 5, stateFrame)) {
                    y += 4 * stateFrame;
                } else {
                    y += 20;
                }
                break;

            // Rises 10 per frame while inRange(5, 9) passes, then sinks 10 per frame after frame
            // 9.
            case 19:
                if (GameScreen2.inRange(5, 9, stateFrame)) {
                    y -= 10;
                }
                if (stateFrame > 9) {
                    y += 10;
                }
                break;

            // Frames 0 and 1 of state 23 set sliding; its later frames clear it.
            case 23:
                switch (stateFrame) {
                    case 0:
                    case 1:
                        sliding = true;
                        break;
                    default:
                        sliding = false;
                        break;
                }
                break;

            case 33:
                heightOffset = stateFrame % 2 == 0 ? 1 : 0;
                break;
        }
        // For the four airborne states the shift grows by a quarter of this call's vertical
        // movement and is kept while zero or negative; a positive result, and every other state,
        // resets it to 0. Example: rising from y 200 to 176 adds (176 - 200) / 4 = -6; Java
        // division truncates toward zero, so a 3-pixel rise adds nothing.
        if (kind != 4) {
            switch (state) {
                case 3:
                case 13:
                case 14:
                case 15:
                    // Vertical camera offset follows the jump but never goes above zero
                    GameScreen2.offsetY += (y - prevY) / 4;
                    if (GameScreen2.offsetY <= 0) {
                        return;
                    }
                    break;
            }
            GameScreen2.offsetY = 0;
        }
    }

    /**
     * Picks the next state from the current one, stateFrame and the cached key codes; it runs
     * before motion, so its choice is what this frame's updateImage and applyStateMotion see. Most
     * cases return directly; only state 4 and kind 4's end of state 12 or 17 reach the final
     * setState(1).
     */
    private void decideNextState() {

        switch (state) {
            case 1:
                // Ground test for idle: unless either foot edge is blocked, missing tiles 1 and 4
                // ten pixels below both edges starts the fall state 15; with ground found, y moves
                // 8 down and the state-1 pass in move lifts it 8 back if that sank it into a solid
                // tile.
                if (kind != 4
                        && !BattleScene.isBlocked(x - halfWidth, y)
                        && !BattleScene.isBlocked(x + halfWidth, y)) {
                    if (BattleScene.getTile(x - halfWidth, y + 10) != 1
                            && BattleScene.getTile(x + halfWidth, y + 10) != 1
                            && BattleScene.getTile(x - halfWidth, y + 10) != 4
                            && BattleScene.getTile(x + halfWidth, y + 10) != 4) {
                        setState(15);
                        return;
                    }
                    y += 8;
                }
                // Kind 4 gets no key handling while idle.
                if (kind == 4) {
                    return;
                }
                // Held codes take priority; the pressed-code switch in the default case runs only
                // when the held code matches none of the listed cases.
                switch (heldKey) {
                    case -5:
                    case 53:
                        // An attack starts only while no projectile is alive; kind 1 picks its
                        // attack by variant, and variants not listed leave the state at 1.
                        if (effect == null) {
                            switch (kind) {
                                case 1:
                                    switch (variant) {
                                        case 1:
                                            setState(6);
                                            break;
                                        case 3:
                                            setState(10);
                                            break;
                                        case 6:
                                            setState(11);
                                            break;
                                        case 2:
                                            setState(8);
                                            break;
                                    }
                                    break;
                                case 2:
                                    setState(9);
                                    break;
                                case 4:
                                    setState(26);
                                    break;
                            }
                            // These checks run after the attack choice, so the state test inside
                            // sees the attack state; a pressed jump code still replaces it with
                            // state 13 unless that state is 4.
                            switch (pressedKey) {
                                case -5:
                                case 53:
                                    if (effect == null) {
                                        switch (kind) {
                                            case 1:
                                                switch (variant) {
                                                    case 1:
                                                        setState(6);
                                                        break;
                                                }
                                                break;
                                        }
                                    }
                                    break;
                                case 50:
                                case 116:
                                case -1:
                                    switch (state) {
                                        case 4:
                                            break;
                                        default:
                                            setState(13);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 52:
                    case -3:
                        switch (state) {
                            case 4:
                                break;
                            default:
                                setState(2);
                        }
                        break;
                    case -4:
                    case 54:
                        switch (state) {
                            case 4:
                                break;
                            default:
                                setState(2);
                        }
                        break;
                    case 50:
                    case 116:
                    case -1:
                        switch (state) {
                            case 4:
                                break;
                            default:
                                setState(13);
                        }
                        break;
                    case 121:
                    case 51:
                        switch (state) {
                            case 4:
                                break;
                            default:
                                facingRight = true;
                                setState(3);
                        }
                        break;
                    case 114:
                    case 49:
                        switch (state) {
                            case 4:
                                break;
                            default:
                                facingRight = false;
                                setState(3);
                        }
                        break;
                    default:
                        switch (pressedKey) {
                            case 52:
                            case -3:
                                switch (state) {
                                    case 4:
                                        break;
                                    default:
                                        setState(2);
                                }
                                break;
                            case -4:
                            case 54:
                                switch (state) {
                                    case 4:
                                        break;
                                    default:
                                        setState(2);
                                }
                                break;
                        }
                        break;
                }
                switch (heldKey) {
                    case -5:
                    case 53:
                        break;
                    default:
                        break;
                }
                // Returning skips the fallback setState(1) at the end, so idle persists until a
                // case above changes it.
                return;
            // Walking checks ground the same way as idle, for every kind here, then stays in state
            // 2 only while a direction code is pressed; any unlisted code drops back to 1. The
            // 6-pixel step itself happens in move after this call.
            case 2:
                if (!BattleScene.isBlocked(x - halfWidth, y)
                        && !BattleScene.isBlocked(x + halfWidth, y)) {
                    if (!(BattleScene.getTile(x - halfWidth, y + 10) == 1)
                            && !(BattleScene.getTile(x + halfWidth, y + 10) == 1)
                            && !(BattleScene.getTile(x - halfWidth, y + 10) == 4)
                            && !(BattleScene.getTile(x + halfWidth, y + 10) == 4)) {

                        setState(15);
                        return;
                    } else {
                        y += 8;
                    }
                }
                switch (pressedKey) {
                    case -5:
                    case 53:
                        if (effect == null) {
                            switch (kind) {
                                case 1:
                                    switch (variant) {
                                        case 1:
                                            setState(6);
                                            break;
                                        case 2:
                                            setState(8);
                                            break;
                                        case 6:
                                            setState(11);
                                            break;
                                    }
                                    break;
                                case 2:
                                    setState(9);
                                    break;
                            }
                        }
                        break;

                    case 116:
                    case 50:
                    case -1:
                        setState(13);
                        break;
                    case 52:
                    case -3:
                    case -4:
                    case 54:
                        break;
                    case 114:
                    case 49:
                        facingRight = false;
                        setState(3);
                        break;
                    case 121:
                    case 51:
                        facingRight = true;
                        setState(3);
                        break;

                    default:
                        setState(1);
                        break;
                }
                return;
            // Frames passing inRange(0, 8) may start an air attack through queueAction; after
            // frame 8 a state-3 jump turns into the descent state 14.
            case 3:
                if (GameScreen2.inRange(0, 8, stateFrame)) {
                    queueAction();
                }
                if (stateFrame > 8) {
                    if (state == 13) {
                        setState(15);
                        return;
                    }
                    setState(14);
                    return;
                }
                return;
            // Only pressed code 42 keeps state 4; anything else breaks out to the final
            // setState(1).
            case 4:
                switch (pressedKey) {
                    case 42:
                        return;
                    default:
                        break;
                }
                break;
            // Holds state 6 while an attack code is pressed; once released, handleInput re-reads
            // the keys.
            case 6:
                switch (pressedKey) {
                    case -5:
                    case 53:
                        return;
                }
                handleInput();
                return;
            // Attacks end after frame 6: with an attack queued from a jump, the saved state and
            // frame are restored so the fall continues where it paused; otherwise back to idle.
            // actionQueued stays set until handleInput clears it, for example on landing.
            case 8:
                if (stateFrame > 6) {
                    if (actionQueued) {
                        setState(queued[0]);
                        // setState zeroed stateFrame, so it is overwritten with the saved frame
                        // right after.
                        stateFrame = queued[1];
                        return;
                    }
                    setState(1);
                    return;
                }
                return;
            case 9:
                if (stateFrame > 6) {
                    if (actionQueued) {
                        setState(queued[0]);
                        stateFrame = queued[1];
                        return;
                    }
                    setState(1);
                    return;
                }
                return;
            // Ends after frame 11; variant 3 continues into state 21.
            case 10:
                if (stateFrame > 11) {
                    switch (variant) {
                        case 3:
                            setState(21);
                            return;
                        default:
                            setState(1);
                            return;
                    }
                }
                return;
            case 11:
                if (stateFrame > 6) {
                    if (actionQueued) {
                        setState(queued[0]);
                        stateFrame = queued[1];
                        return;
                    }
                    setState(1);
                    return;
                }
                return;
            // Kind 4 just waits past frame 5 and then drops to idle. Other kinds go to state 19 at
            // zero health; otherwise after frame 3 the held code picks the follow-up state, and
            // variant 3 then replaces any choice with 21.
            case 12:
            case 17:
                if (kind == 4) {
                    if (stateFrame > 5) {
                        break;
                    }
                    return;
                }
                if (health <= 0) {
                    setState(19);
                    return;
                }
                if (stateFrame > 3) {
                    switch (heldKey) {
                        case 52:
                        case -3:
                            setState(2);
                            break;
                        case -4:
                        case 54:
                            setState(2);
                            break;
                        case -5:
                        case 53:
                            switch (variant) {
                                case 1:
                                    setState(6);
                                    break;
                                case 4:
                                    if (effect == null) {
                                        setState(9);
                                    }
                                    break;
                                case 2:
                                    if (effect == null) {
                                        setState(8);
                                    }
                                    break;
                                case 6:
                                    setState(11);
                                    break;
                            }
                            break;

                        case -1:
                        case 50:
                        case 116:
                            setState(13);
                            break;
                        default:
                            setState(1);
                            break;
                    }
                    switch (variant) {
                        case 3:
                            setState(21);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                return;
            // Same queueing window as state 3; after frame 8 the vertical jump becomes the fall
            // state 15.
            case 13:
                if (GameScreen2.inRange(0, 8, stateFrame)) {
                    queueAction();
                }
                if (stateFrame > 8) {
                    if (state == 13) {
                        setState(15);
                        return;
                    }
                    setState(14);
                    return;
                }
                return;
            // Descending states only offer an air attack; landing and wall contact are handled by
            // the collision pass in move.
            case 14:
            case 15:
                queueAction();
                return;
            // States 16 (after frame 21), 22 (after frame 3) and 34 (after frame 7) time out into
            // fixed states; states 20 and 31 have no exit here.
            case 16:
                if (stateFrame > 21) {
                    setState(21);
                    return;
                }
                return;
            case 18:
                switch (kind) {
                    case 5:
                        setState(27);
                        break;
                }
                return;

            case 20:
                return;

            // State 21 returns to idle only when variant is 0.
            case 21:
                switch (variant) {
                    case 0:
                        setState(1);
                        break;
                }
                return;

            case 22:
                if (stateFrame > 3) {
                    setState(20);
                    return;
                }
                return;
            // From frame 6 on, state 23 waits for a held attack code to go to 24; without one it
            // stays.
            case 23:
                if (stateFrame >= 6) {
                    switch (heldKey) {
                        case -5:
                        case 53:
                            setState(24);
                            break;
                    }
                    return;
                }
                return;
            // Example with bounceCount 0: the first two runs of state 24 pass frame 8 and go to
            // 25, raising the count to 1 and then 2; the third run returns to idle after frame 5
            // and zeroes the count.
            case 24:
                if (stateFrame > 5
                        && bounceCount >= 2) {
                    setState(1);
                    bounceCount = 0;
                    return;
                } else if (stateFrame > 8) {
                    bounceCount++;
                    setState(25);
                    return;
                }
                return;
            // State 25 waits for a held attack code to start another state 24 run.
            case 25:
                switch (heldKey) {
                    case -5:
                    case 53:
                        setState(24);
                        break;
                }
                return;

            // Kind 4's attack state 26 ends after frame 5 in state 3.
            case 26:
                if (stateFrame > 5) {
                    setState(3);
                    return;
                }
                return;

            // Kind 1 moves on to state 18 after frame 9; kind 5 stays in 27, and state 18 sends
            // kind 5 back here.
            case 27:
                switch (kind) {
                    case 1:
                        if (stateFrame > 9) {

                            setState(18);
                            break;
                        }
                        break;
                    case 5:
                        return;
                }
                return;


            case 31:
                return;
            // States 32 and 33 toggle on the pressed codes 50, -1, 53 and -5: any of them keeps or
            // returns to 32, and any other code moves to 33.
            case 32:
                switch (pressedKey) {
                    case 50:
                    case -1:
                    case 53:
                    case -5:
                        return;
                    default:
                        setState(33);
                        return;
                }
            case 33:
                switch (pressedKey) {
                    case 50:
                    case -1:
                    case 53:
                    case -5:
                        setState(32);
                        return;
                }
                return;
            case 34:
                if (stateFrame > 7) {
                    setState(20);
                    return;
                }
                return;
            default:
                return;
        }
        // Reached only from state 4 without code 42 and from kind 4's state 12 or 17 after frame
        // 5.
        setState(1);
    }

    /**
     * Chooses imageId from state, kind and stateFrame, and for states 8, 9 and 28 also spawns the
     * projectile; where a case sets nothing for the kind, the previous imageId remains. It also
     * runs the hurt-flash timer, so each call, not each frame, advances flashTimer.
     */
    protected final void updateImage() {
        int normalImage = 0;
        int attackImage = 0;

        switch (state) {
            case 1:
                switch (kind) {
                    case 1:
                        imageId = 77;
                        break;
                    case 2:
                        imageId = 106;
                        break;
                    case 3:
                        imageId = 191;
                        break;
                    case 4:
                        imageId = 174;
                        break;
                }
                break;
            case 2:
                switch (kind) {
                    case 1:
                        // Four-frame walk cycle 75, 77, 76, 77, repeating every 4 frames.
                        switch (stateFrame % 4) {
                            case 0:
                                imageId = 75;
                                break;

                            case 1:
                                imageId = 77;
                                break;
                            case 2:
                                imageId = 76;
                                break;

                            case 3:
                                imageId = 77;
                                break;
                        }
                        break;
                    case 2:


                        imageId = GameScreen2.cycleIndex(98, 103, imageId, 1, stateFrame);
                        break;
                }
                break;
            case 3:
            case 13:
                switch (kind) {
                    case 1:
                        switch (stateFrame) {
                            case 0:
                            case 1:
                                imageId = 71;
                                break;
                            default:
                                imageId = 72;
                                break;
                        }
                        break;

                    case 2:
                        switch (stateFrame) {
                            case 0:
                            case 1:
                                imageId = 94;
                                break;
                            default:
                                // A frame outside both ranges sets nothing, so the previous image
                                // stays.
                                if (GameScreen2.inRange(2, 8, stateFrame)) {
                                    imageId = 95;
                                }
                                if (GameScreen2.inRange(9, 14, stateFrame)) {
                                    imageId = 96;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (stateFrame) {
                            case 0:
                            case 1:
                                imageId = 169;
                                break;
                            default:
                                if (GameScreen2.inRange(2, 8, stateFrame)) {
                                    imageId = 170;
                                }
                                if (GameScreen2.inRange(9, 14, stateFrame)) {
                                    imageId = 171;
                                }
                                break;
                        }
                        break;
                }
                break;

            case 4:
                switch (kind) {
                    case 1:
                        imageId = 67;
                        break;
                    case 2:
                        imageId = 86;
                        break;
                }
                break;
            case 5:
                switch (kind) {
                    case 1:
                        imageId = 68;
                        break;
                }
                break;
            case 6:
                switch (kind) {
                    case 1:
                        imageId = 77;
                        break;
                }
                break;
            case 7:
                switch (kind) {
                    case 1:
                        if (GameScreen2.inRange(0, 10, stateFrame)) {
                            imageId = 78;
                        } else {
                            imageId = 79;
                        }
                        break;
                }
                break;
            case 8:
                switch (kind) {
                    case 1:
                        // Kind 1 shows image 73 for an attack started in the air and 51 for one
                        // started on the ground.
                        imageId = actionQueued ? 73 : 51;
                        break;
                }
                // At frame 3 the projectile appears 40 pixels ahead of x and 5 above y; creating
                // it replaces any earlier effect.
                if (stateFrame == 3) {
                    effect = new Projectile(1);
                    effect.setPosition(facingRight, x + (facingRight ? 40 : -40), y - 5);
                }
                break;
            case 9:
                switch (stateFrame) {
                    case 0:
                    case 1:
                        imageId = 104;
                        break;
                    default:
                        // Frames 0 and 1 wind up; from frame 2 image 105 shows, and at frame 3 a
                        // type 2 projectile starts 20 pixels ahead and 35 above y.
                        if (stateFrame == 3) {
                            effect = new Projectile(2);
                            effect.setPosition(facingRight, x + (facingRight ? 20 : -20), y - 35);
                        }
                        imageId = 105;
                        break;
                }
                break;
            case 10:
            case 16:
                imageId = 63;
                break;
            case 11:
                switch (stateFrame) {
                    case 0:
                    case 1:
                        imageId = 52;
                        break;
                    default:
                        imageId = 53;
                        break;
                }
                break;
            case 12:
            case 17:
                switch (kind) {
                    case 1:
                        normalImage = 61;
                        attackImage = 62;
                        break;
                    case 2:
                        normalImage = 83;
                        attackImage = 84;
                        break;
                }
                // Frames 0 and 1 use the first image of the kind's pair and later frames the
                // second; kinds 4 and 5 then replace it with one fixed image, and kind 3 gets 0,
                // which makes draw skip the body.
                switch (stateFrame) {
                    case 0:
                    case 1:
                        imageId = normalImage;
                        break;
                    default:
                        imageId = attackImage;
                        break;
                }
                switch (kind) {
                    case 4:
                        imageId = 162;
                        break;
                    case 5:
                        imageId = 206;
                        break;
                }
                break;
            case 14:
            case 15:
                switch (kind) {
                    case 1:
                        imageId = 72;
                        break;
                    case 2:
                        imageId = 96;
                        break;
                    case 4:
                        imageId = 171;
                        break;
                }
                break;
            case 18:
                switch (kind) {
                    case 1:
                        imageId = 54;
                        break;
                    case 2:
                        imageId = 82;
                        break;
                    case 5:
                        imageId = 206;
                        break;
                }
                break;
            case 19:
                switch (kind) {
                    case 1:
                        imageId = 62;
                        break;
                    case 2:
                        imageId = 83;
                        break;
                }
                break;
            case 21:
                imageId = 63;
                break;
            case 20:
                switch (kind) {
                    case 2:
                        normalImage = 90;
                        attackImage = 91;
                        break;
                }
                // Alternates every two frames: for kind 2, frames 0 and 1 give 90 and frames 2 and
                // 3 give 91; other kinds get 0 and their body is not drawn.
                imageId = stateFrame / 2 % 2 == 0 ? normalImage : attackImage;
                break;
            case 22:
                imageId = 89;
                break;
            case 23:
            case 25:
                switch (kind) {
                    case 2:
                        imageId = 107;
                        break;
                }
                break;
            case 24:
                switch (kind) {
                    case 2:
                        imageId = 109;
                        break;
                }
                break;

            case 26:
                switch (kind) {
                    case 4:
                        imageId = 173;
                        break;
                }
                break;

            case 27:
                switch (kind) {
                    case 1:
                        imageId = 55;
                        break;
                    case 5:
                        imageId = 205;
                        break;
                }
                break;

            case 28:
                switch (kind) {
                    case 1:
                        imageId = 56;
                        if (stateFrame == 3) {
                            // Unlike states 8 and 9, the spawn offset is not mirrored by facing;
                            // only the facing flag is passed.
                            effect = new Projectile(12);
                            effect.setPosition(facingRight, x + 10, y + 20);
                        }
                        break;
                }
                break;

            case 31:
                switch (kind) {
                    case 2:
                        // Odd frames set imageId 0, so draw shows only the sparks and the body
                        // blinks.
                        if (stateFrame % 2 == 0) {
                            imageId = 90;
                        } else {
                            imageId = 0;
                        }
                        break;
                    case 3:
                        if (stateFrame % 2 == 0) {
                            imageId = 190;
                        } else {
                            imageId = 0;
                        }
                        break;
                }
                break;

            case 29:
                imageId = 60;
                break;

            case 30:
                // Each image holds two frames: frames 0 and 1 give 58, 2 and 3 give 54, 4 and 5
                // give 59, 6 and 7 give 54, then the cycle repeats.
                switch (stateFrame / 2 % 4) {
                    case 0:
                        imageId = 58;
                        break;
                    case 1:
                        imageId = 54;
                        break;
                    case 2:
                        imageId = 59;
                        break;
                    case 3:
                        imageId = 54;
                        break;
                }
                break;
            case 32:
                switch (kind) {
                    case 3:
                        imageId = 190;
                        break;
                }
                break;
            case 33:
                switch (kind) {
                    case 3:
                        imageId = 189;
                        break;
                }
                break;
            case 34:
                switch (kind) {
                    case 2:
                        switch (stateFrame) {
                            case 0:
                            case 1:
                            case 6:
                            case 7:
                                imageId = 92;
                                break;
                            default:
                                imageId = 93;
                                break;
                        }
                        break;
                }
                break;
        }
        // The flash ends once flashTimer passes 10 for kind 5 or 20 for other kinds; clearing
        // resets the timer so the next hit starts from 0.
        if (hurt) {
            flashTimer++;

            switch (kind) {
                case 5:
                    if (flashTimer > 10) {
                        hurt = false;
                        flashTimer = 0;
                    }
                    break;

            }

            if (flashTimer > 20) {
                hurt = false;
                flashTimer = 0;
            }
        }
    }

    /**
     * Places bodyBox with its bottom edge on y and its left edge halfWidth, or 8, left of x, then
     * derives screenBox; kind 1 uses setBounds and so also sets its box to 20 by 40.
     */
    protected final void updateBoxes() {
        switch (kind) {
            case 1:
                bodyBox.setBounds(x - 8, y - 40, 20, 40);
                break;
            case 2:
            case 4:
                bodyBox.setPosition(x - halfWidth, y - 50);
                break;
            case 3:
            case 5:
                bodyBox.setPosition(x - 8, y - 30);
                break;
        }

        // The screen box adds viewport.x but subtracts the camera offsetY rather than adding
        // viewport.y.
        screenBox.setPosition(bodyBox.x + GameScreen2.viewport.x, bodyBox.y
                - GameScreen2.offsetY);

    }

    /**
     * While an attack code is held and nothing is queued, records where the jump should resume and
     * switches to the variant's air attack: states 3 and 13 resume in their descent states from
     * frame 0, while 14 and 15 resume in the same state and frame. For variants other than 2, 4
     * and 6 no attack starts, yet actionQueued is still set, so nothing else can be queued until
     * handleInput clears it.
     */
    private void queueAction() {
        switch (heldKey) {
            case -5:
            case 53:
                if (!actionQueued) {

                    switch (state) {
                        case 3:
                            queued[0] = 14;
                            queued[1] = 0;
                            break;

                        case 13:
                            queued[0] = 15;
                            queued[1] = 0;
                            break;

                        case 14:
                        case 15:
                            queued[0] = state;
                            queued[1] = stateFrame;
                            break;
                    }
                    switch (variant) {
                        case 2:
                            setState(8);
                            break;
                        case 4:
                            setState(9);
                            break;
                        case 6:
                            setState(11);
                            break;
                    }
                    actionQueued = true;
                }
                break;
        }
    }

    /**
     * Re-reads input after landing or after an attack: clears the queued attack, lets the held
     * code pick a state, then lets a pressed direction or jump code replace that choice. Kind 4
     * reacts only to held 54, -4 and attack codes and otherwise keeps its state.
     */
    private void handleInput() {
        actionQueued = false;
        if (kind == 4) {
            switch (heldKey) {
                default:
                    break;
                case 54:
                case -4:
                    setState(3);
                    return;
                case -5:
                case 53:
                    setState(26);
                    return;
            }
            return;
        }
        switch (heldKey) {
            case 52:
            case -3:
                if (kind != 4) {
                    setState(2);
                }
                break;
            case -4:
            case 54:
                if (kind != 4) {
                    setState(2);
                }
                break;
            case -5:
            case 53:
                switch (variant) {
                    case 1:
                        setState(6);
                        break;
                    case 4:
                        setState(9);
                        break;
                    case 6:
                        setState(11);
                        break;
                    case 5:
                        setState(26);
                        break;
                }
                break;
            case -1:
            case 50:
            case 116:
                setState(13);
                break;
            case 49:
            case 114:
                facingRight = false;
                setState(3);
                break;
            case 51:
            case 121:
                facingRight = true;
                setState(3);
                break;
            default:
                setState(1);
                break;
        }
        // A pressed code wins over the held choice; unlisted pressed codes leave the held choice
        // in place.
        switch (pressedKey) {
            case 52:
            case -3:
                setState(2);
                return;
            case -4:
            case 54:
                setState(2);
                return;

            case -1:
            case 50:
            case 116:
                setState(13);
                return;
            case 49:
            case 114:
                facingRight = false;
                setState(3);
                return;
            case 51:
                facingRight = true;
                setState(3);
                return;
        }
    }

    /**
     * Lighter update: reads keys and picks state and image, and advances stateFrame on every call,
     * but does no walk step, projectile update, tile collision or clamping. Displacement from
     * applyStateMotion happens only on screen 22, and screenY is set to y without viewport.y.
     */
    protected final void tick() {
        // Receives screenBox as last set by updateBoxes; tick itself never refreshes the boxes.
        GameScreen2.drawPanelButtons(screenBox);

        heldKey = GameCanvas.lastHeldId;
        pressedKey = GameCanvas.pressedId;

        // With no fresh press, an active action key stands in for it, checked in the order 52, 50,
        // 56, 54 so that the first match wins.
        if (pressedKey == GameScreen.NONE) {
            if (GameScreen.isActionKey(52)) {
                pressedKey = 52;
            } else if (GameScreen.isActionKey(50)) {
                pressedKey = 50;
            } else if (GameScreen.isActionKey(56)) {
                pressedKey = 56;
            } else if (GameScreen.isActionKey(54)) {
                pressedKey = 54;
            }
        }


        // decideNextState runs before updateImage, so the image matches a state changed this
        // frame.
        decideNextState();
        updateImage();

        switch (GameScreen.screenId) {
            case 22:
                applyStateMotion();
                break;

            default:
                break;
        }
        screenX = x + GameScreen2.viewport.x;
        screenY = y;

        stateFrame++;
    }

    /**
     * Full per-frame update whose order matters: keys are read, prevX/prevY are saved before any
     * displacement, the state is decided, the walk step and image and projectile updates follow,
     * applyStateMotion moves the body, and only then does the tile pass compare the new spot with
     * the saved one.
     */
    protected final void move() {
        GameScreen2.drawPanelButtons(screenBox);
        // Without control both codes become NONE, so every key-driven branch sees no input;
        // walking, for one, falls back to idle.
        if (controlled) {
            heldKey = GameCanvas.lastHeldId;
            pressedKey = GameCanvas.pressedId;

            if (pressedKey == GameScreen.NONE) {
                if (GameScreen.isActionKey(52)) {
                    pressedKey = 52;
                } else if (GameScreen.isActionKey(50)) {
                    pressedKey = 50;
                } else if (GameScreen.isActionKey(56)) {
                    pressedKey = 56;
                } else if (GameScreen.isActionKey(54)) {
                    pressedKey = 54;
                }
            }
        } else {
            heldKey = GameScreen.NONE;
            pressedKey = GameScreen.NONE;
        }
        prevX = x;
        prevY = y;
        decideNextState();

        // The walk step uses the state decideNextState just chose: 6 pixels per call toward the
        // pressed direction.
        if (state == 2) {
            switch (pressedKey) {
                case -3:
                case 52:
                    facingRight = false;
                    x -= 6;
                    break;
                case -4:
                case 54:
                    facingRight = true;
                    x += 6;
                    break;
            }
        }

        updateImage();

        // fromX and fromY keep the projectile's position before advance moves it; it is dropped
        // once its drawX goes above 300 or below -60.
        if (effect != null) {
            effect.fromX = effect.x;
            effect.fromY = effect.y;

            effect.advance();

            if (effect.drawX > 300 || effect.drawX < -60) {
                effect = null;
            }
        }
        applyStateMotion();

        // Computed after all displacement, so the collision pass knows which side to probe.
        moveDir = 0;

        if (x > prevX) {
            moveDir = 4;
        }
        if (x < prevX) {
            moveDir = 1;
        }

        // Clamping happens before the tile pass, so the sweeps see the clamped x; the pass ends
        // with another updateScreen unless it leaves early.
        updateScreen();

        // Tile collision; leaving early skips the final screen update
        collide:
        if (kind != 4) {
            // Boxes are refreshed so the state-1 check below uses the current bodyBox.width.
            updateBoxes();

            switch (state) {
                case 1:
                    // A solid tile 1 or 4 in any column across the box width, 4 pixels above the
                    // feet, lifts the creature by 8 once; this undoes the 8-pixel settle from
                    // decideNextState when the feet sank into ground.
                    for (int col = 0; col < bodyBox.width; col++) {
                        if (BattleScene.getTile(x - halfWidth + col, y - 4) == 1
                                || BattleScene.getTile(x - halfWidth + col, y - 4) == 4) {
                            y -= 8;
                            break;
                        }
                    }
                    break;
                case 2:
                case 12:
                    // Walking and knockback test each pixel of horizontal travel just past the
                    // leading edge, 4 pixels above the feet: tiles 1 and 4 step up 8 pixels per
                    // hit, and tile 2 stops the body at the tile's 8-pixel boundary.
                    switch (moveDir) {
                        case 1:
                            for (int i = 0; i <= prevX - x; i++) {
                                switch (BattleScene.getTile(prevX - halfWidth - i, y - 4)) {
                                    case 1:
                                    case 4:
                                        y -= 8;
                                        break;
                                    case 2:
                                        // Snap to the right side of the blocking tile. Example:
                                        // halfWidth 8 and a tile 2 found at 93 give 93 / 8 = 11,
                                        // 11 << 3 = 88, plus 8 is 96, so x becomes 104 and the
                                        // left edge rests at 96.
                                        x = ((prevX - halfWidth - i) / 8 << 3) + 8 + halfWidth;
                                        break;
                                }
                            }
                            break;
                        case 4:
                            for (int i = 0; i <= x - prevX; i++) {
                                switch (BattleScene.getTile(prevX + halfWidth + i, y - 4)) {
                                    case 1:
                                    case 4:
                                        y -= 8;
                                        break;
                                    case 2:
                                        // Snap to the left side of the blocking tile. Example:
                                        // halfWidth 8 and a tile 2 found at 165 give 165 / 8 << 3
                                        // = 160, so x becomes 152 and the right edge rests at 160.
                                        x = ((prevX + halfWidth + i) / 8 << 3) - halfWidth;
                                        break;
                                }
                            }
                            break;
                    }
                    break;
                case 3:
                    // The sweep takes as many steps as the larger travel distance; each step
                    // advances both probes by one pixel but caps them at the actual travel.
                    // Example: moving 6 across and 24 up runs 25 steps, the forward probe stopping
                    // at 6 while the vertical one reaches 24.
                    int steps = Math.abs(y - prevY) > Math.abs(x - prevX) ? Math.abs(y - prevY) : Math.abs(x
                            - prevX);
                    int fallY = 0;
                    int forwardX = 0;

                    for (int s = 0; s <= steps; s++) {
                        forwardX++;
                        fallY++;

                        if (Math.abs(y - prevY) < fallY) {
                            fallY = Math.abs(y - prevY);
                        }
                        if (forwardX > Math.abs(x - prevX)) {
                            forwardX = Math.abs(x - prevX);
                        }

                        switch (moveDir) {
                            case 1:
                                // While rising, a tile 1, 4 or 2 at the leading edge snaps x to
                                // the tile boundary in the same way as the walk sweep; y is left
                                // alone.
                                switch (BattleScene.getTile(prevX - forwardX - halfWidth, prevY - fallY)) {
                                    case 1:
                                    case 4:
                                    case 2:
                                        x = (8 + halfWidth) + ((prevX - forwardX - halfWidth) / 8 << 3);
                                        break;
                                }
                                break;
                            case 4:
                                switch (BattleScene.getTile(prevX + forwardX + halfWidth, prevY - fallY)) {
                                    case 1:
                                    case 4:
                                    case 2:
                                        x = -halfWidth + ((prevX + forwardX + halfWidth) / 8 << 3);
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                case 14:
                case 15:
                    // Falling uses the same stepping as the rise but probes below the previous
                    // position and checks both edges of the body at each step.
                    steps = Math.abs(y - prevY) > Math.abs(x - prevX) ? Math.abs(y - prevY)
                            : Math.abs(x - prevX);

                    int fallY2 = 0;
                    int forwardX2 = 0;
                    for (int s = 0; s <= steps; s++) {
                        forwardX2++;
                        fallY2++;

                        if (Math.abs(y - prevY) < fallY2) {
                            fallY2 = Math.abs(y - prevY);
                        }
                        if (forwardX2 > Math.abs(x - prevX)) {
                            forwardX2 = Math.abs(x - prevX);
                        }

                        switch (moveDir) {
                            case 1:
                                // The leading probe is kept from going past leftLimit.
                                if (prevX - forwardX2 - halfWidth < GameScreen2.leftLimit) {
                                    forwardX2 = prevX - halfWidth - GameScreen2.leftLimit;
                                }
                                switch (BattleScene.getTile(prevX - forwardX2 - halfWidth, prevY + fallY2)) {
                                    case 1:
                                    case 4:
                                        // Landing snaps y down to the 8-pixel grid: prevY 100 with
                                        // a drop of 13 gives 113 / 8 = 14, times 8 is 112.
                                        // handleInput then picks the next state from the keys,
                                        // updateImage matches it, and the labelled break skips the
                                        // remaining checks and the closing updateScreen.
                                        y = (prevY + fallY2) / 8 << 3;
                                        handleInput();
                                        updateImage();
                                        break collide;
                                    case 2: {
                                        // A wall snaps x and sets state 15, then restores
                                        // stateFrame so the fall keeps its current speed on the
                                        // 4-per-frame curve instead of starting over.
                                        int savedFrame = this.stateFrame;
                                        x = (8 + halfWidth) + ((prevX - forwardX2 - halfWidth) / 8 << 3);
                                        setState(15);
                                        this.stateFrame = savedFrame;
                                        break;
                                    }
                                    // Tile 3 marks the creature dead and ends the pass.
                                    case 3:
                                        dead = true;
                                        break collide;
                                }
                                switch (BattleScene.getTile(prevX - forwardX2 + halfWidth, prevY + fallY2)) {
                                    case 1:
                                    case 4:
                                        y = (prevY + fallY2) / 8 << 3;

                                        handleInput();
                                        updateImage();
                                        break collide;
                                }
                                break;

                            case 4:
                                // Mirror of the left case: the probe is kept inside rightLimit,
                                // both edges are tested for landing, and only the right edge
                                // reacts to walls and to tile 3, which here also zeroes health.
                                if (prevX + forwardX2 + halfWidth > GameScreen2.rightLimit) {
                                    forwardX2 = GameScreen2.rightLimit - prevX - halfWidth;
                                }

                                switch (BattleScene.getTile(prevX + forwardX2 - halfWidth, prevY + fallY2)) {
                                    case 1:
                                    case 4:
                                        y = (prevY + fallY2) / 8 << 3;
                                        handleInput();
                                        updateImage();
                                        break collide;
                                }

                                switch (BattleScene.getTile(prevX + forwardX2 + halfWidth, prevY + fallY2)) {

                                    case 1:
                                    case 4:
                                        y = (prevY + fallY2) / 8 << 3;

                                        handleInput();
                                        updateImage();
                                        break collide;
                                    case 2: {
                                        int savedFrame = this.stateFrame;

                                        x = -halfWidth + ((prevX + forwardX2 + halfWidth) / 8 << 3);
                                        setState(15);
                                        this.stateFrame = savedFrame;
                                        break;
                                    }
                                    case 3:

                                        dead = true;
                                        health = 0;
                                        break collide;
                                }
                                break;
                        }
                    }

                    // With no horizontal travel the loop above does nothing, since moveDir is 0,
                    // so a straight fall is scanned pixel by pixel from prevY down to y under both
                    // edges; if y decreased the loop does not run.
                    if (Math.abs(x - prevX) == 0) {
                        int step2 = 0;
                        while (step2 <= y - prevY) {
                            switch (BattleScene.getTile(x - halfWidth, prevY + step2)) {
                                case 1:
                                case 4:
                                    y = (prevY + step2) / 8 << 3;


                                    handleInput();
                                    updateImage();
                                    break collide;
                                case 2:
                                    break;

                                case 3:

                                    dead = true;
                                    break collide;
                            }
                            // A landing found under the right edge first picks walk or idle from
                            // the pressed code, then handleInput re-reads the keys and may replace
                            // that choice.
                            switch (BattleScene.getTile(x + halfWidth, prevY + step2)) {
                                case 1:
                                case 4:
                                    y = (prevY + step2) / 8 << 3;

                                    switch (pressedKey) {
                                        case 52:
                                        case -3:
                                            setState(2);
                                            break;
                                        case -4:
                                        case 54:
                                            setState(2);
                                            break;
                                        default:
                                            setState(1);
                                            break;
                                    }

                                    handleInput();
                                    updateImage();
                                    break collide;

                                case 3:

                                    dead = true;
                                    break collide;
                            }
                            step2++;
                        }
                    }
                    break;
            }
            // Reached unless the pass left through a labelled break; projects the corrected
            // position and boxes.
            updateScreen();
        }
        // While GameScreen2.ready is true stateFrame stays put, so timing thresholds are not
        // reached and frame-keyed displacement repeats the same step.
        if (!GameScreen2.ready) {
            stateFrame++;
        }

    }

    /**
     * Draws the state-31 sparks from sprite 110, 20 pixels above the anchor, and nothing in other
     * states; sparkIndex comes from cycleIndex and persists between calls, while sparkFrame is
     * computed from stateFrame.
     */
    private void drawSparks() {
        int spark = 0;
        int sparkFrame = 0;
        switch (state) {
            case 31:
                spark = 110;
                sparkIndex = GameScreen2.cycleIndex(21, 24, sparkIndex, 1, stateFrame);

                // Frames passing inRange(0, 5) step through 28, 29 and 30 for two frames each;
                // later frames alternate 29 and 30 every two frames, for example frame 6 gives 6 /
                // 2 = 3, odd, so 29, and frame 8 gives 30.
                if (GameScreen2.inRange(0, 5, stateFrame)) {
                    sparkFrame = 28 + stateFrame / 2 % 3;
                } else {
                    sparkFrame = 29 + (stateFrame / 2 % 2 == 1 ? 0 : 1);
                }
                break;
        }

        if (spark <= 0) {
            return;
        }

        if (sparkIndex > 0) {

            ResourceCache.items[ResourceCache.slotFor(110)].drawByState(facingRight, screenX + spriteOffsetX,
                    screenY - 20 - GameScreen2.offsetY, sparkIndex);
        }

        if (sparkFrame > 0) {
            ResourceCache.items[ResourceCache.slotFor(110)].drawByState(facingRight, screenX + spriteOffsetX,
                    screenY - 20 - GameScreen2.offsetY, sparkFrame);
        }
    }

    /**
     * Paints a back-layer spark, the overlay, the body with its state frame, front layers, the
     * projectile and, in state 7, a panel; body positions come from screenX and screenY minus
     * heightOffset and GameScreen2.offsetY, as left by the last move or tick.
     */
    protected final void draw() {
        // While hurt, every even flashTimer value skips the whole draw and the sprite blinks;
        // states 6 and 19 are drawn on every frame.
        if (hurt) {
            switch (state) {
                case 6:
                case 19:
                    break;
                default:
                    if (flashTimer % 2 == 0) {
                        return;
                    }
                    break;
            }
        }
        // Back-layer spark for state 31, drawn before the body: frames 25 to 27 while the range
        // check passes, then 26 and 27 alternating every two frames.
        int fx = 0;
        int fa = 0;
        switch (state) {
            case 31:
                fa = 110;
                if (GameScreen2.inRange(0, 5, stateFrame)) {
                    fx = 25 + stateFrame / 2 % 3;
                } else {
                    fx = 26 + (stateFrame / 2 % 2 == 1 ? 0 : 1);
                }
                break;
        }

        if (fa > 0 && fx > 0) {

            ResourceCache.items[ResourceCache.slotFor(110)].drawByState(facingRight, screenX + spriteOffsetX,
                    screenY - 20 - GameScreen2.offsetY, fx);
        }

        // A zero or negative imageId, such as a blink frame of state 31 or 20, leaves only the
        // sparks.
        if (imageId <= 0) {
            drawSparks();
            return;
        }

        // On screen 22 the overlay is drawn before the body, elsewhere after it, so it appears
        // behind or in front of the body.
        switch (GameScreen.screenId) {
            case 22:
                drawEffect(spriteId, spriteFrame);
                break;
            default:
                break;
        }
        // Extra state frame drawn at the body position before the body itself, 0 meaning none:
        // states 4 and 6 alternate 21 and 22 every frame, state 29 moves from 21 to 22 once past
        // its range check, state 11 shows 21 on frames 2 and 3 and 22 on frames 4 and 5, state 34
        // uses 21 throughout, and state 24 alternates every two frames while in range.
        int frame = 0;
        switch (state) {
            case 6:
                frame = stateFrame % 2 == 0 ? 21 : 22;
                break;
            case 4:
                frame = stateFrame % 2 == 0 ? 21 : 22;
                break;
            case 29:
                if (GameScreen2.inRange(0, 10, stateFrame)) {
                    frame = 21;
                } else {
                    frame = 22;
                }
                break;
            case 11:
                switch (stateFrame) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                    case 3:
                        frame = 21;
                        break;
                    case 4:
                    case 5:
                        frame = 22;
                        break;
                }
                break;

            case 34:
                switch (stateFrame) {
                    case 0:
                    case 1:
                        frame = 21;
                        break;
                    case 4:
                    case 5:
                        frame = 21;
                        break;
                    default:
                        frame = 21;
                        break;
                }
                break;
            case 24:
                if (GameScreen2.inRange(0, 5, stateFrame)) {
                    frame = 21 + stateFrame / 2 % 2;
                }
                break;
        }
        // Kind 5 replaces the frame in every state with the three-frame cycle 21, 22, 23.
        switch (kind) {
            case 5:
                frame = 21 + stateFrame % 3;
                break;
        }
        if (frame > 0) {

            ResourceCache.items[ResourceCache.slotFor(imageId)].drawByState(facingRight, screenX + spriteOffsetX,
                    screenY - heightOffset - GameScreen2.offsetY, frame);
        }
        // State 6 draws through drawLayer with 46, a sliding creature through drawSilhouette, and
        // every other case through drawAll.
        if (state == 6) {
            ResourceCache.items[ResourceCache.slotFor(imageId)].drawLayer(facingRight, screenX + spriteOffsetX,
                    screenY - heightOffset - GameScreen2.offsetY, 46);
        } else if (sliding) {
            ResourceCache.items[ResourceCache.slotFor(imageId)].drawSilhouette(facingRight, screenX + spriteOffsetX,
                    screenY - heightOffset - GameScreen2.offsetY, -1);
        } else {
            ResourceCache.items[ResourceCache.slotFor(imageId)].drawAll(facingRight, screenX + spriteOffsetX,
                    screenY - heightOffset - GameScreen2.offsetY);
        }
        switch (GameScreen.screenId) {
            case 22:
                break;
            default:
                drawEffect(spriteId, spriteFrame);
                break;
        }
        drawSparks();

        // Front layers after the body: kind 2 in idle shows frame 21 on every tenth frame, state
        // 33 alternates 21 and 22, and state 32 also adds the four-frame cycle 23 to 26.
        frame = fx = fa = 0;
        switch (state) {
            case 1:
                switch (kind) {
                    case 2:
                        fx = stateFrame % 10 == 0 ? 21 : 0;
                        break;
                }
                break;

            case 33:
                fx = stateFrame % 2 == 1 ? 21 : 22;
                break;
            case 32:

                fx = stateFrame % 2 == 1 ? 21 : 22;
                fa = 23 + stateFrame % 4;
                break;
        }
        if (fx > 0) {

            ResourceCache.items[ResourceCache.slotFor(imageId)].drawByState(facingRight, screenX + spriteOffsetX,
                    screenY - heightOffset - GameScreen2.offsetY, fx);
        }
        if (fa > 0) {

            ResourceCache.items[ResourceCache.slotFor(imageId)].drawByState(facingRight, screenX + spriteOffsetX,
                    screenY - heightOffset - GameScreen2.offsetY, fa);
        }
        if (effect != null) {
            effect.paintWithEffect();
        }

        Graphics g = GameCanvas.gfx;

        // paletteIndex is read as the weapon tier for the state 7 panel.
        int weaponTier = paletteIndex;

        switch (state) {
            case 7:
                // The panel appears after frame 10 at fixed screen positions around (120, 100) and
                // (120, 130), apart from the first image, which is placed next to the sprite.
                if (stateFrame > 10) {
                    GameScreen2.drawSpriteFrame(GameScreen2.miscSheet.getRawImage(12), screenX + (facingRight ? -8 : -16),
                            screenY - 30, 24, 24, weaponTier, 20);
                    ResourceCache.items[ResourceCache.slotFor(201)].drawByState(true, 120, 100, 21 + stateFrame / 2
                            % 3);
                    ResourceCache.items[ResourceCache.slotFor(201)].drawAll(true, 120, 100);
                    // Tier 8 uses a fixed clipped image; tier 7 shifts 14 pixels left and passes
                    // 65 instead of 70 as the first size argument.
                    if (weaponTier == 8) {
                        ImageDrawer.drawClippedAnchored(GameScreen2.miscSheet.getRawImage(7), 120, 130, 88 + 109, 81, 81, 55, 33);
                    } else {
                        GameScreen2.drawSpriteFrame(GameScreen2.miscSheet.getRawImage(7), 120 + (weaponTier == 7 ? -14 : 0), 130, weaponTier == 7 ? 65 : 70, 70, weaponTier, 33);
                    }
                    // The strip grows on frames passing inRange(12, 12 + 2 * medalTier - 1), its
                    // term 18 * ((stateFrame - 10) / 2) gaining 18 every two frames. Example with
                    // medalTier 4: frame 12 gives 18, frame 14 gives 36, frame 19 gives 72, and
                    // from frame 20 the fixed 18 * 4 = 72 applies. The offset 22 * (weaponTier -
                    // 1) steps by 22 per tier, 0 for tier 1.
                    if (GameScreen2.inRange(12, 12 + (medalTier << 1) - 1, stateFrame)) {
                        GameScreen2.drawClippedImage(g, GameScreen2.miscSheet.getRawImage(11), 120, 130, 0, 22 * (weaponTier - 1), 18 * ((stateFrame - 10) / 2), 22, 33);
                    }
                    if (stateFrame > 19) {
                        GameScreen2.drawClippedImage(g, GameScreen2.miscSheet.getRawImage(11), 120, 130, 0, 22 * (weaponTier - 1), 18 * medalTier, 22, 33);
                    }
                }
                break;
        }
    }

    /**
     * Draws the overlay set by applyStateMotion; a non-positive id, including the -1 left by its
     * reset, draws nothing. extraOffsetX shifts it sideways and extraOffsetY raises it, on top of
     * the body's own offsets.
     */
    private void drawEffect(int imageid, int frameid) {
        if (imageid <= 0) {
            return;
        }

        ResourceCache.items[ResourceCache.slotFor(imageid)].drawByState(facingRight, screenX + spriteOffsetX + extraOffsetX,
                screenY - heightOffset - extraOffsetY - GameScreen2.offsetY, frameid);
    }
}
