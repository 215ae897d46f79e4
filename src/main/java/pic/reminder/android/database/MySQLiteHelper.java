/*
 * Manages a local SQLite database that holds event reminders and the pictures attached to them.
 * onCreate builds both tables, and generic helpers insert, update, delete, replace and read rows.
 * The query methods build SQL for read, which copies each cursor row into a DataHolder of string
 * maps. Events are keyed by SQLite's implicit rowid, and each picture stores its event's rowid in
 * event_id. Flag columns are TEXT, and the queries compare them with the literal 'TRUE'.
 */
package pic.reminder.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper
{
      Context mContext;
     // Database Version
      private static final int DATABASE_VERSION = 1;
     
     // Database Name
      private static final String DATABASE_NAME = "picreminder"; 
     
     // Table names
      public String TABLE_EVENT_REMINDER = "event_reminder";
      public String TABLE_EVENT_PIC = "event_picture";
      
      /**
       * Names SQLite's implicit row id; neither table declares it, so queries select it explicitly
       * and updates match on it.
       */
      public String KEY_ROW_ID = "rowid";
      /**
       * In the event table this is an INTEGER column, but in the picture table it is a TEXT column
       * holding the owning event's rowid.
       */
      public String KEY_EVENT_ID = "event_id";
      public String KEY_EVETN_TITLE = "event_title";
      public String KEY_EVETN_DESC= "event_description";
      public String KEY_EVENT_DATE= "event_date";
      public String KEY_EVENT_TIME= "event_time";
      public String KEY_EVENT_MILISECOND= "event_milisecond";
      public String KEY_IS_MISSED= "is_missed";
      public String KEY_IS_DELETE= "is_deleted";
      public String KEY_IS_UPDATE= "is_updated";
      public String KEY_IS_COMPLETED= "is_completed";
      public String KEY_CREATED_DATE = "created_date";
      
      public String KEY_PIC_TITLE= "pic_title";
      public String KEY_PIC_DES= "pic_description";
      public String KEY_PIC_PATH= "pic_path";
      public String KEY_IS_REMINDER_PIC= "is_reminder_pic";
      public String KEY_IS_DEFAULT_PIC = "is_default_pic";
      
      
     
     public MySQLiteHelper(Context context)
     {
           // Version 1 with the default cursor factory; onUpgrade runs only when this number is
           // raised above the stored one.
           super(context, DATABASE_NAME, null, DATABASE_VERSION);
           mContext = context;
     }
      @Override
      public void onCreate(SQLiteDatabase db)
      {
           // IF NOT EXISTS keeps this harmless when the table already exists; every column except
           // event_id is TEXT.
           String CREATE_TABLE_EVENT_REMINDER = "CREATE TABLE IF NOT EXISTS "+ TABLE_EVENT_REMINDER + " ( " + 
                                         KEY_EVENT_ID + " INTEGER, " +
                                         KEY_EVETN_TITLE + " TEXT, " +
                                         KEY_EVETN_DESC + " TEXT, " +
                                         KEY_EVENT_DATE + " TEXT, " +
                                         KEY_EVENT_MILISECOND + " TEXT, " +
                                         KEY_EVENT_TIME + " TEXT, " +
                                         KEY_IS_MISSED + " TEXT, "+
                                         KEY_IS_DELETE + " TEXT, "+
                                         KEY_IS_UPDATE + " TEXT , "+
                                         KEY_IS_COMPLETED + " TEXT, "+
                                         KEY_CREATED_DATE + " TEXT)"; 
          
          db.execSQL(CREATE_TABLE_EVENT_REMINDER);
          
          // Pictures have no foreign key, so the only link to an event is the event_id value.
          String CREATE_TABLE_PIC = "CREATE TABLE IF NOT EXISTS "+ TABLE_EVENT_PIC + " ( " + 
                  "pic_id INTEGER, " +
                  KEY_EVENT_ID + " TEXT, " +
                  KEY_PIC_TITLE + " TEXT, " +
                  KEY_PIC_DES + " TEXT, " +
                  KEY_PIC_PATH + " TEXT, " +
                  KEY_IS_REMINDER_PIC + " TEXT, " +
                  KEY_IS_DEFAULT_PIC + " TEXT, "+
                  KEY_IS_COMPLETED + " TEXT, "+
                  KEY_IS_DELETE + " TEXT, "+
                  KEY_IS_UPDATE + " TEXT , "+
                  KEY_CREATED_DATE + " TEXT)"; 
          db.execSQL(CREATE_TABLE_PIC);
          
      }

      /**
       * Returns the new row's rowid, or -1 when insert reports failure or throws; the database is
       * closed before returning.
       */
      public long addRowIntoTable(String TABLE_NAME,ContentValues values)
      {
            
            SQLiteDatabase db = this.getWritableDatabase();
            long dbIndex=-1;  
            try
            {
             dbIndex=db.insert(TABLE_NAME, null, values);
           } catch (Exception e) {
             e.printStackTrace();
             dbIndex=-1;
           }
           db.close(); 
            return dbIndex;
      }
      
       /**
        * Returns how many rows matched and changed, or 0 on SQLException; each '?' in
        * WhereCondition is bound from WhereValue in order.
        */
       public int updateRecord(String TABLE_NAME,ContentValues values,String WhereCondition,String[] WhereValue)
       {         
              SQLiteDatabase db = this.getReadableDatabase();
              int i = 0;
              try
              {
                    i = db.update(TABLE_NAME, values, WhereCondition, WhereValue);
              }
              catch(SQLException e)
              {
                    i=0;
                    e.printStackTrace();
              }
              return i;
       }
      
      /**
       * Removes every row whose sessionColumn equals sessionId, passing the id as a bound
       * argument; failures are printed and otherwise ignored.
       */
      public void deleteRowFromTable(String TABLE_NAME,String sessionColumn,String sessionId){
            
            SQLiteDatabase db = this.getWritableDatabase();
            try {
              db.delete(TABLE_NAME,sessionColumn + " = ?",
                    new String[] { sessionId });
            } catch (Exception e) {
              e.printStackTrace();
            }
           db.close(); 
      }
      
      /**
       * Neither table declares a primary or unique key, so REPLACE overwrites a row only when
       * values carry a rowid that already exists; otherwise it inserts a new row.
       */
      public void insertOrUpdate(String TABLE_NAME,ContentValues values){
            
            SQLiteDatabase db = this.getWritableDatabase();
                  try
                  {
                        db.replace(TABLE_NAME,null,values);
                  }
                  catch(SQLException e)
                  {
                        e.printStackTrace();
                  }
      }
      
      
      /**     * Read all rows of a query as column name to value maps     */
       public DataHolder read(String sql)
       {
            return read(sql, null);
       }
       
       /**
        * Runs the query and returns one map per result row, mapping each column name to its value
        * as a string, with SQL NULL stored as null; an empty result gives a holder with no rows.
        */
       public DataHolder read(String sql, String[] selectionArgs)
       {
            SQLiteDatabase db = this.getReadableDatabase();
            
            Cursor c = db.rawQuery(sql, selectionArgs);
            DataHolder dataHolder = null;
            if (null != c)
            {
                // A new cursor sits before the first row; on an empty cursor this call leaves it
                // after the last row, so the loop never runs.
                c.moveToFirst();
                dataHolder = new DataHolder();
                
                while (!c.isAfterLast())
                {
                    int columnCount = c.getColumnCount();
                    
                    // Each row needs a fresh map before its columns are set, or AddRow would
                    // append the previous map again.
                    dataHolder.CreateRow();
                    for (int column = 0; column < columnCount; column++)
                    {
                        dataHolder.setmColoumn(c.getColumnName(column),c.getString(column));
                    }
                    dataHolder.AddRow();
                    c.moveToNext();
                }
            }
            
            c.close();
            // Closes the helper's database, so the next call reopens it.
            close();
            return dataHolder;
           
       }
       
       public DataHolder getEventList()
       {
             // SELECT * leaves out the implicit rowid, so it is named first.
             String selectAllEventReminder = "Select rowid, * From "+TABLE_EVENT_REMINDER;
             return read(selectAllEventReminder);
       }
       
       public DataHolder getEventListDateWise(String dateAndTime)
       {
             // For each event, adds the number of its pictures with a non-null path and a pic_path
             // chosen from those pictures: a default one if any is flagged 'TRUE', otherwise any,
             // since a scalar subquery yields only its first row. An event with three pictures,
             // one of them default, gives count 3 and that default's path; an event with no
             // pictures gives count 0 and a null pic_path. Events match only on exact string
             // equality of event_date.
             String selectAllEventReminderDateWise = "Select rowid, *"
                         +", (Select count(pic_path) FROM "+TABLE_EVENT_PIC+" WHERE "+KEY_EVENT_ID+" = e.rowid) as count"
                         + ", case when (Select count(pic_path) FROM "+TABLE_EVENT_PIC+" WHERE "+KEY_EVENT_ID+" = e.rowid AND  "+KEY_IS_DEFAULT_PIC+"='TRUE') >0"
                                 + " then (Select pic_path FROM "+TABLE_EVENT_PIC+" WHERE "+KEY_EVENT_ID+" = e.rowid AND  "+KEY_IS_DEFAULT_PIC+"='TRUE')"
                                 + " else (Select pic_path FROM "+TABLE_EVENT_PIC+" WHERE "+KEY_EVENT_ID+" = e.rowid)"
                         + " end as pic_path"
                         +" From "+TABLE_EVENT_REMINDER+" as e WHERE e."+KEY_EVENT_DATE+"=?";
             return read(selectAllEventReminderDateWise, new String[]{String.valueOf(dateAndTime)});
       }
       
       public DataHolder getEventDetails(String id)
       {
             String selectAllEventReminder = "Select rowid, * From "+TABLE_EVENT_REMINDER+" WHERE "+KEY_ROW_ID+"=?";
             return read(selectAllEventReminder, new String[]{String.valueOf(id)});
       }
       
       public void updateEventTime(String id,String time)
       {
             
            ContentValues values = new ContentValues();
            // Writing rowid with its own value leaves the key unchanged, so only event_time
            // actually changes.
            values.put(KEY_ROW_ID, id);
            values.put(KEY_EVENT_TIME,time);
            updateRecord(TABLE_EVENT_REMINDER, values,KEY_ROW_ID+" = ? ",new String[]{id});
       }
       
       public DataHolder getEventPicture(String id)
       {
             String selectAllEventReminderPic = "Select rowid, * From "+TABLE_EVENT_PIC+" WHERE "+KEY_EVENT_ID+"=?";
             return read(selectAllEventReminderPic, new String[]{String.valueOf(id)});
       }

       /**
        * Here id is the picture's rowid, not the event's.
        */
       public void setRemiderPic(String id,String isReminderPic)
       {
             
            ContentValues values = new ContentValues();
            values.put(KEY_IS_REMINDER_PIC,isReminderPic);
            updateRecord(TABLE_EVENT_PIC, values,KEY_ROW_ID+" = ? ",new String[]{id});
       }
       
       public void setDefaultPic(String id,String isDefaultReminderPic)
       {
             
            ContentValues values = new ContentValues();
            values.put(KEY_IS_DEFAULT_PIC,isDefaultReminderPic);
            // Only this picture's flag changes; if several of an event's pictures end up 'TRUE',
            // getEventListDateWise takes the first one SQLite returns.
            updateRecord(TABLE_EVENT_PIC, values,KEY_ROW_ID+" = ? ",new String[]{id});
       }
       
       public DataHolder getRemiderPicture(String id)
       {
             String selectAllEventReminderPic = "Select rowid, * From "
                    +TABLE_EVENT_PIC
                    +" WHERE "
                    +KEY_EVENT_ID+"=? AND "+KEY_IS_REMINDER_PIC+"='TRUE'";
             return read(selectAllEventReminderPic, new String[]{String.valueOf(id)});
       }
       
       public DataHolder getRemiderPicture()
       {
             String selectAllEventReminderPic = "Select rowid, * From "
                    +TABLE_EVENT_PIC+"";
             return read(selectAllEventReminderPic);
       }
       
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
      {
            // Walks each version step after oldVersion, but the body makes no changes, so upgrades
            // keep the tables as they are.
            for(int i=oldVersion+1;i<=newVersion;i++)
            {
            }
      }
}
