import java.io.DataInputStream;
import java.io.IOException;

public final class Header extends GameUtils {
    public byte[] payload;
    public byte type;
    public byte flags;
    public byte widthBytes;
    public byte heightBytes;
    public byte depthBytes;
    public byte frames;
    public byte reserved;

    public Header(DataInputStream input) throws IOException {
        payload = readPrefixedBytes(input);
        type = input.readByte();
        flags = input.readByte();
        widthBytes = input.readByte();
        heightBytes = input.readByte();
        depthBytes = input.readByte();
        frames = input.readByte();
        reserved = input.readByte();
    }

    public final int byteSize() {
        return widthBytes + heightBytes + depthBytes;
    }
}
