// A node made of parts, drawn together
public class Body extends ControlNode {
  ControlNode[] parts;
  int partCount;

  public Body(int capacity) {
    this.parts = new ControlNode[capacity];
  }

  public final void add(ControlNode part) {
    if (partCount == parts.length) {
      ControlNode[] grown = new ControlNode[partCount << 1];
      System.arraycopy(parts, 0, grown, 0, partCount);
      parts = grown;
    }
    parts[partCount++] = part;
    part.parent = this;
  }

  public void step() {
    for (int i = 0; i < partCount; i++) {
      if (parts[i].visible) {
        parts[i].step();
      }
    }
  }
}
