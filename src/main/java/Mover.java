/**
 * Animates a Slider's x and y from where it stands to a target. The constructor fixes the origin,
 * the straight-line distance and direction, and a per-frame angle step. Each tickSlide either adds
 * linear steps (mode 0) or places the owner along that line, scaled by the sine or cosine of an
 * angle advancing toward limit. When the move finishes, the owner is snapped exactly onto the
 * target.
 */
public final class Mover extends GameUtils {
int mode;
public boolean finished;
Slider owner;
private float originX;
private float originY;
float targetX;
float targetY;
private float sinAngle;
private float cosAngle;
private float distance;
float position;
private float limit;
private float stepSize;
float stepX;
float stepY;
int frames;

public void tickSlide()
{
   if(!finished)
   {
   switch(mode)
   {
       case 0:
       	if(--frames > 0)
       	{
           owner.x += stepX;
           owner.y += stepY;
       	}
       	else
    	{
			finished = true;
       	}
    break;

       case 1:
       	// 0.017453292 is pi/180; as position runs from 0 to 90 degrees the factor eases from 0 to
       	// 1.
       	step((float)Math.sin(position * 0.017453292f));
    break;

       case 2:
       case 3:
       	step((float)Math.cos(position * 0.017453292f));
    break;
   }
   if(finished)
   {
       owner.x = targetX;
       owner.y = targetY;
   }
   }
}

public Mover(Slider owner, float x, float y, float frames)
{
	float deltaX;
	float deltaY;
	float radians;
	
	mode = 1;
	this.owner = owner;
	originX = this.owner.x;
	originY = this.owner.y;
	targetX = x;
	targetY = y;
	finished = false;
	deltaX = targetX - originX;
	deltaY = targetY - originY;
	limit = 0;
    switch(mode)
    {
        case 0:
            stepX = deltaX / frames;
            stepY = deltaY / frames;
            this.frames = 20;
        return;

        case 3:
            limit = 90.0f;
            // falls through
        case 1:
            radians = angleOf(deltaX, deltaY) * 0.017453292f;
			sinAngle = (float)Math.sin(radians);
			cosAngle = (float)Math.cos(radians);
			distance = (float)Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
			position = 0;
			// Falling through from mode 3 gives a limit of 180 degrees; modes 1 and 2 get 90.
			limit += 90.0f;
        break;

    case 2:
		radians = angleOf(deltaX, deltaY) * 0.017453292f;
			    sinAngle = (float)Math.sin(radians);
				cosAngle = (float)Math.cos(radians);
				distance = (float)Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
				position = 0;
						    limit += 90.0f;
				break;

    default:
        return;
    }
    // For example, a limit of 90 over 20 frames advances position 4.5 degrees per step.
    stepSize = limit / frames;
}

final void step(float sine)
{
	if(position == limit)
	{
		finished = true;
	}
	else
	{
	    position += stepSize;
	    // Clamping makes position land exactly on limit, which the equality test above needs in
	    // order to finish.
	    position = position > limit ? limit : position;
	    owner.x = (originX + (distance * cosAngle) * sine);
	    owner.y = (originY - (distance * sinAngle) * sine);
	}
}
}
