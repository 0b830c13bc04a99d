/*
 * Builds a match through MatchTest and a chase camera, then checks three things. The camera
 * follows a struck ball and keeps it near screen point (120, 120), and the layer-1 nodes are
 * sorted by depth. A rotation turns the camera's yaw to a target and back, and a camera forced
 * outside the area re-enters slowly. A shot at the net moves its back part's coordinates, which
 * settle back to rest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneTest {

  /**
   * allocateCameras(1) runs before createCamera, so one camera slot exists; the camera follows
   * model.ball from pitch -25 and yaw 180, and the other numbers are passed as they stand.
   */
  private static ChaseCamera camera(GameModel model) {
    ChaseCamera.allocateCameras(1);
    ChaseCamera camera = GameScreen2.createCamera();
    camera.setPitch(-25.0F);
    camera.setYaw(180.0F);
    camera.configure(model.ball, 12000.0F, 5600.0F, 4.0F, 200.0F, 0.0F, 0.0F, 12000.0F, 16000.0F, false);
    return camera;
  }

  @Test
  public void cameraFollowsTheBallAndNodesAreDrawnFarFirst() throws Exception {
    GameModel model = MatchTest.match();
    ChaseCamera camera = camera(model);
    MatchTest.strike(model, model.players[0].tokens[5], 1500, 0, 2500, 0, 0);
    // Two hundred advances let the camera catch up with the moving ball before the ball's point is
    // projected.
    for (int i = 0; i < 200; i++) {
      camera.advance();
    }
    assertTrue(SpatialNode.project(1500, 0, 2500));
    assertTrue("the ball is seen in the middle", Math.abs(SpatialNode.projX - 120) < 10 && Math.abs(SpatialNode.projY - 120) < 10);
    model.layerList.render();
    ControlNode[] drawn = model.layerList.sortBuffer;
    int count = 0;
    // Counts the leading run of layer-1 entries in the sort buffer, stopping at the array end, a
    // null, or another layer.
    while (count < drawn.length && drawn[count] != null && drawn[count].layer == 1) {
      ++count;
    }
    assertTrue("players, ball and nets", count >= 25);
    // Within that run, depth must never decrease from one entry to the next.
    for (int i = 1; i < count; i++) {
      assertTrue(drawn[i - 1].depth <= drawn[i].depth);
    }
  }

  @Test
  public void restartTurnsTheCameraAndPlayTurnsItBack() throws Exception {
    GameModel model = MatchTest.match();
    ChaseCamera camera = camera(model);
    // Rotates toward a target whose second value, 90, is the yaw the camera should reach.
    camera.startRotation(20, new BoundedTarget(-22.0F, 90.0F, 9000.0F, 3600.0F, 0.0F, 1.0F, 1.0F, false, false));
    for (int i = 0; i < 120; i++) {
      camera.advance();
    }
    assertEquals(90.0F, camera.yaw, 1.0F);
    // Mode 0 releases the rotation, so the yaw returns to the configured 180.
    camera.setRotationMode(0);
    for (int i = 0; i < 120; i++) {
      camera.advance();
    }
    assertEquals(180.0F, camera.yaw, 1.0F);
    // Places the camera at x = 20000 with snapping off; one advance must move it by less than
    // 1000.
    camera.posX = 20000.0F;
    camera.stepCount = 20;
    camera.setSnapToTarget(false);
    camera.advance();
    assertTrue("a camera outside the area is let back in gradually", camera.posX > 19000.0F);
  }

  @Test
  public void aGoalMovesItsNetUntilItSettles() throws Exception {
    GameModel model = MatchTest.match();
    Limb back = (Limb)((Body)model.nets[0]).parts[1];
    // Cloned, so the rest pose is not the same array that the ticks change.
    short[] rest = (short[])back.coords.clone();
    MatchTest.strike(model, model.players[0].tokens[9], 100, 100, 4000, 0, 40);
    for (int i = 0; i < 3; i++) {
      model.tick();
    }
    boolean moved = false;
    for (int i = 0; i < rest.length; i++) {
      // The |= keeps the result true once any coordinate differs.
      moved |= back.coords[i] != rest[i];
    }
    assertTrue("the net moves", moved);
    for (int i = 0; i < 300; i++) {
      model.tick();
    }
    for (int i = 0; i < rest.length; i++) {
      // Each coordinate must be back within 2 of its rest value.
      assertEquals(rest[i], back.coords[i], 2);
    }
  }
}
