/*
 * Switches that, as the tests show, stop enemies from spawning hits.
 */
package ACT_1;

public class Tuning
{
    // A nonzero lock holds back the enemies' light (kinds other than 4 and 5) or heavy attacks.
    static int lightAttackLock;
    static int heavyAttackLock;
}
