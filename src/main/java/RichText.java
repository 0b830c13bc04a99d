/*
 * Displays a vertical list of text lines, wrapped paragraphs and images in a scroll pane. Content
 * can be assembled through the static pending list: runCommands or queue append items, resetLayout
 * appends a blank line, and drain hands them over as an array and clears the list. measure and
 * draw walk the items in the same order, with a BitmapFont item switching the font for what
 * follows, so the measured height matches the drawn layout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RichText extends ScrollPane {
private static Vector pending;
private int align;
private int spacing;
private int count;
Object[] items;

public static void queue(Object item)
{
  if(pending == null)
  {
  	pending = new Vector();
  }
  
  pending.addElement(item);
}

public static void resetLayout()
{
	  if(pending == null)
	  {
	  	pending = new Vector();
	  }
	  pending.addElement(" ".getBytes());// blank line
}

public static Object[] drain()
{
	int size;
	Object[] result;
	
	// Needs something queued since the last drain, because pending is null afterwards.
	size = pending.size();
	result = new Object[size];
	
	for(int i = 0; i < size; i++)
	{
		result[i] = pending.elementAt(i);
	}
	pending = null;
	
	return result;

}

public static void runCommands(short[] commands, int lineWidth)
{
	
	BitmapFont font;
	int pos;
	
	font = mainFont;
	for(pos = 0; pos < commands.length; )
	{
		// Opcodes 0, 1 and 2 each take one argument short; any other opcode takes none and queues
		// a blank line.
		switch(commands[pos++])
		{
		case 0:
			switch(commands[pos++])
			{
			case 0:
				font = mainFont;
			break;
			
			case 1:
				font = secondFont;
			break;
			
			case 2:
				font = thirdFont;
			break;
			}
			// An unknown font id keeps the previous font, which is still queued.
			queue(font);
		break;
		
		case 1:
			queue(wrapTextById(commands[pos++], font, lineWidth));
		break;
		
		case 2:
			queue(getImage((byte)commands[pos++]));
		break;
		
		default:
			resetLayout();
		break;
		}
	}
}

public RichText(GameScreen2 screen, int left, int top, int width, int height, int align, int spacing, Object[] items)
{
    super(screen, left, top, width, height);
    this.align = align;
    this.spacing = spacing;
    this.items = items;
    this.count = this.items.length;
    measure();
    createScrollBars();
}

private void measure()
{
int w;
int index;
Object item;

contentWidth = 0;
contentHeight = 0;

BitmapFont font = mainFont;
Image image;

for(index = 0; index < count; index++)
{
  w = 0;
   item = items[index];
  if(item instanceof BitmapFont)
  {
      font = (BitmapFont)item;
  }
  else if(item instanceof byte[])
  {
       byte[] data = (byte[])item;
       w = font.getWidth(data);
       contentHeight += font.getAdvance();
  }
  else if(item instanceof byte[][])
  {
       byte[][] data = (byte[][])item;
       w = font.getMaxWidth(data);
       contentHeight += data.length * font.getAdvance();
  }
  else if(item instanceof Image)
  {
       image = (Image)item;
       w = image.getWidth();
       contentHeight += image.getHeight();
  }
   else
  {
       // Null or unrecognized items still take one line of the current font's height, matching
       // draw.
       contentHeight += font.getAdvance();
  }
  // Width is the widest item; height is the sum of all items.
  contentWidth = (w > contentWidth) ? w : contentWidth;
}
}

public final void setItem(int index, Object item)
{
   items[index] = item;
   if(item != null)
   {
       measure();
   }
   else
   {
       // A null item leaves the measured size unchanged; it is drawn as a blank line.
       removeScrollBars();
       canvas.redraw = true;
   }
   dirty = true;
}

public final void reset()
{
   adjustBounds();
   createScrollBars();
}

public final int tick()
{
   int deltaY = 0;
   if(KeyState.up)
   {
       deltaY = stepY;
   }
   if(KeyState.down)
   {
       // Down wins when both keys are held; tick always returns -1.
       deltaY = -stepY;
   }
   if(deltaY != 0)
   {
       scrollBy(0, deltaY);
   }
   else if(slowBlink != prevSlowBlink)
   {
       updateArrows();
   }
	return -1;
}

public final void draw()
{
   BitmapFont font = mainFont;
   int clipYMin = clip.top;
   // The align bits follow Graphics anchors: 32 BOTTOM and 2 VCENTER pick the vertical reference,
   // 8 RIGHT and 1 HCENTER the horizontal one.
   if((align & 32) != 0)
   {
       clipYMin = clip.bottom;
   }
   else if((align & 2) != 0)
   {
       clipYMin = clip.bottom + clip.top >> 1;
   }

   int clipXMin = clip.left;
   if((align & 8) != 0)
   {
       clipXMin = clip.right;
   }
   else if((align & 1) != 0)
   {
       clipXMin = clip.right + clip.left >> 1;
   }

   int offsetX = clipXMin + scrollX;
   int offsetY = clipYMin + scrollY;

   clip.apply(screenGraphics);
   for(int row = 0; row < count; row++)
   {
     Object item;
       if((item = items[row]) instanceof BitmapFont)
       {
           font = (BitmapFont)item;
       }
       else
       {
           if(item instanceof byte[])
           {
               byte[] data = (byte[])item;
               // A single line falls through to the one-advance step below.
               font.drawWithImage(data, offsetX, offsetY, align, true, screenGraphics, spacing);
           }
           else
           {
               if(item instanceof byte[][])
               {
                byte[][] rows = (byte[][])item;
                   font.drawLines(rows, offsetX, offsetY, align, true, screenGraphics, spacing);
                   offsetY += rows.length * font.getAdvance();
                   // Multi-line and image items advance by their own height and skip the shared
                   // step.
                   continue;
               }
               if(item instanceof Image)
               {
                    Image svgImage = (Image)item;
                   screenGraphics.drawImage(svgImage, offsetX, offsetY, align);
                   offsetY += svgImage.getHeight();
                   continue;
               }
           }
           offsetY += font.getAdvance();
       }
   }
}
}
