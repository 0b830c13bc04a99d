/*
 * Scrollable table that prerenders a header row and one row per entry into an offscreen buffer,
 * drawing every cell from a shared static sheet of colored backgrounds. buildCellImage must run
 * first, since the constructors and drawing read cellWidth, cellHeight and cellImage. load fills
 * the buffer, and draw blits the header fixed at the top and the body shifted by the scroll
 * offset. tick moves the selection and scrolls, and on fire blinks the selected row before
 * returning its index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReelView extends ScrollPane {
static Image cellImage;
private static int cellWidth;
private static int cellHeight;
int selected = -1;
private int count;
private Image buffer;
private Graphics bufferGraphics;
private int totalWidth;
int maxIndex;
private byte[][][] cells;
private int[] cellCounts;
private int[] alignments;
private int[] states;
private int spinFrames;
private int savedState;

public static int[] newFilledArray(int unused, int size)
{
	int[] values;
	
	values = new int[size];
	
	// Every entry starts at state 6, which selects the sheet slice at 6*cellWidth.
	fill(values, 6, 0, size);
	
	return values;
}

public static void fill(int[] values, int value, int from, int to)
{
	while (from < to)
	{
		values[from] = value;
		from++;
	}
}

public static void buildCellImage(int width, int height, int[] bgColors, int[] borderColors)
{
	int index;
	int sheetWidth;
	int cellStep;
	int frame;
	Graphics g;
	
	// The sheet is built only once, so the first call fixes the cell size.
	if(cellImage == null)
	{
		cellWidth = width;
		cellHeight = height;
		// Shift binds after multiply, so the sheet is two cells wide per color: width 20 with
		// three colors gives 120, with frames starting at 0, 40 and 80.
		cellImage = Image.createImage(sheetWidth = cellWidth * bgColors.length << 1, cellHeight);
		frame = 0;
		if((g = cellImage.getGraphics()) != null)
		{
			cellStep = cellWidth + cellWidth;
			width = cellStep - 1;
			height = cellHeight - 1;
			for(index = 0; index < sheetWidth; index += cellStep)
			{
				g.setColor(borderColors[frame]);
				g.drawRect(index, 0, width, height);
				g.setColor(bgColors[frame]);
				g.fillRect(index, 0, width, height);
				frame++;
			}
		}
	}
	
}

public ReelView(GameScreen2 screen)
{
    super(screen);
    setStep(cellHeight, cellHeight);
}

public ReelView(GameScreen2 screen, int left, int top, int width, int height)
{
    super(screen);
    setStep(cellHeight, cellHeight);
   setBounds(left, top, width, height);
}

public final void setBounds(int left, int top, int width, int height)
{
   super.setBounds(left, top, width, height);
   maxIndex = height / cellHeight - 1;
}

public final void load(byte[][][] data, byte[][] headers, int[] columnCells, int[] columnAligns, int[] colors, int[] states)
{
	int i;
	
  this.cells = data;
  cellCounts = columnCells;
  alignments = columnAligns;
  count = cells.length;
  this.states = states;
  totalWidth = 0;
  for(i = 0; i < cellCounts.length; i++)
  {
      totalWidth += cellCounts[i];
  }
  contentWidth = totalWidth * cellWidth;
  // The extra row is the header, drawn at buffer row 0; entry i lives at row i+1.
  contentHeight = (count + 1) * cellHeight;
  if(buffer == null)
  {
      buffer = Image.createImage(contentWidth, contentHeight);
      bufferGraphics = buffer.getGraphics();
  }
  drawCells(headers, 0, 0, 0, 0, true, bufferGraphics);
  for(i = 0; i < count; i++)
  {
	  drawCells(cells[i], 0, 0, i + 1, states[i], true, bufferGraphics);
  }
  spinFrames = 0;
}

public final void resetLayout()
{
   adjustBounds();
   createScrollBars();
}

private void drawCells(byte[][] lines, int textAlign, int yOffset, int row, int state, boolean highlight, Graphics graphics)
{
	int clipX;
	int clipY;
	int width;
	int height;
	int lineY;
	int index;
	int x;
	int cellAlign;
	int textX;
  clipX = graphics.getClipX();
  clipY = graphics.getClipY();
  width = graphics.getClipWidth();
  height = graphics.getClipHeight();
  x = textAlign;
  lineY = yOffset + row * cellHeight;
  for(index = 0; index < cellCounts.length; index++)
  {
     textX = x + 2;
      int i = 0;
     
      while(i < cellCounts[index] - 1)
      {
          graphics.setClip(clipX, clipY, width, height);
          graphics.clipRect(x, lineY, cellWidth, cellHeight);
          // Drawing the sheet shifted left by state cells shows the slice at state*cellWidth
          // inside this cell's clip. A column's last cell takes slice state+1, so state 2 with
          // cellWidth 20 uses sheet x 40, then 60.
          graphics.drawImage(cellImage, x - state * cellWidth, lineY, 20);
          i++;
          x += cellWidth;
      }
      graphics.setClip(clipX, clipY, width, height);
      graphics.clipRect(x, lineY, cellWidth, cellHeight);
      graphics.drawImage(cellImage, x - (state + 1) * cellWidth, lineY, 20);
      x += cellWidth;
      if(row > 0)
      {
          if(((cellAlign = alignments[index]) & 8) != 0)
          {
              textX = x - 2;
          }
          else if((cellAlign & 1) != 0)
          {
              // Centers between the column's inner edges: a 20-wide column at 0 gives (2+20-2)>>1
              // = 10.
              textX = textX + x - 2 >> 1;
          }
      }
      else
      {
          // The header row ignores column alignments.
          cellAlign = 20;
      }
      graphics.setClip(clipX, clipY, width, height);
      mainFont.drawWithImage(lines[index], textX, lineY - 1, cellAlign, true, graphics, 1);
  }
  graphics.setClip(clipX, clipY, width, height);
}

public final void draw()
{
   int offsetX = clip.left + scrollX;
   screenGraphics.setClip(clip.left, clip.top, viewWidth, cellHeight);
   screenGraphics.drawImage(buffer, offsetX, clip.top, 20);
   // The body is clipped below the header row, so at scrollY 0 buffer row 1 appears just under the
   // header.
   screenGraphics.setClip(clip.left, clip.top + cellHeight, viewWidth, viewHeight - cellHeight);
   screenGraphics.drawImage(buffer, offsetX, clip.top + scrollY, 20);
}

public final void selectCell(int index)
{
   selected = index;
   // State 2 is the highlight; states[] is left untouched so drawCell can restore the row.
   drawCells(cells[selected], 0, 0, selected + 1, 2, false, bufferGraphics);
   dirty = true;
}

private void drawCell(int index)
{
   drawCells(cells[index], 0, 0, index + 1, states[index], false, bufferGraphics);
   dirty = true;
}

public final void lockCell(int index)
{
   // Only one saved state is kept, so unlockCell restores whatever the last lockCell replaced.
   savedState = states[index];
   states[index] = 4;
   if(index != selected)
   {
       drawCell(index);
   }
}

public final void unlockCell(int row)
{
   states[row] = savedState;
   if (row != selected)
   {
       drawCell(row);
   }
}

public final void swapCells(int first, int second)
{
   // Only the text rows are swapped; states and the buffer stay as they were.
   byte[][] lines = cells[first];
   cells[first] = cells[second];
   cells[second] = lines;
}

public final int tick()
{
	int result;
	int dx;
	int dy;
	
	dx = 0;
	dy = 0;
	result = -1;
	if(spinFrames > 0)
	{
		spinFrames--;
		if((spinFrames & 1) != 0)
		{
		    drawCell(selected);
		}
		else
		{
		    selectCell(selected);
		}
		if(spinFrames == 0)
		{
		    result = selected;
		}
	}
	else
	{
		if(KeyState.left)
		{
		    dx = stepX;
		}
		if(KeyState.right)
		{
		    dx = (-stepX);
		}
	    if(selected >= 0)
	    {
	        if(KeyState.up || KeyState.altUp)
	        {
	            // Clearing the flag makes each press move the selection by one row.
	            KeyState.up = false;
	            if(selected > 0)
	            {
	                drawCell(selected);
	                selectCell(selected - 1);
	                // -scrollY/cellHeight is the topmost visible entry, so reaching it scrolls by
	                // one step.
	                if(selected <= (- scrollY / cellHeight))
	                {
	                    dy = stepY;
	                }
	                parent.onEntryChanged(this, selected);
	            }
	        }
	        if(KeyState.down || KeyState.altDown)
	        {
	            KeyState.down = false;
	            if(selected < count - 1)
	            {
	                drawCell(selected);
	                selectCell(selected + 1);
	                // With viewHeight of five cells and scrollY 0 the threshold is 4, the first
	                // entry below the visible body.
	                if(selected >= (- scrollY + viewHeight) / cellHeight - 1)
	                {
	                    dy = (-stepY);
	                }
	                parent.onEntryChanged(this, selected);
	            }
	        }
	        if(KeyState.fire)
	        {
	            KeyState.fire = false;
	            spinFrames = 4;
	        }
	    }
	    else
	    {
	        // Without a selection the flags are not cleared, so holding the key keeps scrolling.
	        if(KeyState.up)
	        {
	            dy = stepY;
	        }
	        if(KeyState.down)
	        {
	            dy = (-stepY);
	        }
		}
	}
	if(dy != 0 || dx != 0)
	{
		scrollBy(dx, dy);
	}
	else if(slowBlink != prevSlowBlink)
	{
		updateArrows();
	}
	return result;
}

public final void scrollTo(int index)
{
	// Puts the top edge of entry index mid-view: index 10, cellHeight 20 and viewHeight 100 give
	// -170, placing buffer row 11 at y 50.
	clampScrollY(- (index * cellHeight - (viewHeight >> 1) + cellHeight));
}

public final void detach()
{
   super.detach();
   buffer = null;
   bufferGraphics = null;
}
}
