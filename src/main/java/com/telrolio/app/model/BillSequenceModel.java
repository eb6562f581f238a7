/*
 * Stores the POS bill counters in a one-row SQLite table and turns them into bill ids. Every save
 * method reads the current row through getBillSequence, then calls onCreate to drop and recreate
 * the table, then inserts a single new row, so after any save the table holds at most one row.
 * updateBillSequenceToLocal instead edits the row in place by id. saveBillSequenceToLocal and
 * saveGCBillSequenceToLocal each advance one counter only when the new value is higher, and carry
 * the other counter over from the stored row. The generate methods read the stored counter, add
 * one and format it into a six-digit number after a year and POS prefix, without writing anything
 * back.
 */
package com.telrolio.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

/**
 * One SQLiteOpenHelper both owns the schema and runs every query, opening the database lazily
 * through getReadableDatabase and getWritableDatabase.
 */
public class BillSequenceModel extends SQLiteOpenHelper {

    /**
     * Table and column names used to build every SQL string and ContentValues key below. Changing
     * one renames it in the schema and in all queries, but an existing table keeps its old columns
     * until onCreate runs again, which happens on the next save.
     */
    private String TABLE_NAME = "bill_sequence";
    private String COLUMN_ID = "id";
    private String COLUMN_BILL_SEQUENCE = "bill_sequence";
    private String COLUMN_GIFTCARD_BILL_SEQUENCE = "giftcard_bill_sequence";
    private String COLUMN_POS_ID = "pos_id";
    private String COLUMN_SUFFIX_INDEX = "suffix_index";
    private String COLUMN_IS_COMPLETED = "is_completed";
    private String COLUMN_SYNC = "is_sync";

    /**
     * Uses the database file "LLDTEKDB" at version 1 with the default cursor factory; the file is
     * only opened or created when a get...Database call is first made.
     */
    public BillSequenceModel(Context context) {
        super(context, "LLDTEKDB", null, 1);
    }

    /**
     * The save methods also call this directly, not only SQLiteOpenHelper on first open. The DROP
     * makes each call a reset that throws away the stored row, instead of failing on an existing
     * table.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("LLDTEK","BillSequenceModel->onCreate");

        String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
        sqLiteDatabase.execSQL(DROP_TABLE_SQL);
        String CREATE_VCR_TABLE =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY,"
                        + COLUMN_BILL_SEQUENCE + " INTEGER,"
                        + COLUMN_GIFTCARD_BILL_SEQUENCE + " INTEGER,"
                        + COLUMN_POS_ID + " INTEGER,"
                        + COLUMN_SUFFIX_INDEX + " TEXT,"
                        + COLUMN_IS_COMPLETED + " INTEGER,"
                        + COLUMN_SYNC + " INTEGER)";
        sqLiteDatabase.execSQL(CREATE_VCR_TABLE);
    }

    /**
     * Any version change discards the stored counters, because the table is dropped and rebuilt
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        String FB_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        sqLiteDatabase.execSQL(FB_TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Looks the table up in sqlite_master. updateBillSequenceToLocal relies on this because,
     * unlike the save methods, it must not reset the table. An absent table gives a count of 0, so
     * the result is false.
     */
    public boolean isTableExists(){
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'";
        SQLiteDatabase SDB = getReadableDatabase();
        Cursor mCur = SDB.rawQuery(sql, null);
        if (mCur != null) {
            boolean exists = mCur.getCount() > 0;
            mCur.close();
            return exists;
        }
        return false;
    }

    /**
     * Reads only the first row. With no rows it returns a new BillSequence with nothing set from
     * the database; callers treat that as "nothing stored" through their null checks on its
     * getters.
     */
    private BillSequence getBillSequence() {
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        BillSequence billSequence = new BillSequence();

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                billSequence.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                billSequence.setBillSequence(cursor.getLong(cursor.getColumnIndex(COLUMN_BILL_SEQUENCE)));
                billSequence.setGiftcardBillSequence(cursor.getLong(cursor.getColumnIndex(COLUMN_GIFTCARD_BILL_SEQUENCE)));
                billSequence.setPosId(cursor.getLong(cursor.getColumnIndex(COLUMN_POS_ID)));
                billSequence.setSuffixIndex(cursor.getString(cursor.getColumnIndex(COLUMN_SUFFIX_INDEX)));
                // Flags are stored as 0/1 integers, and any value other than 1 reads back as
                // false.
                billSequence.setCompleted( cursor.getInt(cursor.getColumnIndex(COLUMN_IS_COMPLETED)) == 1 ? Boolean.TRUE:Boolean.FALSE );
                billSequence.setSync( cursor.getInt(cursor.getColumnIndex(COLUMN_SYNC)) == 1 ? Boolean.TRUE:Boolean.FALSE );
            }
        }
        cursor.close();
        return billSequence;
    }

    /**
     * Writes both counters from the argument without comparing them to the stored ones, so it can
     * also move them backwards. The stored row's id, if any, is reused so the row keeps its key
     * across the drop and recreate.
     */
    public void saveBillSequenceAndGCBillSequenceToLocal(BillSequence billSequence) {

        // Must run before onCreate below, which empties the table.
        BillSequence oldBillSequence = getBillSequence();

        SQLiteDatabase sqLiteDatabaseWrite = this.getWritableDatabase();
        // Drop and recreate, so the insert below becomes the only row.
        onCreate(sqLiteDatabaseWrite);
        Log.d("LLDTEK","BillSequenceModel->saveBillSequenceAndGCBillSequenceToLocal data ="+billSequence.toString());
        try{
            ContentValues values = new ContentValues();
            if( oldBillSequence.getId() != null)
                values.put(COLUMN_ID,oldBillSequence.getId());
            values.put(COLUMN_BILL_SEQUENCE,billSequence.getBillSequence());
            values.put(COLUMN_GIFTCARD_BILL_SEQUENCE,billSequence.getGiftcardBillSequence());
            values.put(COLUMN_POS_ID,billSequence.getPosId());
            values.put(COLUMN_SUFFIX_INDEX,billSequence.getSuffixIndex());
            // A null flag maps to 0, the same as false.
            values.put(COLUMN_IS_COMPLETED,billSequence.getCompleted() == Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_SYNC, billSequence.getSync() == Boolean.TRUE ? 1 :0);
            // insert returns the new row id, or -1 if the insert fails, and that value is copied
            // onto the argument.
            long id = sqLiteDatabaseWrite.insert(TABLE_NAME, null, values);
            Log.v("LLDTEK","BillSequenceModel->saveBillSequenceToLocal ID =:"+id);
            billSequence.setId(id);
        }catch (Exception e){
            Log.e("LLDTEK","BillSequenceModel->saveBillSequenceToLocal ERROR :"+e.getMessage());
        }
    }

    /**
     * Advances the regular bill counter only. Example: the stored row has bill 10 and gift card 5.
     * Saving bill 11 leaves one row with bill 11 and gift card 5, while saving 10 or 9 returns
     * without writing.
     */
    public void saveBillSequenceToLocal(BillSequence billSequence) {

        BillSequence oldBillSequence = getBillSequence();
        if (oldBillSequence != null && oldBillSequence.getBillSequence() != null && billSequence.getBillSequence() <= oldBillSequence.getBillSequence()){
            return;
        }
        // The gift card counter is carried over from the stored row, or set to 0 when none is
        // stored.
        Long giftcardBillSequence = 0l;
        if (oldBillSequence != null && oldBillSequence.getGiftcardBillSequence() != null){
            giftcardBillSequence = oldBillSequence.getGiftcardBillSequence();
        }

        SQLiteDatabase sqLiteDatabaseWrite = this.getWritableDatabase();
        onCreate(sqLiteDatabaseWrite);
        Log.d("LLDTEK","BillSequenceModel->saveBillSequenceToLocal data ="+billSequence.toString());
        try{
            ContentValues values = new ContentValues();
            if( oldBillSequence.getId() != null)
                values.put(COLUMN_ID,billSequence.getId());
            values.put(COLUMN_BILL_SEQUENCE,billSequence.getBillSequence());
            values.put(COLUMN_GIFTCARD_BILL_SEQUENCE,giftcardBillSequence);
            values.put(COLUMN_POS_ID,billSequence.getPosId());
            values.put(COLUMN_SUFFIX_INDEX,billSequence.getSuffixIndex());
            values.put(COLUMN_IS_COMPLETED,billSequence.getCompleted() == Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_SYNC, billSequence.getSync() == Boolean.TRUE ? 1 :0);
            long id = sqLiteDatabaseWrite.insert(TABLE_NAME, null, values);
            Log.v("LLDTEK","BillSequenceModel->saveBillSequenceToLocal ID =:"+id);
            billSequence.setId(id);
        }catch (Exception e){
            Log.e("LLDTEK","BillSequenceModel->saveBillSequenceToLocal ERROR :"+e.getMessage());
        }
    }

    /**
     * Gift card counterpart of saveBillSequenceToLocal. It writes only when the new gift card
     * value is higher than the stored one, and keeps the stored bill counter, or 0 if none is
     * stored.
     */
    public void saveGCBillSequenceToLocal(BillSequence billSequence) {

        BillSequence oldBillSequence = getBillSequence();
        if (oldBillSequence != null && oldBillSequence.getGiftcardBillSequence() != null && billSequence.getGiftcardBillSequence() <= oldBillSequence.getGiftcardBillSequence()){
            return;
        }
        // The bill counter is carried over from the stored row, or set to 0 when none is stored.
        Long billSequenceNeedSave = 0l;
        if (oldBillSequence != null && oldBillSequence.getBillSequence() != null){
            billSequenceNeedSave = oldBillSequence.getBillSequence();
        }

        SQLiteDatabase sqLiteDatabaseWrite = this.getWritableDatabase();
        onCreate(sqLiteDatabaseWrite);
        Log.d("LLDTEK","BillSequenceModel->saveBillSequenceToLocal data ="+billSequence.toString());
        try{
            ContentValues values = new ContentValues();
            if( oldBillSequence.getId() != null)
                values.put(COLUMN_ID,billSequence.getId());
            values.put(COLUMN_BILL_SEQUENCE,billSequenceNeedSave);
            values.put(COLUMN_GIFTCARD_BILL_SEQUENCE,billSequence.getGiftcardBillSequence());
            values.put(COLUMN_POS_ID,billSequence.getPosId());
            values.put(COLUMN_SUFFIX_INDEX,billSequence.getSuffixIndex());
            values.put(COLUMN_IS_COMPLETED,billSequence.getCompleted() == Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_SYNC, billSequence.getSync() == Boolean.TRUE ? 1 :0);
            long id = sqLiteDatabaseWrite.insert(TABLE_NAME, null, values);
            Log.v("LLDTEK","BillSequenceModel->saveGCBillSequenceToLocal ID =:"+id);
            billSequence.setId(id);
        }catch (Exception e){
            Log.e("LLDTEK","BillSequenceModel->saveGCBillSequenceToLocal ERROR :"+e.getMessage());
        }
    }

    /**
     * Edits the row whose id matches the argument in place instead of dropping the table, so the
     * table is created only when missing. Nothing here stops a counter from being lowered. The
     * argument is returned as given.
     */
    public BillSequence updateBillSequenceToLocal(BillSequence billSequence) {
        SQLiteDatabase sqLiteDatabaseWrite = this.getWritableDatabase();
        if (!isTableExists())
            onCreate(sqLiteDatabaseWrite);
        Log.d("LLDTEK","BillSequenceModel=>updateBillSequenceToLocal data ="+billSequence.toString());
        // A null id makes toString throw inside this try, so the call is only logged and no row
        // changes.
        try{
            ContentValues values = new ContentValues();
            values.put(COLUMN_BILL_SEQUENCE,billSequence.getBillSequence());
            values.put(COLUMN_GIFTCARD_BILL_SEQUENCE,billSequence.getGiftcardBillSequence());
            values.put(COLUMN_POS_ID,billSequence.getPosId());
            values.put(COLUMN_SUFFIX_INDEX,billSequence.getSuffixIndex());
            values.put(COLUMN_IS_COMPLETED,billSequence.getCompleted() == Boolean.TRUE ? 1 : 0);
            values.put(COLUMN_SYNC, billSequence.getSync() == Boolean.TRUE ? 1 :0);
            // update returns the number of rows changed; the object's id is left as it is.
            long id = sqLiteDatabaseWrite.update(TABLE_NAME,values, COLUMN_ID + "=" +billSequence.getId().toString(), null);
            Log.v("LLDTEK","BillSequenceModel->updateBillSequenceToLocal ID =:"+id);
        }catch (Exception e){
            Log.e("LLDTEK","BillSequenceModel->updateBillSequenceToLocal ERROR :"+e.getMessage());
        }
        return billSequence;
    }

    /**
     * Builds the next regular bill id from the stored counter without saving it, so repeated calls
     * return the same id until a save method stores the new counter. Returns an empty string when
     * no counter is stored.
     */
    public String generateBillIdForPos(String posId){
        BillSequence billSequence = getBillSequence();
        Long currentSequence = billSequence.getBillSequence();

        if (currentSequence == null) return "";

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        // The next number is the stored value plus one, e.g. 41 gives "42".
        String billNO = String.valueOf(currentSequence+1);


        // The builder starts with one zero and the loop adds rangetNo - 1 more, giving rangetNo
        // zeros in total. For "42" the length is 2 and rangetNo is 4, so billNO becomes "000042".
        // A six-digit number gets no padding.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("0");
        //要求订单号永远是6位
        int strLen = billNO.length();
        if (strLen <= 6){
            int rangetNo = 6 - strLen;
            if (rangetNo > 0){
                for (int i = 1; i < rangetNo; i++) {
                    stringBuilder.append("0");
                }
                billNO = stringBuilder + billNO;
            }
        } else {
            // more than 6 digits: no bill number
            billNO = null;
        }


        // The id is the two-digit year, a literal 9, the POS id as given, then the six-digit
        // number; with POS id "3" and counter 41 everything after the year is "93000042".
        String billId = String.valueOf(year).substring(2,4) + "9" + String.valueOf(posId) + billNO;
        return billId;
    }

    /**
     * Same format rules as generateBillIdForPos, but for the gift card counter. A missing counter
     * counts as 0, so the first id ends in "000001". The id starts with "GC", then the two-digit
     * year and POS id, with no 9.
     */
    public String generateGiftcardBillForPos(String posId){
        BillSequence billSequence = getBillSequence();
        Long currentSequence = billSequence.getGiftcardBillSequence();
        if (currentSequence == null) {
            currentSequence = 0L;
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        String billNO = String.valueOf(currentSequence+1);


        // The zeros are added by string concatenation but counted the same way: counter 0 gives
        // "1", five zeros are added, and the result is "000001".
        String zero = "0";
        //要求订单号永远是6位
        int strLen = billNO.length();
        if (strLen <= 6){
            int rangetNo = 6 - strLen;
            if (rangetNo > 0){
                for (int i = 1; i < rangetNo; i++) {
                    zero = zero + "0";
                }
                billNO = zero + billNO;
            }
        } else {
            // more than 6 digits: no bill number
            billNO = null;
        }


        String billId = "GC" + String.valueOf(year).substring(2,4) + String.valueOf(posId) + billNO;
        return billId;
    }

    /**
     * Deletes all rows but keeps the table. Later reads then return an empty BillSequence, and
     * updateBillSequenceToLocal finds no row to change.
     */
    public void truncateTable() {
        SQLiteDatabase sqLiteDatabaseWrite = this.getWritableDatabase();
        sqLiteDatabaseWrite.delete(TABLE_NAME,null,null);
    }

    /**
     * Builds a short prefix for ticket search: the two-digit year, a literal 0, then the POS id
     * and padded counter, cut to the first 7 characters. A missing counter counts as 1, so the
     * number part is "000002". With POS id "12" the full string is the year followed by
     * "012000002", and the prefix keeps the year followed by "01200".
     */
    public String generateBillNoPrefixForSearchTicket(String posId){
        BillSequence billSequence = getBillSequence();
        Long currentSequence = billSequence.getBillSequence();
        if (currentSequence == null) {
            currentSequence = 1L;
        }

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        String billNO = String.valueOf(currentSequence+1);


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("0");
        //要求订单号永远是6位
        int strLen = billNO.length();
        if (strLen <= 6){
            int rangetNo = 6 - strLen;
            if (rangetNo > 0){
                for (int i = 1; i < rangetNo; i++) {
                    stringBuilder.append("0");
                }
                billNO = stringBuilder + billNO;
            }
        } else {
            // more than 6 digits: no bill number
            billNO = null;
        }


        String billId = String.valueOf(year).substring(2,4) + "0" + String.valueOf(posId) + billNO;
        return billId.substring(0,7);
    }
}
