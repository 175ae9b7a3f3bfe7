/*
 * A plain mutable record of public int fields, all 0 until RaceWorld fills them, with no behavior
 * of its own and no checks on the values stored.
 */
package com.welleza.app.model;

/**
 * The round plan RaceWorld.planNextRound rolls and resetRace copies into levelInfo in a
 * multiplayer race. previousCategory, lastPosition and prevPosition only keep a plan from repeating.
 */
public class AiPlan {
    public int carId;
    public int length;
    public int category;
    public int previousCategory;
    public int slot;
    public int hits;
    public int position;
    public int lastPosition;
    public int prevPosition;
    public int variant;
    public int seed;
}
