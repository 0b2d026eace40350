/*
 * Keeps a three-entry high-score table, highest first, mirrored in the record store "scores" as
 * records 1 to 3, each an int score followed by a UTF name. The single instance is built at class
 * load; it reads the stored records, or writes the default table if the store is empty. addScore
 * updates the arrays and then rewrites every record. Record-store failures are swallowed, so the
 * in-memory table stays usable even when nothing is saved.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class HighScores
{
    private static HighScores instance;
    public String names[];
    public int scores[];

    public static HighScores getInstance()
    {
        return instance;
    }

    public static void formatScore(int score, char digits[])
    {
        // Writes exactly six zero-padded characters into digits[0..5]; 48 is the character code of
        // '0'. For 12345 the steps give 0, 1, 2, 3, 4, 5, that is "012345".
        digits[0] = (char)(48 + score / 100000);
        score %= 100000;
        digits[1] = (char)(48 + score / 10000);
        score %= 10000;
        digits[2] = (char)(48 + score / 1000);
        score %= 1000;
        digits[3] = (char)(48 + score / 100);
        score %= 100;
        digits[4] = (char)(48 + score / 10);
        digits[5] = (char)(48 + score % 10);
    }

    private HighScores()
    {
        names = (new String[] {
                "LAU", "RAG", "NES"
        });
        scores = (new int[] {
                3000, 1000, 0
        });
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("scores", true);
            // Record IDs start at 1, so entry i is record i + 1.
            if(store.getNumRecords() > 0)
            {
                for(int i = 0; i < names.length; i++)
                {
                    byte buffer[] = store.getRecord(i + 1);
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(buffer, 0, buffer.length));
                    scores[i] = stream.readInt();
                    names[i] = stream.readUTF();
                }

            } else
            {
                for(int i = 0; i < names.length; i++)
                {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(12);
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    dataStream.writeInt(scores[i]);
                    dataStream.writeUTF(names[i]);
                    dataStream.flush();
                    dataStream.close();
                    byte buffer[] = byteStream.toByteArray();
                    store.addRecord(buffer, 0, buffer.length);
                }

            }
        }
        catch(Exception e) { }
        finally
        {
            // Closed on every path once opened, even after a read or write error.
            if(store != null)
                try
                {
                    store.closeRecordStore();
                }
                catch(Exception ex) { }
        }
    }

    /**
     * Because the table is sorted highest first, this is true exactly when score is at least the
     * last entry; a tie counts.
     */
    public final boolean qualifies(int score)
    {
        for(int i = 0; i < names.length; i++)
            if(score >= scores[i])
                return true;

        return false;
    }

    public final void addScore(int score, String name)
    {
        for(int i = 0; i < names.length; i++)
        {
            // The first entry that score reaches or beats is the insert point, so ties go above
            // the existing equal score.
            if(score < scores[i])
                continue;
            // Shifts lower entries down one slot, dropping the last; with 3000, 1000, 0 and a new
            // 1500 the table becomes 3000, 1500, 1000.
            for(int j = names.length - 1; j > i; j--)
            {
                scores[j] = scores[j - 1];
                names[j] = names[j - 1];
            }

            scores[i] = score;
            names[i] = name;

            RecordStore store = null;
            try
            {
                store = RecordStore.openRecordStore("scores", true);
                for(int j = 0; j < names.length; j++)
                {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(12);
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    dataStream.writeInt(scores[j]);
                    dataStream.writeUTF(names[j]);
                    dataStream.flush();
                    dataStream.close();
                    byte buffer[] = byteStream.toByteArray();
                    // setRecord overwrites records 1 to 3, which the constructor added on first
                    // run.
                    store.setRecord(j + 1, buffer, 0, buffer.length);
                }

            }
            catch(Exception e) { }
            finally
            {
                if(store != null)
                    try
                    {
                        store.closeRecordStore();
                    }
                    catch(Exception ex) { }
            }
            // Stops after one insert so the score is not placed again lower down.
            break;
        }

    }

    static
    {
        // Runs once at class load, so getInstance returns the same table throughout.
        instance = new HighScores();
    }
}
