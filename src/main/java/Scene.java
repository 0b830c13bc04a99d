// The timing a PathMover runs on: timeStep goes from 0 to 1 while running
public final class Scene {
  float timeStep;
  boolean running;
  float speed;
  boolean paused;
  int alpha = 255;
}
