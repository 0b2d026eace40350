/*
 * Cuts a sprite sheet into equal cells, numbered row by row from the top left, and draws one cell
 * at the sprite's position through a clip rectangle. frameOrder maps each animation step to a
 * cell, and frameIndex selects the step. A hit box given in untransformed cell coordinates is
 * turned into boxX, boxY, boxWidth and boxHeight for one of eight transform codes, and
 * collidesWith tests those boxes in screen space. Any change to the hit box or transform goes
 * through setTransform so the derived box and width/height stay in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameSprite extends Sprite
{
   // Image information
   public Image sheet;
   /**
    * Number of cells, columns times rows; frameX and frameY hold each cell's top-left corner in
    * the sheet.
    */
   public int frameCount;
   public int[] frameX;
   public int[] frameY;
   public int cellWidth;
   public int cellHeight;

   // Animation control
   public int[] frameOrder;
   /**
    * Position within frameOrder, not a cell number; paint draws cell frameOrder[frameIndex].
    */
   public int frameIndex;

   /**
    * While false, initSheet rebuilds frameOrder as the identity sequence 0, 1, 2 and so on.
    */
   private boolean orderFixed;

   // Origin
   public int pivotX;
   /**
    * Point that setTransform keeps fixed on screen when the transform changes; both stay 0 unless
    * set directly.
    */
   public int pivotY;

   // Hit box relative to image
   public int hitX;
   public int hitY;             
   public int hitWidth;  
   /**
    * Hit box in untransformed cell coordinates; applyTransform derives the box fields from it.
    */
   public int hitHeight;

   // Hit box relative to the sprite's origin
   public int transform;       
   public int boxX;
   public int boxY;            
   public int boxWidth;
   /**
    * Hit box after the current transform, relative to x and y; collidesWith reads only these.
    */
   public int boxHeight;

   public FrameSprite(Image image)
   {
      super(image.getWidth(), image.getHeight());
      // resetHitBox reads width and height, which the Sprite constructor has just set to the image
      // size, so the hit box covers the whole image.
      initSheet(image, image.getWidth(), image.getHeight(), false);
      resetHitBox();
      // Must follow resetHitBox, because applyTransform copies the hit box into the box fields;
      // with transform and pivot still 0 the position does not move.
      setTransform(0);
   }

   public FrameSprite(Image image, int frameWidth, int frameHeight)
   {
      super(frameWidth, frameHeight);
      // Rejects cells that do not tile the sheet exactly: a 64-pixel-wide sheet accepts 16-pixel
      // cells, but a 20-pixel width throws.
      if(frameWidth < 1 || frameHeight < 1 || image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0)
         throw new IllegalArgumentException();
      initSheet(image, frameWidth, frameHeight, false);
      resetHitBox();
      setTransform(0);
   }

   public final void setFrame(int frame)
   {
      if(frame < 0 || frame >= frameOrder.length)
         throw new IndexOutOfBoundsException();
      frameIndex = frame;
   }

   public final int getFrameCount()
   {
      return frameOrder.length;
   }

   public final void nextFrame()
   {
      // Wraps to step 0 after the last step, unlike setFrame, which throws when out of range.
      frameIndex = (frameIndex + 1) % frameOrder.length;
   }

   public final void paint(Graphics g)
   {
      if(g == null)
         throw new NullPointerException();
      if(visible)
      {
         int cx = g.getClipX();
         int cy = g.getClipY();
         int cw = g.getClipWidth();
         int ch = g.getClipHeight();

         // The clip limits drawing to a cell-sized area at x,y, and the sheet is shifted so the
         // chosen cell lands there: a cell at (16,16) with the sprite at (100,50) draws the sheet
         // at (84,34). The caller's clip is restored afterwards.
         g.setClip(x, y, cellWidth, cellHeight);
         g.drawImage(sheet, x - frameX[frameOrder[frameIndex]], y - frameY[frameOrder[frameIndex]], Graphics.TOP | Graphics.LEFT);

         g.setClip(cx, cy, cw, ch);
      }
   }

   public final void setHitBox(int originX, int originY, int width, int height)
   {
      if(width < 0 || height < 0)
         throw new IllegalArgumentException();
      hitX = originX;
      hitY = originY;
      hitWidth = width;
      hitHeight = height;
      // Reapplies the current transform so the box fields reflect the new hit box; the position
      // does not move because the transform is unchanged.
      setTransform(transform);
   }

   public final boolean collidesWith(FrameSprite other)
   {
      // An invisible sprite never collides, whichever side of the call it is on.
      if(!other.visible || !visible)
         return false;
      int x1 = other.x + other.boxX;
      int y1 = other.y + other.boxY;
      int x2 = x1 + other.boxWidth;
      int y2 = y1 + other.boxHeight;

      int x3 = x + boxX;
      int y3 = y + boxY;
      int x4 = x3 + boxWidth;
      int y4 = y3 + boxHeight;

      // Both boxes become screen corner pairs, with the far corner one past the last pixel, before
      // the overlap test.
      if(!overlaps(x1, y1, x2, y2, x3, y3, x4, y4))
         return false;
      return true;
   }

   private void initSheet(Image sheet, int cellWidth, int cellHeight, boolean keepFrame)
   {
      int sheetWidth = sheet.getWidth();
      int sheetHeight = sheet.getHeight();
      // For a 64x32 sheet with 16x16 cells: 4 columns, 2 rows, 8 frames, and frame 5 sits at
      // (16,16).
      int columns = sheetWidth / cellWidth;
      int rows = sheetHeight / cellHeight;

      this.sheet = sheet;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
      frameCount = columns * rows;
      frameX = new int[frameCount];
      frameY = new int[frameCount];
      // keepFrame lets a caller keep the current step; the constructors pass false, so animation
      // starts at step 0.
      if(!keepFrame)
         frameIndex = 0;
      if(!orderFixed)
         frameOrder = new int[frameCount];

      int frame = 0;
      for(int y = 0; y < sheetHeight; y += cellHeight)
      {
         for(int x = 0; x < sheetWidth; x += cellWidth)
         {
            frameX[frame] = x;
            frameY[frame] = y;
            if(!orderFixed)
               frameOrder[frame] = frame;
            frame += 1;
         }
      }
   }

   private void resetHitBox()
   {
      hitX = 0;
      hitY = 0;
      hitWidth = width;
      hitHeight = height;
   }

   private static boolean overlaps(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
   {
      // Strict comparisons: boxes that only share an edge, such as x from 0 to 10 and from 10 to
      // 20, do not overlap.
      if((x3 < x2) && (y3 < y2) && (x4 > x1) && (y4 > y1))
         return true;
      return false;
   }

   // Transform stuff from here down
   private void setTransform(int transform)
   {
      // Shifts the position by the difference between where the pivot lands under the old and new
      // transforms, so the pivot stays on the same screen point.
      x += mapX(pivotX, pivotY, this.transform) - mapX(pivotX, pivotY, transform);
      y += mapY(pivotX, pivotY, this.transform) - mapY(pivotX, pivotY, transform);

      applyTransform(transform);
      this.transform = transform;
   }

   private void applyTransform(int transform)
   {
      // Codes 0 to 3 keep the cell's orientation and mirror the box vertically (1), horizontally
      // (2) or both (3); codes 4 to 7 swap the axes, so width and height swap too. For code 2 with
      // cellWidth 16, hitX 2 and hitWidth 10: boxX = 16 - 12 = 4.
      switch(transform)
      {
         case 0:
            boxX = hitX;
            boxY = hitY;
            boxWidth = hitWidth;
            boxHeight = hitHeight;
            width = cellWidth;
            height = cellHeight;
            break;
         case 1:
            boxY = cellHeight - (hitY + hitHeight);
            boxX = hitX;
            boxWidth = hitWidth;
            boxHeight = hitHeight;
            width = cellWidth;
            height = cellHeight;
            break;
         case 2:
            boxX = cellWidth - (hitX + hitWidth);
            boxY = hitY;
            boxWidth = hitWidth;
            boxHeight = hitHeight;
            width = cellWidth;
            height = cellHeight;
            break;
         case 3:
            boxX = cellWidth - (hitWidth + hitX);
            boxY = cellHeight - (hitHeight + hitY);
            boxWidth = hitWidth;
            boxHeight = hitHeight;
            width = cellWidth;
            height = cellHeight;
            break;
         case 4:
            boxY = hitX;
            boxX = hitY;
            boxHeight = hitWidth;
            boxWidth = hitHeight;
            height = cellWidth;
            width = cellHeight;
            break;
         case 5:
            boxX = cellHeight - (hitHeight + hitY);
            boxY = hitX;
            boxHeight = hitWidth;
            boxWidth = hitHeight;
            width = cellHeight;
            height = cellWidth;
            break;
         case 6:
            boxX = hitY;
            boxY = cellWidth - (hitWidth + hitX);
            boxHeight = hitWidth;
            boxWidth = hitHeight;
            width = cellHeight;
            height = cellWidth;
            break;
         case 7:
            boxX = cellHeight - (hitHeight + hitY);
            boxY = cellWidth - (hitWidth + hitX);
            boxHeight = hitWidth;
            boxWidth = hitHeight;
            width = cellHeight;
            height = cellWidth;
            break;
         default:
            throw new IllegalArgumentException();
      }
   }

   /**
    * Maps a pixel coordinate in the cell to its column under the transform; mirrored axes use size
    * - coordinate - 1, so with cellWidth 16, code 2 maps x = 3 to 12. Codes outside 0 to 7 throw.
    */
   public final int mapX(int x, int y, int transform)
   {
      int mappedX = 0;
      switch(transform)
      {
         case 0:
            mappedX = x;
            break;
         case 1:
            mappedX = x;
            break;
         case 2:
            mappedX = cellWidth - x - 1;
            break;
         case 3:
            mappedX = cellWidth - x - 1;
            break;
         case 4:
            mappedX = y;
            break;
         case 5:
            mappedX = cellHeight - y - 1;
            break;
         case 6:
            mappedX = y;
            break;
         case 7:
            mappedX = cellHeight - y - 1;
            break;
         default:
            throw new IllegalArgumentException();
      }
      return mappedX;
   }

   /**
    * Row counterpart of mapX; codes 4 to 7 take the row from the source x, so code 6 with
    * cellWidth 16 maps x = 0 to row 15.
    */
   public final int mapY(int x, int y, int transform)
   {
      int mappedY = 0;
      switch(transform)
      {
         case 0:
            mappedY = y;
            break;
         case 1:
            mappedY = cellHeight - y - 1;
            break;
         case 2:
            mappedY = y;
            break;
         case 3:
            mappedY = cellHeight - y - 1;
            break;
         case 4:
            mappedY = x;
            break;
         case 5:
            mappedY = x;
            break;
         case 6:
            mappedY = cellWidth - x - 1;
            break;
         case 7:
            mappedY = cellWidth - x - 1;
            break;
         default:
            throw new IllegalArgumentException();
      }
      return mappedY;
   }
}
