/*
 * Shows an animated loading graphic. The constructor reads a box size, a list of cell positions
 * and a set of frame images from loading.bin. run repaints and advances frameIndex on a timer, and
 * paint draws every cell with a frame chosen by the cell's place in the list. The box is centred
 * on a 240 by 320 screen. releaseFrames stops the run loop and drops the images, and any failure
 * while loading sets failed so that run returns at once.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameUtils implements Runnable
{
  private long    frameDelay;

  private int     fillColor;

  private Image[] frames;

  private byte[]  layout;

  private int     frameIndex = 0;

  private int     originX;

  private int     originY;

  private int     width;

  private int     height;

  private int     frameCount;

  private volatile boolean running;

  private boolean failed;

  public LoadingScreen(long frameDelay, int fillColor)
  {
    try
    {
      this.frameDelay = frameDelay;
      this.fillColor = fillColor;
      DataInputStream input = new DataInputStream(
          openResource("loading.bin"));

      width = input.readUnsignedByte();
      height = input.readUnsignedByte();
      layout = (byte[]) readTyped(0, 0, input);

      loadLevelData(input);
      input.close();
      frameCount = levelCount;
      frames = new Image[frameCount];
      for (int i = 0; i < frameCount; i++)
      {
        frames[i] = getSpriteImage(0, i);
      }
      clearLevelData();
      originX = 120 - (width >> 1);
      originY = 160 - (height >> 1);
      running = true;
      failed = false;
    }
    catch (Exception e)
    {
      releaseFrames();
      failed = true;
    }
  }

  public final void run()
  {
    if (!failed)
    {
      // Exceptions, including an interrupted sleep, are ignored; only releaseFrames ends the loop.
      while (running)
      {
        try
        {
          canvas.repaintNow();
          Thread.sleep(frameDelay);
          frameIndex++;
        }
        catch (Exception e)
        {}
      }
    }
  }

  public final synchronized void paint(boolean reset)
  {
    try
    {
      if (reset)
      {
        screenGraphics.setColor(fillColor);
        resetClip(screenGraphics);
        screenGraphics.fillRect(0, 0, 240, 320);
      }

      screenGraphics.setClip(originX, originY, width, height);
      // layout holds x,y byte pairs; walking from the end, i >> 1 is the pair index, so cell n
      // shows frame (frameIndex + n) % frameCount and neighbouring cells run out of phase.
      for (int i = layout.length - 1; i > 0; i -= 2)
      {
        screenGraphics.drawImage((frames[(frameIndex + (i >> 1)) % frameCount]),
            originX + (layout[i - 1]), originY + (layout[i]),
            Graphics.TOP | Graphics.LEFT);
      }
    }
    catch (Exception e)
    {}
  }

  public final synchronized void releaseFrames()
  {
    try
    {
      frames = null;
      layout = null;
      running = false;
    }
    catch (Exception e)
    {}
  }
}
