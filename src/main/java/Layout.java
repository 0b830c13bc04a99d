/*
 * Holds one club read from a stream: five length-prefixed byte strings, then home kit, away kit,
 * tier and formation as unsigned bytes. Its line-up maps squad slots to members in the stage's
 * shared table, where each club owns squadSize consecutive entries starting at index times
 * squadSize. read and write handle only the line-up and the formation, in the same order, so a
 * save restores changes made to them.
 */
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
  byte[] coach;
  byte[] title;
  int homeKit;
  int awayKit;
  int tier;
  byte[] lineUp;
  int formation;

  public Layout(Stage stage, byte index, DataInputStream input) throws IOException {
    this.stage = stage;
    this.index = index;
    label = readPrefixedBytes(input);
    nameBytes = readPrefixedBytes(input);
    badge = readPrefixedBytes(input);
    coach = readPrefixedBytes(input);
    title = readPrefixedBytes(input);
    homeKit = input.readUnsignedByte();
    awayKit = input.readUnsignedByte();
    tier = input.readUnsignedByte();
    formation = input.readUnsignedByte();
    lineUp = new byte[stage.squadSize];
    // The line-up starts in squad order, with slot i holding member i.
    for (int i = 0; i < lineUp.length; i++) {
      lineUp[i] = (byte)i;
    }
  }

  // the Header of the player in a squad slot
  public final Header getMember(int slot) {
    // For example, with squadSize 16, club 2 with slot 0 holding 5 gives member 37.
    return stage.members[index * stage.squadSize + lineUp[slot]];
  }

  // index into Token.offsets of a kit part's colour
  public static int pick(int kit, int part) {
    // There are six entries per kit: kit 2, part 3 is entry 15.
    return kit * 6 + part;
  }

  public final void read(DataInputStream input) throws IOException {
    input.readFully(lineUp);
    formation = input.readUnsignedByte();
  }

  public final void write(DataOutputStream output) throws IOException {
    output.write(lineUp);
    output.writeByte(formation);
  }
}
