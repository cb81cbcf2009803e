/*
 * Represents one row of a doa's text, joined with the doa's title and fifteen audio timestamps,
 * and provides static SQLite queries over the shared DatabaseHelper.myDataBase, which must be open
 * before any of them runs. Load and getPageText build Matn objects from [text] joined with doa.
 * Each reads columns t_time1..t_time15 and sets currentTimePos from the reciter selection stored
 * in G.preferences. getRowBySecond and getSecondByRow convert between playback seconds and rows
 * for one timing column, and getFirstRowByPage and getPageByRow convert between pages and rows.
 * The search methods return string pairs rather than Matn objects.
 */
package ir.drararia.SmartMafatih.model;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.libs.DatabaseHelper;

import java.util.ArrayList;

public class Matn {
	/**
	 * Value of t_row, the row's position within its doa; lookups always pair it with a doa id.
	 */
	public int row; 
	/**
	 * getPageText stores t_translate here instead of t_text when t_mainText is nonzero, while Load
	 * always stores t_text.
	 */
	public String text;
	public String searchText;
	public String translate;
	public int doaId;
	public String doaName;
	
	/**
	 * Fifteen timestamps in column order, so index i holds column t_time(i+1), the same mapping
	 * that getRowBySecond and getSecondByRow use.
	 */
	public int[] timePos;
	/**
	 * The entry of timePos picked by the reciter selection, replaced later through setCurrent.
	 */
	public int currentTimePos;
	public int inMainText ; 
	/**
	 * Filled from column t_hasText by both loaders.
	 */
	public int hasSound;
	public int pageNumber;
	/**
	 * The time array is stored by reference, so setCurrent reads the same array the loader built.
	 */
	public Matn(int row, String mText,String srchText, String translate,int inMainText, int hasSound , int pagenumber,int[] time  ,int currentTimePos ,  int doaId  , String doaName ) {
		this.row = row;
		this.text = mText;
		this.searchText = srchText;
		this.translate = translate;
		this.inMainText = inMainText;
		this.hasSound = hasSound;	
		this.pageNumber = pagenumber;
		this.timePos = time;
		this.currentTimePos = currentTimePos;
		this.doaId = doaId;
		this.doaName = doaName;
	}

	/**
	 * Returns null when no row matches. If the join yields several rows, each pass overwrites mt
	 * and the last row is returned.
	 */
	public static Matn Load(int row , int doaId){
    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
    	Cursor c = mdb.rawQuery("SELECT * FROM [text] t INNER JOIN  doa d ON t.d_id = d.d_id  where t_row="+row+" and t.d_id="+doaId, null);
    	 
    	Matn mt = null;
if(c.getCount()>0){
		while (c.moveToNext()){
			
			int[] times = {
					 c.getInt(c.getColumnIndex("t_time1")),
					 c.getInt(c.getColumnIndex("t_time2")),
					 c.getInt(c.getColumnIndex("t_time3")),
					 c.getInt(c.getColumnIndex("t_time4")),
					 c.getInt(c.getColumnIndex("t_time5")),
					 c.getInt(c.getColumnIndex("t_time6")),
					 c.getInt(c.getColumnIndex("t_time7")),
					 c.getInt(c.getColumnIndex("t_time8")),
					 c.getInt(c.getColumnIndex("t_time9")),
					 c.getInt(c.getColumnIndex("t_time10")),
					 c.getInt(c.getColumnIndex("t_time11")),
					 c.getInt(c.getColumnIndex("t_time12")),
					 c.getInt(c.getColumnIndex("t_time13")),
					 c.getInt(c.getColumnIndex("t_time14")),
					 c.getInt(c.getColumnIndex("t_time15"))
					
			};
	
			// The doa's reciter slot "R<doaId>_Sel" selects the timing column that becomes
			// currentTimePos. It must hold 0..14, and when absent it defaults to 0 (t_time1).
			int index = G.preferences.getInt("R"+doaId+"_Sel", 0);
			int cp =  times[index];
			   mt = new Matn(
			    		c.getInt(c.getColumnIndex("t_row")),
			    		c.getString(c.getColumnIndex("t_text")),
			    		c.getString(c.getColumnIndex("t_serch")),
			    		c.getString(c.getColumnIndex("t_translate")),
			    		c.getInt(c.getColumnIndex("t_mainText")),
						c.getInt(c.getColumnIndex("t_hasText")),	
						c.getInt(c.getColumnIndex("t_page")),
						times,
						cp,
						c.getInt(c.getColumnIndex("d_id")),
						c.getString(c.getColumnIndex("d_title")));
			    			 
		}
}
		// The cursor is closed on both the empty and non-empty paths before returning.
		c.close();
		return mt;
    }
    
    /**
     * sel must be 0..14, the same range as the stored reciter selection, or the array access
     * throws.
     */
    public void setCurrent(int sel){
    	currentTimePos = timePos[sel];
    }
    
	/**
	 * Takes the row of element 0, so an empty list (which getPageText returns for a page with no
	 * rows) throws IndexOutOfBoundsException; getLastRow has the same precondition.
	 */
	public static int getFirstRow(ArrayList<Matn> matns){
		
		return matns.get(0).row;
	}
	public static int getLastRow(ArrayList<Matn> matns){
		return matns.get(matns.size() - 1).row;
	}

    /**
     * Builds one Matn per row of the given doa and page, in the order SQLite returns them, and
     * returns an empty list when the page has no rows.
     */
    public static ArrayList<Matn> getPageText(int d_id ,int page){
    	ArrayList<Matn> text = new ArrayList<Matn>();
    	String sql_query = "SELECT * FROM [text] t INNER JOIN  doa d ON t.d_id = d.d_id   where t.d_id="+d_id+" and t.t_page="+page ;
    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
    	Cursor c = mdb.rawQuery(sql_query, null);
    	
    	
    	
    	Matn mt = null;
    	if(c.getCount()>0){
    		while (c.moveToNext()){
    			
    			int[] times = {
    					 c.getInt(c.getColumnIndex("t_time1")),
    					 c.getInt(c.getColumnIndex("t_time2")),
    					 c.getInt(c.getColumnIndex("t_time3")),
    					 c.getInt(c.getColumnIndex("t_time4")),
    					 c.getInt(c.getColumnIndex("t_time5")),
    					 c.getInt(c.getColumnIndex("t_time6")),
    					 c.getInt(c.getColumnIndex("t_time7")),
    					 c.getInt(c.getColumnIndex("t_time8")),
    					 c.getInt(c.getColumnIndex("t_time9")),
    					 c.getInt(c.getColumnIndex("t_time10")),
    					 c.getInt(c.getColumnIndex("t_time11")),
    					 c.getInt(c.getColumnIndex("t_time12")),
    					 c.getInt(c.getColumnIndex("t_time13")),
    					 c.getInt(c.getColumnIndex("t_time14")),
    					 c.getInt(c.getColumnIndex("t_time15"))
    					
    			};
    		
    			// Uses the same preference key as Load, so a row gets the same currentTimePos from
    			// either loader.
    			int index = G.preferences.getInt("R"+d_id+"_Sel", 0);
    			int cp =  times[index];
    			String text1 ;
    			// A t_mainText of 0 shows the original text; any other value puts the translation
    			// in text, and the translate field holds t_translate in both cases.
    			if(c.getInt(c.getColumnIndex("t_mainText")) == 0){
    				text1 = c.getString(c.getColumnIndex("t_text"));
    			}else{
    				text1 = c.getString(c.getColumnIndex("t_translate"));
    			}
    			
    			   mt = new Matn(
    			    		c.getInt(c.getColumnIndex("t_row")),
    			    		text1,
    			    		c.getString(c.getColumnIndex("t_serch")),
    			    		c.getString(c.getColumnIndex("t_translate")),
    			    		c.getInt(c.getColumnIndex("t_mainText")),
    						c.getInt(c.getColumnIndex("t_hasText")),	
    						c.getInt(c.getColumnIndex("t_page")),
    						times,
    						cp,
    						c.getInt(c.getColumnIndex("d_id")),
    						c.getString(c.getColumnIndex("d_title")));
    			    			 
    			text.add(mt);
    		}
    	}
    	
    	
		c.close();
    	return text;
    }
    /**
     * index is the 0-based reciter slot, mapped to column t_time(index+1). Among rows whose
     * timestamp is at or before second, the one with the highest t_id is returned. For example,
     * index 2 and second 95 produce the filter t_time3<=95. Returns 0 when no row qualifies, such
     * as before the first timestamp.
     */
    public static int getRowBySecond(long second, int index , int doaId){
    	String sql_query = "SELECT  t_row  FROM text where d_id="+doaId+" and t_time"+(index+1)+"<="+second+" order by t_id desc LIMIT 1";
    	
    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
    	Cursor c = mdb.rawQuery(sql_query, null);
    	int row = 0;
    	if(c.getCount()>0){
    		c.moveToFirst();
    		
    			row = c.getInt(c.getColumnIndex("t_row"));
    	
    	}
    	
		c.close();
    	return row;
    }

    /**
     * Reads column t_time(index+1) for one row under the alias t_time, and returns -1 when no row
     * matches.
     */
    public static int getSecondByRow(int row , int index , int doaId){
    	String sql_query = "SELECT t_time"+(index+1)+" as t_time FROM [text] where d_id="+doaId+" and  t_row="+row+" and t_time  IS NOT NULL";
    	
    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
    	Cursor c = mdb.rawQuery(sql_query, null);
    	int result = -1;
    	if(c.getCount()>0){
    		c.moveToFirst();
    		
    			result = c.getInt(c.getColumnIndex("t_time"));
    	
    	}
    	
		c.close();
    	return result;
    }



    /**
     * Considers only rows with t_mainText=0. With no ORDER BY, the row returned is whichever
     * SQLite yields first. Returns -1 when the page has no such row.
     */
    public static int getFirstRowByPage(int page, int doaId){
    	
    	String sql_query = "SELECT t_row FROM [text] where d_id="+doaId+" and  t_page="+(page)+" and t_mainText=0 limit 1";
    	
    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
    	Cursor c = mdb.rawQuery(sql_query, null);
    	int result = -1;
    	if(c.getCount()>0){
    		c.moveToFirst();
    		
    			result = c.getInt(c.getColumnIndex("t_row"));
    	
    	}
    	
		c.close();
    	return result;
    }

    /**
     * Returns -1 when the row does not exist in the doa.
     */
    public static int getPageByRow(int row, int doaId){
    	
    	String sql_query = "SELECT t_page FROM [text] where d_id="+doaId+" and  t_row="+row;
    	
    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
    	Cursor c = mdb.rawQuery(sql_query, null);
    	int result = -1;
    	if(c.getCount()>0){
    		c.moveToFirst();
    		
    			result = c.getInt(c.getColumnIndex("t_page"));
    	
    	}
    	
		c.close();
    	return result;
    }

    
	
	 /**
	  * Matches q against t_serch. Without iWhole it matches anywhere as a substring. With iWhole,
	  * q="abc" gives the patterns "% abc %", "abc %" and "% abc", so q must be bounded by spaces
	  * or the string's edge. q is passed as a bound argument, but d_id is concatenated into the
	  * SQL.
	  */
	 public static ArrayList<String[]> search(Activity context,String q,boolean iWhole,Integer d_id){
		   
			 ArrayList<String[]> text = new ArrayList<String[]>();
			 
		     String _where = "t_serch like ?";
		     String[] args = new String[] { "%"+q+"%" };
		     if(iWhole){
		    	 // The parentheses make the appended d_id condition apply to all three
		    	 // alternatives, not only the last one.
		    	 _where = "(t_serch like ? or t_serch like ? or t_serch like ?)";
		    	 args = new String[] { "% "+q+" %", q+" %", "% "+q };
		     }
		     // A null d_id searches every doa.
		     if(d_id!= null)
		    	 	_where = _where+" and d_id="+d_id;
		    
		     

		    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
		    	// Queries [Text] alone without the doa join, so only the id and row are available
		    	// for each hit.
		    	Cursor c = mdb.rawQuery("Select * from [Text]  where  "+_where, args);
		    if(c.getCount()>0){
		    
		     while (c.moveToNext()) {
		    
		      
		      // Each hit becomes {d_id, t_row}, both read as strings.
		      String[] s = new String[] { 
		    		    c.getString(c.getColumnIndex("d_id")),
		    		    c.getString(c.getColumnIndex("t_row")),
		       
		      };
		 
		      text.add(s);
		     }
		    }
		    c.close();
		   
		    return text;
	 }

	/**
	 * Same matching rules and result shape as search, applied to t_translate instead of t_serch.
	 */
	public static ArrayList<String[]> searchTarjome(Activity context,String q,boolean iWhole,Integer d_id){

		ArrayList<String[]> text = new ArrayList<String[]>();

		String _where = "t_translate like ?";
		String[] args = new String[] { "%"+q+"%" };
		if(iWhole){
			_where = "(t_translate like ? or t_translate like ? or t_translate like ?)";
			args = new String[] { "% "+q+" %", q+" %", "% "+q };
		}
		if(d_id!= null)
			_where = _where+" and d_id="+d_id;



		SQLiteDatabase mdb = DatabaseHelper.myDataBase;
		Cursor c = mdb.rawQuery("Select * from [Text]  where  "+_where, args);
		if(c.getCount()>0){

			while (c.moveToNext()) {


				String[] s = new String[] {
						c.getString(c.getColumnIndex("d_id")),
						c.getString(c.getColumnIndex("t_row")),

				};

				text.add(s);
			}
		}
		c.close();

		return text;
	}
	/**
	 * Matches q against doa titles with the same plain and whole-word patterns and returns {d_id,
	 * d_title} pairs. No filter is appended afterwards, so the whole-word alternatives need no
	 * parentheses.
	 */
	public static ArrayList<String[]> searchFehrest(Activity context,String q,boolean iWhole){
		   
		 ArrayList<String[]> text = new ArrayList<String[]>();
		 
	     String _where = "d_title like ?";
	     String[] args = new String[] { "%"+q+"%" };
	     if(iWhole){
	    	 _where = "d_title like ? or d_title like ? or d_title like ?";
	    	 args = new String[] { "% "+q+" %", q+" %", "% "+q };
	     }
	    	SQLiteDatabase mdb = DatabaseHelper.myDataBase;
	    	Cursor c = mdb.rawQuery("Select  * from Doa  where  "+_where, args);
	    if(c.getCount()>0){
	    
	     while (c.moveToNext()) {
	    
	      
	      String[] s = new String[] { 
	    		    c.getString(c.getColumnIndex("d_id")),
	    		    c.getString(c.getColumnIndex("d_title")),
	       
	      };
	 
	      text.add(s);
	     }
	    }
	    c.close();
	   
	    return text;
	 }


}
