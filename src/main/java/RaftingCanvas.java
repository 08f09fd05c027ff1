import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * RaftingCanvas - game canvas running the rafting game loop.
 */

public class RaftingCanvas extends GameCanvas implements Runnable  {

    private boolean mTrucking;//used by game loop
    private Thread mThread;// the running game loop; an older loop ends when it is replaced
    
    // Raft sprite, plus ghost
    private RaftSprite mRaft;
    private Sprite mRaftGhost;
    
    // Splash graphics for collisions + speedboost
    private Sprite mCollSplash, mSpeedSplash;
    
    // Board 1 for main scroll area, board 2 for background water scroll.
    private TiledLayer mBoardA;
    private TiledLayer mBoardB;   
    private LayerManager mLayerManager;
    private LevelData mLevelManager;
    
    // Obstacles
    private ObjectSprite[] mObjects;
    
    // Background effects.
    private WaterEffects[] water;
    // Random num generator
    private Random myRandom = new Random();
   
    // Game variables
    private int winCondition;
    public boolean gameOver; 
    public boolean levelComplete;
    private int tilesetIndex;

    private SonyEricssonTextLabels SELabels;
    private boolean myIntro=true;
    private int myIntroDelay=0;
    
    public boolean hasHighscore=false;
    
    //text, fonts
   private static final Font font = Font.getFont(Font.FACE_SYSTEM, 
            Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL);
    
    // game object images
    private static final Image[] gameImages = new Image[5];
    // Basic tilesets
    private static final Image[] tileImages = new Image[3];
    // GUI
    private static final Image[] interfaceImages = new Image[3];
    // Raft sprites and ghost, loaded once and referenced.
    public static Image raftImage;
    private static Image ghostImage, collSplash, speedSplash;
    
    // Wrap counter
    private int repeater;
    // Tracker so we regenerate the objects we need to.
    private int objectMarker;
    // Level counter
    private int level;
    // Various effects and items
    private int grindDamage=0;
    private int waterPower = 0;
    private int speedSplashCounter=0;
    private int speedAnim=0; 
    
    // Load shared images once
    static {
        try {
            gameImages[0] = Image.createImage("/small_static_1.png");
            gameImages[1] = Image.createImage("/log_anim_1.png");
            gameImages[2] = Image.createImage("/log_anim_2.png");
            gameImages[3] = Image.createImage("/large_static_1.png");
            gameImages[4] = Image.createImage("/whirlTiles.png");
            
            tileImages[0] = Image.createImage("/rockyTileSet.png");
            tileImages[1] = Image.createImage("/forestTileSet.png");
            tileImages[2] = Image.createImage("/mountainTileSet.png");
            
            interfaceImages[0] = Image.createImage("/gui_r.png");
            interfaceImages[1] = Image.createImage("/gui_f.png");
            interfaceImages[2] = Image.createImage("/gui_m.png");

            raftImage = Image.createImage("/raft.png");
            ghostImage = Image.createImage("/raft_mask.png");
            collSplash = Image.createImage("/collSplash.png");
            speedSplash = Image.createImage("/speedSplash.png");

        } catch (IOException e) {
            System.out.println("Image loading error:" + e);
        } catch (OutOfMemoryError e) {
          System.out.println("Not enough memory:" + e);
        }
    }// END static
   
    //Raft speed
    private int raftVel;
    private int maxSpeed;
    private int inputDelta=0;
    
    // Board scrolling and positioning variables
    public int myCurrentLeftX ;
    public int myCurrentLeftY ;
    public int objectsX = -176;
    public int objectsY = -176;
    private int originX ;
    private int originY ;
    
    private int scoreCountDown=0; 
    
    // parent handler for screen changes and data storage
    private SEGameController mParent;
    private long gameTime, gameTimeNow, gameDuration;
    private Display display;      
    
    // Collision splash frames left; negative when idle
    private int splashCounter = -1;
    
    public RaftingCanvas(int levelNumber, SEGameController parent, SonyEricssonTextLabels labels) 
    		throws IOException 
    {
        // suppress key events, input is polled
        super(true);
        // Full screen so the 176-pixel layout and the HUD at y=0 fill the display.
        setFullScreenMode(true);

        // link RaftingCanvas back to the parent MIDlet for screen changes
        mParent = parent;
        
        SELabels=labels;
        
        display = Display.getDisplay(mParent);
        
        try {
            // load level
            generateLevel(levelNumber);

        } catch (IOException e) {
            // interpret exception
            System.out.println("Error: Level Creation Failed!");
        } 

    } // END constructor
    
    private void initAlways(){
        // reset per-level state
        repeater = 0;
        myCurrentLeftX = 0;
        myCurrentLeftY = 0;
        objectsX = 0;
        objectsY = 0;
        maxSpeed = 16;
        raftVel = 0;
        originX = 0;
        originY = 0;
        scoreCountDown=0;
        gameTime=0;
        gameTimeNow=0;
        gameDuration=0;
        gameOver=false;
        levelComplete=false;
        hasHighscore=false;
    }
    
    public void generateLevel(int levelVar) throws IOException {

        initAlways();
        // Level numbers start at 27: level 27 gives speed 16 and waterPower 5, level 28 gives
        // speed 17 and waterPower 6.
        maxSpeed = maxSpeed+(levelVar-SEGameController.FIRST_LEVEL);// starts at speed 16
        level = levelVar;
        waterPower = (levelVar-SEGameController.FIRST_LEVEL)+5;
        mRaft = createRaft();//creates raft sprite
        mRaftGhost = createGhost();
        // create two backgrounds
        // mBoardA is main board, mBoardB is background water
        //Board 1 is main board, light layer.
        mBoardA = createBoard(levelVar, 0);
        //water board
        mBoardB = createBoard(levelVar, 1);
        //layermanager for raft, objects and boards
        mLayerManager = new LayerManager();
        //LevelManager holds the object data of the level
        mLevelManager = new LevelData(levelVar-SEGameController.FIRST_LEVEL);
        mSpeedSplash = createSpeedSplash();
        
        // Finds win coord
        winCondition = mLevelManager.currLevData[(mLevelManager.currLevData.length)-1][0]+176;
        
        // BoardB acts as more detailed background effect for water.
        mBoardB.setPosition(0,144);
        // set raft position and direction
        mRaft.setPosition(0, 24);
        mRaft.forward(0);
        mRaft.requestMove(0,0);

        mRaftGhost.setPosition(0,24);
        mRaftGhost.setVisible(false);
        // attach some objects to the LayerManager
        mLayerManager.append(mBoardB);
        mLayerManager.append(mRaft);
        mLayerManager.append(mRaftGhost);
        
        // water effects
        water = null;
        // Sized so render can paint waterPower dark effects and the rest light; level 27 gives
        // 5*2+8 = 18 effects, 5 dark and 13 light.
        water = new WaterEffects[(waterPower*2)+8];
        for(int i=0; i<water.length; i++){
            water[i] = new WaterEffects();
        } 
        // get some objects for current level
         mObjects = new ObjectSprite[10];
         
        // populate mObject array with objects
        for (int i = 0; i < mObjects.length; i++) {
            // Each currLevData row is read as {x, object code, y}; the first 10 rows seed the
            // pool, so a level needs at least 10 rows.
            mObjects[i] = createObject(mLevelManager.currLevData[i][1]);
            mObjects[i].setPosition(mLevelManager.currLevData[i][0] , mLevelManager.currLevData[i][2] );
            mLayerManager.append(mObjects[i]);
        } // END for (int i...

        mCollSplash = createCollSplash();
        mCollSplash.setVisible(false);
        mCollSplash.setPosition(0,24);
        mSpeedSplash.setVisible(false);
        mLayerManager.append(mSpeedSplash);
        mLayerManager.append(mCollSplash);

        // finally insert the mBoardA as the bottom layer
        mLayerManager.append(mBoardA);

        // The next row to load into a recycled slot is row 10, right after the ten initial
        // objects.
        objectMarker = mObjects.length;
        gameOver = false;
        levelComplete = false;
    } // END public void generateLevel(int levelVar) throws IOException {

    
	private RaftSprite createRaft() throws IOException {
        return new RaftSprite(raftImage, 64, 64, this);
    } 
       
	private Sprite createCollSplash() throws IOException {
       return new Sprite(collSplash, 22, 22);
    } 
    
    private Sprite createSpeedSplash() throws IOException {
       return new Sprite(speedSplash, 64, 64);
    } 
    
    private Sprite createGhost() throws IOException {
       return new Sprite(ghostImage, 64, 64);
    } 
   
    // numbers are stored in the LevelData, this
    // converts them to a Sprite.
    private ObjectSprite createObject(int value) throws IOException {
    	// frame size of the sprite
    	int frameWidth = 0;
    	int frameHeight = 0;

    	// tens digit = group (image), ones digit = category
    	int group = value / 10;  //ex. both  10/10 and 11/10 == 1
    	//n % 10 = ones digit
    	value = value % 10; //ones digit

    	if(group == 0){//small static objects
    		frameWidth = 16;
    		frameHeight = 16;
    		
    	}
    	if(group == 1){//logs
    		frameWidth = 36;
    		frameHeight = 26;
    		
    	}
    	if(group == 2){//logs, second animation
    		frameWidth = 24;
    		frameHeight = 26;
    		
    	}
    	if(group == 3){//large static objects
    		frameWidth = 32;
    		frameHeight = 32;
    		
    	}
    	if(group == 4){//whirlpool
    		frameWidth = 32;
    		frameHeight = 16;
    		
    	}
    	return new ObjectSprite(gameImages[group], frameWidth, frameHeight, group, value);
    } // END private ObjectSprite createObject(int value) throws IOException {

    // alter TiledLayer according to level.
    private TiledLayer createBoard(int curLevel, int whichBoard) throws IOException //0 or 1
    {
        // Select which tileset image to use: rocky, forest or mountain.
        int curTile = curLevel%3;
        tilesetIndex = curTile;
        TiledLayer tempTiledLayer = new TiledLayer(22, 9, tileImages[curTile], 16, 16);
        if (whichBoard == 0){
           short[] mainBoardCells ={0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
        		               0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5,
        		               0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5, 5, 5, 5, 5, 5, 5,
        		               0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5, 5, 5, 5, 5,
        		               0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 13, 5, 5, 5,
        		               0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5,
        		               0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5,
        		               0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2,
        		               0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6
        		               };
            
            //Initialize main board
            for (int i=0; i<mainBoardCells.length; i++){
                // The layer is 22 columns by 9 rows, filled row by row: index i goes to column
                // i%22, row i/22.
                tempTiledLayer.setCell(i%22, i/22, mainBoardCells[i]);
            }
        } 
        else 
        {
        	short[] waterBoardCells = {12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        			              8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        			              7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        			              7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        			              0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        			              0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        			              0, 0, 0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0,
        			              0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0,
        			              0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0
        	};
    		//Initialize the 2nd board with a different arrangement
        	for (int i = 0; i < waterBoardCells.length; i++) {
        		tempTiledLayer.setCell(i % 22, i / 22, waterBoardCells[i]);
        	}        	
        }
        return tempTiledLayer;
    } // END private TiledLayer createBoard(int curLevel, int whichBoard)
     
    // start the game loop thread
    public void start() {
        mTrucking = true;
        mThread = new Thread(this);
        mThread.start();
    } // END public void start() 

    // main thread
    public void run(){

        Graphics g = getGraphics();
        int elapsed, frameTime=80;
        // Each frame targets 80 ms; the spare time is slept so frame rate and CPU use stay steady.
        long lastFrameStart = System.currentTimeMillis();
        long now = lastFrameStart;
        
        while (mTrucking && mThread == Thread.currentThread()) {
            now = System.currentTimeMillis();
            // gameDuration is the length of the previous frame, including its sleep, and is added
            // to the game clock only while play is running.
            gameDuration = now - lastFrameStart;
            lastFrameStart = System.currentTimeMillis();
            
            if (myIntro){
                render(g);//display game screen with intro text
                elapsed = (int) (System.currentTimeMillis()-now);
                
                // Sleep if spare time remaining
                if(elapsed < frameTime){
                    try{
                        Thread.sleep(frameTime-elapsed);
                    }catch (InterruptedException ie2){
                        //oh well
                    }
                }
            }else{   
                 // increase game timer if running.
                 if (!gameOver && !levelComplete){ gameTimeNow+=gameDuration; } 
                 if(!gameOver && !levelComplete){
                    input();//sets raft velocity and some other things
                 }//run input routine
                 
                 tick();//runs raft, object ticks, checks collisions
                 render(g);//puts stuff on the screen, wraps map
                 
                 // Calculate sleep time.  Sleeping reduces CPU usage.
                 elapsed = (int) (System.currentTimeMillis()-now);
                 
                 if(elapsed < frameTime){
                    try{
                        Thread.sleep(frameTime-elapsed);
                    }catch (InterruptedException ie2){
                        //oh well
                    }  
                }  
                 
            } // END if (!myIntro) 
        } // END while (true==mTrucking)
        
     } // END public void run() { 

    public boolean checkRaft(){
        if(mRaftGhost.collidesWith(mBoardA, true)){
            return true;
        }
        return false;
    }
 
    // process a frame
    private void tick() 
    {
        boolean sidesHit = false;
        boolean raftHit = false;
        
        // Increment the speed by one. -- automatic forward movement
        if(raftVel < maxSpeed)
        	raftVel++;
        // Move twice as far horizontally as vertically
        int tempX = ((raftVel+inputDelta)>>3)*2;
        int tempY = (raftVel+inputDelta)>>3;
      
        if (!gameOver && !levelComplete) 
        {
            mRaft.requestMove(tempX, tempY);//runs raft's own move method
            myCurrentLeftX += tempX;
            myCurrentLeftY += tempY;
            // Always update this, because it aids with the object alignment
            objectsX+=tempX;
            objectsY+=tempY;
            
            // set new ghost frame based on last real frame
            mRaftGhost.setVisible(true);
            mRaftGhost.setFrame(mRaft.getGhostFrame());
            mRaftGhost.setTransform(mRaft.getGhostTransform());
        }
        mRaft.tick(this);//this updates the real raft
        
        mRaftGhost.setPosition(mRaft.getX(), mRaft.getY());
        int screenLeft = myCurrentLeftX-32;
        
        for(int k=0; k<mObjects.length; k++){
            // Objects more than 32 pixels left of the view are recycled into the next level row;
            // once every row is used, the slot stays off-screen and is no longer ticked.
            if(mObjects[k].getX()<screenLeft){
                // the object has scrolled off the left of the screen, time to create a new object.
                if (objectMarker<mLevelManager.currLevData.length){
	                		mLayerManager.remove(mObjects[k]);
		                try{
		                    mObjects[k] = createObject(mLevelManager.currLevData[objectMarker][1]);
		                    // Row coordinates are in unwrapped level space; subtracting objectsX
		                    // and adding myCurrentLeftX maps them into the current wrapped view,
		                    // since wrapMap shifts the view but objectsX keeps growing.
		                    mObjects[k].setPosition(mLevelManager.currLevData[objectMarker][0]-objectsX+myCurrentLeftX, 
		                                            mLevelManager.currLevData[objectMarker][2]-objectsY+myCurrentLeftY);
		                    mLayerManager.append(mObjects[k]);
		                    objectMarker++;
		                }catch(IOException ie){ie.printStackTrace(); }
	            }// END if(objectMarker<mLevelManager.currLevData.length)
            } // END if(mObjects[k].getX()<screenLeft)
            else // tick all visible objects.
            {
                // A true return from the object tick skips collision checks for this object on
                // this frame.
                if(mObjects[k].tick()){continue;}
                // Only check collisions when the object tick returned false.
                
                ////// check for object vs. raft collision
                if(mRaftGhost.collidesWith(mObjects[k], true)) 
                {
                	mObjects[k].getDamage();
                    // On object types 3 and 2, zero the raft velocity and
                    // undo the previous forward motion.
                	// Other objects slow the raft down and damage it.
                	
                    if(mObjects[k].objectType == 3 || mObjects[k].objectType == 2){
                        sidesHit = true;
                        
                        // If the raft is moving quickly, the raft should do damage to itself
                        // and splash a bit.
                        if(raftVel > 8)
                        {
                        	raftHit = true;
                            // The damage is determined by the object.
                            mRaft.setDamage(mObjects[k].objectType, mObjects[k]);
                            
                            // Show a splash at the impact.
                            splashCounter=2;
                            mCollSplash.setVisible(true);
                            mCollSplash.setPosition(mObjects[k].getX(), (mObjects[k].getY()+mRaft.getY())/2+4);
                        }
                        else
                        {
                        	// Slow contact grinds the raft: damage every few frames.
                            if(splashCounter<0){
                                splashCounter=2;
                                mCollSplash.setVisible(true);
                            }
                            // Grinding only damages every seventh frame of contact, since
                            // grindDamage counts 0 through 6 before damage applies.
                            if(grindDamage>5){
                                mRaft.setDamage(mObjects[k].objectType+4, mObjects[k]);
                                grindDamage=0;
                            }else grindDamage++;
                        }
                    }
                    else
                    {
                    	// Other hits can drive raftVel negative here; the check after the loop
                    	// clamps it back to 0.
                    	raftVel-=4;//Bump raft velocity back from object
                    	raftHit = true;
                    	mRaft.setDamage(mObjects[k].objectType, mObjects[k]);
                    }
                   
                } // END if(mRaftGhost.collidesWith(mObjects[k], true))
            } // END else if(mObjects[k].getX()<screenLeft)
        } // END for(int k=0; k<mObjects.length; k++)
       
        // Check for sides hit
        if(sidesHit) {	
        	// Reset the raft velocity
        	raftVel = 0;
        	// Undoes both the raft and the scroll counters by the same amount so the view stays
        	// aligned with the raft.
        	mRaft.undoMove(-tempX, -tempY);
            myCurrentLeftX-=tempX;
            myCurrentLeftY-=tempY;
            objectsX-=tempX;
            objectsY-=tempY; 
        }
        else if(raftVel<0){raftVel=0;}
       
        // Run collision splash animation
        if(splashCounter>=0){
            // splashCounter 2, 1, 0 plays frames 0, 1, 2, then it goes to -1 and hides the splash.
            mCollSplash.setFrame(2-splashCounter);
            splashCounter--;
        }else{mCollSplash.setVisible(false);}
        
        // Animate speedboost splash, if needed
        if ((speedSplashCounter>0) && mRaft.getState())
        { 
            // Only ghost frames 0 to 3 have a speed splash; the splash sheet holds 3 animation
            // rows of 4 frames, picked by speedAnim.
            if(mRaft.getGhostFrame()<4)
            {
                speedAnim++;
                speedAnim = speedAnim%3;
                mSpeedSplash.setTransform(mRaft.getGhostTransform());
                mSpeedSplash.setFrame(mRaft.getGhostFrame()+speedAnim*4);
                mSpeedSplash.setPosition(mRaft.getX()-12, mRaft.getY());
                mSpeedSplash.setVisible(true);
                speedSplashCounter--;
            }
        }else{mSpeedSplash.setVisible(false);}
         
        // The ghost is shown only during this frame's collision tests and hidden before drawing.
        mRaftGhost.setVisible(false);
        // A damage value below 1 means the raft is destroyed; the same value is drawn as the
        // health bar width in drawHUD.
        if ((mRaft.getDamage() < 1)){
            gameOver = true;
            mRaft.setDeath();
        }
        // Vibrate with the parent's vibration setting on a hit.
        if (raftHit && !gameOver){ display.vibrate(mParent.vibration); }
        // Passing 0 stops any vibration still running.
        if (gameOver){ display.vibrate(0); }
        
    	//Layered drawing manager enforces Z-ordering
        doZSort();

    } // END private void tick() 

    
    /**
     * Re-inserts layers each frame so draw order follows depth; index 0 draws on top. Objects of
     * type 2 or 3 at or below the raft's depth are put over it.
     */
    private void doZSort()
    {
    	mLayerManager.insert(mRaft, 1);
    	mLayerManager.insert(mSpeedSplash, 8);
    	
        for(int i=0; i<mObjects.length; i++)
        	// objects of type 3 and 2 at or past the raft's depth are drawn on top
            if((mObjects[i].objectType == 3 || mObjects[i].objectType == 2) && 
            		mObjects[i].myZ >= mRaft.myZ)
                mLayerManager.insert(mObjects[i], 0);
         
        // Inserted last so the collision splash and the water board end up drawn above everything.
        mLayerManager.insert(mCollSplash, 0);
        mLayerManager.insert(mBoardB, 0);
    }
    
    private void input() {
        int keyStates = getKeyStates();
        // The base input adds 1 to the speed; fire makes it 2 and keeps the speed splash up for 10
        // frames.
        inputDelta=1;
        // fire gives a speed boost
        if((keyStates & FIRE_PRESSED) != 0){
            inputDelta++;
            speedSplashCounter  = 10;
        }
        
        if((keyStates & LEFT_PRESSED) != 0)
        {
            mRaft.forward(-inputDelta);
            // Steering costs one step of speed per frame, against the one gained in tick.
            raftVel--;
        }
        else if((keyStates & RIGHT_PRESSED) != 0)
        {
            mRaft.forward(inputDelta);
            raftVel--;
        }
        else if((keyStates & UP_PRESSED) != 0)
        {
            mRaft.forward(inputDelta);
            raftVel--;
        }	    
        else if((keyStates & DOWN_PRESSED) != 0)
        {
            mRaft.forward(-inputDelta);
        	raftVel--;
        }	    
        else{// else follow stream
            mRaft.followStream();
        }
        
        if(raftVel<=0){raftVel=0;}
        
    }  // private void input()

    // Render the viewable area
    private void render(Graphics g) {
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        
        // clear the background
        g.setColor(0x4380bc);
        // The top 24 rows are left for the HUD; the play area is painted from y=24.
        g.fillRect(0, 24, screenWidth, screenHeight-24);

        g.setColor(40, 70, 128);
        for(int i=0; i<waterPower; i++)
        {
              water[i].rita(g);
        }// paint water
        g.setColor(255, 255, 255);
        for(int i=waterPower; i<water.length; i++){water[i].rita(g);}//paint water
        
        // Fixed 176x196 view.
        mLayerManager.setViewWindow(myCurrentLeftX, myCurrentLeftY, 176, 196);
        mLayerManager.paint(g, 0, 24);
        
        drawHUD(g);
  
        // gameOver is true if the raft is destroyed
        if (gameOver){ drawGameOver(g); }
        if (levelComplete){ drawLevelComplete(g); }
        if (myIntro){drawReadyGo(g);}
        
        flushGraphics();

        // Runs after flushGraphics, so wrapping and the win check show up on the next frame.
        wrapMap(); // wrap the view and check for level completion
    }// END private void render(Graphics g) 

    private void wrapMap() {
        
        // After every 64 pixels of down-scroll, the view, raft and objects all shift back by 128
        // and 64 (the 2:1 slope), so coordinates stay small; objectsX and objectsY are not shifted
        // and keep the true distance.
        if(myCurrentLeftY >= 64) 
        {
            for (int i = 0; i< mObjects.length; i++ )
                    mObjects[i].move( -128, -64 );
            mRaft.move(-128, -64);
            
            myCurrentLeftX -= 128 ;
            myCurrentLeftY -= 64;
            repeater++;
        }
        
        // The levelComplete check keeps the score from being sent more than once.
        if(objectsX > winCondition && levelComplete == false){
            // level won
            mRaft.setState(9);
            levelComplete = true;
            // raw score is based on time and current health of the raft
            int score = (1000*(level-SEGameController.FIRST_LEVEL))-((int)(gameTimeNow/100))+( mRaft.getDamage()*2);
            // if score is negative
            if(score<0){
                score = mRaft.getDamage()*2;
            }
            if(mParent.unlockNextLevel(score)){
                hasHighscore=true;
            }
        }
    }// END private void wrapMap() {

    public void stop() {
        mTrucking = false;
    }//used by game loop

    // random number in [0, range)
    public int getRandomInt(int range)
    {
        // nextInt can be negative, so the remainder is moved into [0, range); range must be
        // positive.
        int tempInt = myRandom.nextInt() % range;
        if(0 > tempInt){tempInt = tempInt + range;}
        return tempInt;
    }

    private void drawGameOver(Graphics g){
        // gameOver = true means the raft has been destroyed, tell player

        g.setFont(font);
        g.setColor(0x000000);
        g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 17),
        		(getWidth()/2)+2, (getHeight()/2)+2, Graphics.HCENTER|Graphics.BOTTOM);
        g.setColor(0xffffff);
        g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 17),
        		getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.BOTTOM);
        // 45 frames at about 80 ms is roughly 3.6 s before leaving; scoreCountDown is shared with
        // drawLevelComplete.
        if(scoreCountDown>=45){
            // back to the game type menu
            mParent.setGametypeMenu();
        }
        scoreCountDown++;
    }   

    private void drawReadyGo(Graphics g)
    {// displays text on screen for start of game
        myIntroDelay++;
        // The first text blinks 3 frames on and 3 off for 30 frames, the second shows for 10, then
        // the intro ends.
        if(myIntroDelay<30){
            if(myIntroDelay%6<3){
                g.setFont(font);
                g.setColor(0x000000);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 22),
                		(getWidth()/2)+2, (getHeight()/2)+2, Graphics.HCENTER|Graphics.BOTTOM);
                g.setColor(0xffffff);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 22),
                		(getWidth()/2), (getHeight()/2), Graphics.HCENTER|Graphics.BOTTOM);
            }
        }else if(myIntroDelay<40){           
                g.setFont(font);
                g.setColor(0x000000);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 23),
                		(getWidth()/2)+2, (getHeight()/2)+2, Graphics.HCENTER|Graphics.BOTTOM);
                g.setColor(0xffffff);
                g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 23),
                		(getWidth()/2), (getHeight()/2), Graphics.HCENTER|Graphics.BOTTOM);
        }else{
            myIntroDelay=0;
            myIntro=false;
        }
        
    }
    
    private void drawLevelComplete(Graphics g){
        // show level complete text, then save score or return to menu

        g.setFont(font);
        g.setColor(0x000000);
        if(hasHighscore){
        	g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 18),
        			getWidth()/2+2, getHeight()/2+2, Graphics.HCENTER|Graphics.BOTTOM);
		g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 16),
				(getWidth()/2)+2, (getHeight()/2)+22, Graphics.HCENTER|Graphics.BOTTOM);
		g.setColor(0xffffff);
		g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 18),
				getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.BOTTOM);
		g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 16),
				(getWidth()/2), (getHeight()/2)+20, Graphics.HCENTER | Graphics.BOTTOM);

            // The save request repeats each frame from 25 onward, as nothing in this class stops
            // it.
            if(scoreCountDown>=25){
                mParent.requestSaveScore();
            }
        }else{
            g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 18),
            		getWidth()/2+2, (getHeight()/2)+2, Graphics.HCENTER|Graphics.BOTTOM);
            g.setColor(0xffffff);
		g.drawString(SELabels.getTextLabel(SELabels.getCurrentLanguage(), 18),
				(getWidth() / 2), getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
            if(scoreCountDown>=45){
                // back to the game type menu
                mParent.setGametypeMenu();
            }
        } 
        scoreCountDown++;
    }
    
    private void drawHUD(Graphics g){

        g.setFont(fontSmall);    
        g.setColor(0x000000);// Black
        // The frame image matches the level's tileset.
        g.drawImage(interfaceImages[tilesetIndex],0,0,Graphics.TOP|Graphics.LEFT);//top-left justify
        g.drawString("" + gameTimeNow/100, 170, 19, Graphics.RIGHT | Graphics.BOTTOM);
        int damage = mRaft.getDamage();
        if(damage>0){
            // The bar changes color with damage: at 50 it draws RGB(155,200,0); the 8-bit channels
            // stay in range only up to 77.
            int color = damage<<1;
            g.setColor(255-color,100+color,0);
            g.fillRect(32, 7, damage, 11);
        }
    }

    protected void hideNotify(){
        stop();
    } // END protected void hideNotify()
    
    protected void showNotify(){
        // Restarts the loop only when it has been stopped, so a second thread is not started.
        if(false==mTrucking){start();}
    } // END protected void showNotify()
    
} // END public class RaftingCanvas extends GameCanvas implements Runnable
