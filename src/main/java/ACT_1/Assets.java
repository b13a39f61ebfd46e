/*
 * Static tables that drive every actor: placeholder images, stage flags and enemy rows, scripted
 * sequences, frame rows per state, strike markers, attack and body boxes, and AI states per mode.
 * Most per-kind tables hold ten entries that all point at one shared row set, so editing a row
 * changes every kind. Level.animate reads actionFrames[kind][state] for the frame to show, so an
 * actor must never be put in a state whose row is null (8, 12 to 16, 20 and 21).
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Assets
{
    // -------------------------------------------------------
    // Art: blank placeholders made in code
    // -------------------------------------------------------
    static Image sprites = Image.createImage(64, 64);
    static Image hpFrame = Image.createRGBImage(new int[160 * 14], 160, 14, true);
    static Image hpFill = Image.createImage(126, 8);
    static Image kindIcons = Image.createImage(33, 11);

    // -------------------------------------------------------
    // Stages: 18 flags each. Flag 14 turns on wall checks unless -1, flag 15 = 1 plays the
    // sequences, flags 15 and 16 both -1 let the AI think.
    // -------------------------------------------------------
    static byte[] flags = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, -1, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 0
    };
    // Enemies of each stage, rows of (kind, aiMode, patrolMode, place, hp, power, dropId,
    // sequenceIndex, exitY, startsAtRightEdge).
    static int[][] stageEnemies = {
        {
            1, 0, 0, 0, 20, 1, -1, 0, 250, 0,
            2, 0, 1, 0, 20, 1, 0, 1, 280, 0,
            3, 0, 3, 200, 20, 1, -1, 1, 260, 0
        }, {
            1, 0, 0, 0, 30, 1, 1, 0, 260, 0,
            2, 1, 1, 0, 30, 1, -1, 0, 280, 0,
            3, 2, 2, 0, 30, 2, -1, 0, 240, 0
        }, {
            6, 3, 2, 0, 30, 1, -1, 0, 300, 1,
            7, 4, 3, 200, 30, 1, 2, 0, 270, 0,
            8, 7, 3, 150, 30, 1, -1, 0, 290, 0
        }, {
            4, 5, 3, 400, 40, 2, 0, 0, 260, 0,
            5, 6, 2, 0, 40, 2, 1, 0, 280, 1,
            9, 8, 3, 120, 60, 3, -1, 0, 250, 0
        }
    };
    // Sequences: the first half of a row holds states, the second half move commands 0-5.
    static byte[][] sequences = {
        {
            1, 1, 3, 1, 2, 1, 1, 1, 1, 1
        }, {
            1, 9, 1, 1, 10, 0, 0, 2, 4, 0
        }
    };

    // -------------------------------------------------------
    // Animation. Shown frames: 0 stand, 1-7 walk, 8 wind-up, 9-12 strikes, 13 hit, 14 fall,
    // 15 down, 16 charge, 17-23 jump (23 landing), 24 drop, 25 drained, 26 entering.
    // -------------------------------------------------------
    static int[] hitRow = {
        13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13
    };
    /**
     * Shared by states 22 and 23, the last two entries of frames, so both show frame 25.
     */
    static int[] drainRow = {
        25, 25, 25, 25
    };
    /**
     * Row n lists the shown frames of state n. Level.animate clamps the frame into the row, so a
     * frame past the end holds the last entry: state 2 at frame 9 shows 8.
     */
    static int[][] frames = {
        { 0, 0, 0, 0 },
        { 1, 2, 3, 4, 5, 6, 7, 1 },
        { 8, 8, 9, 9, 8 },
        { 8, 8, 10, 10, 8 },
        hitRow,
        { 14, 14, 14, 14, 14, 14, 15, 15, 15, 15 },
        { 15 },
        { 26, 26 },
        null,
        { 8, 10, 10, 8 },
        { 8, 11, 11, 8 },
        { 8, 12, 12, 8 },
        null, null, null, null, null,
        { 16, 16, 16, 16 },
        { 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 22, 22, 21, 21, 20, 20, 19, 19, 18, 18, 23, 17 },
        { 24, 24, 24, 24, 24, 24, 24 },
        null, null,
        drainRow,
        drainRow
    };
    /**
     * Indexed by kind, so only kinds 0 to 9 have rows.
     */
    static int[][][] actionFrames = {
        frames, frames, frames, frames, frames, frames, frames, frames, frames, frames
    };
    // Rows 0-3 mark the shown frames that strike in states 3 and 9, 10, 11 and 2.
    static byte[][] strikes = {
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };
    /**
     * Each strike row has 27 entries, one for each shown frame 0 to 26; a 1 marks the frame that
     * deals the blow.
     */
    static byte[][][] hitFrames = {
        strikes, strikes, strikes, strikes, strikes, strikes, strikes, strikes, strikes, strikes
    };
    // Attack boxes {x ahead, y, w, h}: 0 and 1 the strikes, 2 the charge.
    static int[][] boxes = {
        { 5, -40, 30, 20 },
        { 10, -30, 40, 20 },
        { 0, -45, 30, 40 }
    };
    /**
     * Level.strike uses box 0 of kind 0 for the hero: at x 60 facing right, on row 260, it strikes
     * {65, 220, 30, 20}.
     */
    static int[][][] attackBoxes = {
        boxes, boxes, boxes, boxes, boxes, boxes, boxes, boxes, boxes, boxes
    };
    // Entry 0 is shown while hit; any entry may be shown for a few ticks between moves.
    static int[] variants = {
        13, 0, 8
    };
    /**
     * One row per kind, all sharing the same three entries.
     */
    static int[][] animSets = {
        variants, variants, variants, variants, variants, variants, variants, variants, variants, variants
    };
    // Row 1 is the height change of each frame of state 5.
    static int[][] fallOffsets = {
        {},
        { -10, -6, -2, 2, 6, 10, 0, 0, 0 }
    };
    /**
     * {w, h} per kind, read by getBox. Kinds 4 and 5 are larger and kind 9 is the largest, 40 by
     * 60.
     */
    static int[][] bodySizes = {
        { 30, 50 }, { 30, 50 }, { 30, 50 }, { 30, 50 }, { 34, 54 },
        { 34, 54 }, { 30, 50 }, { 30, 50 }, { 30, 50 }, { 40, 60 }
    };
    // States drawn in range, per ai mode; modes 0-2 draw them.
    static int[][] attackStates = {
        { 2, 3 }, { 9, 10 }, { 11, 2 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }
    };
    /**
     * Read as aiStates[kind][aiMode]; EnemyTest job3 checks that an enemy in mode 0, 1 or 2 passes
     * through one of the states in its row.
     */
    static int[][][] aiStates = {
        attackStates, attackStates, attackStates, attackStates, attackStates,
        attackStates, attackStates, attackStates, attackStates, attackStates
    };

    /**
     * Any int, negative ones included. It reads Rng.rand, so a test that reseeds Rng.rand makes
     * the draws repeat.
     */
    static int nextRandom()
    {
        return Rng.rand.nextInt();
    }

    /**
     * The region's top-left corner is anchored at (x, y) after the transform.
     */
    static void drawRegion(Graphics g, int srcX, int srcY, int w, int h, int x, int y, int transform, Image image)
    {
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    static boolean isOnScreen(int x, int y, int w, int h)
    {
        // True when the rectangle overlaps the 240 by 320 screen at all; a rectangle that only
        // touches an edge counts as off.
        return x + w > 0 && x < 240 && y + h > 0 && y < 320;
    }
}
