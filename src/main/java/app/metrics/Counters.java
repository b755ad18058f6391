/*
 * Holds five public long counters with no logic of their own.
 */
package app.metrics;

public final class Counters {
  public long firstCounter;
  public long secondCounter;
  public long thirdCounter;
  public long fourthCounter;
  public long fifthCounter;
}
