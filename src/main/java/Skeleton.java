/*
 * Builds a body from segment, limb, torso and patch arrays read off a stream, then animates four
 * joints in response to a ball. startPose picks a limb from the ball's position and the pose type,
 * then sets yaw and pitch on that limb and its linked joints. It also gives each joint a strength.
 * Each animate call moves the joints along a sine-driven offset, writes their positions into the
 * linked vertex arrays, and decays the strengths until the animation stops.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Skeleton extends Body {
						
	/**
	 * Joint j's x, y and z sit at offsets 3j, 3j+1 and 3j+2 of a vertex array.
	 */
	private static int[] xIndex = { 0, 3, 6, 9 },
						 yIndex = { 1, 4, 7, 10 },
						 zIndex = { 2, 5, 8, 11 };
	private int side;
	
	private float[] baseX = new float[4];
	private float[] baseY = new float[4];
	private float[] baseZ = new float[4];

	// for animation:
	static int[][]	legJoints, segmentLinks;
	private boolean animating;
	private float phase, phaseSpeed;
	private float[] yaw = new float[4];
	private float[] pitch = new float[4];
	private float[] strength = new float[4];
	
	private static int[] spanSizes = { 21, 7, 7, 21 },
						 spanOffsets = { 7, 7, 7, 7 };
	
	private short[][] vertexData;
	private Limb[] parts;
	
	public Skeleton(int side, DataInputStream in) throws IOException {
		super(16);
		this.side = side;
		layer = 1;
		// The four arrays must appear in the stream in this order.
		short[][] segments = (short[][]) readTyped(2, 1, in);
		vertexData = (short[][]) readTyped(2, 1, in);
		short[][] torso = (short[][]) readTyped(2, 1, in);
		short[][] quads = (short[][]) readTyped(2, 1, in);
		// The rest position of each joint comes from the first vertex array.
		short[] defaultPose = vertexData[0];
		for (int i = 0; i < 4; i++) {
			baseX[i] = defaultPose[xIndex[i]];
			baseY[i] = defaultPose[yIndex[i]];
			baseZ[i] = defaultPose[zIndex[i]];
		}
		
		int c, c2, i;
		
		c = segments.length;
		c2 = vertexData.length;
		for (i = 0; i < c; i++)
		add(new Segment(segments[i], false, 0xffe0e0e0));
		int[] strengths = { 0x40fefefe, 0x40e0e0e0, 0x40f0f0f0, 0x40fefefe };
		parts = new Limb[c2];
		// strengths, spanSizes and spanOffsets have four entries each, so vertexData must hold at
		// most four arrays.
		for (i = 0; i < c2; i++) {
			parts[i] = new Limb(vertexData[i], strengths[i],
						spanSizes[i], spanOffsets[i]);
			add(parts[i]);
		}

		c = torso.length;
		for (i = 0; i < c; i++)
		add(new Segment(torso[i], false, 0xff404040));
		
		c = quads.length;
		for (i = 0; i < c; i++)
		add(new Patch(quads[i], 0x90fefefe));
	}
	
	public final void animate() {
		if (!animating) return;
		float y, newY, newZ, radX, radY, radZ, maxRad = strength[0];
		// Phase is in degrees and grows by 30 per call, so the offset swings through a full cycle
		// every 12 calls.
		radZ = (float) Math.sin(phase * 0.017453292f);
		phase += phaseSpeed;
		short[] segment;
		int[] li; int i, p, limb;
		for (i = 0; i < 4; i++) {
			radX = yaw[i]   * 0.017453292f;
			radY = pitch[i] * 0.017453292f;
			float k = radZ * strength[i];
			float s, x = baseX[i];
			y = baseY[i];
			float z = baseZ[i];
			newZ = ((float) Math.cos(radY)) * -((float) Math.sin(radX)) * k;
			newY = ((float) Math.sin(radY)) * k;
			x += ((float) Math.cos(radX)) * k;
			if (side == 1) newZ = -newZ;
			z += newZ;
			y += newY;

			// segmentLinks[i] holds pairs (vertex array, joint slot). Joint i's new position is
			// written into every linked slot.
			for (p = (li = segmentLinks[i]).length - 2; p >= 0; p -= 2) {
				(segment = vertexData[li[p]])[xIndex[limb = li[p + 1]]] = (short) x;
				segment[yIndex[limb]] = (short) y;
				segment[zIndex[limb]] = (short) z;
			}

			parts[i].activate();
			// Each strength shrinks by 4% per call; a strength of 50 falls below 1 after 96
			// decays. The animation ends once maxRad drops below 1.
			if ((s = strength[i] *= 0.96f) > maxRad)
			maxRad = s;
		}
		if (maxRad < 1) animating = false;
	}
	
	public final void startPose(SensorState ball, int pose, boolean flip) {
		// A new pose is ignored until the running animation has decayed.
		if (animating) return;
		phase = 0;
		phaseSpeed = 30;
		animating = true;
		float yaw = 0, pitch = 0;
		int limb = 0;
		// Pose 2 behaves like pose 1, but starts from limb 1 and inverts flip.
		switch (pose) {
			case 2: limb++; flip = !flip;
			case 1:
			if (ball.posZ >= 4016)
			yaw = -((4260 - ball.posZ) * 90.0f) / 244.0f;
			else yaw = ((-4260 - ball.posZ) * 90.0f) / 244.0f;
			if (!flip) yaw = -(180.0f - yaw);
			break;
			case 3:
			pitch = (flip ? 90.0f : -90.0f);
			break;
		}
		// Poses 0 and 3 take yaw from the ball's x. A negative x moves the choice to the next
		// limb.
		switch (pose) {
			case 0: case 3:
			if (ball.posX >= 0)
			yaw = 90.0f + ((366 - ball.posX) * 45.0f) / 366.0f;
			else { limb++;
			yaw = 90.0f - ((-366 - ball.posX) * 45.0f) / -366.0f; }
		}
		// A ball y below 122 adds 2 to the limb index, so limb ends in the range 0 to 3.
		if (pose != 3) {
			float tmpPitch = (ball.posY * 45.0f / 244.0f);
			if (ball.posY >= 122) pitch = -45.0f + tmpPitch;
			else { limb += 2; pitch = tmpPitch; }
		}
		if (side == 1) {
			yaw = -yaw;
			pitch = 180.0f - pitch;
		}
		this.yaw[limb] = yaw;
		this.pitch[limb] = pitch;
		int p; float x, y;
		// Strength depends on squared distance, with y weighted tenfold, scaled by speed and
		// clamped to 0..50. A joint exactly at the ball with speed 50 gets about 37.7.
		for (p = 0; p < 4; p++) {
			x = baseX[p] - ball.posX;
			y = baseY[p] - ball.posY;
			strength[p] = Math.min(Math.max(
					(754122.7f - (x*x + y*y*10.0f)
					) * ball.speed * 0.000001f, 0), 50);
		}
		// mirror the pose onto the joints linked to the chosen limb
		int[] joints = legJoints[limb];
		// legJoints entries 0 to 2 pick which yaw values to set, and entries 3 to 5 pick which
		// pitch values.
		this.yaw[joints[2]] = yaw;
		this.pitch[joints[5]] = pitch;
		switch (pose) {
			case 0:
			this.yaw[joints[0]] = this.yaw[joints[1]] = -(yaw + 180.0f);
			this.pitch[joints[3]] = this.pitch[joints[4]] = -(pitch);
			return;
			case 1: case 2:
			this.yaw[joints[0]] = this.yaw[joints[1]] = (yaw);
			this.pitch[joints[3]] = this.pitch[joints[4]] = -(pitch);
			return;
			case 3:
			this.yaw[joints[0]] = this.yaw[joints[1]] = -(yaw + 180.0f);
			this.pitch[joints[3]] = this.pitch[joints[4]] = (pitch);
			return;
		}
	}
}
