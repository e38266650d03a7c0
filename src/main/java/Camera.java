/*
 * Scrolls a layered tile map through a 128 by 160 view. loadMap reads the map's tile grid and its
 * cell list, then initView sets up a ring buffer one tile larger than the view and paints every
 * visible tile into it. Each drawMap call clamps the camera and paints only the columns and rows
 * that came into range, into their wrapped buffer slots. It then copies the buffer to the screen
 * in up to four clipped pieces. autoScroll and setScrollPosition only move cameraX and cameraY, so
 * the buffer catches up on the next drawMap call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
   /**
    * Ring buffer for the tiles around the view: tile (col, row) lives at slot (col mod 9, row mod
    * 11), so scrolling never has to move pixels already painted.
    */
   public static Image viewBuffer;
   public static Image markerImage;
   public static Image tileSheet;
   /**
    * Graphics of viewBuffer, kept so tiles can be painted into the buffer between frames.
    */
   public static Graphics bufferGraphics;
   public static int viewWidth;
   public static int viewHeight;
   public static int tileSize;
   /**
    * Top-left of the view in map pixels; it is clamped to the map only inside drawMap and
    * updateVisibleRange.
    */
   public static int cameraX;
   public static int cameraY;
   public static int mapPixelWidth;
   public static int mapPixelHeight;
   /**
    * firstCol to lastCol and firstRow to lastRow are the inclusive tile ranges the buffer holds
    * now; drawMap compares against them to paint only new strips.
    */
   public static int firstCol;
   public static int firstRow;
   public static int lastCol;
   public static int lastRow;
   public static int mapRows;
   public static int mapCols;
   /**
    * Indexed [layer][row][col]. Drawing drops a value's sign, and its magnitude minus one, shifted
    * right by 3, picks the sheet cell.
    */
   public static short[][][] tileMap;
   public static byte layerCount = 0;
   /**
    * Sets autoScroll's targets: for vertical moves the target is posY minus 90 or minus 86, and
    * for horizontal moves posX minus 58 or minus 54.
    */
   public static int edgeMargin = 70;
   public static int mapId;
   /**
    * Starts at -1, which no table row holds, so the first loadMap always loads a sheet; a later
    * map reuses the image when its sheet id repeats.
    */
   public static int lastTileSheetId = -1;
   public static Image darkMask;
   // map id -> tile sheet id
   public static byte[][] mapTilesetTable = {{0, 0}, {1, 1}, {2, 2}, {3, 1}, {4, 1}, {5, 1}, {6, 1}, {7, 1}, {8, 1}, {9, 1},
         {10, 1}, {11, 1}, {12, 1}, {13, 1}, {14, 6}, {15, 6}, {16, 6}, {17, 6}, {18, 7}, {19, 3}, {20, 4}, {21, 3},
         {22, 3}, {23, 3}, {24, 3}, {25, 3}, {26, 3}, {27, 3}, {28, 3}, {29, 3}, {30, 3}, {31, 8}, {32, 9}, {33, 9},
         {34, 5}};
   /**
    * Display names indexed by map id, one per mapTilesetTable row.
    */
   public static String[] mapNames = {"小镇", "营地", "博物馆", "营地北", "森林东", "月亮湾", "森林北", "森林中心", "森林南", "营地西",
         "森林角落", "森林西南", "森林西", "土著村落", "烈焰森林东南", "烈焰森林东北", "烈焰森林西北", "烈焰森林西南", "遗址", "地宫", "飞船遗址",
         "地宫过道", "地宫入口", "地宫东南", "地宫东", "地宫东北", "地宫北", "中央大厅", "地宫西北", "地宫西", "地宫西南", "山洞", "", "头骨世界",
         "古董店"};
   /**
    * Cell references picked while reading the .ren file; loadMap sets which cells they end up
    * holding.
    */
   public static Cell entryOne;
   public static Cell entryTwo;
   public static boolean maskFrame;
   public static int maskTimer;

   /**
    * Resets the camera to the map's top-left and derives the map size from the tile counts with a
    * fixed 16-pixel tile, so 40 by 30 tiles gives 640 by 480 pixels. Then it repaints the buffer
    * for the new map.
    */
   private static void initView() {
      cameraX = 0;
      cameraY = 0;
      mapPixelWidth = mapCols << 4;
      mapPixelHeight = mapRows << 4;
      tileSize = 16;
      viewWidth = 128;
      viewHeight = 160;
      if(viewBuffer == null) {
         // The buffer is one tile larger than the view on each axis: 144 by 176 pixels, or 9 by
         // 11 tiles. It is made only once and is kept across maps.
         viewBuffer = Image.createImage(viewWidth + tileSize, viewHeight + tileSize);
         bufferGraphics = viewBuffer.getGraphics();
      }

      // Must follow the size setup, because it clamps the camera against mapPixelWidth and
      // mapPixelHeight.
      updateVisibleRange();
   }

   /**
    * Skips a block written as a signed byte count followed by that many 2-byte chars. A zero or
    * negative count skips nothing, and a read error is ignored, leaving the stream where it
    * stopped.
    */
   private static void skipStrings(DataInputStream stream) {
      try {
         byte length = stream.readByte();

         for(int index = 0; index < length; ++index) {
            stream.readChar();
         }
      } catch (IOException ex) {
         ;
      }

   }

   /**
    * Replaces the current map: it clears the per-map references, reads <id>.map and <id>.ren,
    * appends each cell to BaseScreen.actors, and finishes with initView.
    */
   public static final void loadMap(int id) {
      entryOne = null;
      entryTwo = null;
      darkMask = null;
      mapId = id;
      System.out.println(mapId);
      if(id == 18 || id == 0) {
         markerImage = BaseScreen.loadImage("/cell/t.png");
      }

      // Column 1 of the table is the sheet id. The table is indexed directly by map id, so an id
      // above 34 throws here, before the try block.
      byte sheetId = mapTilesetTable[mapId][1];
      String mapPath = (new StringBuffer()).append("/map/").append(id).append(".map").toString();
      String sheetPath = (new StringBuffer()).append("/map/").append(sheetId).append(".png").toString();
      String cellPath = (new StringBuffer()).append("/map/").append(id).append(".ren").toString();
      // Dropping the old grid before System.gc lets its memory be reclaimed before the new arrays
      // are allocated.
      tileMap = (short[][][])null;
      if(mapId == 31) {
         darkMask = BaseScreen.loadImage("/hero/cl.png");
      }

      System.gc();

      try {
         InputStream mapStream = Camera.class.getResourceAsStream(mapPath);
         DataInputStream mapData = new DataInputStream(mapStream);
         short header;
         // a negative first value marks a header with two string blocks before the column count
         if((header = mapData.readShort()) < 0) {
            skipStrings(mapData);
            skipStrings(mapData);
            mapCols = mapData.readShort();
         } else {
            mapCols = header;
         }

         // Two bytes follow the row count. Both go into tileSize, so only the second is kept, and
         // initView then sets it to 16.
         mapRows = mapData.readShort();
         tileSize = mapData.readByte();
         tileSize = mapData.readByte();
         layerCount = mapData.readByte();
         // Layer data follows as layerCount × mapRows × mapCols shorts, row by row within each
         // layer.
         tileMap = new short[layerCount][mapRows][mapCols];

         for(int layer = 0; layer < layerCount; ++layer) {
            for(int row = 0; row < mapRows; ++row) {
               for(int col = 0; col < mapCols; ++col) {
                  tileMap[layer][row][col] = mapData.readShort();
               }
            }
         }

         mapData.close();
         if(lastTileSheetId != sheetId) {
            tileSheet = BaseScreen.loadImage(sheetPath);
            lastTileSheetId = sheetId;
         }

         InputStream cellStream = Camera.class.getResourceAsStream(cellPath);
         DataInputStream cellData;
         // The .ren file holds a short count, then for each cell two shorts (x, y) and two bytes
         // (type, param).
         short cellCount = (cellData = new DataInputStream(cellStream)).readShort();
         // Counts the type-24 cells seen so far, including the current one.
         int entryCount = 0;

         for(int index = 0; index < cellCount; ++index) {
            short cellX = cellData.readShort();
            short cellY = cellData.readShort();
            byte cellType = cellData.readByte();
            byte cellParam = cellData.readByte();
            if(cellType == 24) {
               ++entryCount;
            }

            // The override applies to every cell read while the count is one, from the first
            // type-24 cell up to the next: each becomes type 25 once Actor.states[0] exceeds 23.
            // While the count is two the threshold is 33. With states[0] at 30, cells in the first
            // stretch become 25 and cells in the second keep their type.
            if(entryCount == 1 && Actor.states[0] > 23) {
               cellType = 25;
            } else if(entryCount == 2 && Actor.states[0] > 33) {
               cellType = 25;
            }

            Cell cell = new Cell(cellX, cellY, cellType, cellParam);
            // entryOne ends as the last cell read while the count was one, and entryTwo as the
            // last read while it was two.
            if(entryCount == 1) {
               entryOne = cell;
            }

            if(entryCount == 2) {
               entryTwo = cell;
            }

            BaseScreen.actors.addElement(cell);
         }

         cellStream.close();
      } catch (Exception ex) {
         ;
      }

      initView();
   }

   public static final void drawMap(Graphics graphics) {
      if(cameraX < 0) {
         cameraX = 0;
      }

      if(cameraY < 0) {
         cameraY = 0;
      }

      if(cameraX > mapPixelWidth - viewWidth) {
         cameraX = mapPixelWidth - viewWidth;
      }

      if(cameraY > mapPixelHeight - viewHeight) {
         cameraY = mapPixelHeight - viewHeight;
      }

      // For example, cameraX 8 gives columns 0 to 8 (136 >> 4). That is 9 columns, exactly the
      // width of the buffer.
      int startCol = cameraX >> 4;
      // endCol is always startCol + 8 and endRow always startRow + 10, because 128 and 160 are
      // multiples of 16. The visible range is therefore always 9 by 11 tiles, the buffer's size.
      int startRow = cameraY >> 4;
      int endCol = cameraX + viewWidth >> 4;
      int endRow = cameraY + viewHeight >> 4;
      // Columns are repainted before rows, and both passes use the new ranges, so a diagonal move
      // also covers the corner tile.
      if(startCol != firstCol || endCol != lastCol) {
         if(endCol > lastCol) {
            // Only the newly exposed strip is painted. Columns c and c + 9 share a slot, so each
            // new column overwrites the one that just left the view.
            drawTilesInRange(lastCol + 1, startRow, endCol, endRow);
         } else if(startCol < firstCol) {
            drawTilesInRange(startCol, startRow, firstCol - 1, endRow);
         }

         firstCol = startCol;
         lastCol = endCol;
      }

      if(startRow != firstRow || endRow != lastRow) {
         if(endRow > lastRow) {
            drawTilesInRange(startCol, lastRow + 1, endCol, endRow);
         } else if(startRow < firstRow) {
            drawTilesInRange(startCol, startRow, endCol, firstRow - 1);
         }

         firstRow = startRow;
         lastRow = endRow;
      }

      // the buffer wraps around, so the view may need up to four pieces
      int bufferWidth = viewBuffer.getWidth();
      int bufferHeight = viewBuffer.getHeight();
      // For example, cameraX 100 with a 144-pixel buffer gives startX 100 and endX 84. The view
      // then comes from a 44-pixel piece and an 84-pixel piece, 128 pixels in all.
      int startX = cameraX % bufferWidth;
      int startY = cameraY % bufferHeight;
      int endX = (cameraX + viewWidth) % bufferWidth;
      int endY = (cameraY + viewHeight) % bufferHeight;
      // startX never equals endX, because the view is 16 pixels narrower than the buffer; startX >
      // endX means the view crosses the buffer's right edge.
      boolean noWrapX = startX <= endX;
      boolean noWrapY = startY <= endY;
      if(noWrapX && noWrapY) {
         drawTileRegion(graphics, startX, startY, viewWidth, viewHeight, 0, 0);
      } else if(noWrapY) {
         int wrapWidth = bufferWidth - startX;
         drawTileRegion(graphics, startX, startY, wrapWidth, viewHeight, 0, 0);
         // The second piece starts at buffer x 0 and lands wrapWidth pixels into the screen.
         drawTileRegion(graphics, 0, startY, endX, viewHeight, wrapWidth, 0);
      } else if(noWrapX) {
         int wrapHeight = bufferHeight - startY;
         drawTileRegion(graphics, startX, startY, viewWidth, wrapHeight, 0, 0);
         drawTileRegion(graphics, startX, 0, viewWidth, endY, 0, wrapHeight);
      } else {
         int wrapWidth = bufferWidth - startX;
         int wrapHeight = bufferHeight - startY;
         // Wrapping on both axes splits the view into four corners that meet at (wrapWidth,
         // wrapHeight) on screen.
         drawTileRegion(graphics, startX, startY, wrapWidth, wrapHeight, 0, 0);
         drawTileRegion(graphics, 0, startY, endX, wrapHeight, wrapWidth, 0);
         drawTileRegion(graphics, startX, 0, wrapWidth, endY, 0, wrapHeight);
         drawTileRegion(graphics, 0, 0, endX, endY, wrapWidth, wrapHeight);
      }
   }

   /**
    * On maps 18, 19 and 22 to 30, redraws one upper tile layer straight onto the screen over the
    * sprite's area: the three tiles in the row above it, plus the tiles to its left, to its right
    * and under it. Map 18 uses the second-highest layer and the others use the top layer.
    */
   public static final void drawNeighbors(Graphics graphics, Entity sprite) {
      if(mapId == 18 || mapId == 19 || mapId > 21 && mapId < 31) {
         int baseX = sprite.getTileX();
         int baseY = sprite.getTileY();
         byte[] offsetsX = new byte[]{(byte)-1, (byte)0, (byte)1, (byte)-1, (byte)1, (byte)0};
         byte[] offsetsY = new byte[]{(byte)-1, (byte)-1, (byte)-1, (byte)0, (byte)0, (byte)0};
         int sheetColumns = tileSheet.getWidth() >> 4;

         for(int index = 0; index < 6; ++index) {
            int tileX = baseX + offsetsX[index];
            int tileY = baseY + offsetsY[index];
            int screenX = (tileX << 4) - cameraX;
            int screenY = (tileY << 4) - cameraY;
            // Clipping to the target tile and drawing the whole sheet shifted by the cell's
            // position leaves only that 16 by 16 cell visible.
            graphics.setClip(screenX, screenY, 16, 16);
            int layer;
            if(mapId == 18) {
               layer = layerCount - 2;
            } else {
               layer = layerCount - 1;
            }

            int tile;
            try {
               tile = tileMap[layer][tileY][tileX];
            } catch (Exception ex) {
               // Tiles off the map edge make the array index throw, and the catch treats them as
               // empty.
               tile = 0;
            }

            if(tile != 0) {
               if(tile < 0) {
                  tile = -tile;
               }

               // Example: a stored -17 becomes 17, index 16, sheet cell 2 (16 >> 3). On a
               // 128-pixel-wide sheet with 8 cells per row, that is column 2, row 0.
               int tileIndex = tile - 1;
               int sheetIndex = tileIndex >> 3;
               int sheetX = sheetIndex % sheetColumns;
               int sheetY = sheetIndex / sheetColumns;
               graphics.drawImage(tileSheet, screenX - sheetX * 16, screenY - sheetY * 16, 0);
            }
         }
      }

   }

   /**
    * Clamps the camera the same way drawMap does, records the visible tile range, and paints all
    * of it into the buffer; drawMap then adds only the strips beyond this range.
    */
   private static void updateVisibleRange() {
      if(cameraX < 0) {
         cameraX = 0;
      }

      if(cameraY < 0) {
         cameraY = 0;
      }

      if(cameraX > mapPixelWidth - viewWidth) {
         cameraX = mapPixelWidth - viewWidth;
      }

      if(cameraY > mapPixelHeight - viewHeight) {
         cameraY = mapPixelHeight - viewHeight;
      }

      firstCol = cameraX >> 4;
      firstRow = cameraY >> 4;
      lastCol = cameraX + viewWidth >> 4;
      lastRow = cameraY + viewHeight >> 4;
      drawTilesInRange(firstCol, firstRow, lastCol, lastRow);
   }

   /**
    * Copies the buffer rectangle at (srcX, srcY) of the given size to (destX, destY) by clipping
    * the target to that rectangle and drawing the whole buffer shifted by the offset.
    */
   private static void drawTileRegion(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.drawImage(viewBuffer, destX - srcX, destY - srcY, 0);
   }

   /**
    * Paints the given inclusive tile range into its buffer slots, stopping at the map's last row
    * and column. A map with zero rows paints nothing.
    */
   private static void drawTilesInRange(int fromCol, int fromRow, int toCol, int toRow) {
      int bufferColumns = viewBuffer.getWidth() >> 4;
      int bufferRows = viewBuffer.getHeight() >> 4;
      int drawX = 0;
      int drawY = 0;
      if(mapRows != 0) {
         // With one layer that layer is drawn; with more, the top layer is left out, except on
         // maps 19 and 22 to 30, which draw all layers.
         int layersToDraw = layerCount;
         if(layerCount > 1) {
            layersToDraw = layerCount - 1;
         }

         if(mapId > 21 && mapId < 31 || mapId == 19) {
            layersToDraw = layerCount;
         }

         for(int row = fromRow; row <= toRow && row < mapRows; ++row) {
            for(int col = fromCol; col <= toCol && col < mapCols; ++col) {
               for(int layer = 0; layer < layersToDraw; ++layer) {
                  int tile;
                  if((tile = tileMap[layer][row][col]) < 0) {
                     tile = -tile;
                  }

                  // Magnitudes 0 and 1 draw nothing and leave the slot as it was. Otherwise the
                  // magnitude minus one, shifted right by 3, is the sheet cell: 17 gives 16, then
                  // cell 2.
                  if(--tile > 0) {
                     int sheetIndex = tile >> 3;
                     // Ring position: with 9 buffer columns, column 10 lands at x = 16.
                     drawX = col % bufferColumns << 4;
                     drawY = row % bufferRows << 4;
                     bufferGraphics.setClip(drawX, drawY, tileSize, tileSize);
                     // Sheet cells run left to right, sheet width / 16 per row. As in
                     // drawNeighbors, the whole sheet is drawn shifted so that only the chosen
                     // cell falls inside the clip.
                     int sheetX = sheetIndex % (tileSheet.getWidth() >> 4) << 4;
                     int sheetY = sheetIndex / (tileSheet.getWidth() >> 4) << 4;
                     drawImageAt(bufferGraphics, tileSheet, drawX - sheetX, drawY - sheetY);
                  }

                  // Once Actor.states[0] exceeds 31, markerImage goes over row 5 col 15 on map 18
                  // and over row 4 col 4 on map 0, once per layer. It is placed at drawX/drawY,
                  // the slot of the last tile drawn.
                  if(Actor.states[0] > 31 && (mapId == 18 && row == 5 && col == 15 || mapId == 0 && row == 4 && col == 4)) {
                     bufferGraphics.drawImage(markerImage, drawX, drawY, 0);
                  }
               }
            }
         }

      }
   }

   private static void drawImageAt(Graphics graphics, Image image, int x, int y) {
      graphics.drawImage(image, x, y, 0);
   }

   /**
    * Moves one axis, chosen by the direction, a quarter of the remaining gap toward a target set
    * by the player position and edgeMargin. Gaps under 4 pixels shift to 0, so the camera settles
    * up to 3 pixels short. Example, direction 0: cameraY 100 and posY 150 give target 60 and gap
    * 40, so the camera moves 10, to 90.
    */
   public static void autoScroll() {
      switch(CraftScreen.gameState.direction) {
      case 0:
         if(cameraY > CraftScreen.gameState.posY - (160 - edgeMargin)) {
            // Subtraction binds tighter than >>, so the whole gap is quartered.
            cameraY -= cameraY - (CraftScreen.gameState.posY - (160 - edgeMargin)) >> 2;
         }
         break;
      case 1:
         if(cameraY < CraftScreen.gameState.posY - edgeMargin - 16) {
            cameraY += CraftScreen.gameState.posY - edgeMargin - cameraY - 16 >> 2;
         }
         break;
      case 2:
         if(cameraX > CraftScreen.gameState.posX - (128 - edgeMargin)) {
            cameraX -= cameraX - (CraftScreen.gameState.posX - (128 - edgeMargin)) >> 2;
         }
         break;
      case 3:
         if(cameraX < CraftScreen.gameState.posX - edgeMargin + 16) {
            cameraX += CraftScreen.gameState.posX - edgeMargin - cameraX + 16 >> 2;
            break;
         }
      }

   }

   /**
    * Converts a tile position to pixels, so col 5, row 3 gives (80, 48). Clamping and repainting
    * wait for the next drawMap.
    */
   public static void setScrollPosition(int col, int row) {
      cameraX = col << 4;
      cameraY = row << 4;
   }
}
