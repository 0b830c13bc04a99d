/**
 * Base for a clipped, scrollable area that registers itself in its parent screen's entries.
 * Setting the bounds fixes the clip and view size and resets scrolling. Once a subclass sets the
 * content size, adjustBounds centres content smaller than the view, and createScrollBars adds
 * arrow entries for each axis that overflows. Scroll offsets stay between view minus content and
 * zero, and updateArrows shows each arrow only while content extends beyond that side.
 */
public abstract class ScrollPane extends Element
{
  private int             originX;

  private int             originY;

  int                     width;

  private int             height;

  // x offset
  int                     scrollX;

  // y offset
  int                     scrollY;

  // scrollable width
  int                     contentWidth;

  // scrollable height
  int                     contentHeight;

  // window width
  int                     viewWidth;

  // window height
  int                     viewHeight;

  /** scroll step */
  int                     stepX                 = 2, stepY = 2;

  /**
   * left, right, up, down
   */
  private MenuArrow[]     scrollBars = new MenuArrow[4];

  /**
   * Registers itself with the parent but leaves the bounds at zero until setBounds is called.
   */
  public ScrollPane(GameScreen2 parent)
  {
    super(parent, -1);
    this.parent.entries.addElement(this);
  }

  public ScrollPane(GameScreen2 parent, int x, int y, int width, int height)
  {
    super(parent, -1);
    this.parent.entries.addElement(this);
    setBounds(x, y, width, height);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    originX = x;
    originY = y;
    this.width = width;
    this.height = height;
    resetLayout();
  }

  private void resetLayout()
  {
    clip.set(originX, originY, originX + width, originY + height);
    viewWidth = width;
    viewHeight = height;
    scrollX = 0;
    scrollY = 0;
  }

  protected final void adjustBounds()
  {
    int i;
    resetLayout();

    // Content narrower than the view shrinks the clip evenly on both sides; with width 100 and
    // content 60, each edge moves in by 20 and viewWidth becomes 60.
    if ((i = viewWidth - contentWidth) > 0)
    {
      i >>= 1;
      clip.left += i;
      clip.right -= i;
      viewWidth = contentWidth;
    }

    if ((i = viewHeight - contentHeight) > 0)
    {
      i >>= 1;
      clip.top += i;
      clip.bottom -= i;
      viewHeight = contentHeight;
    }
  }

  public final void setStep(int stepX, int stepY)
  {
    this.stepX = stepX;
    this.stepY = stepY;
  }

  protected final void createScrollBars()
  {
    // Old arrows are removed first so that repeated calls leave no duplicates in the parent's
    // entries.
    removeScrollBars();

    if (contentHeight > viewHeight)
    {
      int x = (clip.left + clip.right - 12) >> 1;
      scrollBars[2] = new MenuArrow(parent, x, clip.top - 12, 2);
      scrollBars[2].visible = false;
      scrollBars[3] = new MenuArrow(parent, x, clip.bottom, 3);
      scrollBars[3].visible = false;
      parent.entries.addElement(scrollBars[2]);
      parent.entries.addElement(scrollBars[3]);
      updateArrows();
    }

    if (contentWidth > viewWidth)
    {
      int y = (clip.top + clip.bottom - 12) >> 1;
      scrollBars[0] = new MenuArrow(parent, clip.left - 12, y, 0);
      scrollBars[0].visible = false;
      scrollBars[1] = new MenuArrow(parent, clip.right, y, 1);
      scrollBars[1].visible = false;
      parent.entries.addElement(scrollBars[0]);
      parent.entries.addElement(scrollBars[1]);
      updateArrows();
    }
  }

  protected final void clampScrollY(int i)
  {
    // Keeps scrollY in [viewHeight - contentHeight, 0]; with view 100 and content 250, -200
    // becomes -150, and when the content fits the view the result is always 0.
    scrollY = Math.min(Math.max(Math.min(i, contentHeight - viewHeight),
        viewHeight - contentHeight), 0);
  }

  protected final void scrollBy(int x, int y)
  {
    scrollX = Math.min(Math.max(Math.min(scrollX + x, contentWidth - viewWidth),
        viewWidth - contentWidth), 0);
    clampScrollY(scrollY + y);
    updateArrows();
    dirty = true;
  }

  protected final void updateArrows()
  {
    for (int i = 0; i < 4; i++)
    {
      MenuArrow arrow;
      if ((arrow = scrollBars[i]) != null)
      {
        // Marking the arrow dirty both before and after the visibility change makes both a hiding
        // arrow and an appearing arrow repaint.
        if (arrow.visible)
          arrow.dirty = true;

        switch (i)
        {
          case 0:
            arrow.visible = scrollX < 0;
            break;

          case 1:
            // Visible while content extends past the right of the view; view 100, content 250 and
            // scrollX -150 give 100 < 100, so the arrow is hidden.
            arrow.visible = viewWidth < contentWidth + scrollX;
            break;

          case 2:
            arrow.visible = scrollY < 0;
            break;

          case 3:
            arrow.visible = viewHeight < contentHeight + scrollY;
            break;
        }

        if (arrow.visible)
          arrow.dirty = true;
      }
    }
  }

  public final void removeScrollBars()
  {
    for (int i = 0; i < scrollBars.length; i++)
    {
      MenuArrow arrow;
      if ((arrow = scrollBars[i]) != null)
      {
        parent.entries.removeElement(arrow);
        scrollBars[i] = null;
      }
    }
  }

  public void detach()
  {
    // Arrows are taken out of the parent's entries before the pane detaches.
    removeScrollBars();
    super.detach();
  }
}
