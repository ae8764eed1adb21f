/*
 * Keeps a SQLite table of phrase pairs, where each row holds an autoincrement id, a
 * foreign-language text and its Korean counterpart. The first time the database is opened,
 * onCreate builds the table and seeds it from the two parallel arrays. The other methods insert,
 * update, list and delete rows, and each one opens the database itself through the helper.
 */
package com.priralio.smart002v;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhraseOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "phrase.db";
    private static final int VERSION = 1;
    private static final String TABLE = "phrase";
    private static final String ID = "id";
    private static final String FOREIGN = "foreign_phrase";
    private static final String KOREAN = "korean_phrase";

    /**
     * Seed texts: entry i here is paired with entry i of korean, so both arrays must keep the same
     * order and length.
     */
    static final String[] foreign = {
            "Hi, It's me OO. How are you doing ?",
            "Long time since we have made contacts.",
            "Had a good sleep? Have a wonderful day !",
            "Are you doing fine?  Always take care",
            "My heart is always beside you",
            "I'm always thinking of you",
            "How's your business(study) ?",
            "Get some rest ~~",
            "When do want me to call you ?",
            "We are all missing you",
            "Keep in touch !",
            "Good night! Have a good dream !",
            "How are feeling today ?",
            "Nothing much !",
            "Please give my regards to your family."
    };

    static final String[] korean = {
            "안녕! 나 OO이야~ 잘 지내고 있어(요) ?",
            "오랜만에 연락하는구나(오랜만에 연락드립니다)",
            "잘 잤어요?  오늘도 멋진 하루 보내세요~ ",
            "잘 지내고 있는거지? 항상 건강조심하고",
            "내 마음은 항상 당신 곁에 있습니다.",
            "항상 네 생각하고 있어",
            "일(공부는)은 잘되가니 ?",
            "좀 쉬어 ~~",
            "언제 전화할까 ?",
            "모두 당신을 그리워하고 있어요",
            "계속 연락하면서 살자",
            "잘 자~ 좋은 꿈 꾸고",
            "오늘 기분은 좀 어때 ?",
            "별일 없어",
            "가족에게 제 안부좀 전해주세요~"
    };

    public PhraseOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are created in the order id, foreign, korean, and code that reads the select-all
        // cursor by position (0, 1, 2) relies on this order.
        String sql = String.format("create table %s (%s integer primary key autoincrement, "
                        + "%s text, %s text);",
                TABLE, ID, FOREIGN, KOREAN);

        db.execSQL(sql);

        // The loop is bounded by foreign.length, so korean must hold at least as many entries;
        // with the 15 pairs on a fresh table the seeded ids run from 1 to 15.
        for (int i = 0; i < foreign.length; i++) {
            ContentValues values = new ContentValues();
            values.put(FOREIGN, foreign[i]);
            values.put(KOREAN, korean[i]);
            db.insert(TABLE, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPhrase(String foreign, String korean) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FOREIGN, foreign);
        values.put(KOREAN, korean);
        db.insert(TABLE, null, values);
    }

    public void updatePhrase(int id, String foreign, String korean) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id is written back with its own value, so the row keeps its key and in effect only
        // the two texts change.
        values.put(ID, id);
        values.put(FOREIGN, foreign);
        values.put(KOREAN, korean);
        // The where clause is formatted from an int, so id 7 gives "id = 7"; an id that matches no
        // row updates nothing.
        db.update(TABLE, values, String.format("%s = %d", ID, id), null);
    }

    public Cursor getPhraseCursor() {
        SQLiteDatabase db = getReadableDatabase();
        // Returns every row with all three columns; the caller owns the cursor and must close it.
        return db.rawQuery("select * from " + TABLE, null);
    }

    public void deletePhrase(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes at most the one row with this key, and AUTOINCREMENT keeps SQLite from handing
        // that id out again.
        db.delete(TABLE, String.format("%s = %d", ID, id), null);
    }
}
