/*
 * Once a frame, calls collect on every global node whose layer matches this id and on each of this
 * layer's own nodes, gathering into a shared vector. It then copies what was gathered into the
 * entity list's sort buffer, sorts that part of the buffer and steps each entry in sorted order.
 */
import java.util.Vector;

// A drawing layer of the scene: the nodes of its layer and those attached to it, depth-sorted and drawn
public final class EntityLayer extends Listener {
  /**
   * Static, so all layers share it; it is emptied after each use.
   */
  private static Vector collected = new Vector();
  int id;

  public EntityLayer(int capacity, int id) {
    this.nodes.ensureCapacity(capacity);
    this.id = id;
  }

  public final void update() {
    Vector all = ControlNode.allNodes;
    for (int i = 0; i < all.size(); i++) {
      ControlNode node = (ControlNode)all.elementAt(i);
      if (node.layer == id) {
        node.collect(collected, true);
      }
    }
    for (int i = 0; i < nodes.size(); i++) {
      ((ControlNode)nodes.elementAt(i)).collect(collected, true);
    }
    EntityList list = entityList;
    // Nodes beyond the sort buffer's length are dropped for this frame.
    int count = Math.min(collected.size(), list.sortBuffer.length);
    for (int i = 0; i < count; i++) {
      list.sortBuffer[i] = (ControlNode)collected.elementAt(i);
    }
    collected.removeAllElements();
    if (count > 1) {
      list.quickSort(0, count - 1);
    }
    for (int i = 0; i < count; i++) {
      list.sortBuffer[i].step();
    }
  }

  public final void step() {
    update();
  }
}
