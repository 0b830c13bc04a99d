import java.util.Vector;

// A node of the EntityList that other nodes are attached to
public abstract class Listener extends ControlNode {
  Vector nodes = new Vector();

  public final void attach(ControlNode node) {
    nodes.addElement(node);
  }

  public final void detach(ControlNode node) {
    nodes.removeElement(node);
  }
}
