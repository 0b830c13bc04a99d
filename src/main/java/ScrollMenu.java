/*
 * Shows a vertical menu of MenuCells built from byte-array entries. It shows visibleCount cells at
 * a time in a circular window that starts at firstIndex. The constructors measure the cells and
 * register the menu in parent.entries. layout then positions the window, and addArrows must follow
 * layout because it reads originX, originY and pageSize. Each frame, tick turns key flags into a
 * selection, cell-state changes and scrolling, and flush and draw then refresh only the cells
 * inside the window that are marked dirty.
 */
import javax.microedition.lcdui.Image;

public final class ScrollMenu extends Element {
  Image image;
  int cellHeight;
  private int cellWidth;
  int pageSize;
  private int marginTop;
  private int cellTotal;
  int selected;
  private boolean focused = true;
  MenuCell[] cells;
  private int originX;
  private int originY;
  private int visibleCount;
  private int firstIndex;
  private int rowStep;
  private MenuArrow[] arrows = new MenuArrow[2];
  private int arrowOffset;
  int columns = 1;
  BitmapFont font;
  static BitmapFont defaultFont;

  /**
   * pageSpan(entries.length) sizes the window to fit every entry, whereas the last two
   * constructors take an explicit pixel height.
   */
  public ScrollMenu(GameScreen2 parent, int layer, int gap, byte[][] entries, Image image) {
    super(parent, layer);
    this.font = ScrollMenu.defaultFont;
    this.configureImage(gap, image, 0);
    this.buildCells(entries, (byte[][][])null, this.pageSpan(entries.length));
  }
  
  public ScrollMenu(GameScreen2 parent, byte[][] entries, byte[][][] overlays, Image image) {
    super(parent, 0);
    this.font = ScrollMenu.defaultFont;
    this.configureImage(-2, image, 0);
    this.buildCells(entries, overlays, this.pageSpan(entries.length));
  }
  
  public ScrollMenu(GameScreen2 parent, byte[][] entries, Image image, int height) {
    super(parent, -1);
    this.font = ScrollMenu.defaultFont;
    this.configureImage(0, image, -5);
    this.buildCells(entries, (byte[][][])null, height);
  }
  
  public ScrollMenu(GameScreen2 parent, byte[][] entries, byte[][][] overlays, Image image, int height) {
    super(parent, -1);
    this.font = ScrollMenu.defaultFont;
    this.configureImage(0, image, -5);
    this.buildCells(entries, overlays, height);
  }
  
  private void configureImage(int gap, Image image, int arrowOffset) {
    this.image = image;
    this.cellHeight = this.image.getHeight();
    this.marginTop = gap;
    // The gap may be negative so that rows overlap; for example, an image 20 high with gap -2
    // gives a rowStep of 18.
    this.rowStep = this.cellHeight + this.marginTop;
    this.arrowOffset = arrowOffset;
  }

  private void buildCells(byte[][] entries, byte[][][] overlays, int height) {
    this.cellTotal = entries.length;
    this.visibleCount = height / this.rowStep;
    // A leftover strip still fits one more row if it holds a cell without its trailing gap. With
    // height 100, rowStep 22 and cellHeight 20, four rows use 88 and the 12 left over does not fit
    // another.
    if(height - this.visibleCount * this.rowStep >= this.cellHeight) {
      ++this.visibleCount;
    }
    
    this.visibleCount = Math.min(Math.max(this.visibleCount, 1), this.cellTotal);
    this.firstIndex = 0;
    this.cells = new MenuCell[this.cellTotal];
    this.cellWidth = 0;
    
    for(int i = 0; i < this.cellTotal; ++i) {
      byte[][] extra = null;
      if(overlays != null) {
        extra = overlays[i];
      }
      
      this.cells[i] = new MenuCell(this.parent, -1, this, entries[i], extra);
      this.cellWidth = this.cellWidth > this.cells[i].width?this.cellWidth:this.cells[i].width;
    }
    
    // Pads the widest cell so that every cell shares one width.
    this.cellWidth += 24;
    this.pageSize = this.pageSpan(this.visibleCount);
    this.parent.entries.addElement(this);
  }
  
  private int pageSpan(int count) {
    // The gap is counted only between rows, so three rows with rowStep 18 and cellHeight 20 span
    // 56.
    return this.rowStep * (count - 1) + this.cellHeight;
  }
  
  public final void layout(int x, int y, int alignment) {
    // Bit 32 anchors at the bottom edge and bit 2 at the vertical centre; bit 8 anchors at the
    // right edge and bit 1 at the horizontal centre.
    if((alignment & 32) != 0) {
      y -= this.pageSize;
    } else if((alignment & 2) != 0) {
      y -= this.pageSize >> 1;
    }
    
    if((alignment & 8) != 0) {
      x -= this.cellWidth;
    } else if((alignment & 1) != 0) {
      x -= this.cellWidth >> 1;
    }
    
    this.originX = x;
    this.originY = y;
    this.placeCells();
  }
  
  private void placeCells() {
    int idx = this.firstIndex;
    int endIdx = (this.firstIndex + this.visibleCount) % this.cellTotal;
    int y = this.originY;
    
    // The do-while still visits every cell once when visibleCount equals cellTotal, because endIdx
    // then equals firstIndex.
    do {
      MenuCell cell = this.cells[idx];
      int x = this.originX;
      cell.width = this.cellWidth;
      cell.clip.setBounds(x, y, x + this.cellWidth, y + this.cellHeight);
      if(cell.arrowImages != null) {
        int arrowX = x + 10;
        int arrowY = y + 3;
        // New arrow objects are created every time the window is re-placed.
        cell.leftArrow = new MenuArrow(cell.parent, arrowX + cell.leftArrowX, arrowY, 0);
        cell.rightArrow = new MenuArrow(cell.parent, arrowX + cell.rightArrowX, arrowY, 1);
      }
      
      idx = (idx + 1) % this.cellTotal;
      y += this.rowStep;
    } while(idx != endIdx);
  }
  
  public final int tick() {
    int result = -1;
    MenuCell current = this.cells[this.selected];
    // Handles one key per call, in priority order. The up and down flags are cleared only when the
    // focus actually moved.
    if(KeyState.fire) {
      KeyState.fire = false;
      result = this.selected;
    } else if(KeyState.up) {
      KeyState.up = !this.moveFocus(-1);
    } else if(KeyState.down) {
      KeyState.down = !this.moveFocus(1);
    } else if(current.arrowImages != null) {
      if(KeyState.left) {
        KeyState.left = false;
        current.setState(-1);
        this.dirty = true;
        // Argument 1 reports a change of value, while moveFocus reports a change of selection with
        // 0.
        this.parent.onEntryChanged(this, 1);
      } else if(KeyState.right) {
        KeyState.right = false;
        current.setState(1);
        this.dirty = true;
        this.parent.onEntryChanged(this, 1);
      }
      
      if(slowBlink != prevSlowBlink) {
        this.dirty = true;
        current.dirty = true;
      }
    }
    
    if(this.cellTotal > this.visibleCount && slowBlink != prevSlowBlink) {
      MenuArrow upArrow = this.arrows[0];
      this.arrows[1].dirty = true;
      upArrow.dirty = true;
    }
    
    return result;
  }
  
  private boolean moveFocus(int delta) {
    int previous = this.selected;
    MenuCell oldCell = this.cells[this.selected];

    // Steps with wraparound and skips disabled cells. If no other enabled cell exists, the loop
    // comes back to the starting cell and the method returns false.
    do {
       this.selected = (this.selected + delta + this.cellTotal) % this.cellTotal;
    } while (!this.cells[this.selected].enabled);

    if (previous == this.selected) {
       return false;
    } else {
       boolean visible = true;
       if (this.cellTotal > this.visibleCount) {
          int endIdx = (this.firstIndex + this.visibleCount) % this.cellTotal;
          // When the window wraps past the last cell, firstIndex exceeds endIdx and the visible
          // range is the union of both ends.
          if (this.firstIndex < endIdx) {
             if (this.selected < this.firstIndex || this.selected >= endIdx) {
                visible = false;
             }
          } else if (this.selected < this.firstIndex && this.selected >= endIdx) {
             visible = false;
          }
       }

       if (!visible) {
          if (delta < 0) {
             this.firstIndex = this.selected;
          } else {
             // Moving down puts the new selection on the bottom row; for example, with 6 cells, 3
             // visible and selection 4, firstIndex becomes 2.
             this.firstIndex = (this.selected + this.cellTotal - this.visibleCount + 1) % this.cellTotal;
          }
          this.placeCells();
          this.markDirty();
       } else {
          // Without scrolling, only the old and new cells need a redraw.
          oldCell.dirty = true;
          MenuCell newCell = this.cells[this.selected];
          this.dirty = true;
          newCell.dirty = true;
       }

       this.syncArrows();
       this.parent.onEntryChanged(this, 0);
       return true;
    }
  }
  
  private void syncArrows() {
     int idx = this.firstIndex;
     int endIdx = (this.firstIndex + this.visibleCount) % this.cellTotal;

     do {
        MenuCell cell = this.cells[idx];
        // Only the selected cell inside the window shows its side arrows. placeCells creates both
        // arrows together, so checking rightArrow alone is enough.
        boolean show = idx == this.selected;
        if (cell.rightArrow != null) {
           MenuArrow rightArrow = cell.rightArrow;
           cell.leftArrow.visible = show;
           rightArrow.visible = show;
        }
        idx = (idx + 1) % this.cellTotal;
     } while (idx != endIdx);
  }
  
  public final void flush() {
    int idx = this.firstIndex;
    int endIdx = (this.firstIndex + this.visibleCount) % this.cellTotal;
    do {
      Element cell;
      if((cell = this.cells[idx]).dirty) {
        cell.flush();
      }
      idx = (idx + 1) % this.cellTotal;
    } while(idx != endIdx);
  }
  
  public final void draw() {
    boolean hasFocus = this.focused;
    int idx = this.firstIndex;
    int endIdx = (this.firstIndex + this.visibleCount) % this.cellTotal;

    do {
       MenuCell cell;
       if ((cell = this.cells[idx]).dirty) {
          // Focus is applied only while repainting a dirty cell, so a focus change reaches the
          // cell only after markDirty or a dirty flag.
          cell.setFocus(idx == this.selected && hasFocus);
          cell.dirty = false;
       }

       idx = (idx + 1) % this.cellTotal;
    } while (idx != endIdx);
  }
  
  public final void markDirty() {
    super.markDirty();
    int idx = this.firstIndex;
    int endIdx = (this.firstIndex + this.visibleCount) % this.cellTotal;
    do {
      this.cells[idx].markDirty();
      idx = (idx + 1) % this.cellTotal;
    } while(idx != endIdx);
  }
  
  public final void detach() {
     for (int i = 0; i < this.arrows.length; ++i) {
        MenuArrow arrow;
        if ((arrow = this.arrows[i]) != null) {
           // The scroll arrows are removed here because they were added to parent.entries
           // separately from this menu.
           this.parent.entries.removeElement(arrow);
        }
     }
     super.detach();
  }
  
  public final int getCellHeight(int index) {
    return this.cells[index].height;
  }

  public final void setCellHeight(int index, int height) {
    this.cells[index].height = height;
  }
  
  public final void clampIndex() {
     // Unlike moveFocus, this adjustment does not wrap. A selection of 7 with firstIndex 2 and 3
     // visible moves firstIndex to 5.
     if (this.firstIndex > this.selected) {
        this.firstIndex = this.selected;
     } else if (this.selected >= this.firstIndex + this.visibleCount) {
        this.firstIndex = this.selected - this.visibleCount + 1;
    }
  }
  
  public final void addArrows() {
     if (this.cellTotal > this.visibleCount) {
        // Centres the arrows over the cell width minus 12. The down arrow sits below the page,
        // shifted by arrowOffset (-5 in the height-based constructors).
        int centerX = (this.originX + this.originX + this.cellWidth - 12) >> 1;
        this.arrows[0] = new MenuArrow(this.parent, centerX, this.originY - 12, 2);
        this.arrows[1] = new MenuArrow(this.parent, centerX, this.originY + this.pageSize + this.arrowOffset, 3);
        this.parent.entries.addElement(this.arrows[0]);
        this.parent.entries.addElement(this.arrows[1]);
     }

     this.syncArrows();
  }
}
