/**
 * Tracks a floating-point position for an item that slides on and off screen, keeping a ClipRect
 * target sized to the area to repaint. start places it past one side and animates it to its start
 * point; setTarget animates it toward a side. Each advance steps the Mover and stretches the
 * target over the old and new positions. paint then sets the target to the item's current bounds,
 * and stop deactivates it once finished.
 */
public final class Slider extends GameUtils {
static float screenWidth;
static float screenHeight;

private ClipRect target;

private int offsetX;
private int offsetY;

private int width;
private int height;

boolean active;
boolean redraw;
boolean finished;

private Mover mover;
float x;
float y;

private float prevX;
private float prevY;

private float startX;
private float startY;
float marginX;
float marginY;

public Slider(float startX, float startY, float marginX, float marginY, ClipRect target, int offsetX, int offsetY, int width, int height)
{
    this.startX = startX;
    this.startY = startY;
   this.marginX = marginX;
   this.marginY = marginY;
   this.target = target;
   this.offsetX = offsetX;
   this.offsetY = offsetY;
   this.width = width;
   this.height = height;
}

public final boolean advance()
{
	int prevLeft;
	int prevTop;
	int prevRight;
	int prevBottom;
	
	if(mover != null)
	{
		prevX = x;
		prevY = y;
		mover.tickSlide();
		if(mover.finished)
		{
			finished = true;
			mover = null;
		}
		// Example: prevX 10, x 14.6 and marginX 30 give left 10 and right max(40, 45) = 45,
		// covering both positions.
		prevLeft = (int)(prevX + marginX + 0.5f);
		prevTop = (int)(prevY + marginY + 0.5f);
		prevRight = (int)(x + marginX + 0.5f);
		prevBottom = (int)(y + marginY + 0.5f);
		if(target != null)
		{
			target.setBounds(((prevX < x)? (int)prevX : (int)x), ((prevY < y)? (int)prevY : (int)y), 
											((prevLeft > prevRight)? prevLeft : prevRight), 
											((prevTop > prevBottom)? prevTop : prevBottom));
		}
		redraw = true;
	}
	// redraw stays true until paint clears it, so this also reports requestRedraw calls.
	return redraw;
}


public final void requestRedraw()
{
	if(active)
	{
		redraw = true;
	}
}

public final boolean paint()
{
	int targetLeft;
	int targetTop;
	
	if(!active || !redraw)
	{
		return false;
	}
	
	if(target != null)
	{
		targetLeft = (int)x + offsetX;
		targetTop = (int)y + offsetY;
		target.setBounds(targetLeft, targetTop, targetLeft + width, targetTop + height);
	}
	
	redraw = false;
	
	return true;
}

public final void start(int side)
{
	switch (side) {
    case 0:
        this.x = -this.marginX;
        this.y = this.startY;
        break;
    case 1:
        this.x = 240.0f;
        this.y = this.startY;
        break;
    case 2:
        this.x = this.startX;
        this.y = screenWidth - this.marginY;
        break;
    default:
        this.x = this.startX;
        this.y = screenHeight;
        break;
}

// The move always returns to startX, startY over 20 frames.
mover = new Mover(this, this.startX, this.startY, 20);

finished = false;
active = true;
}

public final void setTarget(int result, int remoteCharacter) {
	float targetX;
	float targetY;
	switch (remoteCharacter) {
		case 0:
			targetX = -this.marginX;
			targetY = this.startY;
			break;
		case 1:
			targetX = 240.0f;
			targetY = this.startY;
			break;
		case 2:
			targetX = this.startX;
			targetY = screenWidth - this.marginY;
			break;
		default:
			targetX = this.startX;
			targetY = screenHeight;
			break;
	}
	
	mover = new Mover(this, targetX, targetY, 20);
	finished = false;
}

public final void stop()
{
	// Calling this before the move finishes has no effect.
	if(finished)
	{
		active = false;
		finished = false;
	}
	
}
}
