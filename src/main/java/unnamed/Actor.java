/*
 * Models one character on the battle map. It stands at a pixel position derived from its tile, and
 * either faces a fixed way or roams inside a small rectangle around its start. attachView must
 * follow construction before the actor animates. The owner then calls update and draw each frame:
 * update culls off-screen actors and steps roaming ones one pixel toward a random target. On
 * arrival, or when the tile check or the map's isPathFree refuses the step, update picks a new
 * direction. touchesPlayer and getTokenReward answer encounter queries, and release drops the view
 * and cached boxes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor 
{ 
	public BattleScene game; 
	public byte type; 
	/**
	 * Facing code: 0–3 only select an animation sequence, while 4–7 mean moving up, down, left and
	 * right; -1 at construction marks a roaming actor.
	 */
	private  byte direction; 
	/**
	 * Goal coordinate on the axis of the current movement: y for directions 4 and 5, x for 6 and
	 * 7.
	 */
	private   int  target; 
	public boolean stationary;
	private   byte col;
	private   byte row; 
	public byte spriteIndex; 
	private   int x;
	public int y;
	/**
	 * Roaming limits as left, top, right and bottom edges, unlike the boxes below, which hold
	 * left, top, width and height.
	 */
	private   int[] bounds;
	/**
	 * These arrays are reused so collision checks allocate nothing per frame; each call overwrites
	 * the previous contents.
	 */
	private   int[] smallBox = null;
	private   int[] largeBox = null;
	public static int encounterIndex = -1;
	public int level; 
	private   SpriteAnimation view;		
	/**
	 * Set by update and false at first, so draw shows nothing until the first update finds the
	 * actor on screen.
	 */
	private boolean visible; 

	
	public Actor(BattleScene game, byte col, byte row, byte spriteIndex, byte initialDirection, int level, byte type) { 
		this.game = game;
		this.col = col; 
		this.row = row; 
		this.spriteIndex = spriteIndex; 
		this.type = type; 		
		this.direction = initialDirection;
		initStationary();		
		// x is the centre of the tile column and y its bottom edge, the feet; with 16-pixel tiles,
		// col 3 and row 2 give x = 56, y = 48.
		x = (this.col * game.battleMap.tileWidth) + (game.battleMap.tileWidth / 2);
		y = (this.row * game.battleMap.tileHeight) + (game.battleMap.tileHeight);
		initBounds();
		this.level = level;
	} 
	
	
	/**
	 * The rectangle spans one and a half tiles either side of the start, two tiles above and one
	 * below, so x and y must be set first.
	 */
	private void initBounds()
	{
		bounds = new int[4]; 
		bounds[0] = x - ((game.battleMap.tileWidth * 3) / 2); 
		bounds[1] = y - (game.battleMap.tileHeight * 2); 
		bounds[2] = x + ((game.battleMap.tileWidth * 3) / 2);
		bounds[3] = y + game.battleMap.tileHeight; 
	}
	
	
	/**
	 * Must run before update or draw animate, because setDirection calls into the view; roaming
	 * actors, whose direction is still -1, get a random direction from 4 to 7 here.
	 */
	public final void attachView(SpriteAnimation view)
	{
		this.view = view; 
		setDirection((byte)(stationary ? direction : GameUtil.randomInt(4, 7))); 
	}
	
	
	private void initStationary() 
	{
		if(direction != -1)
		{
			stationary = true; 
		}
		else
		{
			stationary = false; 
		}
	}
	
	
	/**
	 * Directions 4–7 also choose a target between the current coordinate and the matching roaming
	 * edge; randomInt accepts its bounds in either order, so passing y before the smaller
	 * bounds[1] works.
	 */
	private void setDirection(byte direction) 
	{
		this.direction = direction;
		switch(direction)
		{
			case 0: 
				view.setSequence(0, 200); 
			break; 
			case 1: 
				view.setSequence(1, 200); 
			break; 
			case 2: 
				view.setSequence(2, 200); 
			break; 
			case 3: 
				view.setSequence(3, 200); 
			break; 

			case 4: 
				view.setSequence(4, 200); 
				target = GameUtil.randomInt(y, bounds[1]); 
			break; 
			case 5: 
				view.setSequence(5, 200); 
				target = GameUtil.randomInt(y, bounds[3]); 
			break; 
			case 6: 
				view.setSequence(6, 200); 
				target = GameUtil.randomInt(x, bounds[0]); 
			break; 
			
			case 7: 				
				view.setSequence(7, 200); 
				target = GameUtil.randomInt(x, bounds[2]); 
			break; 	

    		}
    }

    
    private int  getDrawX()
    {
    	return x - game.battleMap.scrollX; 
    }
    
    
    private int  getDrawY()
    {
    	return y - game.battleMap.scrollY; 
    }
    
    
    /**
     * Builds a 16x16 box whose bottom centre is (x, y); the returned array is shared, so callers
     * must use it before the next call.
     */
    private int[] makeSmallBox(int x, int y)
    {
    	if (smallBox == null) 
    	{
    		smallBox = new int[4];
    	} 
    	smallBox[0] = x - 8;
    	smallBox[1] = y - 16;
    	smallBox[2] = 16;
    	smallBox[3] = 16;
    	return smallBox;
    }
           
    
    private int[] makeLargeBox(int x, int y)
    {
		if (largeBox == null) 
		{
    		largeBox = new int[4];
    	} 
    	largeBox[0] = x - 16;
    	largeBox[1] = y - 32;
    	largeBox[2] = 32;
    	largeBox[3] = 32;
    	return largeBox;
    }
    
    
    /**
     * Roaming actors give nothing; stationary ones give 2 for the listed sprite indices and 1
     * otherwise.
     */
    public final byte getTokenReward()
    {
		if (!stationary) 
		{
    		return 0;
    	} 
    	if ((spriteIndex == 0) || (spriteIndex == 3) || (spriteIndex == 6) || (spriteIndex == 18) || (spriteIndex == 27) || (spriteIndex == 28) || (spriteIndex == 29)) 
    	{
    		return 2;
    	} 
    	return 1;
    }
    

    public final void draw(Graphics graphics) 
    { 
		if(!visible)
		{
			return; 
		}
		if(view != null)
		{ 
			// The shadow goes down first, one pixel lower, so the sprite covers it; the name sits
			// 32 pixels above the feet in black with a white outline.
			game.paintShadow(graphics, getDrawX(), getDrawY() + 1); 
			view.draw(graphics, getDrawX(), getDrawY()); 
			GameUtil.drawOutlinedText(graphics, GameData.characterNames[spriteIndex], Platform.getFont(),
				getDrawX(), getDrawY() - 32, 
				0, 0xFFFFFF, Graphics.BOTTOM | Graphics.HCENTER); 
		}
	}
		
	
	public final void update() 
	{
		// Visibility is recomputed before anything else, so a stationary actor that leaves the
		// screen also stops drawing.
		visible = isInside(x, y); 
		if(!visible) 
		{ 
			return; 
		} 
		if(stationary)
		{
			return;
		}
		if(view != null) 
		{
			view.advanceFrame(); 
		}		
		move(); 
	} 


	public final boolean touchesPlayer() 
	{ 
		if(GameUtil.intersects(makeLargeBox(x, y), game.battleMap.player.getBoundsRect()))
		{
			return true; 
		}
		return false;
	}


	/**
	 * The current direction is excluded, so with a direction in 4–7 one of the other three
	 * movement directions is chosen.
	 */
	private void rerollDirection() 
	{
	  setDirection((byte)GameUtil.pickRandom(4, 7, 1, new int[]{direction})[0]);  
	}
	
	
	/**
	 * Works on a copy of the position and moves at most one pixel per call; reaching the target
	 * picks a new direction without moving, and a blocked step does the same and leaves x and y
	 * unchanged.
	 */
	private void move() 
	{
		if((direction != 4) && (direction != 5) && (direction != 6) && (direction != 7)) 
		{
			return;
		} 
		int dx = x; 
		int dy = y;

		switch(direction)
		{
			case 4: 
				if(target < dy)
				{
					dy --;
				}
				else
				{
					rerollDirection();
				} 
       		break; 
			
			case 5: 			
				if(target > dy)
				{
					dy ++;  
				}
				else
				{
					rerollDirection(); 
				} 
       		break;	
   			
   			case 6: 
       			if(target < dx)
				{
					dx --;  
				}
				else
				{
					rerollDirection(); 
				} 
       		break; 
			
   			case 7: 
				if(target > dx)
				{
					dx ++; 
				}
				else
				{
					rerollDirection(); 
				} 
			break; 	

		} 
	
		// The tile check and the map's isPathFree must both accept the trial box; after a reroll
		// in the switch above, isPathClear already uses the new direction.
		if(!isPathClear(makeSmallBox(dx, dy)) || !game.battleMap.isPathFree(makeSmallBox(dx, dy), (byte)2))
		{ 
			rerollDirection(); 	
		} 
		else 
		{
			x = dx;	
			y = dy;
        } 
	}


	private int toCol(int pixels)
	{ 
		return pixels / game.battleMap.tileWidth;
		} 

	private int toRow(int pixels) 
	{ 
		return pixels / game.battleMap.tileHeight; 
	}

	
	/**
	 * Only the two corners on the leading edge are tested: top for 4, bottom for 5, left for 6,
	 * right for 7. The far edge is left plus width, so with 16-pixel tiles a box at {48, 32, 16,
	 * 16} moving right tests column 4.
	 */
	private boolean isPathClear(int[] bounds)
	{ 		
		int minX = bounds[0];
		int minY = bounds[1];
		int maxX = bounds[0] + bounds[2];
		int maxY = bounds[1] + bounds[3];
		int[][] corners = {			
			{toCol(minX), toRow(minY)}, 
			{toCol(maxX), toRow(minY)}, 
			{toCol(minX), toRow(maxY)}, 
			{toCol(maxX), toRow(maxY)}
			};
		// These stay 0 for directions outside 4–7, which makes the test use tile (0, 0); move only
		// calls this for 4–7.
		int colA = 0; 
		int colB = 0; 
		int rowA = 0; 
		int rowB = 0;

		switch(direction)
		{
			case 4: 
				colA = corners[0][0]; 
				rowA = corners[0][1]; 
				colB = corners[1][0];
				rowB = corners[1][1];
			break; 
			
			case 5: 
				colA = corners[2][0]; 
				rowA = corners[2][1]; 
				colB = corners[3][0];
				rowB = corners[3][1];
			break; 
			
			case 6:
				colA = corners[0][0]; 
				rowA = corners[0][1]; 
				colB = corners[2][0];
				rowB = corners[2][1];
			break; 
			case 7: 
				colA = corners[1][0]; 
				rowA = corners[1][1]; 
				colB = corners[3][0];
				rowB = corners[3][1];
			break; 	

		} 

		if(!game.battleMap.isWalkableTile(colA, rowA) || !game.battleMap.isWalkableTile(colB, rowB)) 		
		{
			return false; 		
		} 
		return true; 
	} 
	
	/**
	 * The window extends half a tile beyond each side and one tile below the view, since y marks
	 * the feet; there is no margin above.
	 */
	private boolean isInside(int x, int y) 
	{ 
		if (x < game.battleMap.scrollX - game.battleMap.tileWidth/2 || x > game.battleMap.scrollX + game.battleMap.viewWidth + game.battleMap.tileWidth/2 || y < game.battleMap.scrollY || y > game.battleMap.scrollY + game.battleMap.viewHeight + game.battleMap.tileHeight) {
			return false;
		} 
		return true; 
	}
	
	/**
	 * Nulling the view makes draw skip the actor; attachView is needed again before it can
	 * animate.
	 */
	public final void release() 
	{ 
		if(view != null) 
		{ 
			view.dispose(); 
			view = null;
		}
		smallBox = null; 
		largeBox = null; 
	}
}
