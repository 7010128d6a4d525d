/*
 * Holds the game's 2D images, M3G textures and bitmap-font width tables as static fields, with
 * load and release methods keyed by an integer stage so each screen can create its images from the
 * JAR and drop them afterward to free memory. The loaders raise the shared loading flag while they
 * run, and titleLoaded, bgLoaded and resultLoaded record which groups were requested. The drawing
 * helpers read these fields, so each needs its images loaded first: text and the muted notice need
 * loadGameImages, drawNosIcon and drawStopwatch need loadResultImages, and drawDigits needs
 * loadNosImages. The strip-drawing helpers clip to one cell of a sprite strip and then restore the
 * full-canvas clip.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

class GameAssets{
    
    public static void loadMbounceBg() throws IOException{
        bgLoaded = true;
        mbounceBg = Image.createImage("/mbouncebg.png");
    }
    
     /**
      * Loads the title screen's images and then the info panel images through loadInfoImages.
      */
     public static void loadTitleImages() throws IOException {
        titleLoaded = true;
        loading = true;
        titleImage = Image.createImage("/title01.png");
        okImage = Image.createImage("/ok.png");
        backImage = Image.createImage("/back.png");
        rotateImage = Image.createImage("/rotate.png");
        loadInfoImages();
        loading = false;
    }

    public static void loadInfoImages() throws IOException {
        loading = true;
        infoBg = Image.createImage("/infobg.png");
        leftRightImage = Image.createImage("/leftright.png");
        loading = false;
    }
    
    /**
     * Drops only the title, OK, back and rotate images so they can be reclaimed; infoBg and
     * leftRightImage stay loaded and titleLoaded is left unchanged.
     */
    public static void unloadTitleImages(){
    	titleImage = null;
        okImage = null;
        backImage = null;
        rotateImage = null;
    }
    
    public static void releaseStage(int stage){
        switch (stage){
        case 3:
        	fpImage = null;
            copyrightImage = null;
            if (countryImage != null) countryImage = null; 
            break;
        case 9:
        	mBounceImage = null;
        	// falls through to release the up/down arrows as well
        case 8: 
        	updownImage = null;
        	break;
        // Stages 10 and 11 both drop the country picture.
        case 10:
        	countryImage = null;
            break;
        case 11:
            if (countryImage != null) countryImage = null;            
            break;
        }
    }
    
    /**
     * Stages without a case, such as 6 or 7, load nothing but still toggle loading. Stages 3, 4,
     * 5, 8 and 9 share buttonImage, so only one button strip is held at a time.
     */
    public static void loadStageImages(int stage) throws IOException {
    	 loading = true;
        switch (stage) {
        case 1:
            fpImage = Image.createImage("/fp.png");
            copyrightImage = Image.createImage("/copyright.png");
            break;
        case 2:
            loadTitleImages();
            loadInfoImages();
            break;
        case 3:
        	buttonImage = Image.createImage("/button_menu.png");
            break;
        case 4:
        	buttonImage = Image.createImage("/button_gamemode.png");
            break;
        case 5:
        	buttonImage = Image.createImage("/button_level.png");
            break;  
        case 8: 
        	buttonImage = Image.createImage("/button_options.png");
        	updownImage = Image.createImage("/updown.png");
        	break;
        // Stage 9 loads updownImage itself, so it does not depend on an earlier stage-8 load;
        // releaseStage(9) frees both this and mBounceImage.
        case 9:
        	buttonImage = Image.createImage("/button_help.png");
        	mBounceImage = Image.createImage("/mBounce.png");
        	updownImage = Image.createImage("/updown.png");
        	break; 
        }
        loading = false;
    }
    
    /**
     * Ids below 0 or above 4 return at once and keep the old image; ids 0 to 3 name an entry of
     * countryPaths. Any exception is caught here, and then countryImage stays null.
     */
    public static void loadCountryImage(int id){
    	if (id > 4) return;
    	if (id < 0) return;
    	
    	// Cleared first so the old picture can be reclaimed and is not left in place if the new
    	// load fails.
    	if (countryImage != null) countryImage = null;
        try{ 
        	countryImage = Image.createImage(countryPaths[id]);
        } catch(Exception e){ }
    }

    /**
     * Nulls exactly the sixteen fields loadResultImages sets. titleImage is shared with the title
     * screen, so loadTitleImages has to run again before the title is drawn; resultLoaded is left
     * true.
     */
    public static void releaseLevelImages(){
    	windDirection = null;
        resultTitle = null;
        resultTitleBg = null;
        nosImage4 = null;
        upperBar = null;
        arrowImage2 = null; 
        resultTable4 = null; 
        titleImage = null; 
        targetImage = null; 
        cursorImage = null;
        cursorHorizontal = null; 
        cursorVertical = null;
        stopwatch = null; 
        stopwatchNos = null;
        energyBar = null;  
        energyBar2 = null; 
    }
    
    /**
     * Stage 7 drops the two result tables loaded by loadNosImages(7); stage 10 drops the digit
     * strip drawDigits reads.
     */
    public static void releaseResultTables(int stage){
    	loading = true;
		switch (stage)   {  
			case 7:  
					resultTable1 = null; 
					resultTable2 = null;
					break;
			case 10:  
					nosImage2 = null;
					break;
		}
    	loading = false;
    }
    
    /**
     * Stages 2 and 15 load the digit strip used by drawDigits; stage 7 loads the two result
     * tables. Other stages load nothing.
     */
    public static void loadNosImages(short stage) throws IOException {
    	loading = true;
    	switch (stage) {
    	case 2:
    	case 15:
    		nosImage2 = Image.createImage("/nos02.png");
        	break;
    	case 7:
    		resultTable1 = Image.createImage("/resultable01.png");
        	resultTable2 = Image.createImage("/resultable02.png");
        	break;
    	}
        loading = false;
	}
    /**
     * Loads the sixteen level and result screen images; titleImage is overwritten here with the
     * second title picture in place of the one loadTitleImages set.
     */
    public static void loadResultImages() throws IOException {
    	resultLoaded = true;
        loading = true;
        windDirection = Image.createImage("/windirection.png");
        resultTitle = Image.createImage("/result_title.png"); 
        resultTitleBg = Image.createImage("/result_titlebg.png"); 
        nosImage4 = Image.createImage("/nos04.png");   
        upperBar = Image.createImage("/upperbar.png"); 
        arrowImage2 = Image.createImage("/arrow02.png"); 
        resultTable4 = Image.createImage("/resultable04.png"); 
        titleImage = Image.createImage("/title02.png"); 
        targetImage = Image.createImage("/target.png"); 
        cursorImage = Image.createImage("/cursor.png"); 
        cursorHorizontal = Image.createImage("/cursor_horizontal.png"); 
        cursorVertical = Image.createImage("/cursor_vertical.png"); 
        stopwatch = Image.createImage("/stopwatch.png"); 
        stopwatchNos = Image.createImage("/stopwatch_nos.png");  
        energyBar = Image.createImage("/energybar.png"); 
        energyBar2 = Image.createImage("/energybar02.png");
        loading = false;
	}
    /**
     * fontImages[i] is read from fontPaths[i] for i below NUM_FONTS, so both arrays have to keep
     * at least that many entries; drawText indexes the strips by its size argument.
     */
    public static void loadGameImages() throws IOException {
    	loading = true;
    	arrowImage = Image.createImage("/arrow.png");
        infoBg2 = Image.createImage("/infobg02.png");    // used for the sound muted notice
        maskImage = Image.createImage("/mask.png");    // used for the sound muted notice and the hint bar
        levelImage = Image.createImage("/level.png");
        loadWordImage = Image.createImage("/load_word.png");
        
        background = Image.createImage("/bg.png");  
        for (short i=0; i<NUM_FONTS; i++) 
        	fontImages[i] = Image.createImage(fontPaths[i]);  
        loading = false;
    }
 
	/**
	 * Wraps each PNG in an RGB Image2D for M3G. Scene3D.initScene builds its Texture2D objects
	 * from index 0 of these arrays and from backgroundTexture, so this must run first; index 1 is
	 * the alternative Scene3D.setTextureImage can switch to. loadStage becomes 10 only after every
	 * load succeeded, since an IOException leaves the method earlier.
	 */
	public static void loadTextureSet() throws IOException {
		loading = true;
        // Create all external image textures
        bowTextures[0] = new Image2D(Image2D.RGB, Image.createImage("/bow_tex01.png"));    
        bowTextures[1] = new Image2D(Image2D.RGB, Image.createImage("/bow_tex02.png"));    
        arrowTextures[0] = new Image2D(Image2D.RGB, Image.createImage("/arrow_tex01.png")); 
        arrowTextures[1] = new Image2D(Image2D.RGB, Image.createImage("/arrow_tex02.png")); 
        bodyTextures[0] = new Image2D(Image2D.RGB, Image.createImage("/body_128_.png"));   
        bodyTextures[1] = new Image2D(Image2D.RGB, Image.createImage("/body_128_red.png")); 
        headTextures[0] = new Image2D(Image2D.RGB, Image.createImage("/head_128.png"));    
        headTextures[1] = new Image2D(Image2D.RGB, Image.createImage("/head_128_red.png"));
        loadBackgroundTexture(0);
        loading = false;
        loadStage = 10;  
    }

	/**
	 * Ids 0 and 1 both give /background01.png, because 0 is special-cased and 1 builds the same
	 * name; id 3 gives /background03.png.
	 */
	public static void loadBackgroundTexture(int i) throws IOException{
		if (backgroundTexture != null) backgroundTexture = null;
		loading = true;
		if (i == 0) backgroundTexture = new Image2D(Image2D.RGB, Image.createImage("/background01.png"));
    	else backgroundTexture = new Image2D(Image2D.RGB, Image.createImage("/background0"+i+".png"));
    	loading = false;
	}
    
    public static void releaseBackgroundTexture() throws IOException{
    	if (backgroundTexture != null)
    		backgroundTexture = null;
    }
	
    /**
     * Pixel widths for the small fonts (sizes 0 and 1), indexed by character code minus 33, so '!'
     * is entry 0 and 'A' (65) is entry 32 with width 8.
     */
    static final int charWidthsSmall[] = {4, 7, 9, 8, 8, 8, 4, 6, 6, 8, 8, 4, 6, 4, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 4, 6, 6, 6, 8,
            9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 6, 8, 6, 5, 6, 4, 8, 8, 8,
            8, 8, 8, 8, 8, 4, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 7, 4, 7, 8};
    
    /**
     * Same layout for the large fonts (sizes 2 and 3); every entry is two less than its small-font
     * counterpart, so 'A' is 6.
     */
    static final int charWidthsLarge[] = {2, 5, 7, 6, 6, 6, 2, 4, 4, 6, 6, 2, 4, 2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 4, 4, 4, 6,
            7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6, 4, 6, 4, 3, 4, 2, 6, 6, 6,
            6, 6, 6, 6, 6, 2, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6, 5, 2, 5, 6};
	
	// resources 
	static final String fontPaths[] = {"/text_fonts.png","/text_fonts02.png","/text_fonts03.png", "/text_fonts04.png" }; 
	/**
	 * Indexed by the id given to loadCountryImage.
	 */
	static final String countryPaths[] = { "/Amazon.png", "/Rome.png", "/Egypt.png", "/EasterIsland.png" }; 
	
	/**
	 * Canvas size in pixels; every helper that clips resets the clip to this full rectangle, and
	 * the layout offsets below assume this size.
	 */
	static final int CANVAS_WIDTH = 176;
	static final int CANVAS_HEIGHT = 208;
	
	static final int NUM_FONTS = 4;  
	/**
	 * One glyph strip per font size, filled by loadGameImages.
	 */
	static Image[] fontImages = new Image[NUM_FONTS];
	
	/**
	 * Sizes 0 and 1 select the small width table; sizes 2 and 3 have no constant here but select
	 * the large table.
	 */
	public static final int FONT_SIZE_SMALL  = 0;
	public static final int FONT_SIZE_SMALL2 = 1;
	
	static Image copyrightImage;
	static Image fpImage;
	static Image mbounceBg;
	static Image titleImage;
	static Image rotateImage;
	static Image buttonImage;
	static Image countryImage;
	static Image mBounceImage;
	
	static Image background;
	static Image arrowImage;
	static Image targetImage;
	static Image okImage;
	static Image cursorImage;
	static Image cursorHorizontal;
	static Image cursorVertical;
	static Image stopwatch;
	static Image stopwatchNos; 
	static Image loadWordImage; 
	static Image backImage;
	static Image infoBg;
	static Image leftRightImage;
	static Image updownImage;
	static Image levelImage;
	static Image infoBg2; 
	static Image maskImage;
	static Image arrowImage2;
	static Image upperBar;
	static Image energyBar;
	static Image energyBar2;
	static Image windDirection;
	
	static Image nosImage2;
	static Image nosImage4;
	static Image resultTable1;
	static Image resultTable2 ;
	static Image resultTable4 ;
	static Image resultTitle;
	static Image resultTitleBg;
	
	
	static Image2D[]   bodyTextures = new Image2D[2];
	static Image2D[]   headTextures = new Image2D[2];
	static Image2D[]   bowTextures = new Image2D[2];
	static Image2D[]   arrowTextures = new Image2D[2];
	static Image2D     backgroundTexture; 
	 
	static boolean 	  resultLoaded = false;
	static boolean 	  bgLoaded = false;
	static boolean 	  titleLoaded = false;
	/**
	 * Set to 10 by loadTextureSet once all textures are ready.
	 */
	static int 	      loadStage = 0;
	/**
	 * Raised by the loaders and by Scene3D's texture swaps while they work.
	 */
	static boolean 	  loading = false;
	
	static final int NUM_DIGITS = 10;

	/**
	 * Get the width of a string, for later printing
	 * @param str String to check length
	 * @param size Size of font used
	 * @return Width of string
	 */
	public static int textWidth(String str, int size) {
		// Returns 0 only for sizes above the font count. Each character from '!' to '~' adds its
		// table width; any other, such as a space, adds 8 for small fonts or 6 for large. "A B" at
		// size 0 gives 8 + 8 + 8 = 24. The sum uses raw widths, whereas drawText advances by width
		// minus 1 for small fonts and plus 1 for large.
		if (size > fontImages.length) {
			return 0;
		}
		
		int charWidth = 0;
		int fixedWidth = 8;
		
		if(size >= 2) {
			fixedWidth = 6;
		}
		
		for(short i=0; i<str.length(); i++) {
			int index = str.charAt(i) - 33;
			
			if (index >= 0 && index < 94) {
				if(size < 2) {
					charWidth += charWidthsSmall[index];
				}
				else {
					charWidth += charWidthsLarge[index];
				}
			}
			else {
				charWidth += fixedWidth;
			}
		}
		
		return charWidth;
	}
	
	/**
	 * Draw a string
	 * @param gc Graphics context
	 * @param str String to print
	 * @param x X position to draw string
	 * @param y Y position to draw string
	 * @param size Size of font used
	 */
	public static void drawText(Graphics gc, String str, int x, int y, int size) {
		
		// If we try to print something outside of the font range, just do nothing
		if (size > fontImages.length) {
			return;
		}
		
		int anchor = Graphics.LEFT | Graphics.TOP;
		// Small fonts use 9-pixel-tall cells drawn one pixel above y; large fonts use 7-pixel
		// cells at y.
		int charHeight = 7;
		
		if (size < 2) {
			charHeight = 9;
			y--;
		}

		for(short i=0; i<str.length(); i++) {
			int character = str.charAt(i) - 33;
			
			if (character >= 0 && character < 94) {
				int charWidth;
				
				if (size < 2) {
					charWidth = charWidthsSmall[character]; 
				}
				else {
					charWidth = charWidthsLarge[character];
				}
				
				// Clips to one glyph and shifts the strip left so the glyph lands at x; cells in
				// the strip are charHeight pixels apart, so small 'A' (entry 32) draws the strip
				// at x - 288 under an 8-pixel-wide clip.
				gc.setClip(x, y, charWidth, charHeight);
				gc.drawImage(fontImages[size], x - character * charHeight, y, anchor);
  
				// Small glyphs overlap by one pixel; large glyphs get one pixel of spacing.
				if (size < 2) {
					x += charWidth - 1;
				}
				else {
					x += charWidth + 1;
				}
			}
			else {
				// Characters outside the table, such as spaces, draw nothing and advance by the
				// fixed width.
				if (size < 2) {
					x += 8;
				}
				else {
					x += 6;
				}
			}
		}
		
		gc.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
	}
	
	/**
	 * Icons 1 to 4 sit in 17x17 cells of nosImage4; icon 3 draws the strip at x - 34 so the third
	 * cell shows. Other values draw nothing.
	 */
	public static void drawNosIcon(Graphics g, int icon, int x, int y){
		if (icon  <= 0) return;
		if (icon  > 4) return;
		
		int anchor = Graphics.LEFT | Graphics.TOP;
		int i = icon-1;
		int[] cellSize = { 17, 17 };
		g.setClip(x,   y, cellSize[0], cellSize[1] );
		g.drawImage(nosImage4, x-(i*cellSize[0]), y, anchor);
		g.setClip(0,0, CANVAS_WIDTH,CANVAS_HEIGHT);
	}
	
	/**
	 * Frames 0 to 3 select a 12x13 cell of stopwatchNos; frame 2 draws the strip at x - 24.
	 */
	public static void drawStopwatch(Graphics g, long frame, int x, int y){
		if (frame  < 0) return;
		if (frame  > 3) return;
		int anchor = Graphics.LEFT | Graphics.TOP;
		int i = (int) frame ;
		int[] cellSize = { 12, 13 };    
		g.setClip(x,   y, cellSize[0], cellSize[1] );
		g.drawImage(stopwatchNos, x-(i*cellSize[0]), y, anchor);
		g.setClip(0,0, CANVAS_WIDTH,CANVAS_HEIGHT);
	}
	
	/**
	 * Draws only for font 0 or below; larger values return at once. Every character advances 7
	 * pixels but only '0' to '9' draw a cell, so "42" places the strip at x - 28, then at x + 7 -
	 * 14.
	 */
	public static void drawDigits(Graphics g, String str , int x, int y, int font){
		if (font  > 0) return;
		int anchor = Graphics.LEFT | Graphics.TOP; 
		int[] dim ={7,9};
		for(short i=0; i<str.length(); i++) { 
			int c = str.charAt(i) - '0'; 
			int fontSizeX = 7;
			if (c >= 0 && c < NUM_DIGITS) {
				g.setClip(x,  y, fontSizeX, dim[1] );
				g.drawImage(nosImage2, x-(c*fontSizeX), y, anchor);
			}
			x += fontSizeX;
		}
		g.setClip(0,0, CANVAS_WIDTH,CANVAS_HEIGHT);
		
		
	}
		
	public static void drawTiledMask(Graphics g){
		// One tile beyond the whole-tile count covers the remainder: a 16-pixel tile gives 176/16
		// + 1 = 12 columns, reaching 192 pixels.
		for (short i=0; i< CANVAS_WIDTH/ maskImage.getWidth()+1;i++){
			for (short j=0; j< CANVAS_HEIGHT/ maskImage.getHeight()+1;j++){
				g.drawImage(maskImage, i*maskImage.getWidth(), j*maskImage.getHeight(), Graphics.LEFT|Graphics.TOP);
			}
		}
	 }
	
	/**
	 * Back button bottom-right except on stage 3, OK button bottom-left except on stages 8 and 9,
	 * both 3 pixels in from the edges.
	 */
	public static void drawNavButtons(Graphics g, int stage){
		int offset = 3;  
		 
		if (stage != 3){
			g.drawImage(backImage, CANVAS_WIDTH - backImage.getWidth() - offset, CANVAS_HEIGHT - backImage.getHeight() - offset, Graphics.LEFT | Graphics.TOP);
		} 
		if (stage != 8
		 && stage != 9){
			g.drawImage(okImage, offset, CANVAS_HEIGHT - okImage.getHeight() - offset, Graphics.LEFT | Graphics.TOP);
		}  
	}
	
	/**
	 * Paints a mask strip along the bottom and one line of small text over it; state picks the
	 * message, and state 11's longer text scrolls over a four-canvas cycle instead of three.
	 */
	public static void drawHintText(Graphics g, int state, int scroller, int scrollPos){
		String hint = new String();  //  "Press 5 to continue..." 
		int numTile = 3; // number of canvas in textpopup
		switch (state){
		case 0:   
			hint = "PRESS '5' OR FIRE BUTTON TO START";
			break;
		case 2:
			hint = "PRESS '5' OR FIRE BUTTON TO SET POWER";
			break;
		case 4:
			hint = "PRESS '5' OR FIRE BUTTON TO SET POSITION";
			break; 
		case 11:
			hint = "PRESS '5' OR FIRE BUTTON TO SEE THE RESULT";
			numTile = 4;  
			break;
		default:	
			hint = "PRESS '5' OR FIRE BUTTON TO CONTINUE";
			break; 
		}
		
		short[] pos = { 2, 195 };
		 
		// Two extra tiles so the strip starting at y 191 spans the whole width.
		for (short i=0; i< CANVAS_WIDTH/ maskImage.getWidth()+2;i++){
			g.drawImage(maskImage, i*maskImage.getWidth(), 191, Graphics.LEFT|Graphics.TOP);
		}
		
		int scrollOffset = pos[0];
		// Text holds still until step 20, then moves 3 pixels left per step, wrapping every
		// CANVAS_WIDTH * numTile pixels. With numTile 3 and scrollPos 140, 2 - 360 = -358 is below
		// -352, so 528 is added and the text re-enters at x 170.
		if (scrollPos > 20){
			scrollOffset -= ((scrollPos-20)*3) % (CANVAS_WIDTH*numTile);
			if (scrollOffset < -(numTile-1)*CANVAS_WIDTH) scrollOffset += numTile*CANVAS_WIDTH; 
		}
		drawText(g, hint, scrollOffset, pos[1] , FONT_SIZE_SMALL); 
	}
    
	
	/**
	 * Black screen with the loading word anchored by its bottom-right corner at (171, 203).
	 */
	public static void drawLoadingScreen(Graphics g){
		g.setColor(0x00000000);
		g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT); 
		g.drawImage(loadWordImage, CANVAS_WIDTH - 5, 203, Graphics.BOTTOM | Graphics.RIGHT);
		
	}
	
	/**
	 * The panel is centred on the canvas, its title centred across the canvas 5 pixels below the
	 * panel top, and the body lines start 7 pixels in, 10 pixels apart.
	 */
	public static void drawMutedNotice(Graphics g){
		int[] pos = { (CANVAS_WIDTH - infoBg2.getWidth())/2, (CANVAS_HEIGHT - infoBg2.getHeight())/2 };
		 
		GameAssets.drawTiledMask(g);
		g.drawImage(infoBg2, pos[0], pos[1], Graphics.LEFT | Graphics.TOP);
	 
		String str1 = "Sound Muted";
		int[] pos1 = { (CANVAS_WIDTH - textWidth(str1, FONT_SIZE_SMALL))/2, pos[1] + 5 };
		drawText(g, str1, pos1[0], pos1[1], FONT_SIZE_SMALL);
    	int x = pos[0] + 7;
    	int y = pos[1] + 16;
		drawText(g, "Incoming event", x, y, FONT_SIZE_SMALL);
		 
		drawText(g, "causes sound muted,", x, y+10, FONT_SIZE_SMALL2);
		drawText(g, "please reset the", x, y+20, FONT_SIZE_SMALL2);
		drawText(g, "volume in menu.", x, y+30, FONT_SIZE_SMALL2);
	}
     
}
