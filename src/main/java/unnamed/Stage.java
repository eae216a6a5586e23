/*
 * Holds one stage's tile map, a Cursor player, Sprite buildings and Actor units, and draws them
 * inside a viewport centred on a 320 by 240 screen. Setup runs in order: the constructor sizes the
 * view, loadMap reads the tile grid, createEntities builds entities from GameData tables,
 * loadStage loads and attaches images, and buildSpriteOrder fills the building rows of the draw
 * table. Each update rebuilds the unit rows, merges both into a y-sorted drawOrder and advances
 * everything. render then paints tiles, entities in that order, and border bands. release and
 * releaseImages drop what setup created.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage {
  public BattleScene game;
  public int stageIndex;
  public byte mapCols = 0;
  public byte mapRows = 0;
  public byte tileWidth = 0;
  public byte tileHeight = 0;
  /**
   * Map column and row of the top-left visible tile, derived from scrollX and scrollY in
   * centerView.
   */
  public byte tileCol = 0;
  public byte tileRow = 0;
  /**
   * Pixel position of the view's top-left corner within the whole map.
   */
  public int scrollX = 0;
  public int scrollY = 0;
  public byte visibleCols = 0;
  public byte visibleRows = 0;
  private byte[][] tiles = null;
  /**
   * Screen position of the viewport's top-left corner inside the 320 by 240 screen.
   */
  public int offsetX = 0;
  public int offsetY = 0;
  public int viewWidth = 0;
  public int viewHeight = 0;
  public int borderColor = 16711680;
  public Image background = null;
  public Cursor player;
  public Image playerImage;
  public Sprite[] sprites = null;
  public Image[] spriteImages = null;
  public Actor[] actors = null;
  public Image[] actorImages = null;
  /**
   * Each row is {sort y, kind, index}, where kind 0 means an entry in sprites and kind 1 an entry
   * in actors.
   */
  private int[][] spriteOrder = null;
  private int[][] actorOrder = null;
  private int[][] drawOrder = null;

  public Stage(BattleScene g, int stage, int vw, int vh) {
    this.game = g;
    this.stageIndex = stage;
    setViewport(vw, vh);
    this.tileWidth = 32;
    this.tileHeight = 32;
    // One extra tile covers the partial tile at a scrolled edge; for vw = 240, 240 / 32 + 1 = 8.
    this.visibleCols = (byte)((vw / this.tileWidth) + 1);
    this.visibleRows = (byte)((vh / this.tileHeight) + 1);
  }

  public final void loadMap(String mps) {
    // The resource is looked up through String's class, so a name without a leading slash would
    // resolve relative to the java.lang package.
    InputStream is = mps.getClass().getResourceAsStream(mps);
    DataInputStream dis = new DataInputStream(is);
    try {
      byte y;
      // The format is a row count byte, a column count byte, then the tiles row by row; any read
      // failure is swallowed, leaving tiles as far as it got.
      this.mapRows = dis.readByte();
      this.mapCols = dis.readByte();
      this.tiles = null;
      this.tiles = new byte[this.mapRows][this.mapCols];
      for (y = 0; y < this.mapRows; y = (byte)(y + 1)) {
        for (byte x = 0; x < this.mapCols; x = (byte)(x + 1)) {
          this.tiles[y][x] = dis.readByte();
        }
      }
      dis.close();
      is.close();
    } catch (Exception ex) {}
  }

  public final void createEntities() {
    this.player = new Cursor(this.game, GameData.playerStartTiles[this.stageIndex][0], GameData.playerStartTiles[this.stageIndex][1]);
    this.sprites = new Sprite[GameData.buildingPlacements[this.stageIndex].length];
    byte b;
    for (b = 0; b < this.sprites.length; b = (byte)(b + 1))
      this.sprites[b] = new Sprite(this.game, GameData.buildingPlacements[this.stageIndex][b][0], GameData.buildingPlacements[this.stageIndex][b][1], GameData.buildingPlacements[this.stageIndex][b][2]); 
    this.actors = new Actor[GameData.unitData[this.stageIndex].length];
    for (b = 0; b < this.actors.length; b = (byte)(b + 1))
      this.actors[b] = new Actor(this.game, GameData.unitData[this.stageIndex][b][0], GameData.unitData[this.stageIndex][b][1], GameData.unitData[this.stageIndex][b][2], GameData.unitData[this.stageIndex][b][3], GameData.unitData[this.stageIndex][b][4], GameData.unitData[this.stageIndex][b][5]);
  }

  public final void loadSpriteImages() {
    // Sized for every building kind, but only kinds listed for this stage get an image; the other
    // slots stay null.
    this.spriteImages = new Image[GameData.buildNames.length];
    for (int i = 0; i < GameData.stageBuildingKinds[this.stageIndex].length; i = (byte)(i + 1)) {
      byte gameIndex = GameData.stageBuildingKinds[this.stageIndex][i];
      this.spriteImages[gameIndex] = GameUtil.loadSprite(GameData.buildNames[gameIndex]);
    } 
  }

  public final void loadActorImages() {
    this.playerImage = GameUtil.loadSprite(GameData.playerSprite[1]);
    this.actorImages = new Image[GameData.enemySprites.length];
    for (int i = 0; i < GameData.stageEnemyTypes[this.stageIndex].length; i = (byte)(i + 1)) {
      byte actorId = GameData.stageEnemyTypes[this.stageIndex][i];
      this.actorImages[actorId] = GameUtil.loadSprite(GameData.enemySprites[actorId][1]);
    } 
  }

  /**
   * Must follow loadSpriteImages, because each sprite looks up its image by its kind.
   */
  public final void assignSpriteImages() {
    for (int i = 0; i < this.sprites.length; i = (byte)(i + 1))
      this.sprites[i].image = this.spriteImages[this.sprites[i].kind]; 
  }

  /**
   * Must follow loadActorImages; each animation is read from the name in slot 0 plus ".bin" and
   * drawn from the image loaded for that type.
   */
  public final void linkActorImages() {
    this.player.view = new SpriteAnimation(GameData.playerSprite[0] + ".bin", this.playerImage);
    this.player.resetFacing();
    for (int i = 0; i < this.actors.length; i = (byte)(i + 1)) {
      if (this.actors[i] != null) {
        byte type = this.actors[i].type;
        this.actors[i].attachView(new SpriteAnimation(GameData.enemySprites[type][0] + ".bin", this.actorImages[type]));
      } 
    } 
  }

  private void setViewport(int vw, int vh) {
    this.viewWidth = vw;
    this.viewHeight = vh;
    // Subtraction binds before the shift, so the viewport is centred: for vw = 240, (320 - 240) >>
    // 1 = 40.
    this.offsetX = 320 - this.viewWidth >> 1;
    this.offsetY = 240 - this.viewHeight >> 1;
  }

  private void drawTiles(Graphics g, int xOffset, int yOffset) {
    try {
      // The loops run to visibleRows and visibleCols inclusive, one tile past the view, and the
      // bounds test skips cells beyond the map edge; anything drawn outside the viewport is
      // covered later by the border bands in render.
      for (byte y = 0; y <= this.visibleRows; y = (byte)(y + 1)) {
        for (byte x = 0; x <= this.visibleCols; x = (byte)(x + 1)) {
          if (y + this.tileRow < this.mapRows && x + this.tileCol < this.mapCols)
            drawBackgroundTile(g, this.tiles[y + this.tileRow][x + this.tileCol], xOffset + (x + this.tileCol) * this.tileWidth - this.scrollX, yOffset + (y + this.tileRow) * this.tileHeight - this.scrollY, 0); 
        } 
      } 
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }

  private void drawBackgroundTile(Graphics g, int tileId, int x, int y, int anchor) {
    if (this.background == null)
      return; 
    // tile ids are 1-based indices into the tile sheet
    int tilesPerImg = this.background.getWidth() / this.tileWidth;
    // With a sheet 256 pixels wide, 8 tiles fit per row, so tile id 10 gives index 9, srcX = 9 % 8
    // * 32 = 32 and srcY = 9 / 8 * 32 = 32.
    int srcX = (tileId - 1) % tilesPerImg * this.tileWidth;
    int srcY = (tileId - 1) / tilesPerImg * this.tileHeight;
    GameUtil.drawImageClipped(g, this.background, srcX, srcY, this.tileWidth, this.tileHeight, x, y, anchor);
  }

  // Draws sprites and actors in y order, putting the player in before the first entity below it.
  private void drawEntities(Graphics g) {
    boolean playerDrawn = false;
    if (this.drawOrder != null) {
      byte b;
      for (b = 0; b < this.drawOrder.length; b = (byte)(b + 1)) {
        if (this.drawOrder[b][1] == 0) {
          // Entities later in drawOrder have a larger y and are drawn over the player, so the
          // player is inserted just before the first one below it. Null actor slots are skipped
          // and never trigger the insertion.
          if (this.player.y < this.drawOrder[b][0] && !playerDrawn) {
            this.player.draw(g);
            playerDrawn = true;
          } 
          this.sprites[this.drawOrder[b][2]].draw(g);
        } else if (this.actors[this.drawOrder[b][2]] != null) {
          if (this.player.y < this.drawOrder[b][0] && !playerDrawn) {
            this.player.draw(g);
            playerDrawn = true;
          } 
          this.actors[this.drawOrder[b][2]].draw(g);
        } 
      } 
    } 
    // Covers the case where every entity is above the player or there is no draw table yet.
    if (this.player != null && !playerDrawn)
      this.player.draw(g); 
  }

  // Concatenates both {y, kind, index} tables and sorts the result by y.
  private static int[][] mergeDrawOrder(int[][] a, int[][] b) {
    // Allocates a fresh table on each call, so update builds a new one every frame.
    int[][] c = new int[a.length + b.length][3];
    byte i;
    for (i = 0; i < c.length; i = (byte)(i + 1)) {
      for (byte y = 0; y < 3; y = (byte)(y + 1)) {
        if (i < a.length) {
          c[i][y] = a[i][y];
        } else {
          c[i][y] = b[i - a.length][y];
        } 
      } 
    } 
    // Exchange sort: position i ends up holding the smallest remaining y, so rows end in ascending
    // y; for y values 50, 20, 30 the result is 20, 30, 50.
    for (i = 0; i < c.length; i = (byte)(i + 1)) {
      for (byte y = (byte)(i + 1); y < c.length; y = (byte)(y + 1)) {
        if (c[i][0] > c[y][0]) {
          for (byte z = 0; z < 3; z = (byte)(z + 1)) {
            int temp = c[i][z];
            c[i][z] = c[y][z];
            c[y][z] = temp;
          } 
        } 
      } 
    } 
    return c;
  }

  /**
   * Must run before the first update, because mergeDrawOrder reads spriteOrder's length. The table
   * is allocated once, and building rows change only when this is called again, using each
   * sprite's bottom y.
   */
  public final void buildSpriteOrder() {
    byte b;
    if (this.spriteOrder == null)
      this.spriteOrder = new int[this.sprites.length][3]; 
    for (byte spriteId = 0; spriteId < this.sprites.length; spriteId = (byte)(spriteId + 1)) {
      for (b = 0; b < 3; b = (byte)(b + 1)) {
        if (b == 0) {
          this.spriteOrder[spriteId][b] = this.sprites[spriteId].getBottomY();
        } else if (b == 1) {
          this.spriteOrder[spriteId][b] = 0;
        } else {
          this.spriteOrder[spriteId][b] = spriteId;
        } 
      } 
    } 
  }

  /**
   * Rebuilt each update from the actors' current y; null slots are left untouched with their
   * previous values, and drawEntities skips them by checking the actor slot.
   */
  private void buildActorOrder() {
    if (this.actorOrder == null)
      this.actorOrder = new int[this.actors.length][3]; 
    for (byte spriteId = 0; spriteId < this.actors.length; spriteId = (byte)(spriteId + 1)) {
      if (this.actors[spriteId] != null)
        for (byte b = 0; b < 3; b = (byte)(b + 1)) {
          if (b == 0) {
            this.actorOrder[spriteId][0] = this.actors[spriteId].y;
          } else if (b == 1) {
            this.actorOrder[spriteId][1] = 1;
          } else {
            this.actorOrder[spriteId][2] = spriteId;
          } 
        }  
    } 
  }

  public final void render(Graphics g) {
    drawTiles(g, this.offsetX, this.offsetY);
    drawEntities(g);
    // The four bands fill everything outside the viewport with borderColor; they are painted last
    // so they hide tiles and entities that spill past its edges.
    GameUtil.fillRectColor(g, this.borderColor, 0, 0, 320, this.offsetY);
    GameUtil.fillRectColor(g, this.borderColor, 0, 240 - this.offsetY, 320, this.offsetY);
    GameUtil.fillRectColor(g, this.borderColor, 0, 0, this.offsetX, 240);
    GameUtil.fillRectColor(g, this.borderColor, 320 - this.offsetX, 0, this.offsetX, 240);
  }

  public final void centerView(int px, int py) {
    byte x2 = 0;
    byte y2 = 0;
    int x1;
    // Clamps the scroll so the view never leaves the map: with a 640 pixel map and viewWidth 240,
    // px = 100 gives 0, px = 300 gives 180, and px = 600 gives 640 - 240 = 400.
    if (px < this.viewWidth / 2) {
      x1 = 0;
    } else if (px < this.mapCols * this.tileWidth - this.viewWidth / 2) {
      x1 = px - this.viewWidth / 2;
    } else {
      x1 = this.mapCols * this.tileWidth - this.viewWidth;
    } 
    int y1;
    if (py < this.viewHeight / 2) {
      y1 = 0;
    } else if (py < this.mapRows * this.tileHeight - this.viewHeight / 2) {
      y1 = py - this.viewHeight / 2;
    } else {
      y1 = this.mapRows * this.tileHeight - this.viewHeight;
    } 
    this.scrollX = x1;
    this.scrollY = y1;
    this.tileCol = (byte)(this.scrollX / this.tileWidth);
    this.tileRow = (byte)(this.scrollY / this.tileHeight);
  }

  private void updateSprites() {
    if (this.sprites != null)
      for (byte b = 0; b < this.sprites.length; b = (byte)(b + 1)) {
        if (this.sprites[b] != null)
          this.sprites[b].updateVisibility(); 
      }  
  }

  public final void update() {
    // The draw table is built from unit positions before this frame's moves, so drawing lags
    // movement by one update.
    buildActorOrder();
    this.drawOrder = mergeDrawOrder(this.spriteOrder, this.actorOrder);
    if (this.player != null)
      this.player.advance(); 
    updateSprites();
    updateActors();
  }

  private void updateActors() {
    for (int i = 0; i < this.actors.length; i = (byte)(i + 1)) {
      if (this.actors[i] != null) {
        this.actors[i].update();
        // The first unit touching the player records its index and switches scene; the loop stops,
        // so later units are not updated this frame.
        if (this.actors[i].touchesPlayer()) {
          Actor.encounterIndex = i;
          GameWindow.changeScene(44);
          break;
        } 
      } 
    } 
  }

  public final boolean isWalkableTile(int col, int row) {
    // Checks against the walkable list of game.battleMap's stage rather than this stage's index.
    // There is no bounds check, so col and row must lie inside the map.
    for (byte b = 0; b < (GameData.walkableTiles[this.game.battleMap.stageIndex]).length; b = (byte)(b + 1)) {
      if (this.tiles[row][col] == GameData.walkableTiles[this.game.battleMap.stageIndex][b])
        return true; 
    } 
    return false;
  }

  /**
   * The box collides if it intersects any hit box that a non-null building of game.battleMap
   * reports for dir; with no building array every path counts as free.
   */
  public final boolean isPathFree(int[] box, byte dir) {
    if (this.game.battleMap.sprites == null)
      return true; 
    for (byte b = 0; b < this.game.battleMap.sprites.length; b = (byte)(b + 1)) {
      if (this.game.battleMap.sprites[b] != null && GameUtil.intersectsAny(box, this.game.battleMap.sprites[b].getHitBoxes(dir)))
        return false; 
    } 
    return true;
  }

  /**
   * Matches on spriteIndex, returning the first matching slot, or -1 when none matches or no
   * actors exist.
   */
  public final int findActorIndex(byte type) {
    if (this.actors == null)
      return -1; 
    for (int i = 0; i < this.actors.length; i = (byte)(i + 1)) {
      if (this.actors[i] != null && this.actors[i].spriteIndex == type)
        return i; 
    } 
    return -1;
  }

  /**
   * The slot must hold an actor; after removal, drawing and updating skip the null slot.
   */
  public final void removeActor(int index) {
    this.actors[index].release();
    this.actors[index] = null;
  }

  /**
   * Releases images first, then drops the map, entities and draw tables; update and render read
   * these arrays, so they cannot run afterwards until setup runs again.
   */
  public final void release() {
    releaseImages();
    if (this.tiles != null) {
      for (byte y = 0; y < this.tiles.length; y = (byte)(y + 1)) {
        if (this.tiles[y] != null)
          this.tiles[y] = null; 
      } 
      this.tiles = null;
    } 
    if (this.player != null) {
      this.player.release();
      this.player = null;
    } 
    if (this.sprites != null) {
      for (byte b = 0; b < this.sprites.length; b = (byte)(b + 1)) {
        if (this.sprites[b] != null) {
          this.sprites[b].clearImage();
          this.sprites[b] = null;
        } 
      } 
      this.sprites = null;
    } 
    if (this.actors != null) {
      for (int i = 0; i < this.actors.length; i = (byte)(i + 1)) {
        if (this.actors[i] != null) {
          this.actors[i].release();
          this.actors[i] = null;
        } 
      } 
      this.actors = null;
    } 
    if (this.spriteOrder != null) {
      for (byte b = 0; b < this.spriteOrder.length; b = (byte)(b + 1)) {
        if (this.spriteOrder[b] != null)
          this.spriteOrder[b] = null; 
      } 
      this.spriteOrder = null;
    } 
    if (this.actorOrder != null) {
      for (byte b = 0; b < this.actorOrder.length; b = (byte)(b + 1)) {
        if (this.actorOrder[b] != null)
          this.actorOrder[b] = null; 
      } 
      this.actorOrder = null;
    } 
    if (this.drawOrder != null) {
      for (byte b = 0; b < this.drawOrder.length; b = (byte)(b + 1)) {
        if (this.drawOrder[b] != null)
          this.drawOrder[b] = null; 
      } 
      this.drawOrder = null;
    } 
  }

  /**
   * Keeps the entities themselves; loadStage reloads the images and reattaches them to the
   * sprites, player and actors, so it can follow this call.
   */
  public final void releaseImages() {
    this.background = null;
    this.playerImage = null;
    if (this.spriteImages != null) {
      for (byte b = 0; b < this.spriteImages.length; b = (byte)(b + 1))
        this.spriteImages[b] = null; 
      this.spriteImages = null;
    } 
    if (this.actorImages != null) {
      for (byte b = 0; b < this.actorImages.length; b = (byte)(b + 1))
        this.actorImages[b] = null; 
      this.actorImages = null;
    } 
    if (this.player != null)
      this.player.release();
    if (this.sprites != null)
      for (byte b = 0; b < this.sprites.length; b = (byte)(b + 1)) {
        if (this.sprites[b] != null)
          this.sprites[b].clearImage(); 
      }  
    if (this.actors != null)
      for (byte b = 0; b < this.actors.length; b = (byte)(b + 1)) {
        if (this.actors[b] != null)
          this.actors[b].release(); 
      }  
  }

  public final void loadStage() {
    // Images are loaded before they are assigned and linked, because those steps read the image
    // arrays.
    this.background = GameUtil.loadSprite(GameData.mapFiles[this.stageIndex][1]);
    loadSpriteImages();
    loadActorImages();
    assignSpriteImages();
    linkActorImages();
  }

  /**
   * moveState is ignored; only move reaches the player.
   */
  public final void startPlayerWalk(int moveState, int move) {
    if (this.player != null)
      this.player.startWalking(move); 
  }

  public final void stopPlayerWalk(int moveState, int move) {
    if (this.player != null)
      this.player.stopWalking(move); 
  }
}
