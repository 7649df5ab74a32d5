/*
 * One class serves several roles, picked by the constructor. kind records the role and target
 * holds the backing object. The roles are a growable char buffer (kind 7), a list of AngleRange
 * entries for gesture builders, a map of soft-referenced cache values (kind 4), a Cursor reader
 * (kind 5) and a SQLiteStatement binder (kind 6). index is reused in each role: as buffer length,
 * default range index, cache put counter, cursor column or bind position. Calling one role's
 * method on a store of another role fails on the cast.
 */
package app.gesture;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import app.http.FileUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MultiStore
{
    //フィールド
    public int kind;
    public Object target;
    public int index;

    //コンストラクタ[イニシャライザ]
    public MultiStore(int capacity)
    {
        kind = 7;

        // Zero capacity is allowed. For example, appending "abc" then grows the buffer to max(0,
        // 3) = 3.
        if (capacity < 0)
        {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        target = new char[capacity];
    }




    /**
     * The byte parameter only separates this overload from MultiStore(int); its value is never
     * read.
     */
    public MultiStore(int kind, byte null2) {
        this.kind = kind;
        switch(kind)
        {
            case 4:
                target = new HashMap();
                index = 0;
                break;
            default:
                // -1 means no default range was chosen, so PagingGesture.buildPages falls back to
                // the last range.
                index = -1;
                target = new ArrayList();
                break;
        }
    }
    /**
     * Degrees are normalized into [0, 2π) radians. Kind 1 makes the arc a wildcard, unlike the
     * kind 0 used by addLeftRange.
     */
    public void addRightRange(double start, double end) {
        ((ArrayList)target).add(new ArcRange(PagingGesture.toRadians(start), PagingGesture.toRadians(end), 1));
    }

    public void addLeftRange(double start, double end) {
        ((ArrayList)target).add(new ArcRange(PagingGesture.toRadians(start), PagingGesture.toRadians(end), 0));
    }

    //最後に追加した範囲に開始角と終了角を設定する
    public void setLastRange(double start, double end) {
        // Throws if no range has been added. It sets the inherited start and end fields, not the
        // start2 and end2 that ArcRange.matches reads.
        final ArrayList list = (ArrayList)target;
        final AngleRange range = (AngleRange)list.get(list.size() - 1);
        final double startRadians = PagingGesture.toRadians(start);
        final double endRadians = PagingGesture.toRadians(end);
        range.start = startRadians;
        range.end = endRadians;
        range.pending = false;
    }



    /**
     * Reading starts at column 0 of whichever row the cursor is on.
     */
    public MultiStore(Cursor cursor) {
        kind = 5;
        index = 0;
        target = cursor;
    }

    /**
     * index++ is evaluated before the call, so the column advances even when the read throws;
     * later reads stay on their own columns. A failed read yields null. Any nonzero value counts
     * as true.
     */
    public Boolean readBoolean() {
        try
        {
            return ((Cursor)target).getLong(index++) != 0;
        }
        catch (Exception e) {}
        return null;
    }

    public Integer readInt() {
        try
        {
            return ((Cursor)target).getInt(index++);
        }
        catch (Exception e) {}
        return null;
    }

    public Long readLong() {
        try
        {
            return ((Cursor)target).getLong(index++);
        }
        catch (Exception e) {}
        return null;
    }

    public String readString() {
        try
        {
            return ((Cursor)target).getString(index++);
        }
        catch (Exception e) {}
        return null;
    }

    /**
     * Call this before the first read, since a fresh cursor sits before its first row. It also
     * rewinds the column to 0 for the new row.
     */
    public boolean moveToNextRow() {
        index = 0;
        return ((Cursor)target).moveToNext();
    }

    /**
     * target becomes null, so any later read or move throws NullPointerException.
     */
    public void closeCursor() {
        ((Cursor)target).close();
        target = null;
    }


    /**
     * A null string appends the four characters "null". For example, with index 3 and capacity 4,
     * appending "ab" gives newCount 5 > 4, so the buffer grows to max(8, 5) = 8.
     */
    public void appendString(String str) {
        if (str == null)
        {
            str = "null";
        }
        final int strLength = str.length();
        final int newCount = index + strLength;
        if (newCount > ((char[])target).length)
        {
            ensureCapacity(newCount);
        }
        str.getChars(0, strLength, (char[])target, index);
        index = newCount;
    }

    public void ensureCapacity(int minimumCapacity) //バッファを倍か必要量まで広げる
    {
        // Only the first index chars are copied, because the rest of the old array holds no
        // content.
        char[] newValue = new char[Math.max(((char[])target).length << 1, minimumCapacity)];
        System.arraycopy((char[])target, 0, newValue, 0, index);
        target = newValue;
    }

    @Override
    public String toString() {
        switch(kind) {
            // Only the buffer role returns its contents. Every other role falls back to
            // Object.toString.
            case 7: return new String((char[])target, 0, index);
        }
        return super.toString();
    }



    public void clearMap() {
        ((HashMap)target).clear();
    }

    public Object getCached(Object key) {
        // Returns null both for a missing key and for a value that has been collected.
        final SoftReference ref = (SoftReference)((HashMap)target).get(key);
        return ref == null ? null : ref.get();
    }

    public void putCached(Object key, Object value) {
        // Sweeps on the 4097th put since the last sweep, then restarts the count at 0.
        if (++index > 4096) {   //一定回数ごとに回収済みの参照を取り除く
            index = 0;
            final Iterator i = ((HashMap)target).values().iterator();
            while(i.hasNext()) {
                if (((SoftReference)i.next()).get() == null) {
                    i.remove();
                }
            }
        }
        ((HashMap)target).put(key, new SoftReference(value));
    }

    public void removeCached(Object key) {
        final SoftReference ref = (SoftReference)((HashMap)target).remove(key);
        if (ref != null) {
            ref.get();
        }
    }



    /**
     * SQLite parameter positions are 1-based, so binding starts at 1.
     */
    public MultiStore(SQLiteStatement statement) {
        kind = 6;
        index = 1;
        target = statement;
    }

    /**
     * Each bind fills the next position and turns null into SQL NULL, so the call order must match
     * the placeholder order.
     */
    public void bindInt(Integer integer) {
        if(integer == null)
        {
            ((SQLiteStatement)target).bindNull(index++);
        }
        else
        {
            ((SQLiteStatement)target).bindLong(index++, integer);
        }
    }

    /**
     * Booleans are stored as 1 or 0.
     */
    public void bindBoolean(Boolean value) {
        if(value == null)
        {
            ((SQLiteStatement)target).bindNull(index++);
        }
        else
        {
            ((SQLiteStatement)target).bindLong(index++, Boolean.TRUE.equals(value) ? 1 : 0);
        }
    }

    /**
     * A bitmap is stored as a blob of the bytes from FileUtils.bitmapToBytes.
     */
    public void bindBitmap(Bitmap bitmap) {
        if(bitmap == null)
        {
            ((SQLiteStatement)target).bindNull(index++);
        }
        else
        {
            ((SQLiteStatement)target).bindBlob(index++, FileUtils.bitmapToBytes(bitmap));
        }
    }

    public void bindLong(Long value) {
        if(value == null)
        {
            ((SQLiteStatement)target).bindNull(index++);
        }
        else
        {
            ((SQLiteStatement)target).bindLong(index++, value);
        }
    }

    public void bindString(String value) {
        if(value == null)
        {
            ((SQLiteStatement)target).bindNull(index++);
        }
        else
        {
            ((SQLiteStatement)target).bindString(index++, value);
        }
    }

    /**
     * Clearing the bindings and resetting to position 1 lets the same statement be bound and run
     * again for the next row.
     */
    public void execute() {
        ((SQLiteStatement)target).execute();
        ((SQLiteStatement)target).clearBindings();
        index = 1;
    }

    public long executeInsert() {
        // Returns the row ID that SQLiteStatement.executeInsert reports, which is -1 on failure.
        long l = ((SQLiteStatement)target).executeInsert();
        ((SQLiteStatement)target).clearBindings();
        index = 1;
        return l;
    }


}
