/*
 * A plain holder of counters and three Vectors, which the constructor creates empty; containsValue
 * scans intValues linearly for an equal int.
 */
import java.util.Vector;

public final class ObjectRegistry {

	int		goals;

  	Vector 	goalList;

	int  	shots;
  	int  	onTarget;
  	int  	right;
  	int  	fouls;

  	int  	corners;

  	int   	total;

  	int  	passes;
  	int  	longBalls;

  	Vector 	keys;

  	int  	flags;

  	Vector 	intValues;

  public ObjectRegistry()
  {
    goalList 	= new Vector();
    keys 		= new Vector();
    intValues 	= new Vector();
  }

  public final boolean containsValue(int value)
  {
    for (int i = intValues.size() - 1; i >= 0; i--)
    {
      // Every element must be an Integer, or the cast throws.
      if (((Integer) intValues.elementAt(i)).intValue() == value)
      {
        return true;
      }
    }
    return false;
  }
}
