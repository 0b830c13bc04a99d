/*
 * Draws and measures byte-array text with a proportional bitmap font whose glyphs are packed in
 * rows inside atlas images. The constructor works out each glyph's atlas position from its width,
 * and measureRange sums widths for alignment and sizing. drawRange draws each glyph by clipping to
 * its cell and offsetting the whole atlas image so that the glyph lands at the pen position.
 * drawLines stacks lines at getAdvance spacing and skips lines outside the clip. imageIndex is
 * shared state: drawWithImage and drawLines set it, and later draw calls keep using that atlas
 * until it is set again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  public float     scale;

  /**
   * Height of each glyph cell and of each atlas row; drawLines adds gap to it for line spacing.
   */
  private int      lineHeight;

  public int       gap        = 1;

  /**
   * Index into images of the atlas that drawRange uses; it persists between calls.
   */
  private int      imageIndex;

  /**
   * Character code of glyph 0; a byte b maps to glyph (b & 0xff) - firstChar.
   */
  private char     firstChar;

  private Image[]  images;

  /**
   * Number of real glyphs, one less than charWidths.length because the last width is reserved for
   * bytes outside the glyph range.
   */
  private int      charCount;

  private byte[]   charWidths;

  /**
   * Left edge of each glyph in the atlas, filled by the constructor.
   */
  private short[]  charX;

  private short[]  charY;

  private int      maxCharWidth;

  public final int getAdvance()
  {
    return lineHeight + gap;
  }

  public final int getBlockHeight(byte[][] block)
  {
    return block.length * getAdvance();
  }

  /**
   * Width of the widest line; null lines count as 0 through getWidth, and an empty block gives 0.
   */
  public final int getMaxWidth(byte[][] block)
  {
    int width = 0;
    for (int i = block.length - 1; i >= 0; i--)
    {
      int charWidth = getWidth(block[i]);
      width = width > charWidth ? width : charWidth;
    }
    return width;
  }

  public final int getWidth(byte[] text)
  {
    if (text != null)
    {
      return measureRange(text, 0, text.length);
    }
    else
    {
      return 0;
    }
  }

  /**
   * Returns the pen x after the last glyph, so callers can keep drawing on the same line; null
   * text returns x unchanged.
   */
  public final int draw(byte[] text, int x, int y, int align, boolean clip,
      Object target)
  {
    if (text != null)
    {
      return drawRange(text, 0, text.length, x, y, align, clip, target);
    }
    else
    {
      return x;
    }
  }

  public final int drawWithImage(byte[] text, int x, int y, int align,
      boolean clip, Object target, int imageIndex)
  {
    // Sets the atlas for this call and for every later call that does not set it again.
    this.imageIndex = imageIndex;
    if (text != null)
    {
      return drawRange(text, 0, text.length, x, y, align, clip, target);
    }
    else
    {
      return x;
    }
  }

  public final void drawLines(byte[][] block, int x, int y, int align,
      boolean clip, Object target, int imageIndex)
  {
    this.imageIndex = imageIndex;
    if (block != null)
    {
      int start = 0;
      if (block != null)
      {
        int end = block.length;
        int advance = getAdvance();
        int height = block.length * advance;
        // Vertical alignment is applied to the whole block here and then removed from align, so
        // each line's draw call does not shift it again; horizontal bits still pass through to
        // each line.
        if ((align & 32) != 0)
        {
          y -= height;
          align &= ~32;
        }
        else if ((align & 2) != 0)
        {
          y -= height >> 1;
          align &= ~2;
        }
        // clipW and clipH hold the right and bottom edges, not sizes.
        int clipX;
        int clipY;
        int clipW;
        int clipH;
        if (target instanceof Graphics)
        {
          Graphics g = (Graphics) target;
          clipX = g.getClipX();
          clipY = g.getClipY();
          clipW = clipX + g.getClipWidth();
          clipH = clipY + g.getClipHeight();
        }
        else
        {
          Painter bg = (Painter) target;
          clipX = bg.clip.left;
          clipY = bg.clip.top;
          clipW = clipX + bg.width;
          clipH = clipY + bg.height;
        }
        int bottom = y + height;
        if (y >= clipH || x >= clipW || bottom <= clipY
            || x + getMaxWidth(block) <= clipX)
        {
          return;
        }
        int diff;
        // skip whole lines above the clip
        if ((diff = clipY - y) >= advance)
        {
          start = diff / advance;
          y += start * advance;
        }
        // drop whole lines below the clip
        if ((diff = bottom - clipH) >= advance)
        {
          end -= diff / advance;
        }
        for (int i = start; i < end; i++)
        {
          // clip is forced to true so that partly visible lines are cut at the clip edges.
          draw(block[i], x, y, align, true, target);
          y += advance;
        }
      }
    }
  }

  public BitmapFont(Image[] imgs, char firstChar, byte[] charWidths,
      int lineHeight, float scale)
  {
    this.images = imgs;
    // The final entry of charWidths is the fallback width, so it gets no atlas position.
    this.charCount = charWidths.length - 1;
    this.lineHeight = lineHeight;
    this.scale = scale;
    this.charWidths = charWidths;
    this.charX = new short[charCount];
    this.charY = new short[charCount];

    short x = 0;
    short y = 0;
    // Positions come from the width of images[0] alone, so every atlas that drawRange may pick
    // must share that packing.
    short imgWidth = (short) imgs[0].getWidth();
    maxCharWidth = 0;

    for (int i = 0; i < charCount; i++)
    {
      byte charWidth = charWidths[i];
      // Wraps to a new row when the glyph would overrun the atlas width; with width 20 and glyph
      // widths 8, 8, 8, the glyphs land at x 0 and 8 on row 0 and at x 0 on row lineHeight.
      if (x + charWidth > imgWidth)
      {
        x = 0;
        y += lineHeight;
      }

      charX[i] = x;
      charY[i] = y;

      if (charWidth > maxCharWidth)
      {
        maxCharWidth = charWidth;
      }

      x += charWidth;
    }

    this.firstChar = firstChar;
  }

  private int measureRange(byte[] text, int start, int end)
  {
    int width = 0;
    byte fallbackWidth = charWidths[charCount];
    for (; start < end; start++)
    {
      int index;
      // Out-of-range bytes, including those below firstChar, add the fallback width instead of
      // indexing the tables.
      if ((index = (text[start] & 0xff) - firstChar) < 0 || index >= charCount)
      {
        width += fallbackWidth;
      }
      else
      {
        width += charWidths[index];
      }
    }
    return width;
  }

  private int drawRange(byte[] text, int start, int end, int x, int y,
      int align, boolean clip, Object target)
  {
    if (text != null)
    {
      Image image = images[imageIndex];
      byte fallbackWidth = charWidths[charCount];

      // Bit 32 treats y as the bottom of the line and bit 2 as its middle; otherwise y is the top.
      if ((align & 32) != 0)
      {
        y -= lineHeight;
      }
      else if ((align & 2) != 0)
      {
        y -= lineHeight >> 1;
      }

      // Bit 8 treats x as the right edge and bit 1 as the centre, using the measured width of the
      // text.
      if ((align & 8) != 0)
      {
        x -= measureRange(text, 0, end);
      }
      else if ((align & 1) != 0)
      {
        x -= measureRange(text, 0, end) >> 1;
      }

      if (target instanceof Graphics)
      {
        Graphics g = (Graphics) target;

        if (clip)
        {
          int clipX = g.getClipX();
          int clipY = g.getClipY();
          int clipW = g.getClipWidth();
          int clipH = g.getClipHeight();
          int clipRight = clipX + clipW;
          // A line wholly above or below the clip draws nothing, and x is returned with only
          // alignment applied.
          if (y < clipY + clipH && y + lineHeight > clipY)
          {
            // Stops once the pen reaches the clip's right edge, so the returned x may fall short
            // of the full text width.
            for (; start < end && x < clipRight; start++)
            {
              int index;
              if ((index = (text[start] & 0xff) - firstChar) < 0
                  || index >= charCount)
              {
                // Fallback bytes only advance the pen; nothing is drawn for them.
                x += fallbackWidth;
              }
              else
              {
                int oldX = x;
                // Glyphs that end at or left of clipX only advance the pen.
                if ((x += charWidths[index]) > clipX)
                {
                  // Restores the saved clip before narrowing it to this glyph's cell, because
                  // clipRect only intersects and the previous glyph left a narrower clip.
                  g.setClip(clipX, clipY, clipW, clipH);
                  g.clipRect(oldX, y, charWidths[index], lineHeight);
                  // Offsetting the whole atlas by the glyph's atlas position puts that glyph at
                  // (oldX, y); the cell clip hides the rest of the image.
                  g.drawImage(image, oldX - charX[index], y - charY[index],
                      Graphics.LEFT | Graphics.TOP);
                }
              }
            }
            g.setClip(clipX, clipY, clipW, clipH);
          }
        }
        else
        {
          int clipX = g.getClipX();
          int clipY = g.getClipY();
          int clipW = g.getClipWidth();
          int clipH = g.getClipHeight();
          for (; start < end; start++)
          {
            int index;
            if ((index = (text[start] & 0xff) - firstChar) < 0
                || index >= charCount)
            {
              x += fallbackWidth;
            }
            else
            {
              // Without clip, the glyph cell replaces the current clip instead of intersecting it;
              // the saved clip is restored after the loop.
              g.setClip(x, y, charWidths[index], lineHeight);
              g.drawImage(image, x - charX[index], y - charY[index],
                  Graphics.LEFT | Graphics.TOP);
              x += charWidths[index];
            }
          }
          g.setClip(clipX, clipY, clipW, clipH);
        }
      }
      else
      {
        Painter bg = (Painter) target;
        // Follows the same steps as the Graphics branch, taking the clip from the Painter's clip
        // origin and its width and height.
        if (clip)
        {
          int clipX = bg.clip.left;
          int clipY = bg.clip.top;
          int clipW = bg.width;
          int clipH = bg.height;
          int clipRight = clipX + clipW;
          if (y < clipY + clipH && y + lineHeight > clipY)
          {
            for (; start < end && x < clipRight; start++)
            {
              int index;
              if ((index = (text[start] & 0xff) - firstChar) < 0
                  || index >= charCount)
              {
                x += fallbackWidth;
              }
              else
              {
                int oldX = x;
                if ((x += charWidths[index]) > clipX)
                {
                  bg.resetAndSetClip(clipX, clipY, clipW, clipH);
                  bg.setClip(oldX, y, charWidths[index], lineHeight);
                  bg.drawImage(image, oldX - charX[index], y - charY[index],
                      Graphics.LEFT | Graphics.TOP);
                }
              }
            }
            bg.resetAndSetClip(clipX, clipY, clipW, clipH);
          }
        }
        else
        {
          for (; start < end; start++)
          {
            int index;
            if ((index = (text[start] & 0xff) - firstChar) < 0
                || index >= charCount)
            {
              x += fallbackWidth;
            }
            else
            {
              bg.resetAndSetClip(x, y, charWidths[index], lineHeight);
              bg.drawImage(image, x - charX[index], y - charY[index],
                  Graphics.LEFT | Graphics.TOP);
              x += charWidths[index];
            }
          }
        }
      }
    }
    return x;
  }
}
