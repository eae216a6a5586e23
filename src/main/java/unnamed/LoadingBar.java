/*
 * Draws the loading screen: a black full-screen background, a "loading" caption and an outlined
 * bar whose green fill grows with progress, taken as a percentage from 0 to 100.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingBar {
	public int progress = 0;
//--------------------------------------------------------------------------
	public final void draw( Graphics g )
	{
		try{
		int c = 0;
    	
		/* draw background */
		GameUtil.fillRectColor ( g , c, 0, 0 , 320 , 240 );
		
		drawLoadingBar( g );
		}catch( Exception e )
		{e.printStackTrace();}
	}
	//--------------------------------------------------------------------------
	private final void drawLoadingBar( Graphics g )
	{
		final int MAX_WIDTH = 100;
		final int BG_WIDTH = 104;
		final int BG_HEIGHT = 9;
		final int INDENT = 2;
		// Multiplying by 41 and shifting right by 12 is close to dividing by 100. Example:
		// progress 50 gives 50*100*41 = 205000, and 205000 >> 12 = 50 pixels; progress 100 gives
		// 100.
		final int PROGRESS_WIDTH = (progress*MAX_WIDTH*41)>>12;  // /4096
		
		// The bar sits two font heights above the bottom of a 240-pixel screen, with the caption
		// bottom-aligned just above it.
		int yPos = ( 240 - (Platform.getFont().getHeight() * 2) );
		int yPos2 = yPos+INDENT+1;

    	GameUtil.drawText( g, "加载中...", Platform.getFont(), 160, yPos , 0xffffff , Graphics.HCENTER | Graphics.BOTTOM );
    	GameUtil.drawRectColor( g, 0xffffff, 160-BG_WIDTH/2, yPos, BG_WIDTH, BG_HEIGHT );
    	// The fill starts 2 pixels inside the 104-pixel outline, so a full 100-pixel fill leaves
    	// an even margin.
    	GameUtil.fillRectColor ( g, 0xff00, 160-MAX_WIDTH/2, yPos2, PROGRESS_WIDTH, BG_HEIGHT-5);
    }
}
