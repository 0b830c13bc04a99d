/*
 * Implements a third-person camera that follows a Point3D target in an M3G scene. advance runs
 * once per frame: it eases the position toward a goal offset from the target, can clamp the
 * position to a resizable box, and passes the result to graphics3D through updateTransform. The
 * goal offset is either an orbit behind the target at distance and height along the current yaw
 * (followMode 0) or a free offset (followMode 1). startRotation begins a stepped move toward a
 * Bounds goal, and setRotationMode plays that move back. configure supplies the target and the
 * clamp box that advance relies on.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class ChaseCamera extends SpatialNode {
  Point3D target;
  private boolean hasTarget;
  /**
   * Delayed copy of offsetX/offsetY; advance adds lagX to the X goal and lagY to the Z goal.
   */
  private float lagX, lagY;
  private int lagFrames, lagCounter;
  private float offsetX, offsetY;
  private float scaleX, scaleY;
  private float blendFactor, blendStep;
  private int blendFrames;
  private float minX, maxX, minZ, maxZ;
  static Camera[] cameras;
  static Transform[] transforms;
  private Camera camera;
  private Transform transform;
  private float distance, height;
  private float shakeX, shakeZ, shakeY;
  private boolean slideAlongWalls;
  private float centerX, centerZ, halfWidth, halfDepth;
  /**
   * Scale applied to halfWidth/halfDepth to build the clamp box; Float.MAX_VALUE is a sentinel
   * that switches clamping off.
   */
  private float bounce;
  private int bounceFrames;
  private float bounceStep;
  private float fovHalf;
  private float pitch;
  private static float defaultZoom = 1.0F;
  private float zoom;
  float yaw;
  int stepCount;
  private int stepsLeft;
  /**
   * Interpolated offsets: travelX carries the vertical component, travelY the X (or, in mode 0,
   * radial) component and travelZ the Z component.
   */
  private float stepDeltaX, travelX;
  private float stepDeltaY, travelY;
  private float stepDeltaZ, travelZ;
  private boolean rotating;
  private boolean transformDirty = true;
  private int rotationIndex, rotationDir, rotationTarget;
  private float rotatedYaw;
  float rotatedPitch;
  private float startPitch, startYaw;
  private float pitchStep, yawStep;
  private int followMode;
  private boolean snapPending;
  private boolean snapToTarget;

  /**
   * Fills the shared static arrays with one Camera and one Transform, both at index 0.
   */
  public static void allocateCameras(int count) {
    cameras = new Camera[1];
    transforms = new Transform[1];
    for (int i = 0; i < 1; ++i) {
      cameras[0] = new Camera();
      transforms[0] = new Transform();
    }
  }

  public final void resetZoom() {
    zoom = defaultZoom;
  }

  public final void setZoom(float factor) {
    // With defaultZoom at 1.0, the zoom equals the factor; for example, 1.5 puts the orbit goal
    // 50% farther from the target.
    zoom = factor * defaultZoom;
  }

  public ChaseCamera(Camera camera, Transform transform) {
    this.camera = camera;
    this.transform = transform;
    this.transform.setIdentity();
  }

  public final void setFieldOfView(float degrees, float farClip) {
    fovHalf = degrees / 2.0f;
    camera.setPerspective(degrees, screenWidth / screenHeight, 1.0F, farClip);
    float halfRad = fovHalf * 0.017453292F;
    // viewDistance is viewHeight / tan(half angle); a 90-degree field gives a 45-degree half
    // angle, so viewDistance equals viewHeight.
    viewDistance = (float)Math.cos(halfRad) * viewHeight / (float)Math.sin(halfRad);
    transformDirty = true;
  }

  public final void setPitch(float degrees) {
    pitch = normalizeAngle(degrees);
    transformDirty = true;
  }

  public final void setYaw(float degrees) {
    yaw = normalizeAngle(degrees);
    transformDirty = true;
  }

  public final void rotateYaw(float delta) {
    setYaw(yaw + delta);
  }

  private void computeSinCos() {
    // The angles are negated before conversion to radians, and the update and advance orbit
    // formulas depend on that sign.
    float pitchRad = -pitch * 0.017453292F;
    float yawRad = -yaw * 0.017453292F;
    sinPitch = (float)Math.sin(pitchRad);
    cosPitch = (float)Math.cos(pitchRad);
    sinYaw = (float)Math.sin(yawRad);
    cosYaw = (float)Math.cos(yawRad);
  }

  public final void updateTransform() {
    transform.setIdentity();
    // Translates first and then rotates about Y and then X, so the rotations turn the camera in
    // place at its position.
    transform.postTranslate(posX, posY, posZ);
    transform.postRotate(yaw, 0.0F, 1.0F, 0.0F);
    transform.postRotate(pitch, 1.0F, 0.0F, 0.0F);
    graphics3D.setCamera(camera, transform);
    lastX = posX;
    lastY = posY;
    lastZ = posZ;
  }

  public final void configure(Point3D target, float distance, float height, float bounceScale, float speedLimit, float cx, float cz, float hw, float hd, boolean slide) {
    this.distance = distance;
    this.height = height;
    zoom = defaultZoom;
    rotating = false;
    followMode = 0;
    stepCount = 0;
    stepsLeft = 0;
    travelZ = travelY = travelX = 0.0F;
    centerX = cx;
    centerZ = cz;
    halfWidth = hw;
    halfDepth = hd;
    // bounceFrames = 1 makes the next advance rebuild minX..maxZ at scale 1 from the centre and
    // half extents set above.
    setBouncing(true);
    slideAlongWalls = slide;
    // scaleY later divides the remaining distance each frame as a smoothing factor, and scaleX
    // caps the per-frame move.
    scaleY = bounceScale;
    scaleX = speedLimit;
    blendFactor = 1.0F;
    blendStep = 0.0F;
    blendFrames = 0;
    lagFrames = 10;
    // setTarget ends by clearing any offset, so the lag starts from zero.
    setTarget(target);
  }

  public final void update() {
    // Jumps straight to the orbit point without easing; for example, yaw 0 gives sinYaw 0 and
    // cosYaw 1, so the camera sits distance*zoom along +Z from the target.
    computeSinCos();
    posY = target.posY + height * zoom;
    posX = target.posX + distance * -sinYaw * zoom;
    posZ = target.posZ + distance * cosYaw * zoom;
    updateTransform();
  }

  public final void setTarget(Point3D target) {
    // hasTarget is set first so that clearOffset's guard passes; after the call it is false again.
    this.target = target;
    hasTarget = true;
    clearOffset();
  }

  public final void pushOffset(float px, float py) {
    hasTarget = true;
    offsetY = py;
    offsetX = px;
    // An offset pushed once the counter has reached lagFrames takes effect at once and restarts
    // the counter. Later pushes only take effect on the frame where advance brings the counter
    // back to lagFrames.
    if (lagCounter >= lagFrames) {
      lagX = px;
      lagY = py;
      lagCounter = 0;
    }
  }

  public final void clearOffset() {
    if (hasTarget) {
      hasTarget = false;
      offsetY = offsetX = 0.0F;
      lagY = lagX = 0.0F;
      lagCounter = lagFrames;
    }
  }

  /**
   * steps must be above zero, since each per-step increment below divides by stepCount.
   */
  public final void startRotation(int steps, Bounds bounds) {
    stepsLeft = steps;
    stepCount = steps;
    followMode = 1;
    rotating = true;
    rotationTarget = stepCount;
    rotationDir = 1;
    rotationIndex = 0;
    rotatedYaw = 0.0F;
    pitchStep = angleDelta(pitch, bounds.targetPitch) / stepCount;
    startPitch = pitch;
    rotatedPitch = 0.0F;
    yawStep = angleDelta(yaw, bounds.targetYaw);
    // A non-direct move goes the long way round; for example, a 30-degree delta becomes -330
    // degrees before it is split into steps.
    if (!bounds.direct) {
      if (yawStep < 0.0F)
        yawStep += 360.0F;
      else
        yawStep -= 360.0F;
    }
    yawStep /= stepCount;
    startYaw = yaw;
    zoom = defaultZoom;
    // Records the current offset from the target so that the stepDelta values reach the Bounds
    // travel goals after stepCount advances.
    travelY = posX - target.posX;
    travelZ = posZ - target.posZ;
    travelX = posY - target.posY;
    stepDeltaY = (bounds.targetTravelY - travelY) / stepCount;
    stepDeltaZ = (bounds.targetTravelZ - travelZ) / stepCount;
    stepDeltaX = (bounds.targetTravelX - travelX) / stepCount;
    snapPending = false;
  }

  public final void setRotationMode(int mode) {
    followMode = mode;
    stepsLeft = stepCount;
    switch (followMode) {
      case 0:
        // Mode 0 turns the offsets into the excess over the standard orbit (the radial excess over
        // distance and the height excess). Stepping them to zero then lands back on the plain
        // orbit.
        travelY = (float)Math.sqrt((travelY * travelY + travelZ * travelZ)) - distance;
        travelZ = 0.0F;
        travelX -= height;
        stepDeltaY = -travelY / stepCount;
        stepDeltaZ = 0.0F;
        stepDeltaX = -travelX / stepCount;
        break;
      case 1:
        float rad = -startYaw * 0.017453292F;
        float sinYawStart = (float)Math.sin(rad);
        float cosYawStart = (float)Math.cos(rad);
        // Mode 1 steps the absolute offsets toward the orbit point behind the yaw recorded when
        // the rotation started.
        stepDeltaY = (distance * -sinYawStart - travelY) / stepCount;
        stepDeltaZ = (distance * cosYawStart - travelZ) / stepCount;
        stepDeltaX = (height - travelX) / stepCount;
        break;
    }
    // Negating the steps and walking rotationIndex back to 0 undoes the accumulated pitch and yaw
    // goals over the same number of frames.
    rotationDir = -1;
    rotationTarget = 0;
    pitchStep = -pitchStep;
    yawStep = -yawStep;
  }

  public final void setSnapToTarget(boolean snap) {
    // The snap is deferred; the next advance applies it before any easing.
    snapPending = true;
    snapToTarget = snap;
  }

  public final void setBouncing(boolean enable) {
    if (enable) {
      bounceFrames = 1;
      bounceStep = 0.0F;
      bounce = 1.0F;
    } else {
      bounce = Float.MAX_VALUE;
    }
  }

  /**
   * frames must be above zero. advance adds the step before using it, so with 4 frames the blend
   * runs 0.25, 0.5, 0.75 and is then set to exactly 1.
   */
  public final void setDuration(int frames) {
    blendFrames = frames;
    blendStep = 1.0F / frames;
    blendFactor = 0.0F;
  }

  public final void advance() {
    float prevX = posX, prevY = posY, prevZ = posZ;
    if (target != null) {
      if (snapPending) {
        int steps = stepCount;
        // Measures how far the camera sits outside the box in units of half extents. With
        // halfWidth 10 and posX 5 beyond maxX, the result is 1.5, so the box widens by half and
        // shrinks back to scale 1 over the old stepCount frames.
        float widthDiff = 1.0F + Math.max(minX - posX, posX - maxX) / halfWidth;
        float depthDiff = 1.0F + Math.max(minZ - posZ, posZ - maxZ) / halfDepth;
        bounce = Math.max(Math.max(widthDiff, depthDiff), 1.0F);
        if (bounce > 1.0F && steps > 0) {
          bounceFrames = steps;
          bounceStep = (1.0F - bounce) / steps;
        } else {
          bounceFrames = 1;
          bounceStep = 0.0F;
        }
        // Restores the angles recorded when the rotation started and clears all rotation and
        // travel state. The optional reposition ignores zoom.
        pitch = startPitch;
        yaw = startYaw;
        computeSinCos();
        followMode = 0;
        rotating = false;
        snapPending = false;
        stepsLeft = stepCount = 0;
        travelY = travelX = 0.0F;
        if (snapToTarget) {
          posX = target.posX + distance * -sinYaw;
          posZ = target.posZ + distance * cosYaw;
          posY = target.posY + height;
        }
        if (bounceStep == 0.0F) {
          setBouncing(true);
        }
      }
      float smooth, speed;
      if (blendFactor != 1.0F) {
        blendFactor += blendStep;
        // Early in a blend, smoothing is weaker (but never below 1) and the speed cap is larger.
        // For example, with scaleY 8, scaleX 2 and blend 0.25, smooth is 2 and speed is 8.
        smooth = Math.max(scaleY * blendFactor, 1.0F);
        speed = scaleX / blendFactor;
        if (--blendFrames == 0) {
          blendFactor = 1.0F;
        }
      } else {
        smooth = scaleY;
        speed = scaleX;
      }
      if (rotating) {
        if (rotationIndex != rotationTarget) {
          rotationIndex += rotationDir;
          // Each frame moves rotationIndex one step toward rotationTarget and adds one step to the
          // angle goals. The angles below then ease toward those goals, capped at rotSpeed degrees
          // per frame.
          rotatedYaw += pitchStep;
          rotatedPitch += yawStep;
        }
        float pitchDiff = angleDelta(pitch, startPitch + rotatedYaw);
        float yawDiff = angleDelta(yaw, startYaw + rotatedPitch);
        float rotSmooth = smooth * 1.5F;
        float rotSpeed = speed / 60.0F;
        if (Math.abs(pitchDiff) > 0.05F) {
          float step = Math.max(Math.min(pitchDiff / rotSmooth, rotSpeed), -rotSpeed);
          setPitch(pitch + step);
        }
        if (Math.abs(yawDiff) > 0.05F) {
          rotateYaw(Math.max(Math.min(yawDiff / rotSmooth, rotSpeed), -rotSpeed));
        }
        // The rotation counts as finished only once it has played back to index 0 and no angle
        // change has marked the transform dirty during this advance.
        if (!transformDirty && rotationTarget == 0 && rotationIndex == 0) {
          rotating = false;
          if (stepsLeft == 0 && stepCount > 0) {
            setSnapToTarget(false);
          }
        }
      }
      if (transformDirty) {
        computeSinCos();
      }
      if (stepsLeft > 0) {
        stepsLeft--;
        travelX += stepDeltaX;
        travelY += stepDeltaY;
        travelZ += stepDeltaZ;
      }
      // Mode 0 rebuilds the goal as an orbit from the current yaw, so yaw changes swing it around
      // the target. Mode 1 uses the offsets as they are.
      switch (followMode) {
        case 0:
          shakeY = height + travelX;
          float dist = distance + travelY;
          shakeX = dist * -sinYaw;
          shakeZ = dist * cosYaw;
          break;
        case 1:
          shakeY = travelX;
          shakeX = travelY;
          shakeZ = travelZ;
          break;
      }
      if (hasTarget) {
        // Post-increment: the newest offset is adopted on the frame the counter equals lagFrames.
        // After that the counter keeps rising and never matches again until pushOffset resets it.
        if (lagCounter++ == lagFrames) {
          lagY = offsetY;
          lagX = offsetX;
        }
        shakeX += lagX;
        shakeY = shakeY;
        shakeZ += lagY;
      }
      float targetX = shakeX * zoom;
      float targetZ = shakeZ * zoom;
      float targetY = shakeY * zoom;
      float diffX = targetX - (posX - target.posX);
      float diffY = targetY - (posY - target.posY);
      float diffZ = targetZ - (posZ - target.posZ);
      float dist2;
      if ((dist2 = (float)Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ)) > 0.0F) {
        // Moves a fraction of the gap, capped by speed. For example, a gap of 20 with smooth 4,
        // speed 3 and zoom 1 gives min(5, 3) = 3 units toward the goal.
        float move = Math.min(dist2 / smooth, speed * zoom);
        posX += diffX / dist2 * move;
        posY += diffY / dist2 * move;
        posZ += diffZ / dist2 * move;
      }
      if (bounce != Float.MAX_VALUE) {
        if (bounceFrames > 0) {
          bounceFrames--;
          bounce += bounceStep;
          // The box is rebuilt only while a bounce is in progress, so it keeps its last size
          // afterwards.
          minX = centerX - halfWidth * bounce;
          maxX = centerX + halfWidth * bounce;
          minZ = centerZ - halfDepth * bounce;
          maxZ = centerZ + halfDepth * bounce;
        }
        // Only one wall is resolved per frame, and the X walls take priority. With sliding on, the
        // other axis is shifted along the goal offset's direction before both axes are clamped
        // into the box.
        if (posX < minX) {
          if (slideAlongWalls) {
            posZ -= targetZ * (posX - minX) / targetX;
          }
          if (posZ < minZ) {
            posZ = minZ;
          } else if (posZ > maxZ) {
            posZ = maxZ;
          }
          posX = minX;
        } else if (posX > maxX) {
          if (slideAlongWalls) {
            posZ -= targetZ * (posX - maxX) / targetX;
          }
          if (posZ < minZ) {
            posZ = minZ;
          } else if (posZ > maxZ) {
            posZ = maxZ;
          }
          posX = maxX;
        } else if (posZ < minZ) {
          if (slideAlongWalls) {
            posX -= targetX * (posZ - minZ) / targetZ;
          }
          if (posX < minX) {
            posX = minX;
          } else if (posX > maxX) {
            posX = maxX;
          }
          posZ = minZ;
        } else if (posZ > maxZ) {
          if (slideAlongWalls) {
            posX -= targetX * (posZ - maxZ) / targetZ;
          }
          if (posX < minX) {
            posX = minX;
          } else if (posX > maxX) {
            posX = maxX;
          }
          posZ = maxZ;
        }
      }
    }
    // Pushes the transform only when the angles changed or the position moved. This also keeps
    // transformDirty meaningful for the rotation-end test in the next advance.
    if (transformDirty || posX != prevX || posY != prevY || posZ != prevZ) {
      updateTransform();
      transformDirty = false;
    }
  }
}
