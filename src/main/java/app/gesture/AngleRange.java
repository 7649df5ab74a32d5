/*
 * Base type for the angle ranges a gesture's store holds. containsAngle tests membership, and
 * treats start greater than end as a range that wraps past zero. Subclasses decide wildcard status
 * and how matching works.
 */
package app.gesture;

//ストアに積まれる角度範囲
public abstract class AngleRange {

    //startからendまでの範囲（0をまたぐ場合も含む）にvalueが入るかどうか
    public static boolean containsAngle(double start, double value, double end) {
        // When the range wraps, either half is enough: with start 5.5 and end 0.8, the values 6.0
        // and 0.3 match, but 3.0 fails both tests. When start equals end, only that exact value
        // matches.
        return start <= end ? start <= value && value <= end : start <= value || value <= end;
    }

    public boolean enabled;
    public boolean pending;
    public double start = -1.0;
    public double end = -1.0;

    //スライドがワイルドレンジかどうか
    public abstract boolean isWildcard();

    //スライドがレンジに有効かどうか
    public abstract boolean matches(double angle, boolean enabled);

}
