/*
 * Loads a sprite animation from a binary resource and draws its frames from a shared image. The
 * constructor keeps a region table, where each region is an x, y, width and height in the image.
 * Each frame is a list of entries of four shorts: region index, flip flags and x and y offsets.
 * Sequences are lists of frame indices. setSequence chooses a sequence and speed, advanceFrame or
 * advanceAndCheckEnd moves through it in milliseconds, and draw paints the current frame at a
 * point.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation
{	
	private Image image = null;
	
	/**
	 * Four shorts per region: x, y, width and height within the image.
	 */
	private short[] regionData;
	
	// Animation data
	public short[][] frameRegions;
	
	public byte[][] frameRects;
	public byte[][] frameOffsets;
	
	/**
	 * Each sequence is an array of indices into frameRegions.
	 */
	public short[][] frameSequences;
	
	public int currentSequence, currentFrame;
	
	/**
	 * Minimum time in milliseconds between frame steps, set by setSequence.
	 */
	private int frameDelay;
	private long lastFrameTime;
	
	public SpriteAnimation( String data , Image img)
	{
		System.currentTimeMillis();
		
		try {
			// The fields must be read in file order; the header values and image name are read
			// only to move past them.
			final DataInputStream ds = new DataInputStream( getClass().getResourceAsStream( data ) );
			// Skip all of the unwanted parts of the file we only want the region data and animation data
			ds.readShort (); // framew
			ds.readShort (); // frameh
			ds.readInt (); // nImageWidth
			
			int len = 0;
      
			ds.readUTF (); // sImageFileName
			
			// Region Data
			len = ds.readShort ();
			// Example: a count of 12 regions gives 48 shorts.
			regionData = new short[len * 4]; //4 int per region
			readShorts(ds, regionData, 0, regionData.length);
			
			// Sequence frame data
			// Array of frames for each sequence
			len = ds.readShort ();
			frameRegions = new short[len][];
			
			for (int Loop1 = 0; Loop1 < len; Loop1++)
			{
				// Get number of regions in frame x
				final int size = ds.readUnsignedShort ();
				// each region has four shorts(Integers)
				frameRegions[Loop1] = new short[size * 4];      
				// Each entry has four shorts: region index, flag bits, x offset and y offset.
				readShorts(ds, frameRegions[Loop1], 0, frameRegions[Loop1].length);
			}
			
			// *arrnFrameRect[mnFrames][4]  
			frameRects = new byte[len][4];
			frameOffsets = new byte[len][4];
      
			for (int nFrame = 0; nFrame < len; nFrame++)
			{
				frameRects[nFrame] = readBytes (ds, 4);
				// Turns the second corner into a size. Example: x1 3 and x2 10 give a width of 7.
				// The result is stored as a byte, so sizes wrap outside -128 to 127.
				frameRects[nFrame][2] = (byte)(frameRects[nFrame][2] - frameRects[nFrame][0]);  //x2-x1
				frameRects[nFrame][3] = (byte)(frameRects[nFrame][3] - frameRects[nFrame][1]);
			}
			
			// *arrnFrameRectData[mnFrames][4]
			for (int nFrame = 0; nFrame < len; nFrame++)
			{
				frameOffsets[nFrame] = readBytes (ds, 4);
				frameOffsets[nFrame][2] = (byte)(frameOffsets[nFrame][2] - frameOffsets[nFrame][0]);
				frameOffsets[nFrame][3] = (byte)(frameOffsets[nFrame][3] - frameOffsets[nFrame][1]);
			}
			
			// Array of sequences
			len = ds.readUnsignedShort ();
			final short[] pnBufferAlloc = new short[len * 4]; //4 int per sequence(mnSeqFrames, mnFrameBase, mnSeqElement0, mnSeqElement1)
			frameSequences = new short[len][];
			
			for (int Loop1 = 0; Loop1 < len; Loop1++)
			{
				final int size = ds.readUnsignedShort ();
				frameSequences[Loop1] = new short[size]; 
				
				for (int Loop2 = 0; Loop2 < size; Loop2++)
				{
					// Each sequence element in the file is two shorts; only the first, the frame
					// index, is kept.
					frameSequences[Loop1][Loop2] = ds.readShort ();
					ds.readShort ();
				}
			}
			
			// *anFlags[mnSequences] bit map
			final byte[] nBufferAlloc = readBytes (ds, len);
		      
			//*pnBufferFrameOffset [mnFrameLast - mnFrameBase + 1] Ox0 , Oy0 , dx, dy
			readShorts(ds, pnBufferAlloc, 0, pnBufferAlloc.length);
			ds.close();
		     
			System.gc();
			
			// The image is assigned only after the whole parse succeeds, so on a read error it
			// stays null.
			image = img;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//-----------------------------------------------------------------------------  
	
	public final void draw( Graphics g, int x , int y)
	{
		
		short sFrame = frameSequences[currentSequence][currentFrame];
		
		for (int Count = 0; Count < frameRegions[sFrame].length; Count += 4)
		{
			// The index is read as unsigned and multiplied by 4 to reach that region's four shorts
			// in regionData.
			final int nFrameRegion = ((frameRegions[sFrame][Count] & 0xffff) << 2);
			
			final int sFrameRotFlip = (frameRegions[sFrame][Count + 1] & 0xffff);
			
			final short sX = regionData[nFrameRegion];
			final short sY = regionData[nFrameRegion + 1];
			
			
			final short sWidth = regionData[nFrameRegion + 2];
			final short sHeight = regionData[nFrameRegion + 3];
			
			// Bit 0 of the flags mirrors the region left to right, and bit 1 flips it top to
			// bottom.
			boolean bMirror = 0 != (sFrameRotFlip & 0x0001); //Horizontal
			bMirror ^= false;
			
			boolean bFlip = 0 != (sFrameRotFlip & 0x0002); //Vertical
			bFlip ^= false;
			
			
			final int nDestX = x + (frameRegions[sFrame][Count + 2]);
			final int nDestY = y + (frameRegions[sFrame][Count + 3]);
			
			// A mirrored region is drawn to the left of its anchor. Example: anchor x 50 and width
			// 20 put it at x 30 to 50.
			int nPaintX = nDestX - (bMirror ? sWidth : 0);	
			int nPaintY = nDestY - (bFlip ? sHeight : 0);
			
			//Transform: Horizontal , Vertical.
			g.drawRegion( image, sX, sY, sWidth, sHeight, getTransform(bMirror,bFlip), nPaintX, nPaintY, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	// Maps mirror/flip flags to a drawRegion transform value
	private static int getTransform( boolean mirror , boolean flip ){
		if( !mirror && !flip )
			return 0;
		if( mirror && !flip )
			return 2;
		if( !mirror && flip )
			return 1;
		return 3;
	}
	
	private boolean isInvalidSequence ( int seq , int index ){
		if( frameSequences == null )
			return true;
		if( ( seq < 0 ) || (seq >= frameSequences.length ) )
			return true;
		if( ( index < 0 ) || (index > frameSequences[seq].length ) )
			return true;
		return false;
	}
	
	private void resetFrame(){
		currentFrame = 0;
	}
	//-----------------------------------------------------------------------------  
	public final void setSequence( int sequenceIndex , int speed )
	{
		// An invalid index leaves the current sequence, frame and timing unchanged.
		if( isInvalidSequence( sequenceIndex , 0 ) )
			return;
		
		frameDelay = speed;
		
		currentSequence = sequenceIndex;
		
		resetFrame();
		
		// The timer restarts so the first frame is shown for a full frameDelay.
		lastFrameTime = System.currentTimeMillis();
	}
  //-----------------------------------------------------------------------------
  public final int advanceFrame(  ) {

			// Advances at most one frame per call however much time has passed, then wraps to
			// frame 0 at the end, so the sequence loops.
			if( System.currentTimeMillis() - lastFrameTime >= frameDelay ){
				currentFrame++;
				lastFrameTime = System.currentTimeMillis();
			}
			if (currentFrame >= frameSequences[currentSequence].length) {
				resetFrame(); // Restart Sequences
				return currentFrame;
			}
			return currentFrame;
	}
  
  //-----------------------------------------------------------------------------
  public final boolean advanceAndCheckEnd( ) {
		if( System.currentTimeMillis() - lastFrameTime >= frameDelay ){
			// Returns true once the last frame has been shown for frameDelay. Example: with 3
			// frames, the call that would step past frame 2 resets to 0 and returns true.
			// lastFrameTime is not reset here, so the next call steps again at once.
			if (currentFrame >= frameSequences[currentSequence].length-1) {
				resetFrame(); // Restart Sequences
				return true;
			}
			lastFrameTime = System.currentTimeMillis();
			currentFrame++;
		}

		return false;
	}
	
  //-----------------------------------------------------------------------------  
	private static byte[] readBytes( DataInputStream ds , int nReadSize )
		throws Exception {
		final byte[] buffer = new byte[nReadSize];
		// Fills the buffer with a single read call.
		ds.read (buffer, 0, nReadSize);
		return buffer;
	}
	
	//-----------------------------------------------------------------------------  
	private static void readShorts( DataInputStream ds , short[] buffer , int offset , int nReadSize )
		throws Exception {
		for (int Loop = 0; Loop < nReadSize; Loop++)
				buffer[Loop + offset] = ds.readShort ();
	}
  
	//----------------------------------------------------------------------------- 
	private void releaseImage () {
		if ( image != null ){
			image = null;
		}
	}
	//-----------------------------------------------------------------------------
	public final void dispose(){
		
			releaseImage();
			regionData = null;
			frameSequences = null;
			frameOffsets = null;
			frameRects = null;
			frameRegions = null;
			System.gc();
	}
}
