import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A club: its names, kit, line-up order and formation
public final class Layout extends GameUtils {
  private Stage stage;
  int index;
  byte[] label;
  byte[] nameBytes;
  byte[] badge;
  byte[] footer;
  byte[] title;
  int kind;
  int variant;
  int tier;
  byte[] teamIndex;
  int counters;

  public Layout(Stage stage, byte index, DataInputStream input) throws IOException {
    this.stage = stage;
    this.index = index;
    label = readPrefixedBytes(input);
    nameBytes = readPrefixedBytes(input);
    badge = readPrefixedBytes(input);
    footer = readPrefixedBytes(input);
    title = readPrefixedBytes(input);
    kind = input.readUnsignedByte();
    variant = input.readUnsignedByte();
    tier = input.readUnsignedByte();
    counters = input.readUnsignedByte();
    teamIndex = new byte[stage.squadSize];
    for (int i = 0; i < teamIndex.length; i++) {
      teamIndex[i] = (byte)i;
    }
  }

  // the Header of the player in a squad slot
  public final Header getMember(int slot) {
    return stage.members[index * stage.squadSize + teamIndex[slot]];
  }

  // index into Token.offsets of a kit part's colour
  public static int pick(int kit, int part) {
    return kit * 6 + part;
  }

  public final void read(DataInputStream input) throws IOException {
    input.readFully(teamIndex);
    counters = input.readUnsignedByte();
  }

  public final void write(DataOutputStream output) throws IOException {
    output.write(teamIndex);
    output.writeByte(counters);
  }
}
