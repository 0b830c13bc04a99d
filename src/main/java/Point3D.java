/**
 * Holds three float coordinates and has no behaviour.
 */
public class Point3D extends GameUtils
{
	float posX;
	float posY;
	float posZ;

}
