/*
 * Holds one row of the madah table (id, title, file) and provides static queries on
 * DatabaseHelper.myDataBase that link madah rows to doa rows. Each doa row stores up to fifteen
 * slot pairs (d_mN, d_fileN). The queries unpivot these pairs with UNION into rows of (d_id, m_id,
 * file, index), drop rows whose m_id is a single space, and join the result back to doa and madah.
 * getFehrestList lists madahs, getMadahDoaList lists the doa entries for one madah, and
 * getMadahDoaFile returns a file plus its slot number. Ids are inserted into the SQL text by
 * string concatenation. GetMadahBitmap loads an image from the app assets.
 */
package ir.drararia.SmartMafatih.model;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.libs.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Madah {
	
	public int  id;
	public String name;
	/**
	 * Filled from the m_file column by both loaders.
	 */
	public String samplefile;

	public Madah(int id, String name, String samplefile)
	{
		this.id=id;
		this.name=name;
		this.samplefile=samplefile;
	}
	
	
	/**
	 * Doa_id -1 lists madahs across all doas except m_id 207 and 105; any other value lists only
	 * the madahs in that doa's slots. DISTINCT collapses a madah that appears in several slots or
	 * doas, and results are sorted by m_order.
	 */
	public static ArrayList<Madah> getFehrestList(int Doa_id)
	{
		ArrayList<Madah> lst=new ArrayList<>();
		// The literal [index] column records which of the fifteen slots a pair came from, so the
		// same madah in two slots of one doa yields two rows before DISTINCT.
		String SQL="SELECT distinct s.m_id as m_id,  madah.m_title as m_title, madah.m_file as m_file FROM " +
                "(SELECT *  FROM (" +
                " SELECT doa.d_id, doa.d_m1 AS m_id, doa.d_file1 AS file, 1 as [index] FROM doa" +
				" union select d_id, d_m2, d_file2, 2 as [index] from doa" +
				" union select d_id, d_m3, d_file3, 3 as [index] from doa" +
				" union select d_id, d_m4, d_file4, 4 as [index] from doa" +
				" union select d_id, d_m5, d_file5, 5 as [index] from doa" +
				" union select d_id, d_m6, d_file6, 6 as [index] from doa" +
				" union select d_id, d_m7, d_file7, 7 as [index] from doa" +
				" union select d_id, d_m8, d_file8, 8 as [index] from doa" +
				" union select d_id, d_m9, d_file9, 9 as [index] from doa" +
				" union select d_id, d_m10, d_file10, 10 as [index] from doa" +
				" union select d_id, d_m11, d_file11, 11 as [index] from doa" +
				" union select d_id, d_m12, d_file12, 12 as [index] from doa" +
				" union select d_id, d_m13, d_file13, 13 as [index] from doa" +
				" union select d_id, d_m14, d_file14, 14 as [index] from doa" +
				" union select d_id, d_m15, d_file15, 15 as [index] from doa" +
                ")WHERE m_id <> ' ') s    INNER JOIN doa ON doa.d_id = s.d_id   INNER JOIN madah ON madah.m_id = s.m_id "
                 + (Doa_id==-1? " where s.m_id<>207 and s.m_id<>105 ":" where s.d_id ="+Doa_id)+"  order by m_order";
		
		// rawQuery gets no bind arguments; all values are already part of the SQL string.
		Cursor c = DatabaseHelper.myDataBase.rawQuery(SQL, null);
        if (c.getCount() > 0) {
        	while (c.moveToNext()) {
        		Madah m = new Madah(c.getInt(c.getColumnIndex("m_id")),
			                            c.getString(c.getColumnIndex("m_title")),
			                            c.getString(c.getColumnIndex("m_file")));
        		lst.add(m);
			}
		}
		c.close();
		return lst;
	}
	
	
	/**
	 * Returns null when no madah row has this id; if several rows matched, the last one read would
	 * be returned.
	 */
	public static Madah loadMadah(int Madah_id)
	{
		Madah m=null;
		String SQL="SELECT * from madah where m_id="+Madah_id;
		
		Cursor c = DatabaseHelper.myDataBase.rawQuery(SQL, null);
        if (c.getCount() > 0) {
        	while (c.moveToNext()) {
        		m = new Madah(c.getInt(c.getColumnIndex("m_id")),
			                            c.getString(c.getColumnIndex("m_title")),
			                            c.getString(c.getColumnIndex("m_file")));
        		
			}
		}
		c.close();
		return m;
	}

    /**
     * Returns null if the asset can't be opened or decoded. The open error is swallowed. The
     * stream is closed once decoded.
     */
    public static Bitmap GetMadahBitmap(String madahSampleFile)
    {
        AssetManager assets = G.context.getResources().getAssets();

        // try-with-resources closes the asset stream whether decoding succeeds or not.
        try (InputStream istr = assets.open(madahSampleFile)) {
            return BitmapFactory.decodeStream(istr);
        } catch (IOException ignored) {
        }

        return null;

    }


    /**
     * Builds one Doa per slot in which this madah appears, so a doa that uses the madah in two
     * slots gives two entries, each carrying that slot's file.
     */
    public static ArrayList<Doa> getMadahDoaList(int madah_id)
    {
        ArrayList<Doa> lst=new ArrayList<>();
        String SQL = "SELECT s.m_id as m_id,  doa.d_id as d_id,  s.file as file,  doa.d_shortTitke as d_shortTitke,  doa.d_title as d_title , madah.m_title as m_title  " +
                "FROM (SELECT *   " +
                "FROM (SELECT doa.d_id, doa.d_m1 AS m_id, doa.d_file1 AS file, 1 as [index] FROM doa" +
                " union select d_id, d_m2, d_file2, 2 as [index] from doa" +
                " union select d_id, d_m3, d_file3, 3 as [index] from doa" +
                " union select d_id, d_m4, d_file4, 4 as [index] from doa" +
                " union select d_id, d_m5, d_file5, 5 as [index] from doa" +
                " union select d_id, d_m6, d_file6, 6 as [index] from doa" +
                " union select d_id, d_m7, d_file7, 7 as [index] from doa" +
                " union select d_id, d_m8, d_file8, 8 as [index] from doa" +
                " union select d_id, d_m9, d_file9, 9 as [index] from doa" +
                " union select d_id, d_m10, d_file10, 10 as [index] from doa" +
                " union select d_id, d_m11, d_file11, 11 as [index] from doa" +
                " union select d_id, d_m12, d_file12, 12 as [index] from doa" +
                " union select d_id, d_m13, d_file13, 13 as [index] from doa" +
                " union select d_id, d_m14, d_file14, 14 as [index] from doa" +
                " union select d_id, d_m15, d_file15, 15 as [index] from doa" +
                ")WHERE m_id <> ' ') s  " +
                "INNER JOIN doa ON doa.d_id = s.d_id  " +
                "INNER JOIN madah ON madah.m_id = s.m_id " +
                "WHERE s.m_id =" + madah_id;

        Cursor c = DatabaseHelper.myDataBase.rawQuery(SQL, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // New arrays are created for each row so the Doa objects never share array
                // instances.
                int[] madah_id1=new int[G.MAX_MADAH_COUNT];
                String[] MadahTitle1=new String[G.MAX_MADAH_COUNT];
                String[] File1=new String[G.MAX_MADAH_COUNT];
                // String slots default to "" rather than null, and int slots default to 0; only
                // index 0 holds this row's madah.
                Arrays.fill(MadahTitle1, "");
                Arrays.fill(File1, "");

                madah_id1[0] = c.getInt(c.getColumnIndex("m_id"));
                MadahTitle1[0] = c.getString(c.getColumnIndex("m_title"));
                File1[0] = c.getString(c.getColumnIndex("file"));

                lst.add(new Doa(c.getInt(c.getColumnIndex("d_id")), c.getString(c.getColumnIndex("d_title")),
                        c.getString(c.getColumnIndex("d_shortTitke")),0,"",
                        madah_id1,
                        MadahTitle1,
                        File1,
                        madah_id1[0], MadahTitle1[0],File1[0],0,0,false

                    ));
            }
        }
        c.close();
        return lst;
    }

    /**
     * Returns "file#index", for example "x.mp3#3" when the file sits in slot 3. It returns "" when
     * the madah is not in that doa, and the last row read if it appears in several slots.
     */
    public static String getMadahDoaFile(int madah_id, int doa_id)
    {
        String Result="";

        //بازیابی فایل و شماره صدای مداحی در دعا
        String SQL = "SELECT   s.file as file, [index]  " +
                "FROM (SELECT *   " +
                "FROM (SELECT doa.d_id, doa.d_m1 AS m_id, doa.d_file1 AS file, 1 as [index] FROM doa" +
                " union select d_id, d_m2, d_file2, 2 as [index] from doa" +
                " union select d_id, d_m3, d_file3, 3 as [index] from doa" +
                " union select d_id, d_m4, d_file4, 4 as [index] from doa" +
                " union select d_id, d_m5, d_file5, 5 as [index] from doa" +
                " union select d_id, d_m6, d_file6, 6 as [index] from doa" +
                " union select d_id, d_m7, d_file7, 7 as [index] from doa" +
                " union select d_id, d_m8, d_file8, 8 as [index] from doa" +
                " union select d_id, d_m9, d_file9, 9 as [index] from doa" +
                " union select d_id, d_m10, d_file10, 10 as [index] from doa" +
                " union select d_id, d_m11, d_file11, 11 as [index] from doa" +
                " union select d_id, d_m12, d_file12, 12 as [index] from doa" +
                " union select d_id, d_m13, d_file13, 13 as [index] from doa" +
                " union select d_id, d_m14, d_file14, 14 as [index] from doa" +
                " union select d_id, d_m15, d_file15, 15 as [index] from doa" +
                ")WHERE m_id <> ' ') s  " +
                "INNER JOIN doa ON doa.d_id = s.d_id  " +
                "INNER JOIN madah ON madah.m_id = s.m_id " +
                "WHERE s.m_id ="+madah_id+" and  doa.d_id="+doa_id;

        Cursor c = DatabaseHelper.myDataBase.rawQuery(SQL, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
               // Column 0 is s.file and column 1 is [index], matching the order of the SELECT
               // list.
               Result=c.getString(0)+"#"+c.getInt(1);
            }
        }
        c.close();
        return Result;
    }

}
