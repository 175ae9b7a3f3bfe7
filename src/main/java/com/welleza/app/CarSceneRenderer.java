/*
 * Draws the race scene with OpenGL ES 1.0 through a set of Camera3D objects that are built once
 * from the screen size and re-aimed in place each frame. drawSpinningCar and drawChasingCar show a
 * single car at the origin on an orbiting camera. drawPlayerCar, drawRaceView and drawSideMirrors
 * follow the player in RaceWorld and then call drawWorld, directly or through drawScene. drawWorld
 * draws ground, props, road pieces, traffic through drawTraffic, the player and opponent through
 * drawCar, skid marks, shadows and overlays, keeping most items to a window of road segments
 * around player.state. drawPlayerCar, drawRaceView and the rear pass of drawSideMirrors store
 * their eye in focusX to focusZ before drawWorld reads them, and all five public-facing draw
 * methods turn depth testing and face culling off before they return.
 */
package com.welleza.app;

import com.ansangha.framework.gl.AmbientLight;
import com.ansangha.framework.gl.Camera3D;
import com.ansangha.framework.gl.DirectionalLight;
import com.ansangha.framework.impl.GLGraphics;
import com.ansangha.framework.math.FastMath;
import com.ansangha.framework.math.Vector2;
import com.welleza.app.model.Label;
import com.welleza.app.model.Marker;
import com.welleza.app.model.Racer;
import com.welleza.app.model.VehicleState;

import javax.microedition.khronos.opengles.GL10;

/**
 * The cameras are created once in the constructor, and the draw methods afterwards only move their
 * position, look-at, up vector and field of view in place.
 */
class CarSceneRenderer {
    /**
     * When true, drawWorld draws the rearBox and frontBox of each active road node with boxModel,
     * at 0.99 of the box width, over the same -45 to +60 segment window that the road pieces use.
     */
    public static boolean showEdgeBoxes;
    /**
     * The constructor reads this to choose the chase camera, so changing it later does not rebuild
     * that camera. drawWorld and drawRaceView also read it on every frame.
     */
    public static boolean compactLayout;
    /**
     * Read by drawSpinningCar, drawChasingCar and drawWorld to switch on the ambient light and
     * sunLight that the constructor sets up.
     */
    public boolean lightingEnabled;
    /**
     * Selects the camera in drawPlayerCar. Values below 2 use mirrorCameras[0] on a circle around
     * the car, and the rest use mirrorCameras[1], which only modes 4, 6, 7 and 8 move.
     */
    int mode;
    /**
     * focusX to focusZ hold the last camera position set by drawPlayerCar, drawRaceView or the rear
     * view of drawSideMirrors. drawWorld centres the ground and the event-6 layers on them, so
     * they must be set before drawWorld runs in the same pass.
     */
    float focusX;
    /**
     * drawWorld reads focusY only for the height of the event-6 layers.
     */
    float focusY;
    float focusZ;
    /**
     * Supplies the GL10 handle that each draw method fetches, and the screen size that the
     * constructor reads once.
     */
    GLGraphics graphics;
    /**
     * Scratch vector shared by drawRaceView and drawSideMirrors. Each sets it to center minus nose
     * and turns it by 90 to get a sideways offset as long as the nose-to-center distance, so it
     * holds nothing between calls.
     */
    Vector2 rotation;
    /**
     * Index 0 serves modes below 2 in drawPlayerCar and index 1 serves the rest. drawSideMirrors
     * does not use this array.
     */
    Camera3D[] mirrorCameras;
    Camera3D chaseCamera;
    Camera3D cockpitCamera;
    Camera3D bumperCamera;
    Camera3D leftSideCamera;
    Camera3D rightSideCamera;
    Camera3D rearMirrorCamera;
    Camera3D orbitCamera;
    Camera3D spinCamera;
    AmbientLight ambientLight;
    DirectionalLight sunLight;

    static {
        CarSceneRenderer.showEdgeBoxes = false;
        CarSceneRenderer.compactLayout = false;
    }

    /**
     * Builds every camera from the screen's long and short sides. Only GLGraphics sizes and
     * compactLayout are read here, and no GL state.
     */
    CarSceneRenderer(GLGraphics g) {
        this.lightingEnabled = false;
        this.graphics = g;
        // screenHeight ends as the longer screen side and screenWidth as the shorter, whatever the
        // orientation. 1080 x 1920 and 1920 x 1080 both give screenHeight 1920 and screenWidth
        // 1080, and a square screen gives equal values.
        int screenHeight;
        int screenWidth = g.getWidth();
        if (g.getHeight() > screenWidth) {
            screenHeight = g.getHeight();
        } else {
            screenHeight = screenWidth;
            screenWidth = g.getHeight();
        }
        this.rotation = new Vector2();
        this.lightingEnabled = false;
        this.mirrorCameras = new Camera3D[2];
        // Compact builds the chase camera with long/short as its aspect and a full-screen
        // rectangle. Otherwise the aspect is fixed at 1.3333334 and the integer arguments use 3/4
        // of the long side centred against the short side: on 1920 x 1080 the second integer is
        // 540 - 720 = -180 and the fourth is 1440.
        if (CarSceneRenderer.compactLayout) {
            this.chaseCamera = new Camera3D(50f, (float) screenHeight / screenWidth, 200f, 3000.0f, 0, 0, screenHeight, screenWidth, 4200f, 1.4f, 800.0f);
        } else {
            this.chaseCamera = new Camera3D(48f, 1.3333334f, 1.0f, 800.0f, 0, screenWidth / 2 - (screenHeight * 3) / 8, screenHeight, (screenHeight * 3) / 4, 48f, 1.4f, 6.2f);
        }
        this.cockpitCamera = new Camera3D(45f, 1.6f, 0.8f, 800.0f, 0, screenHeight / 8, screenHeight, (screenHeight * 5) / 8, 0.0f, -6f, 0.0f);
        this.bumperCamera = new Camera3D(50f, (float) screenHeight / screenWidth, 0.2f, 800.0f, 0, 0, screenHeight, screenWidth, 0.9f, 0.6f, 6.4f);
        this.mirrorCameras[0] = new Camera3D(30f, (float) screenHeight / screenWidth, 0.2f, 30.0f, 0, 0, screenHeight, screenWidth, 7f, 0.8f, 8f);
        this.mirrorCameras[1] = new Camera3D(50f, (float) screenHeight / screenWidth, 0.2f, 800.0f, 0, 0, screenHeight, screenWidth, 0.9f, 0.6f, 6.4f);
        // The three mirror cameras take their integer arguments as fractions of the long side,
        // with the short side minus 3/32 of the long side in the second slot; on 1920 x 1080 that
        // slot is 1080 - 180 = 900 and the rear camera's first slot is 660. They are the cameras
        // built with negative aspect values.
        this.rearMirrorCamera = new Camera3D(12f, -2.5f, 2.0f, 800.0f, (screenHeight * 11) / 32, screenWidth - (screenHeight * 3) / 32, (int) (screenHeight * 0.3125f), (int) (screenHeight * 0.125f), 0.0f, -6f, 0.0f);
        this.leftSideCamera = new Camera3D(30f, -1.5f, 0.1f, 800.0f, (screenHeight * 7) / 32, screenWidth - (screenHeight * 3) / 32, (int) (screenHeight * 0.09375f), (int) (screenHeight * 0.0625f), 0.0f, -6f, 0.0f);
        this.rightSideCamera = new Camera3D(30f, -1.5f, 0.1f, 800.0f, (screenHeight * 22) / 32, screenWidth - (screenHeight * 3) / 32, (int) (screenHeight * 0.09375f), (int) (screenHeight * 0.0625f), 0.0f, -6f, 0.0f);
        this.orbitCamera = new Camera3D(26f, 1.5f, 2.0f, 40.0f, (screenHeight * 66) / 200, screenWidth / 2 - screenHeight / 4, (screenHeight * 3) / 4, screenHeight / 2, 24f, 0.8f, 11f);
        this.spinCamera = new Camera3D(25f, 1.0f, 2.0f, 40.0f, screenHeight / 2 - screenHeight / 80, screenWidth / 2 - screenHeight / 4, screenHeight / 2, screenHeight / 2, 12f, 1.2f, 15f);
        // The orbit and spin cameras aim at fixed points above the origin, where drawChasingCar
        // and drawSpinningCar draw the car, so only their eye positions change per frame.
        this.orbitCamera.getLookAt().set(0.0f, 0.9f, 0.0f);
        this.spinCamera.getLookAt().set(0.0f, 1.2f, 0.0f);

        if (this.lightingEnabled) {
            this.ambientLight = new AmbientLight();
            this.ambientLight.setColor(0.05f, 0.08f, 0.08f, 0.5f);
            this.sunLight = new DirectionalLight();
            this.sunLight.setDirection(-0.5f, -0.1000000f, 0.5f);
            this.sunLight.setAmbient(1.0f, 1.0f, 1.0f, 1.0f);
            this.sunLight.setDiffuse(0.7500000f, 0.7500000f, 0.7500000f, 1.0f);
            this.sunLight.setSpecular(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Draws one car at the origin with its shadow quad and four wheels, seen from spinCamera.
     * carId must index carTextures, carModels and VehicleTable.specs. taxiSign adds environment model
     * 26, raised by the spec's topHeight.
     */
    void drawSpinningCar(int carId, float rotY, boolean taxiSign) {
        // Puts the eye on a sphere of radius spinCamera.distance around the origin, with a fixed
        // elevation argument of 6 and azimuth rotY. rotY 0 gives x 0 and z = distance x cos(6), so
        // the eye sits on the +z side, raised by distance x sin(6).
        spinCamera.getPosition().y = spinCamera.distance * (FastMath.sin(6f));
        spinCamera.getPosition().x = -spinCamera.distance * FastMath.sin(rotY) * FastMath.cos(6f);
        spinCamera.getPosition().z = spinCamera.distance * FastMath.cos(rotY) * (FastMath.cos(6f));

        GL10 gl = graphics.getGL();
        // setMatrices must follow the position update, because only the eye moves and the look-at
        // set in the constructor stays fixed.
        spinCamera.setMatrices(gl);

        // Enables depth test (2929) and back-face culling (2884) with counter-clockwise front
        // faces (2305) while the car is drawn. Depth test and culling are disabled again at the
        // end.
        gl.glEnable(2929);
        gl.glEnable(2884);
        gl.glFrontFace(2305);

        if (lightingEnabled) {
            // GL_LIGHTING (2896) and GL_COLOR_MATERIAL (2903) are enabled with the sun on
            // GL_LIGHT0 (16384). They are switched off under the same flag once the wheels are
            // done.
            gl.glEnable(2896);
            gl.glEnable(2903);
            ambientLight.enable(gl);
            sunLight.enable(gl, 16384);
        }

        // The body is drawn with no transform, so the model's own origin is the turntable centre.
        GameAssets.carTextures[carId].bind();
        GameAssets.carModels[carId].bind();
        gl.glPushMatrix();
        GameAssets.carModels[carId].draw();
        gl.glPopMatrix();
        GameAssets.carModels[carId].unbind();
        // spec supplies every size used below. Unlike drawCar, these wheels are neither steered
        // nor spun.
        Label spec = VehicleTable.specs[carId];
        if (taxiSign) {
            GameAssets.environmentTextures[26].bind();
            GameAssets.environmentModels[26].bind();
            gl.glPushMatrix();
            gl.glTranslatef(0.0f, spec.topHeight, 0.2f);
            GameAssets.environmentModels[26].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[26].unbind();
        }
        GameAssets.environmentTextures[2].bind();
        GameAssets.environmentModels[2].bind();
        gl.glPushMatrix();
        gl.glTranslatef(-0.08f, 0.02f, 0.08f);
        // The shadow quad is scaled from the spec and nudged by -0.08 in x and +0.08 in z. Width 2
        // and length 4 give 2 x 1.42 + 0.3 = 3.14 by 4 x 1.22 + 0.1 = 4.98.
        gl.glScalef(spec.width * 1.42f + 0.3f, 1f, spec.length * 1.22f + 0.1f);
        GameAssets.environmentModels[2].draw();
        gl.glPopMatrix();
        GameAssets.environmentModels[2].unbind();
        GameAssets.environmentTextures[3].bind();
        GameAssets.environmentModels[3].bind();
        gl.glPushMatrix();
        // Left and right wheels sit at minus and plus wheelTrack, front at -frontAxle and rear at
        // +rearAxle. Each is raised by wheelRadius so that it rests on y 0, and is scaled by the
        // same value.
        gl.glTranslatef(-spec.wheelTrack, spec.wheelRadius, -spec.frontAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(-spec.wheelTrack, spec.wheelRadius, spec.rearAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(spec.wheelTrack, spec.wheelRadius, -spec.frontAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(spec.wheelTrack, spec.wheelRadius, spec.rearAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        GameAssets.environmentModels[3].unbind();
        gl.glDisable(2929);
        gl.glDisable(2884);
        if (lightingEnabled) {
            sunLight.disable(gl);
            gl.glDisable(2903);
            gl.glDisable(2896);
        }
    }

    /**
     * Draws the same body, shadow and wheels as drawSpinningCar, without the taxi sign, on
     * orbitCamera with both angles free. rotX is the azimuth and rotY the elevation, so rotY 0
     * keeps the eye at height 0 while the look-at stays at 0.9.
     */
    void drawChasingCar(int carId, float rotX, float rotY) {
        orbitCamera.getPosition().y = orbitCamera.distance * (FastMath.sin(rotY));
        orbitCamera.getPosition().x = -orbitCamera.distance * FastMath.sin(rotX) * FastMath.cos(rotY);
        orbitCamera.getPosition().z = orbitCamera.distance * FastMath.cos(rotX) * FastMath.cos(rotY);

        GL10 gl = graphics.getGL();
        orbitCamera.setMatrices(gl);

        gl.glEnable(2929);
        gl.glEnable(2884);
        gl.glFrontFace(2305);

        if (lightingEnabled) {
            gl.glEnable(2896);
            gl.glEnable(2903);
            ambientLight.enable(gl);
            sunLight.enable(gl, 16384);
        }

        GameAssets.carTextures[carId].bind();
        GameAssets.carModels[carId].bind();
        gl.glPushMatrix();
        GameAssets.carModels[carId].draw();
        gl.glPopMatrix();
        GameAssets.carModels[carId].unbind();
        Label spec = VehicleTable.specs[carId];
        GameAssets.environmentTextures[2].bind();
        GameAssets.environmentModels[2].bind();
        gl.glPushMatrix();
        gl.glTranslatef(-0.08f, 0.02f, 0.08f);
        gl.glScalef(spec.width * 1.42f + 0.3f, 1f, spec.length * 1.22f + 0.1f);
        GameAssets.environmentModels[2].draw();
        gl.glPopMatrix();
        GameAssets.environmentModels[2].unbind();
        GameAssets.environmentTextures[3].bind();
        GameAssets.environmentModels[3].bind();
        gl.glPushMatrix();
        gl.glTranslatef(-spec.wheelTrack, spec.wheelRadius, -spec.frontAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(-spec.wheelTrack, spec.wheelRadius, spec.rearAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(spec.wheelTrack, spec.wheelRadius, -spec.frontAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(spec.wheelTrack, spec.wheelRadius, spec.rearAxle);
        gl.glScalef(spec.wheelRadius, spec.wheelRadius, spec.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        GameAssets.environmentModels[3].unbind();
        gl.glDisable(2929);
        gl.glDisable(2884);
        if (lightingEnabled) {
            sunLight.disable(gl);
            gl.glDisable(2903);
            gl.glDisable(2896);
        }
    }

    /**
     * Aims one of the two mirrorCameras at the player according to mode, copies its eye into
     * focusX to focusZ and draws the whole scene, the player's car included. This method never
     * sets the camera height, so the height keeps the value the camera was constructed with.
     */
    void drawPlayerCar(RaceWorld world, float cameraAngle, float cameraDist) {
        Camera3D cam;
        if (mode < 2) {
            cam = mirrorCameras[0];
        } else {
            cam = mirrorCameras[1];
        }

        GL10 gl = graphics.getGL();
        if (mode < 2) {
            // Modes 0 and 1 circle the car at cam.distance with angle 18 x cameraDist, so
            // cameraDist turns the orbit rather than changing its range; cameraDist 5 gives angle
            // 90.
            float angle = 18f * cameraDist;
            if (mode == 1) {
                // Mode 1 widens the view as cameraDist grows, capped at 38. cameraDist 2 gives 34,
                // and 5 would give 40, so it is clamped. Mode 0 stays at 37.
                cam.fieldOfView = 30.0f + 2.0f * cameraDist;
                if (cam.fieldOfView > 38f) {
                    cam.fieldOfView = 38f;
                }
            } else {
                cam.fieldOfView = 37f;
            }
            // frontBox.center is a 2D point whose y is used as the world z coordinate, as
            // everywhere in this class.
            cam.getPosition().x = world.player.frontBox.center.x - cam.distance * FastMath.cos(angle);
            cam.getPosition().z = world.player.frontBox.center.y + cam.distance * FastMath.sin(angle);
            cam.getLookAt().x = world.player.frontBox.center.x;
            cam.getLookAt().z = world.player.frontBox.center.y;
        } else {
            // Modes 4 and 6 only re-aim at the car and leave the eye where it was. Other modes of
            // 2 or more that are not handled below change nothing, so the camera keeps its last
            // pose.
            if (mode == 4 || mode == 6) {
                cam.getLookAt().x = world.player.frontBox.center.x;
                cam.getLookAt().z = world.player.frontBox.center.y;
            }
            // Modes 7 and 8 place the eye 7 units from the car, along (sin, -cos) of the heading
            // plus or minus 60. That vector is the forward direction the bumper view uses.
            if (mode == 7 || mode == 8) {
                float angle;
                if (mode == 7) {
                    angle = world.player.frontBox.angle + 60.0f;
                } else {
                    angle = world.player.frontBox.angle - 60.0f;
                }
                // The field of view eases from 50 at cameraDist 0.5 or less down to 40 above 1.5;
                // cameraDist 1 gives 50 - 0.5 x 10 = 45.
                if (cameraDist > 1.5f) {
                    cam.fieldOfView = 40.0f;
                } else if (cameraDist > 0.5f) {
                    cam.fieldOfView = 50.0f - (cameraDist - 0.5f) * 10f;
                } else {
                    cam.fieldOfView = 50.0f;
                }
                cam.getLookAt().x = world.player.frontBox.center.x;
                cam.getLookAt().z = world.player.frontBox.center.y;
                cam.getPosition().x = world.player.frontBox.center.x + FastMath.sin(angle) * 7.0f;
                cam.getPosition().z = world.player.frontBox.center.y - FastMath.cos(angle) * 7.0f;
            }
        }
        // Saved before drawScene so that drawWorld centres the ground under this eye.
        focusX = cam.getPosition().x;
        focusY = cam.getPosition().y;
        focusZ = cam.getPosition().z;

        cam.setMatrices(gl);
        gl.glEnable(2929);
        gl.glEnable(2884);
        gl.glFrontFace(2305);

        // drawScene passes skipPlayer false, so the player's car is drawn here.
        drawScene(world);

        gl.glDisable(2929);
        gl.glDisable(2884);
    }

    /**
     * view 2 uses cockpitCamera, 1 uses chaseCamera and any other value bumperCamera. Only the
     * bumper view leaves out the player's own car.
     */
    void drawRaceView(RaceWorld world, int view) {
        GL10 gl = graphics.getGL();
        Camera3D cam;
        if (view == 2) {
            cam = cockpitCamera;
        } else if (view == 1) {
            cam = chaseCamera;
        } else {
            cam = bumperCamera;
        }

        if (view == 2) {
            // With t = eyeForward, the position is nose + t x (center - nose). At t 0 it sits at
            // the nose, at t 1 at the center, and larger t moves it past the center, away from the
            // nose. The look-at is center + 7.5 x (center - nose). Example: nose (0, 0), center
            // (0, 2), t 1.2 gives position z 2.4 and look-at z 17.
            float angleZ = world.player.eyeForward;
            // Eye and look-at share eyeHeight, so the cockpit view stays level.
            cam.getPosition().y = world.player.eyeHeight;
            cam.getLookAt().y = world.player.eyeHeight;
            cam.getPosition().x = angleZ * world.player.frontBox.center.x - (angleZ - 1.0f) * world.player.noseX;
            cam.getLookAt().x = -7.5f * world.player.noseX - (-7.5f - 1.0f) * world.player.frontBox.center.x;
            cam.getPosition().z = angleZ * world.player.frontBox.center.y - (angleZ - 1.0f) * world.player.noseY;
            cam.getLookAt().z = -7.5f * world.player.noseY - (-7.5f - 1.0f) * world.player.frontBox.center.y;

            // Moves the eye by 0.12 and the look-at by 0.08 of the perpendicular, to the side that
            // GameActivity.gameSave.rightDriver picks. With a nose-to-center distance of 2 the eye
            // moves 0.24 sideways.
            rotation.set(world.player.frontBox.center.x - world.player.noseX, world.player.frontBox.center.y - world.player.noseY);
            rotation.rotate(90.0f);
            if (!GameActivity.gameSave.rightDriver) {
                cam.getPosition().x = cam.getPosition().x - rotation.x * 0.12f;
                cam.getPosition().z = cam.getPosition().z - rotation.y * 0.12f;
                cam.getLookAt().x = cam.getLookAt().x - rotation.x * 0.08f;
                cam.getLookAt().z = cam.getLookAt().z - rotation.y * 0.08f;
            } else {
                cam.getPosition().x = cam.getPosition().x + rotation.x * 0.12f;
                cam.getPosition().z = cam.getPosition().z + rotation.y * 0.12f;
                cam.getLookAt().x = cam.getLookAt().x + rotation.x * 0.08f;
                cam.getLookAt().z = cam.getLookAt().z + rotation.y * 0.08f;
            }
        } else if (view == 1) {
            // cameraElevation acts as the elevation angle. The horizontal reach is frontBox.length x 1.8
            // + cam.distance + speed x 0.04; length 4 and speed 50 add 7.2 + 2 to cam.distance.
            float sideAngle = world.cameraElevation;
            float dist = cam.distance + world.speed * 0.04f;
            float angleH = world.player.frontBox.length * 1.8f + dist;
            cam.getLookAt().x = world.player.frontBox.center.x;
            cam.getLookAt().z = world.player.frontBox.center.y;
            float angleY;
            // Once world.raceTime passes 5 the heading comes from headingHistory.headingAt(0.1); before
            // that it comes from the car's own angle. cameraOffset is added either way.
            if (world.raceTime > 5.0f) {
                angleY = world.headingHistory.headingAt(0.1f) + world.cameraOffset;
            } else {
                angleY = world.player.frontBox.angle + world.cameraOffset;
            }
            // Compact layout takes the height from cam.distance, not the speed-adjusted reach.
            // Otherwise the height is 0.6 + 1.5 x eyeHeight, so eyeHeight 1 gives 2.1.
            if (CarSceneRenderer.compactLayout) {
                cam.getPosition().y = cam.distance * FastMath.sin(sideAngle);
            } else {
                cam.getPosition().y = 0.6f + world.player.eyeHeight * 1.5f;
            }
            // (-sin, +cos) points opposite the forward direction (sin, -cos) that the bumper view
            // uses, so this camera trails the car.
            cam.getPosition().x = world.player.frontBox.center.x - FastMath.sin(angleY) * angleH * FastMath.cos(sideAngle);
            cam.getPosition().z = world.player.frontBox.center.y + FastMath.cos(angleY) * angleH * FastMath.cos(sideAngle);
        } else {
            // The bumper eye sits frontBox.length ahead of the centre along (sin, -cos) of the
            // heading and looks 10 ahead. Heading 0 and length 4 give eye z center.y - 4 and
            // look-at z center.y - 10.
            float dist = world.player.frontBox.angle;
            cam.getLookAt().x = world.player.frontBox.center.x + 10.0f * FastMath.sin(dist);
            cam.getLookAt().z = world.player.frontBox.center.y - 10.0f * FastMath.cos(dist);
            cam.getPosition().x = world.player.frontBox.center.x + world.player.frontBox.length * FastMath.sin(dist);
            cam.getPosition().z = world.player.frontBox.center.y - world.player.frontBox.length * FastMath.cos(dist);
        }
        // Views 0 and 2 tilt their up vector by -0.006 x slip: slip (50, 0) gives (-0.3,
        // 1, 0). The chase camera keeps its up vector, and the tilt stays on the camera until the
        // next call.
        if (view != 1) {
            cam.getUp().set(-world.slip.x * 0.006f, 1.0f, -world.slip.y * 0.006f);
        }
        // setMatrices must come after every position, look-at and up change above, or the frame
        // uses the old pose.
        cam.setMatrices(gl);
        gl.glEnable(2929);
        gl.glEnable(2884);
        gl.glFrontFace(2305);

        focusX = cam.getPosition().x;
        focusY = cam.getPosition().y;
        focusZ = cam.getPosition().z;

        if (view == 0) {
            drawWorld(world, false, true);
        } else {
            drawScene(world);
        }
        gl.glDisable(2929);
        gl.glDisable(2884);
    }

    /**
     * Draws the enabled mirror views over the current frame. The left, right and rear cameras each
     * look back along the car, against the cockpit's look direction. Every pass uses mirrored
     * true, so there are no car lights, shadows or lighting. Only the rear pass leaves out the
     * player and moves focusX to focusZ, so the side passes keep the focus from whatever set it
     * last.
     */
    void drawSideMirrors(RaceWorld world, boolean showRear, boolean showLeft, boolean showRight) {
        GL10 gl = graphics.getGL();
        rotation.set(world.player.frontBox.center.x - world.player.noseX, world.player.frontBox.center.y - world.player.noseY);
        rotation.rotate(90.0f);
        if (showLeft || showRight) {
            // Side eyes sit at center + 0.5 x (center - nose) and look at nose + 0.5 x (nose -
            // center), while the cockpit looks toward center + 7.5 x (center - nose). With nose
            // (0, 0) and center (0, 2) the eye is at z 3 and looks at z -1, the other way from the
            // cockpit's z 17.
            leftSideCamera.getPosition().x = -0.5f * world.player.noseX - (-0.5f - 1.0f) * world.player.frontBox.center.x;
            leftSideCamera.getLookAt().x = -0.5f * world.player.frontBox.center.x - (-0.5f - 1.0f) * world.player.noseX;
            leftSideCamera.getPosition().z = -0.5f * world.player.noseY - (-0.5f - 1.0f) * world.player.frontBox.center.y;
            leftSideCamera.getLookAt().z = -0.5f * world.player.frontBox.center.y - (-0.5f - 1.0f) * world.player.noseY;
            rightSideCamera.getPosition().x = -0.5f * world.player.noseX - (-0.5f - 1.0f) * world.player.frontBox.center.x;
            rightSideCamera.getLookAt().x = -0.5f * world.player.frontBox.center.x - (-0.5f - 1.0f) * world.player.noseX;
            rightSideCamera.getPosition().z = -0.5f * world.player.noseY - (-0.5f - 1.0f) * world.player.frontBox.center.y;
            rightSideCamera.getLookAt().z = -0.5f * world.player.frontBox.center.y - (-0.5f - 1.0f) * world.player.noseY;
            // Each side camera is then pushed sideways by the perpendicular, left subtracting and
            // right adding. The look-at moves 1.1 against 1.0 for the eye, so each view turns
            // slightly outward.
            leftSideCamera.getPosition().x = leftSideCamera.getPosition().x - rotation.x * 1.0f;
            leftSideCamera.getPosition().z = leftSideCamera.getPosition().z - rotation.y * 1.0f;
            leftSideCamera.getLookAt().x = leftSideCamera.getLookAt().x - rotation.x * 1.1f;
            leftSideCamera.getLookAt().z = leftSideCamera.getLookAt().z - rotation.y * 1.1f;
            rightSideCamera.getPosition().x = rightSideCamera.getPosition().x + rotation.x * 1.0f;
            rightSideCamera.getPosition().z = rightSideCamera.getPosition().z + rotation.y * 1.0f;
            rightSideCamera.getLookAt().x = rightSideCamera.getLookAt().x + rotation.x * 1.1f;
            rightSideCamera.getLookAt().z = rightSideCamera.getLookAt().z + rotation.y * 1.1f;
            // Side eyes sit 0.3 below eyeHeight and look down to 0.55 below it.
            leftSideCamera.getPosition().y = world.player.eyeHeight - 0.3f;
            leftSideCamera.getLookAt().y = world.player.eyeHeight - 0.55f;
            rightSideCamera.getPosition().y = world.player.eyeHeight - 0.3f;
            rightSideCamera.getLookAt().y = world.player.eyeHeight - 0.55f;
        }
        // glClear(256) clears only the depth buffer, so the mirror views draw over the main view
        // without being hidden by its depth values, while its colour stays.
        gl.glClear(256);
        gl.glEnable(2929);
        gl.glEnable(2884);
        // Front faces are clockwise (2304) for all mirror passes and set back to counter-clockwise
        // before returning. The mirror cameras are the ones built with negative aspect values.
        gl.glFrontFace(2304);

        if (showLeft) {
            leftSideCamera.setMatrices(gl);
            // Side passes keep the player's car (skipPlayer false) and share the current focus for
            // the ground.
            drawWorld(world, true, false);
        }
        if (showRight) {
            rightSideCamera.setMatrices(gl);
            drawWorld(world, true, false);
        }
        if (showRear) {
            // The rear eye sits at center + 1.5 x (center - nose) and looks at nose + 1.5 x (nose
            // - center), 0.05 below eye height. With nose (0, 0) and center (0, 2) that is z 5
            // looking at z -3.
            rearMirrorCamera.getPosition().x = -1.5f * world.player.noseX - (-1.5f - 1.0f) * world.player.frontBox.center.x;
            rearMirrorCamera.getLookAt().x = -1.5f * world.player.frontBox.center.x - (-1.5f - 1.0f) * world.player.noseX;
            rearMirrorCamera.getPosition().z = -1.5f * world.player.noseY - (-1.5f - 1.0f) * world.player.frontBox.center.y;
            rearMirrorCamera.getLookAt().z = -1.5f * world.player.frontBox.center.y - (-1.5f - 1.0f) * world.player.noseY;
            rearMirrorCamera.getPosition().y = world.player.eyeHeight;
            rearMirrorCamera.getLookAt().y = world.player.eyeHeight - 0.05f;
            rearMirrorCamera.setMatrices(gl);

            // The rear pass runs last, so after this method returns the focus is left at the rear
            // eye.
            focusX = rearMirrorCamera.getPosition().x;
            focusY = rearMirrorCamera.getPosition().y;
            focusZ = rearMirrorCamera.getPosition().z;
            drawWorld(world, true, true);
        }

        gl.glFrontFace(2305);
        gl.glDisable(2929);
        gl.glDisable(2884);
    }

    /**
     * Draws the full scene in non-mirrored mode with the player's car included.
     */
    private void drawScene(RaceWorld world) {
        drawWorld(world, false, false);
    }

    /**
     * The car is drawn at frontBox center plus shakeX and shakeY. dist drives the light
     * blink, and taxiSign adds model 26 raised by topHeight.
     */
    private void drawCar(VehicleState opp, float dist, boolean mirrored, boolean taxiSign) {
        GL10 gl = graphics.getGL();
        int carType = opp.carType;
        // The shake offsets move only the drawn position; this method leaves frontBox.center as it
        // is.
        float oppX = opp.frontBox.center.x + opp.shakeX;
        float oppY = opp.frontBox.center.y + opp.shakeY;

        GameAssets.carTextures[carType].bind();
        GameAssets.carModels[carType].bind();
        gl.glPushMatrix();

        gl.glTranslatef(oppX, 0.0f, oppY);
        // Rotating about -y turns the model's -z axis toward +x as the angle grows: 90 maps -z to
        // +x. This matches the (sin, -cos) forward direction the cameras use, and every model
        // placed on the road here uses the same convention.
        gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
        GameAssets.carModels[carType].draw();
        gl.glPopMatrix();
        GameAssets.carModels[carType].unbind();

        // The sign is raised to topHeight from VehicleTable for this car type, turned with the car
        // and then moved 0.2 along the car's own z.
        if (taxiSign) {
            GameAssets.environmentTextures[26].bind();
            GameAssets.environmentModels[26].bind();
            gl.glPushMatrix();
            gl.glTranslatef(oppX, VehicleTable.specs[carType].topHeight, oppY);
            gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
            gl.glTranslatef(0.0f, 0.0f, 0.2f);
            GameAssets.environmentModels[26].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[26].unbind();
        }

        GameAssets.environmentTextures[3].bind();
        GameAssets.environmentModels[3].bind();
        gl.glPushMatrix();
        // Transform order matters. The wheel moves to the car, turns to its heading, and steps to
        // the wheel spot in the car's own frame. Only then is it steered by steerAngle, rolled by
        // angle about -x and scaled by wheelRadius. Read bottom-up, the wheel is scaled and spun
        // about its own axle before it is placed; reordering would spin it about a world axis. The
        // front pair sits at -frontAxle and the rear pair at +rearAxle, with sides at plus and minus
        // wheelTrack.
        gl.glTranslatef(oppX, opp.wheelRadius, oppY);
        gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
        gl.glTranslatef(opp.wheelTrack, 0.0f, -opp.frontAxle);
        gl.glRotatef(opp.steerAngle, 0.0f, -1.0f, 0.0f);
        gl.glRotatef(opp.angle, -1.0f, 0.0f, 0.0f);
        gl.glScalef(opp.wheelRadius, opp.wheelRadius, opp.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(oppX, opp.wheelRadius, oppY);
        gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
        gl.glTranslatef(-opp.wheelTrack, 0.0f, -opp.frontAxle);
        gl.glRotatef(opp.steerAngle, 0.0f, -1.0f, 0.0f);
        gl.glRotatef(opp.angle, -1.0f, 0.0f, 0.0f);
        gl.glScalef(opp.wheelRadius, opp.wheelRadius, opp.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(oppX, opp.wheelRadius, oppY);
        gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
        // Rear wheels skip the steer rotation and only roll.
        gl.glTranslatef(opp.wheelTrack, 0.0f, opp.rearAxle);
        gl.glRotatef(opp.angle, -1.0f, 0.0f, 0.0f);
        gl.glScalef(opp.wheelRadius, opp.wheelRadius, opp.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(oppX, opp.wheelRadius, oppY);
        gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
        gl.glTranslatef(-opp.wheelTrack, 0.0f, opp.rearAxle);
        gl.glRotatef(opp.angle, -1.0f, 0.0f, 0.0f);
        gl.glScalef(opp.wheelRadius, opp.wheelRadius, opp.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();
        GameAssets.environmentModels[3].unbind();

        // Mirrored passes draw no light models at all.
        if (!mirrored) {
            // Priority: braking gives a steady texture 18, then gear 1 gives a steady texture
            // 19. Otherwise texture 21 blinks while crashed or blinker is nonzero.
            if (opp.braking) {
                GameAssets.environmentTextures[18].bind();
                GameAssets.brakeLightModels[carType].bind();
                gl.glPushMatrix();
                gl.glTranslatef(oppX, 0.0f, oppY);
                gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
                GameAssets.brakeLightModels[carType].draw();
                gl.glPopMatrix();

                // Each light model is drawn twice, once as is and once reflected across the car's
                // x axis by scale -1. The negative scale reverses triangle winding, so the front
                // face is switched to clockwise for the copy and back to counter-clockwise after
                // it; otherwise culling would remove the copy.
                gl.glFrontFace(2304);
                gl.glPushMatrix();
                gl.glTranslatef(oppX, 0.0f, oppY);
                gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
                gl.glScalef(-1.0f, 1.0f, 1.0f);
                GameAssets.brakeLightModels[carType].draw();
                gl.glPopMatrix();
                gl.glFrontFace(2305);
                GameAssets.brakeLightModels[carType].unbind();
            } else if (opp.gear == 1) {
                GameAssets.environmentTextures[19].bind();
                GameAssets.brakeLightModels[carType].bind();
                gl.glPushMatrix();
                gl.glTranslatef(oppX, 0.0f, oppY);
                gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
                GameAssets.brakeLightModels[carType].draw();
                gl.glPopMatrix();

                gl.glFrontFace(2304);
                gl.glPushMatrix();
                gl.glTranslatef(oppX, 0.0f, oppY);
                gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
                gl.glScalef(-1.0f, 1.0f, 1.0f);
                GameAssets.brakeLightModels[carType].draw();
                gl.glPopMatrix();
                gl.glFrontFace(2305);
                GameAssets.brakeLightModels[carType].unbind();
            } else {
                if (opp.crashed || opp.blinker != 0) {
                    // dist is raceTime when drawWorld calls this, which gives 1.09 blink cycles
                    // per unit, lit for the first half of each. raceTime 1.0 gives a fraction of
                    // 0.09 (lit), and 0.5 gives 0.545 (off).
                    float phase = 1.09f * dist;
                    if (phase - (int) phase < 0.5f) {
                        GameAssets.environmentTextures[21].bind();
                        GameAssets.brakeLightModels[carType].bind();
                        // Crashed lights both sides. Otherwise a negative blinker lights only
                        // the unmirrored copy and a positive one only the mirrored copy.
                        if (opp.crashed || opp.blinker < 0) {
                            gl.glPushMatrix();
                            gl.glTranslatef(oppX, 0.0f, oppY);
                            gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
                            GameAssets.brakeLightModels[carType].draw();
                            gl.glPopMatrix();
                        }
                        if (opp.crashed || opp.blinker > 0) {
                            gl.glFrontFace(2304);
                            gl.glPushMatrix();
                            gl.glTranslatef(oppX, 0.0f, oppY);
                            gl.glRotatef(opp.frontBox.angle, 0.0f, -1.0f, 0.0f);
                            gl.glScalef(-1.0f, 1.0f, 1.0f);
                            GameAssets.brakeLightModels[carType].draw();
                            gl.glPopMatrix();
                            gl.glFrontFace(2305);
                        }
                        GameAssets.brakeLightModels[carType].unbind();
                    }
                }
            }
        }
    }

    /**
     * Draws one traffic car from its Racer: body, four wheels and, when not mirrored, its blinker.
     * The body texture is indexed by lastLane, while the body model and the light model are
     * indexed by lane, so both must be valid car indexes.
     */
    private void drawTraffic(Racer racer, float phase, boolean mirrored) {
        GL10 gl = graphics.getGL();
        int carType = racer.lane;
        float trafficX = racer.position.center.x;
        float trafficY = racer.position.center.y;
        float rotationY = racer.position.angle;

        // Draw the car body
        GameAssets.carTextures[racer.lastLane].bind();
        GameAssets.carModels[carType].bind();
        gl.glPushMatrix();
        gl.glTranslatef(trafficX, 0.0f, trafficY);
        gl.glRotatef(rotationY, 0.0f, -1.0f, 0.0f);
        GameAssets.carModels[carType].draw();
        gl.glPopMatrix();
        GameAssets.carModels[carType].unbind();

        // Wheels are lifted and scaled by wheelRadius and sit at plus and minus wheelTrack on each side.
        // The front pair is at -frontAxle and turns by turnAngle, the rear pair at +rearAxle, and all roll
        // by wheelSpin.
        GameAssets.environmentTextures[3].bind();
        GameAssets.environmentModels[3].bind();

        // Front wheel (steered)
        gl.glPushMatrix();
        gl.glTranslatef(trafficX, racer.wheelRadius, trafficY);
        gl.glRotatef(rotationY, 0.0f, -1.0f, 0.0f);
        gl.glTranslatef(racer.wheelTrack, 0.0f, -racer.frontAxle);
        gl.glRotatef(racer.turnAngle, 0.0f, -1.0f, 0.0f);
        gl.glRotatef(racer.wheelSpin, -1.0f, 0.0f, 0.0f);
        gl.glScalef(racer.wheelRadius, racer.wheelRadius, racer.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();

        // Front wheel, other side
        gl.glPushMatrix();
        gl.glTranslatef(trafficX, racer.wheelRadius, trafficY);
        gl.glRotatef(rotationY, 0.0f, -1.0f, 0.0f);
        gl.glTranslatef(-racer.wheelTrack, 0.0f, -racer.frontAxle);
        gl.glRotatef(racer.turnAngle, 0.0f, -1.0f, 0.0f);
        gl.glRotatef(racer.wheelSpin, -1.0f, 0.0f, 0.0f);
        gl.glScalef(racer.wheelRadius, racer.wheelRadius, racer.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();

        // Rear wheel
        gl.glPushMatrix();
        gl.glTranslatef(trafficX, racer.wheelRadius, trafficY);
        gl.glRotatef(rotationY, 0.0f, -1.0f, 0.0f);
        gl.glTranslatef(racer.wheelTrack, 0.0f, racer.rearAxle);
        gl.glRotatef(racer.wheelSpin, -1.0f, 0.0f, 0.0f);
        gl.glScalef(racer.wheelRadius, racer.wheelRadius, racer.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();

        // Rear wheel, other side
        gl.glPushMatrix();
        gl.glTranslatef(trafficX, racer.wheelRadius, trafficY);
        gl.glRotatef(rotationY, 0.0f, -1.0f, 0.0f);
        gl.glTranslatef(-racer.wheelTrack, 0.0f, racer.rearAxle);
        gl.glRotatef(racer.wheelSpin, -1.0f, 0.0f, 0.0f);
        gl.glScalef(racer.wheelRadius, racer.wheelRadius, racer.wheelRadius);
        GameAssets.environmentModels[3].draw();
        gl.glPopMatrix();

        GameAssets.environmentModels[3].unbind();
        // Blinks at 1.5 cycles per unit of phase, lit while the fraction is below 0.5; phase 0.2
        // gives 0.3 (lit) and 0.5 gives 0.75 (off). blinker 1 lights only the unmirrored copy, 2
        // only the mirrored copy, and 3 or more both. Zero or less lights nothing.
        if (!mirrored && racer.blinker > 0) {
            float bounce = phase * 1.5f;
            if (bounce < (int) bounce + 0.5f) {
                GameAssets.environmentTextures[21].bind();
                GameAssets.brakeLightModels[racer.lane].bind();
                if (racer.blinker != 2) {
                    gl.glPushMatrix();
                    gl.glTranslatef(trafficX, 0.0f, trafficY);
                    gl.glRotatef(rotationY, 0.0f, -1.0f, 0.0f);
                    GameAssets.brakeLightModels[racer.lane].draw();
                    gl.glPopMatrix();
                }
                if (racer.blinker > 1) {
                    gl.glFrontFace(2304);
                    gl.glPushMatrix();
                    gl.glTranslatef(trafficX, 0.0f, trafficY);
                    gl.glRotatef(rotationY, 0.0f, -1.0f, 0.0f);
                    gl.glScalef(-1.0f, 1.0f, 1.0f);
                    GameAssets.brakeLightModels[racer.lane].draw();
                    gl.glPopMatrix();
                    gl.glFrontFace(2305);
                }
                GameAssets.brakeLightModels[racer.lane].unbind();
            }
        }
    }

    /**
     * Draws one view of the world with the camera matrices already set. The order is opaque
     * scenery with blending off, then blending on for ice, road nodes, road pieces, gates and
     * pickups, then cars and shadows under optional lighting, and last the cone arrows and event-6
     * layers. Most loops keep only items whose segment lies in a window around player.state, and
     * many break at the first item past the upper bound, which relies on the array being ordered
     * by segment. mirrored drops lighting, car lights and shadows; skipPlayer leaves out the
     * player's car.
     */
    private void drawWorld(RaceWorld world, boolean mirrored, boolean skipPlayer) {
        GL10 gl = graphics.getGL();
        // GL_BLEND is off for opaque scenery. It is switched on before the ice spots and is still
        // on when this returns.
        gl.glDisable(3042);
        // The ground follows the camera focus in x and z, so it always lies under the view.
        // variant + 14 must stay within environmentTextures.
        if (!CarSceneRenderer.compactLayout && world.themeIndex != 4) {
            GameAssets.environmentTextures[world.variant + 14].bind();
            GameAssets.environmentModels[14].bind();
            gl.glPushMatrix();
            gl.glTranslatef(focusX, 0.0f, focusZ);
            GameAssets.environmentModels[14].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[14].unbind();
        }
        // Only within the last 50 segments: stars 600 shows it from state 551.
        if (world.finishLine.visible && world.player.state > world.levelInfo.stars - 50) {
            GameAssets.environmentTextures[7].bind();
            GameAssets.environmentModels[7].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.finishLine.box.center.x, 0.0f, world.finishLine.box.center.y);
            gl.glRotatef(world.finishLine.box.angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[7].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[7].unbind();
        }
        GameAssets.environmentTextures[5].bind();
        GameAssets.environmentModels[5].bind();
        // Markers use the window -20 to +30, narrowed to +20 in gameMode 4, and never break early,
        // so this list need not be ordered.
        for (Marker marker : world.obstacles) {
            if (marker.active && marker.segment <= world.player.state + 30 && marker.segment >= world.player.state - 20 &&
                    (world.gameMode != 4 || marker.segment <= world.player.state + 20)) {
                // In the marker's rotated frame, markers wider than 7 get five copies 4 apart,
                // from -8 to +8. Narrower ones get three copies at -4, 0 and 4.
                if (marker.box.width > 7.0f) {
                    for (int j = 0; j < 5; j++) {
                        gl.glPushMatrix();
                        gl.glTranslatef(marker.box.center.x, 0.0f, marker.box.center.y);
                        gl.glRotatef(marker.box.angle, 0.0f, -1.0f, 0.0f);
                        gl.glTranslatef((j - 2) * 4, 0.0f, 0);
                        GameAssets.environmentModels[5].draw();
                        gl.glPopMatrix();
                    }
                } else {
                    for (int j = 0; j < 3; j++) {
                        gl.glPushMatrix();
                        gl.glTranslatef(marker.box.center.x, 0.0f, marker.box.center.y);
                        gl.glRotatef(marker.box.angle, 0.0f, -1.0f, 0.0f);
                        gl.glTranslatef((j - 1) * 4, 0.0f, 0);
                        GameAssets.environmentModels[5].draw();
                        gl.glPopMatrix();
                    }
                }
            }
        }
        GameAssets.environmentModels[5].unbind();
        GameAssets.environmentTextures[0].bind();
        GameAssets.environmentModels[0].bind();
        // There are 200 coin slots. The window is -20 to +30, narrowed to -15 to +15 in gameModes
        // 4 and 5. An invisible coin is skipped before the bounds are checked, so it never ends
        // the loop.
        for (int i = 0; i < 200; i++) {
            if (world.coins[i].visible) {
                if (world.coins[i].segment > world.player.state + 30) {
                    break;
                }
                if (world.coins[i].segment >= world.player.state - 20) {
                    if (world.gameMode == 4 || world.gameMode == 5) {
                        if (world.coins[i].segment > world.player.state + 15) {
                            break;
                        }
                        if (world.coins[i].segment < world.player.state - 15) {
                            continue;
                        }
                    }
                    gl.glPushMatrix();
                    gl.glTranslatef(world.coins[i].box.center.x, 0.2f, world.coins[i].box.center.y);
                    // Each coin spins 1000 degrees per unit of raceTime, and the index adds 100 so
                    // that neighbouring coins are out of step.
                    gl.glRotatef(world.raceTime * 1000.0f + i * 100, 0.0f, -1.0f, 0.0f);
                    GameAssets.environmentModels[0].draw();
                    gl.glPopMatrix();
                }
            }
        }
        GameAssets.environmentModels[0].unbind();
        // Optional layers below are chosen when levelInfo.category or levelInfo.slot equals the
        // layer's number. Lane marks sink to y -0.28 and use the usual -20 to +30 window.
        if (world.levelInfo.category == 9 || world.levelInfo.slot == 9) {
            GameAssets.environmentTextures[12].bind();
            GameAssets.environmentModels[12].bind();
            for (int i = 0; i < 120; i++) {
                if (world.laneMarks[i].visible) {
                    if (world.laneMarks[i].segment > world.player.state + 30) {
                        break;
                    }
                    if (world.laneMarks[i].segment >= world.player.state - 20) {
                        gl.glPushMatrix();
                        gl.glTranslatef(world.laneMarks[i].box.center.x, -0.28F, world.laneMarks[i].box.center.y);
                        gl.glRotatef(world.laneMarks[i].box.angle, 0.0f, -1.0f, 0.0f);
                        GameAssets.environmentModels[12].draw();
                        gl.glPopMatrix();
                    }
                }
            }
            GameAssets.environmentModels[12].unbind();
        }
        if (world.levelInfo.category == 2 || world.levelInfo.slot == 2) {
            GameAssets.environmentTextures[1].bind();
            GameAssets.environmentModels[1].bind();
            for (int i = 0; i < 50; i++) {
                // Walls use the active flag rather than visible, with the -20 to +30 window over
                // 50 slots.
                if (world.walls[i].active) {
                    if (world.walls[i].segment > world.player.state + 30) {
                        break;
                    }
                    if (world.walls[i].segment >= world.player.state - 20) {
                        gl.glPushMatrix();
                        gl.glTranslatef(world.walls[i].box.center.x, 0.0f, world.walls[i].box.center.y);
                        gl.glRotatef(world.walls[i].box.angle, 0.0f, -1.0f, 0.0f);
                        GameAssets.environmentModels[1].draw();
                        gl.glPopMatrix();
                    }
                }
            }
            GameAssets.environmentModels[1].unbind();
        }
        if (world.levelInfo.category == 8 || world.levelInfo.slot == 8) {
            GameAssets.environmentTextures[13].bind();
            GameAssets.environmentModels[13].bind();
            for (int i = 0; i < 30; i++) {
                if (world.barrels[i].visible) {
                    // The barrel window is -15 to +20 segments.
                    if (world.barrels[i].segment > world.player.state + 20) {
                        break;
                    }
                    if (world.barrels[i].segment >= world.player.state - 15) {
                        gl.glPushMatrix();
                        gl.glTranslatef(world.barrels[i].box.center.x, 0.1F, world.barrels[i].box.center.y);
                        // Barrels spin at 50 degrees per unit of raceTime, far slower than coins,
                        // with the same 100 per index offset.
                        gl.glRotatef(world.raceTime * 50.0f + i * 100, 0.0f, -1.0f, 0.0f);
                        GameAssets.environmentModels[13].draw();
                        gl.glPopMatrix();
                    }
                }
            }
            GameAssets.environmentModels[13].unbind();
        }
        if (world.levelInfo.category == 14 || world.levelInfo.slot == 14) {
            GameAssets.environmentTextures[23].bind();
            GameAssets.environmentModels[23].bind();
            for (int i = 0; i < 50; i++) {
                // Cones are placed by position only, with no rotation.
                if (world.cones[i].active) {
                    if (world.cones[i].segment > world.player.state + 30) {
                        break;
                    }
                    if (world.cones[i].segment >= world.player.state - 20) {
                        gl.glPushMatrix();
                        gl.glTranslatef(world.cones[i].box.center.x, 0.0f, world.cones[i].box.center.y);
                        GameAssets.environmentModels[23].draw();
                        gl.glPopMatrix();
                    }
                }
            }
            GameAssets.environmentModels[23].unbind();
        }
        // Model 16 is used while isInLot and 15 otherwise. It is scaled to the hit width and 0.4
        // x its length.
        if (world.parkingLot.visible) {
            GameAssets.environmentTextures[20].bind();
            int modelId;
            if (world.isInLot) {
                modelId = 16;
            } else {
                modelId = 15;
            }
            GameAssets.environmentModels[modelId].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.parkingLot.box.center.x, 0.04F, world.parkingLot.box.center.y);
            gl.glRotatef(world.parkingLot.box.angle, 0.0f, -1.0f, 0.0f);
            gl.glScalef(world.parkingLot.box.width, 1.0f, world.parkingLot.box.length * 0.4f);
            GameAssets.environmentModels[modelId].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[modelId].unbind();
            if (!world.isInLot) {
                GameAssets.environmentTextures[10].bind();
                GameAssets.environmentModels[10].bind();
                gl.glPushMatrix();
                // The marker over the lot falls from 3 toward 1.5 within each whole unit of
                // raceTime and then jumps back; raceTime 2.4 gives 3 - 0.6 = 2.4.
                gl.glTranslatef(world.parkingLot.box.center.x, 3f - 1.5f * (world.raceTime - (int) world.raceTime), world.parkingLot.box.center.y);
                gl.glRotatef(world.parkingLot.box.angle, 0.0f, -1.0f, 0.0f);
                gl.glScalef(2.0f, 2.0f, 2.0f);
                GameAssets.environmentModels[10].draw();
                gl.glPopMatrix();
                GameAssets.environmentModels[10].unbind();
            }
        }
        gl.glEnable(3042);
        if (world.levelInfo.category == 12 || world.levelInfo.slot == 12) {
            GameAssets.environmentTextures[22].bind();
            GameAssets.environmentModels[22].bind();
            for (int i = 0; i < 60; i++) {
                if (world.iceSpots[i].visible) {
                    // The ice window is -30 to +50 segments, and ice is drawn with blending on.
                    if (world.iceSpots[i].segment > world.player.state + 50) {
                        break;
                    }
                    if (world.iceSpots[i].segment >= world.player.state - 30) {
                        gl.glPushMatrix();
                        gl.glTranslatef(world.iceSpots[i].box.center.x, -0.27F, world.iceSpots[i].box.center.y);
                        GameAssets.environmentModels[22].draw();
                        gl.glPopMatrix();
                    }
                }
            }
            GameAssets.environmentModels[22].unbind();
        }
        GameAssets.environmentTextures[11].bind();
        // Road nodes 0 to 669 are indexed by segment, and only those within 20 of player.state are
        // looked at. A node of variant 7 or 8 places model 11 and then model 20 or 21 at node i -
        // 2, so such a node must have an index of at least 2.
        for (int i = 0; i < 670; i++) {
            if (world.roadNodes[i].active && i >= world.player.state - 20) {
                if (i > world.player.state + 20) {
                    break;
                }
                if (world.roadNodes[i].variant == 7 || world.roadNodes[i].variant == 8) {
                    GameAssets.environmentModels[11].bind();
                    gl.glPushMatrix();
                    gl.glTranslatef(world.roadNodes[i - 2].x, 0.0f, world.roadNodes[i - 2].y);
                    gl.glRotatef(world.roadNodes[i - 2].angle, 0.0f, -1.0f, 0.0f);
                    GameAssets.environmentModels[11].draw();
                    gl.glPopMatrix();
                    GameAssets.environmentModels[11].unbind();
                    if (world.roadNodes[i].variant == 7) {
                        GameAssets.environmentModels[20].bind();
                        gl.glPushMatrix();
                        gl.glTranslatef(world.roadNodes[i - 2].x, 0.0f, world.roadNodes[i - 2].y);
                        gl.glRotatef(world.roadNodes[i - 2].angle, 0.0f, -1.0f, 0.0f);
                        GameAssets.environmentModels[20].draw();
                        gl.glPopMatrix();
                        GameAssets.environmentModels[20].unbind();
                    } else {
                        GameAssets.environmentModels[21].bind();
                        gl.glPushMatrix();
                        gl.glTranslatef(world.roadNodes[i - 2].x, 0.0f, world.roadNodes[i - 2].y);
                        gl.glRotatef(world.roadNodes[i - 2].angle, 0.0f, -1.0f, 0.0f);
                        GameAssets.environmentModels[21].draw();
                        gl.glPopMatrix();
                        GameAssets.environmentModels[21].unbind();
                    }
                }
            }
        }
        // Category 24 puts model 11 at nodes 60 and 80 and then the same light model on both,
        // picked as model 17 plus lightPhase, so lightPhase must keep that index inside
        // environmentModels. No texture is bound here, so these draw with texture 11, which is
        // still bound from the node loop.
        if (world.levelInfo.category == 24) {
            GameAssets.environmentModels[11].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[60].x, 0.0f, world.roadNodes[60].y);
            gl.glRotatef(world.roadNodes[60].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[11].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[80].x, 0.0f, world.roadNodes[80].y);
            gl.glRotatef(world.roadNodes[80].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[11].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[11].unbind();
            int lightModel = world.lightPhase + 17;
            GameAssets.environmentModels[lightModel].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[60].x, 0.0f, world.roadNodes[60].y);
            gl.glRotatef(world.roadNodes[60].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[lightModel].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[80].x, 0.0f, world.roadNodes[80].y);
            gl.glRotatef(world.roadNodes[80].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[lightModel].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[lightModel].unbind();
        }
        // Category 22 uses nodes 29 and 38, with model 11 and then model 17, also under texture 11
        // still bound from the node loop.
        if (world.levelInfo.category == 22) {
            GameAssets.environmentModels[11].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[29].x, 0.0f, world.roadNodes[29].y);
            gl.glRotatef(world.roadNodes[29].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[11].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[38].x, 0.0f, world.roadNodes[38].y);
            gl.glRotatef(world.roadNodes[38].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[11].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[11].unbind();
            GameAssets.environmentModels[17].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[29].x, 0.0f, world.roadNodes[29].y);
            gl.glRotatef(world.roadNodes[29].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[17].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[38].x, 0.0f, world.roadNodes[38].y);
            gl.glRotatef(world.roadNodes[38].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[17].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[17].unbind();
        }
        GameAssets.roadTextures[world.themeIndex].bind();
        // Road pieces are drawn one model at a time from minRoadIndex to maxRoadIndex, so each
        // model is bound once and every node whose frame matches it is drawn. Here the node's type
        // is compared with player.state as a segment number.
        for (int modelId = world.minRoadIndex; modelId <= world.maxRoadIndex; modelId++) {
            GameAssets.roadModels[modelId].bind();
            for (CarBody carBody : world.roadNodes) {
                if (carBody.active && carBody.frame == modelId) {
                    // Outside compactLayout the window is -45 to +60, and the break assumes nodes
                    // are ordered by type; it ends only the scan for the current model. Under
                    // compactLayout every matching piece is drawn.
                    if (!CarSceneRenderer.compactLayout) {
                        if (carBody.type < world.player.state - 45) {
                            continue;
                        }
                        if (carBody.type > world.player.state + 60) {
                            break;
                        }
                        // Themes 0 and 1 in gameModes 4 and 5 narrow the window to -40 to +40.
                        // Beyond 5 segments away they also skip pieces inside a square around the
                        // car.
                        if (world.themeIndex < 2 && (world.gameMode == 4 || world.gameMode == 5)) {
                            if (carBody.type < world.player.state - 40) {
                                continue;
                            }
                            if (carBody.type > world.player.state + 40) {
                                break;
                            }
                            // Skip pieces lying inside a square around the car that grows with segment distance
                            if (carBody.type < world.player.state - 5 || carBody.type > world.player.state + 5) {
                                int heightOffset = carBody.type - world.player.state;
                                if (heightOffset < 0) {
                                    heightOffset = -heightOffset;
                                }
                                // The square's half-width is 8 per segment of distance minus 10.
                                // At 10 segments away it is 70, so a piece within 70 of the car in
                                // both x and y is not drawn; at 6 away it is 38.
                                int radius = heightOffset * 8 - 10;
                                if (carBody.x > world.player.frontBox.center.x - radius &&
                                        carBody.x < world.player.frontBox.center.x + radius &&
                                        carBody.y > world.player.frontBox.center.y - radius &&
                                        carBody.y < radius + world.player.frontBox.center.y) {
                                    continue;
                                }
                            }
                        }
                    }
                    // Each piece is placed at the node's x and y and turned by the node's angle.
                    gl.glPushMatrix();
                    gl.glTranslatef(carBody.x, 0.0f, carBody.y);
                    gl.glRotatef(carBody.angle, 0.0f, -1.0f, 0.0f);
                    GameAssets.roadModels[modelId].draw();
                    gl.glPopMatrix();
                }
            }
            GameAssets.roadModels[modelId].unbind();
        }
        if (CarSceneRenderer.showEdgeBoxes) {
            GameAssets.environmentTextures[10].bind();
            GameAssets.boxModel.bind();
            for (CarBody skidBody : world.roadNodes) {
                if (skidBody.active && skidBody.type >= world.player.state - 45) {
                    if (skidBody.type > world.player.state + 60) {
                        break;
                    }
                    gl.glPushMatrix();
                    gl.glTranslatef(skidBody.rearBox.center.x, 0.0f, skidBody.rearBox.center.y);
                    gl.glRotatef(skidBody.rearBox.angle, 0.0f, -1.0f, 0.0f);
                    gl.glScalef(skidBody.rearBox.width * 0.99f, 1.0f, skidBody.rearBox.length);
                    GameAssets.boxModel.draw();
                    gl.glPopMatrix();
                    gl.glPushMatrix();
                    gl.glTranslatef(skidBody.frontBox.center.x, 0.0f, skidBody.frontBox.center.y);
                    gl.glRotatef(skidBody.frontBox.angle, 0.0f, -1.0f, 0.0f);
                    gl.glScalef(skidBody.frontBox.width * 0.99f, 1.0f, skidBody.frontBox.length);
                    GameAssets.boxModel.draw();
                    gl.glPopMatrix();
                }
            }
            GameAssets.boxModel.unbind();
        }
        // In gameMode 4 an activeGate of 0 to 39 draws only that gate, while its segment lies
        // strictly within 15 of player.state. Any other activeGate draws every active pickup in
        // the inclusive -15 to +15 window.
        if (world.gameMode == 4) {
            if (world.activeGate >= 0 && world.activeGate < 40) {
                if (world.pickups[world.activeGate].segment > world.player.state - 15 && world.pickups[world.activeGate].segment < world.player.state + 15) {
                    int modelId2;
                    if (world.isInLot) {
                        modelId2 = 16;
                    } else {
                        modelId2 = 15;
                    }
                    // The single gate reuses the parking lot's pad, chosen by isInLot, and its
                    // bobbing marker, then adds model 8 on the road node at the gate's segment.
                    GameAssets.environmentTextures[20].bind();
                    GameAssets.environmentModels[modelId2].bind();
                    gl.glPushMatrix();
                    gl.glTranslatef(world.pickups[world.activeGate].box.center.x, 0.04F, world.pickups[world.activeGate].box.center.y);
                    gl.glRotatef(world.pickups[world.activeGate].box.angle, 0.0f, -1.0f, 0.0f);
                    gl.glScalef(world.pickups[world.activeGate].box.width, 1.0f, world.pickups[world.activeGate].box.length * 0.4f);
                    GameAssets.environmentModels[modelId2].draw();
                    gl.glPopMatrix();
                    GameAssets.environmentModels[modelId2].unbind();
                    if (!world.isInLot) {
                        GameAssets.environmentTextures[10].bind();
                        GameAssets.environmentModels[10].bind();
                        gl.glPushMatrix();
                        gl.glTranslatef(world.pickups[world.activeGate].box.center.x, 3f - 1.5f * (world.raceTime - (int) world.raceTime), world.pickups[world.activeGate].box.center.y);
                        gl.glRotatef(world.pickups[world.activeGate].box.angle, 0.0f, -1.0f, 0.0f);
                        gl.glScalef(2.0f, 2.0f, 2.0f);
                        GameAssets.environmentModels[10].draw();
                        gl.glPopMatrix();
                        GameAssets.environmentModels[10].unbind();
                    }
                    GameAssets.environmentTextures[8].bind();
                    GameAssets.environmentModels[8].bind();
                    gl.glPushMatrix();
                    // The gate's segment is used as an index into roadNodes, so it must be in
                    // range.
                    gl.glTranslatef(world.roadNodes[world.pickups[world.activeGate].segment].x, 0.0f, world.roadNodes[world.pickups[world.activeGate].segment].y);
                    gl.glRotatef(world.roadNodes[world.pickups[world.activeGate].segment].angle, 0.0f, -1.0f, 0.0f);
                    GameAssets.environmentModels[8].draw();
                    gl.glPopMatrix();
                    GameAssets.environmentModels[8].unbind();
                }
            } else {
                for (int i = 0; i < 40; i++) {
                    if (world.pickups[i].active && world.pickups[i].segment >= world.player.state - 15 && world.pickups[i].segment <= world.player.state + 15) {
                        int modelId2;
                        // Hit pickups use passenger model 1 and get model 8 at their node. The
                        // others alternate models 0 and 1 once per whole unit of raceTime, because
                        // the cast happens before % 2, so raceTime 3.7 gives 1. They also get
                        // model 2 and a lot pad at the pickup box.
                        if (world.pickups[i].hit) {
                            modelId2 = 1;
                        } else {
                            modelId2 = (int) world.raceTime % 2;
                        }
                        // The passenger texture cycles 0, 1, 2 with the pickup index.
                        GameAssets.passengerTextures[i % 3].bind();
                        GameAssets.passengerModels[modelId2].bind();
                        gl.glPushMatrix();
                        gl.glTranslatef(world.roadNodes[world.pickups[i].segment].x, 0.0f, world.roadNodes[world.pickups[i].segment].y);
                        gl.glRotatef(world.roadNodes[world.pickups[i].segment].angle, 0.0f, -1.0f, 0.0f);
                        // After turning to the node heading, the passenger stands 11 along the
                        // node's local x and is turned a further 30.
                        gl.glTranslatef(11.0f, 0.0f, 0.0f);
                        gl.glRotatef(30.0f, 0.0f, -1.0f, 0.0f);
                        GameAssets.passengerModels[modelId2].draw();
                        gl.glPopMatrix();
                        GameAssets.passengerModels[modelId2].unbind();
                        if (world.pickups[i].hit) {
                            GameAssets.environmentTextures[8].bind();
                            GameAssets.environmentModels[8].bind();
                            gl.glPushMatrix();
                            gl.glTranslatef(world.roadNodes[world.pickups[i].segment].x, 0.0f, world.roadNodes[world.pickups[i].segment].y);
                            gl.glRotatef(world.roadNodes[world.pickups[i].segment].angle, 0.0f, -1.0f, 0.0f);
                            GameAssets.environmentModels[8].draw();
                            gl.glPopMatrix();
                            GameAssets.environmentModels[8].unbind();
                        } else {
                            GameAssets.passengerTextures[3].bind();
                            GameAssets.passengerModels[2].bind();
                            gl.glPushMatrix();
                            gl.glTranslatef(world.roadNodes[world.pickups[i].segment].x, 0.0f, world.roadNodes[world.pickups[i].segment].y);
                            gl.glRotatef(world.roadNodes[world.pickups[i].segment].angle, 0.0f, -1.0f, 0.0f);
                            gl.glTranslatef(11.0f, 0.0f, 0.0f);
                            gl.glRotatef(30.0f, 0.0f, -1.0f, 0.0f);
                            GameAssets.passengerModels[2].draw();
                            gl.glPopMatrix();
                            GameAssets.passengerModels[2].unbind();
                            GameAssets.environmentTextures[20].bind();
                            int modelId;
                            if (world.isInLot) {
                                modelId = 16;
                            } else {
                                modelId = 15;
                            }
                            GameAssets.environmentModels[modelId].bind();
                            gl.glPushMatrix();
                            gl.glTranslatef(world.pickups[i].box.center.x, 0.04F, world.pickups[i].box.center.y);
                            gl.glRotatef(world.pickups[i].box.angle, 0.0f, -1.0f, 0.0f);
                            gl.glScalef(world.pickups[i].box.width, 1.0f, world.pickups[i].box.length * 0.4f);
                            GameAssets.environmentModels[modelId].draw();
                            gl.glPopMatrix();
                            GameAssets.environmentModels[modelId].unbind();
                        }
                    }
                }
            }
        }
        // Category 22 also places model 9 at nodes 31, 34 and 37.
        if (world.levelInfo.category == 22) {
            GameAssets.environmentTextures[9].bind();
            GameAssets.environmentModels[9].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[31].x, 0.0f, world.roadNodes[31].y);
            gl.glRotatef(world.roadNodes[31].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[9].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[34].x, 0.0f, world.roadNodes[34].y);
            gl.glRotatef(world.roadNodes[34].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[9].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[37].x, 0.0f, world.roadNodes[37].y);
            gl.glRotatef(world.roadNodes[37].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[9].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[9].unbind();
        }
        // speedCameraIndex is used as an index into roadNodes, so it must be in range.
        if (world.levelInfo.category == 17 || world.levelInfo.slot == 17) {
            GameAssets.environmentTextures[25].bind();
            GameAssets.environmentModels[25].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[world.speedCameraIndex].x, 0.0f, world.roadNodes[world.speedCameraIndex].y);
            gl.glRotatef(world.roadNodes[world.speedCameraIndex].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[25].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[25].unbind();
        }
        // Category 20 places model 8 at nodes 36 and 72.
        if (world.levelInfo.category == 20) {
            GameAssets.environmentTextures[8].bind();
            GameAssets.environmentModels[8].bind();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[36].x, 0.0f, world.roadNodes[36].y);
            gl.glRotatef(world.roadNodes[36].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[8].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(world.roadNodes[72].x, 0.0f, world.roadNodes[72].y);
            gl.glRotatef(world.roadNodes[72].angle, 0.0f, -1.0f, 0.0f);
            GameAssets.environmentModels[8].draw();
            gl.glPopMatrix();
            GameAssets.environmentModels[8].unbind();
        }
        // Lighting covers only the cars. It applies only when lightingEnabled is set, the view is
        // not mirrored and SaveGame.lowDetail is off. The same condition guards the disable below;
        // keep the two identical or lighting state carries over into later draws.
        if (lightingEnabled && !mirrored && !SaveGame.lowDetail) {
            gl.glEnable(2896);
            gl.glEnable(2903);
            ambientLight.enable(gl);
            sunLight.enable(gl, 16384);
        }
        // Traffic uses the -20 to +30 window on sequence and breaks at the first car past it,
        // which relies on ordering by sequence. Cars more than 700 from the player's nose in x or
        // y are also skipped.
        for (Racer racer : world.traffic) {
            if (racer.active && racer.sequence >= world.player.state - 20) {
                if (racer.sequence > world.player.state + 30) {
                    break;
                }
                if (!(racer.position.center.x < world.player.noseX - 700.0f) && !(racer.position.center.x > world.player.noseX + 700.0f) && !(racer.position.center.y < world.player.noseY - 700.0f) && !(racer.position.center.y > world.player.noseY + 700.0f)) {
                    drawTraffic(racer, world.raceTime, mirrored);
                }
            }
        }
        if (!skipPlayer) {
            // The player gets the taxi sign only in gameMode 4, and raceTime drives its blink.
            drawCar(world.player, world.raceTime, mirrored, world.gameMode == 4);
        }
        // Skid marks and shadow quads are skipped while SaveGame.lowDetail is set.
        if (!SaveGame.lowDetail) {
            GameAssets.environmentTextures[4].bind();
            GameAssets.environmentModels[4].bind();
            // There are 100 skid slots, and those with x below -90000 are skipped. Marks turn
            // about +y, unlike the -y used for models, and are 1.52 x the player's frontBox width
            // across; a mark of length 10 is 0.7 deep.
            for (int i = 0; i < 100; i++) {
                if (!(world.skid.marks[i].x < -90000.0f)) {
                    gl.glPushMatrix();
                    gl.glTranslatef(world.skid.marks[i].x, 0.08f, world.skid.marks[i].z);
                    gl.glRotatef(world.skid.marks[i].angle, 0.0f, 1.0f, 0.0f);
                    gl.glScalef(world.player.frontBox.width * 1.52f, 1.0f, world.skid.marks[i].length * 0.04f + 0.3f);
                    GameAssets.environmentModels[4].draw();
                    gl.glPopMatrix();
                }
            }
            GameAssets.environmentModels[4].unbind();
            // Shadows reuse the traffic window and the 700 box, then add the player's own at y
            // 0.08, above the traffic shadows at 0.04. The player's shadow is drawn even when
            // skipPlayer is set. A width of 2 gives 2 x 1.42 + 0.3 = 3.14.
            if (!mirrored) {
                GameAssets.environmentTextures[2].bind();
                GameAssets.environmentModels[2].bind();
                for (Racer racer : world.traffic) {
                    if (racer.active && racer.sequence >= world.player.state - 20) {
                        if (racer.sequence > world.player.state + 30) {
                            break;
                        }
                        if (!(racer.position.center.x < world.player.noseX - 700.0f) && !(racer.position.center.x > world.player.noseX + 700.0f) && !(racer.position.center.y < world.player.noseY - 700.0f) && !(racer.position.center.y > world.player.noseY + 700.0f)) {
                            gl.glPushMatrix();
                            gl.glTranslatef(racer.position.center.x - 0.08f, 0.04f, racer.position.center.y + 0.08f);
                            gl.glRotatef(racer.position.angle, 0.0f, -1.0f, 0.0f);
                            gl.glScalef(racer.position.width * 1.42f + 0.3f, 1.0f, racer.position.length * 1.22f + 0.1f);
                            GameAssets.environmentModels[2].draw();
                            gl.glPopMatrix();
                        }
                    }
                }
                gl.glPushMatrix();
                gl.glTranslatef(world.player.frontBox.center.x - 0.08f, 0.08f, world.player.frontBox.center.y + 0.08f);
                gl.glRotatef(world.player.frontBox.angle, 0.0f, -1.0f, 0.0f);
                gl.glScalef(world.player.frontBox.width * 1.42f + 0.3f, 1.0f, world.player.frontBox.length * 1.22f + 0.1f);
                GameAssets.environmentModels[2].draw();
                gl.glPopMatrix();
                GameAssets.environmentModels[2].unbind();
            }
        }
        if (world.multiplayer) {
            // The opponent is drawn with colour (0.2, 0.2, 0.2, 0.2) while blending is still on,
            // and the colour is then reset to white so later draws are not tinted. Its lights
            // still follow mirrored, and it never gets the taxi sign.
            gl.glColor4f(0.2f, 0.2f, 0.2f, 0.2f);
            drawCar(world.opponent, world.raceTime, mirrored, false);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
        if (lightingEnabled && !mirrored && !SaveGame.lowDetail) {
            sunLight.disable(gl);
            gl.glDisable(2903);
            gl.glDisable(2896);
        }
        if (world.levelInfo.category == 14 || world.levelInfo.slot == 14) {
            GameAssets.environmentTextures[24].bind();
            GameAssets.environmentModels[24].bind();
            // Cone arrows walk from index 49 down and never break, so every entry is checked
            // against the -20 to +30 window. They are drawn after lighting is off.
            for (int i = 49; i >= 0; i--) {
                if (world.coneArrows[i].active && world.coneArrows[i].segment <= world.player.state + 30 && world.coneArrows[i].segment >= world.player.state - 20) {
                    gl.glPushMatrix();
                    gl.glTranslatef(world.coneArrows[i].box.center.x, 0.0f, world.coneArrows[i].box.center.y);
                    gl.glRotatef(world.coneArrows[i].box.angle, 0.0f, -1.0f, 0.0f);
                    GameAssets.environmentModels[24].draw();
                    gl.glPopMatrix();
                }
            }
            GameAssets.environmentModels[24].unbind();
        }
        if (world.levelInfo.category == 6 || world.levelInfo.slot == 6) {
            GameAssets.environmentTextures[6].bind();
            GameAssets.environmentModels[6].bind();
            // Draws eleven copies centred on the focus at 0.6 x focusY - 0.8 high, scaled from
            // 0.67 down by 0.04 each, so copy 10 is 0.27 across. With focusY 3 they sit at 1.0.
            for (int i = 0; i < 11; i++) {
                gl.glPushMatrix();
                gl.glTranslatef(focusX, focusY * 0.6f - 0.8f, focusZ);
                gl.glScalef(0.67f - i * 0.04f, 1.0f, 0.67f - i * 0.04f);
                GameAssets.environmentModels[6].draw();
                gl.glPopMatrix();
            }
            GameAssets.environmentModels[6].unbind();
        }
    }


}
