/*
 * Runs three vertical-scrolling mini-stages chosen by GameScreen.screenId. Screen 22 is a
 * free-moving shooter with enemy pairs, ship waves, a bomber, pickups and a swinging boss. Screens
 * 23 and 26 are four-lane climbs where the player dodges a falling ball, reacts to tiles read from
 * the platform maps and rides scroll transitions at gaps. All progress lives in instance fields
 * shared by the methods: initStage builds a screen over several calls until GameScreen.stageReady
 * is set, and update, updateBattle and updateMode each advance one played frame and call
 * checkPlayerDeath near its end. render draws the frame and, while paused is set, also steps the
 * cutscene phases, so cutscenes move forward only as frames are drawn. A death sets roundOver,
 * which the update methods count through frameTick before resetting the stage, while stageClear
 * and gameOver freeze play behind a banner.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.BinaryImageReader;
import unnamed.GameCanvas;
import unnamed.ImageDrawer;
import unnamed.MathUtil;

/**
 * Objects are parked rather than removed: a y of -30 marks a free projectile or splat and a y of
 * 350 a free shield, pod or ball, so every loop tests y before moving, drawing or colliding an
 * entry.
 */
public final class Stage {

    // Positions of the two drifting background images
    private int driftAX, driftBX, driftAY, driftBY;


    /**
     * Counts layers that have scrolled off the bottom in updateMode: it goes up when an active
     * layer passes y 320 and down when reverse scrolling brings a layer back in. initStage and
     * resetStage set it to zero.
     */
    private int scrollCount;


    /**
     * Spare lives: 2 in normal mode and 0 in easy mode. checkPlayerDeath spends one per death and
     * ends the game only when the count drops below zero, so a normal run survives two deaths and
     * ends on the third, while an easy run ends on the first.
     */
    private int lives;

    /**
     * Set by randomInt(1, 4) each time the ball is launched. On screen 23, drawEffects uses it to
     * pick resource slot 19 + ballKind - 1 and to choose how that sprite is animated.
     */
    private int ballKind;

    /**
     * Per-slot enemy projectiles on screen 22, indexed by the same slot as enemies, which is why
     * both arrays have two entries. An enemy fires only when both its left and right entries are
     * parked at 350. Launched entries fall 8 px per frame and hurt the player's body box on
     * contact.
     */
    private Rect leftShields[];


    /**
     * Right-hand partner of leftShields at the same index. Kind 17 enemies release it six frames
     * after the left one, while other kinds release both on the same frame.
     */
    private Rect rightShields[];


    /**
     * Player projectiles: 12 on screen 22 and 5 on screen 26, with a y at or below -30 meaning
     * free. The first free entry is claimed on the first frame of the fire state and then climbs 8
     * px per frame until it hits something or leaves the top.
     */
    private Rect dropBlocks[];


    /**
     * Set when a projectile strikes anything during the current frame's sub-step sweep. The sweep
     * then parks the projectile at -30, so one shot cannot damage two targets.
     */
    private boolean dropHit[];

    /**
     * Projectile y values captured before updateMode moves them. The collision sweep replays each
     * shot's path from this y to the new one.
     */
    private int savedDropY[];


    /**
     * One of two map layers stacked vertically to form an endless strip: while one scrolls away,
     * the other is moved against its edge. In normal mode on screens 23 and 26, its originY is
     * recomputed from the viewport every frame instead.
     */
    private MapLayer topPlatform;


    /**
     * Partner of topPlatform. Most placements keep it exactly one layer height above or below
     * topPlatform.
     */
    private MapLayer bottomPlatform;


    /**
     * Overlay map drawn by drawMarker on screens 23 and 26. Its origin is moved to the platform
     * being decorated before every draw, so one layer serves both platforms.
     */
    private MapLayer ladderLayer;


    /**
     * Screen 26 copy of topPlatform's bounds, moved with the platform in normal mode. render tests
     * it against infoRect to skip markers for a platform that is off screen.
     */
    private Rect topRect;


    /**
     * Screen 26 copy of bottomPlatform's bounds, kept in step with topRect.
     */
    private Rect bottomRect;


    /**
     * Whether topPlatform is part of the visible strip and being scrolled. It is cleared once the
     * layer leaves the 0..320 band and set again when the partner layer needs a neighbour against
     * its edge.
     */
    private boolean topActive;


    /**
     * Same role for bottomPlatform. It starts false, except in easy mode on screens 23 and 26,
     * where both layers begin stacked on screen.
     */
    private boolean bottomActive;

    /**
     * Frame counter reused as a timer. The round-over sequence resets the stage at 11 and resumes
     * play at 34, banners and cutscene phases read it, and during play it wraps to 0 after 1000.
     */
    private int frameTick;
    private Creature player;


    /**
     * The player's vertical offset inside the platform under it (player.screenY minus that
     * platform's originY), passed as the y to tileAt.
     */
    private int blockValue;


    /**
     * Lane index clamped to 1..4. player.x = column * 40 + 20 gives lane centres 60, 100, 140 and
     * 180.
     */
    private int column;


    /**
     * Creature kind supplied by the caller. Screen 23 builds the player with it, and the stats bar
     * and result board show it.
     */
    private int playerKind;


    /**
     * Enemy actors, with null meaning an empty slot. Screen 22 has two slots that are refilled at
     * random, and screen 26 has five fixed actors from initEnemies.
     */
    private Actor enemies[];


    /**
     * Twenty slots allocated on screen 22, with only slot 0 filled.
     */
    private Actor shots[];


    /**
     * Frames each screen 22 enemy slot has been occupied. Past 100, an enemy in state 2 leaves
     * sideways. The count is cleared on spawn, on removal and on reset.
     */
    private int enemyDelays[];


    /**
     * Downward scroll in pixels per frame: 4 on screen 22, 6 on screen 23 and 5 on screen 26.
     * Falling objects add it so they keep pace with the background.
     */
    private int scrollSpeed;

    /**
     * Positions of the three bouncing pickups that kind 13 enemies leave when destroyed.
     */
    private int bulletX[],
      bulletY[];


    /**
     * 1 while a pickup slot is live, and 0 when it is free or has been collected.
     */
    private int bulletState[];


    /**
     * 0 while the pickup falls 4 px per frame, and 1 while it bounces back up.
     */
    private int bulletPhase[];


    /**
     * 14x14 collision boxes of the pickups. Each is created when its pickup spawns and then
     * follows the pickup every frame.
     */
    private Rect bulletBoxes[];

    /**
     * Remaining rise per frame of each bounce: the pickup rises 10, 9, ... 1 px on successive
     * frames, 55 px in all. The timer then returns to 10 and the pickup falls again.
     */
    private int bulletTimers[];

    /**
     * Orientation value passed to ImageDrawer.drawOriented. render steps it 0, 5, 3, 6 and back to
     * 0, one step per drawn frame.
     */
    private int bulletFrames[];
    /**
     * Positions of the bomber's four bullets.
     */
    private int spreadX[],spreadY[];


    /**
     * Whether each bomber bullet is in flight. A bullet drops out when it leaves infoRect or hits
     * the player.
     */
    private boolean spreadAlive[];

    /**
     * Fixed fan headings used by spread mode 1: 45, 75, 105 and 135 degrees, filled in by
     * initStage.
     */
    private int spreadAngles[];


    /**
     * True while a bomber is on screen. A projectile hit clears it, and the screen 22 boss waits
     * until it is false.
     */
    private boolean spreadActive;


    /**
     * Bomber position. The bomber descends 8 px per frame until it passes y 100, then fires each
     * volley from there.
     */
    private int dropX,dropY;


    /**
     * Frames with neither a bomber nor any of its bullets on screen. Once it passes maxTimer, a
     * new bomber may appear, and the count starts again from 0.
     */
    private int dropTimer;


    /**
     * Number of bomber bullets still in flight this frame. The bomber fires again only when this
     * is zero.
     */
    private int spreadLive;


    /**
     * Bomber bullet speed: 10 px per frame along the bullet's heading.
     */
    private int spreadStep;


    /**
     * Mode 1 fires the fixed fan from spreadAngles. Mode 2 fires four bullets in a line along
     * spreadAngle, aimed at the player.
     */
    private int spreadMode,spreadAngle;


    /**
     * 18x13 hitbox of the bomber, kept at (dropX - 9, dropY - 6).
     */
    private Rect dropBox;


    /**
     * Frames to wait before the next ship wave or bomber. updateMode recomputes it as 40 -
     * elapsedSeconds / 30 * 10. That gives 40 for the first 30 seconds, 30 until 60 seconds and,
     * for example, 20 at 75 seconds.
     */
    private int maxTimer;

    /**
     * Five-ship formation on screen 22, with one aimed shot per ship.
     */
    private int shipX[],shipY[],shotX[],shotY[];


    /**
     * One 18x13 box per ship slot, moved to wherever it is needed before each use: onto the shot
     * while the formation moves, and onto the ship during the projectile sweep.
     */
    private Rect shotBoxes[];


    /**
     * Liveness flags for each ship and for that ship's shot.
     */
    private boolean shipAlive[],shotAlive[];


    /**
     * Formation heading in degrees: 30..60 when the wave enters from the left and 120..150 when it
     * enters from the right.
     */
    private int shipAngle;


    /**
     * waveAliveCount counts the ships and shots still on screen. While it is zero, shipTimer
     * climbs toward maxTimer.
     */
    private int shipTimer,waveAliveCount;


    /**
     * Heading of each ship shot, fixed at the moment of firing.
     */
    private int shotAngles[];


    /**
     * True during a cutscene. Input is disabled, render advances the cutscene phases, and the
     * update methods only count frames or return.
     */
    private boolean paused;


    /**
     * Screen 23 only: whether render draws the player while paused. setMode(1) hides the player
     * and setMode(2) shows it.
     */
    private boolean showPlayer;


    /**
     * Cutscene kind set by setMode: 1 is the opening scene and 2 is screen 23's ending sequence.
     */
    private int mode;

    /**
     * Step within the current cutscene. render moves it on when a text box finishes or a frame
     * count passes.
     */
    private int phase;
    /**
     * Resource ids of the cast drawn in screen 22's opening. Index 0 is drawn alone at the centre
     * during the medal steps, and indexes 1..5 form the row.
     */
    private int actorIds[];
    /**
     * Screen 23's boss actor. It is created during the opening cutscene and again when the climb
     * reaches the top.
     */
    private Actor bossEnemy;


    /**
     * Set to -4 on screen 22 frames where the player moves up. It is added to projectile travel,
     * so shots climb 12 px that frame instead of 8.
     */
    private int offsetY;


    /**
     * Screen 22's boss actor, or the demonstration attacker of the opening cutscene. It is null
     * when neither is present.
     */
    private Actor bossShot;


    /**
     * Swing angle of the screen 22 boss in degrees, bouncing between 0 and 180 in steps of 3.
     */
    private int bossAngle;


    /**
     * Boss projectiles released in alternating left and right pairs. A y of 350 means parked.
     */
    private Rect leftPods[],rightPods[];


    /**
     * Swing direction: true increases bossAngle and false decreases it.
     */
    private boolean bossMoveUp;


    /**
     * Set to 120 on screen 23 and raised by 15 whenever a bottom-platform tile of type 6 is
     * touched.
     */
    private int loadCounter;


    /**
     * Boss phase flag for each screen. On 22 it stops new enemies and lets the boss appear, on 26
     * it switches updateEnemies to the ball throwers and laser, and on 23 it starts the ending.
     */
    private boolean bossActive;


    private boolean stageClear;


    /**
     * The y at which the screen 22 boss finished entering. The swing uses bossTopY - 30 as its
     * vertical radius.
     */
    private int bossTopY;

    /**
     * Falling hazard on screens 23 (40x40) and 26 (20x20). A y of 350 parks it.
     */
    private Rect ball;


    /**
     * Frames since the ball was last launched. Screen 26 waits for more than 50 and the boss-stage
     * throwers for more than 20.
     */
    private int ballTimer;


    /**
     * True once the ball has left the screen or been parked, so it may be launched again.
     */
    private boolean ballReset;


    /**
     * Patrol direction of the kind 20 enemy, which moves between x 53 and 191.
     */
    private boolean bossMovingRight;


    /**
     * Extra fall speed of the ball on screen 23, taken from the player state: 0 or -12 while
     * climbing, 6 in state 32 and -3 in state 33.
     */
    private int ballSpeed;

    /**
     * The lane the player stood in when the laser was aimed. Damage lands only if the player is
     * still in that lane when the beam reaches full length.
     */
    private int laserColumn;


    /**
     * Splat marks on screen 26 where a projectile met the ball. There are ten slots, a y of -30
     * means free, dropFrames counts the four-frame splash, and dropIndex is the next slot to
     * write.
     */
    private int dropAnchorX[],dropAnchorY[],dropFrames[],dropIndex;


    /**
     * Laser geometry: origin hitX/hitY, aim hitAngle, and hitLength, which grows by 80 px per
     * frame once firing starts.
     */
    private int hitAngle,hitLength,hitX,hitY;


    /**
     * Cleared at the start of each boss update and set again only while the laser is firing, so
     * the beam draws only on firing frames.
     */
    private boolean hitVisible;

    /**
     * fireInterval is the number of frames the fire state runs before restarting: 16 by default
     * and 10 on screen 26, lowered by 4 per pickup to a floor of 4. distanceScore accumulates
     * easy-mode progress.
     */
    private int fireInterval,distanceScore;

    /**
     * True during a platform transition, which scrollState divides into three steps: 0 waits 10
     * frames, 1 moves the strip up by scrollStep per frame, and 2 settles for 10 frames before
     * play resumes. stateTimer times the waits, and hitCooldown limits tile damage to every other
     * frame.
     */
    private boolean scrolling;


    // Pairs of (x, y offset) of the landing gaps on a platform
    private int gapPositions[],
	                    scrollStep,
	                    scrollState,
	                    stateTimer,
	                    hitCooldown;


    /**
     * roundOver runs the life-lost sequence. gameOver freezes play once no lives remain.
     */
    private boolean roundOver,gameOver;

    /**
     * Sets defaults only. The layout is built later by initStage, which the update methods call
     * while GameScreen.stageReady is false.
     */
    public Stage(int playerKind) {
        driftAX = 100;
        driftBX = 200;
        driftAY = 30;
        driftBY = 100;
        int gapTable[] = {
            59, 392, 59, 674, 180, 873, 59, 949, 102, 1514, 137,
            1831, 140, 2115, 100, 2316, 102, 2755
        };
        topActive = true;
        bottomActive = false;
        frameTick = 0;
        blockValue = 0;
        // Each pickup bounce starts with a rise of 10 px per frame, the same value the pickup loop
        // and resetStage restore.
        bulletTimers = new int[]{
            10, 10, 10
        };
        bulletFrames = new int[3];
        spreadStep = 10;
        maxTimer = 40;
        shipX = new int[5];
        shipY = new int[5];
        shotX = new int[5];
        shotY = new int[5];
        shipAlive = new boolean[5];
        shotAlive = new boolean[5];
        shipTimer = 0;
        waveAliveCount = 0;
        shotAngles = new int[5];
        paused = false;
        showPlayer = true;
        offsetY = 0;
        bossAngle = 90;
        bossMoveUp = false;
        loadCounter = 0;
        bossActive = false;
        stageClear = false;
        ballTimer = 0;
        ballReset = true;
        bossMovingRight = false;
        dropIndex = 0;
        hitVisible = false;
        fireInterval = 16;
        distanceScore = 0;
        scrolling = false;
        // Gap x divided by 40 gives the lane a climb snaps to: 180 gives lane 4, 137 and 140 give
        // lane 3, and 100 and 102 give lane 2.
        gapPositions = (new int[]{
            180, 60, 137, 379, 100, 859, 140, 1458, 102,
            1938, 100, 2421
        });
        // Climb speed of 12 px per frame. Screen 23 switches it to 3 in state 33 and back to 12
        // when a climb starts.
        scrollStep = 12;
        hitCooldown = 0;
        roundOver = false;
        gameOver = false;
        this.playerKind = playerKind;
    }
	
	/**
	 * Builds the stage across several calls by advancing GameScreen.initStep. The first call only
	 * moves 0 to 2, the second loads images and moves to 4, and a later call builds the layout for
	 * screen 22, 23 or 26 and reaches 8. Only those three screens move the step past 5. Once it is
	 * 6 or more, stageReady is set and the update methods stop calling this.
	 */
	private void initStage(){
		switch(GameScreen.initStep){
			case 0:
			GameScreen.initStep = 2;
			return;
			
			case 2:
			GameScreen2.loadImages();
			GameScreen.initStep = 4;
			return;
			
			default:
			switch(GameScreen.screenId){
			
				// Screen 22: a fixed 240x320 viewport in which the player moves freely.
				case 22:
				scrollSpeed = 4;
				try{
					GameScreen2.fontSheet = new BinaryImageReader("map01", 48, 20);
					GameScreen2.fontSheet.closeStream();
					GameScreen.initStep = 4;
					GameScreen2.enemySheet = new BinaryImageReader("enemy", 280, 280);
					GameScreen2.enemySheet.closeStream();
					GameScreen.initStep = 5;
				}catch(Exception e){}
					
					// Both layers come from the same map here.
					topPlatform = new MapLayer(1,42,-1,0);
					bottomPlatform = new MapLayer(1,42,-1,0);
					
					player = new Creature(5, 120, 300);
					player.setState(18);
					player.health = 10;
					
				// Normal mode gets two spare lives. Easy mode gets none, so its first death ends
				// the game.
				if(!GameScreen.easyMode){
					lives = 2;
				}else{
					lives = 0;
				}
				
				// infoRect spans x -31..271, slightly wider than the screen, so ships spawned at x
				// -30 or 270 still count as on screen.
				GameScreen2.infoRect = new Rect(-31,0 , 302, 320);
				GameScreen.initStep = 6;
				
				// Shields and enemies share slot indexes, so both arrays need the same length.
				dropBlocks = new Rect[12];
				savedDropY = new int[12];
				dropHit = new boolean[12];
				
				enemies = new Actor[2];
				leftShields = new Rect[2];
				rightShields = new Rect[2];
				enemyDelays = new int[2];
				
				shots = new Actor[20];
				shots[0] = new Actor(13,0, 0, 0);
				
				GameScreen.initStep = 7;
				
				GameScreen2.viewport.setBounds(0,0,240,320);
				
				// Every projectile starts parked at y -30.
				for(int i = 0; i < dropBlocks.length; i ++){
					dropBlocks[i] = new Rect(0,0,13,20);
					dropBlocks[i].setPosition(0,-30);
				}
				
				for(int i = 0 ; i < 2; i ++){
					leftShields[i] = new Rect(0,0,13,20);
					rightShields[i] = new Rect(0,0,13,20);
					
					// Shields start parked at y 350, the state that allows their enemy to fire.
					leftShields[i].y = 350;
					rightShields[i].y = 350;
				}
				
				spreadActive = false;
				dropX = 0;
				dropY = -30;
				
				spreadAngles = new int[4];
				spreadAlive = new boolean[4];
				spreadY = new int[4];
				spreadX = new int[4];
				
				// Fan headings go 45, 75, 105 and 135 degrees, 30 apart.
				for(int i = 0; i < spreadAngles.length; i ++){
				
					spreadAngles[i] = 45 + i * 30;
					spreadY[i] = -30;
					spreadAlive[i] = false;
				}
				
				bulletX= new int[3];
				bulletY= new int[3];
				bulletState = new int[3];
				bulletPhase = new int[3];
				bulletBoxes = new Rect[3];
				
				leftPods = new Rect[3];
				rightPods = new Rect[3];
				
				// Pods start parked, which lets the boss fire as soon as it begins swinging.
				for(int i = 0; i < leftPods.length; i ++){
					leftPods[i] = new Rect(0,350,13,20);
					rightPods[i] = new Rect(0,350,13,20);
				}
				
				dropBox = new Rect(0,-30,18,13);
				
				shotBoxes = new Rect[5];
				
				for(int i = 0 ; i < shotBoxes.length; i ++){
					shotBoxes[i] = new Rect(0,-30,18,13);
				}
				
				// Normal mode opens with the cutscene: setMode(1) pauses play until render
				// finishes its phases. Easy mode starts at once.
				if(!GameScreen.easyMode){
					setMode(1);
				}
				
				gameOver = false;
				stageClear = false;
			GameScreen.initStep = 8;
			break;
			
			// Screen 23: a four-lane climb with a falling ball and tiles read from the platform
			// maps.
			case 23:
				scrollSpeed = 6;
				try{
					GameScreen2.fontSheet = new BinaryImageReader("map24", 69, 69);
					GameScreen2.fontSheet.closeStream();
					GameScreen2.enemySheet = new BinaryImageReader("enemy", 280, 280);
					GameScreen2.enemySheet.closeStream();
				}catch(Exception e){}
				GameScreen.initStep = 4;
				
				bossActive = false;
				if(!GameScreen.easyMode){
					// Normal mode scrolls a 5760-high viewport, so the layers are later derived
					// from viewport.y.
					GameScreen2.viewport.setBounds(0, -5440 ,  240, 5760);
					topPlatform = new MapLayer(1,46,11,0);
					bottomPlatform = new MapLayer(1,46,11,0);
					ladderLayer = new MapLayer(0,47,-1, 0);
					
					topPlatform.originY = -2560;
					bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
					scrollCount = 0;
					lives = 2;
					
				}else{
					topPlatform = new MapLayer(1,46,11,0);
					bottomPlatform = new MapLayer(1,46,11,0);
					ladderLayer = new MapLayer(0,47,-1, 0);
					
					// Easy mode stacks the layers on screen: topPlatform ends at y 320 and
					// bottomPlatform sits directly above it, and both scroll by themselves.
					topPlatform.originY = 320-  topPlatform.height;
					bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
					lives = 0;
					ballReset = true;
					bottomActive = true;
					
				}
				
				GameScreen.initStep = 5;
				
				// The ball starts parked below the screen.
				ball = new Rect(0, 350, 40,40);
				
				player = new Creature(playerKind,100,300);
				player.setState(33);
			
				GameScreen.initStep = 6;
				
				// The climb starts inside a transition. With player state 33, updateBattle keeps
				// scrollState at 1 with scrollStep 3.
				scrolling = true;
				
				GameScreen.initStep = 7;
				
				column = 2;
				loadCounter = 120;
				
				if(!GameScreen.easyMode){
					setMode(1);
				}
				
				GameScreen.initStep = 8;
				
				GameScreen2.startFade(false);
				
			break;
			
			// Screen 26: a lane climb with a splat-firing player, ball hazards and a boss fight.
			case 26:
				
				scrollSpeed = 5;
				try{
					GameScreen2.fontSheet = new BinaryImageReader("map24", 69, 69);
					GameScreen2.fontSheet.closeStream();
					GameScreen2.enemySheet = new BinaryImageReader("enemy", 280, 280);
					GameScreen2.enemySheet.closeStream();
				}catch(Exception e){}
				GameScreen.initStep = 4;
				
				bossActive = false;
				
				GameScreen2.viewport.setBounds(0, -3200 ,  240, 3520);
				if(!GameScreen.easyMode){
					// The viewport starts at its bottom end: -3520 + 320 = -3200, which puts
					// topPlatform at -3200 + 640 = -2560.
					GameScreen2.viewport.y = -GameScreen2.viewport.height + 320;
					bottomPlatform = new MapLayer(3,17,-1, 1);
					topPlatform = new MapLayer(3, 16, 5, 0);
					
					topPlatform.originY = GameScreen2.viewport.y + 640;
					bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
					
					scrollCount = 0;
					initEnemies();
					lives = 2;
					
				}else{
					
					topPlatform = new MapLayer(3, 16, 5, 0);
					bottomPlatform = new MapLayer(3,16,5,0);
					// Easy mode places topPlatform so its lower edge is at y 320, with
					// bottomPlatform stacked above it.
					topPlatform.originY = 320- topPlatform.height;
					bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
					ladderLayer = new MapLayer(0,18,-1,0);
					lives = 0;
					ballReset = true;
					bottomActive = true;
				}
				
				fireInterval = 10;
				GameScreen.initStep = 5;
				// render uses these rectangles to skip markers for an off-screen platform.
				topRect = new Rect(topPlatform.originX,topPlatform.originY,topPlatform.width,topPlatform.height);
				bottomRect = new Rect(bottomPlatform.originX,bottomPlatform.originY, bottomPlatform.width, bottomPlatform.height);
				
				ball = new Rect(0, 350, 20,20);
				
				player = new Creature(2,100, 300);
				column = 2;
				player.setState(20);
			GameScreen.initStep = 6;
				// Screen 26 uses five larger projectiles, 14x25.
				dropBlocks = new Rect[5];
				dropHit = new boolean[5];
				for(int i = 0; i < dropBlocks.length; i ++){
					dropBlocks[i] = new Rect(0,0,14,25);
					dropBlocks[i].setPosition(0, -30);
					dropHit[i] = false;
				}
				
				dropAnchorX = new int[10];
				dropAnchorY = new int[10];
				dropFrames = new int[10];
				// Starting dropFrames at 4 marks each splat slot as past its splash animation. A y
				// of -30 marks the slot as free.
				for(int i = 0 ; i < dropFrames.length; i ++){
					dropFrames[i] = 4;
					dropAnchorY[i] = -30;
				}
				
				offsetY = 0;
			GameScreen.initStep = 7;
			
				if(!GameScreen.easyMode){
					setMode(1);
				}
			GameScreen.initStep = 8;
			break;

			default:
			break;
		}
		
		
		// Any step of 6 or more counts as ready, so the update methods stop calling initStage from
		// the next frame.
		if(GameScreen.initStep >= 6){
			GameScreen.stageReady = true;
		}
		return;
		}
	}
	
	/**
	 * Converts pixel coordinates within a layer to its 8 px tile grid and returns the overlay
	 * entry, which is stored row by row overlayWidth wide. For example, x 100 and y 45 give tile
	 * column 12, row 5 and index 5 * overlayWidth + 12. The range check only prints the
	 * coordinates and the lookup still runs, so callers pass a y already tested to lie inside the
	 * layer.
	 */
	private static int tileAt(MapLayer layer, int x, int y) {
        int tx = x / 8;
        int ty = y / 8;
        if (ty * layer.overlayWidth + tx > layer.overlayMap.length || ty * layer.overlayWidth + tx < 0)
            System.out.println(new StringBuffer("x:").append(x).append(" y:").append(y).toString());
        return layer.overlayMap[ty * layer.overlayWidth + tx];
    }

    /**
     * Moves live projectiles up 8 px per frame. While the player climbs in state 31 with
     * scrollState 1, they also move the extra 12 px the strip moves, so they stay at the same
     * distance from the player.
     */
    private void scrollDrops() {
        for (int i = 0; i < dropBlocks.length; i++)
            if (dropBlocks[i].y > -30)
                if (player.state == 31 && scrollState == 1)
                    dropBlocks[i].y = (dropBlocks[i].y - 8) - 12;
                else
                    dropBlocks[i].y = dropBlocks[i].y - 8;

    }

    /**
     * Draws screen 26's projectiles and splats and the ball on 23 and 26. It also moves the
     * splats, so splat positions advance only on frames that are rendered.
     */
    private void drawEffects() {
        if (GameScreen.screenId == 26) {
            for (int i = 0; i < dropBlocks.length; i++)
                if (dropBlocks[i].y > -30)
                    switch (GameScreen.screenId) {
                    case 26: 
                        GameCanvas.gfx.drawImage(GameScreen2.actorSheet.getRawImage(83), dropBlocks[i].x, dropBlocks[i].y, 20);
                        break;
                    }

            // Splats move with the background: by scrollSpeed while the strip scrolls down, or up
            // by 12 during the upward step of a climb. They hold still while the screen is frozen
            // by gameOver, stageClear or roundOver, or while the boss fight's viewport has reached
            // the top.
            for (int i = 0; i < dropFrames.length; i++)
                if (dropAnchorY[i] > -30) {
                    if (player.state != 31) {
                        if (!GameScreen.easyMode) {
                            if (!bossActive){
                                   if(!gameOver && !stageClear && !roundOver )
                            	   dropAnchorY[i] += scrollSpeed;
                            }
                            else 
                            if (GameScreen2.viewport.y < 0) {
                                dropAnchorY[i] += scrollSpeed;
                            }
                        } else
                        if (!bossActive && !gameOver && !stageClear && !roundOver ) {
                            dropAnchorY[i] += scrollSpeed;
                        }
                    } else
                    if (scrollState == 1)
                        dropAnchorY[i] -= 12;
                    // A fresh splat plays layers 21, 21, 22, 22 over its first four frames, then
                    // shows the settled layer 22, with an occasional alternate frame chosen by
                    // randomInt(1, 8).
                    if (dropFrames[i] >= 4) {
                        if (GameCanvas.randomInt(1, 8) == 1) {
                            ResourceCache.items[ResourceCache.slotFor(3)].drawWithFrame(true,
                              dropAnchorX[i], dropAnchorY[i], -1, 4);
                        } else {
                            ResourceCache.items[ResourceCache.slotFor(3)].drawByState(true,
                                dropAnchorX[i], dropAnchorY[i], -1);
                        }
                        ResourceCache.items[ResourceCache.slotFor(3)].drawByState(true, dropAnchorX[i], dropAnchorY[i], 22);
                    } else {
                        ResourceCache.items[ResourceCache.slotFor(3)].drawByState(true, dropAnchorX[i], dropAnchorY[i], -1);
                        ResourceCache.items[ResourceCache.slotFor(3)].drawByState(true, dropAnchorX[i], dropAnchorY[i], 21 + dropFrames[i] / 2);
                        dropFrames[i]++;
                    }
                    // A splat that falls past y 330 frees its slot.
                    if (dropAnchorY[i] > 330)
                        dropAnchorY[i] = -30;
                }

        }
        // The ball is drawn only while its y is within 0..320.
        if (ball != null && GameScreen2.inRange(0, 320, ball.y)) {
            switch (GameScreen.screenId) {
            case 23:
                switch (ballKind) {
                case 1:
                case 2:
                case 3:
                    // Kinds 1..3 cycle layers 21..24 with frameTick % 4, offset 20 px to the
                    // centre of the 40x40 ball.
                    ResourceCache.items[ResourceCache.slotFor(19 + ballKind - 1)].drawByState(true, ball.x + 20, ball.y + 20, 21 + frameTick % 4);
                    return;

                case 4:
                    // Kind 4 draws its base layer, then cycles layers 21..23.
                    ResourceCache.items[ResourceCache.slotFor(19 + ballKind - 1)].drawByState(true, ball.x + 20, ball.y + 20, -1);
                    ResourceCache.items[ResourceCache.slotFor(19 + ballKind - 1)].drawByState(true, ball.x + 20, ball.y + 20, 21 + frameTick % 3);
                    break;
                }
                break;

            case 26: 
                GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(270), ball.x, ball.y, 20);
                return;
            }
        }
    }

    /**
     * Starts a cutscene: it records the kind, pauses play and sets up the screen's first phase.
     * render then plays the phases.
     */
    private void setMode(int mode) {
        this.mode = mode;
        paused = true;
        switch (GameScreen.screenId) {
        case 22: 
            switch (this.mode) {
            case 1:
                phase = 0;
                GameScreen2.startFade(false);
                // Cast resource ids: index 0 is the medal performer and indexes 1..5 form the row.
                actorIds = (new int[]{
                    60, 206, 82, 163, 184, 57
                });
                return;
            }
            return;

        case 23: 
            switch (this.mode) {
            case 1:
                phase = 0;
                GameScreen2.startFade(false);
                // The opening scene hides the player, and the ending (mode 2) shows it again.
                showPlayer = false;
                return;

            case 2:
                showPlayer = true;
                break;
            }
            return;
        }
    }

    /**
     * Four kind 19 enemies stand 40 px apart at y 108 across the lanes, with a kind 20 enemy above
     * them at (120, 70). resetStage and the screen 26 cutscene call this again to restore the same
     * line-up.
     */
    private void initEnemies() {
        enemies = new Actor[5];
        enemies[0] = new Actor(19, 61, 108, 0);
        enemies[1] = new Actor(19, 100, 108, 0);
        enemies[2] = new Actor(19, 141, 108, 0);
        enemies[3] = new Actor(19, 181, 108, 0);
        enemies[4] = new Actor(20, 120, 70, 0);
    }

    /**
     * Drives screen 26's ball and enemies, and screen 23's ball. In the boss phase, enemies throw
     * the ball and fire a laser. Otherwise, the ball is dropped into a random lane from the top.
     */
    private void updateEnemies() {
        if (bossActive) {
            if (enemies == null) {
                System.out.println("enemy null");
                return;
            }
            // The ball falls 8 + ballSpeed px per frame, plus scrollSpeed while the viewport is
            // still scrolling (viewport.y below 0).
            if (GameScreen2.inRange(0, 350, ball.y) && !gameOver && !stageClear && !roundOver ) {
                if (GameScreen2.viewport.y >= 0)
                    ball.y += 8 + ballSpeed;
                else
                    ball.y += 8 + ballSpeed + scrollSpeed;
                // A hit parks the ball, costs one health and spawns an effect 40 px above the
                // player.
                if (Rect.intersects(player.screenBox, ball)) {
                    ball.y = 350;
                    player.health--;
                    GameScreen2.spawnEffect(player.screenX, player.screenY - 40);
                }
            }
            if (ball.y > 340) {
                ballReset = true;
            }
            hitVisible = false;
            for (int i = 0; i < enemies.length; i++)
                if (enemies[i] != null) {
                    enemies[i].updateScreen();
                    // Any enemy out of health enters state 14 once.
                    if (enemies[i].health <= 0 && enemies[i].state != 14) {
                        enemies[i].setState(14);
                    }
                    switch (enemies[i].kind) {
                    case 19:
                        switch (enemies[i].state) {
                        case 1:
                            // A kind 19 enemy throws only after the viewport has reached the top,
                            // while the ball is free, when randomChance(4) passes and after more
                            // than 20 frames since the last throw.
                            if (GameScreen2.viewport.y >= 0 && ballReset && GameScreen2.randomChance(4) && ballTimer > 20) {
                                ballReset = false;
                                enemies[i].setState(3);
                                ball.y = enemies[i].posY + 20;
                                // The ball starts 20 px below the thrower and 10 px left of its x,
                                // shifted by the viewport.
                                ball.x = (enemies[i].posX - 10) + GameScreen2.viewport.x;
                                ballTimer = 0;
                            }
                            break;
                        }
                        break;

                    case 20:
                        switch (enemies[i].state) {
                        case 1:
                            // The kind 20 enemy patrols 6 px per frame and reverses at x 191 and
                            // 53, then switches to the laser once it has spent more than 30 frames
                            // patrolling.
                            if (bossMovingRight)
                                enemies[i].posX += 6;
                            else
                                enemies[i].posX -= 6;
                            if (enemies[i].posX >= 191) {
                                bossMovingRight = false;
                                enemies[i].posX = 191;
                            }
                            if (enemies[i].posX <= 53) {
                                enemies[i].posX = 53;
                                bossMovingRight = true;
                            }
                            if (enemies[i].stateTime > 30)
                                enemies[i].setState(3);
                            break;

                        case 3:
                            if (GameScreen2.viewport.y >= 0) {
                                // On the laser's first frame, it aims at the player and records
                                // the lane, so a sidestep before the beam lands avoids damage.
                                if (enemies[i].stateTime == 1) {
                                    hitAngle = MathUtil.angleTo(-enemies[i].posX + player.x, -enemies[i].posY + player.y);
                                    hitX = (enemies[i].posX - 5) + GameScreen2.viewport.x;
                                    hitY = enemies[i].posY - 25;
                                    laserColumn = column;
                                }
                                // The beam shows from frame 9 and grows 80 px per frame: 80 at
                                // frame 9, 160 at 10 and 240 at 11.
                                if (enemies[i].stateTime > 8) {
                                    hitVisible = true;
                                    hitLength = (enemies[i].stateTime - 8) * 80;
                                }
                                // Damage lands once, on frame 11, only if the player is still in
                                // the aimed lane.
                                if (enemies[i].stateTime == 11 && laserColumn == column) {
                                    player.health--;
                                    player.hurt = true;
                                }
                            }
                            break;

                        case 14:
                            // Seven frames into state 14 the stage is cleared. The saved coin
                            // count rises to screenId - 20 + 1 (7 for screen 26) if it is lower
                            // than that and below 10.
                            if (enemies[i].stateTime > 6) {
                                stageClear = true;
                                frameTick = 0;
                                if (GameScreen.coins < 10 && GameScreen.coins < GameScreen.screenId - 20 + 1) {
                                    GameScreen.coins = GameScreen.screenId - 20 + 1;
                                    GameScreen.saveCoins();
                                }
                            }
                            break;
                        }
                        break;
                    }
                    if (enemies[i] != null) {
                        enemies[i].updateMovement();
                        enemies[i].updateScreen();
                    }
                }

        } else {
            // Outside the boss phase, the ball falls 8 + ballSpeed + scrollSpeed px per frame,
            // minus scrollStep while the strip climbs. With ballSpeed 0 on screen 26 that is 13
            // px, or 1 px during a 12 px climb step.
            if (GameScreen2.inRange(-20, 350, ball.y) && !gameOver && !stageClear && !roundOver ) {
                if (scrollState == 1) {
					ball.y += 8 + ballSpeed + scrollSpeed - scrollStep;
                } else {
	                ball.y += 8 + ballSpeed + scrollSpeed;
				}
				
                if (Rect.intersects(player.screenBox, ball)) {
                    ball.y = 350;
                    player.health--;
                    GameScreen2.spawnEffect(player.screenX, player.screenY - 40);
                }
            }
            if (ball.y > 340)
                ballReset = true;
            // Screen 26 relaunches the ball only after more than 50 frames. Screen 23 relaunches
            // it as soon as it is free.
            if (GameScreen.screenId == 26 && ballReset && ballTimer > 50) {
                ballTimer = 0;
                ballReset = false;
                ballKind = GameCanvas.randomInt(1, 4);
                ball.y = -19;
                // A random lane r gives x = r * 40 + 10 plus the viewport x, for example 90 for
                // lane 2.
                ball.x = ((GameCanvas.randomInt(1, 4) * 40 + 20) - 10) + GameScreen2.viewport.x;
            }
            if (GameScreen.screenId == 23 && ballReset) {
                ballTimer = 0;
                ballReset = false;
                ballKind = GameCanvas.randomInt(1, 4);
                ball.y = -19;
                ball.x = ((GameCanvas.randomInt(1, 4) * 40 + 20) - 10) + GameScreen2.viewport.x;
            }
        }
        // Counts every frame, whether or not the ball is in flight.
        ballTimer++;
    }

    /**
     * Draws every enemy and the screen 22 boss. On screen 26, it first refreshes each enemy's
     * screen position.
     */
    private void drawEnemies() {
        if (enemies == null)
            return;
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i] != null) {
                GameScreen2.inRange(0, 320, enemies[i].screenY);
                if (GameScreen.screenId == 26)
                    enemies[i].updateScreen();
                enemies[i].drawSimple();
            }

        if (bossShot != null)
            bossShot.drawSimple();
    }

    /**
     * Draws a beam 4 px wide as four parallel lines offset 0..3 px in x and coloured orange,
     * white, yellow and orange. The end point is the start plus MathUtil's x and y offsets for the
     * angle and length. render calls this twice, 6 px apart, for a double beam.
     */
    private static void drawLaser(Graphics graphics, int x, int y, int length, int angle, boolean visible) {
    	if(!visible){return;}
        	graphics.setColor(0xff6000);
        	graphics.drawLine(x, y,
                    x + MathUtil.offsetX(angle, length),
                    y + MathUtil.offsetY(angle, length));

        	graphics.setColor(0xffffff);
        	graphics.drawLine(x + 1, y,
                    (x + 1) + MathUtil.offsetX(angle, length),
                    y + MathUtil.offsetY(angle, length));

        	graphics.setColor(0xffeb09);
        	graphics.drawLine(x + 2, y,
                    (x + 2) + MathUtil.offsetX(angle, length),
                    y + MathUtil.offsetY(angle, length));

        	graphics.setColor(0xff6000);
        	graphics.drawLine(x + 3, y, (x + 3) + MathUtil.offsetX(angle, length),
                y + MathUtil.offsetY(angle, length));
        

    }

	/**
	 * Spends a life when health has reached zero. If lives is still 0 or more, health refills to
	 * 10 and roundOver starts the reset sequence. Otherwise the game ends. frameTick is zeroed
	 * either way to time the banner.
	 */
	private void checkPlayerDeath(){
		if(player.health > 0){
			return;
		}
		if(player.health <= 0){
			lives--;
		}
		
		if(lives >= 0){
			player.health = 10;
			roundOver = true;
			frameTick = 0;
			return;
		}
		switch(GameScreen.screenId){
			case 26:
			if(GameScreen.easyMode){
				break;
			}
			break;
			
			default:
			break;
		}
		gameOver = true;
		frameTick = 0;
	}
	

	/**
	 * Puts the player into state 34 when a splat lies 1..19 px above the player's screenY and less
	 * than 12 px away horizontally. The first match wins and the state is not re-entered while
	 * already set. It is skipped during the boss phase.
	 */
	private void checkSplatContact() {
		if(bossActive){ return;}
		if(player == null){return;}
		for(int i = 0; i < dropAnchorY.length; i ++){
			
			if(player.screenY - dropAnchorY[i] < 20 && player.state != 34 && player.screenY > dropAnchorY[i]
					&& Math.abs(dropAnchorX[i] - player.screenX) < 12){
					
				player.setState(34);
				return;
			}
		}
	}

	/**
	 * Runs one frame of the lane climb. The frame first gates on init, the start delay and the
	 * freeze states, then handles projectile hits, enemies, input, firing, tiles and scrolling,
	 * and ends with the death check and the easy-mode score.
	 */
	protected final void update(){
		if(paused){
			GameScreen.inputEnabled = false;
		}else{
			GameScreen.inputEnabled = true;
		}
		if(!GameScreen.stageReady){
			initStage();
		
			return;
		}
		// The platforms follow the viewport horizontally every frame, even before play starts.
		topPlatform.originX = GameScreen2.viewport.x;
		bottomPlatform.originX = GameScreen2.viewport.x;
		// Nothing plays during the first 60 ticks of the screen.
		if(GameScreen.ticks < 60){return;}
		if(GameScreen.inMiniGame){ return; }
		
		// While paused, render runs the cutscene. This only keeps frameTick moving.
		if(paused){
			frameTick ++;
			
			return;
		}
		
		if(gameOver || stageClear){
			
			frameTick ++;
			return;
		}
		
		// The life-lost board shows for 34 frames. The stage resets under it at frame 11, so the
		// reset is hidden, and play resumes at 34.
		if(roundOver ){
	
			if(frameTick == 11){
				resetStage();
			}
			if(frameTick==34){
				roundOver = false;
			}
			frameTick ++;
			return;
		}
		
			for(int i = 0; i < dropBlocks.length; i ++){
				if(dropBlocks[i].y > -30){
					// In the boss phase, a projectile overlapping a live enemy costs that enemy
					// one health and is parked. A kind 20 enemy more than 10 frames into state 14
					// sets gameOver instead.
					if(enemies != null && bossActive){
						for(int j = 0; j < enemies.length; j ++){
							if(enemies[j] != null){
								enemies[j].updateScreen();
								if(enemies[j].state == 14){
									if(j == 0){
										System.out.println(new StringBuffer(String.valueOf(j)).append("  T ").append(enemies[j].stateTime).toString());
									}
									if(enemies[j].kind == 20 && enemies[j].stateTime > 10){
										gameOver = true;
									}
								}else if(Rect.intersects(enemies[j].hitBox, dropBlocks[i])){
									enemies[j].health --;
									
									GameScreen2.spawnEffect(enemies[j].screenX, enemies[j].screenY);
									dropBlocks[i].y = -30;
									break;
								}
							}
						}
					}
					
					// Backs the projectile down 8 px and the ball up 8 px, then closes the gap one
					// pixel at a time for nine steps, so objects that crossed during this frame's
					// 8 px move still collide. With no hit, the projectile ends 1 px higher and
					// the ball 1 px lower than before.
					if(GameScreen2.inRange(0, 340, ball.y)){
						dropBlocks[i].y += 8;
						ball.y -= 8;
						for(int j = 0 ; j <= 8; j ++){
							dropBlocks[i].y -= 1;
							ball.y ++;
							
							if(Rect.intersects(dropBlocks[i], ball)){
								// A hit leaves a splat at the ball's centre (+10 on a 20x20 ball),
								// parks both objects and frees the ball for relaunch.
								dropAnchorX[dropIndex++] = ball.x + 10;
								dropAnchorY[dropIndex - 1] = ball.y + 10;
								dropFrames[dropIndex - 1] = 0;
								ball.y = 350;
								dropBlocks[i].y = -30;
								ballReset = true;
								
								// dropIndex wraps when it reaches 9, so splats cycle through slots
								// 0 to 8.
								if(dropIndex >= dropAnchorX.length -1){
									dropIndex = 0;
								}
								break;
							}
						}
					}
				}
			}
		// The ball and enemies move before input, so this frame's hits use the previous lane.
		updateEnemies();
		
		// Keypad 5 or code -5 fires, and keypad 6 or 4 (or -4 and -3) change lane. Lane changes
		// are ignored while climbing in state 31.
		switch(GameCanvas.lastHeldId){
			case -5:
			case 53:
				if(player.state != 22){
					player.setState(22);
				}
			break;
			
			case -4:
			case 54:
				if(player.state != 31){
					column ++;
				}
			break;
			
			case -3:
			case 52:
				if(player.state != 31){
					column --;
				}
			break;
		}
		
		column = GameScreen2.clamp(1, 4, column);
		// The lane index becomes a lane centre: lane 3 gives x 140. screenX adds the viewport
		// offset.
		player.x = column * 40 + 20;
		player.screenX = GameScreen2.viewport.x + player.x;
		switch(player.state){
			case 22:
			// A projectile launches only on the first frame of the fire state, 50 px above the
			// player, into the first free slot. If no slot is free the shot is lost.
			if(player.stateFrame == 1){
				for(int i = 0 ; i < dropBlocks.length; i ++){
					if(dropBlocks[i].y <= -30){
						dropBlocks[i].y = player.y - 50;
						dropBlocks[i].x = player.screenX;
						dropHit[i] = false;
						break;
					}
				}
			}
			
			break;
		}
		
		player.tick();
		player.updateBoxes();
		
		// Projectiles move after the player ticks, so a shot launched this frame also climbs its
		// first 8 px.
		scrollDrops();
		checkSplatContact();
		// Tile checks are skipped during the boss phase, where the platforms no longer scroll.
		if(!bossActive){
			updateBlocks();
		}
		// Easy mode scrolls the two layers directly. Normal mode moves the viewport and derives
		// the layers from it.
		if(GameScreen.easyMode){
			if(scrolling){
				switch(scrollState){
					case 0:
					// In step 0, the climb waits 10 frames before the strip starts moving.
					if(stateTimer >= 10){
						scrollState = 1;
					}
					break;
					
					case 1:
					// During the climb, the layer whose lower edge comes on screen gets its
					// partner attached directly below.
					if(topActive && topPlatform.originY + topPlatform.height <= 320){
						bottomActive = true;
						bottomPlatform.originY = topPlatform.originY + topPlatform.height;
					}
					if(bottomActive && bottomPlatform.originY + bottomPlatform.height <= 320){
						topActive = true;
						topPlatform.originY = bottomPlatform.originY + bottomPlatform.height;
					}
					break;
					
					case 2:
					// After 10 settling frames, play resumes in state 20. The layer under the
					// player and its partner are pushed 30 px down.
					if(stateTimer >= 10){
						scrollState = 0;
						player.setState(20);
						scrolling = false;
						if(GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)){
							topPlatform.originY += 30;
							if(bottomActive){
								bottomPlatform.originY += 30;
							}
						}
						if(GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY)){
							bottomPlatform.originY += 30;
							if(topActive){
								topPlatform.originY += 30;
							}
						}
					}
					break;
				}
				
				stateTimer ++;
			}else{
				stateTimer = 0;
			}
			// In normal scrolling, both active layers move down by scrollSpeed. When the one in
			// use reaches y 0, the inactive partner is placed directly above it, and a layer that
			// passes y 320 is dropped.
			if(!scrolling){
				if(topActive){
					topPlatform.originY += scrollSpeed;
				}
			
				if(bottomActive	){
					bottomPlatform.originY += scrollSpeed;
				}
				if(topActive && topPlatform.originY >= 0 && !bottomActive){
					bottomActive = true;
					bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
				}
				
				if(bottomActive && bottomPlatform.originY >= 0 && !topActive){
					topActive = true;
					topPlatform.originY = bottomPlatform.originY - topPlatform.height;
				}
				if(topPlatform.originY > 320 && topActive){
					topActive = false;
				}
				if(bottomPlatform.originY > 320 && bottomActive){
					bottomActive = false;
				}
			}else{
				
					// Reverse scrolling mirrors this: layers move up by scrollStep, the partner is
					// attached below when a lower edge reaches 320, and a layer dropped once it is
					// entirely above y 0.
					if(scrollState == 1){
						if(topActive){
							topPlatform.originY -= scrollStep;
						}
						if(bottomActive){
							bottomPlatform.originY -= scrollStep;
						}
						
						if(topActive && topPlatform.originY + topPlatform.height <= 320 && !bottomActive){
							bottomActive = true;
							bottomPlatform.originY = topPlatform.originY + topPlatform.height;
						}
						if(bottomActive && bottomPlatform.originY + bottomPlatform.height <= 320 && !topActive){
							topActive = true;
							topPlatform.originY = bottomPlatform.originY + bottomPlatform.height;
						}
						
						if(topPlatform.originY < -topPlatform.height){
							topActive = false;
						}
						
						if(bottomPlatform.originY < -bottomPlatform.height){
							bottomActive = false;
						}
					}
				
				
			}
			
			// Keeps the other layer against the one under the player: above it while that layer's
			// origin is on screen, otherwise below it. For example, a top layer at y 100 puts the
			// bottom layer at 100 minus its height.
			if(GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)){
				if(bottomActive){
					bottomPlatform.originY = GameScreen2.inRange(0, 320, topPlatform.originY) ? (topPlatform.originY - bottomPlatform.height) : topPlatform.originY + topPlatform.height;
				}
			}
			
			if(GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY)){
				if(topActive){
					topPlatform.originY = GameScreen2.inRange(0, 320,  bottomPlatform.originY) ? bottomPlatform.originY - topPlatform.height : bottomPlatform.originY + bottomPlatform.height;
				}
			}
		}else{
			if(scrolling){
				switch(scrollState){
					case 0:
					if(stateTimer >= 10){
						scrollState = 1;
						// When the climb starts, the view jumps 20 px up at once.
						GameScreen2.viewport.y -= 20;
					}
					break;
					
					case 2:
					if(stateTimer >= 10){
						scrollState = 0;
						player.setState(20);
						scrolling = false;
						// When the climb ends, the view drops 30 px and play resumes in state 20.
						GameScreen2.viewport.y += 30;
					}
					break;
				}
				
				stateTimer ++;
			}else{
				stateTimer = 0;
			}
			
			// The viewport scrolls down by scrollSpeed, or up by scrollStep during a climb. It is
			// clamped between 0 and -height + 320, and reaching the bottom end also stops any
			// climb in progress.
			if(!scrolling){
				GameScreen2.viewport.y += scrollSpeed;
			}else if(scrollState == 1){
				GameScreen2.viewport.y -= scrollStep;
			}
			
			if(GameScreen2.viewport.y >= 0){
				GameScreen2.viewport.y = 0;
			}
			
			if(GameScreen2.viewport.y < -GameScreen2.viewport.height + 320){
				if(scrolling){
					scrolling = false;
					scrollState = 0;
					player.setState(20);
				}
				GameScreen2.viewport.y = -GameScreen2.viewport.height + 320;
			}
			
			// Layers are derived from the viewport: top = viewport.y + 640, with bottom directly
			// above, and the screen 26 rectangles follow.
			topPlatform.originY = GameScreen2.viewport.y + 640;
			bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
			topRect.setPosition(topPlatform.originX, topPlatform.originY);
			bottomRect.setPosition(bottomPlatform.originX, bottomPlatform.originY);
		}
		
		
		// In normal mode, the boss phase starts once topPlatform reaches y 320, which under the
		// rule above means viewport.y has reached -320.
		if(topPlatform.originY >= 320){
			if(!bossActive && !GameScreen.easyMode){
				bossActive = true;
			}
		}
		
	
		
		frameTick ++;
		if(frameTick > 1000){
			frameTick = 0;
		}
	
		checkPlayerDeath();
		
			// Easy-mode progress: +6 per frame in states 12, 20, 22 and 34, +12 in state 32, and
			// -12 per frame while climbing, never below zero.
			if(GameScreen.easyMode && player != null){
				switch(player.state){
				case 12:
				case 20:
				case 22:
				case 34:
					
					distanceScore += 6;
					break;
					
				case 31:
					if(scrollState == 1){
						distanceScore -= 12;
					}
					break;
					
				case 32:
					distanceScore += 12;
					break;
				}
					
				if(distanceScore < 0) { distanceScore = 0; }
				// Slot screenId - 21 (5 for screen 26) gets distanceScore / 50. For example, 300
				// frames at +6 give 1800, shown as 36.
				GameScreen2.scores[GameScreen.screenId - 21] = distanceScore / 50;
		}
	}
	
	/**
	 * Runs one frame of screen 23's climb. It handles lane input, the climb state machine, the
	 * ball, the boss trigger, tile effects, scrolling, the death check and the easy-mode score, in
	 * that order.
	 */
	protected final void updateBattle() {
        if (paused)
            GameScreen.inputEnabled = false;
        else
            GameScreen.inputEnabled = true;
		if(!GameScreen.stageReady){
			initStage();
			
			return;
		}
		
		topPlatform.originX = GameScreen2.viewport.x;
		bottomPlatform.originX = GameScreen2.viewport.x;
		
		if(GameScreen.ticks < 60){return;}
		
		if(GameScreen.inMiniGame){ return; }
		
		if(gameOver || stageClear){
			frameTick++;
			return;
		}
		
        // While paused, the ball keeps falling so it leaves the screen during cutscenes.
        if (paused) {
            if (GameScreen2.inRange(-20, 350, ball.y))
                ball.y += 8 + ballSpeed;
            frameTick++;
            return;
        }
        if (roundOver) {
            if (frameTick == 11)
                resetStage();
            if (frameTick == 34)
                roundOver = false;
            frameTick++;
            return;
        }
            switch (GameCanvas.lastHeldId) {
            default:
                break;

            case 54:
            case -4:
                if (player.state != 31)
                    column++;
                break;

            case 52:
            case -3:
                if (player.state != 31)
                    column--;
                break;
            }
            column = GameScreen2.clamp(1, 4, column);
            player.x = column * 40 + 20;
            player.screenX = player.x + GameScreen2.viewport.x;
            switch (player.state) {
            default:
                break;

            // In state 31, the climb runs its three steps: a 10-frame wait that then lifts both
            // layers 20 px, movement with the ball slowed by 12, and a 10-frame settle that drops
            // the layers 20 px and returns to state 32.
            case 31:
                if (scrolling) {
                    switch (scrollState) {
                    default:
                        break;

                    case 0:
                        if (stateTimer >= 10) {
                            scrollState = 1;
                            topPlatform.originY -= 20;
                            bottomPlatform.originY -= 20;
                            scrollStep = 12;
                        }
                        ballSpeed = 0;
                        break;

                    case 1:
                        ballSpeed = -12;
                        scrollStep = 12;
                        break;

                    case 2:
                        if (stateTimer >= 10) {
                            scrollState = 0;
                            player.setState(32);
                            scrolling = false;
                            topPlatform.originY += 20;
                            bottomPlatform.originY += 20;
                        }
                        ballSpeed = 0;
                        break;
                    }
                    stateTimer++;
                } else
                    stateTimer = 0;
                break;

            // State 32 is normal play, with the ball falling 6 px faster.
            case 32:
                scrolling = false;
                ballSpeed = 6;
                break;

            // State 33 is a slow continuous climb: 3 px per frame with the ball slowed by 3.
            case 33:
                scrolling = true;
                scrollStep = 3;
                ballSpeed = -3;
                scrollState = 1;
                break;
            }
            // During the boss phase, the player only animates and applies state motion. Its full
            // tick is skipped.
            if (!bossActive) {
                player.tick();
            } else {
                player.updateImage();
                player.applyStateMotion();
            }

            player.updateBoxes();
            // The ball falls 12 + ballSpeed px per frame: 18 in state 32, 9 in state 33, and 0
            // while climbing, so it holds still on screen as the strip moves.
            if (GameScreen2.inRange(-20, 350, ball.y))
                ball.y += 12 + ballSpeed;
            if (ball.y > 340 || ball.y < -20)
                ballReset = true;
            if (ballReset) {
                ballReset = false;
                ballKind = GameCanvas.randomInt(1, 4);
                ball.y = -19;
                // x = r * 40 spans lane r from 40r to 40r + 40, so the 40x40 ball covers exactly
                // the lane whose centre is 40r + 20.
                ball.x = GameCanvas.randomInt(1, 4) * 40 + GameScreen2.viewport.x;
            }
            if (GameScreen2.inRange(0, 350, ball.y) && player.bodyBox != null) {
                player.updateBoxes();

                // Sweep the ball back over this frame's travel to catch fast hits
                for (int dy = 0; dy < 12; dy++) {
                    // Each try lifts the ball dy px from its current y and restores it on a miss,
                    // so only a hit changes its position.
                    int y = ball.y;
                    ball.y -= dy;
                    if (Rect.intersects(player.screenBox, ball)) {
                        ball.y = 350;
                        player.health--;
                        player.hurt = true;
                    } else {
                        ball.y = y;
                    }
                }

            }
            switch (GameScreen.screenId) {
            default:
                break;

            case 23:
                // In normal mode, reaching within 20 px of the top starts the ending. setMode(2)
                // pauses play, so the rest of the ending is drawn by render.
                if (!GameScreen.easyMode && GameScreen2.viewport.y > -20 && !bossActive) {
                    setMode(2);
                    frameTick = 0;
                    bossActive = true;
                    player.setState(32);
                    column = 2;
                    // The boss is placed at viewport.height - 640 + 100, which is 5220 for the
                    // 5760-high viewport.
                    bossEnemy = new Actor(21, column * 40 + 20, GameScreen2.viewport.height - 640 + 100, 0);
                    bossEnemy.setState(3);
                }
                if (bossEnemy != null) {
                    bossEnemy.updateMovement();
                    bossEnemy.updateScreen();
                }
                // After the boss phase starts, the player rises 6 px per frame until it reaches
                // the boss, then switches to state 33 and sets the boss to state 27.
                if (bossActive) {
                    player.screenY -= 6;
                    if (player.screenY <= bossEnemy.screenY) {
                        player.screenY = bossEnemy.screenY + 10;
                        player.setState(33);
                        GameScreen2.spawnEffect(bossEnemy.screenX, bossEnemy.screenY);
                        bossEnemy.setState(27);
                    }
                }
                break;
            }
            switch (GameScreen.screenId) {
            default:
                break;

            case 23:
                // Outside a climb, the tile under the player decides the effect: 3 empties health
                // at once, 5 costs one health subject to hitCooldown, and 6 starts a climb at the
                // nearest gap.
                if (!scrolling) {
                    if (GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)) {
                        blockValue = player.screenY - topPlatform.originY;
                        if (blockValue > 0 && blockValue < topPlatform.height) {
                            switch (tileAt(topPlatform, player.x, blockValue)) {
                            case 3:
                                player.health = 0;
                                break;

                            case 5:
                                if (hitCooldown == 0) {
                                    player.health--;
                                    hitCooldown = 1;
                                }
                                break;

                            case 6:
                                if (player.state != 31) {
                                    player.setState(31);
                                    scrollState = 0;
                                    for (int i = 0; i < gapPositions.length; i++)
                                        if (i % 2 != 0 && Math.abs(gapPositions[i] + topPlatform.originY - player.y) < 50) {
                                            if (!GameScreen.easyMode) {
                                                // The layer is shifted so the gap row sits 13 px
                                                // above the player. For example, gap 379 with
                                                // player.y 300 gives origin 300 - 379 - 13 = -92.
                                                topPlatform.originY = player.y - gapPositions[i] - 13;
                                                bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
                                                GameScreen2.viewport.y = topPlatform.originY - bottomPlatform.height;
                                            } else {
                                                topPlatform.originY = -gapPositions[i] + player.screenY - 8;
                                            }
                                            stateTimer = 0;
                                            break;
                                        }

                                    scrolling = true;
                                }
                                break;
                            }
                        }
                    }
                    // During the boss phase, blockValue is forced to 0, which fails the range test
                    // and skips bottom-layer tiles.
                    if (GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY)) {
                        if (!bossActive)
                            blockValue = player.screenY - bottomPlatform.originY;
                        else
                            blockValue = 0;
                        if (blockValue > 0 && blockValue < topPlatform.height) {
                            // Touching a bottom-layer tile resets the climb step to 0 on every
                            // check.
                            scrollState = 0;
                            switch (tileAt(bottomPlatform, player.x, blockValue)) {
                            case 3:
                                player.health = 0;
                                break;

                            case 5:
                                if (hitCooldown == 0) {
                                    player.health--;
                                    hitCooldown = 1;
                                }
                                break;

                            case 6:
                                if (player.state != 31) {
                                    player.setState(31);
                                    for (int i = 0; i < gapPositions.length; i++)
                                        if (i % 2 != 0 && Math.abs(gapPositions[i] + bottomPlatform.originY - player.y) < 50) {
                                            if (!GameScreen.easyMode) {
                                                bottomPlatform.originY = -gapPositions[i] + player.screenY - 13;
                                                topPlatform.originY = bottomPlatform.originY + bottomPlatform.height;
                                                GameScreen2.viewport.y = bottomPlatform.originY;
                                            } else {
                                                bottomPlatform.originY = -gapPositions[i] + player.screenY - 13;
                                            }
                                            stateTimer = 0;
                                            break;
                                        }

                                    scrolling = true;
                                }
                                loadCounter += 15;
                                break;
                            }
                        }
                    }
                } else
                if (scrollState == 1) {
                    if (player.state == 31) {
                        if (GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)) {
                            for (int i = 0; i < gapPositions.length; i++)
                                if (i % 2 != 0 && Math.abs(gapPositions[i] + topPlatform.originY - player.y) <= 19) {
                                    scrollState = 2;
                                    topPlatform.originY = player.y - gapPositions[i] - 13;
                                    bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
                                    GameScreen2.viewport.y = topPlatform.originY - bottomPlatform.height;
                                    // The gap's x over 40 gives the lane. For example, 137 gives
                                    // lane 3, so player.x becomes 140.
                                    column = gapPositions[i - 1] / 40;
                                    player.setState(31);
                                    player.x = column * 40 + 20;
                                    stateTimer = 0;
                                    break;
                                }

                        }
                        if (GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY))
                            for (int i = 0; i < gapPositions.length; i++)
                                if (i % 2 != 0 && Math.abs(gapPositions[i] + bottomPlatform.originY - player.y) <= 19) {
                                    scrollState = 2;
                                    bottomPlatform.originY = player.y - gapPositions[i] - 13;
                                    topPlatform.originY = bottomPlatform.originY + topPlatform.height;
                                    GameScreen2.viewport.y = bottomPlatform.originY;
                                    column = gapPositions[i - 1] / 40;
                                    player.setState(31);
                                    player.x = column * 40 + 20;
                                    stateTimer = 0;
                                    break;
                                }

                    }
                    // In state 33 the slow climb never leaves scrollState 1, so tile effects are
                    // checked here instead.
                    if (player.state == 33) {
                        if (GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)) {
                            blockValue = player.screenY - topPlatform.originY;
                            if (blockValue > 0 && blockValue < topPlatform.height) {
                                System.out.println(new StringBuffer("blockValue:").append(tileAt(topPlatform, player.x, blockValue)).toString());
                                switch (tileAt(topPlatform, player.x, blockValue)) {
                                case 3:
                                    player.health = 0;
                                    break;

                                case 5:
                                    if (hitCooldown == 0) {
                                        player.health--;
                                        hitCooldown = 1;
                                    }
                                    break;

                                case 6:
                                    if (player.state != 31) {
                                        player.setState(31);
                                        scrollState = 0;
                                        for (int i = 0; i < gapPositions.length; i++)
                                            if (i % 2 != 0 && Math.abs(gapPositions[i] + topPlatform.originY - player.y) < 50) {
                                                if (!GameScreen.easyMode) {
                                                    topPlatform.originY = player.y - gapPositions[i] - 13;
                                                    bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
                                                    GameScreen2.viewport.y = topPlatform.originY - bottomPlatform.height;
                                                } else {
                                                    topPlatform.originY = -gapPositions[i] + player.screenY - 13;
                                                }
                                                stateTimer = 0;
                                                break;
                                            }

                                        scrolling = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY)) {
                            blockValue = player.screenY - bottomPlatform.originY;
                            if (blockValue > 0 && blockValue < topPlatform.height) {
                                switch (tileAt(bottomPlatform, player.x, blockValue)) {
                                case 3:
                                    player.health = 0;
                                    break;

                                case 5:
                                    if (hitCooldown == 0) {
                                        player.health--;
                                        hitCooldown = 1;
                                    }
                                    break;

                                case 6:
                                    if (player.state != 31) {
                                        player.setState(31);
                                        for (int i = 0; i < gapPositions.length; i++)
                                            if (i % 2 != 0 && Math.abs(gapPositions[i] + bottomPlatform.originY - player.y) < 50) {
                                                if (!GameScreen.easyMode) {
                                                    bottomPlatform.originY = -gapPositions[i] + player.screenY - 13;
                                                    topPlatform.originY = bottomPlatform.originY + bottomPlatform.height;
                                                    GameScreen2.viewport.y = bottomPlatform.originY;
                                                } else {
                                                    bottomPlatform.originY = -gapPositions[i] + player.screenY - 13;
                                                }
                                                stateTimer = 0;
                                                break;
                                            }

                                        scrolling = true;
                                    }
                                    loadCounter += 15;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            // A hit sets the cooldown to 1, it becomes 2 at the end of that frame, and it returns
            // to 0 at the end of the next. Tile damage can therefore land at most every other
            // frame.
            if (hitCooldown > 1)
                hitCooldown = 0;
            if (hitCooldown == 1)
                hitCooldown++;
            if (GameScreen.easyMode) {
                if (scrolling) {
                    switch (scrollState) {
                    default:
                        break;

                    // Easy mode: after a 10-frame wait the active layers jump 20 px up, matching
                    // the normal-mode viewport jump.
                    case 0:
                        if (stateTimer >= 10) {
                            scrollState = 1;
                            if (topActive)
                                topPlatform.originY -= 20;
                            if (bottomActive)
                                bottomPlatform.originY -= 20;
                        }
                        break;

                    case 1:
                        if (topActive && topPlatform.originY + topPlatform.height <= 320) {
                            bottomActive = true;
                            bottomPlatform.originY = topPlatform.originY + topPlatform.height;
                        }
                        if (bottomActive && bottomPlatform.originY + bottomPlatform.height <= 320) {
                            topActive = true;
                            topPlatform.originY = bottomPlatform.originY + bottomPlatform.height;
                        }
                        break;

                    // The climb ends in state 33, with the layer under the player and its partner
                    // lifted 30 px.
                    case 2:
                        if (stateTimer >= 10) {
                            scrollState = 0;
                            player.setState(33);
                            scrolling = false;
                            if (GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)) {
                                topPlatform.originY -= 30;
                                if (bottomActive)
                                    bottomPlatform.originY -= 30;
                            }
                            if (GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY)) {
                                bottomPlatform.originY -= 30;
                                if (topActive)
                                    topPlatform.originY -= 30;
                            }
                        }
                        break;
                    }
                    // The timer only runs while the player is in state 31.
                    if (player.state == 31)
                        stateTimer++;
                } else {
                    stateTimer = 0;
                }
                if (!scrolling) {
                    if (topActive)
                        topPlatform.originY += scrollSpeed;
                    if (bottomActive)
                        bottomPlatform.originY += scrollSpeed;
                    if (topActive && topPlatform.originY >= 0 && !bottomActive) {
                        bottomActive = true;
                        bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
                    }
                    if (bottomActive && bottomPlatform.originY >= 0 && !topActive) {
                        topActive = true;
                        topPlatform.originY = bottomPlatform.originY - topPlatform.height;
                    }
                    if (topPlatform.originY > 320 && topActive)
                        topActive = false;
                    if (bottomPlatform.originY > 320 && bottomActive)
                        bottomActive = false;
                } else
                if (scrollState == 1) {
                    if (topActive)
                        topPlatform.originY -= scrollStep;
                    if (bottomActive)
                        bottomPlatform.originY -= scrollStep;
                    if (topActive && topPlatform.originY + topPlatform.height <= 320 && !bottomActive) {
                        bottomActive = true;
                        bottomPlatform.originY = topPlatform.originY + topPlatform.height;
                    }
                    if (bottomActive && bottomPlatform.originY + bottomPlatform.height <= 320 && !topActive) {
                        topActive = true;
                        topPlatform.originY = bottomPlatform.originY + bottomPlatform.height;
                    }
                    if (topPlatform.originY < -topPlatform.height)
                        topActive = false;
                    if (bottomPlatform.originY < -bottomPlatform.height)
                        bottomActive = false;
                }
                if (GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY) && bottomActive) {
                    bottomPlatform.originY = GameScreen2.inRange(0, 320, topPlatform.originY) ? topPlatform.originY - bottomPlatform.height : topPlatform.originY + topPlatform.height;
                }
                if (GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY) && topActive) {
                    topPlatform.originY = GameScreen2.inRange(0, 320, bottomPlatform.originY) ? bottomPlatform.originY - topPlatform.height : bottomPlatform.originY + bottomPlatform.height;
                }
            } else {
                if (scrolling) {
                    switch (scrollState) {
                    default:
                        break;

                    case 0:
                        if (stateTimer >= 10) {
                            scrollState = 1;
                            // Normal mode: the viewport jumps 20 px when the climb starts and 30
                            // px more when it ends. The timer itself is advanced in the state 31
                            // branch above.
                            GameScreen2.viewport.y -= 20;
                        }
                        break;

                    case 2:
                        if (stateTimer >= 10) {
                            scrollState = 0;
                            player.setState(33);
                            scrolling = false;
                            GameScreen2.viewport.y -= 30;
                        }
                        break;
                    }
                } else {
                    stateTimer = 0;
                }
                if (!scrolling)
                    GameScreen2.viewport.y += scrollSpeed;
                else if (scrollState == 1)
                    GameScreen2.viewport.y -= scrollStep;
                if (GameScreen2.viewport.y > 0)
                    GameScreen2.viewport.y = 0;
                // Passing -5440 snaps the view to 320 - height, which is the same -5440 for this
                // viewport, and ends a climb in progress.
                if (GameScreen2.viewport.y < -5440) {
                    GameScreen2.viewport.y = 320 - GameScreen2.viewport.height;
                    if (player.state == 31) {
                        player.setState(33);
                        player.updateImage();
                    }
                }
                // Layers are derived from the viewport: top = viewport.y plus its own height, with
                // bottom above it.
                topPlatform.originY = GameScreen2.viewport.y + topPlatform.height;
                bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
            }
           
            frameTick ++;
			if(frameTick > 1000){frameTick = 0;}
			checkPlayerDeath();
			if (GameScreen.easyMode && player != null) {
				switch (player.state) {
				case 12:
				case 20:
				case 22:
				case 34:
					distanceScore += 6;
					break;

				case 31:
					if (scrollState == 1) {
						distanceScore -= 12;
					}
					break;

				case 32:
					distanceScore += 12;
					break;
				}
				if (distanceScore < 0) { distanceScore = 0; }
				// Here the score shown is distanceScore / 100, so 1800 shows as 18.
				GameScreen2.scores[GameScreen.screenId - 21] = distanceScore / 100;
			}
    }

    /**
     * Runs one frame of screen 22's shooter. It handles boss timing, free movement, the ship wave,
     * the bomber, the enemies and pickups, then player collisions, auto-fire, layer scrolling,
     * boss death and the death check.
     */
    protected final void updateMode() {
        if (paused)
            GameScreen.inputEnabled = false;
        else
            GameScreen.inputEnabled = true;
		if(!GameScreen.stageReady){
			initStage();
			
			return;
		}
		
		
		if(GameScreen.ticks < 60){return;}
		
		if(GameScreen.inMiniGame){ return; }
		
		// Returns without counting frames while paused. In the screen 22 cutscene, render advances
		// frameTick itself.
		if(paused){ return; }
		
		if(gameOver || stageClear){
			frameTick ++;
			return;
		}
		
		if(roundOver ){
	
			if(frameTick == 11){
				resetStage();
			}
			if(frameTick==34){
				roundOver = false;
			}
			frameTick ++;
			
			return;
		}
		
		if(!GameScreen.easyMode){
			switch(GameScreen.screenId){
				case 22:
				// In normal mode, the boss phase begins after 120 elapsed seconds and stops new
				// enemies from spawning.
				if(GameScreen2.elapsedSeconds >= 120 && !bossActive){
					bossActive = true;
				}
				// The boss enters once every enemy, bomber and ship is gone
				if(bossActive && bossShot == null){
					boolean enemyLeft = false;
					for(int i = 0; i < enemies.length; i ++){
						if(enemies[i] != null){
							enemyLeft = true;
							break;
						}
					}
					if(!enemyLeft && !spreadActive){
						boolean shipLeft = false;
						for(int i = 0; i < shipAlive.length; i ++){
							if(shipAlive[i]){
								shipLeft = true;
								break;
							}
						}
						if(!shipLeft){
							// The boss enters from (120, -80) in state 12.
							bossShot = new Actor(17, 120, -80, 0);
							bossShot.setState(12);
						}
					}
				}
				break;
			}
		}
		
		switch(GameScreen.screenId){
			case 22:
			{
			offsetY = 0;
			// Takes the key pressed this frame, falling back to any held action key among 4, 2, 8
			// and 6.
			if((GameScreen2.pressedKey = GameCanvas.pressedId) == GameScreen.NONE){
				if(GameScreen.isActionKey(52)){
					GameScreen2.pressedKey = 52;
				}else if(GameScreen.isActionKey(50)){
					GameScreen2.pressedKey = 50;
				}else if(GameScreen.isActionKey(56)){
					GameScreen2.pressedKey = 56;
				}else if(GameScreen.isActionKey(54)){
					GameScreen2.pressedKey = 54;
				}
			}
			// Movement per frame: 6 px left or right, 12 px down and 4 px up. Up also sets offsetY
			// so shots keep their distance.
			switch(GameScreen2.pressedKey){
				case -4:
				case 54:
				player.x += 6;
				break;
				
				case -3:
				case 52:
				player.x -= 6;
				break;
				
				case -2:
				case 56:
				player.y += 12;
				break;
				
				case -1:
				case 50:
				case 116:
				offsetY = -4;
				player.y -= 4;
				break;
			}
			// The player stays within 0..240 by 0..320.
			player.x = GameScreen2.clamp(0, 240, player.x);
			player.y = GameScreen2.clamp(0, 320, player.y);
			
			// Snapshots projectile y before the second block below moves them, so the later sweep
			// knows each shot's start point.
			for(int i = 0; i < dropBlocks.length; i ++){
				savedDropY[i] = dropBlocks[i].y;
			}
			for(int i = 0; i < leftShields.length; i ++){}
			
			// Formation of ships flying in a line
			if(!roundOver){
				waveAliveCount = 0;
				// The lead ship advances by MathUtil's offsets for shipAngle at length 6.
				shipX[0] += MathUtil.offsetX(shipAngle, 6);
				shipY[0] += MathUtil.offsetY(shipAngle, 6);
				// Followers trail the lead: ship i sits i times the x offset of an 18 px step
				// behind it and 20 px higher per place, so ship 4 is 80 px above the lead.
				for(int i = 1; i < shipY.length; i ++){
					shipX[i] = shipX[0] - i * MathUtil.offsetX(shipAngle, 18);
					shipY[i] = shipY[0] - i * 20;
				}
				// Ship 2, the middle of five, triggers a volley when it passes x 114..126. Every
				// live ship then fires once, and the check on shotAlive[2] stops a repeat while
				// that volley is out.
				if(GameScreen2.inRange(114, 126, shipX[2]) && shipAlive[2] && !shotAlive[2]){
					for(int i = 0; i < shipY.length; i ++){
						if(shipAlive[i]){
							shotAlive[i] = true;
							shotX[i] = shipX[i];
							shotY[i] = shipY[i];
							// Each shot aims at the point 30 px above the player and then moves 9
							// px per frame along that fixed heading.
							shotAngles[i] = MathUtil.angleTo(player.x - shotX[i], player.y - shipY[i] - 30);
						}
					}
				}
				for(int i = 0; i < shipY.length; i ++){
					if(shotAlive[i]){
						shotX[i] += MathUtil.offsetX(shotAngles[i], 9);
						shotY[i] += MathUtil.offsetY(shotAngles[i], 9);
						shotBoxes[i].setPosition(shotX[i] - 9, shotY[i] - 6);
					}
				}
				// Followers start above y 0, outside infoRect, so only the lead's exit is checked
				// while it lives, and the wave counts as 5. Once the lead is gone, each follower
				// dies on leaving and the rest are counted.
				if(!GameScreen2.infoRect.contains(shipX[0], shipY[0])){
					shipAlive[0] = false;
				}
				if(!shipAlive[0]){
					for(int i = 0; i < shipY.length; i ++){
						if(shipAlive[i]){
							if(!GameScreen2.infoRect.contains(shipX[i], shipY[i])){
								shipAlive[i] = false;
							}else{
								waveAliveCount ++;
							}
						}
					}
				}else{
					waveAliveCount = 5;
				}
				for(int i = 0; i < shipY.length; i ++){
					if(shotAlive[i]){
						if(GameScreen2.infoRect.contains(shotX[i], shotY[i])){
							shotAlive[i] = true;
							waveAliveCount ++;
						}else{
							shotAlive[i] = false;
						}
					}
				}
				if(waveAliveCount <= 0){
					shipTimer ++;
					// A new wave needs the wait to exceed maxTimer and either no boss phase or a
					// boss that has finished entering. It enters from a random side, from the left
					// at 30..60 degrees or from the right at 120..150.
					if(shipTimer > maxTimer && (!bossActive || bossShot != null && bossShot.state != 12)){
						if(GameScreen2.randomChance(2)){
							shipAngle = GameCanvas.randomInt(30, 60);
							shipX[0] = GameCanvas.randomInt(-30, 30);
							shipY[0] = 0;
						}else{
							shipAngle = GameCanvas.randomInt(120, 150);
							shipX[0] = GameCanvas.randomInt(210, 270);
							shipY[0] = 0;
						}
						shipAlive[0] = true;
						shotAlive[0] = false;
						for(int i = 1; i < shipY.length; i ++){
							shipX[i] = shipX[0] - i * MathUtil.offsetX(shipAngle, 18);
							shipY[i] = shipY[0] - i * 20;
							shipAlive[i] = true;
							shotAlive[i] = false;
						}
					}
				}
			}
			
			// Bomber dropping a spread of bullets
			if(!roundOver){
				spreadLive = 0;
				// Mode 1 moves each bullet along its own fan heading, and mode 2 moves all four
				// along the shared aim.
				switch(spreadMode){
					case 1:
					for(int i = 0; i < spreadAlive.length; i ++){
						if(spreadAlive[i]){
							spreadX[i] += MathUtil.offsetX(spreadAngles[i], spreadStep);
							spreadY[i] += MathUtil.offsetY(spreadAngles[i], spreadStep);
							if(!GameScreen2.infoRect.contains(spreadX[i], spreadY[i])){
								spreadAlive[i] = false;
							}else{
								spreadLive ++;
							}
						}
					}
					break;
					
					case 2:
					for(int i = 0; i < spreadAlive.length; i ++){
						if(spreadAlive[i]){
							spreadX[i] += MathUtil.offsetX(spreadAngle, spreadStep);
							spreadY[i] += MathUtil.offsetY(spreadAngle, spreadStep);
							if(!GameScreen2.infoRect.contains(spreadX[i], spreadY[i])){
								spreadAlive[i] = false;
							}else{
								spreadLive ++;
							}
						}
					}
					break;
				}
				if(spreadActive){
					// The bomber descends until it passes y 100, then fires again only when its
					// last volley is fully gone.
					if(dropY <= 100){
						dropY += 8;
					}else if(spreadLive <= 0){
						switch(spreadMode){
							case 1:
							for(int i = 0; i < spreadAlive.length; i ++){
								spreadAlive[i] = true;
								spreadX[i] = dropX;
								spreadY[i] = dropY;
							}
							break;
							
							case 2:
							for(int i = 0; i < spreadAlive.length; i ++){
								spreadAlive[i] = true;
								// Mode 2 aims at the point 30 px above the player and lines the
								// bullets up 15 px apart along the aim, starting at the bomber.
								spreadAngle = MathUtil.angleTo(player.x - dropX, player.y - dropY - 30);
								spreadX[i] = dropX + MathUtil.offsetX(spreadAngle, 15) * i;
								spreadY[i] = dropY + MathUtil.offsetY(spreadAngle, 15) * i;
							}
							break;
						}
					}
					dropBox.setPosition(dropX - 9, dropY - 6);
				}else if(spreadLive <= 0){
					// With no bomber and no bullets left, a new bomber appears after maxTimer
					// frames at a random x in 30..210, with the same boss condition as the ship
					// wave.
					dropTimer ++;
					if(dropTimer > maxTimer){
						if(!bossActive || bossShot != null && bossShot.state != 12){
							spreadMode = GameScreen2.randomChance(2) ? 1 : 2;
							spreadActive = true;
							dropX = GameCanvas.randomInt(30, 210);
							dropY = 0;
							for(int i = 0; i < spreadAlive.length; i ++){
								spreadAlive[i] = false;
							}
							dropBox.setPosition(dropX - 9, dropY - 6);
							dropTimer = 0;
							dropBox.setPosition(dropX - 9, dropY - 6);
						}
					}else{
						dropBox.setPosition(dropX - 9, dropY - 6);
					}
				}else{
					dropBox.setPosition(dropX - 9, dropY - 6);
				}
			}
			// The spawn wait shrinks by 10 frames every 30 seconds. At 75 seconds it is 40 - 2 *
			// 10 = 20.
			maxTimer = 40 - GameScreen2.elapsedSeconds / 30 * 10;
			GameScreen2.updateElapsed();
			break;
			}
		}
		
		switch(GameScreen.screenId){
			case 22:
			{
			for(int i = 0; i < dropBlocks.length; i ++){
				if(dropBlocks[i].y > -30){
					// Shots climb 8 px per frame, or 12 on frames where the player moves up.
					dropBlocks[i].y = dropBlocks[i].y - 8 + offsetY;
				}
			}
			// Launched shields and pods fall 8 px per frame until they pass 350, where they count
			// as parked.
			for(int i = 0; i < leftShields.length; i ++){
				if(leftShields[i].y < 350){
					leftShields[i].y += 8;
				}
			}
			for(int i = 0; i < rightShields.length; i ++){
				if(rightShields[i].y < 350){
					rightShields[i].y += 8;
				}
			}
			for(int i = 0; i < leftPods.length; i ++){
				if(leftPods[i].y < 350){
					leftPods[i].y += 8;
				}
				if(rightPods[i].y < 350){
					rightPods[i].y += 8;
				}
			}
			if(!roundOver && GameScreen.screenId == 22){
				if(bossShot != null){
					switch(bossShot.state){
						// The swing angle bounces between 0 and 180 in steps of 3.
						case 2:
						bossAngle += bossMoveUp ? 3 : -3;
						if(bossAngle >= 180){
							bossAngle = 180;
							bossMoveUp = false;
						}
						if(bossAngle <= 0){
							bossAngle = 0;
							bossMoveUp = true;
						}
						// The boss swings on an arc: x = 120 plus MathUtil's x offset at radius
						// 100, and y = 30 plus the y offset at radius bossTopY - 30. Entering from
						// -80 in steps of 6, the boss stops at 82, giving a radius of 52.
						bossShot.posX = MathUtil.offsetX(bossAngle, 100) + 120;
						bossShot.posY = MathUtil.offsetY(bossAngle, bossTopY - 30) + 30;
						// The boss fires as soon as the last pod pair (index 2) is parked. The
						// loop continues down the parked pairs but only repeats the same state
						// change.
						for(int i = leftPods.length - 1; i >= 0 && (leftPods[i].y >= 340 && rightPods[i].y >= 340); i --){
							bossShot.setState(3);
						}
						break;
						
						case 3:
						// Releases pods every 3 frames, alternating left (x - 15) and right (x +
						// 3), from frame 1 to 16, then returns to swinging after frame 19.
						if(bossShot.stateTime == 1){
							leftPods[0].x = bossShot.posX - 15;
							leftPods[0].y = bossShot.posY;
						}
						if(bossShot.stateTime == 4){
							rightPods[0].x = bossShot.posX + 3;
							rightPods[0].y = bossShot.posY;
						}
						if(bossShot.stateTime == 7){
							leftPods[1].x = bossShot.posX - 15;
							leftPods[1].y = bossShot.posY;
						}
						if(bossShot.stateTime == 10){
							rightPods[1].x = bossShot.posX + 3;
							rightPods[1].y = bossShot.posY;
						}
						if(bossShot.stateTime == 13){
							leftPods[2].x = bossShot.posX - 15;
							leftPods[2].y = bossShot.posY;
						}
						if(bossShot.stateTime == 16){
							rightPods[2].x = bossShot.posX + 3;
							rightPods[2].y = bossShot.posY;
						}
						if(bossShot.stateTime > 19){
							bossShot.setState(2);
						}
						break;
						
						case 4:
						if(bossShot.stateTime >= 10){
							bossShot.setState(2);
						}
						break;
						
						// Entry: the boss descends 6 px per frame and records where it stops for
						// the swing radius.
						case 12:
						bossShot.posY += 6;
						if(bossShot.posY >= 80){
							bossTopY = bossShot.posY;
							bossShot.setState(2);
						}
						break;
					}
					bossShot.updateSprite();
					bossShot.updateOffsets();
					bossShot.updateScreen();
					bossShot.updateHitBox();
				}
				
				for(int i = 0 ; i < enemies.length; i ++){
					if(enemies[i] == null){
						if(!bossActive){
							// An empty slot fills only when randomInt(1, 4) returns 4. Kind 13
							// becomes possible after 10 seconds, chosen by randomChance(5), and
							// before that only kind 14 appears.
							if(GameCanvas.randomInt(1, 4) != 4){
								continue;
							}
							if(GameScreen2.elapsedSeconds >= 10){
								enemies[i] = new Actor(GameScreen2.randomChance(5) ? 13 : 14, 100, -50, 0);
							}else{
								enemies[i] = new Actor(14, 100, -50, 0);
							}
							
							enemyDelays[i] = 0;
							
							// The newcomer is placed at least 30 px from the other enemy, on the
							// side with more room: left of an enemy past x 120, otherwise right of
							// it.
							for(int j = 0; j < enemies.length; j ++){
								if(enemies[j] != null && j != i){
									if(enemies[j].posX > 120){
										enemies[i].posX = GameCanvas.randomInt(30, enemies[j].posX - 30);
									}else{
										enemies[i].posX = GameCanvas.randomInt(enemies[j].posX+ 30, 210);
									}
								}
							}
							enemies[i].setState(12);
						}else if(bossShot != null && bossShot.state == 12){
							break;
						}
						
						if(enemies[i] == null){
							continue;
						}
					}
					
					switch(enemies[i].state){
						case 2:
						switch(enemies[i].kind){
							case 13:
							// After 100 frames an enemy leaves toward the nearer side: state 25
							// moves right and state 24 moves left, 6 px per frame.
							if(enemyDelays[i] > 100){
								enemies[i].setState(enemies[i].posX > 120 ? 25 : 24);
								break;
							}
							// Kind 13 tracks the player horizontally at 3 px per frame.
							if(enemies[i].posX < player.x)
								enemies[i].posX += 3;
							else
								enemies[i].posX -= 3;
							// An enemy fires again only when both of its shields have come back to
							// parked.
							if(leftShields[i].y >= 350 && rightShields[i].y >= 350)
								enemies[i].setState(3);
							break;
							
							case 14:
							if(enemyDelays[i] > 100){
								enemies[i].setState(enemies[i].posX > 120 ? 25 : 24);
								break;
							}
							if(leftShields[i].y >= 350 && rightShields[i].y >= 350)
								enemies[i].setState(3);
							break;
							
							case 17:
							if(enemyDelays[i] > 100){
								enemies[i].setState(enemies[i].posX > 120 ? 25 : 24);
								break;
							}
							if(leftShields[i].y >= 350 && rightShields[i].y >= 350)
								enemies[i].setState(3);
							break;
						}
						break;

						case 3:
						switch(enemies[i].kind){
							// Kinds 13 and 14 drop both shields on the first firing frame, at x -
							// 12 and x, then return to state 2 after 12 or 6 frames.
							case 13:
							if(enemies[i].stateTime > 12){
								enemies[i].setState(2);
							}
							if(enemies[i].stateTime == 1){
								leftShields[i].x = enemies[i].posX - 12;
								rightShields[i].x = enemies[i].posX;
								leftShields[i].y = enemies[i].posY;
								rightShields[i].y = enemies[i].posY;
							}
							break;
							
							case 14:
							if(enemies[i].stateTime > 6){
								enemies[i].setState(2);
							}
							if(enemies[i].stateTime == 1){
								leftShields[i].x = enemies[i].posX - 12;
								rightShields[i].x = enemies[i].posX;
								leftShields[i].y = enemies[i].posY;
								rightShields[i].y = enemies[i].posY;
							}
							break;
							
							case 17:
							if(enemies[i].stateTime > 12){
								enemies[i].setState(2);
							}
							if(enemies[i].stateTime == 1){
								// Kind 17 drops the left shield at frame 1 and the right one at
								// frame 7.
								leftShields[i].x = enemies[i].posX - 15;
								leftShields[i].y = enemies[i].posY;
							}
							if(enemies[i].stateTime  == 7){
								rightShields[i].x =	enemies[i].posX + 3;
								rightShields[i].y =	enemies[i].posY;
							}
							break;
						}
						break;
						
						case 4:
						// State 4 is the hit reaction. After 10 frames, a dead enemy is removed
						// and scored, with kind 13 first leaving a pickup 22 px left and 14 px
						// above it. A survivor returns to state 2.
						if(enemies[i].stateTime >= 10){
							if(enemies[i].health <= 0){
								if(enemies[i].kind == 13){
									int bx = enemies[i].posX - 22;
									int by = enemies[i].posY - 14;
									for(int j = 0; j < bulletState.length; j ++){
										if(bulletState[j] <= 0){
											bulletX[j] = bx;
											bulletY[j] = by;
											bulletState[j] = 1;
											bulletBoxes[j] = new Rect(bulletX[j], bulletY[j], 14, 14);
											break;
										}
									}
								}
								enemies[i] = null;
								GameScreen2.addScore();
								break;
							}
							enemies[i].setState(2);
						}
						break;
						
						case 12:
						// Enemies enter from y -50 at 6 px per frame and stop at 82.
						enemies[i].posY += 6;
						if(enemies[i].posY >= 80){
							enemies[i].setState(2);
						}
						break;
						
						case 24:
						enemies[i].posX  -= 6;
						break;
						
						case 25:
						enemies[i].posX  += 6;
						break;
					}
				
					if(enemies[i] != null){
						enemies[i].updateSprite();
						enemies[i].updateOffsets();
						enemies[i].updateScreen();
						enemies[i].updateHitBox();
					
						enemyDelays[i] ++;
						// An enemy outside x -30..270 is removed and its slot timer cleared.
						if(!GameScreen2.inRange(-30, 270, enemies[i].posX)){
							enemies[i] = null;
							enemyDelays[i] = 0;
						}
					}
				}
			}
			
			// Bouncing pickups left behind by destroyed enemies
			for(int i = 0; i < bulletState.length; i ++){
				if(bulletState[i] > 0){
					if(bulletPhase[i] == 0){
						bulletY[i] += 4;
					}
					if(bulletPhase[i] == 1){
						bulletY[i] -= bulletTimers[i];
						bulletTimers[i] --;
						if(bulletTimers[i] <= 0){
							bulletPhase[i] = 0;
							bulletTimers[i] = 10;
						}
					}
					// Reaching y 306 starts the bounce. Each bounce rises 55 px and then falls
					// back.
					if(bulletY[i] >= 306){
						bulletPhase[i] = 1;
					}
					bulletBoxes[i].setPosition(bulletX[i], bulletY[i]);
					// Collecting a pickup speeds up auto-fire by 4 frames, from 16 down to a floor
					// of 4.
					if(Rect.intersects(player.bodyBox, bulletBoxes[i]) && bulletState[i] == 1){
						bulletState[i] = 0;
						fireInterval -= 4;
						if(fireInterval < 4){
							fireInterval = 4;
						}
					}
				}
			}
			break;
			}
		}
		
		player.tick();
		player.updateBoxes();
		
		switch(GameScreen.screenId){
			case 22:
			{
			for(int i = 0; i < leftShields.length; i ++){}
			// Shields damage even when the player is already hurt this frame. Each one hit is
			// parked.
			for(int i = 0; i < leftShields.length; i ++){
				if(leftShields[i].y < 350 && Rect.intersects(player.bodyBox, leftShields[i])){
					GameScreen2.spawnEffect(leftShields[i].x + 10, leftShields[i].y + 35);
					leftShields[i].y = 350;
					player.hurt = true;
					player.health --;
				}
			}
			for(int i = 0; i < rightShields.length; i ++){
				if(rightShields[i].y < 350 && Rect.intersects(player.bodyBox, rightShields[i])){
					GameScreen2.spawnEffect(rightShields[i].x + 10, rightShields[i].y + 25);
					rightShields[i].y = 350;
					player.hurt = true;
					player.health --;
				}
			}
			// Replays each shot's climb in eight even steps from its saved y. For example, 200 to
			// 188 gives 199, 197, 196, 194, 193, 191, 190 and 188, so thin targets cannot be
			// skipped. The first step that hits anything ends the shot.
			for(int i = 0; i < dropBlocks.length; i ++){
				if(dropBlocks[i].y > -30){
					int startY = savedDropY[i];
					int endY = dropBlocks[i].y;
					// Step the shot through its travel so it cannot pass through targets
					for(int s = 0; s < 8; s ++){
						dropBlocks[i].y = startY + (endY - startY) * (s + 1) / 8;
						for(int k = 0; k < enemies.length; k ++){
							// Enemies already in state 4 cannot be hit again until they recover.
							if(enemies[k] != null && enemies[k].state != 4 && Rect.intersects(dropBlocks[i], enemies[k].hitBox)){
								dropHit[i] = true;
								GameScreen2.spawnEffect(enemies[k].screenX, enemies[k].screenY);
								enemies[k].setState(4);
								enemies[k].health --;
								break;
							}
						}
						for(int k = 0; k < shipAlive.length; k ++){
							if(shipAlive[k]){
								// The shared box is moved onto the ship before the test.
								shotBoxes[k].setPosition(shipX[k] - 9, shipY[k] - 6);
								if(Rect.intersects(dropBlocks[i], shotBoxes[k])){
									dropHit[i] = true;
									GameScreen2.spawnEffect(shipX[k], shipY[k]);
									shipAlive[k] = false;
									GameScreen2.addScore();
									break;
								}
							}
						}
						// Hitting the bomber removes it and scores.
						if(Rect.intersects(dropBlocks[i], dropBox) && spreadActive){
							dropHit[i] = true;
							GameScreen2.spawnEffect(dropX, dropY);
							spreadActive = false;
							GameScreen2.addScore();
						}
						if(bossShot != null && Rect.intersects(dropBlocks[i], bossShot.hitBox)){
							dropHit[i] = true;
							GameScreen2.spawnEffect(bossShot.screenX, bossShot.screenY);
							bossShot.health --;
						}
						if(dropHit[i]){
							dropBlocks[i].y = -30;
							break;
						}
					}
				}
			}
			// Ship shots, ship bodies and bomber bullets are checked in turn, and each group is
			// only checked if the player is not already hurt. At most one of them costs health per
			// frame.
			if(!player.hurt){
				for(int i = 0; i < shipAlive.length; i ++){
					if(shotAlive[i] && player.bodyBox.contains(shotX[i], shotY[i])){
						player.hurt = true;
						player.health --;
						shotAlive[i] = false;
						break;
					}
				}
				if(!player.hurt){
					for(int i = 0; i < shipAlive.length; i ++){
						if(shipAlive[i] && Rect.intersects(player.bodyBox, shotBoxes[i])){
							GameScreen2.spawnEffect(shipX[i], shipY[i]);
							shipAlive[i] = false;
							player.hurt = true;
							player.health --;
							break;
						}
					}
					if(!player.hurt){
						for(int i = 0; i < spreadX.length; i ++){
							if(spreadAlive[i] && player.bodyBox.contains(spreadX[i], spreadY[i])){
								spreadAlive[i] = false;
								player.hurt = true;
								player.health --;
								break;
							}
						}
					}
				}
			}
			for(int i = 0; i < leftPods.length && !player.hurt; i ++){
				if(Rect.intersects(player.bodyBox, leftPods[i])){
					player.health --;
					player.hurt = true;
					GameScreen2.spawnEffect(leftPods[i].x, leftPods[i].y);
					break;
				}
				if(Rect.intersects(player.bodyBox, rightPods[i])){
					GameScreen2.spawnEffect(rightPods[i].x, rightPods[i].y);
					player.hurt = true;
					player.health --;
					break;
				}
			}
			break;
			}
		}
			
		switch(player.state){
			case 27:
			// Auto-fire: a shot launches on frame 1 of state 27, and the state restarts once it
			// has run longer than fireInterval frames.
			if(player.stateFrame == 1){
				for(int i = 0 ; i < dropBlocks.length; i ++){
					if(dropBlocks[i].y <= -30){
						dropBlocks[i].y = player.y - 50;
						dropBlocks[i].x = player.x;
						dropHit[i] = false;
						break;
					}
				}
			}
			if(player.stateFrame > fireInterval){
				
				player.setState(27);
			}
			break;
		}
		if(!scrolling){
			// On screen 26, the layers stop scrolling during the boss phase.
			if(GameScreen.screenId != 26 || !bossActive){
				if(topActive){
					topPlatform.originY += scrollSpeed;
				}
				
				if(bottomActive	){
					bottomPlatform.originY += scrollSpeed;
				}
				
				if(topActive && topPlatform.originY >= 0 && !bottomActive){
					bottomActive = true;
					bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
				}
				
				if(bottomActive && bottomPlatform.originY >= 0 && !topActive){
					topActive = true;
					topPlatform.originY = bottomPlatform.originY - topPlatform.height;
				}
				
				// Each layer that leaves past y 320 is counted in scrollCount.
				if(topPlatform.originY > 320 && topActive){
					scrollCount ++;
					topActive = false;
				}
				
				if(bottomPlatform.originY > 320 && bottomActive){
					scrollCount ++;
					bottomActive = false;
				}
			}
		}else{
			
				if(scrollState == 1){
					if(topActive){
						topPlatform.originY -= scrollStep;
					}
					if(bottomActive){
						bottomPlatform.originY -= scrollStep;
					}
					if(scrollState == 2){
						GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY);
					}
				
					// When reverse scrolling reveals the bottom edge of the active layer, the
					// other layer is brought in at the bottom and one is taken off scrollCount.
					if(topActive && topPlatform.originY + topPlatform.height <= 320 && !bottomActive){
						scrollCount --;
						bottomActive = true;
						bottomPlatform.originY = 320-scrollStep;
					}
					if(bottomActive && bottomPlatform.originY + bottomPlatform.height <= 320 && !topActive){
						scrollCount --;
						topActive = true;
						topPlatform.originY = 320;
					}
					
					if(topPlatform.originY > 320){
						topActive = false;
					}
					
					if(bottomPlatform.originY > 320){
						bottomActive = false;
					}
				}
		}
		
		// The screen 22 boss dies through state 14. Seven frames later the stage clears, and the
		// coin count rises to 3 if it is lower and below 10.
		if(GameScreen.screenId == 22 && bossShot != null && bossShot.health <= 0){
			if(bossShot.state != 14){
				bossShot.setState(14);
			}else
			if(bossShot.stateTime > 7){
				bossShot = null;
				stageClear = true;
				frameTick = 0;
				if(GameScreen.coins < 10 && GameScreen.coins < GameScreen.screenId - 20 + 1){
				
					GameScreen.coins= GameScreen.screenId - 20 + 1;
					GameScreen.saveCoins();
				}
			}
		}
		
		// Runs screen 26's tile logic. On other screens it only ticks hitCooldown.
		updateBlocks();
		
		frameTick ++;
		if(frameTick > 1000){
			frameTick = 0;
		}
	
		checkPlayerDeath();
    }

    /**
     * Screen 26 tile handling. While climbing, it looks for a gap to finish the climb at.
     * Otherwise it applies the tile under the player, with the same effects as screen 23. The
     * whole check is skipped while the player is in state 34.
     */
    private void updateBlocks() {

        switch (GameScreen.screenId) {
        default:
            break;

        case 26:
            if (player.state != 34) {
                if (scrolling) {
                    if (scrollState == 1) {
                        if (GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)) {
                            for (int i = 0; i < gapPositions.length; i++)
                                if (i % 2 != 0 && Math.abs(gapPositions[i] + topPlatform.originY - player.y) <= 19) {
                                    scrollState = 2;
                                    topPlatform.originY = player.y - gapPositions[i] - 13;
                                    if (bottomActive)
                                        bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
                                    // This keeps viewport.y = topPlatform.originY - 640, the
                                    // inverse of the rule used in update.
                                    GameScreen2.viewport.y = topPlatform.originY - 640;
                                    column = gapPositions[i - 1] / 40;
                                    player.setState(31);
                                    player.x = column * 40 + 20;
                                    stateTimer = 0;
                                    break;
                                }

                        }
                        // On screen 26, the bottom layer is only checked in easy mode.
                        if (GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY) && (GameScreen.screenId != 26 || GameScreen.easyMode))
                            for (int i = 0; i < gapPositions.length; i++)
                                if (i % 2 != 0 && Math.abs(gapPositions[i] + bottomPlatform.originY - player.y) <= 19) {
                                    scrollState = 2;
                                    bottomPlatform.originY = player.y - gapPositions[i] - 13;
                                    if (topActive)
                                        topPlatform.originY = bottomPlatform.originY - topPlatform.height;
                                    column = gapPositions[i - 1] / 40;
                                    player.setState(31);
                                    player.x = column * 40 + 20;
                                    stateTimer = 0;
                                    break;
                                }

                    }
                    // During a climb, the tile checks below are skipped.
                    break;
                }
                if (GameScreen2.inRange(topPlatform.originY, topPlatform.originY + topPlatform.height, player.screenY)) {
                    blockValue = player.screenY - topPlatform.originY;
                    if (blockValue > 0 && blockValue < topPlatform.height) {
                        switch (tileAt(topPlatform, player.x, blockValue)) {
                        case 3:
                            player.health = 0;
                            break;

                        case 5:
                            if (hitCooldown == 0) {
                                player.health--;
                                hitCooldown = 1;
                            }
                            break;

                        case 6:
                            if (player.state != 31) {
                                player.setState(31);
                                for (int i = 0; i < gapPositions.length; i++)
                                    if (i % 2 != 0 && Math.abs(gapPositions[i] + topPlatform.originY - player.y) < 50) {
                                        if (!GameScreen.easyMode) {
                                            // On this screen, the gap row is placed 8 px above the
                                            // player.
                                            topPlatform.originY = -gapPositions[i] + player.screenY - 8;
                                            GameScreen2.viewport.y = topPlatform.originY - 640;
                                        } else {
                                            topPlatform.originY = -gapPositions[i] + player.screenY - 8;
                                        }
                                        break;
                                    }

                                scrolling = true;
                            }
                            break;
                        }
                    }
                }
                if (GameScreen2.inRange(bottomPlatform.originY, bottomPlatform.originY + bottomPlatform.height, player.screenY) && (GameScreen.screenId != 26 || GameScreen.easyMode)) {
                    if (!bossActive) {
                        blockValue = player.screenY - bottomPlatform.originY;
                    } else {
                        blockValue = 0;
                    }
                    if (blockValue > 0 && blockValue < topPlatform.height) {
                	    switch (tileAt(bottomPlatform, player.x, blockValue)) {
                        case 3: 
                            player.health = 0;
                            break;

                        case 5:
                            if (hitCooldown == 0) {
                                player.health--;
                                hitCooldown = 1;
                            }
                            break;

                        case 6: 
                            if (player.state != 31) {
                                player.setState(31);
                                for (int i = 0; i < gapPositions.length; i++)
                                    if (i % 2 != 0 && Math.abs(gapPositions[i] + bottomPlatform.originY - player.y) < 50) {
                                        if (!GameScreen.easyMode) {
                                            bottomPlatform.originY = -gapPositions[i] + player.screenY - 8;
                                            GameScreen2.viewport.y = topPlatform.originY - 640;
                                        } else {
                                            bottomPlatform.originY = -gapPositions[i] + player.screenY - 8;
                                        }
                                        break;
                                    }

                                scrolling = true;
                            }
                            loadCounter += 15;
                            break;
                        }
                    }
                }
            }
            break;
        }
        if (hitCooldown > 1)
            hitCooldown = 0;
        if (hitCooldown == 1)
            hitCooldown++;
    }

    /**
     * Puts the current screen back to the start of a round after a death. It restores the player's
     * lane, state and 10 health and parks every hazard and projectile.
     */
    private void resetStage() {
        GameScreen2.timerStarted = false;
        switch (GameScreen.screenId) {
        case 22: 
            player.setPosition(120, 310);
            player.setState(18);
            player.health = 10;
            for (int i = 0; i < dropBlocks.length; i++)
                dropBlocks[i].setPosition(0, -30);

            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = null;
                enemyDelays[i] = 0;
            }

            for (int i = 0; i < leftShields.length; i++) {
                leftShields[i].y = 350;
                rightShields[i].y = 350;
            }

            for (int i = 0; i < shipAlive.length; i++) {
                shipAlive[i] = false;
                shotAlive[i] = false;
            }

            for (int i = 0; i < spreadY.length; i++)
                spreadY[i] = 350;

            for (int i = 0; i < bulletState.length; i++) {
                bulletState[i] = 0;
                bulletY[i] = 0;
                bulletPhase[i] = 0;
                bulletTimers[i] = 10;
            }

            for (int i = 0; i < leftPods.length; i++) {
                leftPods[i].y = 350;
                rightPods[i].y = 350;
            }

            bossAngle = 90;
            bossShot = null;
            spreadActive = false;
            maxTimer = 40;
            // Resetting elapsedSeconds also restarts the boss countdown and the spawn-wait
            // schedule.
            GameScreen2.elapsedSeconds = 0;
            fireInterval = 16;
            bossActive = false;
            player.hurt = false;
            player.flashTimer = 0;
            break;

        case 23: 
            column = 2;
            player.x = column * 40 + 20;
            player.setState(32);
            player.health = 10;
            // Screen 23 returns to the bottom of its viewport, with layers stacked from y 320.
            GameScreen2.viewport.y = -GameScreen2.viewport.height + 320;
            topPlatform.originY = -topPlatform.height + 320;
            bottomPlatform.originY = 320;
            scrollCount = 0;
            GameScreen2.viewport.y = -GameScreen2.viewport.height + 320;
            return;

        case 26: 
            column = 2;
            player.x = column * 40 + 20;
            player.setState(20);
            player.health = 10;
            for (int i = 0; i < dropAnchorY.length; i++)
                dropAnchorY[i] = -30;

            ball.y = 350;
            // A death during the boss fight returns screen 26 to the climb with a fresh enemy
            // line-up.
            if (bossActive) {
                bossActive = false;
                hitVisible = false;
                initEnemies();
            }
            for (int i = 0; i < dropBlocks.length; i++)
                dropBlocks[i].y = -30;

            ball.y = 350;
            GameScreen2.viewport.y = -GameScreen2.viewport.height + 320;
            scrollCount = 0;
            // The layers are derived from the restored viewport the same way update derives them.
            topPlatform.originY = GameScreen2.viewport.y + 640;
            bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
            topRect.setPosition(topPlatform.originX, topPlatform.originY);
            bottomRect.setPosition(bottomPlatform.originX, bottomPlatform.originY); 
            return;
        }
    }

    /**
     * Draws ladderLayer at a platform's origin on screens 23 and 26. With the flag set, it draws
     * the full layer plus animated layers: 30 and 31 alternating, 23..26 cycling and 27..29
     * cycling, each step lasting 2 frames. Without the flag, it draws only layers 21 and 22,
     * alternating every 4 frames.
     */
    private void drawMarker(boolean flag, int x, int y) {
        
	        switch (GameScreen.screenId) {
	        case 23: 
	            if (ladderLayer != null && 
	             (GameScreen.screenId != 26 || !paused)) {
	                ladderLayer.originX = x;
	                ladderLayer.originY = y;
	                ladderLayer.updateVisibility();
	                if (flag) {
	                    ladderLayer.draw();
	                    ladderLayer.drawLayer(frameTick / 2 % 2 == 0 ? 30 : 31);
	                    ladderLayer.drawLayer(frameTick / 2 % 4 + 23);
	                    ladderLayer.drawLayer(frameTick / 2 % 3 + 27);
	                } else {
	                    ladderLayer.drawLayer(frameTick / 4 % 2 == 0 ? 21 : 22);
	                }
	            }
	            break;

	        case 26: 
	            if (ladderLayer != null) {
	                ladderLayer.originX = x;
	                ladderLayer.originY = y;
	                ladderLayer.updateVisibility();
	                if (flag) {
	                    ladderLayer.draw();
	                    ladderLayer.drawLayer(frameTick / 2 % 2 == 0 ? 30 : 31);
	                    ladderLayer.drawLayer(frameTick / 2 % 4 + 23);
	                    ladderLayer.drawLayer(frameTick / 2 % 3 + 27);
	                } else {
	                    ladderLayer.drawLayer(frameTick / 4 % 2 == 0 ? 21 : 22);
	                }
	            }
	            break;
        }
    }

    /**
     * Draws the frame in layers: platforms and markers, screen objects, the player, the running
     * cutscene, then the shared effects, score, stats bar and banners. During cutscenes it also
     * changes game state.
     */
    protected final void render(Graphics graphics) {
        if (GameScreen2.infoRect == null)
            GameScreen2.infoRect = new Rect(0, 0, 240, 320);
        // The top layer and its marker draw only while active, but the bottom layer always draws.
        if (topActive) {
            topPlatform.draw();
            if (GameScreen.screenId == 23) {
				int markerX = topPlatform.originX;
				int markerY = topPlatform.originY;
            }
            drawMarker(true, topPlatform.originX, topPlatform.originY);
        }
		bottomPlatform.draw();
		
        switch (GameScreen.screenId) {
        default:
            break;

		case 22: {
				// Anchor 20 is the Graphics TOP|LEFT.
				GameCanvas.gfx.drawImage(GameScreen2.miscSheet.getRawImage(37), driftAX, driftAY, 20);
				GameCanvas.gfx.drawImage(GameScreen2.miscSheet.getRawImage(36), driftBX, driftBY, 20);
	
				if(!paused){
					// Drift images fall 3 and 2 px per frame and respawn at a random x above the
					// screen once past y 370.
					driftAY += 3;
					driftBY += 2;
				}
				
				if(driftAY > 370){
					driftAY = GameCanvas.randomInt(-20, -50);
					driftAX = GameCanvas.randomInt(0, 240);
				}
				
				if(driftBY > 370){
					driftBX = GameCanvas.randomInt(0, 240);
					driftBY = GameCanvas.randomInt(-30, -60);
				}
			}
			break;

        case 23: {
            
            drawMarker(true, bottomPlatform.originX, bottomPlatform.originY);
            }
            break;

        case 26:
            if (GameScreen.easyMode)
                drawMarker(true, bottomPlatform.originX, bottomPlatform.originY);
            break;
		}

        switch (GameScreen.screenId) {
        default:
            break;
		
        case 22:
            // During the first cutscene steps, layer 21 of the top platform is drawn.
            if (paused && phase <= 3)
                topPlatform.drawLayer(21);
            for (int i = 0; i < dropBlocks.length; i++)
                if (dropBlocks[i].y > -30)
                    switch (GameScreen.screenId) {
                    case 22:
                        GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(142), dropBlocks[i].x, dropBlocks[i].y, 20);
                        break;
                    }

            for (int i = 0; i < leftShields.length; i++)
                if (leftShields[i].y < 350)
                    GameCanvas.drawTransformed(GameScreen2.enemySheet.getRawImage(142), leftShields[i].x, leftShields[i].y, 20, 1);

            for (int i = 0; i < rightShields.length; i++)
                if (rightShields[i].y < 350)
                    GameCanvas.drawTransformed(GameScreen2.enemySheet.getRawImage(142), rightShields[i].x, rightShields[i].y, 20, 1);

            for (int i = 0; i < leftPods.length; i++) {
                if (leftPods[i].y < 350)
                    GameCanvas.drawTransformed(GameScreen2.enemySheet.getRawImage(142), leftPods[i].x, leftPods[i].y, 20, 1);
                if (rightPods[i].y < 350)
                    GameCanvas.drawTransformed(GameScreen2.enemySheet.getRawImage(142), rightPods[i].x, rightPods[i].y, 20, 1);
            }

            drawEnemies();
            for (int i = 0; i < shipY.length; i++)
                if (shipAlive[i])
                    GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(211), shipX[i], shipY[i], 3);

            for (int i = 0; i < shipY.length; i++)
                if (shotAlive[i])
                    GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(GameScreen2.randomChance(2) ? 213 : 214), shotX[i], shotY[i], 3);

            if (spreadActive)
                GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(212), dropX, dropY, 3);
            switch (spreadMode) {
            case 1:
                for (int i = 0; i < spreadAlive.length; i++)
                    if (spreadAlive[i])
                        GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(GameScreen2.randomChance(2) ? 213 : 214), spreadX[i], spreadY[i], 3);
                break;

            case 2:
                for (int i = 0; i < spreadAlive.length; i++)
                    if (spreadAlive[i])
                        GameCanvas.gfx.drawImage(GameScreen2.enemySheet.getRawImage(GameScreen2.randomChance(2) ? 213 : 214), spreadX[i], spreadY[i], 3);
                break;
            }
            for (int i = 0; i < bulletState.length; i++)
                if (bulletState[i] == 1) {
                    // Cycle the pickup through its rotation transforms
                    switch (bulletFrames[i]) {
                    // Steps the orientation 0, 5, 3, 6, then back to 0, once per drawn frame.
                    case 0:
                        bulletFrames[i] = 5;
                        break;

                    case 3:
                        bulletFrames[i] = 6;
                        break;

                    case 5:
                        bulletFrames[i] = 3;
                        break;

                    case 6:
                        bulletFrames[i] = 0;
                        break;
                    }
                    // Draws a 24x24 region of image 12 with the current orientation.
                    ImageDrawer.drawOriented(GameScreen2.miscSheet.getRawImage(12), bulletX[i], bulletY[i], 48, 0, 24, 24, bulletFrames[i]);
                }
            break;

        case 23:
            drawEffects();
            break;

        case 26:
            drawEnemies();
            drawEffects();
            break;
        }
        switch (GameScreen.screenId) {
        default:
            break;

        case 22:
            player.draw();
            break;

        case 23: 
            if (!paused) {
                // While climbing, the player is hidden during the upward step. Outside the ending,
                // its screen x is recomputed from the lane.
                if (!scrolling || scrollState != 1 || player.state != 31) {
                    if (mode < 2)
                        player.screenX = column * 40 + 20 + GameScreen2.viewport.x;
                    player.draw();
                }
            } else if (showPlayer)
                player.draw();
            drawMarker(false, topPlatform.originX, topPlatform.originY);
            drawMarker(false, bottomPlatform.originX, bottomPlatform.originY);
            break;

        case 26:
            // Two beams 6 px apart, drawn only while hitVisible is set.
            drawLaser(GameCanvas.gfx, hitX, hitY, hitLength, hitAngle, hitVisible);
            drawLaser(GameCanvas.gfx, hitX + 6, hitY, hitLength, hitAngle, hitVisible);
            if (!paused && (!scrolling || scrollState != 1)) {
                player.screenX = column * 40 + 20 + GameScreen2.viewport.x;
                player.draw();
            }
            // Markers draw only for a layer whose rectangle overlaps infoRect.
            if (Rect.intersects(topRect, GameScreen2.infoRect))
                drawMarker(false, topPlatform.originX, topPlatform.originY);
            if (Rect.intersects(bottomRect, GameScreen2.infoRect) && GameScreen.screenId != 26)
                drawMarker(false, bottomPlatform.originX, bottomPlatform.originY);
            break;
        }
        for (int i = 0; i < gapPositions.length; i++)
            graphics.setColor(0);

        switch (GameScreen.screenId) {
        default:
            break;

        case 22:
            for (int j = 0; j < leftShields.length; j++) {
                int shieldY = leftShields[j].y;
            }

            for (int k = 0; k < rightShields.length; k++) {
                int shieldY = rightShields[k].y;
            }
            break;
        }
        switch (GameScreen.screenId) {
        case 22: 
            // The cutscene draws unless a mini-game is open with drawPass 1.
            if (paused && (!GameScreen.inMiniGame || GameScreen.drawPass != 1)) {
                    switch (phase) {
                    case 0:
                        // Phase 0 lines the cast up 40 px apart around x 120: indexes 1 to 5 go to
                        // x 80, 160, 40, 200 and 120.
                        for (int j1 = 1; j1 < actorIds.length; j1++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[j1])].drawByState(true, 120 + (j1 == 5 ? 0 : j1 % 2 == 0 ? j1 / 2 * 40 : -(j1 + 1) / 2 * 40), 260, -1);

                        phase++;
                        // This shows the first dialogue line. The next phase waits for
                        // GameScreen2.textDone.
                        GameScreen2.showText("Ph\u00eda tr\u01b0\u1edbc l\u00e0 v\u1ef1c th\u1eb3m ch\u00fang ta v\u01b0\u1ee3t qua b\u1eb1ng c\u00e1ch n\u00e0o?", 10, 275);
                        break;

                    case 1:
                        // From phase 1 onward, the row tightens to 30 px: x 90, 150, 60, 180 and
                        // 120.
                        for (int k1 = 1; k1 < actorIds.length; k1++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[k1])].drawByState(true, 120 + (k1 == 5 ? 0 : k1 % 2 == 0 ? k1 / 2 * 30 : -(k1 + 1) / 2 * 30), 260, -1);

                        if (GameScreen2.textDone) {
                            phase++;
                            frameTick = 0;
                        }
                        break;

                    case 2:
                        for (int l1 = 1; l1 < actorIds.length; l1++) {
                            if (l1 != 5)
                                ResourceCache.items[ResourceCache.slotFor(actorIds[l1])].drawByState(true, 120 + (l1 == 5 ? 0 : l1 % 2 == 0 ? l1 / 2 * 30 : -(l1 + 1) / 2 * 30), 260, -1);
                            // Performer 0 switches to layer 22 after 6 frames, while the medal
                            // shows from frame 7 to 36.
                            ResourceCache.items[ResourceCache.slotFor(actorIds[0])].drawByState(true, 120, 260, frameTick > 6 ? 22 : 21);
                        }

                        if (frameTick > 6)
                            GameScreen2.bonusActive = true;
                        GameScreen2.drawMedal(GameCanvas.gfx, 7, 5, 200);
                        if (frameTick > 36) {
                            GameScreen2.bonusActive = false;
                            phase++;
                            GameScreen2.showText("Ch\u00fang ta h\u00e3y s\u1eed d\u1ee5ng Th\u1ee9c \u0103n d\u1ee5 C\u00e2n \u0111\u1ea9u v\u00e2n \u0111\u1ec3 bay qua.", 10, 275);
                        }
                        break;

                    case 3:
                        for (int i2 = 1; i2 < actorIds.length; i2++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[i2])].drawByState(true, 120 + (i2 == 5 ? 0 : i2 % 2 == 0 ? i2 / 2 * 30 : -(i2 + 1) / 2 * 30), 260, -1);

                        if (GameScreen2.textDone) {
                            phase++;
                            frameTick = 0;
                        }
                        break;

                    case 4:
                        for (int j2 = 1; j2 < actorIds.length; j2++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[j2])].drawByState(true, 120 + (j2 % 2 == 1 ? 15 : -15), 320 - (frameTick << 2) - j2 * 20, 21 + frameTick / 2 % 2);

                        for (int k2 = 1; k2 < actorIds.length; k2++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[k2])].drawByState(true, 120 + (k2 % 2 == 1 ? 15 : -15), 320 - (frameTick << 2) - k2 * 20, -1);

                        if (frameTick >= 20) {
                            phase++;
                            // After 20 frames, a demonstration attacker enters from (180, -30).
                            bossShot = new Actor(14, 180, -30, 0);
                            bossShot.setState(12);
                            frameTick = 0;
                        }
                        break;

                    case 5:
                        for (int l2 = 1; l2 < actorIds.length; l2++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[l2])].drawByState(true, 120 + (l2 % 2 == 1 ? 15 : -15), 240 - l2 * 20, 21 + frameTick / 2 % 2);

                        for (int i3 = 1; i3 < actorIds.length; i3++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[i3])].drawByState(true, 120 + (i3 % 2 == 1 ? 15 : -15), 240 - i3 * 20, -1);

                        // The attacker descends 8 px per frame and stops at 66, then drops a
                        // shield pair that falls 8 px per frame until the demonstration ends 7
                        // frames later.
                        if (bossShot.posY < 60)
                            bossShot.posY += 8;
                        else
                        if (bossShot.state != 3)
                            bossShot.setState(3);
                        if (bossShot.state == 3) {
                            if (bossShot.stateTime == 1) {
                                leftShields[0].x = bossShot.posX - 12;
                                rightShields[0].x = bossShot.posX;
                                leftShields[0].y = bossShot.posY;
                                rightShields[0].y = bossShot.posY;
                            }
                            if (bossShot.stateTime > 1) {
                                leftShields[0].y += 8;
                                rightShields[0].y += 8;
                            }
                        }
                        if (bossShot.state == 3 && bossShot.stateTime > 7) {
                            leftShields[0].y = 350;
                            rightShields[0].y = 350;
                            phase++;
                            GameScreen2.showText("Ch\u00fang ta h\u00e3y s\u1eed d\u1ee5ng s\u00fang kh\u00f4ng kh\u00ed \u0111\u1ec3 ph\u1ea3n k\u00edch!", 10, 275);
                            frameTick = 0;
                        }
                        bossShot.updateSprite();
                        bossShot.updateOffsets();
                        bossShot.updateScreen();
                        break;

                    case 6:
                        // This phase waits for the text while keeping the attacker's sprite
                        // updated.
                        if (GameScreen2.textDone) {
                            phase++;
                            frameTick = 0;
                        }
                        for (int j3 = 1; j3 < actorIds.length; j3++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[j3])].drawByState(true, 120 + (j3 % 2 == 1 ? 15 : -15), 240 - j3 * 20, 21 + frameTick / 2 % 2);

                        for (int k3 = 1; k3 < actorIds.length; k3++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[k3])].drawByState(true, 120 + (k3 % 2 == 1 ? 15 : -15), 240 - k3 * 20, -1);

                        bossShot.updateSprite();
                        bossShot.updateOffsets();
                        bossShot.updateScreen();
                        if (!GameScreen2.textDone) {
                            ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
                            GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        }
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                        break;

                    case 7:
                        for (int l3 = 1; l3 < actorIds.length; l3++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[l3])].drawByState(true, 120 + (l3 % 2 == 1 ? 15 : -15), 240 - l3 * 20, 21 + frameTick / 2 % 2);

                        for (int i4 = 1; i4 < actorIds.length; i4++) {
                            if (i4 != 5)
                                ResourceCache.items[ResourceCache.slotFor(actorIds[i4])].drawByState(true, 120 + (i4 % 2 == 1 ? 15 : -15), 240 - i4 * 20, -1);
                            // The medal performer is drawn at (135, 140) and switches to layer 22
                            // after 6 frames.
                            ResourceCache.items[ResourceCache.slotFor(actorIds[0])].drawByState(true, 135, 140, frameTick > 6 ? 22 : 21);
                        }

                        if (frameTick > 6)
                            GameScreen2.bonusActive = true;
                        GameScreen2.drawMedal(GameCanvas.gfx, 3, 3, 200);
                        if (frameTick > 36) {
                            GameScreen2.bonusActive = false;
                            phase++;
                            GameScreen2.showText("Nh\u00ecn m\u00ecnh \u0111i, m\u00ecnh ch\u00ednh l\u00e0 cao th\u1ee7 trong tr\u00f2 ch\u01a1i m\u00e1y bay.", 10, 275);
                        }
                        break;

                    case 8:
                        for (int j4 = 1; j4 < actorIds.length; j4++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[j4])].drawByState(true, 120 + (j4 % 2 == 1 ? 15 : -15), 240 - j4 * 20, 21 + frameTick / 2 % 2);

                        for (int k4 = 1; k4 < actorIds.length; k4++)
                            ResourceCache.items[ResourceCache.slotFor(actorIds[k4])].drawByState(true, 120 + (k4 % 2 == 1 ? 15 : -15), 240 - k4 * 20, -1);

                        // When the last line finishes, the attacker is discarded and play resumes.
                        if (GameScreen2.textDone) {
                            bossShot = null;
                            paused = false;
                            GameScreen.needsRestore = true;
                            GameScreen.drawOverlay();
                        }
                        if (!GameScreen2.textDone) {
                            ResourceCache.items[ResourceCache.slotFor(207)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(207)].height / 2);
                            GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        }
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                        break;
                    }
                if (GameScreen2.inRange(0, 3, phase) && !GameScreen2.textDone) {
                        // While the early lines are on screen, a portrait is drawn with the text
                        // box: resource 210 on the right in phase 1, otherwise 74 on the left.
                        ResourceCache.items[ResourceCache.slotFor(phase == 1 ? 210 : 74)].drawAll(phase == 1, phase == 1 ? 200 : 40, 262 - ResourceCache.items[ResourceCache.slotFor(phase == 1 ? 210 : 74)].height / 2);
                        GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                }
                // Only render advances frameTick during this cutscene, because updateMode returns
                // while paused.
                frameTick++;
            }
            break;

        case 23: 
            if (paused && (!GameScreen.inMiniGame || GameScreen.drawPass != 1)) {
                    switch (mode) {
                    case 1:
                        // The cast stands 50 to 80 px above the bottom of the viewport, so they
                        // stay on the ground as the view moves.
                        ResourceCache.items[ResourceCache.slotFor(54)].drawAll(true, 120, GameScreen2.viewport.height + GameScreen2.viewport.y - 80);
                        ResourceCache.items[ResourceCache.slotFor(82)].drawAll(true, 100 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                        ResourceCache.items[ResourceCache.slotFor(184)].drawAll(true, 70 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                        ResourceCache.items[ResourceCache.slotFor(206)].drawAll(true, 140 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                        ResourceCache.items[ResourceCache.slotFor(163)].drawAll(true, 160 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                        switch (phase) {
                        default:
                            break;

                        case 0:
                            GameScreen2.showText("Gi\u00f3 to nh\u01b0 th\u1ebf n\u00e0y ch\u1eafc ch\u1eafn l\u00e0 c\u00f3 chuy\u1ec7n g\u00ec r\u1ed3i.", 10, 275);
                            phase++;
                            break;

                        case 1:
                            ResourceCache.items[ResourceCache.slotFor(74)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
                            GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                            GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                            if (GameScreen2.textDone) {
                                phase++;
                                frameTick = 0;
                                // After the first line, the boss is created at the top section of
                                // the map.
                                bossEnemy = new Actor(21, 120, GameScreen2.viewport.height - 640 + 100, 0);
                                bossEnemy.setState(3);
                            }
                            break;

                        case 2: 
                            // For frames 0..15 the view and top layer shift 20 px per frame one
                            // way, and for frames 46..60 they shift back the other way. The boss
                            // is animated throughout.
                            if (GameScreen2.inRange(0, 15, frameTick)) {
                                topPlatform.originY += 20;
                                GameScreen2.viewport.y += 20;
                            }
                            GameScreen2.inRange(16, 45, frameTick);
                            if (GameScreen2.inRange(46, 60, frameTick)) {
                                topPlatform.originY -= 20;
                                GameScreen2.viewport.y -= 20;
                            }
                            if (bossEnemy != null) {
                                bossEnemy.updateMovement();
                                bossEnemy.updateScreen();
                                bossEnemy.drawSimple();
                                bossEnemy.facingRight = false;
                            }
                            if (frameTick >= 60) {
                                phase++;
                                GameScreen2.showText("H\u00f3a ra c\u00f3 ng\u01b0\u1eddi \u0111ang s\u1eed d\u1ee5ng Qu\u1ea1t si\u00eau t\u1ed1c th\u1ea7n phong.", 10, 275);
                            }
                            break;

                        case 3:
                            ResourceCache.items[ResourceCache.slotFor(74)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
                            GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                            GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                            if (GameScreen2.textDone) {
                                phase++;
                                GameScreen2.showText("X\u00e9t v\u1ec1 s\u1ee9c m\u1ea1nh t\u1edb kh\u00f4ng thua b\u1ea5t k\u00ec ai, h\u00e3y xem t\u1edb \u0111\u00e1nh b\u1ea1i h\u1eafn.", 10, 275);
                            }
                            break;

                        case 4:
                            ResourceCache.items[ResourceCache.slotFor(192)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(192)].height / 2);
                            GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                            GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                            if (GameScreen2.textDone) {
                                phase++;
                                GameScreen2.showText("\u00c0, \u0111\u00e2y l\u00e0 \u1ed0ng kh\u00f3i xe l\u1eeda!", 10, 275);
                            }
                            break;

                        case 5:
                            ResourceCache.items[ResourceCache.slotFor(74)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
                            GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                            GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                            if (GameScreen2.textDone) {
                                frameTick = 0;
                                phase++;
                            }
                            break;

                        case 6:
                            // The medal shows for 25 frames before the next line.
                            GameScreen2.bonusActive = true;
                            if (frameTick > 25) {
                                GameScreen2.showText("Ch\u1ec9 c\u1ea7n \u0111eo chi\u1ebfc \u1ed1ng n\u00e0y v\u00e0o, th\u00ec b\u1ea5t k\u00ec ai c\u0169ng \u0111\u1ea7y sinh l\u1ef1c nh\u01b0 \u0111\u1ea7u m\u00e1y xe l\u1eeda.", 10, 275);
                                phase++;
                                GameScreen2.bonusActive = false;
                            }
                            GameScreen2.drawMedal(GameCanvas.gfx, 10, 3, 200);
                            break;

                        case 7:
                            ResourceCache.items[ResourceCache.slotFor(74)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
                            GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                            GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                            if (GameScreen2.textDone) {
                                phase++;
                                // When the last line finishes, play resumes.
                                paused = false;
                                GameScreen.needsRestore = true;
                                GameScreen.drawOverlay();
                            }
                            break;
                        }
                        break;

                    case 2:
                        if (player.state != 32)
                            player.setState(32);
                        if (GameScreen2.inRange(0, 10, frameTick))
                            ResourceCache.items[ResourceCache.slotFor(16)].drawAll(true, player.screenX, frameTick * 10 - 20);
                        ResourceCache.items[ResourceCache.slotFor(248)].drawByState(true, player.screenX, 80, -1);
                        if (GameScreen2.inRange(11, 32, frameTick)) {
                            player.screenY = 300 - (frameTick - 11) * 10;
                            ResourceCache.items[ResourceCache.slotFor(16)].drawAll(true, player.screenX, 80);
                        }
                        if (frameTick == 32)
                            GameScreen2.spawnEffect(120, 80);
                        if (frameTick > 32) {
                            player.screenY = 100;
                            ResourceCache.items[ResourceCache.slotFor(18)].drawByState(true, player.screenX, 200 - (frameTick - 20) * 10, (frameTick - 20) % 4 + 21);
                        }
                        // After 40 frames the stage clears, and the coin count rises to 4 if it is
                        // lower and below 10.
                        if (frameTick > 40) {
                            paused = false;
                            GameScreen.needsRestore = true;
                            stageClear = true;
                            frameTick = 0;
                            if (GameScreen.coins < 10 && GameScreen.coins < GameScreen.screenId - 20 + 1) {
                                GameScreen.coins = GameScreen.screenId - 20 + 1;
                                GameScreen.saveCoins();
                            }
                            GameScreen.drawOverlay();
                        }
                        // The player is animated here because the update methods do not run it
                        // while paused.
                        player.updateImage();
                        player.applyStateMotion();
                        player.stateFrame++;
                        player.draw();
                        break;
                    }
            }
            break;

        case 26: 
            if (paused && (!GameScreen.inMiniGame || GameScreen.drawPass != 1)) {
                    ResourceCache.items[ResourceCache.slotFor(54)].drawAll(true, 120, GameScreen2.viewport.height + GameScreen2.viewport.y - 80);
                    ResourceCache.items[ResourceCache.slotFor(82)].drawAll(true, 100 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                    ResourceCache.items[ResourceCache.slotFor(184)].drawAll(true, 70 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                    ResourceCache.items[ResourceCache.slotFor(206)].drawAll(true, 140 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                    ResourceCache.items[ResourceCache.slotFor(163)].drawAll(true, 160 + GameScreen2.viewport.x, GameScreen2.viewport.height + GameScreen2.viewport.y - 50);
                    switch (phase) {
                    // The intro swaps in separate layers and a 640-high viewport for the scene.
                    case 0:
                        phase++;
                        topPlatform = new MapLayer(3, 17, -1, 1);
                        topPlatform.originY = -topPlatform.height + 320;
                        ladderLayer = new MapLayer(0, 19, -1, 0);
                        GameScreen2.viewport.setBounds(0, -320, 240, 640);
                        GameScreen2.showText("Ch\u00fa \u00fd ph\u00eda tr\u01b0\u1edbc!", 10, 275);
                        frameTick = 0;
                        break;

                    case 1:
                        ResourceCache.items[ResourceCache.slotFor(164)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(164)].height / 2);
                        GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                        if (GameScreen2.textDone) {
                            phase++;
                            frameTick = 0;
                            initEnemies();
                        }
                        break;

                    case 2:
                        // The screen shifts the same way as on screen 23, while the enemies
                        // animate in place.
                        if (GameScreen2.inRange(0, 15, frameTick)) {
                            topPlatform.originY += 20;
                            GameScreen2.viewport.y += 20;
                        }
                        if (GameScreen2.inRange(46, 60, frameTick)) {
                            topPlatform.originY -= 20;
                            GameScreen2.viewport.y -= 20;
                        }
                        for (int l4 = 0; l4 < enemies.length; l4++)
                            if (enemies[l4] != null) {
                                enemies[l4].updateSprite();
                                enemies[l4].updateScreen();
                                enemies[l4].updateOffsets();
                            }

                        if (frameTick >= 60) {
                            phase++;
                            GameScreen2.showText("K\u1ebb m\u1eb7c b\u1ed9 \u0111\u1ed3 d\u0169ng s\u0129 c\u00fa v\u1ecd \u0111\u00e3 kh\u1ed1ng ch\u1ebf \u0111\u01b0\u1ee3c su\u0301ng kh\u00f4ng khi\u0301 v\u00e0 t\u1ea5n c\u00f4ng ch\u00fang ta, m\u1ecdi ng\u01b0\u1eddi h\u00e3y c\u1ea9n th\u1eadn tr\u00e1nh \u0111\u1ea1n ph\u00e1o r\u1ed3i h\u1ea1 g\u1ee5c h\u1eafn.", 10, 275);
                        }
                        break;

                    case 3:
                        ResourceCache.items[ResourceCache.slotFor(97)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(97)].height / 2);
                        GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                        if (GameScreen2.textDone) {
                            phase++;
                            GameScreen2.showText("\u0110\u00e2y l\u00e0 ng\u1ef1a tre c\u00e0 kheo! C\u00f3 th\u1ec3 d\u00f9ng \u0111\u1ec3 x\u00f4ng v\u00e0o.", 10, 275);
                            frameTick = 0;
                        }
                        break;

                    case 4:
                        ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
                        GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                        if (GameScreen2.textDone) {
                            phase++;
                            frameTick = 0;
                            GameScreen2.bonusActive = true;
                        }
                        break;

                    case 5:
                        // The medal shows for 25 frames before the next line.
                        GameScreen2.bonusActive = true;
                        if (frameTick > 25) {
                            GameScreen2.showText("C\u00f2n c\u00f3 s\u00fang b\u1eafn cao su d\u1ebbo! C\u00f3 th\u1ec3 d\u00e1n cao su d\u1ebbo l\u00e0m v\u00f4 hi\u1ec7u h\u00f3a \u0111\u1ea1n ph\u00e1o.", 10, 275);
                            phase++;
                            GameScreen2.bonusActive = false;
                            GameScreen2.animFrame = 0;
                        }
                        GameScreen2.drawMedal(GameCanvas.gfx, 4, 2, 200);
                        break;

                    case 6:
                        ResourceCache.items[ResourceCache.slotFor(74)].drawAll(false, 40, 262 - ResourceCache.items[ResourceCache.slotFor(74)].height / 2);
                        GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                        if (GameScreen2.textDone) {
                            phase++;
                            frameTick = 0;
                            GameScreen2.bonusActive = true;
                        }
                        break;

                    case 7:
                        GameScreen2.bonusActive = true;
                        if (frameTick > 25) {
                            GameScreen2.showText("\u0110\u1ec3 m\u00ecnh \u0111i.", 10, 275);
                            phase++;
                            GameScreen2.bonusActive = false;
                        }
                        GameScreen2.drawMedal(GameCanvas.gfx, 5, 5, 200);
                        break;

                    case 8:
                        ResourceCache.items[ResourceCache.slotFor(97)].drawAll(true, 200, 262 - ResourceCache.items[ResourceCache.slotFor(97)].height / 2);
                        GameCanvas.gfx.drawImage(GameScreen2.gutSheet.getRawImage(34), 0, 320, 36);
                        GameScreen2.drawTextBox(GameScreen2.currentText, 0x197c02, frameTick);
                        if (GameScreen2.textDone) {
                            // The last line restores the play layout: a 3520-high viewport at its
                            // bottom end, layers derived from it and a fresh enemy line-up.
                            GameScreen2.viewport.setBounds(0, -3200, 240, 3520);
                            GameScreen2.viewport.y = -GameScreen2.viewport.height + 320;
                            bottomPlatform = new MapLayer(3, 17, -1, 1);
                            ladderLayer = new MapLayer(0, 18, -1, 0);
                            topPlatform = new MapLayer(3, 16, 5, 0);
                            topPlatform.originY = GameScreen2.viewport.y + 640;
                            bottomPlatform.originY = topPlatform.originY - bottomPlatform.height;
                            scrollCount = 0;
                            initEnemies();
                            paused = false;
                            GameScreen.needsRestore = true;
                            GameScreen.drawOverlay();
                        }
                        break;
                    }
            }
            break;
        }
        // Shared overlays draw on top of every screen.
        GameScreen2.drawEffects();
        GameScreen2.drawScore();
        GameScreen2.drawStatsBar(GameCanvas.gfx, playerKind, lives, player.health);
        // Banners animate from frameTick, which the update methods keep counting while these flags
        // are set.
        if (roundOver)
            GameScreen2.showResultBoard(playerKind, lives, frameTick, 100, 160);
        if (stageClear)
            GameScreen2.showLevelClearBanner(53, 144, frameTick);
        if (gameOver)
            GameScreen2.showGameOverBanner(51, 144, frameTick);
        GameScreen2.updateFadeOut();
    }
}
