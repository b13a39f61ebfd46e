/*
 * Holds the whole world in static fields and runs one tick of it. update moves the hero from the
 * keys, updates each live enemy, then ages the pooled hits, drop hits, trails and effects, and
 * loads the next stage once no enemy is live. paint draws the same state in a fixed order. Both
 * methods are synchronized on the class, so the loop thread and a test holding the lock never see
 * half a tick. start must run before update or paint, because both read hero and enemies.
 */
package ACT_1;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Level
{
    // -------------------------------------------------------
    // The world, all static
    // -------------------------------------------------------
    static Actor hero;
    static Enemy[] enemies;
    // The enemy the hero struck last; the HUD shows its bar.
    static Enemy struck;
    static int stage;
    static int worldWidth = 480;
    // Left edge of the 240 px view in the world.
    static int leftX;
    static int shake;
    static boolean trailAlways;
    // The shared cursor of each Assets.sequences row.
    static int[] seqPos;
    // The game action held, and the last one pressed, so that a short tap is not lost.
    static int key;
    static int pressed;
    /**
     * Five pools of 8 reused Actors, in which state -1 marks a free slot. When all 8 slots are
     * taken, a new object is skipped, not added.
     */
    static Actor[] hits = pool();
    static Actor[] dropHits = pool();
    static Actor[] trails = pool();
    static Actor[] attachables = pool();
    static Actor[] items = pool();

    static Actor[] pool()
    {
        Actor[] objects = new Actor[8];
        for(int i = 0; i < objects.length; i++)
        {
            objects[i] = new Actor();
            objects[i].state = -1;
        }
        return objects;
    }

    static void start()
    {
        // Resets the hero to full health at x 60 on row 260, facing right, and loads stage 0; the
        // tests call it for a fresh world.
        hero = new Actor();
        hero.x = 60;
        hero.y = 260;
        hero.facing = 1;
        hero.hp = hero.maxHp = 300;
        hero.power = 10;
        startStage(0);
    }

    static void startStage(int newStage)
    {
        stage = newStage;
        struck = null;
        // Freeing every pool slot keeps stale hits from the last stage out of the new one;
        // trails[i].kind is kept and is set again below for kinds 4 and 5.
        for(int i = 0; i < 8; i++)
            hits[i].state = dropHits[i].state = trails[i].state = attachables[i].state = items[i].state = -1;
        // Fresh cursors start every sequence row at step 0 for this stage.
        seqPos = new int[Assets.sequences.length];
        int table[] = Assets.stageEnemies[stage];
        // Each enemy takes 10 ints of the stage row, and the division drops any tail shorter than
        // 10; stage 0 holds 30 ints, which makes 3 enemies.
        enemies = new Enemy[table.length / 10];
        int trail = 0;
        for(int i = 0; i < enemies.length; i++)
        {
            Enemy enemy = new Enemy();
            int k = i * 10;
            enemy.kind = table[k];
            enemy.aiMode = table[k + 1];
            enemy.patrolMode = table[k + 2];
            enemy.x = table[k + 3];
            enemy.hp = enemy.maxHp = table[k + 4];
            enemy.power = table[k + 5];
            enemy.dropId = table[k + 6];
            enemy.sequenceIndex = (byte)table[k + 7];
            enemy.exitY = (short)table[k + 8];
            enemy.startsAtRightEdge = table[k + 9] == 1;
            // Mode 7 walks down from the top of the band to exitY; the others stand on it.
            enemy.y = enemy.exitY;
            if(enemy.aiMode == 7)
            {
                enemy.y = Actor.minY();
                enemy.dy = 2;
            }
            // Patrol mode 2 starts 220 px up in the air; EnemyTest job6 checks that it reaches z 0
            // by the end of its entrance.
            if(enemy.patrolMode == 2)
                enemy.z = -220;
            if(enemy.kind == 4 || enemy.kind == 5)
            {
                // Kinds 4 and 5 take trail slots in order, so a stage may hold at most 8 of them,
                // the size of the pool.
                enemy.trailIndex = trail;
                trails[trail++].kind = enemy.kind;
            }
            // Every enemy starts in the entering state; the first test checks that they leave it
            // on their own.
            enemy.setState(Enemy.ACTION_ENTER);
            enemies[i] = enemy;
        }
    }

    // -------------------------------------------------------
    // Tick: the hero, every live enemy, then the pools
    // -------------------------------------------------------
    static synchronized void update()
    {
        animate(hero);
        updateHero();
        // Stays true only when every enemy has state -1; an enemy that is down but not yet removed
        // still holds the stage.
        boolean cleared = true;
        for(int i = 0; i < enemies.length; i++)
            if(enemies[i].state != -1)
            {
                animate(enemies[i]);
                enemies[i].updateState();
                cleared = false;
            }
        for(int i = 0; i < 8; i++)
        {
            // Hits last 3 ticks; drop hits fall from their start height and last 4 ticks on the
            // ground. Either is spent on the blow it lands.
            Actor object = hits[i];
            // stateTimer++ > 2 first holds on the fourth check, so a hit tries hurtHero on three
            // ticks. The || skips hurtHero on the tick the hit expires.
            if(object.state != -1 && (object.stateTimer++ > 2 || hurtHero(object.getBox(), object.power)))
                object.state = -1;
            object = dropHits[i];
            if(object.state != -1)
                if(object.z < 0)
                    object.z = Math.min(object.z + 15, 0);
                else
                if(object.stateTimer++ > 3 || hurtHero(object.getBox(), object.power))
                    object.state = -1;
            object = trails[i];
            // Trails and attached effects only fade and never do damage: they are freed on the 5th
            // and 8th check after activation.
            if(object.state != -1 && object.stateTimer++ > 3)
                object.state = -1;
            object = attachables[i];
            if(object.state != -1 && object.stateTimer++ > 6)
                object.state = -1;
        }
        if(cleared)
            startStage((stage + 1) % Assets.stageEnemies.length);
    }

    static void animate(Actor actor)
    {
        // stateTimer counts every tick; a hold from setAnimation only freezes which frame is
        // shown.
        actor.stateTimer++;
        if(actor.idleTimer > 0)
        {
            actor.idleTimer--;
        } else
        {
            int row[] = Assets.actionFrames[actor.kind][actor.state];
            // Clamping keeps frame inside the row: frame 7 in the 4-entry standing row shows entry
            // 3.
            actor.animFrame = row[Math.max(0, Math.min(actor.frame, row.length - 1))];
        }
    }

    static void updateHero()
    {
        // The hero's frame steps before input is read, and an attack returns to standing once its
        // row has played through; the row is always the one for kind 0.
        if(++hero.frame >= Assets.actionFrames[0][hero.state].length)
        {
            hero.frame = 0;
            if(hero.state == Enemy.ACTION_ATTACK)
                hero.setState(Enemy.ACTION_NONE);
        }
        if(hero.state == Enemy.ACTION_HURT && hero.stateTimer > 8)
            hero.setState(Enemy.ACTION_NONE);
        // A held key wins. Otherwise the last press is used once, because pressed is cleared on
        // every tick.
        int action = key != 0 ? key : pressed;
        pressed = 0;
        // Keys act only while standing or walking, and a tap made during an attack or a hurt state
        // is lost, because pressed was already cleared.
        if(hero.state == Enemy.ACTION_NONE || hero.state == Enemy.ACTION_WALK)
            if(action == Canvas.FIRE)
            {
                hero.setState(Enemy.ACTION_ATTACK);
                // The blow lands on the same tick FIRE is read, not on a later strike frame.
                strike();
            } else
            if(action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN)
            {
                if(action == Canvas.LEFT || action == Canvas.RIGHT)
                    hero.facing = action == Canvas.LEFT ? 0 : 1;
                if(hero.state != Enemy.ACTION_WALK)
                    hero.setState(Enemy.ACTION_WALK);
                // Steps are 4 px across and 3 px between rows. One game action gives one
                // direction, so only one axis moves per tick.
                hero.moveBy(action == Canvas.LEFT ? -4 : action == Canvas.RIGHT ? 4 : 0, 0, action == Canvas.UP ? -3 : action == Canvas.DOWN ? 3 : 0);
                hero.x = Math.max(0, Math.min(hero.x, worldWidth));
                hero.y = Math.max(Actor.minY(), Math.min(hero.y, Actor.maxY()));
            } else
            {
                // With no key, the hero takes the standing pose, but the frame counter keeps
                // running.
                hero.setPose(Enemy.ACTION_NONE);
            }
        // The view centres on the hero, clamped to the world: a hero at x 60 gives leftX 0, and
        // one at x 400 gives 240 (480 - 240).
        leftX = Math.max(0, Math.min(hero.x - 120, worldWidth - 240));
    }

    static void strike()
    {
        // Every enemy the hero's attack box meets, unless already hit, down or gone.
        int box[] = hero.placeBox(Assets.attackBoxes[0][0]);
        for(int i = 0; i < enemies.length; i++)
        {
            Enemy enemy = enemies[i];
            // Enemies that are staggering, hurt, dying or removed are skipped, so a stagger
            // started by this strike cannot be struck again until it ends.
            if(enemy.state != Enemy.ACTION_STAGGER && enemy.state != Enemy.ACTION_HURT && enemy.state != Enemy.ACTION_DIE && enemy.state != -1 && Actor.inRange(box, enemy.getBox()))
            {
                // With the hero's power of 10, a 30 hp enemy falls to 20, as job5 checks.
                enemy.hp -= hero.power;
                enemy.faceHero();
                enemy.setState(Enemy.ACTION_STAGGER);
                struck = enemy;
            }
        }
    }

    static boolean hurtHero(int box[], int damage)
    {
        // A hero who is already hurt or down takes no damage, which gives about 9 ticks of grace
        // after each landed hit.
        if(hero.state == Enemy.ACTION_HURT || hero.state == Enemy.ACTION_DIE || !Actor.inRange(box, hero.getBox()))
            return false;
        hero.hp -= damage;
        if(hero.hp <= 0)
        {
            hero.hp = 0;
            hero.setState(Enemy.ACTION_DIE);
        } else
        {
            hero.setState(Enemy.ACTION_HURT);
        }
        // true tells the caller that the blow landed, so a pooled hit frees itself on it.
        return true;
    }

    static void spawn(int box[], int pos[], boolean heavy)
    {
        // The charge and the jump strike harder. A spark shows where the blow lands.
        if(hurtHero(box, heavy ? 10 : 5))
            Effects.burst((byte)1, pos[0], 0, pos[1], 1, attachables);
    }

    static int freeSlot(Actor pool[])
    {
        // Returns the first free slot by index, so lower slots are reused first, or -1 when all 8
        // are taken.
        for(int i = 0; i < pool.length; i++)
            if(pool[i].state == -1)
                return i;
        return -1;
    }

    static boolean canMoveTo(int x, int y)
    {
        // The same band the hero is clamped to: x in [0, worldWidth] and y in [minY, maxY], both
        // ends included.
        return x >= 0 && x <= worldWidth && y >= Actor.minY() && y <= Actor.maxY();
    }

    static int toScreenX(int x)
    {
        // World x to screen x: with leftX 240, world x 300 is drawn at 60.
        return x - leftX;
    }

    static int toScreenY(int y)
    {
        return y + shake;
    }

    // -------------------------------------------------------
    // Paint: background, the hero, the enemies, the pools, the HUD bar
    // -------------------------------------------------------
    static synchronized void paint(Graphics g)
    {
        // Later drawing covers earlier drawing. The ground band starts 50 px above the top walking
        // row, then come the hero, the enemies, the pools, and the HUD bar on top.
        g.setClip(0, 0, 240, 320);
        g.setColor(0x182838);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x384828);
        g.fillRect(0, toScreenY(Actor.minY()) - 50, 240, 320);
        hero.paint(g);
        for(int i = 0; i < enemies.length; i++)
            if(enemies[i].state != -1)
                enemies[i].paintEnemy(g);
        Actor[][] pools = {
            items, trails, hits, dropHits, attachables
        };
        for(int p = 0; p < pools.length; p++)
            for(int i = 0; i < 8; i++)
                if(pools[p][i].state != -1)
                    pools[p][i].paint(g);
        // Only the enemy struck last has a HUD bar; startStage clears struck, so no bar is left
        // over from the previous stage.
        if(struck != null)
            struck.drawHealthBar(g, 0);
    }
}
