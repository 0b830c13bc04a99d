import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

public final class Stage extends Persistable {
	
	int 		stageCount;
	int  		rowCount;
  
  	Layout[] 	stages;

  	Header[] 	tiles;
  
  	int		  	currentStageIndex;
  
  	Layout 		currentStage;
  
  	int 		progress;
  
  	Persistable 	screen;
  
  private long 	timestamp;


  public Stage()
  {
    new Hashtable();
  }

  public final void set(String fileName, String title) throws IOException
  {
    super.set(fileName, title);
    
    timestamp = new Date().getTime();

    currentStageIndex = -1;

    DataInputStream input = new DataInputStream(openResource(key));

    stageCount = input.readUnsignedByte();
    
    rowCount = input.readUnsignedByte();

    stages = new Layout[stageCount];

    for (byte i = 0; i < stageCount; i++)
    {
      stages[i] = new Layout(this, i, input);
    }

    int count = stageCount * rowCount;

    tiles = new Header[count];

    for (int i = 0; i < count; i++)
    {
      tiles[i] = new Header(input);
    }

    input.close();
  }

  public final void clear()
  {
    super.clear();
    stages = null;
    tiles = null;
    currentStage = null;
    screen = null;
  }

  public final void readAllBytes(DataInputStream stream) throws IOException
  {
    timestamp = stream.readLong();

    setCurrentStage(stream.readUnsignedByte());
    progress = stream.readUnsignedByte();

    for (int i = 0; i < stageCount; i++)
    {
      stages[i].read(stream);
    }

    createScreen(stream.readUTF(), stream.readUTF());
    screen.readAllBytes(stream);
  }

  public final void writeTo(DataOutputStream stream) throws IOException
  {
    stream.writeLong(timestamp);

    stream.writeByte(currentStageIndex);
    stream.writeByte(progress);

    for (int i = 0; i < stageCount; i++)
    {
      stages[i].write(stream);
    }

    stream.writeUTF(screen.key);
    stream.writeUTF(screen.value);
    screen.writeTo(stream);
  }

  public final void setCurrentStage(int stageIndex)
  {
    this.currentStageIndex = stageIndex;
    currentStage = stages[this.currentStageIndex];
  }

  public final void createScreen(String key, String value) throws IOException
  {
    if (value.equals("en_RMF2010_1D_LEAGUE"))
    {
      screen = new LeagueTable(this);
      screen.set(key, value);
    }
  }

  public final byte[][][] buildRows(Layout layout, boolean brief, int[] order)
  {
    int cols = 7;

    if (brief)
    {
      cols = 3;
    }

    byte[][][] rows = new byte[rowCount][cols][];

    for (int i = 0; i < rowCount; i++)
    {
      int slot = i;
      if (order != null)
      {
        slot = order[i];
      }

      Header tile = layout.getMember(slot);

      rows[i][0] = stringToBytes(tile.number + "");
      rows[i][1] = tile.name;
      rows[i][2] = getText(30 + tile.position);

      if (!brief)
      {
        rows[i][3] = stringToBytes(tile.tackling + "");
        rows[i][4] = stringToBytes(tile.pace + "");
        rows[i][5] = stringToBytes(tile.shooting + "");
        rows[i][6] = stringToBytes(tile.fitness + "");
      }
    }

    return rows;
  }
}
