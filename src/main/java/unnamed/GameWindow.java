/*
 * Runs the game loop on a full-screen canvas and sends key, paint and lifecycle events to
 * whichever Screen is current, held in static fields that scenes use as the shared game state.
 * run() calls the scene's updateScene (or pause), repaints, then sleeps so each frame lasts at
 * least 45 ms, and counts frames in frameCounter. Key presses are mapped to game actions, and held
 * direction keys are replayed as repeated presses. The class also plays music through MMAPI
 * Players, one shared player or one per track, and saves or loads progress as record 1 of an RMS
 * store. The record store must be set up by initRecord before saves will succeed.
 */
package unnamed;

import com.selrafen.mobile.Entrance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameWindow extends GameCanvas implements Runnable {

	/**
	 * Static although the constructor assigns it through this; it is used for alerts, loading
	 * sound resources and notifyDestroyed.
	 */
	public static Entrance midlet = null;
	
	/**
	 * Counts frames since the last scene change; key repeat timing compares against it.
	 */
	public static int frameCounter = 0; // Game timer
	
	public static int width = 0;
	
	public static int height = 0;
	
	private static boolean clearBackground = true;
	private static long lastFrameTime = 0L;
	
	public static Screen currentEntity;
	
	private static int currentState = 0;
	
	private static boolean running = false;
	
	public LoadingBar loadingBar = null;
	
	private static boolean paused = false;
	
	/**
	 * Only these four directions take part in key repeat; a key's position here is its bit in
	 * keyState and its slot in repeatFrames.
	 */
	private static final int KEY_ACTION_TABLE[] = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT };
	
	private static boolean isRepeat = false; // Repeat Enable!

	/**
	 * Bit i is set while the action KEY_ACTION_TABLE[i] is held.
	 */
	private static byte keyState = 0x00;
	/**
	 * Frame number of the last press or repeat delivered for each held direction.
	 */
	private static int[] repeatFrames = new int[KEY_ACTION_TABLE.length];

	private static boolean record = false; // KeyCode enable
	private static int keyCode;

	private static int volume = 50;

	private static boolean multiSound = false;

	private static Player[] sounds;
	private static Player sound;
	
	private static final String[] soundFiles = 
		// Filename List
		{ "menu.mid", "shero.mid", "map.mid" , "win.mid",  "lost.mid", 
			"fight1.mid", "fight2.mid", "fight3.mid" };
	
	private static String[] mimes = null;
	
	private static int indexUsedSound = 0;

	private static boolean supportSound = true;
	
	/**
	 * Size passed to initRecord; saveRecord rejects data that is this long or longer, so it stays
	 * 0 and every save fails until initRecord has run.
	 */
	private static int nRecordSize;
	private static boolean supportRecord = false;
	
	public GameWindow (Entrance midlet) {
		super(false);
		
		this.midlet = midlet;
		// The canvas size is read after full-screen mode is set, so it covers the whole display.
		setFullScreenMode( true );

		width = getWidth();
		height = getHeight();
		
		// The soft key label image is shared by all windows and loaded only once.
		if ( softLabel == null ){
			softLabel = GameUtil.loadSprite( "softlabel" );
		}
		
		lastFrameTime = System.currentTimeMillis();
		
		if (Platform.debug){
			System.err.println(" Window Constructor() over + sw : "+width+" sh : "+height);
		}
	}
	
	public final void setScene( Screen en , int state ) {
		if (Platform.debug){
			System.err.println(" Window setEntity() ");
		}
		// Assigned before enter() because a scene's enter may call changeScene, which calls
		// initScene on currentEntity.
		currentEntity = en;
		en.enter( this , state );
	}
	
	private void updateFrame () {
		repaint();
		limitFrameRate();
	}

	public static void changeScene (int nextState)
	{
		resetKeys();

		// The new scene initialises before currentState changes, so getSceneId still gives the old
		// id while initScene runs.
		currentEntity.initScene(nextState); //Jump!
		
		// Restarting the counter makes scene timers and key repeat count from the change.
		frameCounter = 0;
	
		System.gc();
		
		currentState = nextState;
	}
		
	public static int getSceneId () {
		return currentState;
	}
	
	public final void run() {
		running = true;
		
		while (running) {

			if(isRepeat){
				repeatKeys();
			}
			
			if ( currentEntity != null ){
				if( paused ){
					currentEntity.pause();
				} else {
					// currentState is passed to the scene so one Screen object can serve several
					// scene ids.
					currentEntity.updateScene(currentState);
				}
			}
			
			updateFrame();  //paint()
		
			// Wrapping to 200 instead of 0 keeps the counter positive and well above small repeat
			// offsets.
			if (++frameCounter == Integer.MAX_VALUE)
				frameCounter = 200; // Ensure no overflow errors
		}

		// Cleanup runs on the loop thread after stopLoop; currentEntity must still be set here
		// because leave() is called on it without a check.
		softLabel = null;
		
		releaseSounds();
		
		currentEntity.leave();
		
		midlet.notifyDestroyed();
		
		midlet = null;
	}
	
	public final void paint (Graphics g){
		drawFrame (g);
	}
	
	private static void drawFrame (Graphics gr) {
		if (clearBackground)
			clearScreen (gr);

		if (currentEntity != null)
			currentEntity.paint( gr , currentState );
	}
	
	// Sleeps so that each frame takes at least 45 ms
	private static void limitFrameRate () {
		try {
			long timeNow, sleepTime;

			if ((sleepTime = (45L - ((timeNow = System
					.currentTimeMillis()) - lastFrameTime))) > 0)
				Thread.sleep(sleepTime);
			
			// The time is taken after the sleep so that the next frame's budget is measured from
			// here.
			lastFrameTime = System.currentTimeMillis();
		} catch (Exception e) {
			
		}
	}
	
	private static void clearScreen (Graphics gr)
	{	
		gr.setColor (0);
		
		// Fills a fixed 320 by 240 area rather than width and height.
		gr.fillRect (0, 0, 320 , 240 );
	}
	
	private static void showErrorAlert (String title, String header, String message) 
	{
		Alert alert = new Alert (title, header + "\n" + message, null, null);		
		System.err.println(header + "\n" + message);
		Display.getDisplay (midlet).setCurrent (alert);
		// The alert disappears after 5000 ms.
		alert.setTimeout (5000);
	}
	
	//---------------------------------------------------------------------------
	public static void stopLoop() {
		// The loop in run() finishes its current frame and then runs the shutdown steps.
		running = false;
	}
	
	//---------------------------------------------------------------------------
	public final void pause() {
		stopMusic();
		if (currentEntity != null) 
		  currentEntity.pause();
	}
	
	//---------------------------------------------------------------------------
	public final void showNotify() {
		if (Platform.debug){
			System.err.println("showNotify ");
		}
	}
	
	//---------------------------------------------------------------------------
	public final void hideNotify() {
		if (Platform.debug){
			System.err.println("hideNotify ");
		}
		pause();
	}
	
	//---------------------------------------------------------------------------
	public final void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}
	
	//---------------------------------------------------------------------------
	public final void keyPressed(int key) {
		int keyAction = toGameAction ( key );
		int keyIndex;
		if( isRepeat )
			if( ( keyIndex = findKeyIndex( keyAction ) )>-1 ){
				keyState |= (1 << keyIndex);
				repeatFrames[keyIndex] = frameCounter + 3;
			}
		
		if( record ){
			// Holds the raw code of the last press for code that reads keyCode.
			keyCode = key;
		}
		
		if (Platform.debug){
			System.err.println(" >>>> keyPressed : "+frameCounter+" keyCode : "+key+"  action : "+keyAction);
		}
		
		if (paused) //保证按键有效性
			return;

		// Scenes get both the raw code and the mapped game action.
		currentEntity.keyPressed(key, keyAction);
	}
	
	//---------------------------------------------------------------------------
	public final void keyReleased(int key) {
		int keyAction = toGameAction (key);
		int keyIndex;
		if( isRepeat )
			if( ( keyIndex = findKeyIndex( keyAction ) )>-1 ){
				// Clearing the bit stops repeats; repeatFrames is left as it is and overwritten on
				// the next press.
				keyState &= ~(1 << keyIndex);
		}
		if (Platform.debug){
			System.err.println(" <<<< keyReleased : "+frameCounter);
		}
		currentEntity.keyReleased( key , keyAction );
	}
	
	//---------------------------------------------------------------------------
	private int toGameAction( int keyCode )
	{
		// The number keys 2, 4, 5, 6 and 8 act as up, left, fire, right and down; other keys use
		// the platform's own mapping.
		switch (keyCode)
		{
		case Canvas.KEY_NUM2:
			return Canvas.UP;
		case Canvas.KEY_NUM4:
			return Canvas.LEFT;
		case Canvas.KEY_NUM5:
			return Canvas.FIRE;
		case Canvas.KEY_NUM6:
			return Canvas.RIGHT;
		case Canvas.KEY_NUM8:
			return Canvas.DOWN;
		default:
			return super.getGameAction(keyCode);
		}
	}
	
	//---------------------------------------------------------------------------
	private static void resetKeys()
	{
		for(int i=0;i<KEY_ACTION_TABLE.length;i++){
			// Runs on every scene change, so a key held across the change does not keep repeating
			// in the new scene.
			repeatFrames[i] = 0;
		}
		keyState = 0;
		keyCode = 0;
	}
	
	//---------------------------------------------------------------------------
	private static int findKeyIndex(int keyAction)
	{
		for (int a = 0; a < KEY_ACTION_TABLE.length; a++)
		{
			if (KEY_ACTION_TABLE[a] == keyAction)
				return a;
		}
		return -1;
	}
	
	// 按键时间间隔
	private static void repeatKeys ()
	{
		for (int i = 0; i < KEY_ACTION_TABLE.length; i++)
		{
			// Once the first delay has passed, a held key fires on every frame, because
			// repeatFrames is set to the current frame after each repeat.
			if ( ( ( keyState >> i ) & 0x01 ) == 1 ){		 
				if (frameCounter - repeatFrames[i] >= 1){
					if (Platform.debug){
						System.err.println("  -- porcReapetEvent : "+frameCounter);
					}
					// Repeats pass key code 0, so scenes can tell them apart from real presses by
					// the code.
					currentEntity.keyPressed( 0 , KEY_ACTION_TABLE[i] );
					repeatFrames[i] = frameCounter;// 更新时间
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------
	public static void setMultiPlayer( boolean enable ){
		// Must be set before loadSounds, which only creates the per-track players when this is
		// true.
		multiSound = enable;
	}
	
	//---------------------------------------------------------------------------
	public static void setVolume( int level ){
		// Matches the 0 to 100 range of VolumeControl.setLevel; values outside it are ignored.
		if( level < 0 || level > 100 )
			return;
		volume = level;
	}
	//---------------------------------------------------------------------------
	public static void setSoundEnabled( boolean enable ){
		supportSound = enable;
	}

	//---------------------------------------------------------------------------
	public static boolean isSoundEnabled(){
		return supportSound;
	}
	
	//----------------------------------------------------------------------------
	private static String getMimeType (String name)
	{
		String mime = "audio/midi";

		// Only the lower-cased suffix counts, and unknown suffixes stay audio/midi.
		name = name.toLowerCase();

		if (name.endsWith ("wav"))
		{
			mime = "audio/x-wav";
		}
		else if (name.endsWith ("mid"))
		{
			mime = "audio/midi";
		}
		else if (name.endsWith ("mp3"))
		{
			mime = "audio/mpeg";
		}
		return mime;
	}
	
	/**
	 * Must run before any playSound in both modes, because createPlayer reads mimes. In
	 * single-player mode only the array is made, and the player is created later by playSound.
	 */
	public static void loadSounds()
	{
		try {
			int n = soundFiles.length;
			mimes = new String[n];
			for (int i = 0; i < n; i++)
			{
				mimes[i] = getMimeType(soundFiles[i]);
			}
			sounds = new Player[n];
			if( multiSound ){
		        for (int i = 0; i < n; i++){
		        	sounds[i] = createPlayer( i );
		        }}
			
		} catch (Exception e){
			if( Platform.debug ){
				showErrorAlert( null, " loadSound: " , e.toString() );
			}
		}
		
	}
	
	//----------------------------------------------------------------------------
	private static Player createPlayer( int index )
	{
		Player p=null;
		try{
			// Resources are loaded from the jar root by file name.
			p = Manager.createPlayer (midlet.getClass().getResourceAsStream  ("/" + soundFiles[index]), mimes[index]);
			if (p != null)
			{
				// Realizing and prefetching here means start() has less work to do when the track
				// is played.
				p.realize ();
				p.prefetch ();
			}
			if( Platform.debug ){
				System.out.println ("create..Player....");
			}
		}
		catch (Exception e)
		{
			if( Platform.debug ){
				showErrorAlert( null, " createPlayer: index : " + index , e.toString());
			}
			return null;
		}
		return p;
	}
	public static void playSound( int index , int loop ){
		if( !supportSound )
			return;
		// A loop count of 0 plays nothing, so it returns early; other values go to setLoopCount,
		// where -1 loops forever.
		if( loop == 0 )
			return;
		try {
		  if( multiSound ){
			  if( sounds[index] == null )
				  return;
			  // STARTED is the highest Player state, so >= STARTED means the track is playing. A
			  // track that is already playing is left alone rather than restarted.
			  if( indexUsedSound == index ){
				  if( sounds[indexUsedSound].getState() >= Player.STARTED )
					 return;
			  } else {
				  if( sounds[indexUsedSound].getState() >= Player.STARTED ){
					  	sounds[indexUsedSound].stop();
					  	System.gc();
				  }
				  }
			  indexUsedSound = index;
			  sounds[index].setLoopCount( loop );
			  ((VolumeControl)sounds[index].getControl ("VolumeControl")).setLevel (volume);
			  sounds[index].start();
		  } else {
		  // In single-player mode a different track closes and drops the current player, so only
		  // one Player is held at a time.
		  if( sound != null ){
			  if( indexUsedSound == index ){
				  if( sound.getState() >= Player.STARTED )
					 return;
			  } else {
				  if( sound.getState() >= Player.STARTED )
					  sound.stop();
				  sound.deallocate();
				  sound.close();
				  sound = null;
				  System.gc();
				  }
		  }
		  if( sound == null ){
			  sound = createPlayer( index );
		  }
		  // Rewinds so that a stopped track that is reused starts from the beginning.
		  sound.setMediaTime( 0L );
		  indexUsedSound = index;
		  sound.setLoopCount( loop );
		  ((VolumeControl)sound.getControl ("VolumeControl")).setLevel (volume);
		  sound.start();
		  }
		}
		catch (Exception e)
		{
			if( Platform.debug ){
				showErrorAlert( null, " playSound: index : " + index + "  loop : " + loop , e.toString());
			}
		}
		
	}
	public static void stopSound()
	{
		try{
			if(!multiSound){
				if(sound != null){
					// The single player is only released if it is playing; a stopped player is
					// kept.
					if(sound.getState() >= Player.STARTED ){
						sound.stop();
						sound.deallocate();
						sound.close();
						sound = null;
						System.gc();
					}
				}
			} else {
				if(sounds == null)
					return;
				if(sounds[indexUsedSound] == null)
					return;
				if(sounds[indexUsedSound].getState() < Player.STARTED )
					return;
				// In multi-player mode the player is only stopped, not released, so it can be
				// started again.
				sounds[indexUsedSound].stop();
				System.gc();
			  }
		}
		catch( Exception e)
		{
			if( Platform.debug ){
				showErrorAlert( null, " stopSound: ", e.toString());
			}
		}
	}
	
	//------------------------------------------------------------------------------
	private static void releaseSounds(){
		if( multiSound ){
			if( sounds != null ){
				for (int i = 0; i < sounds.length; i++){
					if( sounds[i] != null )
						sounds[i].close();
					// Slots are cleared even when already null, which leaves the array of empty
					// slots in place.
					sounds[i] = null;
				}}
		} else {
			if( sound != null ){
				try{	
					sound.stop();
				}catch(Exception e){		
				}
				sound.deallocate();
				sound.close();
				sound = null;
			}}
	}
	
	//------------------------------------------------------------------------------
	private static void stopMusic(){
		stopSound();
	}
	 
//-------------------------------------------------------------------------
// Record save / load

	public static void setRecordEnabled( boolean enable ){
		supportRecord = enable;
	}
	
	/**
	 * Opens the store, creating it if needed. An empty store gets a first record of exactly size
	 * bytes: the scene's writeState output followed by zeros. Example: 40 bytes written with size
	 * 768 gives a 768-byte record ending in 728 zero bytes.
	 */
	public static void initRecord( String name , int size ){
		if( !supportRecord ){
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if( rs.getNumRecords() == 0 ){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			currentEntity.writeState( dos );
			
			byte[] b = new byte[size];
			
			int len = baos.toByteArray().length;
			
			System.arraycopy(baos.toByteArray(), 0, b, 0, len);
		
			rs.addRecord(b, 0, b.length);
			}
			 // Set even when the store already had records, so saveRecord has a limit after every
			 // call to initRecord.
			 nRecordSize = size;
			 rs.closeRecordStore();
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	public static boolean saveRecord( String name )
	{
		if( !supportRecord ){
			return false;
		}
		
		byte[] b = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(name, true);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream( baos );
			
			currentEntity.writeProgress( dos );
			
			dos.flush();
			b = baos.toByteArray();
			
			// Data must be shorter than the size given to initRecord. Example: with 768, a
			// 767-byte result is saved and a 768-byte one returns false.
			if( b.length >= nRecordSize ){
				rs.closeRecordStore();
				return false;
			}
			
			if (Platform.debug){
				System.out.println(" >> saveRecord ");
			}
			
			if( rs.getNumRecords() < 1 ){
				rs.addRecord(b, 0, b.length);
			}
			else {
				// Record ids in RMS start at 1, so this overwrites the first record.
				rs.setRecord( 1 , b, 0, b.length );
			}
			dos.close();
			baos.close();
			b = null;
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (Platform.debug){
				showErrorAlert( null, " saveRecord: ", e.toString());
			}
			return false;
		}
		return true;
	}

	/**
	 * Reads record 1 into the scene through readState. It returns true also when the store has no
	 * records and nothing was read.
	 */
	public static boolean loadRecord( String name )
	{
		if( !supportRecord ){
			return false;
		}
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		byte[] data = null;

		try {
            rs = RecordStore.openRecordStore( name, true );

            if( rs != null ){

                if( rs.getNumRecords() >= 1 ){

                    data = rs.getRecord( 1 );

                    if( data != null )
                        bais = new ByteArrayInputStream( data );

                    if( bais != null )
                        dis = new DataInputStream( bais );

                    if( dis != null )
                    	currentEntity.readState( dis );

                    dis.close();
                    bais.close();
                } // records >= 1

            } // if RecordStore != null

            if( rs != null )
                rs.closeRecordStore();
                
        } catch( Exception e )
        {
             e.printStackTrace();
             if (Platform.debug){
 				showErrorAlert( null, " loadRecord: ", e.toString());
 			}
             return false;
        }
		return true;
	}
	
	//-----------------------------------------------------------------------------
	public static Image softLabel = null;
	/**
	 * The label image is a vertical strip of equal-height labels, and a key byte picks a row
	 * through this table.
	 */
	private static final byte[] softLabelIndex =
		{
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9
		};
	
	/**
	 * A key value of -1 draws no label. Each row is image height / 10 high; for example a
	 * 150-pixel strip gives 15-pixel rows, and key 3 starts at y 45. Anchor 36 is BOTTOM|LEFT at
	 * the bottom-left corner, and 40 is BOTTOM|RIGHT at the bottom-right corner.
	 */
	public static void drawSoftKeys( Graphics g , byte leftKey , byte rightKey){
	
		if( leftKey != -1 )
			GameUtil.drawImageClipped( g , softLabel , 0, 
					softLabelIndex[leftKey] * ( softLabel.getHeight() / softLabelIndex.length ) ,
					softLabel.getWidth(), softLabel.getHeight() / softLabelIndex.length, 2 , 238 , 36 );
		
		if( rightKey != -1 )
			GameUtil.drawImageClipped( g , softLabel , 0, 
					softLabelIndex[rightKey] * ( softLabel.getHeight() / softLabelIndex.length ) ,
					softLabel.getWidth(), softLabel.getHeight() / softLabelIndex.length, 318 , 238 , 40 );
	}
	
	
}
