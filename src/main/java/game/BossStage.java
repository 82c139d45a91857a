/*
 * Runs two boss stages, chosen by GameScreen.screenId at load time. Screen 25 is a lane game: the
 * hero stands in one of four lanes and blocks lances thrown by four lancers. Screen 29 is a fight
 * against a thrower and a large boss. updateLaneStage and paintScene only work with the arrays
 * built for screen 25, and updateFrame and drawScene with the backdrops built for screen 29.
 * Nothing plays until loadStage has set GameScreen.stageReady and GameScreen.ticks reaches 60, and
 * outside easy mode each stage opens with a scripted cutscene stepped by sceneState, sceneStep and
 * dialogStep. When hero health reaches zero, checkRoundEnd spends a life, and the shared tick
 * counter times the animations, pauses and banners within each phase.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BinaryImageReader;
import unnamed.GameCanvas;
import unnamed.MathUtil;

/**
 * All state for both stages lives in instance fields, and which fields are in use depends on the
 * screen id that loadStage built.
 */
public final class BossStage {
	/**
	 * Drawn in front of the enemies' simple sprites in the boss fight; its y origin follows the
	 * screen shake.
	 */
	private MapLayer	backdropNear;
	private MapLayer	backdropFar;
	private Creature	hero;
	/**
	 * stageIndex is passed to the result board. lives counts the spare rounds left: a death lowers
	 * it, and the stage is lost only when it drops below 0.
	 */
	private int stageIndex = 1, lives;
	/**
	 * Screen 25 holds four lancers in slots 0 to 3 and the boss in slot 4; screen 29 holds the
	 * thrower in slot 0 and the boss in slot 1.
	 */
	private Actor[]		enemies;
	/**
	 * lane is the hero's lane, 1 to 4 after clamping. tick counts frames and is reset to 0
	 * whenever a timed phase starts.
	 */
	private int			lane, tick = 0;	
	/**
	 * Per-lane lance state for indexes 0 to 3; laneFailed has a fifth entry that drives the hero's
	 * hit flash.
	 */
	private boolean[]	laneBusy, laneDone, laneFailed;
	/**
	 * laneX is the x of a lane's lance sprite and laneProgress its y, starting at 75 when thrown.
	 */
	private int[]		laneX, laneProgress;
	/**
	 * Blink counter shared by every laneFailed flag; it is reset to 0 on each new hit.
	 */
	private int			subTick = 0;
	
	private boolean ready = false, hintShown = false;
	private int shakeOffset = 0;
	/**
	 * Frames of extra idling, counted after stateTime passes 30, before enemy 0 throws.
	 */
	private int idleLimit = 40, idleCounter = 0;
	
	private boolean won, lost, roundOver = false;
	private int prevElapsedSeconds = 0;
	
	/**
	 * Lances currently in flight; new throws are only considered while this is 1 or less.
	 */
	private int activeLances = 0;
	
	/**
	 * Centre used for the spotlight images; setSpotlight writes it.
	 */
	private int		targetX;
    private int		targetY;
    /**
     * Alternates between 1 and 0 each play frame to bob the lane icons and markers by a pixel.
     */
    private int		bobPhase = 0;
    /**
     * The lane stage is won once lanceCount, the number of counted throws, exceeds lanceGoal.
     */
    private int		lanceGoal = 30, lanceCount = 0;		
    private int		drawOffset = 0;
    private boolean		cutscene = false;		
    /**
     * sceneState picks the cutscene (1 intro, 2 victory); sceneStep is its step, and dialogStep
     * numbers the lines spoken on the lane stage.
     */
    private int		sceneState, sceneStep, dialogStep;
    private int		bgImageId = 0;
    /**
     * Set once the boss walks off in the lane intro; it keeps the lane icons and markers drawn for
     * the rest of that scene.
     */
    private boolean		angered = false;
	private int medalLevel, medalType;

	/**
	 * Arrays, actors and backdrops are not built here; loadStage builds them while
	 * GameScreen.stageReady is false, and every other method assumes it has finished.
	 */
	public BossStage(int stage) {
		this.stageIndex = 1;
	}

	/**
	 * Advances the shared counter GameScreen.initStep, one stage per call. From 0 the first call
	 * only moves it to 2; the second loads images and moves it to 4; any later value builds the
	 * screen for GameScreen.screenId in one pass. Both screen branches end with initStep 8, so the
	 * check at the end sets stageReady. An unknown screen id leaves initStep below 6, so setup is
	 * retried on every frame.
	 */
	private void loadStage() {
		switch (GameScreen.initStep) {
		case 0:
			// phase 0 đã xong → sang phase 2
			GameScreen.initStep = 2;
			return;
		case 2:
			// phase 2: load images, sau đó set xong phase 4
			GameScreen2.loadImages();
			GameScreen.initStep = 4;
			return;
		default:
			switch (GameScreen.screenId) {
			case 25:
				GameScreen2.viewport.setBounds(0, 0, 240, 320);
				int idx;
				// laneFailed gets five entries so that index 4 can flag the hero's own hit.
				this.enemies = new Actor[5];
				this.laneBusy = new boolean[4];
				this.laneDone = new boolean[4];
				this.laneX = new int[4];
				this.laneProgress = new int[4];
				this.laneFailed = new boolean[5];
				// Lancer idx stands above lane idx+1 at x = (idx+1)*40+20, giving 60, 100, 140 and
				// 180, the same formula updateLaneStage uses for the hero. laneX sits 5 pixels
				// left of that, at 55, 95, 135 and 175.
				for (idx = 0; idx < this.enemies.length - 1; idx++) {
					this.enemies[idx] = new Actor(10, (idx + 1) * 40 + 20, 75, 2);
					this.enemies[idx].facingRight = false;
					this.laneBusy[idx] = false;
					this.laneFailed[idx] = false;
					this.laneX[idx] = (idx + 1) * 40 + 20 - 5;
					this.laneDone[idx] = false;
					this.enemies[idx].updateScreen();
					this.enemies[idx].updateSprite();
				}
				GameScreen.initStep = 4;
				// The boss starts off screen at x -50; the intro walks it in until its state is no
				// longer 2.
				this.enemies[4] = new Actor(11, -50, 100, 1);
				this.enemies[4].facingRight = false;
				this.enemies[4].setPatrolRange(-50, 320);
				GameScreen.initStep = 5;
				try {
					// The sheet is opened and its stream closed at once; a load failure is only
					// printed, and setup continues.
					GameScreen2.enemySheet = new BinaryImageReader("enemy", 280, 280);
					GameScreen2.enemySheet.closeStream();
				} catch (Exception ex) {
					ex.printStackTrace();
				} 
								
				// hero
				GameScreen.initStep = 6;
				// Lane 2 puts the hero at x 100; updateLaneStage recomputes x from lane on every
				// play frame.
				this.lane = 2;
				this.hero = new Creature(1, 40 * this.lane + 20, 280);
				this.hero.setState(18);
				GameScreen.initStep = 7;
				this.hero.controlled = false;
				this.hero.updateScreen();
				this.hero.updateImage();
				// With 2 spare lives the third death ends the stage, because checkRoundEnd sets
				// lost only when lives falls below 0.
				this.lives = 2;

				this.hero.health = 10;
				GameScreen.initStep = 8;
								
				// Easy mode skips the intro and leaves no spare life, so the first death loses the
				// stage; score then comes from elapsed time.
				if (GameScreen.easyMode) {
					this.lives = 0;
				} else {
					this.startScene(1);
				} 
				break;
			case 29:
				// ── Hero ─────────────────────────────────────────────────────────────────
				this.hero = new Creature(1, 113, 220);
				this.hero.setState(18);
				this.hero.controlled = true;
		
				// ── Viewport & assets ─────────────────────────────────────────────────────
				GameScreen2.setLimits(10, 230);		
				GameScreen.initStep = 3;
		
				try {
					GameScreen2.enemySheet = new BinaryImageReader("enemy", 280, 280);
					GameScreen2.enemySheet.closeStream();
					GameScreen.initStep = 4;
		
					GameScreen2.fontSheet = new BinaryImageReader("map01", 48, 20);
					GameScreen2.fontSheet.closeStream();
					GameScreen.initStep = 5;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		
				// ── Backdrops ─────────────────────────────────────────────────────────────
				GameScreen.initStep = 4;
				// backdropFar is drawn behind every actor, and backdropNear is drawn after the
				// enemies' simple sprites but before the boss's full draw.
				this.backdropNear = new MapLayer(0, 43, -1, 0);
				this.backdropFar  = new MapLayer(0, 44, -1, 0);
		
				// ── Enemies ───────────────────────────────────────────────────────────────
				GameScreen.initStep = 5;
				// Enemy 0 throws projectiles at the hero from idle state 17; enemy 1 is the boss
				// whose health decides the fight.
				this.enemies = new Actor[2];
		
				this.enemies[0] = new Actor(11, 85, 140, 1);
				this.enemies[0].setPatrolRange(0, 320);
				this.enemies[0].facingRight = false;
				this.enemies[0].setState(17);
		
				this.enemies[1] = new Actor(12, 120, 212, 0);
				this.enemies[1].setPatrolRange(0, 320);
				this.enemies[1].facingRight = true;
		
				// 3 spare lives, so the fourth death ends the stage.
				this.lives = 3;			
				this.hero.health = 10;
		
				GameScreen.initStep = 6;
				if (this.cutscene) {
					this.enemies[0] = null;
					this.enemies[1] = null;
				}
		
				// ── Viewport ─────────────────────────────────────────────────────────────
				GameScreen2.viewport.setBounds(0, 0, 240, 320);

				// ── Start scene ───────────────────────────────────────────────────────────
				GameScreen.initStep = 7;
				if (GameScreen.easyMode) {
					this.lives = 0;
					this.cutscene = false;
				} else {
					this.startScene(1);
				}
		
				// ── Done ──────────────────────────────────────────────────────────────────
				GameScreen.initStep = 8;
				break;

			default:
				break;
			}
			
			// Only a completed screen branch gets here with initStep at 8; the values 4 to 7
			// written above are overwritten within this same call.
			if (GameScreen.initStep >= 6) {
				GameScreen.stageReady = true;
			}
			return;
		}
	}

	/**
	 * Turns this frame's input into hero state changes or lane steps. A fresh press in
	 * GameCanvas.pressedId wins; without one, the held keys 52, 50, 56 and 54 (the MIDP codes for
	 * keys 4, 2, 8 and 6) are tried in that order. Most branches below read GameCanvas.lastHeldId,
	 * where -3, -4 and -5 are handled alongside 52, 54 and 53.
	 */
	private void handleInput() {
		GameScreen2.drawPanelButtons(this.hero.screenBox);
		GameScreen2.pressedKey = GameCanvas.pressedId;
		if (GameScreen2.pressedKey == GameScreen.NONE) {
			if (GameScreen.isActionKey(52)) {
				GameScreen2.pressedKey = 52;
			} else if (GameScreen.isActionKey(50)) {
				GameScreen2.pressedKey = 50;
			} else if (GameScreen.isActionKey(56)) {
				GameScreen2.pressedKey = 56;
			} else if (GameScreen.isActionKey(54)) {
				GameScreen2.pressedKey = 54;
			}
		}

		switch (GameScreen.screenId) {
		case 25:
			// On the lane stage, 18 is ready and 27 is the block pose. The pose ends once
			// stateFrame passes 4, and updateLaneStage only counts a block while stateFrame is
			// above 1.
			switch (this.hero.state) {
			case 27:
				if (this.hero.stateFrame > 4) {
					this.hero.setState(18);
				}
				break;
			case 18:
				switch (GameCanvas.lastHeldId) {
				case -3:
				case 52:
					// lane is not bounded here; updateLaneStage clamps it to 1..4 right after this
					// call.
					this.lane--;
					break;
				case -5:
				case 53:
					// No new block while laneFailed[4] is set, which covers the hero's flash after
					// being hit.
					if (!this.laneFailed[4]) {
						this.hero.setState(27);
					}
					break;
				case -4:
				case 54:
					this.lane++;
					break;
				}
			}
			break;
		case 29: {
			// Boss-fight input is ignored for the whole cutscene.
			if (this.cutscene) {
				return;
			}

			switch (this.hero.state) {
			// After the attack animation passes frame 5: a left or right press or hold chains into
			// moving, a held fire key starts a new attack only if the last projectile is gone, and
			// anything else returns to idle.
			case 28: // attack
				if (this.hero.stateFrame > 5) {
					switch (GameScreen2.pressedKey) {
					case -4:
					case -3:
					case 52:
					case 54:
						this.hero.setState(30);
						return;
					default:
						switch (GameCanvas.lastHeldId) {
						case -3:
						case -4:
						case 52:
						case 54:
							this.hero.setState(30);
							return;
						case 53:
						case -5:
							// hero.effect is the projectile, and only one can exist, so fire does
							// nothing until updateFrame removes it.
							if (this.hero.effect == null) {
								this.hero.setState(28);
								return;
							}
							return;
						default:
							break;
						}
						this.hero.setState(18);
						return;
					}
				}
				return;
			case 30: // move
				// A fresh press moves 10 pixels and a held key 6; this method applies no bound to
				// x.
				switch (GameScreen2.pressedKey) {
				case -4:
				case 54:
					this.hero.x += 10;
					return;
				case -3:
				case 52:
					this.hero.x -= 10;
					return;
				default:
					switch (GameCanvas.lastHeldId) {
					case 54:
					case -4:
						this.hero.x += 6;
						return;
					case 52:
					case -3:
						this.hero.x -= 6;
						return;
					case 53:
					case -5:
						if (this.hero.effect == null) {
							this.hero.setState(28);
							return;
						}
						return;
					default:
						break;
					}
					this.hero.setState(18);
					return;
				}
			case 18: // idle
				switch (GameCanvas.lastHeldId) {
				case 54:
				case -4:
				case 52:
				case -3:
					this.hero.setState(30); // move
					return;
				case 53:
				case -5:
					if (this.hero.effect == null) {
						this.hero.setState(28); // attack
					}
					return;
				default:
					return;
				}
			default:
				return;
			}
		}
		default:
			return;
		}
	}

	/**
	 * Per-frame logic for the boss fight. After loading and the 60-tick start delay, it either
	 * only counts ticks (cutscene, round-over pause, win or loss) or runs one combat frame. A
	 * combat frame steps enemy 0's throw cycle and projectile, moves the boss and sets the shake,
	 * applies hero input and motion, checks boss attacks against the hero's x and hero shots
	 * against the boss, then checks for the round's end. GameScreen.inMiniGame and
	 * GameScreen2.flashing return before tick advances, so they freeze the fight.
	 */
	protected final void updateFrame() {
		// Rewritten every frame, so input comes back on the frame after the cutscene flag clears.
		if (this.cutscene) {
			GameScreen.inputEnabled = false;
		} else {
			GameScreen.inputEnabled = true;
		}
		
		if (!GameScreen.stageReady) {
			this.loadStage();
			return;
		}
		
		if (GameScreen.ticks < 60) {
			return;
		}
		
		if (this.cutscene) {
			// The cutscene is stepped in drawScene; this counter times it, including the victory
			// animation and the spotlight.
			this.tick++;
			return;
		} else {
			if (GameScreen.inMiniGame) {
				return;
			}
			// Round-over pause: at tick 11 the actors are reset behind the result board, and at
			// tick 34 play resumes. checkRoundEnd set tick to 0 when the pause began.
			if (this.roundOver) {
				if (this.tick == 11) {
					this.resetRound();
				}

				if (this.tick == 34) {
					this.roundOver = false;
				}
				this.tick++;
				return;
			}
			if (GameScreen2.flashing) {
				return;
			}
			if (!this.lost && !this.won) {
				// The boss is pinned at 20 health every frame, so a hit lowers it to 19 only until
				// the next frame and the victory branch is never reached; score is earned over
				// time instead.
				if (GameScreen.easyMode) {
					this.enemies[1].health = 20;
					this.prevElapsedSeconds = GameScreen2.elapsedSeconds;
					GameScreen2.updateElapsed();
					if (GameScreen2.elapsedSeconds > 0) {
						// Scores once per multiple of 5 seconds. With prev 4 and now 5 it adds
						// score; on the next frame prev and now are both 5, so it does not repeat.
						if (GameScreen2.elapsedSeconds % 5 == 0 && this.prevElapsedSeconds < GameScreen2.elapsedSeconds) {
							GameScreen2.addScore();
						}
					}
				}
				
				Actor enemyBody;
				if (this.enemies[0] != null) {
					// In idle state 17, once stateTime passes 30 and no projectile is in flight,
					// idleCounter counts up, and at 41 (above idleLimit 40) enemy 0 switches to
					// throw state 3. The counter keeps its value between idle spells and is reset
					// only when a throw starts.
					switch (this.enemies[0].state) {
					case 3:
						if (this.enemies[0].stateTime > 9) {
							this.enemies[0].setState(17);
						}
						// At stateTime 6 the projectile is aimed at the hero's current position;
						// the throw state ends after stateTime 9.
						if (this.enemies[0].stateTime == 6) {
							if (this.enemies[0].effect != null) {
								enemyBody = this.enemies[0];
								int dx = this.hero.x - enemyBody.effect.x;
								int dy = this.hero.y - enemyBody.effect.y;
								enemyBody.effect.angle = MathUtil.angleTo(dx, dy);
							}
						}
						
						break;
					case 17:
						if (this.enemies[0].stateTime > 30 && this.enemies[0].effect == null) {
							this.idleCounter++;
							if (this.idleCounter > this.idleLimit) {
								this.enemies[0].setState(3);
								this.idleCounter = 0;
							}
						}
					}

					// A projectile that touches the hero's body box costs 1 health and is removed;
					// one below y 320 is removed too. Either way, the idle countdown can then run
					// again.
					if (this.enemies[0].effect != null) {
						this.enemies[0].effect.advance();
						if (Rect.intersects(this.enemies[0].effect.hitBox, this.hero.bodyBox)) {
							this.hero.hurt = true;
							this.hero.health--;
							this.enemies[0].effect = null;
						}
						if (this.enemies[0].effect != null && this.enemies[0].effect.y > 320) {
							this.enemies[0].effect = null;
						}
						
					}

					this.enemies[0].updateSprite();
					this.enemies[0].updateOffsets();
					this.enemies[0].updateScreen();
				}

				if (this.enemies[1] != null) {
					// Reset every frame, so translucency and shake last only for the frames on
					// which they are set again below.
					this.enemies[1].translucent = false;
					this.shakeOffset = 0;
					this.enemies[1].updateMovement();
					this.enemies[1].updateScreen();
					switch (this.enemies[1].state) {
					case 20:
					case 21:
						if (this.enemies[1].stateTime > 20) {
							// Shake toggles every two ticks after stateTime 20. At 21, (15/2)%2 is
							// 1, so no shake; at 22 and 23 the result is 8, which is even, so
							// shake 2; at 24 and 25 it is 9, so no shake.
							this.shakeOffset = (this.enemies[1].stateTime - 6) / 2 % 2 == 0 ? 2 : 0;
						}
						break;
					case 22:
						if (this.enemies[1].spriteId == 227) {
							this.shakeOffset = 2;
						}
					}
				}

				this.handleInput();
				this.hero.updateScreen();
				this.hero.applyStateMotion();
				this.hero.updateImage();
				// The hero is lifted by the same shakeOffset that is given to backdropNear's
				// origin below.
				this.hero.heightOffset += this.shakeOffset;
				this.hero.stateFrame++;
				if (this.hero.effect != null) { // update projectile
					this.hero.effect.advance();
					// The shot flies until its drawY drops below 100; removing it then lets the
					// hero fire again.
					if (this.hero.effect.drawY < 100) {
						this.hero.effect = null;
					}
				}

				if (this.enemies[1] != null) {
					switch (this.enemies[1].state) {
					// Boss attacks hit by hero x alone: state 20 covers x 120 and up, state 21 x
					// 120 and down, and state 22 the band 60..180, each after its windup
					// (stateTime above 21, or above 23 for state 22). While hero.hurt is set no
					// further boss damage lands; resetRound clears it.
					case 20: // collides at 120
						if (!this.hero.hurt && this.hero.x >= 120) {
							if (this.enemies[1].stateTime > 21) {
								this.hero.hurt = true;
								this.hero.health -= 2;
							}
						}
						break;
					case 21: // collides at 120
						if (!this.hero.hurt && this.hero.x <= 120) {
							if (this.enemies[1].stateTime > 21) {
								this.hero.hurt = true;
								this.hero.health -= 2;
							}
						}
						break;
					case 22: // middle
						if (!this.hero.hurt) {
							if (GameScreen2.inRange(60, 180, this.hero.x)) {
								if (this.enemies[1].stateTime > 23) {
									this.hero.hurt = true;
									this.hero.health -= 2;
								}
							}
						}
						break;
					// Only state 23 exposes the boss. The shot must be within x 105..145 and
					// between 70 and 40 pixels above the boss's posY, e.g. 142..172 for posY 212.
					// Clearing active limits each shot to 1 damage.
					case 23:
						if (this.hero.effect != null
								&& GameScreen2.inRange(105, 145, this.hero.effect.drawX)
								&& GameScreen2.inRange(this.enemies[1].posY - 70, this.enemies[1].posY - 40, this.hero.effect.drawY)) {
							if (this.hero.effect.active) {
								this.enemies[1].translucent = true;
								this.enemies[1].health--;
								this.hero.effect.active = false;
							}
						}
						break;
					}
					// Both enemies are dropped and the victory scene starts. tick restarts at 0
					// because drawScene times that scene by it.
					if (this.enemies[1].health <= 0) {
						this.enemies[0] = null;
						this.enemies[1] = null;
						this.startScene(2);
						this.tick = 0;
					}
				}

				// Only the near layer shakes; both origins are rewritten on every frame.
				this.backdropNear.originX = 0;
				this.backdropNear.originY = this.shakeOffset;
				this.backdropFar.originX = 0;
				this.backdropFar.originY = 0;
				this.tick++;
				// Called after all of this frame's damage, so a hit that takes health to 0 ends
				// the round on the same frame.
				this.checkRoundEnd();
			} else {
				this.tick++;
				return;
			}
		}
	}

	/**
	 * Restores health and actors for the next round; lives are left as checkRoundEnd set them. On
	 * the lane stage it also frees the busy lanes and zeroes GameScreen.elapsedMillis, lanceCount
	 * and activeLances, so the lance goal has to be reached within a single round.
	 */
	private void resetRound() {
		switch (GameScreen.screenId) {
		case 25:
			this.hintShown = false;
			this.hero.health = 10;
			GameScreen.elapsedMillis = 0L;
			this.lanceCount = 0;
			for (int i = 0; i < this.laneBusy.length; i++) {
				this.laneBusy[i] = false;
			}
			this.activeLances = 0;
			break;
		// Boss fight: hero back at its start with control, enemy 0 idle without a projectile, the
		// boss at 15 health in state 1, and hero.hurt cleared so boss attacks can land again.
		case 29:
			this.hero.health = 10;
			this.hero.setPosition(113, 220);
			this.hero.setState(18);
			this.hero.controlled = true;
			this.enemies[0].setState(17);
			this.enemies[0].updateSprite();
			this.enemies[0].effect = null;
			this.enemies[1].health = 15;
			this.enemies[1].setState(1);
			this.enemies[1].updateSprite();
			this.hero.effect = null;
			this.hero.flashTimer = 0;
			this.hero.hurt = false;
		}
	}

	/**
	 * Draws the boss fight and runs its cutscenes. The intro (scene 1) advances here rather than
	 * in updateFrame: each call moves the actors, shows the next line once GameScreen2.textDone
	 * allows, and draws them. The victory (scene 2) is a tick-timed animation drawn from
	 * ResourceCache items and framed by a closing spotlight between ticks 120 and 146. Its
	 * dialogue follows after tick 150 and ends in GameScreen.changeState(35). The HUD and banners
	 * come last, then GameScreen2.updateFlash.
	 */
	protected final void drawScene() {
		// The spotlight narrows in steps of 300, 260, 140, 48 and 24, reopens to 48 for ticks
		// 130..144, drops to 24, and after tick 146 becomes a zero-size clip that hides what is
		// drawn next. Each step blacks the screen and clips drawing to a square centred on (101,
		// 205).
		if (this.cutscene && this.sceneState == 2) {
			if (GameScreen2.inRange(120, 121, this.tick)) {
				this.setSpotlight(101, 205, 300);
			}
			if (GameScreen2.inRange(122, 123, this.tick)) {
				this.setSpotlight(101, 205, 260);
			}
			if (GameScreen2.inRange(124, 125, this.tick)) {
				this.setSpotlight(101, 205, 140);
			}
			if (GameScreen2.inRange(126, 127, this.tick)) {
				this.setSpotlight(101, 205, 48);
			}
			if (GameScreen2.inRange(128, 129, this.tick)) {
				this.setSpotlight(101, 205, 24);
			}
			if (GameScreen2.inRange(130, 144, this.tick)) {
				this.setSpotlight(101, 205, 48);
			}
			if (GameScreen2.inRange(145, 146, this.tick)) {
				this.setSpotlight(101, 205, 24);
			}
			if (this.tick > 146) {
				this.setSpotlight(101, 205, 0);
			}
		}

		this.backdropFar.draw();
		if (this.cutscene && this.sceneState == 1 && (!GameScreen.inMiniGame || GameScreen.drawPass != 1)) {
			if (this.cutscene && this.sceneState == 1) {
				done: {
					// A plain break in steps 1 and 2 falls through to the boss's rise below; break
					// done in the later steps skips it.
					switch (this.sceneStep) {
					case 1:
						// Enemy 0 walks in 6 pixels per call from -20. After 15 calls it is at 70,
						// no longer below 65, so the next call snaps it to its fight position 85
						// and moves to step 2.
						if (this.enemies[0].posX < 65) {
							this.enemies[0].posX += 6;
						} else {
							this.enemies[0].posX = 85;
							this.sceneStep++;
							break;
						}
						break;
					case 2:
						break;
					case 3:
						// Steps 3 to 8 wait for GameScreen2.textDone, so each line stays on screen
						// until the text box reports it is done.
						if (GameScreen2.textDone) {
							GameScreen2.showText("Mi h\u00e3y ch\u1ecbu tr\u00f3i \u0111i!", 10, 275);
							this.sceneStep++;
						}
						break done;
					case 4:
						if (GameScreen2.textDone) {
							GameScreen2.showText(
									"Ha ha ha ha! Xem b\u1ecdn mi l\u00e0m th\u1ebf n\u00e0o \u0111\u1ec3 \u0111\u00e1nh b\u1ea1i ta!",
									10, 275);
							this.sceneStep++;
						}
						break done;
					case 5:
						if (GameScreen2.textDone) {
							GameScreen2.showText("B\u00e1nh thu\u1ea7n ch\u1ee7ng!", 10, 275);
							this.sceneStep++;
						}
						break done;
					case 6:
						if (GameScreen2.textDone) {
							this.sceneStep++;
						}
						break done;
					case 7:
						// Enemy 0 plays state 28 until stateTime passes 16, then goes idle while
						// the boss enters state 1 and the next line is shown.
						if (this.enemies[0].state != 28) {
							this.enemies[0].setState(28);
						}

						if (this.enemies[0].state == 28) {
							if (this.enemies[0].stateTime > 16) {
								this.enemies[0].setState(17);
																
								this.enemies[1].setState(1);
								
								GameScreen2.showText(
										"Ch\u00fang ta s\u1eed d\u1ee5ng m\u00e1y thu nh\u1ecf t\u1ebf b\u00e0o \u0111\u1ec3 \u0111\u1ed1i ph\u00f3 v\u1edbi h\u1eafn!",
										10, 275);
								this.sceneStep++;
							}
						}

						break done;
					case 8:
						if (GameScreen2.textDone) {
							this.sceneStep++;
							this.hero.setState(29);
						}
						break done;
					case 9:
						// The medal appears at frame 10 of the hero's state 29. After frame 40 the
						// cutscene ends, enemy 0 returns to (85, 140) and tick restarts for play.
						// This case then falls into default, which only leaves the block.
						if (this.hero.state == 29) {
							if (this.hero.stateFrame == 10) {
								GameScreen2.bonusActive = true;
								this.medalLevel = 5;
								this.medalType = 12;
							}
						}

						if (this.hero.state == 29) {
							if (this.hero.stateFrame > 40) {
								this.hero.setState(18);
								GameScreen2.bonusActive = false;
								this.cutscene = false;
								this.enemies[0].setPosition(85, 140);
								this.tick = 0;
							}
						}
					default:
						break done;
					}

					// The boss rises 6 pixels per call from posY 340, reaching 214 after 21 calls;
					// the next call advances the step and shows the first line. This runs during
					// steps 1 and 2, so the boss rises while enemy 0 is still walking in.
					if (this.enemies[1].posY > 216) {
						this.enemies[1].posY -= 6;
					} else {
						this.sceneStep++;
						GameScreen2.showText("Kh\u00f4ng ng\u1edd b\u1ecdn mi l\u1ea1i \u0111\u1ebfn \u0111\u00e2y.", 10, 275);
					}
				}

				// Walks the slots from last to first, so the boss is drawn before enemy 0. Sprites
				// are updated here because updateFrame only counts ticks during a cutscene.
				for (int i = this.enemies.length - 1; i >= 0; --i) {
					if (this.enemies[i] != null) {
						this.enemies[i].updateSprite();
						this.enemies[i].updateOffsets();
						this.enemies[i].updateScreen();
						this.enemies[i].drawSimple();
					}
				}

				this.hero.updateScreen();
				this.hero.updateImage();
				this.hero.stateFrame++;
			}
		}

		// Outside cutscenes enemies are only drawn; updateFrame has already advanced them.
		for (int i = 0; i < this.enemies.length && !this.cutscene; i++) {
			if (this.enemies[i] != null) {
				this.enemies[i].drawSimple();
			}
		}

		this.backdropNear.draw();
		// During the boss's middle attack (state 22), extra near-backdrop layers are drawn: layer
		// 21 once stateTime passes 23, and for stateTime 23..31 layer 21 + (stateTime - 21)/2,
		// e.g. layer 22 at 23 and layer 26 at 31.
		if (this.enemies[1] != null && !this.cutscene) {
			switch (this.enemies[1].state) {
			case 22:
				if (this.enemies[1].stateTime > 23) {
					this.backdropNear.drawLayer(21);
				}

				if (GameScreen2.inRange(23, 31, this.enemies[1].stateTime)) {
					this.backdropNear.drawLayer(21 + (this.enemies[1].stateTime - 21) / 2);
				}
				break;
			}

			this.enemies[1].draw(25);
		}

		if (!this.cutscene && this.enemies[0] != null) {
			if (this.enemies[0].effect != null) {
				this.enemies[0].effect.paint();
			}
		}

		if (!this.cutscene && this.hero.effect != null) {
			this.hero.effect.paint();
		}
		// The hero is hidden throughout the victory scene, which draws its own sprites.
		if (!this.cutscene || this.sceneState != 2) {
			this.hero.draw();
		}

		// scene
		if (this.cutscene && this.sceneState >= 2 && (!GameScreen.inMiniGame || GameScreen.drawPass != 1)) {
			if (this.cutscene) {
				// Dialogue starts only after tick 150, once the spotlight has closed; each line
				// waits for textDone, and the last one leaves through GameScreen.changeState(35).
				if (this.tick > 150) {
					switch (this.sceneStep) {
					case 0:
						GameScreen2.showText("May qu\u00e1! Cu\u1ed1i c\u00f9ng c\u0169ng t\u00ecm th\u1ea5y t\u00fai th\u1ea7n k\u00ec r\u1ed3i!", 10, 275);
						this.sceneStep++;
						break;
					case 1:
						if (GameScreen2.textDone) {
							GameScreen2.showText("Anh \u01a1i, may qu\u00e1! C\u1ea3nh s\u00e1t \u0111\u00e3 b\u1eaft \u0111\u01b0\u1ee3c t\u00ean \u0111\u1ea7u x\u1ecf r\u1ed3i.", 10, 275);
							this.sceneStep++;
						}
						break;
					case 2:
						if (GameScreen2.textDone) {
							GameScreen2.showText("Dorami, c\u1ea3m \u01a1n em nh\u00e9. V\u1ec1 th\u00f4i m\u1ecdi ng\u01b0\u1eddi!", 10, 275);
							this.sceneStep++;
						}
						break;
					case 3:
						if (GameScreen2.textDone) {
							GameScreen.changeState(35);
						}
						break;
					}
				}

				if (this.tick < 16) {
					this.bgImageId = 235;
				}

				if (GameScreen2.inRange(16, 23, this.tick)) {
					this.bgImageId = 182;
				}

				if (GameScreen2.inRange(24, 51, this.tick)) {
					this.bgImageId = (this.tick - 24) % 2 == 0 ? 181 : 182;
				}

				if (GameScreen2.inRange(52, 87, this.tick)) {
					this.bgImageId = GameScreen2.cycleIndex(214, 219, this.bgImageId, 2, this.tick);
				}

				if (GameScreen2.inRange(88, 89, this.tick)) {
					this.bgImageId = 219;
				}

				if (GameScreen2.inRange(90, 91, this.tick)) {
					this.bgImageId = 222;
				}

				if (GameScreen2.inRange(92, 103, this.tick)) {
					this.bgImageId = 221;
				}

				if (GameScreen2.inRange(104, 107, this.tick)) {
					this.bgImageId = 222;
				}

				int groupSpriteId = 239;
				if (this.tick > 107) {
					this.bgImageId = 220;
					groupSpriteId = 238;
				}

				boolean onlyGut = true;
				if (this.tick > 8) { 
					onlyGut = false;
				}

				int gutState = 0;
				int secondState = 0;
				int gutFrame = 0;
				int secondX = 0;
				int secondY = 0;
				int gutX = 0;
				int gutY = 0;

				// sprite frame and position for the current tick
				switch (this.tick) {
				case 2:
				case 3:
					gutState = 21;
					break;
				case 4:
				case 5:
					gutState = 21;
					gutFrame = 4;
					break;
				case 6:
				case 7:
					gutFrame = 5;
					break;
				case 8:
				case 9:
					gutState = 22;
					break;
				case 10:
				case 11:
					gutState = 23;
					break;
				case 12:
				case 13:
					gutState = 23;
					gutFrame = 5;
					break;
				case 14:
				case 15:
					gutState = 23;
					gutFrame = 4;
					break;
				case 16:
				case 17:
					gutX = 118;
					gutY = 149;
					break;
				case 18:
				case 19:
					gutX = 118;
					gutY = 149;
					gutFrame = 5;
					break;
				case 20:
				case 21:
					gutX = 118;
					gutY = 177;
					break;
				case 22:
				case 23:
					gutX = 118;
					gutY = 219;
					break;
				default:
					if (this.tick <= 51) {
						gutY = 219 - ((this.tick - 24) % 2 == 0 ? 0 : 4);
						gutX = 118 - 8 * (this.tick - 24);
					}
					// From tick 52 to 87, x slides from 240 down to 135 at 3 pixels a tick; from
					// 88 it holds at 114, and after 107 at 126.
					if (GameScreen2.inRange(52, 87, this.tick)) {
						gutY = 219;
						gutX = 240 - 3 * (this.tick - 52);
					}
					if (GameScreen2.inRange(88, 107, this.tick)) {
						gutY = 219;
						gutX = 114;
					}
					if (this.tick > 107) {
						gutY = 219;
						gutX = 126;
					}
					break;
				}

				int firstState;
				int firstX;
				int firstY;
				// Keyframes for sprite 236, which is shown on ticks where tick/2 is odd; the next
				// switch holds the keyframes for sprite 237, shown on the other ticks. Both fall
				// to about y 210..215 by tick 25.
				switch (this.tick) {
				case 2:
				case 3:
					firstState = 21;
					firstX = 92;
					firstY = 120;
					break;
				case 6:
				case 7:
					firstState = 22;
					firstX = 95;
					firstY = 143;
					break;
				case 10:
				case 11:
					firstState = 23;
					firstX = 99;
					firstY = 158;
					break;
				case 14:
				case 15:
					firstState = 23;
					firstX = 101;
					firstY = 178;
					break;
				case 18:
				case 19:
					firstState = 23;
					firstX = 101;
					firstY = 195;
					break;
				case 22:
				case 23:
					firstState = 23;
					firstX = 101;
					firstY = 210;
					break;
				default:
					firstX = 101;
					firstY = 210;
					firstState = this.tick % 2 == 0 ? 21 : 22;
					break;
				}

				switch (this.tick) {
				case 4:
				case 5:
					secondState = 21;
					secondX = 92;
					secondY = 125;
					break;
				case 8:
				case 9:
					secondState = 22;
					secondX = 95;
					secondY = 148;
					break;
				case 12:
				case 13:
					secondState = 23;
					secondX = 99;
					secondY = 163;
					break;
				case 16:
				case 17:
					secondState = 23;
					secondX = 101;
					secondY = 183;
					break;
				case 20:
				case 21:
					secondState = 23;
					secondX = 101;
					secondY = 200;
					break;
				case 24:
				case 25:
					secondState = 23;
					secondX = 101;
					secondY = 215;
					break;
				default:
					break;
				}
				
				// Ticks 0..15 draw the whole sprite at (120, 209) up to tick 8, and where gutState
				// is set, one of its states on top; a gutFrame above 0 selects a single frame.
				if (GameScreen2.inRange(0, 15, this.tick)) {
					if (onlyGut) {
						if (gutFrame > 0) {
							ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawWithFrame(true, 120, 209, -1, gutFrame);
						} else {
							ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawAll(true, 120, 209);
						}
					}

					if (gutState > 0) {
						if (gutFrame > 0) {
							ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawWithFrame(true, 120, 209, gutState, gutFrame);
						} else {
							ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawByState(true, 120, 209, gutState);
						}

					}
				}

				if (GameScreen2.inRange(16, 51, this.tick)) {
					if (gutFrame > 0) {
						ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawWithFrame(true, gutX, gutY, -1, gutFrame);
					} else {
						ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawAll(true, gutX, gutY);
					}
				}

				// From tick 2 to 25 the two small sprites take turns every two ticks: ticks 2-3
				// draw 236, ticks 4-5 draw 237, and so on.
				if (GameScreen2.inRange(2, 25, this.tick)) {
					if (this.tick / 2 % 2 == 1) {
						ResourceCache.items[ResourceCache.slotFor(236)].drawByState(true, firstX, firstY, -1);
						if (firstState > 0) {
							ResourceCache.items[ResourceCache.slotFor(236)].drawByState(true, firstX, firstY, firstState);
						}
					} else {
						ResourceCache.items[ResourceCache.slotFor(237)].drawByState(true, secondX, secondY, -1);
						if (secondState > 0) {
							ResourceCache.items[ResourceCache.slotFor(237)].drawByState(true, secondX, secondY, secondState);
						}
					}
				}

				// After tick 25 the group sprite stands at (101, 221), with its state toggling
				// every two ticks.
				if (this.tick > 25) {
					ResourceCache.items[ResourceCache.slotFor(groupSpriteId)].drawByState(true, 101, 221, -1);
					ResourceCache.items[ResourceCache.slotFor(groupSpriteId)].drawByState(true, 101, 221, this.tick / 2 % 2 == 1 ? 21 : 22);
				}
				
				// Two copies are placed symmetrically about x 101, the second with false as its
				// first argument: one at gutX - 20 and one at 222 - gutX, so at gutX 240 they sit
				// at 220 and -18.
				if (GameScreen2.inRange(52, 87, this.tick)) {
					ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawAll(true, gutX - 20, gutY);
					ResourceCache.items[ResourceCache.slotFor(this.bgImageId)]
							.drawAll(false, 101 - (gutX - 101) + 20, gutY);
				}

				// From tick 88 the same symmetric pair is drawn about x 101 without the 20-pixel
				// spread: 114 and 88, later 126 and 76. For ticks 92..103, enemy-sheet images 194
				// and 195 alternate every two ticks; anchor 33 is BOTTOM|HCENTER in MIDP, which
				// centres them on x 101 just below gutY.
				if (this.tick >= 88) {
					if (GameScreen2.inRange(92, 103, this.tick)) {
						GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(
								this.tick / 2 % 2 == 0 ? 194 : 195), 101, gutY + 5, 33);
					}

					ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawAll(true, gutX, gutY);
					ResourceCache.items[ResourceCache.slotFor(this.bgImageId)].drawAll(false, 101 - (gutX - 101), gutY);
				}
			}
		}

		// While an intro line is open, the speaker image for the current step is drawn before the
		// text box.
		if (!GameScreen2.textDone && this.cutscene) {
			switch (this.sceneState) {
			case 1:
				switch (this.sceneStep) {
				case 3:
					GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(17), 153, 262, 36, 0);
					break;
				case 4:
					ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
					break;
				case 5:
					GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(17), 153, 262, 36, 0);
					break;
				case 6:
					GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(17), 153, 262, 36, 0);
					break;
				case 8:
					ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
					break;
				}

				GameScreen2.drawTextBox(GameScreen2.currentText, 1670146, this.tick);
			}
		}
		
		GameScreen2.drawScore();
		GameScreen2.drawMedal(GameCanvas.gfx, this.medalType, this.medalLevel, 120);
		// The stats bar is hidden during cutscenes.
		if (!this.cutscene) {
			GameScreen2.drawStatsBar(GameCanvas.gfx, 1, this.lives, this.hero.health);
		}
		
		// Spotlight images are drawn at the same tick ranges as the clips set at the top of this
		// method; drawCenteredImage then restores the full 240x320 clip.
		if (this.cutscene && this.sceneState == 2) {
			if (GameScreen2.inRange(120, 121, this.tick)) {
				BossStage.drawCenteredImage(GameScreen2.bgSheet.getRawImage(46), this.targetX, this.targetY);
			}
			
			if (GameScreen2.inRange(122, 123, this.tick)) {
				BossStage.drawCenteredImage(GameScreen2.bgSheet.getRawImage(45), this.targetX, this.targetY);
			}
			
			if (GameScreen2.inRange(124, 125, this.tick)) {
				BossStage.drawCenteredImage(GameScreen2.bgSheet.getRawImage(44), this.targetX, this.targetY);
			}

			if (GameScreen2.inRange(126, 127, this.tick)) {
				BossStage.drawCenteredImage(GameScreen2.bgSheet.getRawImage(43), this.targetX, this.targetY);
			}

			if (GameScreen2.inRange(128, 129, this.tick)) {
				BossStage.drawCenteredImage(GameScreen2.bgSheet.getRawImage(47), this.targetX, this.targetY);
			}
			
			if (GameScreen2.inRange(130, 144, this.tick)) {
				BossStage.drawCenteredImage(GameScreen2.bgSheet.getRawImage(43), this.targetX, this.targetY);
			}
			
			if (GameScreen2.inRange(145, 146, this.tick)) {
				BossStage.drawCenteredImage(GameScreen2.bgSheet.getRawImage(47), this.targetX, this.targetY);
			}
		}
		
		if (this.roundOver) {
			GameScreen2.showResultBoard(this.stageIndex, this.lives, this.tick, 100, 160);
		}
		if (this.lost) {
			GameScreen2.showGameOverBanner(51, 144, this.tick);
		}

		// The clip is reset first, since the spotlight can leave a zero-size clip; the portrait
		// depends on sceneStep.
		if (this.sceneState == 2 && !GameScreen2.textDone) {
			GameCanvas.gfx.setClip(0, 0, 240, 320);
			switch (this.sceneStep) {
			case 1:
				ResourceCache.items[ResourceCache.slotFor(66)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(66)].height / 2);
				break;
			case 2:
				ResourceCache.items[ResourceCache.slotFor(80)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(80)].height / 2);
				break;
			case 3:
				ResourceCache.items[ResourceCache.slotFor(66)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(66)].height / 2);
				break;
			}

			GameScreen2.drawTextBox(GameScreen2.currentText, 1670146, this.tick);
		}

		GameScreen2.updateFlash();
	}

	/**
	 * Spends a life once health is 0 or below. If lives is still 0 or more a round-over pause
	 * starts; otherwise the stage is lost. Both reset tick, which times the pause and the banners.
	 * On the lane stage lives starts at 2, so deaths leave 1, 0 and then -1, and the third death
	 * loses.
	 */
	private void checkRoundEnd() {
		if (this.hero.health > 0) {
			return;
		}

		if (this.hero.health <= 0) {
			this.lives--;
		}

		if (this.lives >= 0) {
			this.roundOver = true;
			this.tick = 0;
		} else {
			this.lost = true;
			this.tick = 0;
		}
	}

	/**
	 * Per-frame logic for the lane stage. Its guards match updateFrame's and add GameScreen2.ready
	 * and fading. It then either counts ticks (round-over pause, win, loss), steps the intro
	 * cutscene, or runs one play frame. A play frame reads input and snaps the hero to its lane,
	 * lets lancers decide to throw, advances lances, checks blocks and hits, runs the blink timer,
	 * checks the round end and finally the win.
	 */
	protected final void updateLaneStage() {
		if (cutscene) {
			GameScreen.inputEnabled = false;
		} else {
			GameScreen.inputEnabled = true;
		}
		if (!GameScreen.stageReady) {
			loadStage();
			return;
		}
		if (GameScreen.ticks < 60) {
			return;
		}
		if (GameScreen.inMiniGame) {
			return;
		}
		if (GameScreen2.ready) {
			return;
		}
		if (GameScreen2.fading) {
			return;
		}

		if (roundOver) {
			if (tick == 11) {
				resetRound();
			}

			if (tick == 34) {
				roundOver = false;
			}
			tick++;
			return;
		}
		if (lost || won) {
			tick++;
			return;
		}
		if (cutscene) {
			if (!GameScreen.inMiniGame || GameScreen.drawPass != 1) {
				// The intro is stepped here and paintScene only draws it. Steps wait on
				// GameScreen2.textDone and on the boss's animation states 2, 16, 18 and 19; when
				// the current one ends, sceneStep advances.
				switch (sceneState) {
				case 1:
					switch (sceneStep) {
					case 1:
						// The boss walks in until its state is no longer 2, then the first line is
						// shown.
						enemies[4].updateMovement();
						enemies[4].updateScreen();
						if (enemies[4].state != 2) {
							sceneStep++;
							GameScreen2.showText("\u0110\u00e1ng gh\u00e9t, b\u1ecdn mi l\u1ea1i c\u00f2n \u0111\u1ebfn \u0111\u00e2y!", 10, 275);
						}
						break;
					
					case 2:
						// dialogStep numbers the lines, and paintScene picks the speaker portrait
						// from it. Here it rises by one per finished line up to 6, and the switch
						// below calls showText for the line matching dialogStep 2 to 5.
						if (GameScreen2.textDone && dialogStep < 6) {
							dialogStep++;
						}

						if (dialogStep == 6) {
							if (GameScreen2.textDone) {
								sceneStep++;
								dialogStep--;
								break;
							}
						}							
						
						switch (dialogStep) {
						case 2:
							GameScreen2.showText("Ch\u00ednh l\u00e0 mi \u0111\u00e3 l\u1ea5y t\u00fai th\u1ea7n k\u00ec c\u1ee7a ta sao?", 10, 275);
							break;
												
						case 3:
							GameScreen2.showText("\u0110\u1ec1u l\u00e0 nh\u1edd c\u00f3 t\u00fai th\u1ea7n k\u00ec c\u1ee7a mi m\u00e0 ta \u0111\u00e3 th\u1ed1ng tr\u1ecb \u0111\u01b0\u1ee3c nh\u1eefng b\u1ed9 l\u1ea1c quanh \u0111\u00e2y, b\u00e2y gi\u1edd \u0111\u00e3 th\u00e0nh t\u00f9 tr\u01b0\u1edfng, ch\u1ec9 c\u1ea7n c\u00f3 \u0111\u01b0\u1ee3c t\u00fai th\u1ea7n k\u00ec ch\u1eb3ng m\u1ea5y ch\u1ed1c m\u00e0 ta \u0111\u00e3 c\u00f3 th\u1ec3 th\u1ed1ng tr\u1ecb \u0111\u01b0\u1ee3c c\u1ea3 th\u1ebf gi\u1edbi n\u00e0y!",
									10, 275);
							break;
						case 4:
							GameScreen2.showText("B\u1ecdn ta s\u1ebd kh\u00f4ng \u0111\u1ec3 k\u1ebf ho\u1ea1ch \u00e1c \u0111\u1ed9c n\u00e0y c\u1ee7a mi th\u1ef1c hi\u1ec7n \u0111\u01b0\u1ee3c \u0111\u00e2u.", 10, 275);
							break;
						case 5:
							GameScreen2.showText("B\u00e2y gi\u1edd n\u01a1i n\u00e0y \u0111\u00e3 thu\u1ed9c quy\u1ec1n th\u1ed1ng tr\u1ecb c\u1ee7a ta, c\u00e1c ng\u01b0\u01a1i kh\u00f4ng ch\u1ea1y tho\u00e1t \u0111\u01b0\u1ee3c \u0111\u00e2u, ta s\u1ebd d\u00f9ng \"K\u00ednh l\u00fap ph\u00f3ng to\" \u0111\u1ec3 ph\u00f3ng to nh\u1eefng chi\u1ebfc gi\u00e1o c\u1ee7a binh s\u0129 r\u1ed3i t\u1ea5n c\u00f4ng c\u00e1c ng\u01b0\u01a1i, ha ha ha ha!", 10, 275);
							break;
						}
						break;
					case 3:
						if (GameScreen2.textDone && dialogStep == 6) {
							dialogStep++;
							switch (dialogStep) {
							case 7:
								GameScreen2.showText("M\u1ea5t m\u1eb7t qu\u00e1, \u0111\u00f3 h\u00ecnh nh\u01b0 l\u00e0 b\u00e0i ki\u1ec3m tra b\u1ecb \u0111i\u1ec3m 0 c\u1ee7a m\u00ecnh...", 10, 275);
								break;
							}
						}

						// Steps 3 to 5 each play one boss animation state (16, 18, 19), and only
						// while no text is open. At stateTime 7 a line is shown, and when the
						// state changes the step advances.
						if (GameScreen2.textDone && enemies[4].state == 16) {
							enemies[4].updateMovement();
							enemies[4].updateScreen();

							if (enemies[4].stateTime == 7) {
								GameScreen2.showText("K\u00ednh l\u00fap ph\u00f3ng to!",
												10, 275);
								dialogStep++;
							}

							if (enemies[4].state != 16) {
								sceneStep++;
								GameScreen2.showText("Ta ti\u1ebfp t\u1ee5c l\u1ea5y...", 10, 275);
								dialogStep++;
							}
						}
						break;
					
					case 4:
						if (GameScreen2.textDone && dialogStep == 9) {
							dialogStep++;
							switch (dialogStep) {
							case 10:
								GameScreen2.showText("\u0110\u00f3 l\u00e0 lo\u1ea1i b\u00e1nh r\u00e1n m\u00e0 ng\u01b0\u1eddi ta \u0111\u00e3 \u0111\u1eb7c bi\u1ec7t c\u1ea5t gi\u1eef l\u1ea1i!", 10, 275);
								break;
							}
						}

						if (GameScreen2.textDone && enemies[4].state == 18) {
							enemies[4].updateMovement();
							enemies[4].updateScreen();

							if (enemies[4].stateTime == 7) {
								GameScreen2.showText("K\u00ednh l\u00fap ph\u00f3ng to!",
												10, 275);
								dialogStep++;
							}
							
							if (enemies[4].state != 18) {
								GameScreen2.showText("Ta l\u1ea5y, ta l\u1ea5y, ta l\u1ea1i l\u1ea5y,"
										+ " l\u1ea5y, l\u1ea5y, l\u1ea5y...!", 10, 275);
								dialogStep++;
								sceneStep++;
							}
						}
						break;
					
					case 5:
						if (GameScreen2.textDone && dialogStep == 12 && GameScreen2.animFrame > 20) {
							dialogStep++;
							GameScreen2.bonusActive = false;
							switch (dialogStep) {
							case 13:
								GameScreen2.showText("Ha ha, l\u1ea7n n\u00e0y th\u00ec \u0111\u00fang r\u1ed3i, t\u1ea5n c\u00f4ng!", 10, 275);
								break;
							}
						}

						if (!GameScreen2.bonusActive && GameScreen2.textDone) {
							if (enemies[4].state == 19) {
								enemies[4].updateMovement();
								enemies[4].updateScreen();

								if (enemies[4].stateTime == 7) {
									GameScreen2.bonusActive = true;
									medalType = 13;
									medalLevel = 5;
									
									GameScreen2.showText("K\u00ednh l\u00fap ph\u00f3ng to!",
													10, 275);
									dialogStep++;
								}

								// When state 19 ends, the boss switches to walking state 2 with
								// moveDir 1. angered makes paintScene draw the lane icons and
								// markers for the rest of the scene.
								if (enemies[4].state != 19) {
									angered = true;
									enemies[4].setState(2);
									enemies[4].moveDir = 1;
									enemies[4].posX -= 6;
									enemies[4].updateScreen();
								}
							}

							// posX drops 6 pixels per frame here; once screenX is below -20, the
							// next step starts with its line.
							if (enemies[4].state == 2) {
								enemies[4].updateSprite();
								enemies[4].updateOffsets();
								enemies[4].updateScreen();

								enemies[4].posX -= 6;
								if (enemies[4].screenX < -20) {
									sceneStep++;
									GameScreen2.showText("D\u00f9ng \"\u0111\u00e8n pin thu nh\u1ecf\" \u0111\u1ec3 thu nh\u1ecf nh\u1eefng chi\u1ebfc gi\u00e1o \u0111ang n\u00e9m v\u1ec1 ph\u00eda ch\u00fang ta!", 10, 275);
									dialogStep++;
								}
							}
						}
						break;
					
					case 6:
						if (GameScreen2.textDone) {
							// Plays the hero's state 29 animation, advancing stateFrame here since
							// play logic is not running. The medal shows from frame 10, and the
							// step ends after frame 40.
							if (hero.state != 29) {
								hero.setState(29);
							}

							hero.updateScreen();
							hero.updateImage();

							if (hero.state == 29) {
								if (hero.stateFrame == 10) {
									GameScreen2.bonusActive = true;
									medalLevel = 4;
									medalType = 9;
								}

								if (hero.stateFrame > 40) {
									GameScreen2.bonusActive = false;
									GameScreen2.showText("M\u1ecdi ng\u01b0\u1eddi h\u00e3y \u0111\u1ed3ng t\u00e2m hi\u1ec7p l\u1ef1c h\u1ea1 g\u1ee5c h\u1eafn!", 10, 275);
									dialogStep++;
									sceneStep++;
								}
							}
							hero.stateFrame++;
						}
						break;
					case 7:
						if (GameScreen2.textDone) {
							// Once the cutscene flag clears, the check below no longer returns, so
							// play logic runs in this same frame.
							GameScreen.timing = true;
							cutscene = false;
							hero.setState(18);
							hero.updateScreen();
						}
						break;
					}
					break;
				
				case 2:
					switch (sceneStep) {
					case 1:
						enemies[4].updateMovement();
						enemies[4].updateScreen();
						if (enemies[4].state != 2) {
							sceneStep++;
							GameScreen2.showText("\u0110\u00e1ng gh\u00e9t, b\u1ecdn mi l\u1ea1i c\u00f2n \u0111\u1ebfn \u0111\u00e2y!", 10, 275);
						}
						break;
					}
					break;
				}
			}

			tick++;
			if (cutscene) {
				return;
			}
		}		

		if (GameScreen.easyMode) {
			prevElapsedSeconds = GameScreen2.elapsedSeconds;
			GameScreen2.updateElapsed();
			if (GameScreen2.elapsedSeconds > 0) {
				if (GameScreen2.elapsedSeconds % 5 == 0 && prevElapsedSeconds < GameScreen2.elapsedSeconds) {
					GameScreen2.addScore();
				}
			}			
		}

		bobPhase = tick % 2 == 0 ? 1 : 0;

		handleInput();
		// Clamping after input keeps lane within 1..4 even when handleInput stepped past an edge;
		// x then follows, e.g. lane 3 gives x 140.
		lane = GameScreen2.clamp(1, 4, lane);
		hero.x = lane * 40 + 20;
		hero.updateScreen();
		hero.applyStateMotion();
		hero.updateImage();
		hero.stateFrame++;

		Actor enemyBody;
		// Only slots 0..3, the lancers, throw; the boss in slot 4 is skipped. Lancer i owns array
		// lane i, which is the hero's lane i+1.
		for (int i = 0;  i < enemies.length - 1; i++) {
			enemyBody = enemies[i];
			if (enemyBody != null) {
				for (int j = 0; j < 4; j++) {
					// Throws are considered while at most one lance is active. For each other lane
					// j whose lance is busy and past y 170, a random chance may send lancer i into
					// throw state 3 and count it toward lanceCount. When no lance is active, a
					// separate chance may start one without counting it. Both tries run for each
					// j, so several happen per frame.
					if (activeLances <= 1) {
						if (laneBusy[j] && laneProgress[j] > 170 && j != i) {
							if (GameScreen2.randomChance(3)) {
								enemyBody.setState(3);
								lanceCount++;
								activeLances++;
							}
						}

						if (activeLances == 0) {
							if (GameScreen2.randomChance(4)) {
								enemyBody.setState(3);
								activeLances++;
							}							
						}
					}
				}

				enemyBody.updateMovement();
				enemyBody.updateScreen();

				// The lance appears at stateTime 4 of the throw, starting at y 75 in this lancer's
				// lane.
				if (enemyBody.state == 3) {
					if (enemyBody.stateTime == 4) {
						laneBusy[i] = true;
						laneProgress[i] = 75;
					}
				}

				// Each busy lane that is not blocked advances 1 or 2 pixels. This loop sits inside
				// the per-lancer loop, so it runs once per non-null lancer each frame; with all
				// four lancers present, a lance moves 4 to 8 pixels per frame.
				for (int k = 0; k < 4; k++) {
					if (!laneBusy[k]) {
						continue;
					}

					if (!laneDone[k]) {
						laneProgress[k] += GameScreen2.randomChance(2) ? 1 : 2;
					}
					System.currentTimeMillis();
					// Only a lance in the hero's lane (lane == k+1) can be blocked or hit the
					// hero. A block pose past frame 1 while the lance is at 190..230 stops it and
					// resets tick for the break animation in paintScene. Reaching 231..275
					// unblocked costs 2 health, frees the lane and starts the hero's flash through
					// laneFailed[4], unless that flash is already running.
					if (lane == k + 1) {
						if (hero.state == 27 && hero.stateFrame > 1) {
							if (!laneDone[k]) {
								if (GameScreen2.inRange(190, 230, this.laneProgress[k])) {
									laneDone[k] = true;
									this.tick = 0;
								}
							}
						}

						if (!laneDone[k]) {
							if (GameScreen2.inRange(231, 275, laneProgress[k])) {
								if (!laneFailed[4]) {
									laneDone[k] = false;
									laneBusy[k] = false;
									laneFailed[4] = true;
									subTick = 0;
									activeLances--;
									hero.health -= 2;
								}
							}
						}
					}

					// A lance in any lane that passes 275 unblocked costs 2 health, frees its lane
					// and sets that lane's bottom image blinking.
					if (laneBusy[k] && !laneFailed[k] && laneProgress[k] > 275) {
						laneBusy[k] = false;
						laneFailed[k] = true;
						subTick = 0;
						activeLances--;
						hero.health -= 2;
					}

					// A lance past 340 is retired and its throw slot released.
					if (laneProgress[k] > 340) {
						laneBusy[k] = false;
						activeLances--;
					}
				}
			}
		}

		// Only the first flagged entry is served each frame. subTick counts up from 0 and the flag
		// clears once it passes 5, so a blink lasts seven frames (subTick 0 to 6); paintScene
		// hides the image on even subTick values.
		for (int i = 0; i < laneFailed.length; i++) {
			if (laneFailed[i]) {
				if (subTick > 5) {
					laneFailed[i] = false;
				}
				subTick++;
				break;
			}
		}
		checkRoundEnd();
		if (!GameScreen.easyMode) {
			System.out.println(new StringBuffer().append("lancecount:").append(lanceCount).toString());
			
			// Winning takes more than lanceGoal counted throws, e.g. the 31st with the goal at 30.
			// Coins are raised to screenId - 19 (6 on screen 25) when they are lower than that and
			// below 10, then saved.
			if (lanceCount > lanceGoal) {
				won = true;			
				if (GameScreen.coins < 10) {
					if (GameScreen.coins < GameScreen.screenId - 20 + 1) {
						GameScreen.coins = GameScreen.screenId - 20 + 1;
						GameScreen.saveCoins();
					}
				}
				tick = 0;
			}
		}
		tick++;
	}

	/**
	 * Blacks the screen and clips later drawing to a size-by-size square centred on (101, 205),
	 * the point the spotlight images use through targetX and targetY; size 48, for example, clips
	 * to (77, 181, 48, 48). The clip stays in force until something resets it.
	 */
	private void setSpotlight(int x, int y, int size) {
		GameCanvas.fillScreen(0);

		targetX = 101;
		targetY = 205;

		GameCanvas.gfx.setClip(101 - size / 2, 205 - size / 2, size, size);
	}

	/**
	 * Graphics anchor 40 is BOTTOM|RIGHT in MIDP, so the first copy ends at (x, y). The other
	 * calls pass the remaining corner anchors 36, 20 and 24, so the four copies meet at that
	 * point. Resetting the clip afterwards removes the square that setSpotlight set.
	 */
	private static void drawCenteredImage(Image image, int x, int y) {
		// the image and three transformed copies around (x, y)
		GameCanvas.gfx.drawImage(image, x, y, 40);

		GameCanvas.drawTransformed(image, x, y, 36, 2);
		GameCanvas.drawTransformed(image, x, y, 20, 3);
		GameCanvas.drawTransformed(image, x, y, 24, 6);

		GameCanvas.gfx.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Markers over the four lanes at x 48, 88, 128 and 168, at y 110 or 111 as bobPhase
	 * alternates.
	 */
	private void drawLaneMarkers() {
		for (int lane = 0; lane < 4; lane++) {
			GameCanvas.drawImage2(
					GameScreen2.enemySheet.getRawImage(88),
					(lane + 1) * 40 + 20 - 10 - 2,
					110 + bobPhase, 1);
		}
	}

	/**
	 * Icons over the four lanes at x 50, 90, 130 and 170, at y 130 or 131.
	 */
	private void drawLaneIcons() {
		for (int lane = 0; lane < 4; lane++) {
			GameCanvas.drawImage2(
					GameScreen2.miscSheet.getRawImage(30),
					(lane + 1) * 40 + 20 - 10,
					130 + bobPhase, 0);
		}
	}

	/**
	 * Draws the lane stage. Order: background, lancers with shadows, boss, lances split at y 131,
	 * lane markers, hero, the four bottom images with their blink, intro portraits and text box,
	 * then HUD and banners. It also finishes blocked lances: their break animation is keyed to
	 * tick, and at tick 6 the lane is freed here rather than in updateLaneStage.
	 */
	protected final void paintScene(Graphics g) {
		if (GameScreen2.ready) {
			return;
		}		

		g.drawImage(GameScreen2.miscSheet.getRawImage(57), 0, 0, 20);
		for (int i = 0; i < enemies.length - 1; i++) {
			if (enemies[i] != null) {
				// Sprites 175 and 176 push the shadow 5 or 10 pixels lower; drawOffset only holds
				// that value within this loop.
				switch (enemies[i].spriteId) {
				case 175:
					drawOffset = 5;
					break;
				case 176:
					drawOffset = 10;
					break;
				default:
					drawOffset = 0;
					break;
				}

				g.drawImage(GameScreen2.miscSheet.getRawImage(31),
						enemies[i].screenX - 15, enemies[i].screenY - 5
								+ drawOffset, 20);
				enemies[i].drawSimple();
			}
		}

		if (enemies[4] != null) {
			enemies[4].drawSimple();
		}

		if (!cutscene) {
			this.drawLaneIcons();
			for (int lane = 0; lane < 4; lane++) {
				// lancer
				GameCanvas.gfx.setClip(0, 0, 240, 131);
				if (laneBusy[lane]) {
					ResourceCache.items[ResourceCache.slotFor(46)].drawByState(true, laneX[lane], laneProgress[lane], 21);
				}
				GameCanvas.gfx.setClip(0, 0, 240, 320);

				// A warning image shows over the lane while its lance is at 118..139.
				if (GameScreen2.inRange(118, 139, laneProgress[lane])) {
					GameCanvas.drawImage2(GameScreen2.enemySheet.getRawImage(89),
							(lane + 1) * 40 + 20 - 18 - 2,
							105 + bobPhase,
							0);
				}

				GameCanvas.gfx.setClip(0, 131, 240, 320);
				if (laneBusy[lane]) {
					if (laneDone[lane]) {
						// A blocked lance: tick was reset to 0 at the block, so it draws state 22
						// at tick 1 and state 21 at ticks 3 and 5, with nothing on the even ticks;
						// tick 6 frees the lane and its throw slot.
						switch (tick) {
						case 1:
							ResourceCache.items[ResourceCache.slotFor(46)]
									.drawByState(true, laneX[lane],
											laneProgress[lane], 22);
							break;
						case 3:
						case 5:
							ResourceCache.items[ResourceCache.slotFor(46)]
									.drawByState(true, laneX[lane],
											laneProgress[lane], 21);
							break;
						case 6:
							laneDone[lane] = false;
							laneBusy[lane] = false;
							activeLances--;
							break;
						}
					} else {
						ResourceCache.items[ResourceCache.slotFor(46)]
								.drawByState(true, laneX[lane],
										laneProgress[lane], 22);
					}
				}
				GameCanvas.gfx.setClip(0, 0, 240, 320);
			}
			this.drawLaneMarkers();
		}

		// While a flag is set, the hero or a bottom image is drawn only on odd subTick values;
		// during the cutscene the hero is always drawn.
		if (!laneFailed[4] || laneFailed[4] && subTick % 2 == 1 || cutscene) {
			hero.draw();
		}

		if (!laneFailed[0] || laneFailed[0] && subTick % 2 == 1) {
			ResourceCache.items[ResourceCache.slotFor(82)].drawAll(true, 60, 320);
		}
		if (!laneFailed[1] || laneFailed[1] && subTick % 2 == 1) {
			ResourceCache.items[ResourceCache.slotFor(163)].drawAll(true, 100, 320);
		}
		if (!laneFailed[2] || laneFailed[2] && subTick % 2 == 1) {
			ResourceCache.items[ResourceCache.slotFor(184)].drawAll(true, 140, 320);
		}
		if (!laneFailed[3] || laneFailed[3] && subTick % 2 == 1) {
			ResourceCache.items[ResourceCache.slotFor(206)].drawAll(true, 180, 320);
		}

		if (cutscene && sceneState == 1) {
			if (angered) {
				this.drawLaneIcons();
				this.drawLaneMarkers();
			}
			
			// The portrait follows dialogStep rather than sceneStep and is drawn only while a line
			// is open.
			switch (sceneStep) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if (!GameScreen2.textDone) {
					switch (dialogStep) {
					case 1:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(15), 153, 262, 36, 0);
						break;
					case 2:
						ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
						break;
					case 3:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(17), 153, 262, 36, 0);
						break;
					case 4:
						ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
						break;
					case 5:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(17), 153, 262, 36, 0);
						break;
					case 6:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(15), 153, 262, 36, 0);
						break;
					case 7:
						ResourceCache.items[ResourceCache.slotFor(97)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(97)].height / 2);
						break;
					case 8:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(15), 153, 262, 36, 0);
						break;
					case 9:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(15), 153, 262, 36, 0);
						break;
					case 10:
						ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
						break;
					case 11:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(17), 153, 262, 36, 0);
						break;
					case 12:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(17), 153, 262, 36, 0);
						break;
					case 13:
						GameCanvas.drawTransformed(GameScreen2.gutSheet.getRawImage(15), 153, 262, 36, 0);
						break;
					case 14:
						ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
						break;
					case 15:
						ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
						break;
					}
					g.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
			
					GameScreen2.drawTextBox(GameScreen2.currentText, 1670146, this.tick);
				}
				GameScreen2.drawMedal(g, this.medalType, this.medalLevel, 200);
				break;
			}
		}

		GameScreen2.drawScore();
		GameScreen2.drawStatsBar(g, 1, this.lives, this.hero.health);
		if (this.roundOver) {
			GameScreen2.showResultBoard(this.stageIndex, this.lives, this.tick, 100, 160);
		}
		if (this.won) {
			GameScreen2.showLevelClearBanner(53, 144, this.tick);
		}
		if (this.lost) {
			GameScreen2.showGameOverBanner(51, 144, this.tick);
		}
		GameScreen2.updateFadeOut();
	}

	/**
	 * Marks a cutscene as running and sets it up for the current screen. On screen 25 only scene 1
	 * has setup: a fade, step 1 and dialogStep 1. On screen 29, scene 1 places enemy 0 at x -20
	 * and the boss at y 340 for their entrances in drawScene. Scene 2, the victory, starts at step
	 * 0, plays sound "2.6" and raises coins to screenId - 19 (10 here) if they are lower and below
	 * 10.
	 */
	private void startScene(int param) {
		this.sceneState = param;
		this.cutscene = true;
		switch (GameScreen.screenId) {
		case 25:
			switch (this.sceneState) {
			case 1: 
				this.sceneStep = 1;
				GameScreen2.startFade(false);
				this.dialogStep = 1;
								
				break;
			}
			break;
		case 29:
			switch (this.sceneState) {
			case 1:				
				this.sceneStep = 1;
				this.enemies[0].posX = -20;
				this.enemies[1].posY = 340;
				this.enemies[1].setState(29);
				break;
			case 2: // victory		    	
				this.sceneStep = 0;				
				GameScreen2.playSound("2.6");
				if (GameScreen.coins < 10) {
					if (GameScreen.coins < GameScreen.screenId - 20 + 1) {
						GameScreen.coins = GameScreen.screenId - 20 + 1;
						GameScreen.saveCoins();
					}
				}			
				break;
			}
			break;
		}
	}
}
