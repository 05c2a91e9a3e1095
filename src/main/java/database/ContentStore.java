/*
 * Reads the bundled content database that AssetDbHelper provides. The constructor opens it
 * immediately, which may copy the asset file first. Each query method builds SQL text, walks the
 * cursor from the first row, maps each row to a model object and closes the cursor. Several
 * methods pick localized columns by appending the lang suffix to a base column name. close must be
 * called when the store is no longer needed.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model.CodeName;
import app.model.MenuItem2;
import app.model.MotivationItem;
import app.model.ResourceItem;
import model.SickDetail;
import app.model.ToggleOption;

public class ContentStore {
    private SQLiteDatabase database;
    private AssetDbHelper dbHelper;

    public ContentStore(Context context) {
        this.dbHelper = new AssetDbHelper(context);
        // The first open here may copy the bundled file from the assets.
        this.database = this.dbHelper.openDatabase();
    }

    private Cursor runQuery(String query) {
        return this.database.rawQuery(query, null);
    }

    private int columnIndexOf(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    public void close() {
        this.database.close();
        this.dbHelper.close();
    }

    /**
     * Column names are formed from lang. For example, lang "en" selects title_en, text_en and
     * author_en from the given table, plus the shared image column.
     */
    public List getTextItems(String table, String lang) {
        List result = new ArrayList();
        String title = "title_" + lang;
        String text = "text_" + lang;
        String author = "author_" + lang;
        Cursor c = runQuery("SELECT " + title + ',' + text + ',' + author + ",image FROM " + table);
        // moveToFirst returns false for an empty table, and an empty list is returned.
        if (c.moveToFirst()) {
            int indexTitle = columnIndexOf(c, title);
            int indexText = columnIndexOf(c, text);
            int indexAuthor = columnIndexOf(c, author);
            int indexImage = columnIndexOf(c, "image");
            do {
                String s = c.getString(indexText);
                // Rows with empty text are skipped, so the result can be shorter than the row
                // count.
                if (!s.isEmpty()) {
                    // Only the citats table gets its text wrapped in double quotes.
                    if (table.equals("citats")) {
                        s = "\"" + s + "\"";
                    }
                    // Every item is built with the constant 1 as its first argument.
                    result.add(new MotivationItem(1, c.getString(indexTitle), s, c.getString(indexAuthor), c.getString(indexImage)));
                }
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public List getLibraries() {
        List result = new ArrayList();
        // license_title keeps the license name only for license id 2 and is an empty string
        // otherwise. The inner join drops libraries with no matching license row. Rows are sorted
        // by license id, then by title.
        Cursor c = runQuery("select libs.title, libs.copyrighter, libs.year, libs.link, CASE WHEN libs.license == 2 THEN license.title ELSE '' END AS license_title, license.text as license_text from libs inner join license on libs.license = license.id order by libs.license, libs.title");
        if (c.moveToFirst()) {
            int indexTitle = columnIndexOf(c, "title");
            int indexCopyrighter = columnIndexOf(c, "copyrighter");
            int indexYear = columnIndexOf(c, "year");
            int indexLink = columnIndexOf(c, "link");
            int indexLicenseTitle = columnIndexOf(c, "license_title");
            int indexLicenseText = columnIndexOf(c, "license_text");
            do {
                // Every item is built with the constant 0 as its first argument.
                result.add(new ResourceItem(0, c.getString(indexTitle), c.getString(indexCopyrighter), c.getString(indexYear), c.getString(indexLink), c.getString(indexLicenseTitle), c.getString(indexLicenseText)));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public List getHelpItems(String lang) {
        List result = new ArrayList();
        // Selects all columns, and only the question and answer columns for lang are read from
        // each row.
        Cursor c = runQuery("select * from help");
        if (c.moveToFirst()) {
            int indexQuestion = columnIndexOf(c, "question_" + lang);
            int indexAnswer = columnIndexOf(c, "answer_" + lang);
            do {
                result.add(new ToggleOption(c.getString(indexQuestion), c.getString(indexAnswer)));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * If no row matches, the returned SickDetail carries sickId with four empty strings. If
     * several rows match, the last one read wins.
     */
    public SickDetail getSickDetail(String sickId, String lang) {
        String gid = "";
        String name = "";
        String text = "";
        String tags = "";
        String title = "title_" + lang;
        String t_text = "text_" + lang;
        // sickId is inserted into the SQL text exactly as given.
        Cursor c = runQuery("SELECT sick_group_id," + title + ',' + t_text + ",tag FROM sicks" + " where id = " + sickId);
        if (c.moveToFirst()) {
            int indexGroupId = columnIndexOf(c, "sick_group_id");
            int indexTitle = columnIndexOf(c, title);
            int indexText = columnIndexOf(c, t_text);
            int indexTag = columnIndexOf(c, "tag");
            do {
                gid = c.getString(indexGroupId);
                name = c.getString(indexTitle);
                text = c.getString(indexText);
                tags = c.getString(indexTag);
            } while (c.moveToNext());
        }
        c.close();
        return new SickDetail(sickId, gid, name, text, tags);
    }

    public List getSickGroups(String lang) {
        List result = new ArrayList();
        String title = "title_" + lang;
        // Returns every group in table order, because there is no ORDER BY.
        Cursor c = runQuery("SELECT id," + title + " FROM sick_groups");
        if (c.moveToFirst()) {
            int indexId = columnIndexOf(c, "id");
            int indexTitle = columnIndexOf(c, title);
            do {
                result.add(new CodeName(c.getInt(indexId), c.getString(indexTitle)));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public List getSicksByGroup(int gid, String lang) {
        List result = new ArrayList();
        String title = "title_" + lang;
        // The list is ordered by the localized title column, so the order changes with lang.
        Cursor c = runQuery("SELECT id," + title + " FROM sicks" + " where sick_group_id = " + gid + " order by " + title);
        if (c.moveToFirst()) {
            int indexId = columnIndexOf(c, "id");
            int indexTitle = columnIndexOf(c, title);
            do {
                // Each entry is built as MenuItem2(1, id, title, 0). Only the id and title come
                // from the row.
                result.add(new MenuItem2(1, c.getInt(indexId), c.getString(indexTitle), 0));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }
}
