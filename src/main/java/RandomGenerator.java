/*
 * Random source seeded from the clock and free memory. reseed reduces the seed to 0 to 511 and
 * derives a multiplier and an odd increment from it, while nextInRange and nextInt draw from a
 * java.util.Random.
 */
import java.util.Random;

public final class RandomGenerator {
   public int seed = 0;
   public int multiplier;
   public int increment;
   private Random random;

   private void reseed() {
      this.seed += (int)System.currentTimeMillis();
      this.seed = (int)(this.seed + Runtime.getRuntime().freeMemory());
      if (this.seed < 0) {
         this.seed = -this.seed;
      }

      this.seed %= 512;
      // Example: seed 100 gives multiplier 188 * 4 + 1 = 753, increment 121 * 2 + 1 = 243, and a
      // new seed of (100 * 753 + 243) % 256 = 23.
      this.multiplier = this.seed * 7 % 256;
      this.multiplier = this.multiplier * 4 + 1;
      this.increment = this.multiplier * 9 % 256;
      this.increment = this.increment * 2 + 1;
      this.seed = (this.seed * this.multiplier + this.increment) % 256;
   }

   public RandomGenerator() {
      this.seed += (int)System.currentTimeMillis();
      this.seed = (int)(this.seed + Runtime.getRuntime().freeMemory());
      if (this.seed < 0) {
         this.seed = -this.seed;
      }

      this.random = new Random();
      this.reseed();
   }

   public final int nextInRange(int min, int max) {
      // Both ends are inclusive; min 1 and max 6 gives 1 to 6.
      return min + Math.abs(this.random.nextInt()) % (max - min + 1);
   }

   public final int nextInt() {
      int value = this.random.nextInt();
      // The result is in 0 to 255.
      return Math.abs(value % 256);
   }
}
