/*
 * Builds images from tile maps: load parses frames from a byte array, then render copies tiles
 * from a horizontal strip image into a new image per frame. load must run before render, and
 * altImage supplies the tiles for negative indices.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet extends ImageSource {
private byte[] data;
private byte frameCount;
private byte[] modes;
private byte[][][] tiles;
Image altImage;
int tileSize;

public TileSheet(byte[] data)
{
  this.data = data;
}

public final void load()
{
  int pos = 0;
   frameCount = data[pos++];
   modes = new byte[frameCount];
   tiles = new byte[frameCount][][];
   for(int frame = 0; frame < frameCount; frame++)
   {
       modes[frame] = data[pos++];
       // Java evaluates the two reads left to right, so rows come before columns.
       tiles[frame] = new byte[data[pos++]][data[pos++]];
       for(int row = 0; row < tiles[frame].length; row++)
       {
           for(int col = 0; col < tiles[frame][row].length; col++)
           {
               tiles[frame][row][col] = data[pos++];
           }
       }
   }
}

public final void unload()
{
   altImage = null;
}

public final Image render(int index, Image sourceImage)
{
   int tileSize = this.tileSize;
   if (sourceImage != null)
   {
       // The source strip's height sets the tile size, with tiles lying side by side.
       tileSize = sourceImage.getHeight();
   }
   int rows = tiles[index].length;
   int cols = tiles[index][0].length;
   int totalHeight = tileSize * rows;
   int totalWidth = tileSize * cols;
   int yOffset = 0;
   switch(modes[index])
   {
   case 1: // mode 1: upper half holds a mirrored copy
       yOffset = totalHeight;
       totalHeight *= 2;
   }

   Image renderTarget = Image.createImage(totalWidth, totalHeight);
   Graphics g = renderTarget.getGraphics();
   for(int y = 0; y < rows; y++)
   {
       int idx;
       for(int x = 0; x < cols; x++)
       {
       Image activeImage = sourceImage;
           if((idx = tiles[index][y][x]) < 0)
           {
               // Negative entries index altImage: -1 is tile 0 and -3 is tile 2.
               idx = -idx - 1;
               activeImage = altImage;
           }
           int posX = x * tileSize;
           int posY = y * tileSize;
           g.drawRegion(activeImage, idx * tileSize, 0, tileSize, tileSize, 0, posX, yOffset + posY, 20);

           switch(modes[index])
           {
               case 1: // mirrored tile in the upper half

                   // Transform 1 flips vertically, mirroring about the midline: with two rows of
                   // 16 pixels, row 0 draws at 32 and its copy at 16, and row 1 at 48 and its copy
                   // at 0.
                   g.drawRegion(activeImage, idx * tileSize, 0, tileSize, tileSize, 1, posX, yOffset - posY - tileSize, 20);
               break;
           }
       }
   }
   return renderTarget;
}
}
