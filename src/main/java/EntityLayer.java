// A drawing layer of the scene: its nodes are depth-sorted and drawn together
public final class EntityLayer extends Listener {
  int id;

  public EntityLayer(int capacity, int id) {
    this.nodes.ensureCapacity(capacity);
    this.id = id;
  }

  public final void step() {
    EntityList list = entityList;
    int count = 0;
    for (int i = 0; i < nodes.size(); i++) {
      ControlNode node = (ControlNode)nodes.elementAt(i);
      if (node.visible && count < list.sortBuffer.length) {
        node.collect(list.entries, true);
        list.sortBuffer[count++] = node;
      }
    }
    if (count > 1) {
      list.quickSort(0, count - 1);
    }
    for (int i = 0; i < count; i++) {
      list.sortBuffer[i].step();
    }
    list.entries.removeAllElements();
  }
}
