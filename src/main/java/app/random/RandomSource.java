/*
 * Supplies the calling thread's ThreadLocalRandom as this source's Random, passing it through
 * Checks.checkValue under the label "current()" first.
 */
package app.random;

import app.randombase.RandomBase;
import app.checks.Checks;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomSource extends RandomBase {
  @Override
  public final Random getRandom() {
    ThreadLocalRandom random = ThreadLocalRandom.current();
    Checks.checkValue(random, "current()");
    return random;
  }
}
