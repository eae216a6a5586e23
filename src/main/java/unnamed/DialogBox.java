/*
 * Draws a framed box from CampaignScreen.buttonImage cut into a 3x3 grid of cells: corners and
 * edges around tiled centre cells. The text constructor animates it. State 1 grows toward the
 * target size, state 3 shows one wrapped page and scrolls on keys, and state 2 shrinks to zero;
 * then the next page grows again or state 4 ends it. paint calls animate each time, so animation
 * speed follows the paint rate. The size-only constructor leaves state at 0, so paint draws
 * nothing for it and paintFrame draws its frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 对话框类
 */
public final class DialogBox {

    /** 显示状态：1 展开，2 收起，3 显示内容，4 结束 */
    public byte state;
    
    /** 列数和行数 */
    private int cols = 0, rows = 0;
    /** 元素的宽度和高度 */
    private int elemWidth = 0, elemHeight = 0;
    /** 框的宽度和高度 */
    public int boxWidth, boxHeight;
    private int curWidth, curHeight;
    /** 扩大的步长 */
    private final int stepX, stepY;
    /** 目标宽和高 */
    private int targetWidth;
    public int targetHeight;
    /** 扩充到头 */
    private boolean expandedX = false, expandedY = false;
    
    /** 当前页索引 */
    private int pageIndex;
    /** 文本说明 */
    private String[] texts;
    /** 行数组 */
    private String[] lines;
    /** 文本最大宽度 */
    private final int textWidth;
    /** 框体高度 */
    private final int boxAreaHeight;
    /** 最大显示的行数 */
    private final int maxVisibleLines;
    /** 可见行数 */
    private int visibleLines;
    /** 滚动下标 */
    private int scrollIndex;
    
    /**
     * 构造函数（弹出框）
     * @param texts 文本说明
     * @param w 宽度
     * @param h 高度
     */
	public DialogBox(String[] texts, int w, int h)
	{
        state = 1;
	    // The image is shared through a static field and loaded on first need.
	    if(CampaignScreen.buttonImage == null) CampaignScreen.buttonImage = GameUtil.loadSprite("cb");
		
		this.texts = texts;
		targetWidth = w;
		targetHeight = h;
		
	    // 初始化有关信息
		boxAreaHeight = targetHeight - Platform.getFont().getHeight();
		// Text width leaves out two border cells, each a third of the image width; a 30 px wide
		// image gives w - 20.
		textWidth = targetWidth - (CampaignScreen.buttonImage.getWidth() * 2 / 3);
		// Counts whole lines only: a 100 px target with a 20 px font leaves 80 px, so 4 lines.
		visibleLines = maxVisibleLines = boxAreaHeight / Platform.getFont().getHeight();
		
		// 初始化对话框
		stepX = 40;
		// stepY keeps the width-to-height ratio so both axes finish near the same step; w 200 and
		// h 100 give steps of 40 and 20. A w of 0 throws ArithmeticException.
		stepY = (stepX * targetHeight) / targetWidth;
		
		// Growth starts from the image's own size, not from zero.
		curWidth = CampaignScreen.buttonImage.getWidth();
		curHeight = CampaignScreen.buttonImage.getHeight();
		
        resize(curWidth, curHeight);
	}

    /**
     * 构造函数（提示框）
     * @param w
     * @param h
     */
    public DialogBox(int w, int h)
    {
        // No steps, text or line counts are set: this box never animates and only needs its frame
        // size.
        stepX = stepY = 0;
        boxAreaHeight = textWidth = maxVisibleLines = 0;
        resize(w, h);
    }
	   
    /**
     * 是否已经扩展完毕
     * @return
     */
    private boolean isExpanded()
    {
        // In state 2 the same flags mean each axis has shrunk to zero.
        if(expandedX && expandedY) {
            return true;
        } else {
            return false;
        }
    }
	
    /**
     * 显示
     * @param g
     * @param x
     * @param y
     */
	public final void paint(Graphics g, int x, int y)
	{
		if(state == 4
		        || state == 0) return;
		
		// 动画（自动更改坐标）
        animate();
		
		// 显示“框”
		paintFrame(g, x, y);
		// 显示内容
		if(state == 3 && lines != null) {
			// Draws visibleLines lines starting at scrollIndex, inset by half the spare width and
			// height.
			for(int i = 0;i < visibleLines;i++) {
	            GameUtil.drawOutlinedText(g, lines[i + scrollIndex], Platform.getFont(),
	                    x + (targetWidth - textWidth) / 2, y + (targetHeight - boxAreaHeight) / 2 + i * Platform.getFont().getHeight(),
	                    0x00ffffff, 0x00000000, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
    /**
     * 设置状态
     * @param state 状态
     */
	private void setState(byte state)
	{
		this.state = state;
        expandedX = expandedY = false;
        if(this.state == 3) {
            // 设置可见行
            visibleLines = maxVisibleLines;
	        if(lines != null) {
	            // 说明：按照逻辑，每获取一个next后，其都会得到回收机会
                for(int i = 0;i < lines.length;i++) {
                    lines[i] = null;
                }
                lines = null;
	        }
	        // 换行
	        if(pageIndex < texts.length) 
	        {
	            // The previous page's lines were dropped above. The new page is wrapped to
	            // textWidth, and a page shorter than maxVisibleLines lowers visibleLines; for
	            // example, 2 lines against a limit of 4 shows 2.
	            lines = GameUtil.wrapText(Platform.getFont(), texts[pageIndex], textWidth);
	            
	            // 设置可见行
	            if(lines.length < visibleLines) visibleLines = lines.length;
	        }
	        // 设置滚动标志
	        scrollIndex = 0;
		} else if(this.state == 1) {
	       // Each new page grows again from the image size.
	       curHeight = CampaignScreen.buttonImage.getHeight();
	       curWidth = CampaignScreen.buttonImage.getWidth();
	    }
	}
	
	/**
	 * 动画
	 */
	private void animate()
	{
		switch(state)
		{
		case 1:
			curWidth += stepX;
			curHeight += stepY;
			// Flags are set only when a step overshoots. With the example steps, a 30 px start
			// goes 70, 110, 150, 190, and then 230 clamps to 200. Height clamps to 100 a step
			// earlier, so text shows after the fifth step.
			if(curWidth > targetWidth) {
				curWidth = targetWidth;
				expandedX = true;
			}
            if(curHeight > targetHeight) {
                curHeight = targetHeight;
                expandedY = true;
            }
            resize(curWidth, curHeight);
            if(isExpanded()) setState((byte)3);
			break;
		case 2:
			curWidth -= stepX;
			curHeight -= stepY;
			if(curWidth < 0) {
				curWidth = 0;
				expandedX = true;
			}
			if(curHeight < 0) {
				curHeight = 0;
				expandedY = true;
			}
			// Once both sides reach zero, the page index moves on; more pages reopen the box, and
			// otherwise it ends.
			if(isExpanded()) {
			    pageIndex++;
			    if(pageIndex < texts.length) {
			        setState((byte)1);
			    } else {
			        setState((byte)4);
			    }
			}
			resize(curWidth, curHeight);
			break;
		}
	}
	
    /**
     * 设置框大小
     * @param width 宽度
     * @param height 高度
     */
	private void resize(int width, int height) {
	    // Cell counts round up: a width of 95 with 10 px cells gives 10 columns.
	    cols = 0;
	    rows = 0;
	    boxWidth = width;
	    boxHeight = height;
	    
        // Loaded here too because the size-only constructor calls resize without loading the image
        // first.
        if(CampaignScreen.buttonImage == null) CampaignScreen.buttonImage = GameUtil.loadSprite("cb");
        // 获取元素的宽度和高度
        elemWidth = CampaignScreen.buttonImage.getWidth() / 3;
        elemHeight = CampaignScreen.buttonImage.getHeight() / 3;
        
        // 获取行数，列数
        cols = width / elemWidth;
        rows = height / elemHeight;
        if(width % elemWidth != 0) cols++;
        if(height % elemHeight != 0) rows++;
	}
	
	/**
	 * 键值设置
	 * @param key 键
	 * @param action 操作
	 */
	public final void handleKey(int key, int action)
	{
        if(state == 3) {
            // FIRE and DOWN are game actions, while the soft key is matched by key code; each
            // press scrolls one line. With 6 lines and 4 visible, start indexes 0 to 2 are shown,
            // and the third press starts the shrink.
            if(action == Canvas.FIRE || action == Canvas.DOWN || key == Platform.leftSoftKey) {
                scrollIndex++;
                // 结束
                if(scrollIndex > lines.length - visibleLines) {
                    scrollIndex = 0;
                    setState((byte)2);
                }
            }
        }
	}
	
    /**
     * 显示框
     * @param g 图形类
     * @param x x坐标
     * @param y y坐标
     */
	public final void paintFrame(Graphics g, int x, int y)
	{
        if(CampaignScreen.buttonImage == null) return;
        int sx = x;
        int sy = y;
        
        // 初始化“中”的数值
        int midCols = (boxWidth - 2 * elemWidth) / elemWidth;
        if((boxWidth - 2 * elemWidth) % elemWidth != 0) midCols++;
        int midRows = (boxHeight - 2 * elemHeight) / elemHeight;
        if((boxHeight - 2 * elemHeight) % elemHeight != 0) midRows++;
        
        // 渲染中心区域
        for(int i = 0;i < midRows;++i)
        {
            for(int j = 0;j < midCols;++j)
            {
                GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, elemWidth, elemHeight, elemWidth, elemHeight, 
                        sx + elemWidth + j * elemWidth, sy + elemHeight + i * elemHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        // 渲染四周区域
        // 上和下区域
        for(int j=0;j<cols - 2;++j) {
            // Top and bottom edges use cols - 2 tiles centred along the width. The bottom row is
            // anchored by its bottom at sy + boxHeight, and the right column by its right side at
            // sx + boxWidth.
            GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, elemWidth, 0, elemWidth, elemHeight, 
                    sx + (boxWidth - (cols - 2) * elemWidth) / 2 + j * elemWidth, sy, Graphics.TOP | Graphics.LEFT);
            GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, elemWidth, elemHeight * 2, elemWidth, elemHeight, 
                    sx + (boxWidth - (cols - 2) * elemWidth) / 2 + j * elemWidth, sy + boxHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        // 左和右区域
        for(int i=0;i<rows - 2;++i) {
            GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, 0, elemHeight, elemWidth, elemHeight, 
                    sx, sy + (boxHeight - (rows - 2) * elemHeight) / 2 + i * elemHeight, Graphics.TOP | Graphics.LEFT);
            GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, elemWidth * 2, elemHeight, elemWidth, elemHeight, 
                    sx + boxWidth, sy + (boxHeight - (rows - 2) * elemHeight) / 2 + i * elemHeight, Graphics.TOP | Graphics.RIGHT);
        }
        
        // 左上角
        if(boxWidth > 0) {    
            // Corners appear only once the box is large enough: top-left when width is positive,
            // right corners when it is wider than one cell, and bottom corners when it is taller
            // than one cell.
            GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, 0, 0, elemWidth, elemHeight,
                    sx, sy, Graphics.TOP | Graphics.LEFT);
        }
        // 右上角
        if(boxWidth > elemWidth) {
            GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, elemWidth * 2, 0, elemWidth, elemHeight,
                    sx + boxWidth, sy, Graphics.TOP | Graphics.RIGHT);
        }
        // 左下角
        if(boxHeight > elemHeight) {
            GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, 0, elemHeight * 2, elemWidth, elemHeight,
                    sx, sy + boxHeight, Graphics.BOTTOM | Graphics.LEFT);
            // 右下角
            if(boxWidth > elemWidth) {
                GameUtil.drawImageClipped(g, CampaignScreen.buttonImage, elemWidth * 2, elemHeight * 2, elemWidth, elemHeight,
                        sx + boxWidth, sy + boxHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
	}
}
