/*
 * Holds a set of clubs and their squad members loaded from a resource, plus the saved state around
 * them. set reads the club and member data and must run before readAllBytes. readAllBytes restores
 * the timestamp, chosen club, progress, each club's state and the competition in the same order
 * that writeTo saves them. buildRows turns one club's squad into rows of text byte arrays for
 * display.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

public final class Stage extends Persistable {
	
	int 		clubCount;
	int  		squadSize;
  
  	Layout[] 	clubs;

  	Header[] 	members;
  
  	int		  	userClubIndex;
  
  	Layout 		userClub;
  
  	int 		progress;
  
  	Persistable 	competition;
  
  private long 	timestamp;


  public Stage()
  {
    new Hashtable();
  }

  public final void set(String fileName, String title) throws IOException
  {
    super.set(fileName, title);
    
    timestamp = new Date().getTime();

    // -1 marks that no club has been chosen yet.
    userClubIndex = -1;

    DataInputStream input = new DataInputStream(openResource(key));

    clubCount = input.readUnsignedByte();
    
    squadSize = input.readUnsignedByte();

    clubs = new Layout[clubCount];

    for (byte i = 0; i < clubCount; i++)
    {
      clubs[i] = new Layout(this, i, input);
    }

    // Members are stored flat, squadSize per club.
    int count = clubCount * squadSize;

    members = new Header[count];

    for (int i = 0; i < count; i++)
    {
      members[i] = new Header(input);
    }

    input.close();
  }

  public final void clear()
  {
    super.clear();
    clubs = null;
    members = null;
    userClub = null;
    competition = null;
  }

  public final void readAllBytes(DataInputStream stream) throws IOException
  {
    timestamp = stream.readLong();

    // Relies on the clubs that set created; the field order here must match writeTo exactly.
    setUserClub(stream.readUnsignedByte());
    progress = stream.readUnsignedByte();

    for (int i = 0; i < clubCount; i++)
    {
      clubs[i].read(stream);
    }

    // The competition is rebuilt from its saved key and value before its own state is read.
    createCompetition(stream.readUTF(), stream.readUTF());
    competition.readAllBytes(stream);
  }

  public final void writeTo(DataOutputStream stream) throws IOException
  {
    stream.writeLong(timestamp);

    stream.writeByte(userClubIndex);
    stream.writeByte(progress);

    for (int i = 0; i < clubCount; i++)
    {
      clubs[i].write(stream);
    }

    stream.writeUTF(competition.key);
    stream.writeUTF(competition.value);
    competition.writeTo(stream);
  }

  public final void setUserClub(int clubIndex)
  {
    this.userClubIndex = clubIndex;
    userClub = clubs[this.userClubIndex];
  }

  public final void createCompetition(String key, String value) throws IOException
  {
    // Only this value creates a competition; any other value leaves competition as it was.
    if (value.equals("en_RMF2010_1D_LEAGUE"))
    {
      competition = new LeagueTable(this);
      competition.set(key, value);
    }
  }

  public final byte[][][] buildRows(Layout layout, boolean brief, int[] order)
  {
    int cols = 7;

    if (brief)
    {
      cols = 3;
    }

    // Seven columns normally and three when brief: number, name and position text, then four stats
    // as decimal text.
    byte[][][] rows = new byte[squadSize][cols][];

    for (int i = 0; i < squadSize; i++)
    {
      int slot = i;
      // order maps display row i to a squad slot; null keeps squad order.
      if (order != null)
      {
        slot = order[i];
      }

      Header member = layout.getMember(slot);

      rows[i][0] = stringToBytes(member.number + "");
      rows[i][1] = member.name;
      rows[i][2] = getText(30 + member.position);

      if (!brief)
      {
        rows[i][3] = stringToBytes(member.tackling + "");
        rows[i][4] = stringToBytes(member.pace + "");
        rows[i][5] = stringToBytes(member.shooting + "");
        rows[i][6] = stringToBytes(member.fitness + "");
      }
    }

    return rows;
  }
}
