/*
 * Holds one racer's state: flags, lane, wheel geometry, speed, an oriented body rect and a
 * slightly larger shadow rect. start copies the geometry for a lane from VehicleTable.specs and
 * places the body. reset only clears the flags, turnAngle and blinker, so geometry, speed and
 * position stay until the next start.
 */
package com.welleza.app.model;

public class Racer {
    public boolean active = false;
    public boolean crashed;
    public boolean finished;
    public boolean ready = false;
    public int lane;
    public int lastLane;
    public int sequence;
    public int blinker;
    public float wheelSpin;
    public final com.ansangha.framework.math.OrientedRect position = new com.ansangha.framework.math.OrientedRect();
    public float wheelRadius;
    public float frontAxle;
    public float rearAxle;
    public float wheelTrack;
    public boolean drifting;
    public float turnAngle;
    public float speed;
    public final com.ansangha.framework.math.OrientedRect shadowPos = new com.ansangha.framework.math.OrientedRect();

    public void reset() {
        this.active = false;
        this.crashed = false;
        this.finished = false;
        this.ready = false;
        this.drifting = false;
        this.turnAngle = 0.0F;
        this.blinker = 0;
    }

    /**
     * Copies the wheel geometry and body size for index mode from VehicleTable.specs, so mode
     * must be a valid index into that table. The heading is wrapped before the body rect is set.
     */
    public void start(int mode, float startX, float startY, float heading, int seq) {
        this.active = true;
        this.crashed = false;
        this.finished = false;
        this.ready = false;
        this.lane = mode;
        this.lastLane = this.lane;
        this.sequence = seq;
        this.blinker = 0;
        this.wheelRadius = com.welleza.app.VehicleTable.specs[this.lane].wheelRadius;
        this.frontAxle = com.welleza.app.VehicleTable.specs[this.lane].frontAxle;
        this.rearAxle = com.welleza.app.VehicleTable.specs[this.lane].rearAxle;
        this.wheelTrack = com.welleza.app.VehicleTable.specs[this.lane].wheelTrack;
        this.wheelSpin = 0.0F;
        this.speed = 0.0F;

        while (heading < 0.0F) heading += 360.0F;
        while (heading > 360.0F) heading -= 360.0F;

        // Heading reaches this line within 0..360: -30 becomes 330, while exactly 360 stays 360.
        this.position.set(startX, startY, heading,
                com.welleza.app.VehicleTable.specs[this.lane].width,
                com.welleza.app.VehicleTable.specs[this.lane].length);

        // Only the shadow's size is set here, 0.25 larger than the body in each dimension. Its
        // center and angle keep their earlier values.
        this.shadowPos.height = this.position.height + 0.25F;
        this.shadowPos.width = this.position.width + 0.25F;
    }
}
