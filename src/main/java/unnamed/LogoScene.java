/*
 * Shows each logo image in turn on a white screen, centred at (160, 120), for three seconds each.
 * enter runs changeScene, which calls initScene to load the first logo and start the timer. After
 * the last logo it switches to the campaign screen and then sets up and loads the save store with
 * a 768-byte record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScene implements Screen {

	private final int[] logoBg = 
    	{ 0xffffff , 0xffffff };
	
	private int index = 0;
	
	/**
	 * Time the current logo was shown; 0 means initScene has not run yet, and updateScene does
	 * nothing until then.
	 */
	private long nextTime = 0;
	
	private final static String[] logoName =
		{
			"logo_cp"
		};
	
	private Image logo = null;
	
	public LogoScene () {
		
	}

	public final void enter (GameWindow win , int state) {
		GameWindow.changeScene ( state );
	}
	
	public final void leave () {
		logo = null;
	}

	public final void pause () 
	{		
	}

	public final void paint( Graphics g, int state ) {
	
   		g.setColor ( logoBg [index] );
		g.fillRect ( 0 , 0 , 320 , 240 );
		
		if (  logo != null)
			GameUtil.drawImageClipped ( g , logo , 0 , 0 , 
					logo.getWidth() , logo.getHeight() , 160, 120, Graphics.HCENTER | Graphics.VCENTER );
	}

	public final void initScene (int sceneId) 
	{
		logo = GameUtil.loadSprite ( logoName [index] );

		nextTime = System.currentTimeMillis ();
	}

	public final void updateScene (int sceneId) 
	{
		if (nextTime != 0)
		{			
        	if (System.currentTimeMillis () - nextTime >= 3000)   
        	{
				if (index < logoName.length - 1)
				{
					index++;
					logo = GameUtil.loadSprite ( logoName [index] );
				}
				else
				{
					index = 0;
					
					// Saving is enabled and the store set up after the screen switch, so
					// initRecord and loadRecord call writeState and readState on whichever screen
					// is current by then.
					ScreenManager.switchScreen(ScreenManager.CAMPAIGN_SCREEN, 17 , true);
					
					GameWindow.setRecordEnabled( true );
					GameWindow.initRecord( "sanguoflash" , 768 );
					GameWindow.loadRecord( "sanguoflash" );
				}
				// Resetting the timer after the last logo means this branch runs again only after
				// another three seconds.
				nextTime = System.currentTimeMillis ();
        	}
		}
	}
	

	public final void keyPressed (int keyCode, int gameAction) {
	}

	public final void keyReleased (int keyCode, int gameAction) {
	}

	public final void readState (DataInputStream stream) {
	}

	public final void writeProgress (DataOutputStream stream) {
	}

	public final void writeState (DataOutputStream stream) {
	}
}
