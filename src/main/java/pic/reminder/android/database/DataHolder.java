/*
 * Collects query results as a list of rows, where each row maps column names to values and keeps
 * the columns in order. A row is built by calling CreateRow, then setmColoumn once per column,
 * then AddRow to append it.
 */
package pic.reminder.android.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataHolder
{
      private ArrayList<LinkedHashMap<String,String>> mRow =new ArrayList<LinkedHashMap<String,String>>();
      private LinkedHashMap<String,String> mColoumn ;
      
      public void setmColoumn(String ColoumnName,String ColoumnValue)
      {
            // CreateRow must run first, because until then mColoumn is null and this line throws
            // NullPointerException.
            this.mColoumn.put(ColoumnName, ColoumnValue);
      }
      public ArrayList<LinkedHashMap<String,String>> getRow()
      {
            return mRow;
      }
      public boolean IsRowEmpty()
      {
            if(mRow.isEmpty())
            {
                  return true;
            }
            else
            {
                  return false;
            }
      }
      public void CreateRow()
      {
            mColoumn = new LinkedHashMap<String, String>();
      }
      
      public void AddRow()
      {
            // Appends the current map itself, so CreateRow is needed before each new row.
            mRow.add(mColoumn);
      }
      public void RemoveRow(int rowNo)
      {
            mRow.remove(rowNo);
      }
      public boolean mRowAvailable()
      {    
            if(mRow.size() > 0)
            {
                  return true;
            }
            else
            {
                  return false;
            }
      }

}
