// Stand-in for the JSR-184 (M3G) renderer, which has no served package: it keeps
// what it is given and draws nothing. Only the members the game calls.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
  private int firstIndex;
  private int[] stripLengths;

  public TriangleStripArray(int firstIndex, int[] stripLengths) {
    this.firstIndex = firstIndex;
    this.stripLengths = stripLengths;
  }
}
