/**
 * Moves a point from wherever start finds it toward a target, straight across x and y and linearly
 * in z, using host.timeStep as the fraction of the trip. start records the start point, distance,
 * direction and height change; update recomputes the position from them on each call, so start
 * must come first.
 */
public abstract class PathMover extends GameUtils {
    Scene host;
    private int type;
    private float startX;
    private float startY;
    private float startZ;
    float posX;
    float posY;
    float posZ;
    float targetX;
    float targetY;
    private float targetZ;
    private float sinAngle;
    private float cosAngle;
    private float distance;
    private float deltaZ;
    boolean finished = true;

    public PathMover(Scene host) {
        this.host = host;
    }

    public final void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        this.posZ = 0.0F;
    }

    public final void start(int type, float x, float y, float z) {
        this.type = type;
        this.startX = this.posX;
        this.startY = this.posY;
        this.startZ = this.posZ;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        float dx = this.targetX - this.startX;
        float dy = this.targetY - this.startY;
        this.distance = (float) Math.sqrt(dx * dx + dy * dy);
        // The angle from angleOf is in degrees; 0.017453292 is π/180, converting it to radians.
        float angle = angleOf(dx, dy) * 0.017453292F;
        this.sinAngle = (float) Math.sin(angle);
        this.cosAngle = (float) Math.cos(angle);
        this.deltaZ = this.targetZ - this.startZ;
        this.finished = false;
    }

    public void update() {
        this.posX = this.startX + this.distance * this.cosAngle * this.host.timeStep;
        this.posY = this.startY - this.distance * this.sinAngle * this.host.timeStep;
        this.posZ = this.startZ + this.deltaZ * this.host.timeStep;
        // Only type 2 sets finished, and only once the host stops running.
        if (!this.host.running) {
            switch (this.type) {
                case 2:
                    this.finished = true;
                    break;
            }
        }
    }
}
