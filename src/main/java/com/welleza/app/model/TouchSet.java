/*
 * Manages up to 150 touch controls, each a BoardSlot with a kind, a home box and touch state.
 * acquire hands out the first slot with kind 0 and returns its index, and press or repress makes
 * that slot active. touchDown, touchDragged and touchUp then update every active slot whose box,
 * widened by a margin, contains the touch. Kind 1 acts as a dial that turns rotation with the
 * touch angle, kind 3 sets hit on a release that follows its press, and kinds 2 and 4 track
 * whether and where the touch lies inside. consumeHit reads and clears hit.
 */
package com.welleza.app.model;

public class TouchSet {
    /**
     * Raised on each touchDown and lowered on each touchUp with no clamp, so unmatched events
     * leave it off.
     */
    public int touchCount = 0;
    public final BoardSlot[] slots;
    /**
     * Scratch values shared by the dial code in touchDown and touchDragged. They keep the last
     * computed angle and distance between calls.
     */
    float angle;
    float distance;

    public TouchSet() {
        this.slots = new BoardSlot[150];
        for (int i1 = 0; i1 < 150; i1++) {
            this.slots[i1] = new BoardSlot();
        }
    }

    /**
     * A slot with kind 0 counts as free. The slot comes back inactive, so touches ignore it until
     * press or repress. Returns -1 when all 150 slots are taken. Only position, size and flags are
     * set here; rotation and prevAngle keep values from any earlier use.
     */
    public int acquire(int kind, float homeX, float homeY, float halfW, float halfH) {
        for (int i1 = 0; i1 < 150; i1++) {
            if (this.slots[i1].kind == 0) {
                this.slots[i1].kind = kind;
                this.slots[i1].pressed = this.slots[i1].active = false;
                this.slots[i1].hit = false;
                this.slots[i1].homeY = homeY;
                this.slots[i1].curY = homeY;
                this.slots[i1].homeX = homeX;
                this.slots[i1].curX = homeX;
                this.slots[i1].halfW = halfW;
                this.slots[i1].halfH = halfH;
                return i1;
            }
        }
        return -1;
    }

    /**
     * Clears pressed along with the other flags and snaps each slot home. Rotation and kind are
     * kept, so slots stay allocated and repress can reactivate them.
     */
    public void clearFlags() {
        for (int i1 = 0; i1 < 150; i1++) {
            this.slots[i1].pressed = this.slots[i1].active = false;
            this.slots[i1].hit = false;
            this.slots[i1].engaged = false;
            this.slots[i1].curX = this.slots[i1].homeX;
            this.slots[i1].curY = this.slots[i1].homeY;
        }
    }

    /**
     * Unlike clearFlags, this keeps pressed and zeros the dial rotation. kind is kept here too.
     */
    public void resetAll() {
        for (int i1 = 0; i1 < 150; i1++) {
            this.slots[i1].active = false;
            this.slots[i1].hit = false;
            this.slots[i1].rotation = 0.0F;
            this.slots[i1].engaged = false;
            this.slots[i1].curX = this.slots[i1].homeX;
            this.slots[i1].curY = this.slots[i1].homeY;
        }
    }

    public void touchDown(float tx, float ty) {
        this.touchCount += 1;
        for (int i1 = 0; i1 < 150; i1++) {
            // Every active slot within 32 of its box edge takes part, so overlapping slots all
            // react to one touch. Example: homeX 100 and halfW 40 accept x from 28 to 172.
            if ((this.slots[i1].active) && !(tx < this.slots[i1].homeX - this.slots[i1].halfW - 32.0F) &&
                    !(tx > this.slots[i1].homeX + this.slots[i1].halfW + 32.0F) &&
                    !(ty < this.slots[i1].homeY - this.slots[i1].halfH - 32.0F) &&
                    !(ty > this.slots[i1].homeY + this.slots[i1].halfH + 32.0F)) {
                // Dial: accumulates rotation from the change of the touch angle around its center
                if (this.slots[i1].kind == 1) {
                    // Distance from home is measured as |dx| + |dy|, not as a straight line. A
                    // distance under 24 counts as a hit.
                    this.distance = (Math.abs(tx - this.slots[i1].homeX) + Math.abs(ty - this.slots[i1].homeY));
                    if (this.distance < 24.0F) {
                        this.slots[i1].hit = true;
                    }
                    // At 180 or beyond, or within 1 of home, the angle is not updated and
                    // engagement does not start.
                    if ((this.distance < 180.0F) && (this.distance > 1.0F)) {
                        // atan2 gives radians in -π..π. The factor turns them into degrees, and
                        // the loops below map them into 0..360.
                        this.angle = ((float) (Math.atan2(ty - this.slots[i1].homeY, tx - this.slots[i1].homeX) * 57.295780181884766D));

                        while (this.angle < 0.0F) {
                            this.angle += 360.0F;
                        }
                        while (this.angle > 360.0F) {
                            this.angle -= 360.0F;
                        }

                        if (this.slots[i1].engaged) {
                            // Wrapping takes the shorter turn. Example: prevAngle 350 and angle 20
                            // give -330, which wraps to 30 and is then capped to 25.
                            float delta = (this.angle - this.slots[i1].prevAngle);
                            while (delta > 180.0F) {
                                delta -= 360.0F;
                            }
                            while (delta < -180.0F) {
                                delta += 360.0F;
                            }
                            // Each step is capped at 25 degrees here (50 in touchDragged). Total
                            // rotation is held within ±540, one and a half turns each way.
                            if (delta > 25.0F) {
                                delta = 25.0F;
                            }
                            if (delta < -25.0F) {
                                delta = -25.0F;
                            }

                            float rot = this.slots[i1].rotation + delta;
                            if (rot > 540.0F) {
                                rot = 540.0F;
                            }
                            if (rot < -540.0F) {
                                rot = -540.0F;
                            }
                            this.slots[i1].rotation = rot;
                            // prevAngle takes the raw angle even when delta was capped. The capped
                            // part of a fast turn is lost, not carried over.
                            this.slots[i1].prevAngle = this.angle;
                        } else {
                            // The first touch on a dial that is not engaged only records its
                            // angle, so rotation does not jump.
                            this.slots[i1].prevAngle = this.angle;
                        }
                        this.slots[i1].engaged = true;
                    }
                }

                if ((this.slots[i1].kind == 2) || (this.slots[i1].kind == 3) || (this.slots[i1].kind == 4)) {
                    // This test is strict and has no margin. grab and off both start as the
                    // touch's offset from home.
                    if ((tx > this.slots[i1].homeX - this.slots[i1].halfW) && (tx < this.slots[i1].homeX + this.slots[i1].halfW) &&
                            (ty > this.slots[i1].homeY - this.slots[i1].halfH) && (ty < this.slots[i1].homeY + this.slots[i1].halfH)) {
                        this.slots[i1].engaged = true;
                        this.slots[i1].grabX = (tx - this.slots[i1].homeX);
                        this.slots[i1].grabY = (ty - this.slots[i1].homeY);
                        this.slots[i1].offX = (tx - this.slots[i1].homeX);
                        this.slots[i1].offY = (ty - this.slots[i1].homeY);
                    } else {
                        this.slots[i1].engaged = false;
                    }

                    if (this.slots[i1].kind == 3) {
                        if (this.slots[i1].engaged) {
                            // While engaged, kind 3 shows a pressed offset of 2 units; otherwise
                            // it sits at home.
                            this.slots[i1].curX = (this.slots[i1].homeX + 2.0F);
                            this.slots[i1].curY = (this.slots[i1].homeY + 2.0F);
                        } else {
                            this.slots[i1].curX = this.slots[i1].homeX;
                            this.slots[i1].curY = this.slots[i1].homeY;
                        }
                    }
                }
            }
        }
    }

    public void touchDragged(float tx, float ty) {
        for (int i1 = 0; i1 < 150; i1++) {
            // Drags use a wider margin of 50, so a drag can leave the box a little further than a
            // touchDown could start.
            if ((this.slots[i1].active) && !(tx < this.slots[i1].homeX - this.slots[i1].halfW - 50.0F) &&
                    !(tx > this.slots[i1].homeX + this.slots[i1].halfW + 50.0F) &&
                    !(ty < this.slots[i1].homeY - this.slots[i1].halfH - 50.0F) &&
                    !(ty > this.slots[i1].homeY + this.slots[i1].halfH + 50.0F)) {
                if (this.slots[i1].kind == 1) {
                    // Same dial logic as touchDown, but the reach is 200, steps cap at 50 and a
                    // drag never sets hit.
                    this.distance = (Math.abs(tx - this.slots[i1].homeX) + Math.abs(ty - this.slots[i1].homeY));
                    if ((this.distance < 200.0F) && (this.distance > 1.0F)) {
                        this.angle = ((float) (Math.atan2(ty - this.slots[i1].homeY, tx - this.slots[i1].homeX) * 57.295780181884766D));

                        while (this.angle < 0.0F) {
                            this.angle += 360.0F;
                        }
                        while (this.angle > 360.0F) {
                            this.angle -= 360.0F;
                        }
                        if (this.slots[i1].engaged) {
                            float delta = (this.angle - this.slots[i1].prevAngle);
                            while (delta > 180.0F) {
                                delta -= 360.0F;
                            }
                            while (delta < -180.0F) {
                                delta += 360.0F;
                            }
                            if (delta > 50.0F) {
                                delta = 50.0F;
                            }
                            if (delta < -50.0F) {
                                delta = -50.0F;
                            }

                            float rot = this.slots[i1].rotation + delta;
                            if (rot > 540.0F) {
                                rot = 540.0F;
                            }
                            if (rot < -540.0F) {
                                rot = -540.0F;
                            }
                            this.slots[i1].rotation = rot;
                            this.slots[i1].prevAngle = this.angle;
                        } else {
                            this.slots[i1].prevAngle = this.angle;
                        }
                        this.slots[i1].engaged = true;
                    }
                }

                if (this.slots[i1].kind == 2) {
                    if ((tx > this.slots[i1].homeX - this.slots[i1].halfW) && (tx < this.slots[i1].homeX + this.slots[i1].halfW) &&
                            (ty > this.slots[i1].homeY - this.slots[i1].halfH) && (ty < this.slots[i1].homeY + this.slots[i1].halfH)) {
                        // Kind 2 follows the touch both ways, so sliding back into the box engages
                        // it again.
                        this.slots[i1].engaged = true;
                    } else {
                        this.slots[i1].engaged = false;
                    }
                }

                if (this.slots[i1].kind == 3) {
                    if ((tx > this.slots[i1].homeX - this.slots[i1].halfW) && (tx < this.slots[i1].homeX + this.slots[i1].halfW) &&
                            (ty > this.slots[i1].homeY - this.slots[i1].halfH) && (ty < this.slots[i1].homeY + this.slots[i1].halfH)) {
                        // For kinds 3 and 4 a move can end engagement but never start it; only
                        // touchDown starts it. The grab offset stays as it was when engaged, and
                        // only off follows the touch.
                        if (!this.slots[i1].engaged) {
                            this.slots[i1].grabX = (tx - this.slots[i1].homeX);
                            this.slots[i1].grabY = (ty - this.slots[i1].homeY);
                        }
                        this.slots[i1].offX = (tx - this.slots[i1].homeX);
                        this.slots[i1].offY = (ty - this.slots[i1].homeY);
                    } else {
                        this.slots[i1].engaged = false;
                    }

                    if (this.slots[i1].engaged) {
                        this.slots[i1].curX = (this.slots[i1].homeX + 2.0F);
                        this.slots[i1].curY = (this.slots[i1].homeY + 2.0F);
                    } else {
                        this.slots[i1].curX = this.slots[i1].homeX;
                        this.slots[i1].curY = this.slots[i1].homeY;
                    }
                }

                if (this.slots[i1].kind == 4) {
                    if ((tx > this.slots[i1].homeX - this.slots[i1].halfW) && (tx < this.slots[i1].homeX + this.slots[i1].halfW) &&
                            (ty > this.slots[i1].homeY - this.slots[i1].halfH) && (ty < this.slots[i1].homeY + this.slots[i1].halfH)) {
                        // Kind 4 updates only off while inside; grab stays as touchDown set it.
                        this.slots[i1].offX = (tx - this.slots[i1].homeX);
                        this.slots[i1].offY = (ty - this.slots[i1].homeY);
                    } else {
                        this.slots[i1].engaged = false;
                    }
                }
            }
        }
    }

    /**
     * Touch end. Every slot within the 50 margin snaps to home. Releasing outside the box but
     * inside the margin leaves engaged as it was, except on a dial, which tracks the touch there.
     */
    public void touchUp(float tx, float ty) {
        // The release is counted before any margin test, so touchCount drops even when no slot is
        // near.
        this.touchCount -= 1;
        for (int i1 = 0; i1 < 150; i1++) {
            if ((this.slots[i1].active) && !(tx < this.slots[i1].homeX - this.slots[i1].halfW - 50.0F) &&
                    !(tx > this.slots[i1].homeX + this.slots[i1].halfW + 50.0F) &&
                    !(ty < this.slots[i1].homeY - this.slots[i1].halfH - 50.0F) &&
                    !(ty > this.slots[i1].homeY + this.slots[i1].halfH + 50.0F)) {
                // The snap happens before the box test, so a kind 3 slot loses its pressed offset
                // anywhere within the margin.
                this.slots[i1].curX = this.slots[i1].homeX;
                this.slots[i1].curY = this.slots[i1].homeY;
                if (this.slots[i1].kind == 1) {
                    this.slots[i1].engaged = false;
                }

                // Box edges count as inside here, unlike the strict tests in touchDown and
                // touchDragged.
                if (!(tx < this.slots[i1].homeX - this.slots[i1].halfW) &&
                        !(tx > this.slots[i1].homeX + this.slots[i1].halfW) &&
                        !(ty < this.slots[i1].homeY - this.slots[i1].halfH) &&
                        !(ty > this.slots[i1].homeY + this.slots[i1].halfH)) {
                    switch (this.slots[i1].kind) {
                        case 1:
                            // A dial's hit ends when the touch lifts inside its box.
                            this.slots[i1].hit = false;
                            break;
                        case 3:
                            // Kind 3 reports a press only when engagement, started by touchDown
                            // and kept through any drags, lasts until release inside the box.
                            // Kinds 2 and 4 only lose engagement here.
                            if (this.slots[i1].engaged) {
                                this.slots[i1].hit = true;
                            }
                    }

                    this.slots[i1].engaged = false;
                }
            }
        }
    }

    /**
     * Does nothing for a slot that is already active. Otherwise it activates the slot, sets
     * pressed and clears the touch state.
     */
    public void press(int index) {
        if (!this.slots[index].active) {
            this.slots[index].active = true;
            this.slots[index].pressed = true;
            this.slots[index].hit = false;
            this.slots[index].engaged = false;
            this.slots[index].curX = this.slots[index].homeX;
            this.slots[index].curY = this.slots[index].homeY;
        }
    }

    /**
     * Leaves pressed true, so repress cannot reactivate the slot until clearSlot or clearFlags
     * clears pressed. press still can.
     */
    public void release(int index) {
        this.slots[index].active = false;
        this.slots[index].hit = false;
        this.slots[index].engaged = false;
    }

    /**
     * Gated on pressed rather than active, so it reactivates only slots whose pressed flag was
     * cleared.
     */
    public void repress(int index) {
        if (!this.slots[index].pressed) {
            this.slots[index].active = true;
            this.slots[index].pressed = true;
            this.slots[index].hit = false;
            this.slots[index].engaged = false;
            this.slots[index].curX = this.slots[index].homeX;
            this.slots[index].curY = this.slots[index].homeY;
        }
    }

    public void clearSlot(int index) {
        this.slots[index].pressed = this.slots[index].active = false;
        this.slots[index].hit = false;
        this.slots[index].engaged = false;
    }

    /**
     * Reading clears hit, so each hit is reported once. The click plays only for a real hit, with
     * sound enabled in GameActivity.gameSave and clickSound loaded.
     */
    public boolean consumeHit(int index) {
        boolean result = this.slots[index].hit;

        if (result) {
            if (!com.welleza.app.GameActivity.gameSave.soundDisabled) {
                if (com.welleza.app.GameAssets.clickSound != null) {
                    com.welleza.app.GameAssets.clickSound.play(1.0F);
                }
            }
        }

        this.slots[index].hit = false;
        return result;
    }

    /**
     * None of the index-taking methods check bounds; an index outside 0..149 throws
     * ArrayIndexOutOfBoundsException.
     */
    public BoardSlot slot(int index) {
        return this.slots[index];
    }
}
