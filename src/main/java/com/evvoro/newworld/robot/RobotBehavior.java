/*
 * Drives a robot enemy as a behavior tree. build must run once after components, animationNames,
 * self, target and config are set; it fills a map of numbered tasks, then builds two weighted
 * selectors over them. On each tick with nothing queued, the x distance to the target chooses the
 * close-range selector, the mid-range selector or the rush, and the top of the action stack is
 * ticked until it stops running. recordSample counts values inside a time window and sets a stance
 * that tick later turns, after a delay and a roll, into a reaction pushed over the current action.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.k;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.o;
import com.alralor.scene.components.SpineComponent;
import com.game.entry.Queue;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.LinearMotion;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.tree.core.RandomWait;
import com.alralor.scene.tree.core.Resettable;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.Wait;
import com.alralor.scene.tree.core.composites.Parallel;
import com.alralor.scene.tree.core.composites.ShortResumableSequence;
import com.alralor.scene.tree.core.decorators.RandomTimeout;
import com.alralor.scene.tree.core.decorators.Timeout;
import com.game.utils.WeightedPicker;

import java.util.HashMap;
import java.util.Map;

public final class RobotBehavior implements Task
{
    SpineComponent components;
    SpineInfo animationNames;

    RobotEnemy self;
    RobotActor target;

    /**
     * Read in build and in the selector constructors; every key is an int, and keys holding times
     * are milliseconds that are divided by 1000 to get seconds.
     */
    Config config;
    // 动作队列
    Array<Task> actionQueue = new Array<>(2);
    // 当前执行的动作
    Task currentAction;
    // 中距离攻击行为
    Task midSelector;
    // 近距离攻击行为
    Task attackSelector;
    // 追击行为
    Task rushAction;
    Timing timing = new Timing();
    boolean active = true;
    int turn = 1;
    /**
     * Keys are action ids: 1 rush, 3 fire, 4 and 5 single defense steps, 6 idle, 7 idle defense,
     * 8, 9 and 10 retreat moves, 11 the full defense cycle; the choice arrays below hold these
     * ids.
     */
    Map<Integer, Task> actionsById = new HashMap<>(4);
    /**
     * Ascending cutoffs in x units: below 100 close, 100 to 200 blends close into mid, 200 to 400
     * mid, 400 to 450 blends mid into rush, and beyond that rush.
     */
    float[] distanceThresholds = new float[]{100f, 200f, 400f, 450f};
    /**
     * Stays null, like defense, when defenseEnabled is 0, which makes recordSample do nothing and
     * tick skip the reaction branch.
     */
    SampleHistory history;
    /**
     * Set by recordSample from a sample value; tick handles 1 and 2 (other positive values add no
     * action) and then resets it to 0.
     */
    int stance = 0;
    /**
     * Seconds left before a pending stance is handled; recordSample reloads it from
     * defense.switchDelay.
     */
    float cooldown = 0.3f;
    DefenseConfig defense;
    int failCount = 0;
    /**
     * Reaction ids used when the last action run was the id 6 idle.
     */
    int[] idleChoices = {
        7,
        9,
        11
    };
    /**
     * Reaction ids for stance 2.
     */
    int[] midChoices = {
        7,
        9,
        10
    };
    /**
     * Reaction ids for stance 1.
     */
    int[] closeChoices = {
        9,
        8
    };

    /**
     * 上限不大于下限时固定等待，否则在两者之间随机等待。
     */
    private static Task createWait(float start, float end)
    {
        // Config pairs default to 1 and -1 ms, so when the second key is absent, end falls below
        // start and the wait is fixed.
        if(end <= start)
            return new Wait(start);
        return new RandomWait(start, end);
    }

    /**
     * Rewinds Resettable tasks such as the selectors and DelegateAction2 before they start again,
     * and returns the same task so it can be queued inline.
     */
    static Task resetIfNeeded(Task task)
    {
        if(task instanceof Resettable)
            ((Resettable) task).reset();
        return task;
    }


    /**
     * Must run once before the first tick: it registers every numbered action before constructing
     * MidSelector and AttackSelector, whose constructors read actionsById, and returns this as the
     * root task.
     */
    final Task build()
    {
        // defenseEnabled defaults to 1; defenseProb, read below, is written even when absent, and
        // its 0 default replaces DefenseConfig's 50, so no reaction is queued unless that key is
        // set.
        if(config.getInt("defenseEnabled", 1) != 0)
        {
            history = new SampleHistory();
            defense = new DefenseConfig();
            // Missing or non-positive values keep the DefenseConfig defaults of a 4000 ms window
            // and 2 samples.
            int defenseT = config.getInt("defenseT", -1);
            // 检测间隔时间
            if(defenseT > 0)
                defense.windowMillis = defenseT;
            int minCount = config.getInt("defenseMinCount", -1);
            if(minCount > 0)
                // 触发间隔内发动次数
                defense.minCount = minCount;
            // 触发的概率
            int probabilityPercent = config.getInt("defenseProb", 0);
            // 0-100
            defense.probabilityPercent = probabilityPercent;
            // Milliseconds in config, seconds in DefenseConfig: defenseSwitchDelay 600 gives 0.6.
            int switchDelay = config.getInt("defenseSwitchDelay", -1);
            if(switchDelay > 0)
                defense.switchDelay = (switchDelay / 1000f);
        }


        // 开火
        // ----------------------------------------------------------------------
        float fireDelay = config.getInt("fireDelay", 1) / 1000f;
        // fireDuration, from fire.a(), is added to both bounds: fireDelay 200 and fireDelay2 500
        // with a duration of 0.8 give RandomWait(1.0, 1.3), while the default keys give a fixed
        // Wait of the duration plus 0.001.
        float fireDelay2 = config.getInt("fireDelay2", -1) / 1000f;
        k fire = components.getSkeleton().l().a(animationNames.getParam("fire"));
        FireAction fireAction = new FireAction(this, fire);
        float fireDuration = fire.a();
        actionsById.put(3, new ShortResumableSequence(
            fireAction,
            createWait(fireDelay + fireDuration, fireDelay2 + fireDuration)
        ));
        // 追击
        // ----------------------------------------------------------------------
        k rush = components.getSkeleton().l().a(animationNames.getParam("rush"));
        // Negated so that MoveAction decreases x, which shrinks the actor.getX() - other.getX()
        // value that tick uses as the distance.
        float moveSpeed = -(float) self.getRushSpeed();
        // rushTime defaults to 2000 ms; with no rushTime2, the -0.001 upper bound selects a fixed
        // Timeout of 2 s.
        float rushTime = (float) config.getInt("rushTime", 2000) / 1000f;
        float rushTime2 = (float) config.getInt("rushTime2", -1) / 1000f;
        // MoveAction never finishes on its own, so the Timeout or RandomTimeout is what ends the
        // rush.
        MoveAction moveAction = new MoveAction(self.getOwner());
        moveAction.speed = moveSpeed;

        // Id 1, also stored as rushAction, is wrapped so that both tick and reset reach the inner
        // sequence.
        actionsById.put(1, new DelegateAction2(new ShortResumableSequence(
            new RushAction(this, rush),
            rushTime2 <= rushTime ? new Timeout(moveAction, rushTime) : new RandomTimeout(moveAction, rushTime, rushTime2)
        ), rush));
        // ----------------------------------------------------------------------
        actionsById.put(6, new IdleAction(this));
        // Id 8 retreats with the move animation for its length plus moveDelay to moveDelay2; ids
        // 10 and 9 do the same with moveFix and moveShake.
        actionsById.put(8, createRetreatSequence(
            "move",
            (float) config.getInt("moveDelay", 1) / 1000f,
            (float) config.getInt("moveDelay2", -1) / 1000f
        ));
        // Id 7 holds idleDefense for a random 1 to 1.5 s.
        actionsById.put(7, new ShortResumableSequence(
            new IdleDefenseAction(this),
            new RandomWait(1f, 1.5f)
        ));
        actionsById.put(10, createRetreatSequence(
            "moveFix",
            (float) config.getInt("moveFixDelay", 1) / 1000f,
            (float) config.getInt("moveFixDelay2", -1) / 1000f
        ));
        actionsById.put(9, createRetreatSequence(
            "moveShake",
            (float) config.getInt("moveShakeDelay", 1) / 1000f,
            (float) config.getInt("moveShakeDelay2", -1) / 1000f
        ));
        // Ids 4 and 5 are the two ends of the defense cycle as single-tick steps; id 11 repeats
        // the same steps with holds between them.
        actionsById.put(4, new Task()
        {
            @Override
            public Status tick(float seconds)
            {
                components.getAnimationState().m(animationNames.getParam("defenseStart"), false);
                components.getSkeleton().s();
                return Status.Success;
            }
        });

        actionsById.put(5, new Task()
        {
            @Override
            public Status tick(float seconds)
            {
                components.getAnimationState().h(animationNames.getParam("defenseEnd"), false);
                components.getAnimationState().h(animationNames.getParam("idle"), true);
                return Status.Success;
            }
        });

        // Id 11 runs defenseStart, holds for 1.5 to 2.5 s, runs defenseEnd followed by a looping
        // idle, then waits 0.77 s before the sequence ends.
        ShortResumableSequence shortResumableSequence = new ShortResumableSequence(
            new Task()
            {
                @Override
                public Status tick(float seconds)
                {
                    components.getAnimationState().m(animationNames.getParam("defenseStart"), false);
                    components.getSkeleton().s();
                    return Status.Success;
                }
            },
            new RandomWait(1.5f, 2.5f),
            new Task()
            {
                @Override
                public Status tick(float seconds)
                {
                    components.getAnimationState().h(animationNames.getParam("defenseEnd"), false);
                    components.getAnimationState().h(animationNames.getParam("idle"), true);
                    return Status.Success;
                }
            },
            new Wait(0.77f)
        );
        actionsById.put(11, shortResumableSequence);


        // ----------------------------------------------------------------------
        rushAction = actionsById.get(1);
        midSelector = new MidSelector();
        attackSelector = new AttackSelector();
        components.getAnimationState().f(new m()
        {
            @Override
            public void a(int trackIndex, int loopCount)
            {
                o o = components.getAnimationState().i(trackIndex);
                // With no entry or no animation on the track there is nothing to compare.
                if(o == null || o.a() == null)
                    return;
                // When the track's animation matches the defenseEnd name, every queued action is
                // dropped, so the next tick picks again by distance.
                if(o.a().f().equals(animationNames.getParam("defenseEnd")))
                {
                    actionQueue.clear();
                }
            }
        });
        return this;
    }


    /**
     * Returns a sequence that passes the named animation, looping, to the animation state and then
     * waits its length plus v to v1 seconds; each selector builds its own idle loops from this.
     */
    final Task createLoopAnimSequence(String anim, float v, float v1)
    {
        k animation = components.getSkeleton().l().a(animationNames.getParam(anim));
        Task play = new Task()
        {
            @Override
            public Status tick(float seconds)
            {
                components.getAnimationState().a(animation, true);
                components.getSkeleton().s();
                return Status.Success;
            }
        };
        float duration = animation.a();
        return new ShortResumableSequence(play, createWait(v + duration, duration + v1));
    }

    /**
     * Runs one decision step: a dead robot fails, a dead target makes it idle, otherwise a pending
     * stance may push a reaction, an empty stack gets a distance-based choice, and the top action
     * is ticked.
     */
    @Override
    public final Status tick(float seconds)
    {
        Status status;
        if(!self.gameState.isAlive())
        {
            // failCount++ makes only the first dead tick play the die animation; later ticks just
            // fail.
            if(failCount++ == 0)
                self.playDieAnimation();
            status = Status.Failure;
        }
        else
        {
            if(!target.gameState.isAlive())
            {
                // Id 6 is pushed only if it is not already on top, so it is ticked once when the
                // target dies; this branch returns before the stack is processed, so later ticks
                // leave it untouched.
                Task action = actionsById.get(6);

                if(actionQueue.size == 0 || actionQueue.peek() != action)
                {
                    actionQueue.add(action);
                    actionQueue.peek().tick(seconds);
                    components.getSkeleton().s();
                }
                return Status.Success;
            }
            boolean needReevaluate = false;
            // The reaction branch needs defense to be configured and a positive stance from
            // recordSample.
            if(defense != null && stance > 0)
            {
                // Counts down the cooldown that recordSample set from the config value. Once it
                // reaches zero, the nonzero stance is handled.
                cooldown -= seconds;
                if(cooldown <= 0)
                {
                    // random(0, 100) is inclusive, giving 101 values. With probabilityPercent 30,
                    // a reaction is queued for r in 0..29, a 30/101 chance.
                    int r = MathUtils.random(0, 100);
                    if(r < defense.probabilityPercent)
                    {
                        // The reaction is chosen by the last action run: after the id 6 idle it
                        // comes from idleChoices, otherwise stance 1 draws from closeChoices and
                        // stance 2 from midChoices.
                        if(currentAction == actionsById.get(6))
                        {
                            // Pushed on top, the reaction runs before whatever was already queued.
                            actionQueue.add(actionsById.get(idleChoices[MathUtils.random(0, idleChoices.length - 1)]));
                        }
                        else
                        {
                            if(stance == 1)
                                actionQueue.add(actionsById.get(closeChoices[MathUtils.random(0, closeChoices.length - 1)]));
                            else if(stance == 2)
                                actionQueue.add(actionsById.get(midChoices[MathUtils.random(0, midChoices.length - 1)]));
                        }
                    }
                    // Cleared whether or not the roll queued anything, and the distance check is
                    // skipped for this tick.
                    stance = 0;
                    needReevaluate = true;
                }
            }
            if(!needReevaluate)
            {
                // A new plan is chosen only when the stack is empty, so a running plan is never
                // replaced because the distance changed.
                if(actionQueue.size == 0)
                {
                    Actor actor = self.getOwner();
                    Actor other = target.getOwner();
                    // Positive when the target has the lower x; a target at a higher x gives a
                    // negative distance, which falls in the close band.
                    float distance = actor.getX() - other.getX();
                    int d = 1;
                    // Between thresholds the choice blends linearly: at 150, randomBoolean gets
                    // (150 - 100) / (200 - 100) = 0.5, so mid and close are equally likely.
                    if(distance < distanceThresholds[0])
                        d = 1;
                    else if(distance < distanceThresholds[1])
                        d = MathUtils.randomBoolean((distance - distanceThresholds[0]) / (distanceThresholds[1] - distanceThresholds[0])) ? 2 : 1;
                    else if(distance < distanceThresholds[2])
                        d = 2;
                    else if(distance < distanceThresholds[3])
                    {
                        // At 425 the chance is (425 - 400) / 50 = 0.5 for rush over mid.
                        d = MathUtils.randomBoolean((distance - distanceThresholds[2]) / (distanceThresholds[3] - distanceThresholds[2])) ? 3 : 2;
                    }
                    else d = 3;
                    // The selectors and the rush are reset before queueing so that they pick or
                    // play from the start.
                    switch(d)
                    {
                        case 1:
                            actionQueue.add(resetIfNeeded(attackSelector));
                            break;
                        case 2:
                            actionQueue.add(resetIfNeeded(midSelector));
                            break;
                        case 3:
                            actionQueue.add(resetIfNeeded(rushAction));
                            break;
                    }
                }
            }
            // Failure is reported when nothing is queued.
            status = Status.Failure;
            if(actionQueue.size > 0)
            {
                // actionQueue is a libGDX Array, so peek and pop work on its last element: the
                // newest pushed action runs first, as in a LIFO stack.
                currentAction = actionQueue.peek();
                status = actionQueue.peek().tick(seconds);
                if(status != Status.Running)
                {
                    // A finished action is popped, and the one now on top is reset, so an
                    // interrupted plan restarts from its first step.
                    actionQueue.pop();
                    if(actionQueue.size > 0)
                    {
                        resetIfNeeded(actionQueue.peek());
                    }
                }
            }
        }
        return status;
    }

    /**
     * Feeds the defense detector; the window test compares timestamps against
     * System.currentTimeMillis, so callers pass milliseconds on that clock.
     */
    public final void recordSample(long timestamp, int value)
    {
        if(history != null)
        {
            RobotBehavior.TimedValue sample = history.pool.obtain();
            sample.time = timestamp;
            sample.value = value;
            history.samples.push(sample);

            long pTimestamp = System.currentTimeMillis();
            // Old samples are pruned only once minCount are held: with minCount 2 and a 4000 ms
            // window, samples at now-5000 and now leave one, so no stance is set.
            if(history.samples.size() >= defense.minCount)
            {
                while(history.samples.size() > 0)
                {
                    RobotBehavior.TimedValue p = history.samples.get(0);
                    long windowMillis = pTimestamp - p.time;
                    if(windowMillis > defense.windowMillis)
                    {
                        history.samples.pop();
                        history.pool.free(p);
                        continue;
                    }
                    else break;
                }
            }
            // Enough recent samples set the stance from the newest value and restart the cooldown,
            // so a steady burst keeps pushing the reaction back.
            if(history.samples.size() >= defense.minCount)
            {
                stance = sample.value;
                cooldown = defense.switchDelay;
            }
        }
    }


    /**
     * Plays the named animation looping, then runs a wait of its length plus start to end
     * alongside a LinearMotion at -moveSpeed on x, the same negative x direction as the rush.
     */
    private Task createRetreatSequence(String anim, float start, float end)
    {
        k animation = components.getSkeleton().l().a(animationNames.getParam(anim));
        float duration = animation.a();
        return new ShortResumableSequence(
            new Task()
            {
                @Override
                public Status tick(float seconds)
                {
                    components.getAnimationState().a(animation, true);
                    components.getSkeleton().s();
                    return Status.Success;
                }
            },
            new Parallel(createWait(start + duration, duration + end), new LinearMotion(self.getOwner()).setVelocity(-(float) self.getMoveSpeed(), 0))
        );
    }

    /**
     * One pooled sample: time in milliseconds, and a value that becomes the stance.
     */
    static final class TimedValue
    {
        long time;
        int value;
    }

    /**
     * Defaults used when config keys are absent or non-positive; build always overwrites
     * probabilityPercent.
     */
    static final class DefenseConfig
    {
        int minCount = 2;
        int windowMillis = 4000;
        int probabilityPercent = 50;
        float switchDelay = 0.4f;
    }

    /**
     * Forwards both tick and reset to the wrapped sequence; anim keeps the rush animation
     * alongside it.
     */
    static final class DelegateAction2 implements Task, Resettable
    {
        Task action;
        k anim;

        @Override
        public Status tick(float seconds)
        {
            return action.tick(seconds);
        }

        @Override
        public void reset()
        {
            if(action instanceof Resettable) ((Resettable) action).reset();
        }

        DelegateAction2(Task action, k anim)
        {
            this.action = action;
            this.anim = anim;
        }
    }

    /**
     * Picks a value with a probability proportional to its weight through WeightedPicker, which
     * reads the weights back through weightAt and count.
     */
    static final class WeightedSelector<T> implements WeightedPicker.WeightSource
    {
        final Array<RobotBehavior.WeightedEntry<T>> entries = new Array<>();
        WeightedPicker random = new WeightedPicker(this);

        @Override
        public final float weightAt(int index)
        {
            return entries.get(index).weight;
        }

        @Override
        public final int count()
        {
            return entries.size;
        }

        /**
         * Keeps only positive weights, so a config weight of 0 removes that choice; for example,
         * weights 2, 0 and 1 leave two entries, picked 2/3 and 1/3 of the time.
         */
        final RobotBehavior.WeightedSelector<T> setEntries(RobotBehavior.WeightedEntry<T>... entries)
        {
            this.entries.clear();
            for(RobotBehavior.WeightedEntry<T> entry : entries)
            {
                if(entry.weight > 0)
                {
                    this.entries.add(entry);
                }
            }
            this.random.setSource(this);
            return this;
        }

        final T pick()
        {
            // A new picker is built over this on every pick, and the index it returns selects the
            // value.
            WeightedPicker animationPicker = new WeightedPicker(this);
            int index = animationPicker.pick();
            return this.entries.get(index).value;
        }
    }

    /**
     * Chooses first between the move group and the idle group, then within that group, and keeps
     * running the chosen task until it stops running.
     */
    final class MidSelector implements Task, Resettable
    {
        final RobotBehavior.WeightedSelector<RobotBehavior.WeightedSelector<Task>> sequences = new RobotBehavior.WeightedSelector<>();
        // 追击、移动、摇摆、移动修正
        final RobotBehavior.WeightedSelector<Task> moveSelector = new RobotBehavior.WeightedSelector<>();
        final RobotBehavior.WeightedSelector<Task> idleSelector = new RobotBehavior.WeightedSelector<>();

        Task action;
        boolean needsPick = true;

        @Override
        public Status tick(float seconds)
        {
            Status status;
            if(needsPick)
            {
                needsPick = false;
                // Two-level draw: with all weights at their default, rush gets 1/2 × 1/4 = 1/8 and
                // each idle loop 1/2 × 1/2 = 1/4.
                action = sequences.pick().pick();
                resetIfNeeded(action);
            }
            status = action.tick(seconds);
            // A finished task triggers a fresh draw on the next tick; reset forces one too.
            if(status != Status.Running)
                needsPick = true;
            return status;
        }

        @Override
        public void reset()
        {
            needsPick = true;
        }

        MidSelector()
        {
            moveSelector.setEntries(
                new RobotBehavior.WeightedEntry<>(config.getInt("midRushWeight", 1), actionsById.get(1)),
                new RobotBehavior.WeightedEntry<>(config.getInt("midMoveWeight", 1), actionsById.get(8)),
                new RobotBehavior.WeightedEntry<>(config.getInt("midMoveShakeWeight", 1), actionsById.get(9)),
                new RobotBehavior.WeightedEntry<>(config.getInt("midMoveFixWeight", 1), actionsById.get(10))
            );
            // Idle loops last their animation length plus midIdleTime to midIdleTime2
            // milliseconds.
            float idleTime = (float) config.getInt("midIdleTime", 1) / 1000f;
            float idleTime2 = (float) config.getInt("midIdleTime2", -1) / 1000f;
            idleSelector.setEntries(
                new RobotBehavior.WeightedEntry<>(config.getInt("midIdleWeight", 1), createLoopAnimSequence("idle", idleTime, idleTime2)),
                new RobotBehavior.WeightedEntry<>(config.getInt("midIdleDefenseWeight", 1), createLoopAnimSequence("idleDefense", idleTime, idleTime2))
            );
            sequences.setEntries(
                new RobotBehavior.WeightedEntry<>(config.getInt("midSelMoveWeight", 1), moveSelector),
                new RobotBehavior.WeightedEntry<>(config.getInt("midSelIdleWeight", 1), idleSelector)
            );
        }
    }


    /**
     * Close-range choice among fire, an idle loop and two retreat moves, each weighted 1 by
     * default and so picked 1/4 of the time; it holds its pick until that task stops running.
     */
    final class AttackSelector implements Task, Resettable
    {
        RobotBehavior.WeightedSelector<Task> choices = new RobotBehavior.WeightedSelector<>();
        Task current;
        boolean needsPick = true;

        @Override
        public Status tick(float seconds)
        {
            if(needsPick)
            {
                needsPick = false;
                current = choices.pick();
                resetIfNeeded(current);
            }
            Status status = current.tick(seconds);
            if(status != Status.Running)
                needsPick = true;
            return status;
        }

        @Override
        public void reset()
        {
            needsPick = true;
        }

        AttackSelector()
        {
            float idleTime = (float) config.getInt("attackIdleTime", 1) / 1000f;
            float idleTime2 = (float) config.getInt("attackIdleTime2", -1) / 1000f;
            choices.setEntries(
                new RobotBehavior.WeightedEntry<>(config.getInt("attackFireWeight", 1), actionsById.get(3)),
                new RobotBehavior.WeightedEntry<>(config.getInt("attackIdleWeight", 1), createLoopAnimSequence("idle", idleTime, idleTime2)),
                new RobotBehavior.WeightedEntry<>(config.getInt("attackMoveWeight", 1), actionsById.get(8)),
                new RobotBehavior.WeightedEntry<>(config.getInt("attackMoveShakeWeight", 1), actionsById.get(9))
            );
        }
    }

    static final class WeightedEntry<T>
    {
        float weight;
        T value;

        WeightedEntry(float weight, T value)
        {
            this.weight = weight;
            this.value = value;
        }
    }

    /**
     * The pool recycles the TimedValue objects that recordSample pushes and prunes; samples holds
     * those still inside the window.
     */
    final class SampleHistory
    {
        Pool<RobotBehavior.TimedValue> pool = new Pool<RobotBehavior.TimedValue>()
        {
            @Override
            protected RobotBehavior.TimedValue newObject()
            {
                return new RobotBehavior.TimedValue();
            }
        };
        Queue<RobotBehavior.TimedValue> samples = new Queue<>();
    }

    final class Timing
    {
        float start;
        float end;
        float interval;
    }

    /**
     * Moves the actor on x by speed × seconds every tick and always reports Running, so it must
     * sit under a timeout; at speed -300 and 0.016 s, x drops by 4.8.
     */
    final class MoveAction implements Task
    {
        Actor actor;
        float speed;

        public MoveAction(Actor actor)
        {
            this.actor = actor;
        }

        @Override
        public Status tick(float seconds)
        {
            actor.setX(actor.getX() + speed * seconds);
            return Status.Running;
        }
    }
}
