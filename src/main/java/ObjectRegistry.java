import java.util.Vector;

public final class ObjectRegistry {

	int		base;

  	Vector 	items;

	int  	left;
  	int  	top;
  	int  	right;
  	int  	bottom;

  	int  	cursor;

  	int   	total;

  	int  	marker;
  	int  	depth;

  	Vector 	keys;

  	int  	flags;

  	Vector 	intValues;

  public ObjectRegistry()
  {
    items 		= new Vector();
    keys 		= new Vector();
    intValues 	= new Vector();
  }

  public final boolean containsValue(int value)
  {
    for (int i = intValues.size() - 1; i >= 0; i--)
    {
      if (((Integer) intValues.elementAt(i)).intValue() == value)
      {
        return true;
      }
    }
    return false;
  }
}
