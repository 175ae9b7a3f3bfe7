/*
 * Places a road piece from a type, a variant and a mode, and derives a frame number and two
 * oriented boxes from them. place first normalizes the angle. It then picks per-variant box
 * offsets, box sizes, a heading tilt and a dimensions value, and maps the mode to a frame. Finally
 * it rotates both offsets by the angle to set the boxes' positions. Every field keeps what the
 * last place call left, and deactivate only clears the active flag.
 */
package com.welleza.app;

import com.ansangha.framework.math.MathUtil;
import com.ansangha.framework.math.OrientedBox;

/**
 * Holds a placed road piece as a position, angle and tilted heading, plus front and rear boxes set by the
 * variant.
 */
class CarBody {
    public boolean active;
    /**
     * heading is angle plus the variant's tilt, brought into 0..360. Both boxes are turned by
     * heading, while their offsets are turned by angle.
     */
    public float angle, heading, x, y;
    final OrientedBox frontBox;
    int frame;
    final OrientedBox rearBox;
    /**
     * Set only for variants 0 to 10; any other variant leaves the value from the previous call.
     */
    float dimensions;
    public int type, variant;

    CarBody() {
        this.frontBox = new OrientedBox();
        this.rearBox = new OrientedBox();
    }

    /**
     * Only the flag changes; position, frame and both boxes keep the values from the last place
     * call.
     */
    public void deactivate() {
        this.active = false;
    }

    // Places the road piece, picks its frame and positions both boxes by the variant's offsets rotated by the angle.
    public void place(int type, int variant, int mode, float x, float y, float angle) {
        this.active = true;
        // Whole turns bring angle into 0..360. For example, -30 becomes 330 and 725 becomes 5,
        // while exactly 360 stays 360.
        while (angle < 0.0f) {
            angle += 360.0f;
        }
        while (angle > 360.0f) {
            angle -= 360.0f;
        }
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.type = type;
        this.variant = variant;
        // frame defaults to variant and is only replaced by the tables below. A variant outside
        // 0..10, or a mode outside 0..7 on variants 0 to 6, therefore leaves frame equal to
        // variant.
        this.frame = this.variant;
        float frontOffX = 0.0f;
        float rearOffX = 0.0f;
        float frontOffY = 0.0f;
        float rearOffY = 0.0f;
        // cos and sin use the normalized angle and are computed before heading gets its tilt, so
        // the offsets rotate by angle alone.
        float cos = MathUtil.cos(angle);
        float sin = MathUtil.sin(angle);
        this.heading = angle;
        switch (this.variant) {
            // Variants 0 to 2 mirror variants 6 to 4. The mirror takes the other variant's rear
            // offset as its front offset with X negated, and the reverse for its rear. It also
            // swaps the two box sizes and tilts heading the opposite way, by 15 for variants 0 and
            // 6, 10 for 1 and 5, and 5 for 2 and 4.
            case 0:
                frontOffX = -13.864f;
                rearOffX = 10.861f;
                frontOffY = -2.2915f;
                rearOffY = -8.9165f;
                this.frontBox.setSize(3.139f, 2.7f);
                this.rearBox.setSize(3.139f, 8.1f);
                this.heading -= 15.0f;
                this.dimensions = 11.837133f;
                // Modes 0 and 1 share a frame, as do modes 2 and 3, while modes 4 to 7 each have
                // their own.
                if (mode == 0 || mode == 1) {
                    this.frame = 12;
                } else if (mode == 2 || mode == 3) {
                    this.frame = 21;
                } else if (mode == 4) {
                    this.frame = 28;
                } else if (mode == 5) {
                    this.frame = 37;
                } else if (mode == 6) {
                    this.frame = 46;
                } else if (mode == 7) {
                    this.frame = 55;
                }
                break;
            case 1:
                frontOffX = -13.61475f;
                rearOffX = 12.086f;
                frontOffY = -2.06925f;
                rearOffY = -6.60075f;
                this.frontBox.setSize(3.2005f, 2.7f);
                this.rearBox.setSize(3.2005f, 7.0f);
                this.heading -= 10.0f;
                this.dimensions = 10.832873f;
                if (mode == 0 || mode == 1) {
                    this.frame = 10;
                } else if (mode == 2 || mode == 3) {
                    this.frame = 19;
                } else if (mode == 4) {
                    this.frame = 26;
                } else if (mode == 5) {
                    this.frame = 35;
                } else if (mode == 6) {
                    this.frame = 44;
                } else if (mode == 7) {
                    this.frame = 53;
                }
                break;
            case 2:
                frontOffX = -13.49475f;
                rearOffX = 12.8045f;
                frontOffY = -2.79625f;
                rearOffY = -5.09725f;
                this.frontBox.setSize(3.2375f, 3.5f);
                this.rearBox.setSize(3.2375f, 5.8f);
                this.heading -= 5.0f;
                this.dimensions = 11.281729f;
                if (mode == 0 || mode == 1) {
                    this.frame = 8;
                } else if (mode == 2 || mode == 3) {
                    this.frame = 17;
                } else if (mode == 4) {
                    this.frame = 24;
                } else if (mode == 5) {
                    this.frame = 33;
                } else if (mode == 6) {
                    this.frame = 42;
                } else if (mode == 7) {
                    this.frame = 51;
                }
                break;
            case 3:
                frontOffX = -13.25f;
                rearOffX = 13.25f;
                frontOffY = -6.0f;
                rearOffY = -6.0f;
                this.frontBox.setSize(3.25f, 6.0f);
                this.rearBox.setSize(3.25f, 6.0f);
                this.dimensions = 12.0f;
                if (mode == 0 || mode == 1) {
                    // Variant 3 adds type % 3 in modes 0, 1, 5, 6 and 7, giving three frames per
                    // mode; for example, type 7 in mode 5 gives 29 + 1 = 30. Modes 2 to 4 use a
                    // single frame.
                    this.frame = type % 3;
                } else if (mode == 2 || mode == 3) {
                    this.frame = 15;
                } else if (mode == 4) {
                    this.frame = 22;
                } else if (mode == 5) {
                    this.frame = 29 + (type % 3);
                } else if (mode == 6) {
                    this.frame = 38 + (type % 3);
                } else if (mode == 7) {
                    this.frame = 47 + (type % 3);
                }
                break;
            case 4:
                frontOffX = -12.8045f;
                rearOffX = 13.49475f;
                frontOffY = -5.09725f;
                rearOffY = -2.79625f;
                this.frontBox.setSize(3.2375f, 5.8f);
                this.rearBox.setSize(3.2375f, 3.5f);
                this.heading += 5.0f;
                this.dimensions = 11.281729f;
                if (mode == 0 || mode == 1) {
                    this.frame = 7;
                } else if (mode == 2 || mode == 3) {
                    this.frame = 16;
                } else if (mode == 4) {
                    this.frame = 23;
                } else if (mode == 5) {
                    this.frame = 32;
                } else if (mode == 6) {
                    this.frame = 41;
                } else if (mode == 7) {
                    this.frame = 50;
                }
                break;
            case 5:
                frontOffX = -12.086f;
                rearOffX = 13.61475f;
                frontOffY = -6.60075f;
                rearOffY = -2.06925f;
                this.frontBox.setSize(3.2005f, 7.0f);
                this.rearBox.setSize(3.2005f, 2.7f);
                this.heading += 10.0f;
                this.dimensions = 10.832873f;
                if (mode == 0 || mode == 1) {
                    this.frame = 9;
                } else if (mode == 2 || mode == 3) {
                    this.frame = 18;
                } else if (mode == 4) {
                    this.frame = 25;
                } else if (mode == 5) {
                    this.frame = 34;
                } else if (mode == 6) {
                    this.frame = 43;
                } else if (mode == 7) {
                    this.frame = 52;
                }
                break;
            case 6:
                frontOffX = -10.861f;
                rearOffX = 13.864f;
                frontOffY = -8.9165f;
                rearOffY = -2.2915f;
                this.frontBox.setSize(3.139f, 8.1f);
                this.rearBox.setSize(3.139f, 2.7f);
                this.heading += 15.0f;
                this.dimensions = 11.837133f;
                if (mode == 0 || mode == 1) {
                    this.frame = 11;
                } else if (mode == 2 || mode == 3) {
                    this.frame = 20;
                } else if (mode == 4) {
                    this.frame = 27;
                } else if (mode == 5) {
                    this.frame = 36;
                } else if (mode == 6) {
                    this.frame = 45;
                } else if (mode == 7) {
                    this.frame = 54;
                }
                break;
            case 7:
                // Variants 7 and 8 share offsets and box sizes and ignore mode; only their frames
                // differ.
                frontOffX = -13.25f;
                rearOffX = 13.25f;
                frontOffY = -1.5f;
                rearOffY = -1.5f;
                this.frontBox.setSize(3.25f, 1.5f);
                this.rearBox.setSize(3.25f, 1.5f);
                this.dimensions = 18.38477f;
                this.frame = 14;
                break;
            case 8:
                frontOffX = -13.25f;
                rearOffX = 13.25f;
                frontOffY = -1.5f;
                rearOffY = -1.5f;
                this.frontBox.setSize(3.25f, 1.5f);
                this.rearBox.setSize(3.25f, 1.5f);
                this.dimensions = 18.38477f;
                this.frame = 13;
                break;
            case 9:
                frontOffX = -13.25f;
                rearOffX = 13.25f;
                frontOffY = -6.0f;
                rearOffY = -6.0f;
                this.frontBox.setSize(3.25f, 6.0f);
                this.rearBox.setSize(3.25f, 6.0f);
                this.dimensions = 12.0f;
                // Variant 9 ignores mode; for example, type 5 gives frame 3 + 2 = 5.
                this.frame = 3 + (type % 3);
                break;
            case 10:
                // Variant 10 doubles variant 9's box heights, Y offsets and dimensions value.
                frontOffX = -13.25f;
                rearOffX = 13.25f;
                frontOffY = -12.0f;
                rearOffY = -12.0f;
                this.frontBox.setSize(3.25f, 12.0f);
                this.rearBox.setSize(3.25f, 12.0f);
                this.dimensions = 24.0f;
                this.frame = 6;
                break;
            // With an unknown variant the offsets stay 0, so both boxes land on (x, y) and keep
            // their sizes from the previous call.
            default:
                break;
        }

        // The tilt can push heading past either end. For example, variant 0 at angle 5 gives -10,
        // which becomes 350, and variant 6 at angle 350 gives 365, which becomes 5.
        while (this.heading < 0.0f) {
            this.heading += 360.0f;
        }
        while (this.heading > 360.0f) {
            this.heading -= 360.0f;
        }
        // Each offset (ox, oy) is rotated to (ox cos - oy sin, ox sin + oy cos) and added to (x,
        // y). At angle 0, variant 3 puts the front box at (x - 13.25, y - 6) and the rear box at
        // (x + 13.25, y - 6).
        this.frontBox.setPosition(frontOffX * cos + x - frontOffY * sin, frontOffY * cos + (frontOffX * sin + y), this.heading);
        this.rearBox.setPosition(rearOffX * cos + x - rearOffY * sin, rearOffY * cos + (rearOffX * sin + y), this.heading);
    }
}
