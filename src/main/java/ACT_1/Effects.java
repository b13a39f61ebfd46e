/*
 * Fills up to count free pool slots with effects of one type at one point, each with a 12 px box.
 */
package ACT_1;

public class Effects
{
    static void burst(byte type, int x, int z, int y, int count, Actor pool[])
    {
        // Effects that find no free slot are skipped.
        for(int i = 0; i < count; i++)
        {
            int slot = Level.freeSlot(pool);
            if(slot == -1)
                return;
            pool[slot].activate(slot, x, z, y, type, 0);
            pool[slot].reach = 12;
        }
    }
}
