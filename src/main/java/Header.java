/*
 * Reads one fixed-layout record from a stream, a length-prefixed name followed by seven single
 * bytes in this order, and sums three of them as a skill total.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Header extends GameUtils {
    public byte[] name;
    public byte fitness;
    public byte position;
    public byte pace;
    public byte shooting;
    public byte tackling;
    public byte number;
    public byte reserved;

    public Header(DataInputStream input) throws IOException {
        name = readPrefixedBytes(input);
        fitness = input.readByte();
        position = input.readByte();
        pace = input.readByte();
        shooting = input.readByte();
        tackling = input.readByte();
        number = input.readByte();
        reserved = input.readByte();
    }

    public final int skillTotal() {
        // Signed bytes are widened to int before adding, so 50+60+70 gives 180 rather than
        // wrapping as a byte sum would.
        return pace + shooting + tackling;
    }
}
