/*
 * Simulates one debris particle. spawn places it and, for a burst, stores a one-off acceleration
 * impulse, a clamped kind and a starting alpha. Each update turns that impulse into velocity once,
 * moves the particle along the cosine and sine of its angle, fades alpha and damps velocity toward
 * zero. The particle dies on the update after alpha reaches zero or below. reset parks it far off
 * at -10000.
 */
package com.welleza.app.model;

public class Debris {
    public boolean alive;
    public final com.ansangha.framework.math.Vector2 origin = new com.ansangha.framework.math.Vector2();
    public final com.ansangha.framework.math.Vector2 velocity = new com.ansangha.framework.math.Vector2();
    public final com.ansangha.framework.math.Vector2 acceleration = new com.ansangha.framework.math.Vector2();
    public short kind;
    public float angle;
    public float alpha;

    public void reset() {
        this.origin.set(-10000.0F, -10000.0F);
        this.velocity.set(0.0F, 0.0F);
        this.acceleration.set(0.0F, 0.0F);
        this.alive = false;
        this.kind = -1;
        this.alpha = 1.0F;
        this.angle = 0.0F;
    }

    /**
     * Without burst, only position, velocity and acceleration change; alive, kind, alpha and angle
     * keep their earlier values.
     */
    public void spawn(float x, float y, boolean burst, short type, int level, float speed, float dir) {
        this.origin.set(x, y);
        this.velocity.set(0.0F, 0.0F);
        this.acceleration.set(0.0F, 0.0F);

        if (burst) {
            this.alive = true;

            if (type < 0) {
                type = 0;
            }

            if (type > 4) {
                type = 4;
            }

            this.kind = type;

            // Example: speed 5 and level 1 give an acc of 12 on both axes. integrateVelocity then
            // turns this into a velocity of 120.
            float acc = 1.2F * speed * (level + 1);
            this.acceleration.set(acc, acc);

            // Same example: alpha is 2 * 5 * 0.01 = 0.1, raised to the 0.15 floor. At 0.2 per
            // second, alpha fades from the 1.2 cap in 6 seconds.
            this.alpha = (level + 1) * speed * 0.01F;

            if (this.alpha < 0.15F) {
                this.alpha = 0.15F;
            }

            if (this.alpha > 1.2F) {
                this.alpha = 1.2F;
            }

            this.angle = dir;
        }
    }

    /**
     * Acceleration is cleared after use, so the spawn impulse adds velocity only on the first
     * update.
     */
    void integrateVelocity() {
        this.velocity.x += this.acceleration.x * 10.0F;
        this.velocity.y += this.acceleration.y * 10.0F;
        this.acceleration.set(0.0F, 0.0F);
    }

    public void update(float dt) {
        if (!this.alive) {
            return;
        }

        integrateVelocity();

        this.origin.x += this.velocity.x * com.ansangha.framework.math.MathUtil.cos(this.angle) * dt;
        this.origin.y += this.velocity.y * com.ansangha.framework.math.MathUtil.sin(this.angle) * dt;

        if (this.alpha > 0.0F) {
            this.alpha -= 0.2F * dt;
        } else {
            this.alive = false;
        }

        dampVelocity(dt);
    }

    void dampVelocity(float dt) {
        float damping = 1.0F;
        // Each axis loses its velocity times dt. The clamps stop a dt above 1 from flipping the
        // sign. Example: 100 with dt 0.016 becomes 98.4.
        float dx = damping * this.velocity.x * dt;
        float dy = damping * this.velocity.y * dt;

        if (this.velocity.x > 0.0F) {
            this.velocity.x -= dx;
            if (this.velocity.x < 0.0F) this.velocity.x = 0.0F;
        } else if (this.velocity.x < 0.0F) {
            this.velocity.x += dx;
            if (this.velocity.x > 0.0F) this.velocity.x = 0.0F;
        }

        if (this.velocity.y > 0.0F) {
            this.velocity.y -= dy;
            if (this.velocity.y < 0.0F) this.velocity.y = 0.0F;
        } else if (this.velocity.y < 0.0F) {
            this.velocity.y += dy;
            if (this.velocity.y > 0.0F) this.velocity.y = 0.0F;
        }
    }
}
