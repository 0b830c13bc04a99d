// mesh that keeps its vertex coordinates as x, y, z triples in a short array
public abstract class BoundedMesh extends ControlNode {

	public short[] coords;
	public int triangleCount;
	
	public BoundedMesh() {}
	
	public BoundedMesh(short[] coords) {
		this.coords = coords;
		triangleCount = coords.length / 3;
	}
	
	protected void computeBounds() {
		float minX, maxX, minY, maxY, minZ, maxZ, x, y, z;
		maxX = minX = coords[0];
		maxY = minY = coords[1];
		maxZ = minZ = coords[2];
		// c is triangleCount * 3 by shift and add. The first triple seeds the bounds, so coords
		// must hold at least three values.
		int index = 3, c = (triangleCount << 1) + triangleCount;
		while (index < c) {
			x = coords[index++]; y = coords[index++]; z = coords[index++];	
			minX = (x > minX ? minX : x);
			minY = (y > minY ? minY : y);
			minZ = (z > minZ ? minZ : z);
			maxX = (x < maxX ? maxX : x);
			maxY = (y < maxY ? maxY : y);
			maxZ = (z < maxZ ? maxZ : z);
		}
		// These are the centre and half extents. For x from -2 to 6, posX is 2 and velX is 4.
		posX = (maxX + minX)/2;
		posY = (maxY + minY)/2;
		posZ = (maxZ + minZ)/2;
		// half extents along X, Y and Z
		velX = maxX - posX;
		velY = maxY - posY;
		velZ = maxZ - posZ;
	}
	
	public void detach() {
		coords = null;
		super.detach();
	}
}
