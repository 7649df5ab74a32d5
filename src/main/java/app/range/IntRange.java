/*
 * Closed integer range with step 1, held as an IntProgression's first and last; equality, hashing
 * and text form depend only on those two values, with every empty range treated as one value.
 */
package app.range;

public final class IntRange extends IntProgression {
  static {
    new app.range.IntRange(1, 0);
  }

  public IntRange(int start, int endInclusive) {
    super(start, endInclusive, 1);
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof app.range.IntRange) {
      // This check is skipped only when both ranges are empty, so 3..1 equals 5..0 while 1..3
      // differs from 1..4.
      if (!this.isEmpty() || !((app.range.IntRange)other).isEmpty()) {
        IntProgression range = (app.range.IntRange)other;
        if (this.first != range.first || this.last != range.last) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    return this.isEmpty() ? -1 : this.first * 31 + this.last;
  }

  public final boolean isEmpty() {
    return this.first > this.last;
  }

  @Override
  public final String toString() {
    return this.first + ".." + this.last;
  }
}
