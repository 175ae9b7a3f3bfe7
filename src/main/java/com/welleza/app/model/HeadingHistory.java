/*
 * Keeps the last ten recorded distance and heading pairs in a ring buffer, with head at the newest
 * pair. headingAt reads back the heading at a given distance behind head by interpolating between
 * two neighbouring entries. reset fills every entry with heading 180 and distance 0.15.
 */
package com.welleza.app.model;

public class HeadingHistory {
    public final float[] distances;
    public final float[] headings;
    int head;

    public HeadingHistory() {
        this.distances = new float[10];
        this.headings = new float[10];
    }

    public void reset() {
        for (int i1 = 0; i1 < 10; i1++) {
            this.headings[i1] = 180.0F;
            this.distances[i1] = 0.15F;
        }
    }

    // Walks back through the ring buffer and interpolates the heading at the given distance.
    public float headingAt(float distance) {
        float accum = 0.0F;
        int idx = this.head;

        // Stops at the entry whose span contains distance. accum then holds the distance covered
        // by the newer entries.
        for (int i1 = 0; i1 < 10; i1++) {
            idx = this.head - i1;
            if (idx < 0) {
                idx += 10;
            }

            if (this.distances[idx] + accum > distance) {
                break;
            }
            accum += this.distances[idx];
        }

        // nextIdx is the next older entry, the far end of the span.
        int nextIdx = idx - 1;
        if (nextIdx < 0) {
            nextIdx += 10;
        }

        float endAccum = this.distances[idx] + accum;
        float startAccum = distance - accum;
        float endAccum2 = endAccum - distance;
        float headStart = this.headings[idx];
        float headEnd = this.headings[nextIdx];

        // Takes the short way around 0/360. Example: 350 to 10 becomes -10 to 10, so halfway gives
        // 0 instead of 180.
        if (Math.abs(headEnd - headStart) > 180.0F) {
            if (headEnd > headStart) {
                headEnd -= 360.0F;
            } else {
                headStart -= 360.0F;
            }
        }

        // Weighted by how far distance lies into the span: when distance equals accum, the result
        // is headStart.
        float result = (headStart * endAccum2 + headEnd * startAccum) / (startAccum + endAccum2);

        while (result > 360.0F) {
            result -= 360.0F;
        }

        while (result < 0.0F) {
            result += 360.0F;
        }

        return result;
    }

    public void record(float distance, float heading) {
        // head moves first and wraps from 9 to 0, so after record it indexes the newest pair.
        this.head++;
        if (this.head > 9) {
            this.head = 0;
        }

        this.distances[this.head] = distance;
        this.headings[this.head] = heading;
    }
}
