/*
 * Holds the position, animation and combat state shared by the hero, the enemies and the pooled
 * hits, trails, effects and items, and builds their world boxes. placeBox mirrors an attack box by
 * facing, getBox gives the body or pooled box, and inRange tests two boxes for overlap; Level
 * decides every hit from these. setState restarts the frame and timer while setPose keeps them,
 * and pooled objects are reused through activate and setAttack.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Actor
{
    // -------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------
    // y is the ground row, z the height (0 on the ground, negative above it).
    int x;
    int y;
    int z;
    int dx;
    int dy;
    // -1 means removed, or a free pool slot.
    int state;
    // frame indexes Assets.actionFrames[kind][state]; animFrame is the frame shown.
    int frame;
    int animFrame;
    int kind;
    // 0 faces left, 1 faces right.
    int facing;
    /**
     * The hero's hp is clamped at 0 in Level.hurtHero, but Level.strike subtracts from an enemy's
     * hp without a floor.
     */
    int hp;
    int maxHp;
    int power;
    // Side of the square box of a pooled object; 0 means the body box of its kind.
    int reach;
    int stepDelta;
    int stateTimer;
    // Ticks left that setAnimation holds animFrame.
    int idleTimer;
    int aiMode;
    int patrolMode;
    /**
     * Stays -1 unless Level.startStage gives an enemy of kind 4 or 5 the next trail slot.
     */
    int trailIndex = -1;
    boolean visible = true;
    int hitX;
    int hitY;
    int deathBlink;
    /**
     * Filled from column 6 of the stage table; EnemyTest job5 shows dropId 1 becoming an item of
     * type 1.
     */
    int dropId = -1;

    /**
     * Top of the walkable band; the hero's y is clamped into [minY, maxY] and Level.canMoveTo uses
     * the same range.
     */
    static int minY()
    {
        return 200;
    }

    static int maxY()
    {
        return 310;
    }

    void setState(int newState)
    {
        state = newState;
        frame = 0;
        stateTimer = 0;
    }

    void setPose(int pose)
    {
        // Unlike setState, the frame and the state timer run on.
        state = pose;
    }

    void moveBy(int mx, int mz, int my)
    {
        x += mx;
        z += mz;
        y += my;
    }

    void setAnimation(int shownFrame, int ticks)
    {
        animFrame = shownFrame;
        idleTimer = ticks;
    }

    void setPushBack(int step)
    {
        // The push-back step moves away from the way the actor faces.
        if(facing == 0)
            stepDelta = step;
        else
            stepDelta = -step;
    }

    // -------------------------------------------------------
    // Boxes are {x, y, w, h} in world space, y taking in the height z.
    // -------------------------------------------------------
    int[] placeBox(int box[])
    {
        int left;
        // Facing left mirrors the box about x: box {5, -40, 30, 20} at x 100 spans 65 to 95 facing
        // left and 105 to 135 facing right.
        if(facing == 0)
            left = x - box[0] - box[2];
        else
            left = x + box[0];
        return new int[] {
            left, y + z + box[1], box[2], box[3]
        };
    }

    int[] getBox()
    {
        // A pooled box is centred on the point. A body box stands on y + z, so a negative z lifts
        // it; kind 0 at (60, 260) gives {45, 210, 30, 50}.
        if(reach > 0)
            return new int[] {
                x - reach / 2, y + z - reach / 2, reach, reach
            };
        int w = Assets.bodySizes[kind][0];
        int h = Assets.bodySizes[kind][1];
        return new int[] {
            x - w / 2, y + z - h, w, h
        };
    }

    static boolean inRange(int a[], int b[])
    {
        // Strict comparisons on both axes, so boxes that only touch at an edge do not overlap.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    int[] spawnPos(int attack)
    {
        // The middle of attack box n, as {x, y}.
        int box[] = placeBox(Assets.attackBoxes[kind][attack]);
        return new int[] {
            box[0] + box[2] / 2, box[1] + box[3] / 2
        };
    }

    void paint(Graphics g)
    {
        int box[] = getBox();
        // Draws the top-left w by h region of the one sprite sheet at the box's screen place,
        // mirrored when facing left.
        Assets.drawRegion(g, 0, 0, box[2], box[3], Level.toScreenX(box[0]), Level.toScreenY(box[1]), facing == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, Assets.sprites);
    }

    // -------------------------------------------------------
    // Pooled objects: hits, drop hits, trails, effects and items
    // -------------------------------------------------------
    void activate(int index, int ax, int az, int ay, int type, int pose)
    {
        // The type picks what is shown.
        x = ax;
        z = az;
        y = ay;
        animFrame = type;
        frame = pose;
        state = 0;
        stateTimer = 0;
        visible = true;
    }

    void setAttack(int attackPower, int attackReach, int attackFacing, int ownerKind)
    {
        power = attackPower;
        reach = attackReach;
        facing = attackFacing;
        kind = ownerKind;
    }
}
