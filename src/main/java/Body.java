// A node made of parts, drawn together
public class Body extends ControlNode {
  ControlNode[] parts;
  int partCount;

  public Body(int capacity) {
    this.parts = new ControlNode[capacity];
  }

  public final void add(ControlNode part) {
    // Parts fill slots in order, so at most the constructor's capacity can be added.
    parts[partCount++] = part;
    part.parent = this;
  }

  public void step() {
    for (int i = 0; i < partCount; i++) {
      // Hidden parts are skipped.
      if (parts[i].visible) {
        parts[i].step();
      }
    }
  }
}
