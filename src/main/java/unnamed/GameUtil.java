/*
 * Static helpers for the game: loading resources as images or text, wrapping and drawing text,
 * drawing numbers from digit-strip sprites, clipped drawing of image regions, box intersection
 * tests, random picks and 16.16 fixed-point math. Boxes are int arrays of left, top, width and
 * height. drawNumber and drawDigits cut each digit from a strip through drawImageClipped, which
 * saves and restores the caller's clip. pickRandom draws its indices through randomInt, both using
 * one shared Random, and sqrtFixed relies on fixedDiv.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil 
{ 
	/**
	 * Fixed byte blocks that loadSprite places before and after each .spr payload to form the
	 * buffer passed to Image.createImage.
	 */
	private static byte[] pngHeader  = 
		{ 
		(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00,
		0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52 
		};

	private static byte[] pngTrailer = 
		{ 
		0x00, 0x00, 0x00, 0x00, 
		0x49, 0x45, 0x4E, 0x44, 
		(byte)0xAE, 0x42, 0x60, (byte)0x82
		};

	/**
	 * Reads "/" + name + ".spr" from the classpath root, so "hero" loads /hero.spr, and joins
	 * header, payload and trailer in that order.
	 */
	public static Image loadSprite(String name) 
	{
		byte[] sprData = readResource("/" + name + ".spr");
		byte[] png = new byte[pngHeader.length + sprData.length + pngTrailer.length];
		System.arraycopy(pngHeader, 0, png, 0, pngHeader.length); 
		System.arraycopy(sprData, 0, png, pngHeader.length, sprData.length); 
		System.arraycopy(pngTrailer, 0, png, pngHeader.length + sprData.length, pngTrailer.length); 
		return Image.createImage(png, 0, png.length);
	} 

	
	/**
	 * Copies the stream in 64-byte chunks into a growing buffer; any exception, including a
	 * missing resource whose null stream fails on the first read, yields null instead of being
	 * thrown.
	 */
	private static byte[] readResource(String path) 
	{
		byte[] firstReadBuffer = new byte[64]; 
		try 
		{		
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
			DataInputStream inputStream = new DataInputStream(outputStream.getClass().getResourceAsStream(path)); 
			int bytesRead; 
			byte[] data; 
			while((bytesRead = inputStream.read(firstReadBuffer)) != -1) 
			{
				outputStream.write(firstReadBuffer, 0, bytesRead);		
			} 
			data = outputStream.toByteArray(); 
			inputStream.close(); 
			outputStream.close(); 
			return data;		
		} 	
		catch(Exception e) 
		{
			return null;
		} 
	} 
	
	public static String readText(String path)
	{
		byte[] data = GameUtil.readResource(path); 
		// Decodes the bytes with the platform's default character encoding.
		return new String(data); 
	}



	/**
	 * Splits message at break characters and packs the pieces greedily into lines no wider than
	 * pageWidth as measured by measureWidth. A piece that overflows starts a new line, so a piece
	 * wider than the page still gets a line of its own. A null message returns null and an empty
	 * one returns a single empty line.
	 */
	public static String[] wrapText(Font font, String message, int pageWidth) 
	{
		String[] messageLines = null; 
		int messageLen; 
		int textWidth; 
		StringBuffer textBuffer; 
		char c;
		int textStart; 
		int textEnd; 
		String word; 
		StringBuffer currentLine;
		int currentLineWidth; 
		Vector concatenatedLines; 
		if(message != null) 
		{ 
			textBuffer = new StringBuffer (); 
			currentLineWidth = 0; 
			textStart = currentLineWidth;
			currentLine = textBuffer; 
			concatenatedLines = new Vector(); 
			messageLen = message.length(); 
			for(int i = 0; i < messageLen; i++) 
			{ 
				c = message.charAt(i); 
				// Every character from 256 up ends a piece, so such text can break after any
				// character; the last character always closes the final piece.
				if(i == messageLen - 1 || (c >= 256 || c == '*' || c == '>' || c == '<' || c == ' ' || c == '-' || c == ',' || c == '.' || c == '@' || c == '?' || c == '!' || c == ':' || c == ';')) 
				{ 
					// The break character stays in the piece except for space and '*', which are
					// handled below. Example: "A*B" gives the piece "A", which '*' emits as a
					// line, then the last character gives "B", so the result is {"A", "B"}.
					textEnd = (i + ((c == '*' || c == ' ') ? 0 : 1)); 
					word = message.substring(textStart, textEnd); 
					currentLineWidth += textWidth = measureWidth(font, word); 
					if (currentLineWidth > pageWidth) 
					{ 
						currentLineWidth = textWidth;
						concatenatedLines.addElement(currentLine.toString()); 
						currentLine.setLength(0); 
					} 
					currentLine.append(word); 
					if(c == ' ') 
					{ 
						// The space's width counts toward the line, so it can make the next piece
						// wrap; the space also stays at the end of an emitted line.
						currentLineWidth += font.charWidth(' '); 
						currentLine.append(' '); 
					} 
					if(c == '*') 
					{ 
						currentLineWidth = 0; 
						concatenatedLines.addElement(currentLine.toString()); 
						currentLine.setLength(0); 
					} 
					textStart = i + 1;                
				}             
			}
			// The last line is always added, even when empty; "A*" yields {"A", ""}.
			concatenatedLines.addElement(currentLine.toString());
			currentLine.setLength(0); 
			messageLines = new String[concatenatedLines.size()];  
			for(int i = 0; i < messageLines.length; i++) 
			{           
				messageLines[i] = (String)concatenatedLines.elementAt(i); 
			} 
		} 
		return messageLines; 
	} 


	/**
	 * On platform code 1025, lowercase a–z widths are scaled by 19/20 and all other characters
	 * count in full: 40 pixels of lowercase plus 10 of others gives 38 + 10 = 48. Other platforms
	 * use the font's own stringWidth.
	 */
	private static int measureWidth(Font font, String text) 
	{ 
		int totalWidth = 0;		
		if(Platform.getPlatformCode() == 1025) 
		{
			int lowercaseWidth = 0;
			int uppercaseWidth = 0; 
			int specialWidth = 0; 
			for(int i = 0; i < text.length(); i++) 
			{ 
				char c = text.charAt(i);
				int charWidth = font.charWidth(c); 
				if (c < 256)
				{
					if (c >= 'a' && c <= 'z') 
					{
						lowercaseWidth += charWidth; 
					}   
					else 
					{
						uppercaseWidth += charWidth; 
					}                                                                                        
				}
				else 
				{
					uppercaseWidth += charWidth; 
				} 
			}
			totalWidth = (lowercaseWidth * 19 / 20) + uppercaseWidth; 
		} 
		else 
		{
			totalWidth = font.stringWidth(text);
		} 
		return totalWidth; 
	} 


	/**
	 * The anchor is converted to a top-left position here, so VCENTER, which drawString rejects
	 * for text, works too. The text is drawn four times in outlineColor, shifted one pixel left,
	 * right, up and down, then once in textColor on top.
	 */
	public static void drawOutlinedText(Graphics graphics, String text, Font font, int x, int y, int textColor, int outlineColor, int anchor) 
	{ 
		int fontHeight = font.getHeight(); 
		int stringWidth = font.stringWidth(text); 
		if((anchor & Graphics.HCENTER) != 0) { 
			x -= stringWidth >> 1; 
		} 
		if((anchor & Graphics.RIGHT) != 0) { 
			x -= stringWidth; 
		} 
		if((anchor & Graphics.VCENTER) != 0) { 
			y -= fontHeight >> 1; 
		} 
		if((anchor & Graphics.BOTTOM) != 0) { 
			y -= fontHeight; 
		} 
		graphics.setFont(font); 
		graphics.setColor(outlineColor); 
		graphics.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP); 
		graphics.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP); 
		graphics.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP); 
		graphics.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP); 
		graphics.setColor(textColor); 
		graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP); 
	} 


	/**
	 * Same anchor handling as drawOutlinedText, drawn in a single pass and one colour.
	 */
	public static void drawText(Graphics graphics, String text, Font font, int x, int y, int color, int anchor) 
	{         
		int stringWidth = font.stringWidth(text); 
		int fontHeight = font.getHeight(); 
		if((anchor & Graphics.HCENTER) != 0) 
		{ 
			x -= stringWidth >> 1; 
		} 
		if((anchor & Graphics.RIGHT) != 0) 
		{ 
			x -= stringWidth; 
		} 
		if((anchor & Graphics.VCENTER) != 0) 
		{ 
			y -= fontHeight >> 1; 
		} 
		if((anchor & Graphics.BOTTOM) != 0) 
		{
			y -= fontHeight; 
		} 
		graphics.setFont(font); 
		graphics.setColor(color);
		graphics.drawString(text, x, y, Graphics.LEFT | Graphics.TOP); 
    } 
		

	/**
	 * Draws the regionWidth x regionHeight part of image that starts at (regionX, regionY). It
	 * clips to the destination rectangle and shifts the whole image, so regionX 20 drawn at x 100
	 * places the image at 80. RIGHT wins over HCENTER and BOTTOM over VCENTER, and the caller's
	 * clip is restored afterwards.
	 */
	public static void drawImageClipped(Graphics graphics, Image image, int regionX, int regionY, int regionWidth, int regionHeight, int xDisplace, int yDisplace, int anchor) 
	{ 
		int clipX = graphics.getClipX(); 
		int clipY = graphics.getClipY(); 
		int clipWidth = graphics.getClipWidth(); 
		int clipHeight = graphics.getClipHeight(); 
		if((anchor & Graphics.RIGHT) == Graphics.RIGHT) 
		{ 
			xDisplace -= regionWidth; 
		}
		else if((anchor & Graphics.HCENTER) == Graphics.HCENTER) 
		{ 
			xDisplace -= regionWidth >> 1; 
		} 
		if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) 
		{             
			yDisplace -= regionHeight; 
		} 
		else if((anchor & Graphics.VCENTER) == Graphics.VCENTER) 
		{ 
			yDisplace -= regionHeight >> 1; 
		} 
		setClipRect(graphics, xDisplace, yDisplace, regionWidth, regionHeight); 
		graphics.drawImage(image, xDisplace - regionX, yDisplace - regionY, Graphics.TOP | Graphics.LEFT); 
		setClipRect(graphics, clipX, clipY, clipWidth, clipHeight); 
	} 


	private static void setClipRect(Graphics graphics, int x, int y, int width, int height) 
	{
		graphics.setClip(x, y, width, height); 
	} 


                  
	public static final void fillRectColor(Graphics graphics, int color, int x, int y, int width, int height)
	{
		graphics.setColor(color); 
		graphics.fillRect(x, y, width, height); 
    } 


                   
	public static final void drawRectColor(Graphics graphics, int color, int x, int y, int width, int height) 
	{
		graphics.setColor(color); 
		graphics.drawRect(x, y, width, height); 
    }
	
                                
	/**
	 * Expects a strip of 12 equal cells: cells 0–9 hold the digits by value, and cells 10 and 11
	 * are drawn for -1 and -2 at the top-left (x, y), ignoring anchor. Other negative values draw
	 * nothing. A 120-pixel strip gives 10-pixel digits, so 305 is 30 wide and, with HCENTER at x
	 * 50, starts at 35.
	 */
	public static void drawNumber(Graphics graphics, Image sprite, int score, int x, int y, int anchor) 
	{ 
		int digitWidth = sprite.getWidth() / 12;
		int digitHeight = sprite.getHeight();
		int totalWidth;
		char[] characters; 
		if (score < 0) 
		{
			if (score == -1) 
			{
				drawImageClipped(graphics, sprite, 10 * digitWidth, 0, digitWidth, digitHeight, x, y, Graphics.LEFT | Graphics.TOP);
				} 
			else if (score == -2) 
			{
				drawImageClipped(graphics, sprite, 11 * digitWidth, 0, digitWidth, digitHeight, x, y, Graphics.LEFT | Graphics.TOP);
				}		
			return; 
		} 
		String scoreText = Integer.toString(score); 
		totalWidth = 0; 
		characters = scoreText.toCharArray(); 
		totalWidth = characters.length * digitWidth; 
		int totalHeight = digitHeight; 		
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= (totalWidth >> 1);
			}
		if ((anchor & Graphics.RIGHT) != 0) 
		{
			x -= totalWidth;
			}
		if ((anchor & Graphics.VCENTER) != 0) 
		{
			y -= (totalHeight >> 1);
			}
		if ((anchor & Graphics.BOTTOM) != 0)
		{ 
			y -= totalHeight;
			} 
		for (int i = 0; i < characters.length; i++) 
		{
			drawImageClipped(graphics, sprite, ((characters[i] - '0') * digitWidth), 0, digitWidth, digitHeight, x + (digitWidth * i), y, Graphics.LEFT | Graphics.TOP);
			}
	}  	
		
	/**
	 * Like drawNumber, but with a 10-cell strip of digits only; any negative value draws nothing.
	 */
	public static void drawDigits(Graphics graphics, Image sprite, int value, int x, int y, int anchor) 
	{ 
		if (value < 0)
		{
		return;
		}		
		String valueText = Integer.toString(value); 
		int totalWidth = 0;
		int digitWidth = sprite.getWidth() / 10; 
		int digitHeight = sprite.getHeight(); 
		char[] characters; 
		characters = valueText.toCharArray(); 
		totalWidth = characters.length * digitWidth; 
		int totalHeight = digitHeight; 		
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= (totalWidth >> 1);
			}
		if ((anchor & Graphics.RIGHT) != 0) 
		{
			x -= totalWidth;
			}
		if ((anchor & Graphics.VCENTER) != 0) 
		{
			y -= (totalHeight >> 1);
			}
		if ((anchor & Graphics.BOTTOM) != 0) 
		{
			y -= totalHeight;
			}
		for (int i = 0; i < characters.length; i++)
		{
			drawImageClipped(graphics, sprite, ((characters[i] - '0') * digitWidth), 0, digitWidth, digitHeight, x + (digitWidth * i), y, Graphics.LEFT | Graphics.TOP);
			}
	}
	
	
	/**
	 * Compares the distance between centres with half the summed sizes on each axis, using integer
	 * halves and strict less-than. Boxes that only share an edge therefore do not intersect:
	 * {0,0,16,16} and {16,0,16,16} have centres 16 apart, which is not below 16.
	 */
	public static boolean intersects(int[] a, int[] b) 
	{ 
		if ((Math.abs(a[0] + a[2] / 2 - (b[0] + b[2] / 2)) < (a[2] + b[2]) / 2) && (Math.abs(a[1] + a[3] / 2 - (b[1] + b[3] / 2)) < (a[3] + b[3]) / 2)) 
	{
	// rectangular intersection test
			return true;
		}
		return false;
	} 

	
	/**
	 * Stops at the first overlapping box; an empty array gives false.
	 */
	public static boolean intersectsAny(int[] my_box, int[][] opponents)
	{
		for (int i = 0; i < opponents.length; i++) 
		{
			if (GameUtil.intersects(my_box, opponents[i]))
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * One generator shared by every random helper in this class.
	 */
	private static Random random = new Random();

	
// randomgen
	
	public static int randomInt(int min, int max)
	{
		// Returns a value in [min, max] inclusive and swaps reversed bounds; (4, 7) takes |n % 4|,
		// which is 0–3, and adds 4. If an exception is caught, it is printed and -1 is returned.
		try
		{
			int tempMin;
			if (max == min)
			{
				return min;
			}
			if (max < min) 
			{				
				tempMin = min;
				min = max;
				max = tempMin;
			}			
			return (Math.abs(random.nextInt() % (max - min + 1)) + min);
		} 
		catch (Exception e)
		{
		e.printStackTrace();
		}
		return -1;
	}	

	
	/**
	 * Returns count distinct values from min..max with the exclusions removed, or null when count
	 * exceeds the range or what remains after exclusions; (4, 7, 1, {5}) picks one of 4, 6 and 7.
	 */
	public static int[] pickRandom(int min, int max, int count, int[] exclusions)
	{
		if (min > max)
		{
			int tempMin = min;
			min = max;
			max = tempMin;
		}
		if (count > (max - min) + 1) 
		{
			return null;
		} 
		// Exclusions outside the range are counted so that the trimmed pool shrinks only by the
		// excluded values that lie inside it.
		int exclusionCount = 0; 
		for (int i = 0; i < exclusions.length; i++)
		{
			if ((exclusions[i] < min) || (exclusions[i] > max)) 
			{
				exclusionCount ++;
			}
		}
		int
		index = 0,
		 numberRange[] = new int[(max - min) + 1];
		for (int i = 0; i < numberRange.length; i++) 
		{
			numberRange[i] = min + i;
		}
		int[] completeSourceNumbers = new int[numberRange.length]; 
		System.arraycopy(numberRange, 0, completeSourceNumbers, 0, numberRange.length);
		int[] trimmedSourceNumbers = new int[completeSourceNumbers.length - exclusions.length + exclusionCount]; 
		for (int i = 0; i < completeSourceNumbers.length; i++)
		{
			int j = 0; 
			// Each candidate is scanned against the exclusions: a match ends the loop without
			// copying it, and reaching the last exclusion without a match copies it. With no
			// exclusions, every candidate is copied at once.
			while (exclusions.length == 0 || completeSourceNumbers[i] != exclusions[j])
			{
				if(j >= exclusions.length - 1) 
				{ 
					trimmedSourceNumbers[index++] = completeSourceNumbers[i]; 
					break; 
				}
				else if(j < exclusions.length - 1) 
				{ 
					j++; 
				} 
			} 
		}
		if (count > trimmedSourceNumbers.length)
		{
			return null;
		}
		int[] pickedNumbers = new int[count];
		for (int i = 0; i < pickedNumbers.length; i++)
		{
			// Partial Fisher–Yates shuffle: the index is drawn from the first length - i entries
			// still unused, and the last unused entry moves into the picked slot so no value
			// repeats.
			int randomIndex = randomInt(0, (trimmedSourceNumbers.length - i) - 1); 	
			pickedNumbers[i] = trimmedSourceNumbers[randomIndex];
			trimmedSourceNumbers[randomIndex] = trimmedSourceNumbers[(trimmedSourceNumbers.length - 1) - i];
		}
		return pickedNumbers;
	} 
	
	
	/**
	 * Repeated multiplication; an exponent of zero or below returns 1, and results beyond the long
	 * range wrap.
	 */
	public static long power(int base, int exponent)
	{
		long retval = 1;
		int i;
			for (i = 0; i < exponent; i++)
			{
			retval = retval * base;
			}
		return retval;
    }
	
	// fixed-point 16.16 square root, eight Newton iterations
	public static final int sqrtFixed(int val){

		// Starts from (val + 1.0) / 2 and averages each guess with val / guess; for 4.0 the
		// guesses run 2.5, 2.05 and then close in on 2.0 (0x20000).
		int l;
		
		l = (val + 0x10000) >> 1;

		for (int i = 0; i < 8; i++){

			l = (l + fixedDiv(val, l)) >> 1;

		}

		return l;

	}
	
	
	/**
	 * Widens the numerator by 32 bits, divides, then drops 16 bits to leave a 16.16 quotient: 1.0
	 * / 2.0 is 2^48 / 2^17 = 2^31, which shifts to 0x8000, or 0.5. A zero divisor returns
	 * Integer.MAX_VALUE.
	 */
	private static int fixedDiv(int nom, int denom)
	{
		if (denom == 0){

			return 0x7FFFFFFF;

		}

		long d = (long)nom << 32;

		d = d / denom;

		d = d >> 16;

		return (int)d;

	}
	
// converts
	
	public static final int fixedToInt(int x)
	{
		// The arithmetic shift floors, so -0.5 (0xFFFF8000) becomes -1 rather than 0.
		return x >> 16;
	} 	
	
  	
	public static final int intToFixed(int x)
	{
		// Only integers from -32768 to 32767 fit in the 16 integer bits.
		return x << 16;
	}  	
	
}
