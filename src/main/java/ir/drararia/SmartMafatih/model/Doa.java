/*
 * Reads doa records from the SQLite database held in DatabaseHelper.myDataBase and builds Doa
 * objects, each with fifteen madah slots joined from the madah table, the highest text page and a
 * favorite flag. Load and getFehrestList build their SQL from the same SELECT and JOIN fragments
 * and map rows to objects in the same way. Both restore the chosen slot from the preference key
 * "R<d_id>_Sel", which ChangeActiveMadah writes. Static helpers also read audio length and file
 * size per slot, list expected mp3 files absent from a given list, and add or remove favorite
 * rows.
 */
package ir.drararia.SmartMafatih.model;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.libs.DatabaseHelper;
import ir.drararia.SmartMafatih.libs.Utills;

import java.util.ArrayList;

/**
 * Each instance is one doa row whose fifteen madah slots are held as three parallel arrays indexed
 * 0 to 14, where index k holds the database columns numbered k+1. The current* fields copy one
 * slot: the one at selectedMadah after loading or ChangeActiveMadah.
 */
public class Doa {

    public String name;
    public String currentFileName;
    public String currentMadahName;
    public int currentMadahId;
    /**
     * Slot index starting at 0, the same number stored under the "R<id>_Sel" preference;
     * setCurrent changes the current* fields without updating it.
     */
    public int selectedMadah;
    public int id;
    public String shortTitle;
    public int faslId;
    public String faslTitle;
    /**
     * Parallel with madahNames and fileNames: index 2, for example, holds m_id3, m_title3 and
     * d_file3 of the same row.
     */
    public int[] madahId;
    public String[] madahNames;
    public String[] fileNames;
    /**
     * True when the LEFT JOIN to favorite matched this doa's id at load time; the static
     * addFavorite and clearFavorite leave existing objects unchanged.
     */
    public boolean favorite;
    /**
     * Highest t_page among this doa's text rows, taken from the grouped subquery in the queries
     * below.
     */
    public int pages;

    /**
     * Stores the arrays by reference, so later writes to them through any other holder show up
     * here; the current* values arrive already chosen by the caller.
     */
    public Doa(int id, String name, String shortTitle , int faslId, String faslTitle, int[] madahId, String[] madahNames
    , String[] fileNames, int currentMadahId, String currentMadahName, String currentFileName, int selectedMadah , int pages, boolean favorite ) {
        this.id = id;
        this.name = name;
        this.faslId = faslId;
        this.shortTitle = shortTitle;
        this.faslTitle = faslTitle;
        this.madahId = madahId;
        this.madahNames = madahNames;
        this.fileNames = fileNames;
        this.currentFileName = currentFileName;
        this.currentMadahId = currentMadahId;
        this.currentMadahName = currentMadahName;
        this.selectedMadah = selectedMadah;
        this.pages = pages;
        this.favorite = favorite;
    }

    /**
     * Fragment for the middle of a SELECT list: each of the fifteen madah aliases m1..m15
     * contributes its id and title, suffixed with the slot number, beside the doa's own file
     * column for that slot. The trailing comma means the caller must append at least one more
     * column.
     */
    private static String selectFieldMadah = " m1.m_id as m_id1, m1.m_title as m_title1, d.d_file1, " +
            "m2.m_id as m_id2, m2.m_title as m_title2, d.d_file2, " +
            "m3.m_id as m_id3, m3.m_title as m_title3, d.d_file3, " +
            "m4.m_id as m_id4, m4.m_title as m_title4, d.d_file4, " +
            "m5.m_id as m_id5, m5.m_title as m_title5, d.d_file5, " +
            "m6.m_id as m_id6, m6.m_title as m_title6, d.d_file6, " +
            "m7.m_id as m_id7, m7.m_title as m_title7, d.d_file7, " +
            "m8.m_id as m_id8, m8.m_title as m_title8, d.d_file8, " +
            "m9.m_id as m_id9, m9.m_title as m_title9, d.d_file9, " +
            "m10.m_id as m_id10, m10.m_title as m_title10, d.d_file10, " +
            "m11.m_id as m_id11, m11.m_title as m_title11, d.d_file11, " +
            "m12.m_id as m_id12, m12.m_title as m_title12, d.d_file12, " +
            "m13.m_id as m_id13, m13.m_title as m_title13, d.d_file13, " +
            "m14.m_id as m_id14, m14.m_title as m_title14, d.d_file14, " +
            "m15.m_id as m_id15, m15.m_title as m_title15, d.d_file15,";

    /**
     * Starts after the words LEFT JOIN and ends with a dangling "LEFT JOIN ", so each query must
     * put "LEFT JOIN" before it and a join target after it; here that target is always the
     * page-count subquery. Every slot is a LEFT JOIN, so a doa with empty slots still yields its
     * row, with nulls in those slot columns.
     */
    private static String selectMadahJoin = " madah m1 ON m1.m_id = d.d_m1 " +
            "LEFT JOIN madah m2 ON d.d_m2 = m2.m_id " +
            "LEFT JOIN madah m3 ON d.d_m3 = m3.m_id " +
            "LEFT JOIN madah m4 ON d.d_m4 = m4.m_id " +
            "LEFT JOIN madah m5 ON d.d_m5 = m5.m_id " +
            "LEFT JOIN madah m6 ON d.d_m6 = m6.m_id " +
            "LEFT JOIN madah m7 ON d.d_m7 = m7.m_id " +
            "LEFT JOIN madah m8 ON d.d_m8 = m8.m_id " +
            "LEFT JOIN madah m9 ON d.d_m9 = m9.m_id " +
            "LEFT JOIN madah m10 ON d.d_m10 = m10.m_id " +
            "LEFT JOIN madah m11 ON d.d_m11 = m11.m_id " +
            "LEFT JOIN madah m12 ON d.d_m12 = m12.m_id " +
            "LEFT JOIN madah m13 ON d.d_m13 = m13.m_id " +
            "LEFT JOIN madah m14 ON d.d_m14 = m14.m_id " +
            "LEFT JOIN madah m15 ON d.d_m15 = m15.m_id " +
            "LEFT JOIN ";


    /**
     * Returns the doa with the given id, or null when no row matches. The inner joins to fasl_doa
     * and fasl drop a doa that belongs to no fasl and give one row per fasl it is in. The loop
     * rebuilds res for each row, so the last row in fd_order wins.
     */
    public static Doa Load(int D_id) {
        Doa res = null;
        SQLiteDatabase db = DatabaseHelper.myDataBase;

        // The subquery groups text rows by d_id and keeps the largest t_page, which is read back
        // as d_pages.
        String query = "SELECT d.d_id, d.d_title, d.d_shortTitke," + selectFieldMadah + " fasl.f_id, " +
                "fasl.f_title, d_Pages, [favorite].[fav_id] FROM doa d " +
                "LEFT JOIN" + selectMadahJoin + " (SELECT [text].[d_id] AS [d_id], Max([text].[t_page]) AS [d_pages]" + "   FROM [text] " + "  GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
                "INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
                "LEFT JOIN  [favorite] ON [favorite].[fav_id] = [d].[d_id] " +
                "where d.d_id=" + D_id +
                " ORDER BY [fasl_doa].[fd_order]";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // Columns are looked up by the aliases from selectFieldMadah; each array is
                // written up to index 14, so G.MAX_MADAH_COUNT has to be at least 15.
                String[] fileNames = new String[G.MAX_MADAH_COUNT];
                fileNames[0] = cursor.getString(cursor.getColumnIndex("d_file1"));
                fileNames[1] = cursor.getString(cursor.getColumnIndex("d_file2"));
                fileNames[2] = cursor.getString(cursor.getColumnIndex("d_file3"));
                fileNames[3] = cursor.getString(cursor.getColumnIndex("d_file4"));
                fileNames[4] = cursor.getString(cursor.getColumnIndex("d_file5"));
                fileNames[5] = cursor.getString(cursor.getColumnIndex("d_file6"));
                fileNames[6] = cursor.getString(cursor.getColumnIndex("d_file7"));
                fileNames[7] = cursor.getString(cursor.getColumnIndex("d_file8"));
                fileNames[8] = cursor.getString(cursor.getColumnIndex("d_file9"));
                fileNames[9] = cursor.getString(cursor.getColumnIndex("d_file10"));
                fileNames[10] = cursor.getString(cursor.getColumnIndex("d_file11"));
                fileNames[11] = cursor.getString(cursor.getColumnIndex("d_file12"));
                fileNames[12] = cursor.getString(cursor.getColumnIndex("d_file13"));
                fileNames[13] = cursor.getString(cursor.getColumnIndex("d_file14"));
                fileNames[14] = cursor.getString(cursor.getColumnIndex("d_file15"));

                String[] titles = new String[G.MAX_MADAH_COUNT];
                titles[0] = cursor.getString(cursor.getColumnIndex("m_title1"));
                titles[1] = cursor.getString(cursor.getColumnIndex("m_title2"));
                titles[2] = cursor.getString(cursor.getColumnIndex("m_title3"));
                titles[3] = cursor.getString(cursor.getColumnIndex("m_title4"));
                titles[4] = cursor.getString(cursor.getColumnIndex("m_title5"));
                titles[5] = cursor.getString(cursor.getColumnIndex("m_title6"));
                titles[6] = cursor.getString(cursor.getColumnIndex("m_title7"));
                titles[7] = cursor.getString(cursor.getColumnIndex("m_title8"));
                titles[8] = cursor.getString(cursor.getColumnIndex("m_title9"));
                titles[9] = cursor.getString(cursor.getColumnIndex("m_title10"));
                titles[10] = cursor.getString(cursor.getColumnIndex("m_title11"));
                titles[11] = cursor.getString(cursor.getColumnIndex("m_title12"));
                titles[12] = cursor.getString(cursor.getColumnIndex("m_title13"));
                titles[13] = cursor.getString(cursor.getColumnIndex("m_title14"));
                titles[14] = cursor.getString(cursor.getColumnIndex("m_title15"));

                int[] M_Ids = new int[G.MAX_MADAH_COUNT];
                M_Ids[0] = cursor.getInt(cursor.getColumnIndex("m_id1"));
                M_Ids[1] = cursor.getInt(cursor.getColumnIndex("m_id2"));
                M_Ids[2] = cursor.getInt(cursor.getColumnIndex("m_id3"));
                M_Ids[3] = cursor.getInt(cursor.getColumnIndex("m_id4"));
                M_Ids[4] = cursor.getInt(cursor.getColumnIndex("m_id5"));
                M_Ids[5] = cursor.getInt(cursor.getColumnIndex("m_id6"));
                M_Ids[6] = cursor.getInt(cursor.getColumnIndex("m_id7"));
                M_Ids[7] = cursor.getInt(cursor.getColumnIndex("m_id8"));
                M_Ids[8] = cursor.getInt(cursor.getColumnIndex("m_id9"));
                M_Ids[9] = cursor.getInt(cursor.getColumnIndex("m_id10"));
                M_Ids[10] = cursor.getInt(cursor.getColumnIndex("m_id11"));
                M_Ids[11] = cursor.getInt(cursor.getColumnIndex("m_id12"));
                M_Ids[12] = cursor.getInt(cursor.getColumnIndex("m_id13"));
                M_Ids[13] = cursor.getInt(cursor.getColumnIndex("m_id14"));
                M_Ids[14] = cursor.getInt(cursor.getColumnIndex("m_id15"));

                SharedPreferences shp = G.preferences ;
                // The stored slot for this doa, e.g. key "R42_Sel" for id 42, defaults to slot 0
                // when it was never set. It is used directly as an index, so it must lie between 0
                // and the array length minus one.
                int defM = shp.getInt("R" + D_id + "_Sel", 0);

                String fName = fileNames[defM];
                String mName = titles[defM];
                int mId = M_Ids[defM];

                // The favorite flag compares fav_id with d_id. The LEFT JOIN fills fav_id only
                // from a favorite row whose fav_id equals this d_id, so equality marks a favorite.
                res = new Doa(cursor.getInt(cursor.getColumnIndex("d_id")),
                        cursor.getString(cursor.getColumnIndex("d_title")),
                        cursor.getString(cursor.getColumnIndex("d_shortTitke")),
                        cursor.getInt(cursor.getColumnIndex("f_id")),
                        cursor.getString(cursor.getColumnIndex("f_title")),
                        M_Ids, titles, fileNames, mId , mName, fName, defM,
                        cursor.getInt(cursor.getColumnIndex("d_pages")),
                        cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("d_id")));

            }
        }
        // Reached on both paths, so the cursor is closed even when no row matched.
        cursor.close();
        return res;
    }

    /**
     * Builds the list for one fasl, or for two special codes: -100 gives only favorites and -1
     * gives every doa, both ordered by f_order and then fd_order. Returns an empty list, not null,
     * when nothing matches.
     */
    public static ArrayList<Doa> getFehrestList(int f_id) {
        ArrayList<Doa> doas = new ArrayList<>();

        String query;

        // Favorites: the WHERE on favorite.fav_id drops rows the LEFT JOIN left unmatched, so it
        // acts as an inner join. f_id and f_title are constant empty strings, so DISTINCT folds
        // the rows a doa in several fasls would produce into one.
        if (f_id == -100) {
             query = "SELECT distinct d.d_id, d.d_title, d.d_shortTitke," + selectFieldMadah + " d.d_file3, '' as f_id, " +
                    "'' as f_title, d_Pages, [favorite].[fav_id] FROM doa d " +
                    "LEFT JOIN" + selectMadahJoin + " (SELECT [text].[d_id] AS [d_id], Max([text].[t_page]) AS [d_pages]"
                    + "   FROM [text] " + "  GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
                    "INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                    "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
                    " LEFT JOIN [favorite] ON [favorite].[fav_id] = [d].[d_id] " +
                    "where d.d_id=favorite.fav_id " +
                    " ORDER BY [fasl].f_order, [fasl_doa].[fd_order]";

        } else if (f_id == -1) {
            // All doas, with the same constant fasl columns and DISTINCT as the favorites branch,
            // so each doa appears once.
            query = "SELECT distinct d.d_id, d.d_title, d.d_shortTitke, " +
                    selectFieldMadah + "  '' as f_id, '' as f_title, d_Pages, [favorite].[fav_id] " +
                    "                FROM doa d " +
                    "LEFT JOIN" + selectMadahJoin + " (SELECT [text].[d_id] AS [d_id], Max([text].[t_page]) AS [d_pages]"
                    + "   FROM [text] " +
                    "  GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
                    "INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                    "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
                    " LEFT JOIN  [favorite] ON [favorite].[fav_id] = [d].[d_id] " +
                    "ORDER BY [fasl].f_order, [fasl_doa].[fd_order]";

        } else {
            // One fasl: filtering on fasl_doa.f_id keeps real fasl columns, and a doa appears once
            // for each fasl_doa row that links it to this fasl.
            query = "SELECT d.d_id, d.d_title, d.d_shortTitke," + selectFieldMadah + " fasl.f_id, " +
                    "fasl.f_title, d_Pages, [favorite].[fav_id] FROM doa d " +
                    "LEFT JOIN" + selectMadahJoin + " (SELECT [text].[d_id] AS [d_id], Max([text].[t_page]) AS [d_pages]" + "   FROM [text] " + "  GROUP BY [text].[d_id]) [Query] ON [Query].[d_id] = [d].[d_id] " +
                    "INNER JOIN [fasl_doa] ON [fasl_doa].[d_id] = [d].[d_id] " +
                    "INNER JOIN [fasl] ON [fasl_doa].[f_id] = [fasl].[f_id] " +
                    " LEFT JOIN  [favorite] ON [favorite].[fav_id] = [d].[d_id] " +
                    "where fasl_doa.f_id=" + f_id +
                    " ORDER BY [fasl].f_order, [fasl_doa].[fd_order]";
        }

        // Every branch feeds the same row mapping below, so each query must select the same
        // aliased columns.
        SQLiteDatabase db = DatabaseHelper.myDataBase;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String[] fileNames = new String[G.MAX_MADAH_COUNT];
                fileNames[0] = cursor.getString(cursor.getColumnIndex("d_file1"));
                fileNames[1] = cursor.getString(cursor.getColumnIndex("d_file2"));
                fileNames[2] = cursor.getString(cursor.getColumnIndex("d_file3"));
                fileNames[3] = cursor.getString(cursor.getColumnIndex("d_file4"));
                fileNames[4] = cursor.getString(cursor.getColumnIndex("d_file5"));
                fileNames[5] = cursor.getString(cursor.getColumnIndex("d_file6"));
                fileNames[6] = cursor.getString(cursor.getColumnIndex("d_file7"));
                fileNames[7] = cursor.getString(cursor.getColumnIndex("d_file8"));
                fileNames[8] = cursor.getString(cursor.getColumnIndex("d_file9"));
                fileNames[9] = cursor.getString(cursor.getColumnIndex("d_file10"));
                fileNames[10] = cursor.getString(cursor.getColumnIndex("d_file11"));
                fileNames[11] = cursor.getString(cursor.getColumnIndex("d_file12"));
                fileNames[12] = cursor.getString(cursor.getColumnIndex("d_file13"));
                fileNames[13] = cursor.getString(cursor.getColumnIndex("d_file14"));
                fileNames[14] = cursor.getString(cursor.getColumnIndex("d_file15"));

                String[] titles = new String[G.MAX_MADAH_COUNT];
                titles[0] = cursor.getString(cursor.getColumnIndex("m_title1"));
                titles[1] = cursor.getString(cursor.getColumnIndex("m_title2"));
                titles[2] = cursor.getString(cursor.getColumnIndex("m_title3"));
                titles[3] = cursor.getString(cursor.getColumnIndex("m_title4"));
                titles[4] = cursor.getString(cursor.getColumnIndex("m_title5"));
                titles[5] = cursor.getString(cursor.getColumnIndex("m_title6"));
                titles[6] = cursor.getString(cursor.getColumnIndex("m_title7"));
                titles[7] = cursor.getString(cursor.getColumnIndex("m_title8"));
                titles[8] = cursor.getString(cursor.getColumnIndex("m_title9"));
                titles[9] = cursor.getString(cursor.getColumnIndex("m_title10"));
                titles[10] = cursor.getString(cursor.getColumnIndex("m_title11"));
                titles[11] = cursor.getString(cursor.getColumnIndex("m_title12"));
                titles[12] = cursor.getString(cursor.getColumnIndex("m_title13"));
                titles[13] = cursor.getString(cursor.getColumnIndex("m_title14"));
                titles[14] = cursor.getString(cursor.getColumnIndex("m_title15"));

                int[] M_Ids = new int[G.MAX_MADAH_COUNT];
                M_Ids[0] = cursor.getInt(cursor.getColumnIndex("m_id1"));
                M_Ids[1] = cursor.getInt(cursor.getColumnIndex("m_id2"));
                M_Ids[2] = cursor.getInt(cursor.getColumnIndex("m_id3"));
                M_Ids[3] = cursor.getInt(cursor.getColumnIndex("m_id4"));
                M_Ids[4] = cursor.getInt(cursor.getColumnIndex("m_id5"));
                M_Ids[5] = cursor.getInt(cursor.getColumnIndex("m_id6"));
                M_Ids[6] = cursor.getInt(cursor.getColumnIndex("m_id7"));
                M_Ids[7] = cursor.getInt(cursor.getColumnIndex("m_id8"));
                M_Ids[8] = cursor.getInt(cursor.getColumnIndex("m_id9"));
                M_Ids[9] = cursor.getInt(cursor.getColumnIndex("m_id10"));
                M_Ids[10] = cursor.getInt(cursor.getColumnIndex("m_id11"));
                M_Ids[11] = cursor.getInt(cursor.getColumnIndex("m_id12"));
                M_Ids[12] = cursor.getInt(cursor.getColumnIndex("m_id13"));
                M_Ids[13] = cursor.getInt(cursor.getColumnIndex("m_id14"));
                M_Ids[14] = cursor.getInt(cursor.getColumnIndex("m_id15"));

                SharedPreferences shp = G.preferences;
                // The slot is restored as in Load, but the key is built from each row's own d_id
                // because the list holds many doas.
                int defM = shp.getInt("R" + cursor.getInt(cursor.getColumnIndex("d_id")) + "_Sel", 0);

                String fName = fileNames[defM];
                String mName = titles[defM];
                int mId = M_Ids[defM];

                Doa doa;

                doa = new Doa(cursor.getInt(cursor.getColumnIndex("d_id")),
                        cursor.getString(cursor.getColumnIndex("d_title")),
                        cursor.getString(cursor.getColumnIndex("d_shortTitke")),
                        cursor.getInt(cursor.getColumnIndex("f_id")),
                        cursor.getString(cursor.getColumnIndex("f_title")),
                        M_Ids, titles, fileNames, mId , mName, fName, defM,
                        cursor.getInt(cursor.getColumnIndex("d_pages")),
                        cursor.getInt(cursor.getColumnIndex("fav_id")) == cursor.getInt(cursor.getColumnIndex("d_id")));
                // Rows are appended in cursor order, so the list keeps the query's ORDER BY.
                doas.add(doa);
            }

        }
        cursor.close();

        return doas;
    }

    /**
     * Returns the t_time<m> value of the text row with the highest t_row for doa D_id that has a
     * value in that column, e.g. column t_time3 when m is 3. Returns -1 when no such row exists.
     */
    public static int getSoundLength(int D_id, int m) {
        int res = -1;

        SQLiteDatabase db = DatabaseHelper.myDataBase;

        String query = "SELECT [text].t_time" + m + " as time FROM [text] " +
                "WHERE [text].t_time" + m + "  IS NOT NULL AND [text].[d_id] = " + D_id +
                " ORDER BY [text].[t_row] DESC LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            res = cursor.getInt(cursor.getColumnIndex("time"));

            // Values from 1 to 60 are raised to 60, so a length of 45 becomes 60 while 0 and 200
            // stay as they are.
            if (res > 0 && res <= 60)
                res = 60;
        }

        cursor.close();

        return res;
    }

    /**
     * Returns the doa's d_size<m> value divided by 1024 and passed to Utills.round with 1, as
     * text. Returns an empty string when the column is null or the id has no row.
     */
    public static String getFileSize(int D_id, int m) {
        String res = "";

        SQLiteDatabase db = DatabaseHelper.myDataBase;

        String query = "SELECT [doa].d_size" + m + " as size FROM [doa] " +
                "WHERE [doa].d_size" + m + "  IS NOT NULL AND [doa].[d_id] = " + D_id;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Read as an int, then widened to double so the division by 1024 keeps its fraction:
            // 1536 gives 1.5 and 5120 gives 5.0 before rounding.
            double size_k = cursor.getInt(cursor.getColumnIndex("size"));
            res = String.valueOf(Utills.round(size_k / 1024, 1));
        }

        cursor.close();

        return res;
    }

    /**
     * Lists the mp3 file names that the doa table expects but audiosList does not contain. A D_id
     * of -1 covers every doa, otherwise only that one. An m of -1 takes every file slot, otherwise
     * only slots whose d_m column equals m.
     */
    public static ArrayList<String> getNotExistFileList(ArrayList<String> audiosList , int D_id , int m){
        ArrayList<String> notExistfileList = new ArrayList<>();
        String filter = "";

        // Appended after the outer query's WHERE condition, so it needs its leading " and".
        if(D_id != -1)
            filter =  " and d_id=" + D_id;


        String query = "" ;
                if (m == -1){
                    // UNION merges the fifteen file columns into one (d_id, file) list and drops
                    // repeated pairs; the same file under two different d_id values still appears
                    // twice. Null files fail file<>'' just as empty ones do.
                    query +=  "Select  file from (                                          Select  d_id, d_file1 as file from doa                            union                                                     Select  d_id, d_file2 from doa                            union                                                     Select  d_id, d_file3 from doa                            union                                                     Select  d_id, d_file4 from doa                            union                                                     Select  d_id, d_file5 from doa                            union                                                     Select  d_id, d_file6 from doa                            union                                                     Select  d_id, d_file7 from doa                            union                                                     Select  d_id, d_file8 from doa                            union                                                     Select  d_id, d_file9 from doa                            union                                                     Select  d_id, d_file10 from doa                            union                                                     Select  d_id, d_file11 from doa                            union                                                     Select  d_id, d_file12 from doa                            union                                                     Select  d_id, d_file13 from doa                            union                                                     Select  d_id, d_file14 from doa                            union                                                     Select  d_id, d_file15 from doa) as s                      where file<>''                                            " + filter +  " order by d_id                                             " ;

                }else {

                    // Each slot k keeps its file only where d_mk equals m, so a madah id finds its
                    // files in whichever slot it sits.
                    query +=  "Select  file from (                                           Select  d_id, d_file1 as file from doa           where  d_m1=" + m + " union                                                      Select  d_id, d_file2 from doa                           where  d_m2=" + m + " union                                                      Select  d_id, d_file3 from doa                            where  d_m3=" + m + " union                                                      Select  d_id, d_file4 from doa                            where  d_m4=" + m + " union                                                      Select  d_id, d_file5 from doa                            where  d_m5=" + m + " union                                                      Select  d_id, d_file6 from doa                            where  d_m6=" + m + " union                                                      Select  d_id, d_file7 from doa                            where  d_m7=" + m + " union                                                      Select  d_id, d_file8 from doa                            where  d_m8=" + m + " union                                                      Select  d_id, d_file9 from doa                            where  d_m9=" + m + " union                                                      Select  d_id, d_file10 from doa                           where  d_m10=" + m + " union                                                      Select  d_id, d_file11 from doa                           where  d_m11=" + m + " union                                                      Select  d_id, d_file12 from doa                           where  d_m12=" + m + " union                                                      Select  d_id, d_file13 from doa                           where  d_m13=" + m + " union                                                      Select  d_id, d_file14 from doa                           where  d_m14=" + m + " union                                                      Select  d_id, d_file15 from doa                           where  d_m15=" + m + " ) as s                       where file<>''                                            " + filter + " order by d_id                                             " ;
                }


        SQLiteDatabase db = DatabaseHelper.myDataBase;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // Stored names carry no extension; ".mp3" is added before the comparison, so
                // audiosList must hold names in the same form.
                String fileName = cursor.getString(0) + ".mp3";

                // contains compares with String.equals, so the match is exact and case-sensitive.
                if (!audiosList.contains(fileName) ) {
                    notExistfileList.add(fileName);
                }
            }
        }

        cursor.close();

        return notExistfileList;
    }


    /**
     * Writes the favorite row without touching any loaded Doa, so objects already built keep their
     * favorite value until reloaded. OR REPLACE turns a conflicting insert into a replacement
     * instead of an error.
     */
    public static void addFavorite(int D_id){
        SQLiteDatabase db = DatabaseHelper.myDataBase;
        db.execSQL("INSERT or replace INTO Favorite (fav_id) VALUES(" + D_id + ")");
    }

    /**
     * Deleting an id that is not a favorite affects no rows and raises no error.
     */
    public static void clearFavorite(int D_id){
        SQLiteDatabase db = DatabaseHelper.myDataBase;
        db.execSQL("Delete from Favorite where fav_id = " + D_id);
    }

    /**
     * Persists slot M for doa D_id under the key that Load and getFehrestList read. apply updates
     * the in-memory preferences at once and writes to disk in the background, so a following load
     * sees the new slot.
     */
    public static void ChangeActiveMadah(int M , int D_id){
        SharedPreferences.Editor sharedPrefEditor = G.preferences.edit();
        sharedPrefEditor.putInt("R" + D_id + "_Sel", M);
        sharedPrefEditor.apply();
    }

    /**
     * Persists the slot as the static form does, then moves the current* fields to slot M; M must
     * be a valid index into all three arrays.
     */
    public void ChangeActiveMadah(int M){

        SharedPreferences.Editor sharedPrefEditor = G.preferences.edit();
        sharedPrefEditor.putInt("R" + id + "_Sel", M);
        sharedPrefEditor.apply();

        selectedMadah = M;
        currentFileName = fileNames[M];
        currentMadahId = madahId[M];
        currentMadahName = madahNames[M];
    }

    /**
     * Unlike the static form, keeps this object's flag and the favorite table in step.
     */
    public void addFavorite(){

        favorite = true;

        SQLiteDatabase db = DatabaseHelper.myDataBase;
        db.execSQL("INSERT or replace INTO Favorite (fav_id) VALUES(" + id + ")");
    }

    /**
     * Clears this object's flag and deletes the favorite row for its id, reversing addFavorite.
     */
    public void clearFavorite(){

        favorite = false;

        SQLiteDatabase db = DatabaseHelper.myDataBase;
        db.execSQL("Delete from Favorite where fav_id = " + id);
    }

    /**
     * Points the current* fields at another slot for this object only. selectedMadah and the
     * stored preference stay unchanged, so a later load returns to the saved slot.
     */
    public void setCurrent(int index){
        currentFileName = fileNames[index];
        currentMadahId = madahId[index];
        currentMadahName = madahNames[index];
    }
}
