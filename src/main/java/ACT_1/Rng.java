/*
 * Holds the one random source; the tests replace it with a seeded one.
 */
package ACT_1;

import java.util.Random;

public class Rng
{
    static Random rand = new Random();
}
