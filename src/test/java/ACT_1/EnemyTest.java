/*
 * Drives the game tick by tick to check what enemies do: entering, closing in, melee, charge, jump
 * and drop attacks, taking hits and dropping items, entrances and exits, scripted sequences,
 * draining, health bars, the tuning locks and wall limits. place rebuilds a world with a single
 * enemy and a seeded random source, so each run takes the same path. Every test but the first
 * calls Level.update itself while holding the Level class lock, which also blocks the loop
 * thread's own update and paint.
 */
package ACT_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

// The game runs in MicroEmulator's headless host, as it starts on the phone. Each test but the
// first holds Level's lock, so the game loop waits while the test drives Level.update itself.
public class EnemyTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        // Starts the MIDlet headless, so the loop thread and Level exist as they would on a
        // device. The wait gives up after about 5 s (100 times 50 ms) if Level.enemies never
        // appears.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "ACT_1.Game"});
        for(int i = 0; i < 100 && Level.enemies == null; i++)
            Thread.sleep(50);
    }

    // A fresh hero at x 60 facing right, and one enemy of kind and mode at x on his row.
    static Enemy place(int stage, int kind, int aiMode, int x)
    {
        // Seeding with 7 makes every random draw repeat from run to run.
        Rng.rand = new Random(7);
        Level.key = Level.pressed = 0;
        // Resets the hero and the pools and loads the stage's own enemies, which are then replaced
        // by the single test enemy; seqPos still matches the sequence table.
        Level.start();
        Level.startStage(stage);
        Enemy enemy = new Enemy();
        enemy.kind = kind;
        enemy.aiMode = aiMode;
        enemy.x = x;
        // The enemy stands on the hero's row so their boxes can meet.
        enemy.y = Level.hero.y;
        enemy.hp = enemy.maxHp = 30;
        enemy.power = 1;
        // Only this enemy is live from now on, so only this enemy ticks.
        Level.enemies = new Enemy[] {enemy};
        return enemy;
    }

    static int liveCount(Actor pool[])
    {
        int count = 0;
        for(int i = 0; i < pool.length; i++)
            if(pool[i].state != -1)
                count++;
        return count;
    }

    @Test
    public void job1StartEnemiesEnterAndPlayOn() throws Exception
    {
        // Only start holds the lock. The waiting below runs unlocked so that the loop thread can
        // tick.
        synchronized(Level.class)
        {
            Level.start();
        }
        Enemy first[] = Level.enemies;
        for(int i = 0; i < first.length; i++)
            assertEquals(7, first[i].state);
        boolean entered = false;
        for(int t = 0; t < 100 && !entered; t++)
        {
            Thread.sleep(50);
            synchronized(Level.class)
            {
                // Both sequence cursors must have moved, and no enemy may still be entering.
                entered = Level.seqPos[0] > 0 && Level.seqPos[1] > 0;
                for(int i = 0; i < first.length; i++)
                    entered &= first[i].state != 7;
            }
        }
        assertTrue("the loop ticks the enemies in and on to their sequences", entered);
    }

    @Test
    public void job2ClosingInFacesTheHero()
    {
        synchronized(Level.class)
        {
            for(int mode = 0; mode < 3; mode++)
            {
                // Kind 1 at x 200 is 140 px right of the hero, and it has up to 200 ticks to close
                // within 125 px.
                Enemy enemy = place(1, 1, mode, 200);
                Level.hero.facing = 0;
                // Mode 1 starts facing left, toward the hero, and the other modes start facing
                // away; each must end facing 0, toward the hero.
                enemy.facing = mode == 1 ? 0 : 1;
                for(int t = 0; t < 200 && enemy.getDistanceToHero() >= 125; t++)
                    Level.update();
                assertTrue("mode " + mode, enemy.getDistanceToHero() < 125);
                assertEquals("mode " + mode, 0, enemy.facing);
            }
        }
    }

    @Test
    public void job3MeleeAttacksFromAiStatesHurtTheHero()
    {
        synchronized(Level.class)
        {
            for(int mode = 0; mode < 3; mode++)
            {
                // At x 90 the enemy stands 30 px from the hero, within striking reach.
                Enemy enemy = place(1, 1, mode, 90);
                boolean drawn = false;
                for(int t = 0; t < 200 && Level.hero.state != 5; t++)
                {
                    Level.update();
                    // drawn records whether the enemy passed through a state of its mode's row:
                    // {2, 3}, {9, 10} or {11, 2} for modes 0 to 2.
                    for(int i = 0; i < Assets.aiStates[1][mode].length; i++)
                        drawn |= enemy.state == Assets.aiStates[1][mode][i];
                }
                assertTrue("mode " + mode, drawn);
                assertEquals("mode " + mode, 5, Level.hero.state);
                assertTrue("mode " + mode, Level.hero.hp < 300);
            }
            // At 0 hp the hero goes down and stays down.
            Level.hero.setState(0);
            Level.hero.hp = 1;
            Level.hurtHero(Level.hero.getBox(), 5);
            for(int t = 0; t < 30; t++)
                Level.update();
            assertEquals(6, Level.hero.state);
            assertEquals(0, Level.hero.hp);
        }
    }

    @Test
    public void job4ChargeJumpAndDropHurtTheHero()
    {
        synchronized(Level.class)
        {
            // Mode 4 charges in state 17.
            Enemy enemy = place(1, 7, 4, 160);
            boolean charged = false;
            for(int t = 0; t < 100 && Level.hero.state != 5; t++)
            {
                Level.update();
                charged |= enemy.state == 17;
            }
            assertTrue(charged);
            assertEquals(5, Level.hero.state);
            // Mode 5 jumps in state 18, bounces to rest and raises dust.
            enemy = place(2, 4, 5, 120);
            int top = 0;
            boolean dust = false;
            boolean jumped = false;
            for(int t = 0; t < 150 && !(jumped && enemy.state == 0); t++)
            {
                Level.update();
                jumped |= enemy.state == 18;
                // top keeps the lowest z, which is the highest point of the jump, and it has to
                // pass -100.
                top = Math.min(top, enemy.z);
                for(int i = 0; i < 8; i++)
                    dust |= Level.attachables[i].state != -1 && Level.attachables[i].animFrame == 2;
            }
            assertTrue(jumped);
            assertEquals(0, enemy.state);
            assertEquals(0, enemy.z);
            assertTrue(top < -100);
            assertTrue(dust);
            assertTrue(Level.hero.hp < 300);
            // Mode 6 drops four hits in state 19; the one on the hero's row lands.
            enemy = place(2, 5, 6, 145);
            for(int t = 0; t < 60 && liveCount(Level.dropHits) == 0; t++)
                Level.update();
            // All four drops must be out before any of them lands; the hero then ends at 280 of
            // 300 hp.
            assertEquals(4, liveCount(Level.dropHits));
            for(int t = 0; t < 20 && Level.hero.state != 5; t++)
                Level.update();
            assertEquals(280, Level.hero.hp);
        }
    }

    @Test
    public void job5BeingHitKnocksBackFellsAndDropsTheItem()
    {
        synchronized(Level.class)
        {
            // Mode 3 at x 80 gives a body box {65, 210, 30, 50}, which meets the hero's attack box
            // {65, 220, 30, 20}. The FIRE press is taken once, with no key held.
            Enemy enemy = place(1, 1, 3, 80);
            enemy.dropId = 1;
            Level.pressed = Canvas.FIRE;
            Level.update();
            // A single tick: strike takes 10 of the 30 hp, sets state 4 and makes this the HUD
            // enemy.
            assertEquals(4, enemy.state);
            assertEquals(20, enemy.hp);
            assertEquals(enemy, Level.struck);
            boolean fell = false;
            for(int t = 0; t < 60 && enemy.state != 0; t++)
            {
                Level.update();
                fell |= enemy.state == 5;
            }
            assertTrue(fell);
            assertEquals(0, enemy.state);
            assertTrue("pushed away from the hero", enemy.x > 80);
            // At 10 hp the next strike brings the enemy to 0. Moving the hero to 20 px behind it
            // restores the box overlap of the first blow.
            enemy.hp = 10;
            Level.hero.x = enemy.x - 20;
            Level.pressed = Canvas.FIRE;
            boolean died = false;
            for(int t = 0; t < 80 && enemy.state != -1; t++)
            {
                Level.update();
                died |= enemy.state == 6;
            }
            assertTrue(died);
            assertEquals(-1, enemy.state);
            assertEquals(1, liveCount(Level.items));
            // The item's type is dropId 1, which activate keeps in animFrame.
            assertEquals(1, Level.items[0].animFrame);
        }
    }

    @Test
    public void job6EntrancesAndExits()
    {
        synchronized(Level.class)
        {
            // End x per patrol mode with startsAtRightEdge: 30 px left of the view, 30 px past its
            // right edge, 30 px inside that edge, and x 100 where it stood. The hero does not
            // move, so leftX stays as it was read here.
            int expected[] = {Level.leftX - 30, Level.leftX + 270, Level.leftX + 210, 100};
            for(int mode = 0; mode < 4; mode++)
            {
                Enemy enemy = place(1, 1, 3, 100);
                enemy.patrolMode = mode;
                enemy.startsAtRightEdge = true;
                // Patrol mode 2 enters from the air, as startStage places it.
                enemy.z = mode == 2 ? -220 : 0;
                enemy.setState(7);
                for(int t = 0; t < 40 && enemy.state == 7; t++)
                    Level.update();
                assertEquals("patrol " + mode, 0, enemy.state);
                assertEquals("patrol " + mode, expected[mode], enemy.x);
                assertEquals("patrol " + mode, 0, enemy.z);
            }
            // Mode 7 walks down to exitY, then chases in mode 0.
            Enemy enemy = place(1, 8, 7, 150);
            // The enemy starts on the top row moving down, and it should leave mode 7 only once
            // its y reaches exitY 250.
            enemy.y = Actor.minY();
            enemy.dy = 2;
            enemy.exitY = 250;
            for(int t = 0; t < 200 && enemy.aiMode == 7; t++)
                Level.update();
            assertEquals(0, enemy.aiMode);
            assertTrue(enemy.y >= 250);
            // Mode 8 charges off and is removed past the view.
            enemy = place(1, 9, 8, 120);
            boolean charged = false;
            for(int t = 0; t < 200 && enemy.state != -1; t++)
            {
                Level.update();
                charged |= enemy.state == 17;
            }
            assertTrue(charged);
            assertEquals(-1, enemy.state);
            // Removal happens more than 30 px beyond one edge of the view.
            assertTrue(enemy.x < Level.leftX - 30 || enemy.x > Level.leftX + 270);
        }
    }

    @Test
    public void job7ScriptedStageWalksTheSequences()
    {
        synchronized(Level.class)
        {
            // place loads the hero, then startStage(0) brings back stage 0's three scripted
            // enemies in place of the test enemy.
            place(0, 1, 0, 0);
            Level.startStage(0);
            Enemy walker = Level.enemies[0];
            StringBuffer states = new StringBuffer();
            int last = walker.state;
            // Runs until both cursors reach 5, the middle of each 10-entry row, where the states
            // end and the move commands begin.
            for(int t = 0; t < 400 && (Level.seqPos[0] < 5 || Level.seqPos[1] < 5); t++)
            {
                Level.update();
                // State 0 is not recorded, so a state appears twice in a row only when the walker
                // returns to 0 between the two steps; the expected string is the first half of row
                // 0.
                if(walker.state != last && walker.state != 0)
                    states.append(walker.state).append(' ');
                last = walker.state;
            }
            assertEquals("1 1 3 1 2 ", states.toString());
            assertEquals(5, Level.seqPos[0]);
            // Enemies 1 and 2 share row 1 and its cursor: five steps between them.
            assertEquals(5, Level.seqPos[1]);
            assertTrue("move command 1 walks right", walker.x > 0);
            // After 40 more ticks the scripted moves are done, and all three enemies must stand in
            // state 0.
            for(int t = 0; t < 40; t++)
                Level.update();
            for(int i = 0; i < 3; i++)
                assertEquals(0, Level.enemies[i].state);
        }
    }

    @Test
    public void job8DrainEndsInState5()
    {
        synchronized(Level.class)
        {
            Enemy enemy = place(1, 1, 3, 200);
            // State 22 with 4 hp and a 20-tick animTimer: the drain runs the hp down to 0 and ends
            // in state 5.
            enemy.setState(22);
            enemy.attacking = true;
            enemy.animTimer = 20;
            enemy.hp = 4;
            for(int t = 0; t < 20 && enemy.state != 5; t++)
                Level.update();
            assertEquals(5, enemy.state);
            assertEquals(0, enemy.hp);
            // State 23 also ends when its cooldown runs out.
            enemy = place(1, 1, 3, 200);
            // State 23 ends when its 3-tick cooldown runs out, having cost 2 hp (30 to 28).
            enemy.setState(23);
            enemy.attacking = true;
            enemy.animTimer = 3;
            for(int t = 0; t < 20 && enemy.state != 5; t++)
                Level.update();
            assertEquals(5, enemy.state);
            assertEquals(28, enemy.hp);
            // An attached enemy loses 1 hp a tick until its cooldown lets go.
            enemy = place(1, 1, 3, 200);
            // Slot 0 is the attached effect at the enemy's place, and it must be free again once
            // the enemy lets go.
            Level.attachables[0].activate(0, 200, 0, 260, 3, 0);
            enemy.attached = true;
            enemy.attacking = true;
            enemy.animTimer = 4;
            for(int t = 0; t < 20 && enemy.state != 5; t++)
                Level.update();
            assertEquals(5, enemy.state);
            assertEquals(26, enemy.hp);
            assertFalse(enemy.attached);
            assertEquals(-1, Level.attachables[0].state);
        }
    }

    @Test
    public void job9SmallBarOnlyInItsStatesAndHudFill()
    {
        synchronized(Level.class)
        {
            Enemy enemy = place(1, 1, 3, 120);
            enemy.hp = 15;
            Image image = Image.createImage(240, 320);
            Graphics g = image.getGraphics();
            int pixel[] = new int[1];
            // The first five states must show the small bar and the last three must not. Pixel
            // (105, 205) lies 5 px above the top of the body box {105, 210, 30, 50}.
            int states[] = {4, 5, 6, 22, 23, 0, 1, 2};
            for(int i = 0; i < states.length; i++)
            {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                enemy.state = states[i];
                enemy.paintEnemy(g);
                image.getRGB(pixel, 0, 1, 105, 205, 1, 1);
                assertEquals("state " + states[i], i < 5, (pixel[0] & 0xffffff) == 0xf8d820);
            }
            // An attached enemy shows the bar even in state 0.
            enemy.attached = true;
            enemy.state = 0;
            enemy.paintEnemy(g);
            image.getRGB(pixel, 0, 1, 105, 205, 1, 1);
            assertEquals(0xf8d820, pixel[0] & 0xffffff);
            // The HUD fills hp * 120 / maxHp px: 60 of 120 at 15 of 30 hp.
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            enemy.drawHealthBar(g, 0);
            int row[] = new int[240];
            // Reads row 296 of the HUD bar and counts its white pixels.
            image.getRGB(row, 0, 240, 0, 296, 240, 1);
            int filled = 0;
            for(int x = 0; x < 240; x++)
                if((row[x] & 0xffffff) == 0xffffff)
                    filled++;
            assertEquals(60, filled);
        }
    }

    @Test
    public void tuningLocksHoldBackLightAndHeavyAttacks()
    {
        synchronized(Level.class)
        {
            // Kind 1 checks the light lock and kind 4 the heavy one. Lock 1 runs first, then lock
            // 0, and the finally block clears both so later tests are unaffected.
            int kinds[] = {1, 4};
            try
            {
                for(int lock = 1; lock >= 0; lock--)
                    for(int i = 0; i < 2; i++)
                    {
                        Tuning.lightAttackLock = Tuning.heavyAttackLock = 0;
                        if(i == 0)
                            Tuning.lightAttackLock = lock;
                        else
                            Tuning.heavyAttackLock = lock;
                        Enemy enemy = place(1, kinds[i], 3, 200);
                        // State 2 showing frame 9 is a strike frame (row 3 of strikes), so one
                        // updateState puts a hit in slot 0 unless that attack is locked. An
                        // unlocked hit has reach 30 when light and 40 when heavy.
                        enemy.state = 2;
                        enemy.frame = 1;
                        enemy.animFrame = 9;
                        enemy.updateState();
                        assertEquals("kind " + kinds[i] + " lock " + lock, lock == 1 ? -1 : 0, Level.hits[0].state);
                        if(lock == 0)
                            assertEquals(i == 0 ? 30 : 40, Level.hits[0].reach);
                    }
            }
            finally
            {
                Tuning.lightAttackLock = Tuning.heavyAttackLock = 0;
            }
        }
    }

    @Test
    public void wallChecksAndFallingKeepEnemiesInTheWorld()
    {
        synchronized(Level.class)
        {
            // Flag 14 of stage 3 turns on wall checks; stage 1 has none.
            for(int stage = 1; stage <= 3; stage += 2)
            {
                // An enemy at x 2 walking with dx -5 reaches -3 without wall checks and stays at 2
                // with them.
                Enemy enemy = place(stage, 1, 3, 2);
                enemy.state = 1;
                enemy.dx = -5;
                enemy.updateState();
                assertEquals("stage " + stage, stage == 3 ? 2 : -3, enemy.x);
            }
            // A falling enemy is pushed back but kept within [0, worldWidth - body width].
            int starts[] = {3, Level.worldWidth - 32};
            int ends[] = {0, Level.worldWidth - 30};
            for(int i = 0; i < 2; i++)
            {
                Enemy enemy = place(1, 1, 3, starts[i]);
                // Facing right at x 3, the push goes left and stops at 0. Facing left at
                // worldWidth - 32, it goes right and stops at worldWidth - 30, the kind 1 body
                // width from the edge.
                enemy.facing = 1 - i;
                enemy.setState(5);
                for(int t = 0; t < 8; t++)
                    enemy.updateState();
                assertEquals(ends[i], enemy.x);
            }
        }
    }
}
