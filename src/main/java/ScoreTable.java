/*
 * Keeps a high-score table of at most seven name and score pairs per game mode in a record store,
 * held as one record: entry count, lastIndex, then each score followed by its name. The
 * constructor opens or creates the store chosen by gameMode and loads that record. addScore
 * inserts a score in descending order and rewrites the record right away. Errors from the store or
 * the streams are caught and dropped.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ScoreTable{

  /**
   * Indexed by the gameMode passed to the constructor, so modes 0 to 2 each get their own store.
   */
  private final String[] storeNames = {"JACK_High", "RUN", "SHOOT"};
  int[] scores;
  String[] names;
  int lastIndex;
  static final int MAX_ENTRIES = 7;
  private final int RECORD_ID = 1;
  private RecordStore store;

  ScoreTable(int gameMode) {
    try {
      store = RecordStore.openRecordStore(storeNames[gameMode], true);
      
      // A new store starts with empty arrays and lastIndex -1; otherwise the first record is read
      // in the same order writeRecord writes it.
      if (store.getNumRecords() == 0){
      	scores = new int[0];
      	names = new String[0];
      	lastIndex = -1;
      }else{
	    byte[] row = store.getRecord(RECORD_ID);
	    ByteArrayInputStream byteIn = new ByteArrayInputStream(row);
	    DataInputStream in = new DataInputStream(byteIn);
	    int length = in.readInt();
	    scores = new int[length];
	    names = new String[length];
	    lastIndex = in.readInt();
	    for (int i = 0; i < scores.length; i ++) {
	      scores[i] = in.readInt();
	      names[i] = in.readUTF();
	    }
	    in.close();
	    byteIn.close();
      }
    }
    catch (RecordStoreException e) {}
    catch (IOException e) {
    }
  }

  void closeStore() {
    try {
      store.closeRecordStore();
    }catch (RecordStoreException e) {}
  }

  /**
   * Uses setRecord only, which needs the record to exist already, as it does once writeRecord has
   * added it.
   */
  public void save() {
    try {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteOut);
      
      // write to a stream
      out.writeInt(scores.length);
      out.writeInt(lastIndex);
      for (int i = 0; i < scores.length; ++i) {
        out.writeInt(scores[i]);
        out.writeUTF(names[i]);
      }
      // get an array of bytes that represents the stream 
      byte[] row = byteOut.toByteArray(); 
      out.close();
      byteOut.close();
      // save the table to the record store
      
      store.setRecord(RECORD_ID, row, 0, row.length);
    } catch (RecordStoreException e) {
    } catch (IOException e) {
    }
  }
  
  private void writeRecord() {
    try {
      // open output stream to write Ranking Entries.
      
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteOut);
      
      // write to a stream
      out.writeInt(scores.length);
      out.writeInt(lastIndex);
      for (int i = 0; i < scores.length; ++i) {
        out.writeInt(scores[i]);
        out.writeUTF(names[i]);
      }
      
      
      // get an array of bytes that represents the stream 
      byte[] row = byteOut.toByteArray(); 
      out.close();
      byteOut.close();
      
      // save the table to the record store
      
      if (store.getNumRecords() == 0) {
      	store.addRecord(row, 0, row.length);
    	}else{
    		store.setRecord(RECORD_ID, row, 0, row.length);
    	}
      
    } catch (RecordStoreException e) {
    } catch (IOException e) {
    }
  }

  void addScore(int score, String name) {
    boolean newScore = true;
    // Walks the sorted list carrying the new pair down: each time the carried score is larger it
    // takes the slot, and the pair it displaces is carried on. Example: {90,50,30} plus 60 sets
    // lastIndex 1 and ends carrying 30, which is appended, giving {90,60,50,30}.
    for (int i = 0; i < scores.length; i ++) {
      // The strict comparison puts a new score after any equal ones.
      if (score > scores[i]) {
        if (newScore) {
          lastIndex = i;
          newScore = false;
        }
        int s = score;
        score = scores[i];
        scores[i] = s;
        String n = name;
        name = names[i];
        names[i] = n;
      }
    }
    // When the table is full, the last carried pair is dropped, and a score that placed nowhere
    // gets lastIndex 8 (MAX_ENTRIES plus 1).
    if (scores.length < MAX_ENTRIES) {
      if (newScore) {
        lastIndex = scores.length;
      }
      int[] largerScores = new int[scores.length + 1];
      System.arraycopy(scores, 0, largerScores, 0, scores.length);
      largerScores[scores.length] = score;
      scores = largerScores;
      String[] largerNames = new String[names.length + 1];
      System.arraycopy(names, 0, largerNames, 0, names.length);
      largerNames[names.length] = name;
      names = largerNames;
    }else if (newScore) {
    	lastIndex = MAX_ENTRIES + 1;
    }
    writeRecord();
  }
}
