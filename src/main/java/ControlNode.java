/*
 * Defines an abstract per-frame node that can be hidden or deactivated. Visible nodes add
 * themselves to a caller's list, optionally with a sort depth measured from their own last
 * position.
 */
import java.util.Vector;

public abstract class ControlNode extends SpatialNode {
  int layer;
  float velX, velY, velZ;
  static Vector allNodes;
  boolean active = true;
  Body parent;
  float depth;
  boolean visible = true;
  public void collect(Vector list, boolean sort) {
    if(this.visible) {
      if(sort) {
        // depth along the camera's view direction, used for sorting
        this.depth = (this.posY - this.lastY) * this.sinPitch + (-(this.posX - this.lastX) * this.sinYaw + (this.posZ - this.lastZ) * this.cosYaw) * this.cosPitch;
      }
      list.addElement(this);
    }
  }
  
  public final void activate() {
    // Only a change from inactive to active is forwarded to the parent, so activation stops
    // climbing at an already active node.
    if(!this.active) {
      this.active = true;
      if(this.parent != null) {
        this.parent.activate();
      }
    }
  }
  
  public abstract void step();
  
  public void detach() {
    this.parent = null;
  }
}
