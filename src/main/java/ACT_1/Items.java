/*
 * Places one item of the given id in the item pool.
 */
package ACT_1;

public class Items
{
    static void drop(int x, int z, int y, int id)
    {
        // An item lies in Level.items until the stage ends.
        Effects.burst((byte)id, x, z, y, 1, Level.items);
    }
}
