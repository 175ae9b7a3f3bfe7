/*
 * One stage's id, duration, threshold and reward, filled in by StageTable.
 */
package com.welleza.app.model;

public class StageEntry {
    public int id;
    public int duration;
    public int threshold;
    public int reward;
}
