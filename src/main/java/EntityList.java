import java.util.Vector;

/**
 * The <code>EntityList</code> class is a container for all of the spatial
 * objects in a scene.
 *
 */
final public class EntityList extends GameUtils {

	int count;
	private int capacity;
	ControlNode[] items;
	Vector entries;

	int viewCount;
	ChaseCamera[] cameras;
	public static ChaseCamera defaultCamera;
	ControlNode focus;
	Vector frontListeners, backListeners;

	public static void releaseAll () {
		SpatialNode.rootNode = null;
		defaultCamera = null;
		SpatialNode.entityList = null;
		Resources.releaseAll ();
		ControlNode.allNodes = null;
	}

	/**
	 * Default constructor.
	 */
	public EntityList () {
		entries = ControlNode.allNodes;
		// The sort buffer is sized from the node vector's capacity at construction, not its
		// current size.
		sortBuffer = new ControlNode [entries.capacity ()];

		graphics3D.setViewport (clipX, clipY, clipWidth, clipHeight);

		// The projection centre is the middle of the clip rectangle, e.g. clipX 0 and width 240
		// give 120.
		SpatialNode.centerX = clipXf + (clipWidthf / 2);
		SpatialNode.centerY = clipYf + (clipHeightf / 2);

		capacity = 30;
		count = 0;
		items = new ControlNode [capacity];

		viewCount = 0;
		cameras = new ChaseCamera [1];

		SpatialNode.entityList = this;

		frontListeners = new Vector ();
		backListeners = new Vector ();
	}

	/**
	 * Adds an object to this <code>EntityList</code>.
	 *
	 * @param newNode
	 *            The object to add.
	 *
	 * @return <code>true</code> if the <code>newNode</code> can be added.
	 *         <code>false</code> otherwise.
	 */
	public final boolean addItem (ControlNode newNode) {
		// Capacity is fixed at 30. A full list rejects the item and returns false.
		if (count < capacity) {
			items [count++] = newNode;

			return true;
		}

		return false;
	}

	/**
	 * Removes an object from this <code>EntityList</code>.
	 *
	 * @param item
	 *            The object to remove.
	 *
	 * @return <code>true</code> if the <code>item</code> was removed.
	 *         <code>false</code> if <code>item</code> was not in this list.
	 */
	public final boolean removeItem (ControlNode item) {
		for (int i = 0; i < count; ++i) {
			if (items [i] == item) {

				// t is the number of items after i, and shifting them left keeps the remaining
				// order. Only the first match is removed and detached.
				int t = --count - i;
				if (t > 0) {
					System.arraycopy (items, i + 1, items, i, t);
				}

				item.detach ();

				return true;
			}
		}

		return false;
	}

	/**
	 * Adds a <code>Listener</code> to the end of the front listeners.
	 *
	 * @param l
	 *            The listener to add.
	 */
	public final void addFrontListener (Listener l) {
		frontListeners.addElement (l);
	}

	public final void addBackListener (Listener l) {
		backListeners.addElement (l);
	}

	/**
	 * Gets the <code>Listener</code> at a specified index.
	 *
	 * @param index
	 *            The index of <code>Listener</code> to get.
	 */
	public final Listener getListener (int index) {
		// Indices run through the front listeners first, then continue into the back listeners:
		// with 2 front and 3 back, index 3 is back listener 1.
		if (index >= frontListeners.size ()) {
			return (Listener)backListeners.elementAt (index - frontListeners.size ());
		}

		return (Listener)frontListeners.elementAt (index);
	}

	/**
	 * Draws the scene on the grass: every listener, from the back to the front.
	 */
	public final void render () {
		bindRenderTarget ();
		screenGraphics.setColor (0x2f8a3a);
		screenGraphics.fillRect (clipX, clipY, clipWidth, clipHeight);
		// Drawn from the highest index down, so back listeners go first and front listener 0 is
		// drawn last, on top.
		for (int i = frontListeners.size () + backListeners.size () - 1; i >= 0; --i) {
			getListener (i).update ();
		}
		// Pairs with the bind in bindRenderTarget.
		graphics3D.releaseTarget ();
	}

	public static void bindRenderTarget () {
		screenGraphics.setClip (clipX, clipY, clipWidth, clipHeight);
		graphics3D.bindTarget (screenGraphics, false, 0);
	}

	// Sort.
	ControlNode[] sortBuffer;

	/**
	 * Depth sort algorithm.
	 */
	final void quickSort (int begin, int end) {
		int i = begin, j = end;
		// The pivot value is read before swapping, so moving the middle node cannot change it.
		// begin and end are inclusive, and the sort is ascending by depth.
		float depth = sortBuffer [((begin + end) >> 1)].depth;

		while (true) {
			while (sortBuffer [i].depth < depth) {
				++i;
			}

			while (sortBuffer [j].depth > depth) {
				--j;
			}

			if (i <= j) {
				// Node swap.
				ControlNode t = sortBuffer [i];
				sortBuffer [i++] = sortBuffer [j];
				sortBuffer [j--] = t;
			}

			if (i > j) {
				break;
			}
		}

		if (begin < j) {
			quickSort (begin, j);
		}

		if (i < end) {
			quickSort (i, end);
		}
	}

}
