/*
 * An enemy fighter in a side-scrolling brawler, driven each tick by updateState. updateState calls
 * updateAction, which runs the current state (walk, attacks, stagger, hurt fall, death blink,
 * charge, leap, drop attack, entry). When an action's frames run out, updateAction either asks
 * thinkAI for a new decision or drops back to idle, depending on per-stage flags in Assets.flags.
 * thinkAI sets dx/dy and the next state from aiMode. Under a stage's scripted flag,
 * advanceSequence and applyMoveCommand follow a row of Assets.sequences, with progress kept in
 * Level.seqPos. Much state is shared through static Level and Assets tables, such as hit pools,
 * attachables and the hero.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor
{
    // -------------------------------------------------------
    // Static constants
    // -------------------------------------------------------
    static final byte ACTION_NONE = 0;
    /**
     * Codes compared against the inherited state field; updateAction also handles the numeric
     * states 9, 10, 11, 17, 18, 19, 22 and 23, which have no named constant here.
     */
    static final byte ACTION_WALK = 1;
    static final byte ACTION_ATTACK = 2;
    static final byte ACTION_STRONG_ATTACK = 3;
    static final byte ACTION_STAGGER = 4;
    static final byte ACTION_HURT = 5;
    static final byte ACTION_DIE = 6;
    static final byte ACTION_ENTER = 7;
    static final byte ACTION_BLOCK = 8;
    static final byte DEFAULT_KIND = 5;
    static final int SPAWN_SLOTS = 2;
    // Triples of (x offset, unused, y) for the objects dropped in state 19
    static final int[] spawnOffsets = {
        60, 0, 280,
        85, 0, 250,
        85, 0, 310,
        145, 0, 280
    };

    // -------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------
    boolean startsAtRightEdge;
    /**
     * Direction code taken from the second half of the current sequence. Codes 0 and 1 step left
     * or right by 2. Codes 2 and 3 step y by -1, and 4 and 5 step it by +1. Even codes face 0 and
     * odd codes face 1.
     */
    byte moveCommand;
    /**
     * Set while the enemy is hooked to the entry of Level.attachables at attachedIndex. While set,
     * each updateState drains one hp. Staggering, hurting or the end of an attack releases it by
     * setting that entry's state to -1.
     */
    boolean attached;
    int attachedIndex;
    /**
     * Counts thinkAI calls; once it passes 10, a random animation set is picked and it resets.
     * Setting it to 10 after a charge, leap or drop makes the very next thinkAI call reroll the
     * animation.
     */
    int randomAnimTimer;
    /**
     * Horizontal travel left for the charge state 17. It starts as the distance to the hero (500
     * in exit mode 8) and each charge step subtracts |dx|.
     */
    int chargeDistance;
    /**
     * True from beginAttack until endAttackIfDone's countdown expires or a stagger tick clears it.
     * While true, updateAction makes no thinkAI call, and modes 4 to 6 start nothing new.
     */
    boolean attacking;
    /**
     * Shared byte counter: the attack cooldown that endAttackIfDone counts down, and the 5-tick
     * warm-up of states 17 and 19.
     */
    byte animTimer;
    /**
     * Leap data for state 18: horizontal step, vertical velocity (z is negative above ground), and
     * a fixed row drift of 4, -4 or 0. The drift stops once y is within 5 of jumpTargetY.
     */
    int jumpDx;
    int jumpVelocityY;
    int jumpDriftY;
    int jumpTargetX;
    int jumpTargetY;
    /**
     * Ticks spent in states 22 and 23; each second tick costs one hp.
     */
    int hitCounter;
    /**
     * Grounded ticks during entry mode 2; the enemy goes idle once this passes 8.
     */
    int cycleCount;
    int fallTimer;
    int unusedIndex;
    /**
     * Row at which walk-in mode 7 stops.
     */
    short exitY;
    /**
     * Call counter for modes 7 and 8. In mode 7 it starts when exitY is reached and hands over to
     * mode 0 at 15. In mode 8 its first count launches the exit charge.
     */
    short exitTimer;
    /**
     * Row of Assets.sequences and index into Level.seqPos that this enemy follows in scripted
     * play.
     */
    byte sequenceIndex;

    Enemy()
    {
        unusedIndex = 0;
        hitCounter = 0;
        cycleCount = 0;
        fallTimer = 0;
    }

    // -------------------------------------------------------
    // Update: Advance animation, handle timers and state transitions
    // -------------------------------------------------------
    void updateState()
    {
        // Any exception in the tick is printed and swallowed, so one bad frame does not stop the
        // game loop.
        try
        {
            // Each stage owns a block of 18 flags
            if(frame == Assets.actionFrames[kind][state].length - 1 && state == ACTION_NONE && Assets.flags[Level.stage * 18 + 15] == 1)
                advanceSequence();
            // Runs after advanceSequence, so a state loaded from the script with frame 0 is
            // stepped in the same tick.
            updateAction();
            // In scripted play the walk step comes from moveCommand instead of AI velocities;
            // applyMoveCommand zeroes dx/dy before choosing.
            if(Assets.flags[Level.stage * 18 + 15] == 1 && state == ACTION_WALK)
                applyMoveCommand();
            // An attached enemy loses one hp on every update, whatever its state.
            if(attached)
                hp--;
            // Being staggered or hurt breaks the attachment: the partner entry is switched off
            // with state -1.
            if((state == ACTION_STAGGER || state == ACTION_HURT) && attached)
            {
                Level.attachables[attachedIndex].state = -1;
                attached = false;
            }
        }
        catch(Exception exception)
        {
            System.out.println("Enemy up ---------------> = " + exception);
        }
    }

    // -------------------------------------------------------
    // Action Update: Handle status-specific behavior (move, attack, hurt, die, etc.)
    // -------------------------------------------------------
    void updateAction()
    {
        // Breadcrumb printed with any caught exception to show which step failed.
        int debugStep = 0;
        try
        {
            // Both melee branches always write to hit slot 0 of Level.hits.
            int slot = 0;
            // Cleared every tick; the stagger and hurt cases move by stepDelta after calling
            // setPushBack.
            stepDelta = 0;
            debugStep = 1;
            try
            {
                // When the current action's frame list is used up, a new decision is due. Free AI
                // runs only when the stage flags at offsets 15 and 16 are both -1; otherwise the
                // enemy falls back to idle. Setting frame to -1 makes the increment below restart
                // the animation at 0.
                if(frame >= Assets.actionFrames[kind][state].length - 1)
                    if(Assets.flags[Level.stage * 18 + 16] == -1 && Assets.flags[Level.stage * 18 + 15] == -1)
                    {
                        // No new decision is made while entering, dying or mid-attack.
                        if(state != ACTION_ENTER && state != ACTION_DIE && !attacking)
                            thinkAI();
                        frame = -1;
                    } else
                    {
                        frame = -1;
                        setState(ACTION_NONE);
                    }
            }
            catch(Exception exception)
            {
                System.out.println("ex66 = " + exception);
            }
            debugStep = 2;
            frame++;
            switch(state)
            {
            case ACTION_NONE:
                debugStep = 3;
                // Idle clears stateTimer and lets a pending attack cooldown run down.
                stateTimer = 0;
                endAttackIfDone();
                debugStep = 4;
                break;

            case ACTION_WALK:
                debugStep = 5;
                // When the stage flag at offset 14 is not -1, the whole dx/dy step is first
                // checked with Level.canMoveTo and is dropped if the target is blocked.
                if(Assets.flags[Level.stage * 18 + 14] != -1)
                {
                    if(Level.canMoveTo(x + dx, y + dy))
                        moveBy(dx, 0, dy);
                } else
                {
                    moveBy(dx, 0, dy);
                }
                // While the hero is hurt, the enemy stops walking and waits in idle under a
                // 10-tick attack cooldown counted by endAttackIfDone.
                if(Level.hero.state == ACTION_HURT)
                {
                    animTimer = 10;
                    beginAttack();
                    setState(ACTION_NONE);
                }
                debugStep = 6;
                break;

            case ACTION_STRONG_ATTACK:
                // hitFrames row 0 marks the frames that emit the strong hit. The hit is placed 15
                // units ahead on the facing side and 30 above ground, with a fixed first attack
                // value of 20.
                if(Assets.hitFrames[kind][0][animFrame] == 1)
                {
                    int spawnX;
                    if(facing == 0)
                        spawnX = x - 15;
                    else
                        spawnX = x + 15;
                    Level.hits[slot].activate(slot, spawnX, z - 30, y + 8, 10, 0);
                    Level.hits[slot].setAttack(20, 30, facing, kind);
                }
                break;

            case ACTION_ATTACK:
                // hitFrames row 3 marks the frames of the ordinary attack. Kinds 4 and 5 reach 10
                // units ahead, and other kinds reach 15.
                if(Assets.hitFrames[kind][3][animFrame] == 1)
                {
                    int spawnX;
                    if(facing == 0)
                    {
                        switch(kind)
                        {
                        default:
                            spawnX = x - 15;
                            break;

                        case 4:
                        case 5:
                            spawnX = x - 10;
                            break;
                        }
                    } else
                    {
                        switch(kind)
                        {
                        default:
                            spawnX = x + 15;
                            break;

                        case 4:
                        case 5:
                            spawnX = x + 10;
                            break;
                        }
                    }
                    // Kinds 4 and 5 use hit type 11 with 40 as the second attack value, gated by
                    // Tuning.heavyAttackLock. Other kinds use type 10 with 30, gated by
                    // lightAttackLock. A nonzero lock suppresses the hit entirely.
                    switch(kind)
                    {
                    default:
                        if(Tuning.lightAttackLock == 0)
                        {
                            Level.hits[slot].activate(slot, spawnX, z - 30, y + 8, 10, 0);
                            Level.hits[slot].setAttack(power, 30, facing, kind);
                        }
                        break;

                    case 4:
                    case 5:
                        if(Tuning.heavyAttackLock == 0)
                        {
                            Level.hits[slot].activate(slot, spawnX, z - 30, y + 8, 11, 0);
                            Level.hits[slot].setAttack(power, 40, facing, kind);
                        }
                        break;
                    }
                }
                break;

            // States 9, 10 and 11 emit attack boxes through Level.spawn. They use attackBoxes rows
            // 0, 1 and 0, and hitFrames rows 0, 1 and 2.
            case 9:
                debugStep = 7;
                if(Assets.hitFrames[kind][0][animFrame] == 1)
                    Level.spawn(placeBox(Assets.attackBoxes[kind][0]), spawnPos(0), false);
                debugStep = 8;
                break;

            case 10:
                debugStep = 9;
                if(Assets.hitFrames[kind][1][animFrame] == 1)
                    Level.spawn(placeBox(Assets.attackBoxes[kind][1]), spawnPos(1), false);
                debugStep = 10;
                break;

            case 11:
                debugStep = 11;
                if(Assets.hitFrames[kind][2][animFrame] == 1)
                    Level.spawn(placeBox(Assets.attackBoxes[kind][0]), spawnPos(0), false);
                debugStep = 12;
                break;

            case ACTION_STAGGER:
                debugStep = 13;
                // The stagger slide is recomputed every tick, and stateTimer decides when it ends.
                setPushBack(2);
                debugStep = 14;
                moveBy(stepDelta, 0, 0);
                debugStep = 15;
                // The stagger lasts until stateTimer reaches 15 or hp runs out, then switches to
                // the hurt fall. hp is floored at 0 so the health bar width can't go negative.
                if(stateTimer >= 15 || hp <= 0)
                {
                    stateTimer = 0;
                    if(hp < 0)
                        hp = 0;
                    setState(ACTION_HURT);
                    idleTimer = 0;
                }
                debugStep = 16;
                // Every stagger tick cancels any attack, pins the enemy to the ground and forces
                // animation set 0.
                animTimer = 0;
                z = 0;
                attacking = false;
                setAnimation(Assets.animSets[kind][0], 1);
                debugStep = 50;
                break;

            case ACTION_HURT:
                try
                {
                    // fallOffsets row 1 holds the height change per frame. It is read at frame - 1
                    // because frame was already incremented this tick.
                    z += Assets.fallOffsets[1][frame - 1];
                    setPushBack(1);
                    if(Assets.flags[Level.stage * 18 + 14] != -1)
                    {
                        if(Level.canMoveTo(x + stepDelta, y))
                            moveBy(stepDelta, 0, 0);
                    } else
                    {
                        moveBy(stepDelta, 0, 0);
                    }
                    // Knockback can't carry the body past either world edge; the right limit
                    // subtracts the body width. Example: worldWidth 1000 and width 40 cap x at
                    // 960.
                    if(x < 0)
                        x = 0;
                    else
                    if(x + Assets.bodySizes[kind][0] > Level.worldWidth)
                        x = Level.worldWidth - Assets.bodySizes[kind][0];
                    // Kinds 4 and 5 leave a trail object (type 39, pose 4) at trailIndex while
                    // hurt, and Level.trailAlways also enables it for kind 4. A trailIndex of -1
                    // means there is no trail slot.
                    if((kind == 4 && state == ACTION_HURT || Level.trailAlways && kind == 4) && trailIndex != -1)
                    {
                        Level.trails[trailIndex].activate(trailIndex, x, z, y, 39, 0);
                        Level.trails[trailIndex].facing = facing;
                        Level.trails[trailIndex].setPose(4);
                    }
                    if(kind == 5 && state == ACTION_HURT && trailIndex != -1)
                    {
                        Level.trails[trailIndex].activate(trailIndex, x, z, y, 39, 0);
                        Level.trails[trailIndex].facing = facing;
                        Level.trails[trailIndex].setPose(4);
                    }
                    // On the last hurt frame, a living enemy returns to idle and one at hp 0
                    // starts dying.
                    if(frame == Assets.actionFrames[kind][state].length - 1)
                    {
                        if(hp > 0)
                            setState(ACTION_NONE);
                        else
                            setState(ACTION_DIE);
                        frame = -1;
                    }
                }
                catch(Exception exception)
                {
                    System.out.println("lost control error ex = " + exception);
                }
                break;

            case 18:
                // Without the attacking flag, state 18 is a plain walk by dx/dy.
                if(!attacking)
                {
                    moveBy(dx, 0, dy);
                    break;
                }
                x += jumpDx;
                if(Math.abs(y - jumpTargetY) >= 5)
                    y += jumpDriftY;
                // Gravity adds 2 per tick; a landing halves and reverses the velocity and halves
                // both drifts. Example from -25: the first arc lasts 24 ticks and lands at
                // velocity 23. Later bounces start at -11, -4 and -1, and the last landing gives
                // 0, which returns the enemy to idle.
                jumpVelocityY += 2;
                z += jumpVelocityY;
                if(z >= 0 && jumpVelocityY > 0)
                {
                    jumpVelocityY = -(jumpVelocityY >> 1);
                    jumpDx >>= 1;
                    jumpDriftY >>= 1;
                    z = 0;
                }
                if(jumpVelocityY == 0 && z == 0)
                {
                    animTimer = 5;
                    randomAnimTimer = 10;
                    setState(ACTION_NONE);
                }
                // On the way down, within 30 units of the ground, each tick spawns a 46 by 30 box
                // centred on the body.
                if(jumpVelocityY > 0 && z > -30)
                {
                    int box[] = {
                        -23, -15, 46, 30
                    };
                    Level.spawn(placeBox(box), spawnPos(2), true);
                }
                // Animation frame 23 fires a burst effect at ground level and resets Level.shake.
                if(animFrame == 23)
                {
                    Effects.burst((byte)2, x, 0, y - 1, 1, Level.attachables);
                    Level.shake = 0;
                }
                break;

            case 17:
                try
                {
                    // animTimer counts a 5-tick warm-up and then sticks at 5, so every later tick
                    // is a moving step. During the warm-up, kinds 1, 2, 6 and 7 show animFrame 0;
                    // while moving they cycle animFrame through 1 to 7.
                    if(animTimer++ >= 5)
                    {
                        if(kind == 1 || kind == 2 || kind == 6 || kind == 7)
                        {
                            animFrame = animFrame < 7 ? animFrame + 1 : 1;
                        }
                        animTimer = 5;
                        Level.spawn(placeBox(Assets.attackBoxes[kind][2]), spawnPos(2), true);
                        moveBy(dx, 0, dy);
                        // Example: chargeDistance 50 with dx 8 leaves 2 after six steps and -6
                        // after the seventh, so the charge ends in idle after seven moving ticks.
                        chargeDistance -= Math.abs(dx);
                        if(chargeDistance < 0)
                        {
                            chargeDistance = 0;
                            randomAnimTimer = 10;
                            setState(ACTION_NONE);
                        }
                    } else
                    if(kind == 1 || kind == 2 || kind == 6 || kind == 7)
                        animFrame = 0;
                }
                catch(Exception exception)
                {
                    System.out.println("update bump err------" + exception);
                }
                break;

            case 23:
                // Damage over time: one hp every second tick, then the hurt fall once hp hits 0.
                // endAttackIfDone can also end this state into hurt when a cooldown expires.
                hitCounter++;
                if(hitCounter >= 2)
                {
                    hp--;
                    hitCounter = 0;
                }
                if(hp <= 0)
                {
                    stateTimer = 0;
                    if(hp < 0)
                        hp = 0;
                    setState(ACTION_HURT);
                    idleTimer = 0;
                }
                endAttackIfDone();
                break;

            case 22:
                // Same timed drain as state 23.
                hitCounter++;
                if(hitCounter >= 2)
                {
                    hp--;
                    hitCounter = 0;
                }
                if(hp <= 0)
                {
                    stateTimer = 0;
                    if(hp < 0)
                        hp = 0;
                    setState(ACTION_HURT);
                    idleTimer = 0;
                }
                endAttackIfDone();
                break;

            case ACTION_DIE:
                try
                {
                    // deathBlink counts ticks, and the sprite is hidden when the count is a
                    // multiple of 3 (0, 3, 6, 9, 12, 15). When the count reaches 16, the slot is
                    // freed with state -1. If dropId is set and Level.items has a free slot, an
                    // item is dropped at the death point.
                    if(deathBlink > 15)
                    {
                        state = -1;
                        deathBlink = -1;
                        if(dropId != -1 && Level.freeSlot(Level.items) != -1)
                            Items.drop(x, z, y, dropId);
                    } else
                    {
                        if(deathBlink % 3 == 0)
                        {
                            visible = false;
                        } else
                        {
                            visible = true;
                        }
                    }
                    // Keeps the animation pinned at its start for the whole blink.
                    frame = -1;
                    deathBlink++;
                }
                catch(Exception exception)
                {
                    System.out.println("dead error ex = " + exception);
                }
                break;

            case 19:
                // After the 5-tick warm-up, one drop hit (type 34) is placed for each spawnOffsets
                // triple, starting 150 above ground. The x offset is mirrored by facing, and y is
                // taken as given, not relative to the enemy. Example: facing 0 at x 500 gives x
                // 440, 415, 415 and 355. A triple is skipped when Level.dropHits has no free slot.
                if(animTimer++ >= 5)
                {
                    animTimer = 5;
                    for(int i = 0; i < spawnOffsets.length / 3; i++)
                    {
                        int freeIndex = Level.freeSlot(Level.dropHits);
                        if(freeIndex != -1)
                            if(facing == 0)
                            {
                                Level.dropHits[freeIndex].activate(freeIndex, x - spawnOffsets[i * 3], -150, spawnOffsets[i * 3 + 2], 34, 0);
                                Level.dropHits[freeIndex].setAttack(20, 30, 2, -1);
                            } else
                            {
                                Level.dropHits[freeIndex].activate(freeIndex, x + spawnOffsets[i * 3], -150, spawnOffsets[i * 3 + 2], 34, 0);
                                Level.dropHits[freeIndex].setAttack(20, 30, 2, -1);
                            }
                    }

                    randomAnimTimer = 10;
                    setState(ACTION_NONE);
                }
                break;

            case ACTION_ENTER:
                // patrolMode 0 and 1 place the enemy 30 units outside the left or right edge of
                // the 240-wide view and go idle at once; mode 3 goes idle in place.
                switch(patrolMode)
                {
                case 0:
                    setState(ACTION_NONE);
                    x = Level.leftX - 30;
                    break;

                case 1:
                    setState(ACTION_NONE);
                    x = Level.leftX + 240 + 30;
                    break;

                case 2:
                    // The first tick at z -220 picks a random x inside the view, or 30 inside the
                    // right edge. The enemy then falls 20 per tick and waits on the ground for
                    // nine ticks before going idle.
                    if(z == -220)
                    {
                        if(!startsAtRightEdge)
                            x = Level.leftX + Math.abs(Assets.nextRandom()) % 240;
                        else
                            x = (Level.leftX + 240) - 30;
                    }
                    if(z != 0)
                    {
                        animFrame = 0;
                        z += 20;
                    }
                    if(z >= 0)
                    {
                        animFrame = 1;
                        cycleCount++;
                        z = 0;
                        if(cycleCount > 8)
                        {
                            cycleCount = 0;
                            setState(ACTION_NONE);
                        }
                    }
                    break;

                case 3:
                    setState(ACTION_NONE);
                    break;
                }
                // Entry ends facing the hero, and frame stays at -1 until the state changes.
                if(x > Level.hero.x)
                    facing = 0;
                else
                    facing = 1;
                frame = -1;
                break;
            }
            debugStep = 3;
        }
        catch(Exception exception)
        {
            System.out.println("Action_Update error = " + exception + " status = " + state + " debug = " + debugStep);
        }
    }

    /**
     * Only raises the flag; callers set the cooldown length in animTimer themselves.
     */
    void beginAttack()
    {
        attacking = true;
    }

    void endAttackIfDone()
    {
        // Counts animTimer down once per call. Because of the post-decrement, a cooldown of 10
        // ends on the 11th call.
        if(!attacking)
            return;
        if(animTimer--  <= 0)
        {
            animTimer = 0;
            // Ending the attack also releases an attachment: hurt pose, partner state -1, index
            // reset.
            if(attached)
            {
                attached = false;
                setPose(ACTION_HURT);
                Level.attachables[attachedIndex].state = -1;
                attachedIndex = 0;
            }
            attacking = false;
            setAnimation(Assets.animSets[kind][Rng.rand.nextInt(Assets.animSets[kind].length)], 2);
            // States 22 and 23 end in the hurt fall once the cooldown expires.
            switch(state)
            {
            case 22:
            case 23:
                setState(ACTION_HURT);
                break;
            }
        }
    }

    // -------------------------------------------------------
    // AI THINK - Major enemy AI routine (patrol, chase, attack)
    // -------------------------------------------------------
    final void thinkAI()
    {
        // Velocities are per-tick steps, usually the gap to a target divided by the walk animation
        // length and capped at 3 + power. Modes 7 and 8 keep their previous velocity; all others
        // start from zero.
        int debugStep = 1;
        try
        {
            int attackRange = 40;
            int rowMargin = 10;
            // Dividing by the walk cycle length spreads the approach over one cycle. Example: a
            // gap of 60 with an 8-frame walk gives 7, which power 2 caps at 5.
            int motionDivisor = Assets.actionFrames[kind][ACTION_WALK].length;
            if(aiMode != 7 && aiMode != 8)
            {
                dy = 0;
                dx = 0;
            }
            debugStep = 2;
            int maxSpeed = 3 + power;
            randomAnimTimer++;
            if(randomAnimTimer > 10)
            {
                setAnimation(Assets.animSets[kind][Rng.rand.nextInt(Assets.animSets[kind].length)], 3);
                randomAnimTimer = 0;
            }
            debugStep = 4;
            switch(aiMode)
            {
            case 0:
                debugStep = 9;
                // Chase mode: when the attack box already overlaps the hero, only turn to face it.
                if(isHeroInRange())
                {
                    faceHero();
                } else
                {
                    int distance = Math.abs(x - Level.hero.x);
                    if(Math.abs(x - Level.hero.x) >= attackRange)
                    {
                        // dx and dy are magnitudes here; faceVelocityToHero later negates them
                        // when the hero lies left or above. A horizontal gap under attackRange
                        // leaves dx at 0.
                        dx = distance / motionDivisor;
                        dx = clampToLimit(dx, maxSpeed);
                    }
                    if(Math.abs(y - Level.hero.y) > 5)
                    {
                        // Small row gaps divide by 5 instead. Example: a gap of 6 with divisor 8
                        // gives dy 1.
                        if(Math.abs(y - Level.hero.y) > motionDivisor)
                            dy = Math.abs(y - Level.hero.y) / motionDivisor;
                        else
                            dy = Math.abs(y - Level.hero.y) / 5;
                        dy = clampToLimit(dy, maxSpeed);
                    }
                    if(distance < 50)
                    {
                        // Inside 50 units there is a 20% chance (nextInt(10) of 0 or 1) to turn
                        // round and step away at speed 4.
                        if(Rng.rand.nextInt(10) / 2 == 0)
                        {
                            if(facing == 0)
                            {
                                facing = 1;
                                dx = 4;
                            } else
                            {
                                facing = 0;
                                dx = -4;
                            }
                            dy = 0;
                        } else
                        {
                            faceHero();
                            faceVelocityToHero();
                        }
                    } else
                    {
                        faceHero();
                        faceVelocityToHero();
                    }
                }
                setState(ACTION_WALK);
                debugStep = 10;
                break;

            case 1:
                debugStep = 11;
                if(isHeroInRange())
                {
                    faceHero();
                } else
                if(facing == Level.hero.facing)
                {
                    if(facing == 0 && x > Level.hero.x || facing == 1 && x <= Level.hero.x)
                    {
                        if(Math.abs(x - Level.hero.x) >= attackRange)
                            dx = Math.abs(x - Level.hero.x) / motionDivisor;
                        if(Math.abs(y - Level.hero.y) > 5)
                        {
                            if(Math.abs(y - Level.hero.y) > motionDivisor)
                                dy = Math.abs(y - Level.hero.y) / motionDivisor;
                            else
                                dy = Math.abs(y - Level.hero.y) / 5;
                        }
                        dx = clampToLimit(dx, maxSpeed);
                        dy = clampToLimit(dy, maxSpeed);
                        faceVelocityToHero();
                    } else
                    {
                        faceHero();
                    }
                } else
                if(Math.abs(y - Level.hero.y) <= rowMargin)
                {
                    // When on nearly the same row (within 10), it steps off the row. The step is
                    // computed from the hero's row position.
                    if(y < Level.hero.y)
                    {
                        dy = -(Level.hero.y - rowMargin) / motionDivisor;
                        // clampToLimit caps only from above, so negative steps are negated, capped
                        // and negated back.
                        dy = -clampToLimit(-dy, maxSpeed);
                        // If the hero is within 15 of the top limit, the enemy goes the other way;
                        // the mirrored check uses 25 from the bottom limit.
                        if(Level.hero.y <= Actor.minY() + 15)
                        {
                            dy = (Level.hero.y + rowMargin) / motionDivisor;
                            dy = clampToLimit(dy, maxSpeed);
                        }
                    } else
                    {
                        dy = (Level.hero.y + rowMargin) / motionDivisor;
                        dy = clampToLimit(dy, maxSpeed);
                        if(Actor.maxY() - Level.hero.y <= 25)
                        {
                            dy = -(Level.hero.y - rowMargin) / motionDivisor;
                            dy = -clampToLimit(-dy, maxSpeed);
                        }
                    }
                } else
                if(x > Level.hero.x - attackRange && facing == 0)
                {
                    // Backs off to attackRange in front of the hero on its facing side. Example:
                    // hero at 200, enemy at 190, divisor 8 gives -(190-160)/8 = -3, since Java
                    // division truncates.
                    dx = -(x - (Level.hero.x - attackRange)) / motionDivisor;
                    dx = -clampToLimit(-dx, maxSpeed);
                } else
                if(x < Level.hero.x + attackRange && facing == 1)
                {
                    dx = (Level.hero.x + attackRange - x) / motionDivisor;
                    dx = clampToLimit(dx, maxSpeed);
                } else
                {
                    faceHero();
                }
                setState(ACTION_WALK);
                debugStep = 12;
                break;

            case 2:
                debugStep = 13;
                // Keep-away mode: when off the left edge it walks toward the view's left edge, and
                // when off the right edge it walks toward the hero. Later branches may overwrite
                // that dx.
                if(Level.toScreenX(x) < 0)
                {
                    faceHero();
                    dx = (Level.leftX - x) / motionDivisor;
                    dx = clampToLimit(dx, maxSpeed);
                } else
                if(Level.toScreenX(x) > 240)
                {
                    faceHero();
                    dx = -(x - Level.hero.x) / motionDivisor;
                    dx = -clampToLimit(-dx, maxSpeed);
                }
                // Within half attackRange of the hero, it backs out to full attackRange on the
                // side the hero faces. Otherwise it first matches the row, then closes in only
                // when more than attackRange + 80 away.
                if(x > Level.hero.x - attackRange / 2 && x < Level.hero.x + attackRange / 2)
                {
                    if(Level.hero.facing == 0)
                    {
                        facing = 0;
                        dx = -(x - (Level.hero.x - attackRange)) / motionDivisor;
                        dx = -clampToLimit(-dx, maxSpeed);
                    } else
                    {
                        facing = 1;
                        dx = (Level.hero.x + attackRange - x) / motionDivisor;
                        dx = clampToLimit(dx, maxSpeed);
                    }
                } else
                if(Math.abs(y - Level.hero.y) > 5)
                {
                    faceHero();
                    if(y > Level.hero.y)
                    {
                        if(y - Level.hero.y > motionDivisor)
                        {
                            dy = -(y - Level.hero.y) / motionDivisor;
                        } else
                        {
                            dy = -(y - Level.hero.y) / 5;
                        }
                        dy = -clampToLimit(-dy, maxSpeed);
                    } else
                    {
                        if(Level.hero.y - y > motionDivisor)
                        {
                            dy = (Level.hero.y - y) / motionDivisor;
                        } else
                        {
                            dy = (Level.hero.y - y) / 5;
                        }
                        dy = clampToLimit(dy, maxSpeed);
                    }
                } else
                if(Math.abs(x - Level.hero.x) > attackRange + 80)
                {
                    faceHero();
                    if(x > Level.hero.x)
                    {
                        dx = -(x - Level.hero.x) / motionDivisor;
                        dx = -clampToLimit(-dx, maxSpeed);
                    } else
                    {
                        dx = (Level.hero.x - x) / motionDivisor;
                        dx = clampToLimit(dx, maxSpeed);
                    }
                } else
                {
                    faceHero();
                }
                setState(ACTION_WALK);
                debugStep = 14;
                break;

            case 3:
                debugStep = 15;
                // Fixed dash at 6 in the facing direction; no state is set here, only frame.
                switch(facing)
                {
                case 0:
                    dx = -6;
                    break;

                case 1:
                    dx = 6;
                    break;
                }
                frame = 0;
                debugStep = 16;
                break;

            case 4:
                try
                {
                    // Charger: dx stays 0 in this mode, so the charge in state 17 begins as soon
                    // as the row gap is 5 or less. It then covers the current horizontal distance
                    // at 8 per step toward the hero.
                    if(!attacking)
                    {
                        if(Math.abs(y - Level.hero.y) > 5)
                        {
                            faceHero();
                            if(y > Level.hero.y)
                            {
                                if(y - Level.hero.y > motionDivisor)
                                {
                                    dy = -(y - Level.hero.y) / motionDivisor;
                                } else
                                {
                                    dy = -(y - Level.hero.y) / 5;
                                }
                                dy = -clampToLimit(-dy, maxSpeed);
                            } else
                            {
                                if(Level.hero.y - y > motionDivisor)
                                {
                                    dy = (Level.hero.y - y) / motionDivisor;
                                } else
                                {
                                    dy = (Level.hero.y - y) / 5;
                                }
                                dy = clampToLimit(dy, maxSpeed);
                            }
                        } else
                        {
                            faceHero();
                        }
                        if(dx == 0 && dy == 0)
                        {
                            faceHero();
                            chargeDistance = Math.abs(Level.hero.x - x);
                            dx = 8;
                            dy = 0;
                            faceVelocityToHero();
                            beginAttack();
                            setState(17);
                        } else
                        {
                            setState(ACTION_WALK);
                        }
                    }
                }
                catch(Exception exception)
                {
                    System.out.println("think bump err---" + exception);
                }
                break;

            case 5:
                debugStep = 17;
                // Leaper: positions itself horizontally like keep-away mode, and dy stays 0. When
                // no horizontal step is left, it launches the state-18 leap.
                if(!attacking)
                {
                    if(Level.toScreenX(x) < 0)
                    {
                        faceHero();
                        dx = (Level.leftX - x) / motionDivisor;
                        dx = clampToLimit(dx, maxSpeed);
                    } else
                    if(Level.toScreenX(x) > 240)
                    {
                        faceHero();
                        dx = -(x - Level.hero.x) / motionDivisor;
                        dx = -clampToLimit(-dx, maxSpeed);
                    }
                    if(x > Level.hero.x - attackRange / 2 && x < Level.hero.x + attackRange / 2)
                    {
                        if(Level.hero.facing == 0)
                        {
                            facing = 0;
                            dx = -(x - (Level.hero.x - attackRange)) / motionDivisor;
                            dx = -clampToLimit(-dx, maxSpeed);
                        } else
                        {
                            facing = 1;
                            dx = (Level.hero.x + attackRange - x) / motionDivisor;
                            dx = clampToLimit(dx, maxSpeed);
                        }
                    } else
                    {
                        faceHero();
                    }
                    if(dx == 0 && dy == 0)
                    {
                        jumpVelocityY = -25;
                        // The first arc lasts 24 ticks, so dividing the gap by 25 carries roughly
                        // the full distance. Example: a hero 100 units right gives jumpDx 4, about
                        // 96 units before later bounces add halves.
                        jumpDx = (Level.hero.x - x) / Math.abs(jumpVelocityY);
                        if(Level.hero.y > y)
                            jumpDriftY = 4;
                        else
                        if(Level.hero.y < y)
                            jumpDriftY = -4;
                        else
                            jumpDriftY = 0;
                        jumpTargetX = Level.hero.x;
                        jumpTargetY = Level.hero.y;
                        beginAttack();
                        setState(18);
                    } else
                    {
                        setState(ACTION_WALK);
                    }
                }
                debugStep = 18;
                break;

            case 6:
                debugStep = 19;
                // Dropper: brought back into view when off screen, then starts the drop attack
                // (state 19) once standing still.
                if(!attacking)
                {
                    if(Level.toScreenX(x) < 0)
                    {
                        faceHero();
                        dx = (Level.leftX - x) / motionDivisor;
                        dx = clampToLimit(dx, maxSpeed);
                    } else
                    if(Level.toScreenX(x) > 240)
                    {
                        faceHero();
                        dx = -(x - Level.hero.x) / motionDivisor;
                        dx = -clampToLimit(-dx, maxSpeed);
                    } else
                    {
                        faceHero();
                    }
                    if(dx == 0 && dy == 0)
                    {
                        beginAttack();
                        setState(19);
                    } else
                    {
                        setState(ACTION_WALK);
                    }
                }
                debugStep = 20;
                break;

            case 7:
                debugStep = 7;
                // Walk-in: forced to walk with its preset velocity until y reaches exitY, then
                // stands idle. Counting the arrival call, after 14 calls it switches to chase mode
                // 0.
                if(state != ACTION_WALK)
                    state = ACTION_WALK;
                if(y >= exitY)
                {
                    dy = 0;
                    dx = 0;
                    setPose(ACTION_NONE);
                    if(exitTimer == 0)
                        exitTimer = 1;
                }
                if(exitTimer != 0)
                {
                    exitTimer++;
                    if(exitTimer >= 15)
                    {
                        exitTimer = 0;
                        aiMode = 0;
                    }
                }
                debugStep = 8;
                break;

            case 8:
                debugStep = 5;
                // Exit: the first call starts a charge at 5 per step in the facing direction with
                // pose 17 and a 500 distance. Once more than 30 outside either view edge, the
                // enemy is removed with state -1.
                exitTimer++;
                switch(exitTimer)
                {
                case 1:
                    dx = facing != 0 ? 5 : -5;
                    setPose(17);
                    chargeDistance = 500;
                    animTimer = 16;
                    break;
                }
                if(x < Level.leftX - 30 || x > Level.leftX + 240 + 30)
                {
                    state = -1;
                    frame = 0;
                    animFrame = 0;
                    exitTimer = 0;
                }
                debugStep = 6;
                break;
            }
            debugStep = 21;
            // Modes 4 to 8 choose their own states. For the rest, standing still hands the choice
            // to chooseRandomState, and a slow step has a 50% chance (nextInt(10) below 5) of a
            // 10-tick attack pause in idle.
            if(aiMode != 4 && aiMode != 5 && aiMode != 6 && aiMode != 7 && aiMode != 8)
                if(dx == 0 && dy == 0)
                {
                    if(state != ACTION_STAGGER)
                        chooseRandomState();
                } else
                if(dx < 2 && dy < 2 && Rng.rand.nextInt(10) / 5 == 0)
                {
                    beginAttack();
                    animTimer = 10;
                    setState(ACTION_NONE);
                }
            debugStep = 22;
        }
        catch(Exception exception)
        {
            System.out.println("thinking error ex1 = " + exception + " debug = " + debugStep);
        }
    }

    final void chooseRandomState()
    {
        // Acts only when the hero is neither hurt nor dying and is in range. It picks a random
        // state from the aiStates row for this kind and aiMode, assigning it directly rather than
        // through setState.
        if(Level.hero.state != ACTION_HURT && Level.hero.state != ACTION_DIE && isHeroInRange() && state != ACTION_STAGGER)
        {
            int count = Assets.aiStates[kind][aiMode].length;
            state = Assets.aiStates[kind][aiMode][Math.abs(Assets.nextRandom()) % count];
        }
    }

    final int getDistanceToHero()
    {
        return Math.abs(x - Level.hero.x);
    }

    final boolean isHeroInRange()
    {
        // Modes 0 and 1 test attack box row 0 or 1, picked at random, against the hero's box.
        // Modes 2, 5 and 6 accept a horizontal gap up to body width plus 80 (for example 40 + 80 =
        // 120) with rows within 5. Any other mode is never in range.
        int hitboxMargin = 80;
        int collisionBuffer = 5;
        int distance = getDistanceToHero();
        switch(aiMode)
        {
        default:
            return false;

        case 0:
        case 1:
            int pick = Rng.rand.nextInt(2);
            return Actor.inRange(placeBox(Assets.attackBoxes[kind][pick]), Level.hero.getBox());

        case 2:
        case 5:
        case 6:
            if(x < Level.hero.x)
            {
                if(distance <= Assets.bodySizes[kind][0] + hitboxMargin && Math.abs(y - Level.hero.y) <= collisionBuffer)
                    return true;
            } else
            if(distance <= Assets.bodySizes[0][0] + hitboxMargin && Math.abs(y - Level.hero.y) <= collisionBuffer)
                return true;
            break;
        }
        return false;
    }

    void advanceSequence()
    {
        // A sequence stores states in its first half and the matching move commands in its second
        // half, both indexed by Level.seqPos. Example: length 6 gives half 3, and position 1 reads
        // the state at [1] and the command at [4]. Progress lives in Level.seqPos, so enemies with
        // the same sequenceIndex share it.
        int half = Assets.sequences[sequenceIndex].length >> 1;
        switch(state)
        {
        default:
            break;

        case ACTION_NONE:
            if(Level.seqPos[sequenceIndex] < half)
            {
                state = nextSequenceValue();
                moveCommand = Assets.sequences[sequenceIndex][half + Level.seqPos[sequenceIndex]];
                facing = toFacing(moveCommand);
                Level.seqPos[sequenceIndex]++;
            } else
            {
                setState(ACTION_NONE);
            }
            frame = 0;
            break;
        }
    }

    byte toFacing(byte command)
    {
        // Even codes 0, 2 and 4 give facing 0, and odd codes 1, 3 and 5 give 1; anything else
        // gives -1.
        switch(command)
        {
        case 0:
        case 2:
        case 4:
            return 0;

        case 1:
        case 3:
        case 5:
            return 1;
        }
        return -1;
    }

    final void applyMoveCommand()
    {
        // Turns moveCommand into a single guarded step, taken only while walking and only if
        // Level.canMoveTo allows the target.
        dy = 0;
        dx = 0;
        switch(state)
        {
        default:
            break;

        case ACTION_WALK:
            switch(moveCommand)
            {
            case 0:
                dx = -2;
                break;

            case 1:
                dx = 2;
                break;

            case 2:
            case 3:
                dy = -1;
                break;

            case 4:
            case 5:
                dy = 1;
                break;
            }
            if(Level.canMoveTo(x + dx, y + dy))
                moveBy(dx, 0, dy);
            break;
        }
    }

    final int nextSequenceValue()
    {
        // Returns -1 once the state half of the sequence is exhausted.
        if(Level.seqPos[sequenceIndex] < Assets.sequences[sequenceIndex].length >> 1)
            return Assets.sequences[sequenceIndex][Level.seqPos[sequenceIndex]];
        else
            return -1;
    }

    final void faceHero()
    {
        // Facing 0 when the hero is to the left; a tie faces 1.
        if(x > Level.hero.x)
            facing = 0;
        else
            facing = 1;
    }

    final void faceVelocityToHero()
    {
        // Expects magnitudes and points them at the hero; equal coordinates leave them positive.
        if(x > Level.hero.x)
            dx = -dx;
        if(y > Level.hero.y)
            dy = -dy;
    }

    final int clampToLimit(int value, int limit)
    {
        // Upper bound only; negative values pass unchanged, so callers negate around it for
        // leftward or upward steps.
        if(value > limit)
            return limit;
        else
            return value;
    }

    void drawHealthBar(Graphics g, int mode)
    {
        // Mode -1 draws a small bar 55 above the enemy's screen position, filled to hp*30/maxHp.
        // Example: hp 5 of 20 fills 7 pixels.
        if(mode == -1)
        {
            int barWidth = 30;
            int barLeft = 101;
            int barTop = 0;
            // Resets the clip to the full 240 by 320 screen before drawing.
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(Level.toScreenX(x - 15), Level.toScreenY(y) - 55, barWidth, 2);
            g.setColor(0xf8d820);
            g.fillRect(Level.toScreenX(x - 15), Level.toScreenY(y) - 55, hp * barWidth / maxHp, 2);
        } else
        {
            // Any other mode draws the large panel bar; the fill image is clipped to hp*120/maxHp
            // pixels.
            int barWidth = 120;
            int barX = 20;
            int barY = 290;
            g.setClip(0, 0, 240, 320);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(Assets.hpFrame, barX, barY, 20);
            g.setClip(barX + 3, barY + 5, hp * barWidth / maxHp, 3);
            g.drawImage(Assets.hpFill, barX, barY + 5, 20);
            // Kinds 9, 4 and 5 add an 11 by 11 icon from kindIcons beside the bar.
            switch(kind)
            {
            case 9:
                Assets.drawRegion(g, 22, 0, 11, 11, 140, 291, 0, Assets.kindIcons);
                break;

            case 4:
                Assets.drawRegion(g, 0, 0, 11, 11, 140, 291, 0, Assets.kindIcons);
                break;

            case 5:
                Assets.drawRegion(g, 11, 0, 11, 11, 140, 291, 0, Assets.kindIcons);
                break;
            }
        }
    }

    final void updateAttackBox(int offset)
    {
        // hitX is in screen space: 25 left of the enemy when facing 0, otherwise 5 right. hitY
        // stays in world terms, combining y, height and offset.
        if(facing == 0)
            hitX = Level.toScreenX(x) - 25;
        else
            hitX = Level.toScreenX(x) + 5;
        hitY = y + z + offset + 7;
    }

    void paintEnemy(Graphics g)
    {
        // Skips drawing when off screen, or when hidden by the death blink.
        if(!Assets.isOnScreen(Level.toScreenX(x), y, Assets.bodySizes[kind][0] + 20, Assets.bodySizes[kind][1]) || !visible)
            return;
        try
        {
            super.paint(g);
            // The small bar shows only in damage states, or in idle while attached.
            switch(state)
            {
            case 23:
            case 22:
            case ACTION_STAGGER:
            case ACTION_HURT:
            case ACTION_DIE:
                drawHealthBar(g, -1);
                break;

            case ACTION_NONE:
                if(attached)
                    drawHealthBar(g, -1);
                break;
            }
        }
        catch(Exception exception)
        {
            System.out.println("enemy paint: " + exception + " type: " + kind + " status: " + state);
        }
    }

}
