/**
 * Draws a dotted guide line made of 2x2 dots spaced 4 pixels apart. startMove takes the last
 * second point (x, y) as a start, then stores the distance and direction to the new target. update
 * places the second point along that line, scaled by host.speed. draw fills the shared colors
 * array with white whose alpha comes from host.alpha (at least 8), then draws dots from the
 * current position toward the second point. The dots run either down the column posX - 1 or along
 * the row posY - 1, and nothing is drawn when that column or row falls outside x 12..227 or y
 * 49..299. In vertical mode, an active touch while unpaused splits the dots into two runs at
 * touchY.
 */
public final class TrailRenderer extends PathMover {

	public boolean vertical;
	private float startX, startY, x, y;
	private float targetX2, targetY2, sinAngle2, cosAngle2, distance2;
	private boolean active;
	private int touchX, touchY;
	private static int[] colors = new int[4];

	public TrailRenderer(Scene host) {
		super(host);
	}

	public final void setPosition(float x0, float y0,
							float x1, float y1) {
		setPosition(x0, y0);
		x = x1;
		y = y1;
	}
	
	public final void startMove(int style, float x0, float y0,
										   float x1, float y1,
										   float relSpeed)	{
		start(style, x0, y0, relSpeed);
		startX = x;
		startY = y;
		targetX2 = x1; 
		targetY2 = y1;
		x1 = targetX2 - startX;
		y1 = targetY2 - startY;
		distance2 = (float) Math.sqrt(x1 * x1 + y1 * y1);
		float angle = angleOf(x1, y1);
		x1 = angle * 0.017453292f;
		sinAngle2 = (float) Math.sin(x1);
		cosAngle2 = (float) Math.cos(x1);
	}
	
    public final void setTouch(float x, float y) {
        touchX = (int) x;
        touchY = (int) y;
        active = true;
    }

    public final void clearTouch() {
        active = false;
    }
	
	public final void update() {
		super.update();
		x = startX + distance2 * cosAngle2 * host.speed;
		y = startY - distance2 * sinAngle2 * host.speed;		
	}
	
	public final void draw() {
		int aC = 0xffffff | (Math.max((int) (host.alpha * 0.75f) - 60,
										8) << 24);
		for (int i = colors.length - 1; i >= 0; i--)
		colors[i] = aC;

		if (vertical) {
			int targetX;
			if ((targetX = ((int) posX) - 1) < 12 ||
						targetX >= 228) return;
			int startPixelY, stepSize = 4;
			if (posY < 49)	startPixelY =
				((int) posY) + (((49 - (int) posY) + stepSize - 1) / stepSize) * stepSize;
			else startPixelY = (int) posY;
			int targetY, pY, max;
			if (y > 300) 	targetY = ((int) posY) +
				 ((300 - (int) posY) / stepSize) * stepSize;
			else targetY = (int) y;
			if (host.paused || !active)
			for (pY = startPixelY; pY < targetY; pY += stepSize)
			screenGraphics.drawRGB(colors, 0, 2, targetX, pY, 2, 2, true);
			else {
				for (pY = startPixelY, max = touchY; pY < max; pY += stepSize)
				screenGraphics.drawRGB(colors, 0, 2, targetX, pY, 2, 2, true);
				for (pY = startPixelY + (((touchY - startPixelY + stepSize - 1) / stepSize) * stepSize),
						max = targetY; pY < max; pY += stepSize)
				screenGraphics.drawRGB(colors, 0, 2, targetX, pY, 2, 2, true);
			}
		}
		else {
			int startPixelX;
			int targetY;
			if ((targetY = ((int) posY) - 1) < 49 ||
						targetY >= 300) return;
			int targetX, pX;
			if (posX < 12) startPixelX =
				((int) posX) + (((12 - ((int) posX)) + 4 - 1) / 4) * 4;
			else startPixelX = (int) posX;
			
			if (x > 228) targetX =
				((int) posX) + (((228 - ((int) posX)) / 4) * 4);
			else targetX = (int) x;
			
			for (pX = startPixelX; pX < targetX; pX += 4)
			screenGraphics.drawRGB(colors, 0, 2, pX, targetY, 2, 2, true);
		}
	}
}
