import java.util.Vector;

// A part of the EntityList's frame that other nodes can be attached to; update is its work each frame
public abstract class Listener extends ControlNode {
  Vector nodes = new Vector();

  public final void attach(ControlNode node) {
    nodes.addElement(node);
  }

  public final void detach(ControlNode node) {
    nodes.removeElement(node);
  }

  public abstract void update();
}
