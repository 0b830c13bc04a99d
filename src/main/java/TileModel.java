import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class TileModel extends BoundedMesh
{
  /**
   * Rows are [from, to] frame ranges. Only table 0 is read here, and flags & 0xff picks entry 0 or
   * 1.
   */
  private static int[][][] frameTable   =
                                        {
      { { 208, 210 }, { 208, 210 } },
      { { 208, 210 }, { 209, 209 } },
      { { 209, 209 }, { 209, 209 } } };

  private static PolygonMode[] polygonModes;

  private static CompositingMode[] compositingModes;

  private VertexArray           vertices;

  private VertexBuffer          vertexBuffer;

  private IndexBuffer           indices;

  private Appearance            appearance;

  /**
   * Must run before any TileModel is built, because the constructor indexes these arrays.
   * releaseStates() empties them again.
   */
  public static void initStates()
  {
    polygonModes = new PolygonMode[4];
    polygonModes[0] = new PolygonMode();
    polygonModes[1] = new PolygonMode();
    polygonModes[1].setPerspectiveCorrectionEnable(true);
    polygonModes[2] = new PolygonMode();
    polygonModes[2].setCulling(PolygonMode.CULL_NONE);
    polygonModes[3] = new PolygonMode();
    polygonModes[3].setPerspectiveCorrectionEnable(true);
    polygonModes[3].setCulling(PolygonMode.CULL_NONE);

    compositingModes = new CompositingMode[3];
    compositingModes[0] = new CompositingMode();
    compositingModes[1] = new CompositingMode();
    // Modes 1 and 2 both alpha-blend and differ only in alpha threshold, 1 versus 0.
    compositingModes[1].setAlphaThreshold(1f);
    compositingModes[1].setBlending(CompositingMode.ALPHA);
    compositingModes[2] = new CompositingMode();
    compositingModes[2].setAlphaThreshold(0f);
    compositingModes[2].setBlending(CompositingMode.ALPHA);

    polygonModes[0].setTwoSidedLightingEnable(false);
    polygonModes[1].setTwoSidedLightingEnable(false);
    polygonModes[2].setTwoSidedLightingEnable(false);
    polygonModes[3].setTwoSidedLightingEnable(false);
    compositingModes[0].setColorWriteEnable(true);
    compositingModes[0].setAlphaWriteEnable(true);
    compositingModes[1].setColorWriteEnable(true);
    compositingModes[1].setAlphaWriteEnable(true);
    compositingModes[2].setColorWriteEnable(true);
    compositingModes[2].setAlphaWriteEnable(true);
  }

  public static void releaseStates()
  {
    polygonModes = null;
    compositingModes = null;
  }

  public TileModel(short[] coords, short[] texCoords, int[] indices, int flags,
      TextureSource meshTexture)
  {
    super(coords);
    this.layer = 2;
    // Positions have 3 short components per vertex; they are filled in later by updateVertices().
    this.vertices = new VertexArray(triangleCount, 3, 2);
    vertexBuffer = new VertexBuffer();
    vertexBuffer.setNormals(null);
    VertexArray textureArray = new VertexArray(triangleCount, 2, 2);
    textureArray.set(0, triangleCount, texCoords);
    vertexBuffer.setTexCoords(0, textureArray, 1f, null);
    this.indices = new TriangleStripArray(0, indices);

    int frameIndex;
    int frameFrom;
    int frameTo;

    // Bits 16-17 select blended compositing, which always uses frames 208..210 with index 100.
    if ((flags & (0x3 << 16)) != 0)
    {
      frameFrom = 208;
      frameTo = 210;
      frameIndex = 100;
    }
    else
    {
      frameFrom = frameTable[0][flags & 0xff][0];
      frameTo = frameTable[0][flags & 0xff][1];
      frameIndex = 99;
    }

    appearance = new Appearance();
    appearance.setTexture(0, meshTexture.getTexture(frameIndex, frameFrom, frameTo));
    // flags: bits 0-7 frame entry, bits 8-15 polygon mode (0..3), bits 16-23 compositing mode
    // (0..2). For example, 0x010201 gives entry 1, no culling, and alpha threshold 1.
    appearance.setPolygonMode(polygonModes[(flags >> 8) & 0xff]);
    appearance.setCompositingMode(compositingModes[(flags >> 16) & 0xff]);
  }

  public final void onLoad()
  {}

  /**
   * Must run before step(), because the vertex buffer has no positions until this call.
   */
  public final void updateVertices()
  {
    computeBounds();
    vertices.set(0, triangleCount, coords);
    vertexBuffer.setPositions(vertices, 1f, null);
  }

  public final void step()
  {
    graphics3D.render(vertexBuffer, indices, appearance, null);
  }
}
