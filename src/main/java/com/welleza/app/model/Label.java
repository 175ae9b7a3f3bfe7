/*
 * Describes one vehicle: a text, three equal stats, a coupon base, and body and wheel
 * measurements. setup stores the raw values and derives two more from them: pivotOffset, which is
 * 92% of rearAxle, and wheelTrack.
 */
package com.welleza.app.model;

public class Label {
    public final int[] stats = new int[3];
    public String text;
    public int baseCoupons;
    public float length;
    public float width;
    public float eyeHeight;
    public float eyeForward;
    public float topHeight;
    public float wheelRadius;
    public float frontAxle;
    public float rearAxle;
    public float wheelTrack;
    public float pivotOffset;

    /**
     * All three stats get stat. length and width are kept 0.15 smaller. Example: width 0.74 and
     * wheelRadius 0.26 give wheelTrack 0.662.
     */
    public void setup(float length, float width, float eyeHeight, float eyeForward, float topHeight, float wheelRadius, float frontAxle, float rearAxle, int stat, int baseCoupons, String text) {
        this.text = text;
        this.stats[0] = stat;
        this.stats[1] = stat;
        this.stats[2] = stat;
        this.baseCoupons = baseCoupons;
        this.length = (length - 0.15F);
        this.width = (width - 0.15F);
        this.eyeHeight = eyeHeight;
        this.eyeForward = eyeForward;
        this.topHeight = topHeight;
        this.wheelRadius = wheelRadius;
        this.frontAxle = frontAxle;
        this.rearAxle = rearAxle;
        this.pivotOffset = (0.92F * this.rearAxle);
        // Adding 0.15 back bases wheelTrack on the width as passed in, not on the reduced stored
        // width.
        this.wheelTrack = (this.width + 0.15F - this.wheelRadius * 0.3F);
    }
}
