/*
 * Base class for objects that write themselves to a data stream and read themselves back. It also
 * holds one key/value string pair, which set stores and clear nulls.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Persistable extends GameUtils {

	public abstract void writeTo(DataOutputStream out) throws IOException;
	public abstract void readAllBytes(DataInputStream in) throws IOException;
	
	public void set(String key, String value) throws IOException {
		this.key = key;
		this.value = value; 
	}

	public void clear() {
		key = null;
		value = null;
	} 
	
	String key;
	String value;
}
