import javax.microedition.rms.RecordStore;

/**
 * The game's records in the MIDP record store, one string per store: the pilot history through
 * save and load, the score tables and the settings through write and read.
 */
final class SaveStore
{
    static void save(String data)
    {
        write("history", data);
    }

    /** Gives the stored history, or null while nothing is stored */
    static String load()
    {
        return read("history");
    }

    static void write(String name, String data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte bytes[] = data.getBytes("UTF-8");
            if(store.getNumRecords() == 0)
            {
                store.addRecord(bytes, 0, bytes.length);
            } else
            {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    static String read(String name)
    {
        String data = null;
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if(store.getNumRecords() > 0)
            {
                data = new String(store.getRecord(1), "UTF-8");
            }
            store.closeRecordStore();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return data;
    }
}
