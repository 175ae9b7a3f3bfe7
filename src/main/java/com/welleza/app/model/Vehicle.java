/*
 * Plain state holder for one vehicle: body and last positions, offsets, race counters, resources
 * and two coordinate arrays of three elements each. The constructor sets the offsets and most
 * counters once. reset only sets speed back to 144 and zeros the body and last positions, so lap,
 * damage, fuel and the rest survive a reset.
 */
package com.welleza.app.model;

public class Vehicle {
    public float bodyX;
    public float bodyY;
    public float lastX;
    public float lastY;
    public float offsetY;
    public float offsetX;
    public int lap;
    public int position;
    public int status;
    public float turnRate;
    public float speed;
    public int gear;
    public float damage;
    public float fuel;
    public float boost;
    public final float[] xs;
    public final float[] ys;
    public float nitro;

    public Vehicle() {
        this.offsetY = -120.0F;
        this.offsetX = 0.0F;
        this.lap = 0;
        this.position = 0;
        this.status = 0;
        this.turnRate = 0.0F;
        this.damage = 0.0F;
        this.fuel = 0.0F;
        this.boost = 0.0F;
        this.nitro = 0.0F;
        this.xs = new float[3];
        this.ys = new float[3];
        reset();
    }

    public void reset() {
        this.speed = 144.0F;
        this.bodyX = 0.0F;
        this.bodyY = 0.0F;
        this.lastX = 0.0F;
        this.lastY = 0.0F;
    }
}
