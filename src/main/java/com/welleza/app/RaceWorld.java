/*
 * Builds and runs one race: the road as a chain of node pieces, the objects placed along it, the
 * traffic cars, and the player's and opponent's vehicles. resetRace chooses the race description,
 * builds the road through buildTrack, then sets up both cars and their handling numbers from car
 * stats. In multiplayer that description is copied from aiPlan, which planNextRound fills
 * beforehand; otherwise it comes from a fixed mode setup or the EventData stage tables. Each frame
 * update takes dt and the inputs, integrates the player's motion, moves player.state to the
 * nearest node, and drives the traffic. The collision and pickup checks compare the player's
 * frontBox and rearBox with objects within a few nodes of player.state.
 */
package com.welleza.app;

import com.ansangha.framework.math.MathUtil;
import com.ansangha.framework.math.Rectangle;
import com.ansangha.framework.math.Vector2;
import com.welleza.app.model.AiPlan;
import com.welleza.app.model.BonusQueue;
import com.welleza.app.model.Effect;
import com.welleza.app.model.HeadingHistory;
import com.welleza.app.model.Marker;
import com.welleza.app.model.PointRing;
import com.welleza.app.model.Racer;
import com.welleza.app.model.SpawnInfo;
import com.welleza.app.model.VehicleState;

import java.util.Random;

// 트랙 생성, 주행 물리, 충돌 판정을 담당한다.
public class RaceWorld {
	/**
	 * Records the player's heading each frame through record in update; resetRace clears it.
	 */
	final HeadingHistory headingHistory;
	final Marker[] obstacles;
	final Marker[] cones;
	final Marker[] coneArrows;
	boolean speeding;
	boolean engineOn;
	int selectedIndex;
	/**
	 * Fixed pool of 670 road nodes. buildTrack places nodes 0 to stars + 24 in driving order, so a
	 * node's index also serves as a distance along the road for every object's segment and for
	 * player.state.
	 */
	final CarBody[] roadNodes;
	/**
	 * Description of the current race. stars sets the road length in nodes; category and slot each
	 * select a rule set, and most checks accept a match in either; position picks the track shape;
	 * seed picks object placement.
	 */
	final SpawnInfo levelInfo;
	/**
	 * rng is never reseeded and drives planning, fares and shake. trackRng and roadRng are
	 * reseeded in buildTrack, so every draw they make is repeatable for a given seed.
	 */
	private final Random rng, trackRng, roadRng;
	boolean multiplayer;
	/**
	 * One fixed Random seed for each value of levelInfo.position, 0 to 23, which fixes that
	 * position's road shape.
	 */
	private final int[] seeds = new int[24];
	final Effect[] coins;
	final Effect[] barrels;
	final Effect[] laneMarks;
	/**
	 * Per-race counters that resetRace zeroes; penaltyCount grows when the rear box leaves an
	 * object it had touched.
	 */
	int coinCount, hitCount, heartCount, crashCount, rivalsPassed;
	int gameMode, level, variant, themeIndex, minRoadIndex, maxRoadIndex;
	final Effect[] iceSpots;
	final VehicleState player, opponent;
	final Marker[] walls;
	final Racer[] traffic;
	/**
	 * displayRpm, displayedFuel, gripDisplay and displayedCoins ease toward rpm, fuel, grip and
	 * coinCount a little each frame, for smooth display.
	 */
	float rpm, displayRpm, fuel, displayedFuel, cameraElevation, grip, gripDisplay, displayedCoins, laneDistance;
	float cameraOffset = 19.0F;
	float raceTime, driftDistance, totalDistance, bonusProgress, nitroTime, speed, maxSpeedReached, stopTime, displayedRivals;
	boolean isInLot, skidding;
	/**
	 * targetSpeed is the top speed of traffic near the player, 15 to 25; turnToggle switches
	 * between the two horn sounds.
	 */
	private int targetSpeed, turnToggle, fareDistance;
	/**
	 * Handling numbers set by resetRace from the car stats. steerScale is the forward push when
	 * accelerating, throttleFactor the push against motion when braking, and brakeForce the most
	 * the velocity can turn toward the facing per second.
	 */
	private float steerScale, throttleFactor, brakeForce, maxSpeed, forwardSpeed;
	final Effect finishLine, parkingLot;
	final Marker[] pickups;
	int finishIndex, stage, ignitionStep, lightPhase, penaltyCount;
	boolean isPaused, isOver, isWon;
	/**
	 * Scratch vectors reused by update on every frame instead of new allocations.
	 */
	private final Vector2 vecForward = new Vector2();
	private final Vector2 vecSide = new Vector2();
	private final Vector2 vecRight = new Vector2();
	private final Vector2 vecForce = new Vector2();

	/**
	 * activeGate is the index of the pickup whose fare is being carried, or -1 when none is;
	 * speedCameraIndex is the node chosen by the category 17 scan.
	 */
	int taxiDistance, passengerCount, totalFare, fare, activeGate, speedCameraIndex;
	final Vector2 slip = new Vector2();
	final PointRing skid = new PointRing();
	final BonusQueue hud = new BonusQueue();
	final AiPlan aiPlan = new AiPlan();
	/**
	 * Split times in hundredths of a second for gameMode 2, one for every 20 nodes up to 320.
	 */
	final int[] sectorTimes = new int[16];
	/**
	 * Allocates every pool once at its fixed size; after this, resetRace and buildTrack only
	 * switch entries on or off and move them.
	 */
	RaceWorld() {
		EventData.load();
		levelInfo = new SpawnInfo();
		rng = new Random();
		trackRng = new Random();
		roadRng = new Random();
		player = new VehicleState();
		opponent = new VehicleState();
		roadNodes = new CarBody[670];
		coins = new Effect[200];
		barrels = new Effect[30];
		laneMarks = new Effect[120];
		iceSpots = new Effect[60];
		walls = new Marker[50];
		obstacles = new Marker[60];
		cones = new Marker[50];
		coneArrows = new Marker[50];
		pickups = new Marker[40];
		traffic = new Racer[20];
		finishLine = new Effect();
		parkingLot = new Effect();
		headingHistory = new HeadingHistory();
		for (int i = 0; i < 670; i++) roadNodes[i] = new CarBody();
		for (int i = 0; i < 20; i++) traffic[i] = new Racer();
		for (int i = 0; i < 200; i++) coins[i] = new Effect();
		for (int i = 0; i < 60; i++) iceSpots[i] = new Effect();
		for (int i = 0; i < 30; i++) barrels[i] = new Effect();
		for (int i = 0; i < 120; i++) laneMarks[i] = new Effect();
		for (int i = 0; i < 50; i++) walls[i] = new Marker();
		for (int i = 0; i < 60; i++) obstacles[i] = new Marker();
		for (int i = 0; i < 40; i++) pickups[i] = new Marker();
		for (int i = 0; i < 50; i++) {
			cones[i] = new Marker();
			coneArrows[i] = new Marker();
		}
		selectedIndex = 0;
		multiplayer = false;
		isPaused = false;
		isOver = false;
		isWon = false;
		// The 24 seeds are used only to seed trackRng; changing any one changes the road for that
		// position.
		seeds[0] = 6403;
		seeds[1] = 4027;
		seeds[2] = 3867;
		seeds[3] = 3828;
		seeds[4] = 7489;
		seeds[5] = 3234;
		seeds[6] = 9795;
		seeds[7] = 2000;
		seeds[8] = 7516;
		seeds[9] = 7021;
		seeds[10] = 4282;
		seeds[11] = 9376;
		seeds[12] = 9258;
		seeds[13] = 1328;
		seeds[14] = 7489;
		seeds[15] = 7424;
		seeds[16] = 6822;
		seeds[17] = 52;
		seeds[18] = 4584;
		seeds[19] = 9971;
		seeds[20] = 2561;
		seeds[21] = 5036;
		seeds[22] = 5983;
		seeds[23] = 1549;
	}
	/**
	 * Lays out the road node by node, then places traffic, collectibles, barriers and the finish
	 * for the current levelInfo. Node types are chosen first, then each node is placed at the
	 * running point and heading, and the switch advances that point and turns the heading.
	 * Placement loops walk forward from a start node by random gaps and break once past a limit
	 * tied to stars.
	 */
	private void buildTrack() {
		float nextX = 0.0F;
		float nextY = 0.0F;
		int heading = 150;
		// Track shape depends only on seeds[position], themeIndex and category, so the same
		// position always builds the same road. roadRng, seeded from levelInfo.seed, only varies what is
		// placed on it.
		trackRng.setSeed(seeds[levelInfo.position]);
		// Placements draw only from roadRng, so two races with the same position and seed get
		// identical objects.
		roadRng.setSeed(levelInfo.seed);
		// Discards one value after seeding; every later track draw depends on this offset, so
		// removing it changes every track shape.
		trackRng.nextInt();
		// The parking lot stays hidden unless the parking categories or updateBusStop show it
		// again below.
		parkingLot.visible = false;
		// Places stars + 25 nodes, so stars must stay under 645 to fit the pool; gameMode 4 uses
		// 640, filling nodes 0 to 664.
		for (int node = 0; node < levelInfo.stars + 25; node++) {
			int type;
			// Fixed opening: five 30-degree pieces, then straights from node 5 to 16.
			if (node < 5) {
				type = 0;
			} else if (node < 17) {
				type = 3;
			} else if (node < 18) {
				// Node 17 picks one of the two 20-degree bends, and nodes 18 and 19 repeat it,
				// giving a 60-degree opening curve.
				type = trackRng.nextInt(2) == 0 ? 1 : 5;
			} else if (node < 20) {
				type = roadNodes[17].variant;
			} else if (node < 22) {
				type = 3;
			} else if (node < levelInfo.stars - 1) {
				// Odd nodes copy the even node before them, so every random piece comes in pairs;
				// an even node of type 2 followed by its copy turns the heading by 20 degrees.
				if (node % 2 == 1) {
					type = roadNodes[node - 1].variant;
				} else {
					// Half the pairs are straight. Themes 2 and 3 draw types 1 to 5 and never the
					// 30-degree types 0 and 6; other themes draw 0 to 6.
					if (trackRng.nextInt(2) == 1) {
						type = 3;
					} else if (themeIndex == 2 || themeIndex == 3) {
						type = trackRng.nextInt(5) + 1;
					} else {
						type = trackRng.nextInt(7);
					}
				}
				// For themes 0 and 1, each window around node i*40+40 is forced straight except
				// its centre, a 90-degree piece. For example i = 1 makes nodes 74 to 86 straight
				// with node 80 as type 7 when position is odd and type 8 when even.
				if (themeIndex == 0 || themeIndex == 1) {
					for (int i = 0; i < 25; i++) {
						if (node > i * 40 + 33 && node < i * 40 + 47) {
							if (node == i * 40 + 40) {
								if (levelInfo.position % 2 == i % 2) {
									type = 7;
								} else {
									type = 8;
								}
							} else {
								type = 3;
							}
						}
					}
				}
			} else {
				// From node stars - 1 the road runs straight to node stars + 20, then ends with
				// four 30-degree pieces. With stars 320: nodes 319 to 340 straight, 341 to 344
				// type 0.
				if (node < levelInfo.stars + 21) {
					type = 3;
				} else {
					type = 0;
				}
			}
			// Category overrides run after the theme rules and win over them. Category 24 makes
			// nodes 52 to 84 straight, with double-length type 10 at nodes 60 and 80.
			if (levelInfo.category == 24 && node > 51 && node < 85) {
				if (node < 60) {
					type = 3;
				} else if (node == 60) {
					type = 10;
				} else if (node < 80) {
					type = 3;
				} else if (node == 80) {
					type = 10;
				} else {
					type = 3;
				}
			}
			// Category 22: nodes 22 to 40 straight, with double-length pieces at 30 and 38 and
			// type 9 between them.
			if (levelInfo.category == 22 && node > 21 && node < 41) {
				if (node < 30) {
					type = 3;
				} else if (node < 31) {
					type = 10;
				} else if (node < 38) {
					type = 9;
				} else if (node < 39) {
					type = 10;
				} else {
					type = 3;
				}
			}
			// Category 23 puts four 20-degree type 1 bends at nodes 29 to 32, an 80-degree turn,
			// and keeps the rest of 22 to 49 straight.
			if (levelInfo.category == 23 && node > 21 && node < 50) {
				if (node < 29) {
					type = 3;
				} else if (node < 33) {
					type = 1;
				} else {
					type = 3;
				}
			}
			// The node gets the point and heading where it starts, before the switch below
			// advances them.
			roadNodes[node].place(node, type, themeIndex, nextX, nextY, heading);
			// Each piece moves the point along its half-turn direction and then turns by the full
			// amount. y is subtracted by the sine, so heading 90 moves toward negative y. Example:
			// heading 150 with type 3 adds 12·cos150 ≈ -10.39 to x and -12·sin150 = -6 to y.
			switch (type) {
				case 1:
					// Types 1 and 5 turn the heading by -20 and +20; types 2 and 4 by ∓10; 0 and 6
					// by ∓30; 7 and 8 by ∓90.
					nextX += 10.832873F * MathUtil.cosDeg(heading - 10);
					nextY += -10.832873F * MathUtil.sinDeg(heading - 10);
					heading -= 20;
				break;
				case 3:
				case 9:
					nextX += 12.0F * MathUtil.cosDeg(heading);
					nextY += -12.0F * MathUtil.sinDeg(heading);
				break;
				case 5:
					nextX += 10.832873F * MathUtil.cosDeg(heading + 10);
					nextY += -10.832873F * MathUtil.sinDeg(heading + 10);
					heading += 20;
				break;
				case 2:
					nextX += 11.281729F * MathUtil.cosDeg(heading - 5);
					nextY += -11.281729F * MathUtil.sinDeg(heading - 5);
					heading -= 10;
				break;
				case 4:
					nextX += 11.281729F * MathUtil.cosDeg(heading + 5);
					nextY += -11.281729F * MathUtil.sinDeg(heading + 5);
					heading += 10;
				break;
				case 0:
					nextX += 11.837133F * MathUtil.cosDeg(heading - 15);
					nextY += -11.837133F * MathUtil.sinDeg(heading - 15);
					heading -= 30;
				break;
				case 6:
					nextX += 11.837133F * MathUtil.cosDeg(heading + 15);
					nextY += -11.837133F * MathUtil.sinDeg(heading + 15);
					heading += 30;
				break;
				case 10:
					// Type 10 is a straight of twice the type 3 length.
					nextX += 24.0F * MathUtil.cosDeg(heading);
					nextY += -24.0F * MathUtil.sinDeg(heading);
				break;
				case 7:
					nextX += 18.38477F * MathUtil.cosDeg(heading - 45);
					nextY += -18.38477F * MathUtil.sinDeg(heading - 45);
					heading -= 90;
				break;
				case 8:
					nextX += 18.38477F * MathUtil.cosDeg(heading + 45);
					nextY += -18.38477F * MathUtil.sinDeg(heading + 45);
					heading += 90;
				break;
			}
			while (heading > 360) heading -= 360;
			while (heading < 0) heading += 360;
		}
		if (gameMode == 5) {
			// gameMode 5 puts 19 rivals on nodes 13, 17, … 85, one every four nodes. Their index
			// order matches their order along the road, which the rivalsPassed count in
			// updateRivals relies on; traffic[19] is not started.
			int mark = 9;
			for (int i = 0; i < 19; i++) {
				mark += 4;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				traffic[i].start(i < 16 ? i : 15, px, py, roadNodes[mark].angle, mark);
			}
		} else if (levelInfo.category == 25) {
			int mark = 20;
			for (int i = 0; i < 20; i++) {
				mark += 2;
				if (mark > levelInfo.stars - 40) break;
				float sx = roadNodes[mark].x;
				float sy = roadNodes[mark].y;
				int lane;
				if (i % 2 == 0) {
					lane = 1;
				} else {
					lane = 3;
				}
				// (lane - 2) * 4 is the offset across the road along angle + 90: lane 1 gives -4
				// and lane 3 gives +4.
				float placeX = (lane - 2.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F) + sx;
				float placeY = sy - (lane - 2.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				traffic[i].start(roadRng.nextInt(16), placeX, placeY, roadNodes[mark].angle, mark);
			}
		} else if (levelInfo.category == 1 || levelInfo.slot == 1) {
			int mark = 21;
			int side = roadRng.nextInt(2);
			for (int i = 0; i < 20; i++) {
				mark += 3;
				if (mark > levelInfo.stars - 20) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				if (side == 0) {
					side = 1;
				} else {
					side = 0;
				}
				float sx = px + (side - 0.5F) * 8.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F);
				float sy = py - (side - 0.5F) * 8.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				traffic[i].start(roadRng.nextInt(17), sx, sy, roadNodes[mark].angle, mark);
			}
		} else if (levelInfo.category != 14 && levelInfo.category != 3 &&
				levelInfo.category != 0 && levelInfo.category != 23 &&
				levelInfo.category != 24 && levelInfo.category != 2 &&
				levelInfo.category != 21 && levelInfo.category != 22 && levelInfo.category != 10 &&
				levelInfo.slot != 14 && levelInfo.slot != 3 &&
				levelInfo.slot != 0 && levelInfo.slot != 23 &&
				levelInfo.slot != 24 && levelInfo.slot != 2 &&
				levelInfo.slot != 21 && levelInfo.slot != 22 && levelInfo.slot != 10 && gameMode != 2) {
			// Remaining categories, except those listed and gameMode 2, get traffic at random gaps
			// of 3 to 7 nodes from node 19, on a random side.
			int mark = 19;
			for (int i = 0; i < 20; i++) {
				mark += roadRng.nextInt(5) + 3;
				if (mark > levelInfo.stars - 20) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				int side = roadRng.nextInt(2);
				float sx = (side - 0.5F) * 8.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F) + px;
				float sy = py - (side - 0.5F) * 8.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				traffic[i].start(roadRng.nextInt(17), sx, sy, roadNodes[mark].angle, mark);
			}
		}
		// Barrels in category or slot 8 go every 25 to 49 nodes in gameMode 4 and every 5 to 9
		// otherwise, in one of three lanes.
		if (levelInfo.category == 8 || levelInfo.slot == 8) {
			int mark = 8;
			for (int i = 0; i < 30; i++) {
				if (gameMode == 4) {
					mark += roadRng.nextInt(25) + 25;
				} else {
					mark += roadRng.nextInt(5) + 5;
				}
				if (mark > levelInfo.stars + 1) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				// side 1 to 3 gives offsets of -4, 0 or +4 across the road.
				int side = roadRng.nextInt(3) + 1;
				float sx = px + (side - 2.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F);
				float sy = py - (side - 2.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				// Barrels sit 5 units further along the node's angle, on one of three lanes 4 units
				// apart.
				sx = 5.0F * MathUtil.cosDeg(roadNodes[mark].angle) + sx;
				sy -= 5.0F * MathUtil.sinDeg(roadNodes[mark].angle);
				barrels[i].show(mark, sx, sy, 0.0F, 0.8F, 0.8F);
			}
		}
		// Ice patches every 2 to 4 nodes in a random lane, up to 60 of them.
		if (levelInfo.category == 12 || levelInfo.slot == 12) {
			int mark = 8;
			for (int i = 0; i < 60; i++) {
				mark += roadRng.nextInt(3) + 2;
				if (mark > levelInfo.stars + 2) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				int side = roadRng.nextInt(3) + 1;
				float sx = (side - 2.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F) + px;
				float sy = py - (side - 2.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				iceSpots[i].show(mark, sx, sy, 0.0F, 3.6F, 3.6F);
			}
		}
		// Walls skip any node whose own piece or either of the two before it is a 90-degree bend.
		// The skip still uses up the wall slot for that step.
		if (levelInfo.category == 2 || levelInfo.slot == 2) {
			int side = 1;
			int mark = 8;
			for (int i = 0; i < 50; i++) {
				mark += roadRng.nextInt(5) + 3;
				if (roadNodes[mark].variant == 7 || roadNodes[mark].variant == 8) continue;
				if (roadNodes[mark - 1].variant == 7 || roadNodes[mark - 1].variant == 8) continue;
				if (roadNodes[mark - 2].variant == 7 || roadNodes[mark - 2].variant == 8) continue;
				if (mark > levelInfo.stars) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				// Adding 1 or 2 modulo 3 always moves to a different lane from the last wall: side
				// 1 plus 2 gives 0, offset -4.
				side = (side + roadRng.nextInt(2) + 1) % 3;
				float sx = px + (side - 1.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F);
				float sy = py - (side - 1.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				walls[i].spawn(mark, sx, sy, roadNodes[mark].heading, 1.3F, 2.9F);
			}
		} else if (levelInfo.category == 9 || levelInfo.slot == 9) {
			// Lane marks fill one node per step, up to 120.
			int side = 1;
			int mark = 8;
			for (int i = 0; i < 120; i++) {
				mark++;
				// Lane marks come in runs of six consecutive nodes in one lane; every seventh step
				// switches lane and skips four nodes.
				if (i % 7 == 6) {
					side = (side + roadRng.nextInt(2) + 1) % 3;
					mark += 4;
				}
				// A mark that would land on a 90-degree bend moves three nodes further.
				if (roadNodes[mark].variant == 7 || roadNodes[mark].variant == 8) mark += 3;
				// Past stars the run may end only at a lane switch step (i % 7 == 6); past stars +
				// 6 it ends at once.
				if (mark > levelInfo.stars && i % 7 > 5 || mark > levelInfo.stars + 6) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				float sx = (side - 1.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F) + px;
				float sy = py - (side - 1.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				laneMarks[i].show(mark, sx, sy, roadNodes[mark].heading, 2.0F, 6.0F);
			}
		} else if (levelInfo.category == 21 || levelInfo.slot == 21) {
			// Category 21 coins come in runs of four nodes per lane, switching lane and skipping
			// four nodes every fifth step.
			int side = 1;
			int mark = 8;
			for (int i = 0; i < 100; i++) {
				mark++;
				if (i % 5 == 4) {
					side = (side + roadRng.nextInt(2) + 1) % 3;
					mark += 4;
				}
				if (mark > levelInfo.stars + 1) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				float sx = (side - 1.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F) + px;
				float sy = py - (side - 1.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				coins[i * 2].show(mark, sx, sy, 0.0F, 0.75F, 0.75F);
				// The second coin of each pair sits half a node length further along the node's
				// heading, so 100 steps can fill all 200 coins.
				sx += roadNodes[mark].dimensions * 0.5F * MathUtil.cosDeg(roadNodes[mark].heading);
				sy -= roadNodes[mark].dimensions * 0.5F * MathUtil.sinDeg(roadNodes[mark].heading);
				coins[i * 2 + 1].show(mark, sx, sy, 0.0F, 0.75F, 0.75F);
			}
		} else if (levelInfo.category == 14 || levelInfo.slot == 14) {
			// Cones sit on the centre line every third node, each with a coneArrow 4.5 units to
			// alternating sides; nodes on or just after a 90-degree bend are skipped.
			int side = roadRng.nextInt(2);
			int mark = 8;
			int i;
			for (i = 0; i < 50; i++) {
				mark += 3;
				if (roadNodes[mark].variant == 7 || roadNodes[mark].variant == 8)
					continue;
				if (roadNodes[mark - 1].variant == 7 || roadNodes[mark - 1].variant == 8)
					continue;
				if (mark > levelInfo.stars) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				cones[i].spawn(mark, px, py, roadNodes[mark].heading, 0.25F, 0.25F);
				side = 1 - side;
				float sx = px + (side - 0.5F) * 9.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F);
				float sy = py - (side - 0.5F) * 9.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				coneArrows[i].spawn(mark, sx, sy, roadNodes[mark].heading, 3.0F, 0.5F);
			}
			// The goal is two below the step count at exit, skipped steps included; ending at step
			// 40 gives hits 38, which update compares with heartCount.
			levelInfo.hits = i - 2;
		} else if (levelInfo.category == 10 || levelInfo.slot == 10) {
			// Slots 0 and 1 are taken by the start and closing barriers set later, so these
			// obstacles fill from index 2.
			int mark = 8;
			for (int i = 2; i < 60; i++) {
				mark += roadRng.nextInt(4) + 4;
				// Moves forward until the three nodes before are neither 30 nor 90-degree pieces
				// and the node and the one after are not 90-degree bends. The stars limit is
				// checked only after this search.
				while (true) {
					mark++;
					if ((roadNodes[mark - 3].variant != 7) && (roadNodes[mark - 3].variant != 8) && (roadNodes[mark - 3].variant != 0) && (roadNodes[mark - 3].variant != 6) &&
						(roadNodes[mark - 2].variant != 7) && (roadNodes[mark - 2].variant != 8) && (roadNodes[mark - 2].variant != 0) && (roadNodes[mark - 2].variant != 6) &&
							(roadNodes[mark - 1].variant != 7) && (roadNodes[mark - 1].variant != 8) && (roadNodes[mark - 1].variant != 0) && (roadNodes[mark - 1].variant != 6) &&
							(roadNodes[mark].variant != 7) && (roadNodes[mark].variant != 8) && (roadNodes[mark + 1].variant != 7) && (roadNodes[mark + 1].variant != 8))
						break;
				}
				if (mark > levelInfo.stars) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				int side;
				if (i % 2 == 0) {
					side = 3;
				} else {
					side = 1;
				}
				float sx = px + (side - 2.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F);
				float sy = py - (side - 2.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				obstacles[i].spawn(mark, sx, sy, roadNodes[mark].angle, 5.6F, 0.3F);
			}
		} else if (levelInfo.category == 13 || levelInfo.slot == 13) {
			// Category 13 drops coins every 1 to 3 nodes in random lanes, up to 200.
			int mark = 8;
			for (int i = 0; i < 200; i++) {
				mark += roadRng.nextInt(3) + 1;
				if (mark > levelInfo.stars + 1) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				int side = roadRng.nextInt(3) + 1;
				float sx = (side - 2.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F) + px;
				float sy = py - (side - 2.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				coins[i].show(mark, sx, sy, 0.0F, 0.75F, 0.75F);
			}
		} else if (levelInfo.category != 25 && levelInfo.category != 22 && levelInfo.category != 23 &&
				levelInfo.category != 24 && levelInfo.category != 20 && gameMode != 2) {
			// All other categories, except those listed and gameMode 2, get coins every 3 to 6
			// nodes.
			int mark = 8;
			for (int i = 0; i < 200; i++) {
				mark += roadRng.nextInt(4) + 3;
				if (mark > levelInfo.stars + 1) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				int side = roadRng.nextInt(3) + 1;
				float sx = (side - 2.0F) * 4.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F) + px;
				float sy = py - (side - 2.0F) * 4.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				coins[i].show(mark, sx, sy, 0.0F, 0.75F, 0.75F);
			}
		}
		// gameMode 4 pickups sit 8 units to the side, on a node whose four previous pieces, itself
		// and the next are all straights.
		if (gameMode == 4) {
			int mark = 8;
			for (int i = 0; i < 40; i++) {
				// The random gap of 10 to 19 nodes comes first, then the search moves forward one
				// node at a time; nothing is placed past stars - 80.
				mark += roadRng.nextInt(10) + 10;
				while (true) {
					mark++;
					if ((roadNodes[mark - 4].variant == 3) && (roadNodes[mark - 3].variant == 3) && (roadNodes[mark - 2].variant == 3) && (roadNodes[mark - 1].variant == 3) &&
							(roadNodes[mark].variant == 3) && (roadNodes[mark + 1].variant == 3))
						break;
				}
				if (mark > levelInfo.stars - 80) break;
				float px = roadNodes[mark].x;
				float py = roadNodes[mark].y;
				float sx = px + 8.0F * MathUtil.cosDeg(roadNodes[mark].angle + 90.0F);
				float sy = py - 8.0F * MathUtil.sinDeg(roadNodes[mark].angle + 90.0F);
				pickups[i].spawn(mark, sx, sy, roadNodes[mark].angle, 2.0F, 4.8F);
			}
		}
		// Parking categories have no finish line: the lot sits 8 units to the side of node stars +
		// 7 and reachedFinish ends the run there.
		if (levelInfo.category == 3 || levelInfo.slot == 3 || levelInfo.category == 24) {
			finishLine.visible = false;
			parkingLot.show(levelInfo.stars + 7, roadNodes[levelInfo.stars + 7].x + 8.0F * MathUtil.cosDeg(roadNodes[levelInfo.stars + 7].angle + 90.0F),
				roadNodes[levelInfo.stars + 7].y - 8.0F * MathUtil.sinDeg(roadNodes[levelInfo.stars + 7].angle + 90.0F), roadNodes[levelInfo.stars + 7].angle, 2.0F, 3.8F);
			if (levelInfo.category == 3 || levelInfo.slot == 3) {
				// Spacing shrinks for longer roads and is clamped to 4.8…6.5: stars 60 gives 6.3,
				// stars 40 gives 6.7 and then 6.5, stars 150 gives 4.8.
				float spacing = 7.5F - levelInfo.stars * 0.02F;
				if (spacing > 6.5F) spacing = 6.5F;
				if (spacing < 4.8F) spacing = 4.8F;
				// Four cars stand beside the lot at offsets -2, -1, +1 and +2 spacings along its
				// direction; offset 0 is left as the free space.
				for (int i = 0; i < 5; i++) {
					if (i != 2) {
						traffic[i].start(roadRng.nextInt(16), parkingLot.box.center.x + (i - 2) * spacing * MathUtil.cosDeg(parkingLot.box.angle),
							parkingLot.box.center.y - (i - 2) * spacing * MathUtil.sinDeg(parkingLot.box.angle), parkingLot.box.angle, levelInfo.stars + 7);
						// drifting excludes these parked cars from the rear-box penalty in
						// hitsTraffic; touching them with the front box still crashes.
						traffic[i].drifting = true;
					}
				}
			}
		} else {
			finishLine.show(levelInfo.stars + 7, roadNodes[levelInfo.stars + 7].x, roadNodes[levelInfo.stars + 7].y, roadNodes[levelInfo.stars + 7].angle, 10.0F, 0.5F);
		}
		// Category 20 sets the first stop through updateBusStop, since stage is 0 after resetRace.
		if (levelInfo.category == 20) updateBusStop();
		if (levelInfo.category == 17 || levelInfo.slot == 17) {
			int mark;
			// Camera search starts at node 30, or at a random node from 30 to stars - 31 when
			// stars is at least 62; for stars 100 that is 30 to 69.
			if (levelInfo.stars < 62) {
				mark = 30;
			} else {
				mark = roadRng.nextInt(levelInfo.stars - 60) + 30;
			}
			for (int i = 0; i < levelInfo.stars; i++) {
				mark++;
				if (mark > levelInfo.stars - 10) {
					speedCameraIndex = mark;
					break;
				}
				// Stops at the first node with four straight pieces ending there, or at stars - 9
				// if none comes first.
				if (roadNodes[mark - 3].variant == 3 && roadNodes[mark - 2].variant == 3 &&
					roadNodes[mark - 1].variant == 3 && roadNodes[mark].variant == 3) {
					speedCameraIndex = mark;
					break;
				}
			}
		}
		// Barrier at node 6, just behind node 7 where resetRace places the cars.
		obstacles[0].spawn(6, roadNodes[6].x, roadNodes[6].y, 180.0F, 9.6F, 0.3F);
		// obstacles[1] closes the road for parking categories at stars + 12, and for goal
		// categories 7, 9, 13 and 14 just before the finish; update removes it once the goal is
		// met.
		if (levelInfo.category == 3 || levelInfo.slot == 3 || levelInfo.category == 24) {
			obstacles[1].spawn(levelInfo.stars + 12, roadNodes[levelInfo.stars + 12].x, roadNodes[levelInfo.stars + 12].y, roadNodes[levelInfo.stars + 12].angle, 9.6F, 0.3F);
		} else if (levelInfo.category == 7 || levelInfo.category == 9 || levelInfo.category == 13 || levelInfo.category == 14 ||
				levelInfo.slot == 7 || levelInfo.slot == 9 || levelInfo.slot == 13 || levelInfo.slot == 14) {
			obstacles[1].spawn(levelInfo.stars + 6, roadNodes[levelInfo.stars + 6].x, roadNodes[levelInfo.stars + 6].y, roadNodes[levelInfo.stars + 6].angle, 9.6F, 0.3F);
		}
		// Each 90-degree node gets two extra barriers, flipped by side for types 7 and 8.
		for (int i = 0; i < 670; i++) {
			if (roadNodes[i].active) {
				if (roadNodes[i].variant == 7) placeWheelPair(i, -90);
				if (roadNodes[i].variant == 8) placeWheelPair(i, 90);
			}
		}
		// Min and max frame over placed nodes; min starts at 55, so it never exceeds 55.
		minRoadIndex = 55;
		maxRoadIndex = 0;
		for (int i = 0; i < 670; i++) {
			if (roadNodes[i].active) {
				if (roadNodes[i].frame < minRoadIndex) minRoadIndex = roadNodes[i].frame;
				if (roadNodes[i].frame > maxRoadIndex) maxRoadIndex = roadNodes[i].frame;
			}
		}
	}
	/**
	 * Fills the first two free obstacle slots: one 23.5 units along the node's angle, and one 13
	 * units along and 10.5 to the side turned by offset. It runs after the barriers above, but
	 * when no closing barrier was spawned it can take slot 1; with all 60 slots in use, nothing is
	 * placed.
	 */
	private void placeWheelPair(int index, int offset) {
		for (int i = 0; i < 60; i++) {
			if (!obstacles[i].active) {
				obstacles[i].spawn(index, roadNodes[index].x + MathUtil.cosDeg(roadNodes[index].angle) * 23.5F,
						roadNodes[index].y - MathUtil.sinDeg(roadNodes[index].angle) * 23.5F, roadNodes[index].angle, 13.0F, 0.3F);
				break;
			}
		}
		for (int i = 0; i < 60; i++) {
			if (!obstacles[i].active) {
				obstacles[i].spawn(index, roadNodes[index].x + MathUtil.cosDeg(roadNodes[index].angle) * 13.0F +
								MathUtil.cosDeg(roadNodes[index].angle - offset) * 10.5F,
						roadNodes[index].y - MathUtil.sinDeg(roadNodes[index].angle) * 13.0F - MathUtil.sinDeg(roadNodes[index].angle - offset) * 10.5F,
						roadNodes[index].angle - offset, 9.6F, 0.3F);
				break;
			}
		}
	}
	/**
	 * Any front-box contact ends the run. The || order short-circuits, so once an earlier check
	 * finds contact, later checks skip their penalty bookkeeping for that call.
	 */
	boolean isCrashed() {
		return hitsTraffic() || hitsRoadEdge() || hitsObstacle() ||
				((levelInfo.category == 2 || levelInfo.slot == 2) && hitsWall()) ||
				((levelInfo.category == 14 || levelInfo.slot == 14) && hitsCone());
	}
	/**
	 * Checks racers within two nodes. Rear-box contact works in two steps: the first overlap sets
	 * crashed, and the first later call without overlap sets finished and counts one penalty, so
	 * each racer costs at most one.
	 */
	private boolean hitsTraffic() {
		for (Racer r : traffic) {
			if (r.active && r.sequence >= player.state - 2 && r.sequence <= player.state + 2) {
				if (MathUtil.overlaps(r.position, player.frontBox)) return true;
				if (!r.drifting && !r.finished) {
					boolean hit = MathUtil.overlaps(r.position, player.rearBox);
					if (r.crashed) {
						if (!hit) { r.finished = true; penaltyCount++; }
					} else if (hit) {
						r.crashed = true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Stops at the first coin touched, so one call collects at most one coin within a node of the
	 * player.
	 */
	boolean collectCoin() {
		for (Effect e : coins) {
			if (e.visible && e.segment >= player.state - 1 && e.segment <= player.state + 1) {
				if (MathUtil.overlaps(e.box, player.frontBox)) {
					e.visible = false;
					coinCount++;
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Same window and one-per-call rule as collectCoin. A barrel at fuel 0.9 brings it to 1, not
	 * 1.17.
	 */
	boolean collectBarrel() {
		for (Effect b : barrels) {
			if (b.visible && b.segment >= player.state - 1 && b.segment <= player.state + 1) {
				if (MathUtil.overlaps(b.box, player.frontBox)) {
					b.visible = false;
					// Each barrel raises fuel by 0.27, capped at 1.
					fuel += 0.27F;
					if (fuel > 1.0F) fuel = 1.0F;
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Cones use the same touch-then-leave rule as hitsTraffic: rear contact sets moving, leaving
	 * then sets hit and counts a penalty.
	 */
	private boolean hitsCone() {
		for (Marker m : cones) {
			if (m.active && m.segment >= player.state - 2 && m.segment <= player.state + 2) {
				if (MathUtil.overlaps(m.box, player.frontBox)) return true;
				if (!m.hit) {
					boolean hit = MathUtil.overlaps(m.box, player.rearBox);
					if (m.moving) {
						if (!hit) { m.hit = true; penaltyCount++; }
					} else if (hit) {
						m.moving = true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Counts a heart when the rear box has touched an arrow and then left it. Arrows more than two
	 * nodes behind have hit cleared, and because passed arrows always take that first branch, they
	 * are never counted again.
	 */
	boolean collectHeart() {
		for (Marker m : coneArrows) {
			if (m.active) {
				if (m.segment < player.state - 2) {
					m.hit = false;
				} else if (m.segment <= player.state + 2 && !m.hit) {
					boolean hit = MathUtil.overlaps(m.box, player.rearBox);
					if (m.moving) {
						if (!hit) { m.hit = true; heartCount++; return true; }
					} else if (hit) {
						m.moving = true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Same front-crash and rear-penalty rule as hitsCone, applied to barriers, wheel barriers and
	 * category 10 posts.
	 */
	private boolean hitsObstacle() {
		for (Marker o : obstacles) {
			if (o.active && o.segment <= player.state + 2 && o.segment >= player.state - 2) {
				if (MathUtil.overlaps(o.box, player.frontBox)) return true;
				if (!o.hit) {
					boolean hit = MathUtil.overlaps(o.box, player.rearBox);
					if (o.moving) {
						if (!hit) { o.hit = true; penaltyCount++; }
					} else if (hit) {
						o.moving = true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Tests nodes whose type lies within one of player.state; either of a node's two boxes
	 * touching the front box counts as a crash.
	 */
	private boolean hitsRoadEdge() {
		for (CarBody n : roadNodes) {
			if (n.active && n.type <= player.state + 1 && n.type >= player.state - 1) {
				if (MathUtil.overlaps(n.rearBox, player.frontBox) || MathUtil.overlaps(n.frontBox, player.frontBox)) return true;
			}
		}
		return false;
	}
	private boolean hitsWall() {
		for (Marker m : walls) {
			if (m.active && m.segment >= player.state - 2 && m.segment <= player.state + 2) {
				if (MathUtil.overlaps(m.box, player.frontBox)) return true;
				if (!m.hit) {
					boolean hit = MathUtil.overlaps(m.box, player.rearBox);
					if (m.moving) {
						if (!hit) { m.hit = true; penaltyCount++; }
					} else if (hit) {
						m.moving = true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * True while the front box touches a visible ice patch within one node; update then halves the
	 * grip limit.
	 */
	private boolean isOnIce() {
		for (Effect e : iceSpots) {
			if (e.visible && e.segment >= player.state - 1 && e.segment <= player.state + 1) {
				if (MathUtil.overlaps(e.box, player.frontBox)) return true;
			}
		}
		return false;
	}
	/**
	 * True on a lane mark within one node; update adds distance to laneDistance only then.
	 */
	private boolean isOnLaneMark() {
		for (Effect e : laneMarks) {
			if (e.visible && e.segment >= player.state - 1 && e.segment <= player.state + 1) {
				if (MathUtil.overlaps(e.box, player.frontBox)) return true;
			}
		}
		return false;
	}
	/**
	 * Returns true at the end of the run: past node stars and either beyond stars + 7 or touching
	 * finishLine, after which cars in the next five nodes are reset. Parking categories end when
	 * gear is 0 and isInLot, which isCarOnPad sets during update.
	 */
	boolean reachedFinish() {
		boolean spawned = false;
		if (levelInfo.category != 3 && levelInfo.slot != 3 && levelInfo.category != 24) {
			if (player.state >= levelInfo.stars) {
				if (player.roadPosition > levelInfo.stars + 7 || MathUtil.overlaps(player.frontBox, finishLine.box)) spawned = true;
				if (spawned) {
					for (Racer r : traffic) {
						if (r.sequence >= player.state && r.sequence < player.state + 5) r.reset();
					}
				}
			}
		} else {
			if (player.gear == 0 && isInLot) spawned = true;
		}
		return spawned;
	}
	// 차가 주차 구역(parkingLot) 안에 완전히 들어갔는지 확인한다.
	private boolean isCarOnPad() {
		// Same four-corner test as isCarInside, run only while parkingLot is visible; a hidden lot
		// always gives false.
		boolean inside = false;
		if (parkingLot.visible) {
			float sd = MathUtil.sinDeg(player.frontBox.angle);
			float cd = MathUtil.cosDeg(player.frontBox.angle);
			float widthSin = player.frontBox.halfWidth * sd;
			float heightSin = sd * player.frontBox.halfHeight;
			float widthCos = player.frontBox.halfWidth * cd;
			float heightCos = cd * player.frontBox.halfHeight;
			if (MathUtil.contains(player.frontBox.center.x + widthSin - heightCos, player.frontBox.center.y + widthCos + heightSin, parkingLot.box)
					&& MathUtil.contains(player.frontBox.center.x - widthSin + heightCos, player.frontBox.center.y - widthCos - heightSin, parkingLot.box)
					&& MathUtil.contains(player.frontBox.center.x + widthSin + heightCos, player.frontBox.center.y + widthCos - heightSin, parkingLot.box)
					&& MathUtil.contains(player.frontBox.center.x - widthSin - heightCos, heightSin + (player.frontBox.center.y - widthCos), parkingLot.box)) {
				inside = true;
			}
		}
		return inside;
	}
	/**
	 * Two phases. With nothing carried, only the first unfinished pickup within one node is
	 * tested: stopping inside it below speed 0.5 sets activeGate, moves that marker to a drop-off
	 * and returns true. While carrying, stopping inside the drop-off pays the fare and returns
	 * true; being inside but moving returns false.
	 */
	boolean updatePickups() {
		if (activeGate < 0 || activeGate >= 40) {
			for (int i = 0; i < 40; i++) {
				if (!pickups[i].active || pickups[i].hit) continue;
				if (pickups[i].segment < player.state - 1 || pickups[i].segment > player.state + 1) continue;
				isInLot = isCarInside(pickups[i].box);
				if (isInLot) {
					if (speed < 0.5F) {
						activeGate = i;
						int type = findNextPickupSpot();
						// Reward scales with the distance moved: 45 nodes gives fareDistance 450 and
						// fare 1200.
						fareDistance = (type - pickups[activeGate].segment) * 10;
						fare = (type - pickups[activeGate].segment) * 20 + 300;
						pickups[activeGate].segment = type;
						pickups[activeGate].box.set(roadNodes[pickups[activeGate].segment].x + MathUtil.cosDeg(roadNodes[pickups[activeGate].segment].angle + 90.0F) * 8.0F,
								roadNodes[pickups[activeGate].segment].y - MathUtil.sinDeg(roadNodes[pickups[activeGate].segment].angle + 90.0F) * 8.0F,
								roadNodes[pickups[activeGate].segment].angle);
						isInLot = false;
						for (int j = 0; j < 40; j++) {
							if (j == activeGate) continue;
							// Removes every other pickup before the drop-off plus ten nodes, so
							// later pickups start past the drop-off.
							if (pickups[j].segment < pickups[activeGate].segment + 10) pickups[j].active = false;
						}
						return true;
					}
					return false;
				}
				break;
			}
		} else {
			isInLot = isCarInside(pickups[activeGate].box);
			if (isInLot) {
				if (speed < 0.5F) {
					// hit stops this marker from being picked up again, since the scan skips hit
					// pickups.
					pickups[activeGate].hit = true;
					totalFare += fare;
					taxiDistance += fareDistance;
					passengerCount++;
					activeGate = -1;
					isInLot = false;
				} else {
					return false;
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * Drop-off is 30 plus a random 0 to 39 nodes ahead near the road end (past stars - 100), or 0
	 * to 59 otherwise, then moves forward up to 50 nodes to the first run of six straights ending
	 * one node after it. It stops early at stars - 5.
	 */
	private int findNextPickupSpot() {
		int type;
		if (pickups[activeGate].segment > levelInfo.stars - 100) {
			type = pickups[activeGate].segment + 30 + rng.nextInt(40);
		} else {
			type = pickups[activeGate].segment + 30 + rng.nextInt(60);
		}
		for (int i = 0; i < 50; i++) {
			if (type > levelInfo.stars - 5) break;
			type++;
			if (roadNodes[type - 4].variant == 3 && roadNodes[type - 3].variant == 3 &&
					roadNodes[type - 2].variant == 3 && roadNodes[type - 1].variant == 3 &&
					roadNodes[type].variant == 3 && roadNodes[type + 1].variant == 3) break;
		}
		return type;
	}
	// 차의 네 모서리가 모두 주어진 영역 안에 있는지 확인한다.
	private boolean isCarInside(Rectangle marker) {
		float sd = MathUtil.sinDeg(player.frontBox.angle);
		float cd = MathUtil.cosDeg(player.frontBox.angle);
		float widthSin = player.frontBox.halfWidth * sd;
		float heightSin = sd * player.frontBox.halfHeight;
		float widthCos = player.frontBox.halfWidth * cd;
		float heightCos = cd * player.frontBox.halfHeight;
		return MathUtil.contains(player.frontBox.center.x + widthSin - heightCos, player.frontBox.center.y + widthCos + heightSin, marker)
				&& MathUtil.contains(player.frontBox.center.x - widthSin + heightCos, player.frontBox.center.y - widthCos - heightSin, marker)
				&& MathUtil.contains(player.frontBox.center.x + widthSin + heightCos, player.frontBox.center.y + widthCos - heightSin, marker)
				&& MathUtil.contains(player.frontBox.center.x - widthSin - heightCos, heightSin + (player.frontBox.center.y - widthCos), marker);
	}
	/**
	 * Moves player.state by at most one node per call: forward when the next node is nearer than
	 * the current one, otherwise back when the previous one is. It reads state - 1 and state + 1,
	 * so state must stay at least 1.
	 */
	private void updatePlayerRoadIndex() {
		float car_x = player.frontBox.center.x;
		float car_y = player.frontBox.center.y;
		float next_x = roadNodes[player.state].x;
		float next_y = roadNodes[player.state].y;
		float nextNext_x = roadNodes[player.state + 1].x;
		float nextNext_y = roadNodes[player.state + 1].y;
		float prev_x = roadNodes[player.state - 1].x;
		float prev_y = roadNodes[player.state - 1].y;
		float r_next = (car_x - next_x) * (car_x - next_x) + (car_y - next_y) * (car_y - next_y);
		float r_prev = (car_x - prev_x) * (car_x - prev_x) + (car_y - prev_y) * (car_y - prev_y);
		float r_nextnext = (car_x - nextNext_x) * (car_x - nextNext_x) + (car_y - nextNext_y) * (car_y - nextNext_y);
		if (r_nextnext < r_next) {
			player.state++;
			// Every fourth node, when speed beats 70 percent of the best speed plus 1 and is above
			// 25, compares angles four nodes apart. At state 41 that is nodes 40 and 36; a wrapped
			// difference above 49 degrees counts a crash.
			if (player.state % 4 == 1 && speed > maxSpeedReached * 0.7F + 1.0F && speed > 25.0F) {
				float diff = roadNodes[player.state / 4 * 4].angle - roadNodes[player.state / 4 * 4 - 4].angle;
				while (diff > 180.0F) diff -= 360.0F;
				while (diff < -180.0F) diff += 360.0F;
				if (diff > 49.0F || diff < -49.0F) crashCount++;
			}
			if (gameMode == 2) {
				// gameMode 2 records a split every 20 nodes after node 7: state 27 gives step 20
				// and fills sectorTimes[0], and 320 nodes fill all 16 entries. Times count from
				// the end of the 7-second start hold.
				int step = player.state - 7;
				if (step > 0 && step <= 320 && step % 20 == 0) {
					sectorTimes[(step / 20) - 1] = (int) ((raceTime - 7.0F) * 100.0F);
				}
			}
		} else if (r_prev < r_next) {
			player.state--;
		}
		float xa = player.frontBox.center.x;
		float ya = player.frontBox.center.y;
		float xb = xa - roadNodes[player.state].x;
		float yb = ya - roadNodes[player.state].y;
		// Projects the offset onto the node's direction with y negated; dividing by dimensions gives a
		// fraction clamped to ±0.5, so roadPosition is a fractional node position.
		float v = (xb * MathUtil.cosDeg(roadNodes[player.state].angle) - yb * MathUtil.sinDeg(roadNodes[player.state].angle)) /
				roadNodes[player.state].dimensions;
		if (v > 0.5F) v = 0.5F;
		if (v < -0.5F) v = -0.5F;
		player.roadPosition = v + player.state;
	}
	/**
	 * Moves each racer's node index forward by at most one per call when the next node is nearer;
	 * racers past stars + 23 are switched off.
	 */
	private void advanceTraffic() {
		for (int i = 0; i < 20; i++) {
			if (traffic[i].active) {
				float a_x = traffic[i].position.center.x;
				float a_y = traffic[i].position.center.y;
				float cur_x = roadNodes[traffic[i].sequence].x;
				float cur_y = roadNodes[traffic[i].sequence].y;
				float next_x = roadNodes[traffic[i].sequence + 1].x;
				float next_y = roadNodes[traffic[i].sequence + 1].y;
				float r_cur = (a_x - cur_x) * (a_x - cur_x) + (a_y - cur_y) * (a_y - cur_y);
				float r_next = (a_x - next_x) * (a_x - next_x) + (a_y - next_y) * (a_y - next_y);
				if (r_next < r_cur) {
					traffic[i].sequence++;
					if (traffic[i].sequence > levelInfo.stars + 23) {
						traffic[i].active = false;
					}
				}
			}
		}
	}
	/**
	 * Switches off racers more than 10 nodes behind. Any racer behind the player also switches off
	 * every lower-index racer, since the placement loops start cars in rising node order.
	 */
	private void dropTrailingCars() {
		for (int i = 0; i < 20; i++) {
			if (traffic[i].active) {
				if (traffic[i].sequence < player.state - 10) {
					traffic[i].active = false;
				}
				if (traffic[i].sequence < player.state) {
					for (int j = 0; j < i; j++) traffic[j].active = false;
				}
			}
		}
	}
	/**
	 * Chooses the next multiplayer race: the car, length, category, slot, position, variant and
	 * seed that resetRace copies from aiPlan. Each choice retries to avoid repeating recent ones.
	 */
	void planNextRound() {
		int type = 0, part;
		// Three of the six values give a car-specific round; the rest use an open class (carId
		// -1).
		if (rng.nextInt(6) >= 3) {
			int maxIndex = 0;
			// maxIndex is the highest car index that both garages have scored.
			for (int i = 0; i < 16; i++) {
				if (player.garage[i].score > 0 && opponent.garage[i].score > 0) maxIndex = i;
			}
			aiPlan.carId = 0;
			part = 0;
			// The first 200 tries avoid both players' current cars. If no car both have scored
			// turns up, carId falls back to -1.
			for (int attempt = 0; attempt < 1000; attempt++) {
				part = rng.nextInt(maxIndex + 1);
				if (attempt < 200 && part == player.carId) continue;
				if (attempt < 200 && part == opponent.carId) continue;
				if (player.garage[part].score > 0 && opponent.garage[part].score > 0) break;
			}
			if (player.garage[part].score > 0 && opponent.garage[part].score > 0) {
				aiPlan.carId = part;
			} else {
				aiPlan.carId = -1;
			}
		} else {
			aiPlan.carId = -1;
			part = 0;
		}
		if (aiPlan.carId < 0) {
			aiPlan.length = 90;
			// Open rounds map draws 22 to 31 to 19, so category 19 comes up 11 times in 32, and 15
			// becomes 25.
			for (int attempt = 0; attempt < 1000; attempt++) {
				type = rng.nextInt(32);
				if (type > 21) type = 19;
				if (type == 15) type = 25;
				if (type != aiPlan.category && type != aiPlan.previousCategory) break;
			}
		} else {
			// Car rounds get length carId * 3 + 70, so car 5 gives 85, and draw categories 0 to 17
			// with 15 replaced by 21.
			aiPlan.length = aiPlan.carId * 3 + 70;
			for (int attempt = 0; attempt < 1000; attempt++) {
				type = rng.nextInt(18);
				if (type == 15) type = 21;
				if (type != aiPlan.category && type != aiPlan.previousCategory) break;
			}
		}
		aiPlan.previousCategory = aiPlan.category;
		aiPlan.category = type;
		// In every table of rollPickupKind the slot differs from the category, so slot adds a
		// second rule set on top of the category.
		aiPlan.slot = rollPickupKind(aiPlan.category);
		// These overrides run in order: 25 and 20 set a fixed length, then slot or category 3
		// subtracts 30 and 14 subtracts 12.
		if (aiPlan.category == 25) aiPlan.length = 100;
		if (aiPlan.category == 20) aiPlan.length = 70;
		if (aiPlan.category == 3 || aiPlan.slot == 3) {
			aiPlan.length -= 30;
		}
		if (aiPlan.category == 14 || aiPlan.slot == 14) {
			aiPlan.length -= 12;
		}
		if (aiPlan.category == 19) {
			// For category 19 this value is read by resetRace as the vehicle index for both cars.
			aiPlan.hits = rng.nextInt(16);
		}
		// themeIndex is position / 3 mod 8, so positions 0 to 5 give themes 0 and 1, and 6 to 11
		// give themes 2 and 3.
		if (aiPlan.category == 20 || aiPlan.category == 18) {
			part = rng.nextInt(6);
		} else if (aiPlan.category == 14 || aiPlan.slot == 14) {
			part = rng.nextInt(6) + 6;
		} else {
			// Rejects the current position, any with the same remainder mod 3, the last two
			// positions, and category-specific ranges. From position 7, 10 is rejected because
			// both leave 1. After 3000 tries the last draw is kept.
			for (int attempt = 0; attempt < 3000; attempt++) {
				part = rng.nextInt(24);
				if ((part == aiPlan.position || part % 3 == aiPlan.position % 3 || part == aiPlan.lastPosition ||
						part == aiPlan.prevPosition) ||
						((aiPlan.category == 7 || aiPlan.slot == 7) &&
								part > 5 && part < 12) ||
						((aiPlan.category == 6 || aiPlan.slot == 6) &&
								part > 11 && part < 15) ||
						((aiPlan.category == 11 || aiPlan.slot == 11) &&
								part > 11 && part < 15)) continue;
				break;
			}
		}
		aiPlan.prevPosition = aiPlan.lastPosition;
		aiPlan.lastPosition = aiPlan.position;
		aiPlan.position = part;
		if (aiPlan.category == 11 || aiPlan.slot == 11) {
			aiPlan.variant = rng.nextInt(2) + 1;
		} else {
			aiPlan.variant = rng.nextInt(4);
		}
		// The seed becomes levelInfo.seed, which seeds roadRng, so any race built from this plan
		// gets the same placements.
		aiPlan.seed = rng.nextInt(1000000);
	}
	/**
	 * One call in three returns -1, meaning no extra rule set. Otherwise a roll of 0 to 9999,
	 * taken modulo the size of the class's table, picks the slot, and remainder 0 gives the
	 * default. Class 3 with roll 4321: 4321 % 8 = 1, giving 5.
	 */
	private int rollPickupKind(int class_id) {
		int r1 = 4;
		if (rng.nextInt(3) == 1) {
			r1 = -1;
		} else {
			int roll = rng.nextInt(10000);

			switch (class_id) {
			case 0:
				r1 = -1;
				break;
			case 1:
				switch (roll % 11) {
				case 1:
					r1 = 5;
					break;
				case 2:
					r1 = 6;
					break;
				case 3:
					r1 = 7;
					break;
				case 4:
					r1 = 8;
					break;
				case 5:
					r1 = 9;
					break;
				case 6:
					r1 = 11;
					break;
				case 7:
					r1 = 12;
					break;
				case 8:
					r1 = 13;
					break;
				case 9:
					r1 = 16;
					break;
				case 10:
					r1 = 17;
					break;
				default:
					r1 = 4;
					break;
				}
				break;
			case 2:
				switch (roll % 9) {
				case 1:
					r1 = 4;
					break;
				case 2:
					r1 = 5;
					break;
				case 3:
					r1 = 6;
					break;
				case 4:
					r1 = 7;
					break;
				case 5:
					r1 = 11;
					break;
				case 6:
					r1 = 12;
					break;
				case 7:
					r1 = 16;
					break;
				case 8:
					r1 = 17;
					break;
				default:
					r1 = 3;
					break;
				}
				break;
			case 3:
				switch (roll % 8) {
				case 1:
					r1 = 5;
					break;
				case 2:
					r1 = 6;
					break;
				case 3:
					r1 = 8;
					break;
				case 4:
					r1 = 10;
					break;
				case 5:
					r1 = 11;
					break;
				case 6:
					r1 = 12;
					break;
				case 7:
					r1 = 16;
					break;
				default:
					r1 = 2;
					break;
				}
				break;
			case 4:
				switch (roll % 13) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 5;
					break;
				case 3:
					r1 = 6;
					break;
				case 4:
					r1 = 7;
					break;
				case 5:
					r1 = 8;
					break;
				case 6:
					r1 = 9;
					break;
				case 7:
					r1 = 10;
					break;
				case 8:
					r1 = 11;
					break;
				case 9:
					r1 = 12;
					break;
				case 10:
					r1 = 13;
					break;
				case 11:
					r1 = 14;
					break;
				case 12:
					r1 = 16;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 5:
				switch (roll % 10) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 3;
					break;
				case 3:
					r1 = 4;
					break;
				case 4:
					r1 = 6;
					break;
				case 5:
					r1 = 10;
					break;
				case 6:
					r1 = 11;
					break;
				case 7:
					r1 = 12;
					break;
				case 8:
					r1 = 16;
					break;
				case 9:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 6:
				switch (roll % 14) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 3;
					break;
				case 3:
					r1 = 4;
					break;
				case 4:
					r1 = 5;
					break;
				case 5:
					r1 = 7;
					break;
				case 6:
					r1 = 8;
					break;
				case 7:
					r1 = 9;
					break;
				case 8:
					r1 = 10;
					break;
				case 9:
					r1 = 11;
					break;
				case 10:
					r1 = 12;
					break;
				case 11:
					r1 = 13;
					break;
				case 12:
					r1 = 16;
					break;
				case 13:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 7:
				switch (roll % 9) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 4;
					break;
				case 3:
					r1 = 6;
					break;
				case 4:
					r1 = 10;
					break;
				case 5:
					r1 = 11;
					break;
				case 6:
					r1 = 12;
					break;
				case 7:
					r1 = 16;
					break;
				case 8:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 8:
				switch (roll % 8) {
				case 1:
					r1 = 3;
					break;
				case 2:
					r1 = 4;
					break;
				case 3:
					r1 = 6;
					break;
				case 4:
					r1 = 11;
					break;
				case 5:
					r1 = 12;
					break;
				case 6:
					r1 = 16;
					break;
				case 7:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 9:
				switch (roll % 7) {
				case 1:
					r1 = 4;
					break;
				case 2:
					r1 = 6;
					break;
				case 3:
					r1 = 11;
					break;
				case 4:
					r1 = 12;
					break;
				case 5:
					r1 = 16;
					break;
				case 6:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 10:
				switch (roll % 9) {
				case 1:
					r1 = 4;
					break;
				case 2:
					r1 = 5;
					break;
				case 3:
					r1 = 6;
					break;
				case 4:
					r1 = 7;
					break;
				case 5:
					r1 = 11;
					break;
				case 6:
					r1 = 12;
					break;
				case 7:
					r1 = 16;
					break;
				case 8:
					r1 = 17;
					break;
				default:
					r1 = 3;
					break;
				}
				break;
			case 11:
				switch (roll % 14) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 3;
					break;
				case 3:
					r1 = 4;
					break;
				case 4:
					r1 = 5;
					break;
				case 5:
					r1 = 6;
					break;
				case 6:
					r1 = 7;
					break;
				case 7:
					r1 = 8;
					break;
				case 8:
					r1 = 9;
					break;
				case 9:
					r1 = 10;
					break;
				case 10:
					r1 = 13;
					break;
				case 11:
					r1 = 14;
					break;
				case 12:
					r1 = 16;
					break;
				case 13:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 12:
				switch (roll % 14) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 3;
					break;
				case 3:
					r1 = 4;
					break;
				case 4:
					r1 = 5;
					break;
				case 5:
					r1 = 6;
					break;
				case 6:
					r1 = 7;
					break;
				case 7:
					r1 = 8;
					break;
				case 8:
					r1 = 9;
					break;
				case 9:
					r1 = 10;
					break;
				case 10:
					r1 = 13;
					break;
				case 11:
					r1 = 14;
					break;
				case 12:
					r1 = 16;
					break;
				case 13:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 13:
				switch (roll % 7) {
				case 1:
					r1 = 4;
					break;
				case 2:
					r1 = 6;
					break;
				case 3:
					r1 = 11;
					break;
				case 4:
					r1 = 12;
					break;
				case 5:
					r1 = 16;
					break;
				case 6:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 14:
				switch (roll % 4) {
				case 1:
					r1 = 11;
					break;
				case 2:
					r1 = 12;
					break;
				case 3:
					r1 = 16;
					break;
				// Remainder 0 for class 14 leaves r1 at its initial 4.
				default:
					break;
				}
				break;
			case 15:
				r1 = -1;
				break;
			case 16:
				switch (roll % 15) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 3;
					break;
				case 3:
					r1 = 4;
					break;
				case 4:
					r1 = 5;
					break;
				case 5:
					r1 = 6;
					break;
				case 6:
					r1 = 7;
					break;
				case 7:
					r1 = 8;
					break;
				case 8:
					r1 = 9;
					break;
				case 9:
					r1 = 10;
					break;
				case 10:
					r1 = 11;
					break;
				case 11:
					r1 = 12;
					break;
				case 12:
					r1 = 13;
					break;
				case 13:
					r1 = 14;
					break;
				case 14:
					r1 = 17;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			case 17:
				switch (roll % 12) {
				case 1:
					r1 = 2;
					break;
				case 2:
					r1 = 5;
					break;
				case 3:
					r1 = 6;
					break;
				case 4:
					r1 = 7;
					break;
				case 5:
					r1 = 8;
					break;
				case 6:
					r1 = 9;
					break;
				case 7:
					r1 = 10;
					break;
				case 8:
					r1 = 11;
					break;
				case 9:
					r1 = 12;
					break;
				case 10:
					r1 = 13;
					break;
				case 11:
					r1 = 16;
					break;
				default:
					r1 = 1;
					break;
				}
				break;
			default:
				r1 = -1;
				break;
			}
		}
		return r1;
	}
	/**
	 * stage picks the stop: 0 uses node 36 with a barrier at 38, 1 uses node 72 with one at 74.
	 * Any later stage removes the barrier and hides the lot.
	 */
	void updateBusStop() {
		int ln;
		if (stage == 0) {
			ln = 36;
			spawnBarrier(38);
		} else if (stage == 1) {
			ln = 72;
			spawnBarrier(74);
		} else {
			obstacles[1].active = false;
			parkingLot.visible = false;
			return;
		}
		finishIndex = ln;
		// The stop lot sits 7.6 units to the side of the stop node; finishIndex keeps that node.
		parkingLot.show(ln, roadNodes[ln].x + MathUtil.cosDeg(roadNodes[ln].angle + 90.0F) * 7.6F,
				roadNodes[ln].y - MathUtil.sinDeg(roadNodes[ln].angle + 90.0F) * 7.6F, roadNodes[ln].angle, 2.4F, 7.5F);
	}
	/**
	 * Puts the closing barrier, obstacles[1], across node i.
	 */
	void spawnBarrier(int i) {
		obstacles[1].spawn(i, roadNodes[i].x, roadNodes[i].y, roadNodes[i].angle, 9.6F, 0.3F);
	}
	/**
	 * Clears all counters and pools, picks the race description, builds the road, then places both
	 * cars at node 7 and computes handling. buildTrack must come before the cars are set up,
	 * because they read node 7.
	 */
	void resetRace() {
		speeding = false;
		engineOn = true;
		rivalsPassed = 0;
		displayedRivals = 0.0F;
		fareDistance = 0;
		taxiDistance = 0;
		passengerCount = 0;
		totalFare = 0;
		fare = 0;
		activeGate = -1;
		turnToggle = 0;
		crashCount = 0;
		stopTime = 0.0F;
		stage = 0;
		penaltyCount = 0;
		speed = 0.0F;
		forwardSpeed = 0.0F;
		maxSpeedReached = 0.0F;
		coinCount = 0;
		heartCount = 0;
		displayedCoins = 0.0F;
		laneDistance = 0.0F;
		hitCount = 0;
		player.gear = 3;
		fuel = 1.0F;
		displayedFuel = 1.0F;
		totalDistance = 0.0F;
		driftDistance = 0.0F;
		nitroTime = 0.0F;
		raceTime = 0.0F;
		grip = 100.0F;
		gripDisplay = 100.0F;
		player.acceleration.set(0.0F, 0.0F);
		player.velocity.set(0.0F, 0.0F);
		hud.resetAll();
		slip.set(0.0F, 0.0F);
		headingHistory.reset();
		skid.clear();
		isInLot = false;
		rpm = 1000.0F;
		displayRpm = 0.0F;
		speedCameraIndex = 0;
		for (int i = 0; i < 16; i++) sectorTimes[i] = 0;
		for (CarBody n : roadNodes) n.deactivate();
		for (Racer r : traffic) r.reset();
		for (Marker m : walls) m.active = false;
		for (Effect e : coins) e.visible = false;
		for (Effect e : barrels) e.visible = false;
		for (Effect e : laneMarks) e.visible = false;
		for (Effect e : iceSpots) e.visible = false;
		for (Marker m : cones) m.active = false;
		for (Marker m : coneArrows) m.active = false;
		for (Marker m : obstacles) m.active = false;
		for (Marker m : pickups) m.active = false;
		if (multiplayer) {
			// Multiplayer copies the plan from planNextRound unchanged, seed included, so both
			// sides get the same placements.
			gameMode = 3;
			levelInfo.carId = aiPlan.carId;
			levelInfo.stars = aiPlan.length;
			levelInfo.category = aiPlan.category;
			levelInfo.slot = aiPlan.slot;
			levelInfo.hits = aiPlan.hits;
			levelInfo.position = aiPlan.position;
			levelInfo.seed = aiPlan.seed;
			variant = aiPlan.variant;
		} else {
			// Fixed modes: gameMode 2 is a 320-node category 0 run on position 17, gameMode 4 a
			// 640-node barrel run, and gameMode 5 a 320-node rival run on a random position.
			if (gameMode == 2) {
				levelInfo.carId = -1;
				levelInfo.stars = 320;
				levelInfo.category = 0;
				levelInfo.slot = -1;
				levelInfo.points = 200.0F;
				levelInfo.position = 17;
				levelInfo.hits = 0;
				levelInfo.combo = 0;
			} else if (gameMode == 4) {
				levelInfo.carId = -1;
				levelInfo.stars = 640;
				levelInfo.category = 8;
				levelInfo.slot = -1;
				levelInfo.points = 1800.0F;
				levelInfo.position = rng.nextInt(6);
				levelInfo.hits = 0;
				levelInfo.combo = 0;
			} else if (gameMode == 5) {
				levelInfo.carId = -1;
				levelInfo.stars = 320;
				levelInfo.category = 0;
				levelInfo.slot = -1;
				levelInfo.points = 600.0F;
				levelInfo.position = rng.nextInt(24);
				levelInfo.hits = 0;
				levelInfo.combo = 0;
			} else {
				SpawnInfo se = gameMode == 1 ? EventData.carStages[selectedIndex][level] : EventData.stages[level];
				levelInfo.carId = se.carId;
				levelInfo.stars = se.stars;
				levelInfo.category = se.category;
				levelInfo.slot = se.slot;
				levelInfo.points = se.points;
				levelInfo.position = se.position;
				levelInfo.hits = se.hits;
				levelInfo.combo = se.combo;
				levelInfo.seconds = se.seconds;
			}
			// A fresh seed each race varies placements while position keeps the track shape.
			levelInfo.seed = rng.nextInt(1000000);
			if (levelInfo.category == 11 || levelInfo.slot == 11) {
				variant = rng.nextInt(2) + 1;
			} else {
				variant = rng.nextInt(4);
			}
		}
		// position 17 gives theme 5; position 23 gives 7.
		int skyIndex = levelInfo.position / 3;
		skyIndex = skyIndex % 8;
		themeIndex = skyIndex;
		buildTrack();
		int steerStat, accelStat, brakeStat;
		// Categories 20 and 18 put both sides in vehicle 16 with all six timers at 1; category 25
		// uses vehicle 17 with timers at 50.
		if (levelInfo.category == 20 || levelInfo.category == 18) {
			player.init(16, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
			player.segment = VehicleTable.specs[16].stats[0] * 3 + VehicleTable.specs[16].stats[1] * 2 +
					VehicleTable.specs[16].stats[2];
			player.timers[0] = 1; player.timers[1] = 1; player.timers[2] = 1;
			player.timers[3] = 1; player.timers[4] = 1; player.timers[5] = 1;
			opponent.init(16, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
			opponent.segment = VehicleTable.specs[16].stats[0] * 3 + VehicleTable.specs[16].stats[1] * 2 +
					VehicleTable.specs[16].stats[2];
			opponent.timers[0] = 1; opponent.timers[1] = 1; opponent.timers[2] = 1;
			opponent.timers[3] = 1; opponent.timers[4] = 1; opponent.timers[5] = 1;
			steerStat = VehicleTable.specs[16].stats[0];
			accelStat = VehicleTable.specs[16].stats[1];
			brakeStat = VehicleTable.specs[16].stats[2];
		} else if (levelInfo.category == 25) {
			player.init(17, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
			player.segment = VehicleTable.specs[17].stats[0] * 3 + VehicleTable.specs[17].stats[1] * 2 +
					VehicleTable.specs[17].stats[2];
			player.timers[0] = 50; player.timers[1] = 50; player.timers[2] = 50;
			player.timers[3] = 50; player.timers[4] = 50; player.timers[5] = 50;
			opponent.init(17, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
			opponent.segment = VehicleTable.specs[17].stats[0] * 3 + VehicleTable.specs[17].stats[1] * 2 +
					VehicleTable.specs[17].stats[2];
			opponent.timers[0] = 50; opponent.timers[1] = 50; opponent.timers[2] = 50;
			opponent.timers[3] = 50; opponent.timers[4] = 50; opponent.timers[5] = 50;
			steerStat = VehicleTable.specs[17].stats[0];
			accelStat = VehicleTable.specs[17].stats[1];
			brakeStat = VehicleTable.specs[17].stats[2];
		} else if (levelInfo.category == 19) {
			// Category 19 uses vehicle levelInfo.hits for both sides, adding 900 to the score and
			// 150 to each stat.
			player.init(levelInfo.hits, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
			player.segment = VehicleTable.specs[levelInfo.hits].stats[0] * 3 +
					VehicleTable.specs[levelInfo.hits].stats[1] * 2 +
					VehicleTable.specs[levelInfo.hits].stats[2] + 900;
			player.timers[0] = 50; player.timers[1] = 50; player.timers[2] = 50;
			player.timers[3] = 50; player.timers[4] = 50; player.timers[5] = 50;
			opponent.init(levelInfo.hits, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
			opponent.segment = VehicleTable.specs[levelInfo.hits].stats[0] * 3 +
					VehicleTable.specs[levelInfo.hits].stats[1] * 2 +
					VehicleTable.specs[levelInfo.hits].stats[2] + 900;
			opponent.timers[0] = 50; opponent.timers[1] = 50; opponent.timers[2] = 50;
			opponent.timers[3] = 50; opponent.timers[4] = 50; opponent.timers[5] = 50;
			steerStat = VehicleTable.specs[levelInfo.hits].stats[0] + 150;
			accelStat = VehicleTable.specs[levelInfo.hits].stats[1] + 150;
			brakeStat = VehicleTable.specs[levelInfo.hits].stats[2] + 150;
		} else {
			int pCarIdx, oCarIdx;
			if (multiplayer) {
				// A plan with a car index from 0 to 15 puts both players in that car; otherwise
				// each keeps their own.
				if (levelInfo.carId >= 0 && levelInfo.carId < 16) {
					pCarIdx = oCarIdx = levelInfo.carId;
				} else {
					pCarIdx = player.carId;
					oCarIdx = opponent.carId;
				}
				player.init(pCarIdx, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
				opponent.init(oCarIdx, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
				player.segment = GameActivity.gameSave.cars[pCarIdx].totalScore();
				player.timers[0] = player.garage[pCarIdx].levels[0];
				player.timers[1] = player.garage[pCarIdx].levels[1];
				player.timers[2] = player.garage[pCarIdx].levels[2];
				player.timers[3] = player.garage[pCarIdx].levels[3];
				player.timers[4] = player.garage[pCarIdx].levels[4];
				player.timers[5] = player.garage[pCarIdx].levels[5];
				opponent.segment = opponent.garage[oCarIdx].score;
				opponent.timers[0] = opponent.garage[oCarIdx].levels[0];
				opponent.timers[1] = opponent.garage[oCarIdx].levels[1];
				opponent.timers[2] = opponent.garage[oCarIdx].levels[2];
				opponent.timers[3] = opponent.garage[oCarIdx].levels[3];
				opponent.timers[4] = opponent.garage[oCarIdx].levels[4];
				opponent.timers[5] = opponent.garage[oCarIdx].levels[5];
			} else {
				player.init(selectedIndex, roadNodes[7].x, roadNodes[7].y, roadNodes[7].angle);
				player.segment = GameActivity.gameSave.cars[selectedIndex].totalScore();
				player.timers[0] = GameActivity.gameSave.cars[selectedIndex].parts[0][0];
				player.timers[1] = GameActivity.gameSave.cars[selectedIndex].parts[1][0];
				player.timers[2] = GameActivity.gameSave.cars[selectedIndex].parts[2][0];
				player.timers[3] = GameActivity.gameSave.cars[selectedIndex].parts[3][0];
				player.timers[4] = GameActivity.gameSave.cars[selectedIndex].parts[4][0];
				player.timers[5] = GameActivity.gameSave.cars[selectedIndex].parts[5][0];
			}
			steerStat = GameActivity.gameSave.cars[player.carType].scores[0];
			accelStat = GameActivity.gameSave.cars[player.carType].scores[1];
			brakeStat = GameActivity.gameSave.cars[player.carType].scores[2];
			if (!multiplayer) {
				// Damage above 800 scales a stat by (1800 - damage) / 1000, which is 1 at 800:
				// damage 1300 halves a stat of 200 to 100.
				if (GameActivity.gameSave.cars[player.carType].damage[0] > 800) {
					steerStat = (int) (steerStat * 0.001F * (1800 - GameActivity.gameSave.cars[player.carType].damage[0]));
				}
				if (GameActivity.gameSave.cars[player.carType].damage[1] > 800) {
					accelStat = (int) (accelStat * 0.001F * (1800 - GameActivity.gameSave.cars[player.carType].damage[1]));
				}
				if (GameActivity.gameSave.cars[player.carType].damage[2] > 800) {
					brakeStat = (int) (brakeStat * 0.001F * (1800 - GameActivity.gameSave.cars[player.carType].damage[2]));
				}
			}
		}
		if (levelInfo.category == 7 || levelInfo.slot == 7) {
			// These goals are checked in update: category 7 against driftDistance, 9 against
			// laneDistance, 13 against coinCount.
			levelInfo.hits = levelInfo.stars * 2 - 116;
		}
		if (levelInfo.category == 9 || levelInfo.slot == 9) {
			// With stars 100: category 7 needs 84 drift, 9 needs 560 lane distance, 13 needs 23
			// coins.
			levelInfo.hits = levelInfo.stars * 6 - 40;
		}
		if (levelInfo.category == 13 || levelInfo.slot == 13) {
			levelInfo.hits = levelInfo.stars / 4 - 2;
		}
		// stars 100 gives 23; stars 60 gives 13, raised to 15; stars 320 is capped at 25.
		targetSpeed = levelInfo.stars / 4 - 2;
		if (targetSpeed < 15) targetSpeed = 15;
		if (targetSpeed > 25) targetSpeed = 25;
		if (gameMode == 4) targetSpeed = 20;
		// With stat 100: steerScale 0.6, maxSpeed 18.6, brakeForce 15 and throttleFactor 11.1.
		steerScale = steerStat * 0.011F - 0.5F;
		maxSpeed = accelStat * 0.06F + 12.6F;
		brakeForce = brakeStat * 0.04F + 11.0F;
		throttleFactor = 9.6F + accelStat * 0.015F;
		// A lower brakeForce lowers the slip limit in update, so category 11 skids sooner.
		if (levelInfo.category == 11 || levelInfo.slot == 11) brakeForce *= 0.65F;
		// Category 23 starts stopped and not racing, with gear 0.
		if (levelInfo.category == 23) {
			ignitionStep = 0;
			engineOn = false;
			player.gear = 0;
			rpm = 0.0F;
		}
	}
	/**
	 * Advances the player one frame. The order matters: forces are built from last frame's speed,
	 * the velocity is integrated and its turn toward the facing limited, speed is capped, and the
	 * box is moved. Only after that does the road index update and the traffic move.
	 */
	void update(float dt, int btnMode, boolean accel, boolean brake, float steerInput) {
		skidding = false;
		int f = 1;
		// Long frames are capped at 0.1 so one step cannot jump too far.
		if (dt > 0.1F) dt = 0.1F;
		// The first 7 seconds of raceTime are a start hold.
		raceTime += dt;
		// Category 16 adds a steady steering bias whose side depends on the seed's parity: 0.015
		// in btnMode 4 or 2, 0.006 otherwise.
		if (levelInfo.category == 16 || levelInfo.slot == 16) {
			if (btnMode == 4 || btnMode == 2) {
				if (levelInfo.seed % 2 == 0) {
					steerInput += 0.015F;
				} else {
					steerInput -= 0.015F;
				}
			} else {
				if (levelInfo.seed % 2 == 0) {
					steerInput += 0.006F;
				} else {
					steerInput -= 0.006F;
				}
			}
		}
		if ((levelInfo.category == 15 || levelInfo.slot == 15) &&
				(btnMode == 4 || btnMode == 2)) accel = true;
		if ((levelInfo.category == 4 || levelInfo.slot == 4) &&
				(btnMode == 4 || btnMode == 2)) brake = false;
		// With both pressed, the brake branch below wins, so the car is held at the start.
		if (raceTime < 7.0F) {
			accel = true;
			brake = true;
		}
		// nitroTime adds up the time with brake held.
		if (brake) nitroTime += dt;
		// acceleration is this frame's force, rebuilt from zero, and applied to velocity.
		player.acceleration.set(0.0F, 0.0F);
		// vecSide and vecForward are the unit facing (cos, -sin); vecRight is the unit direction
		// of travel, used for pushes against motion.
		vecSide.set(MathUtil.cosDeg(player.frontBox.angle), -MathUtil.sinDeg(player.frontBox.angle));
		vecRight.set(player.velocity);
		vecRight.normalize();
		vecForward.set(vecSide);
		vecForward.normalize();
		// Forces this frame use last frame's speed.
		forwardSpeed = speed;
		// Fuel drains only after the start hold and in btnMode 4 or 2; gameMode 4 drains at one
		// fifth the rate. At speed 20 and dt 0.05, accelerating costs 0.00375 per frame, or
		// 0.00075 in gameMode 4.
		if (levelInfo.category == 8 || levelInfo.slot == 8) {
			if (raceTime > 7.0F && (btnMode == 4 || btnMode == 2)) {
				if (gameMode == 4) {
					if (accel) {
						fuel -= (speed + 10.0F) * dt * 0.0005F;
					} else {
						fuel -= 0.006F * dt;
					}
				} else {
					if (accel) {
						fuel -= (speed + 10.0F) * dt * 0.0025F;
					} else {
						fuel -= 0.03F * dt;
					}
				}
				displayedFuel += (fuel - displayedFuel) * dt * 3.0F;
			}
			// The floor at -0.01 keeps fuel just below zero, so an empty tank cuts acceleration
			// and adds drag of 3 against motion.
			if (fuel < -0.01F) fuel = -0.01F;
			if (fuel < 0.0F) {
				accel = false;
				player.acceleration.addScaled(vecRight, -3.0F);
			}
		}
		// gear 3 drives forward and 1 backward; f flips motion and steering to match.
		if (player.gear == 3) {
			f = 1;
		} else if (player.gear == 1) {
			f = -1;
		}
		// Below speed 2 a small push of 0.7 in the gear's direction keeps the car creeping.
		if (forwardSpeed < 2.0F) {
			if (player.gear == 3) {
				player.acceleration.addScaled(vecForward, 0.7F);
			} else if (player.gear == 1) {
				player.acceleration.addScaled(vecForward, -0.7F);
			}
		}
		if (brake) {
			player.acceleration.addScaled(vecRight, -throttleFactor);
		} else if (accel) {
			if (player.gear == 3) {
				if (btnMode == 2 && multiplayer &&
						player.roadPosition < opponent.roadPosition - 2.0F) {
					player.acceleration.addScaled(vecForward, steerScale + 1.0F);
				} else {
					player.acceleration.addScaled(vecForward, steerScale);
				}
			} else if (player.gear == 1) {
				// Reverse gets 40 percent of the forward push.
				player.acceleration.addScaled(vecForward, -steerScale * 0.4F);
			}
		}
		player.braking = brake;
		// Drag along velocity has size 0.05 + 0.06·v + 0.0009·v²: at v = 20 that is 1.61.
		if (forwardSpeed > 0.01F) {
			player.acceleration.addScaled(player.velocity, -0.05F / forwardSpeed - 0.06F - 0.0009F * forwardSpeed);
		} else {
			player.acceleration.addScaled(player.velocity, -0.06F);
		}
		// Slip is the velocity the car would have moving along its facing at last frame's speed,
		// minus the actual velocity.
		slip.set(f * MathUtil.cosDeg(player.frontBox.angle) * forwardSpeed - player.velocity.x,
				-f * MathUtil.sinDeg(player.frontBox.angle) * forwardSpeed - player.velocity.y);
		vecForce.set(slip);
		float pushLen = slip.length();
		// With grip 100 the threshold is 0.1. Slip 0.6 at dt 0.05 then removes 0.5 grip this
		// frame, and the threshold rises as grip falls.
		if (pushLen > 0.3F - grip * 0.002F) {
			grip -= (pushLen - 0.3F + grip * 0.002F) * dt * 20.0F;
		}
		gripDisplay += (grip - gripDisplay) * dt * 1.2F;
		displayedCoins += (coinCount - displayedCoins) * dt * 4.0F;
		// Velocity turns toward the facing by at most brakeForce · dt per step; slip beyond that
		// is a skid and sets skidding. Ice halves the limit.
		float F = brakeForce * dt;
		if ((levelInfo.category == 12 || levelInfo.slot == 12) && isOnIce()) F *= 0.5F;
		if (pushLen > F) {
			if (speed > 5.0F) skidding = true;
			// Scales the correction to length F, so only part of the slip is removed this frame.
			vecForce.scale(F / pushLen);
		}
		player.velocity.addScaled(player.acceleration, dt);
		player.velocity.add(vecForce);
		// Holding brake below 0.3 stops the car outright.
		if (brake && forwardSpeed < 0.3F) player.velocity.set(0.0F, 0.0F);
		speed = player.velocity.length();
		// Both components are scaled by the same factor, so the direction is kept.
		if (speed > maxSpeed) {
			player.velocity.x *= maxSpeed / speed;
			player.velocity.y *= maxSpeed / speed;
			speed = maxSpeed;
		}
		// Category 15 caps speed at 0.4·maxSpeed + 10: 17.44 when maxSpeed is 18.6.
		if (levelInfo.category == 15 || levelInfo.slot == 15) {
			float cap = maxSpeed * 0.4F + 10.0F;
			if (speed > cap) {
				player.velocity.x *= cap / speed;
				player.velocity.y *= cap / speed;
				speed = cap;
			}
		}
		if (speed > maxSpeedReached) maxSpeedReached = speed;
		if (engineOn) {
			// rpm cycles like gear changes: half of maxSpeed gives 23000 % 8000 + 1000 = 8000, and
			// full maxSpeed gives 7000.
			rpm = (int) (speed * 46000.0F / maxSpeed) % 8000 + 1000;
		} else {
			rpm = 0.0F;
		}
		displayRpm += (rpm - displayRpm) * dt * 2.5F;
		// The steering input is shown as up to 36 degrees of wheel turn.
		player.steerAngle = 36.0F * steerInput;
		// player.angle grows with distance covered, scaled by degPerRad, and runs backward in
		// reverse.
		player.angle += f * speed * dt * player.degPerRad;
		totalDistance += speed * dt;
		// Once set, speeding stays true until resetRace.
		if (levelInfo.category == 18 && speed > DrivingScreen.SPEED_LIMIT) speeding = true;
		// isInLot is refreshed each frame for the parking and bus categories, for reachedFinish
		// and the stop timer below.
		if (levelInfo.category == 3 || levelInfo.slot == 3 || levelInfo.category == 20 || levelInfo.category == 24) {
			isInLot = isCarOnPad();
		}
		// Traffic starts after the hold: at 7 seconds for gameMode 5 and at 10 seconds otherwise.
		// Parking categories 3 and 24, and category 23, move no traffic.
		if (gameMode == 5) {
			if (raceTime > 7.0F) updateRivals(btnMode, dt);
		} else if (levelInfo.category != 3 && levelInfo.slot != 3 &&
				levelInfo.category != 23 && levelInfo.category != 24) {
			if (raceTime > 10.0F) {
				updateRivalsNear(dt);
				if (btnMode == 4 || btnMode == 2) dropTrailingCars();
			}
		}
		// stopTime runs only while parked inside the stop below speed 1, and any movement resets
		// it.
		if (levelInfo.category == 20) {
			if (isInLot && speed < 1.0F) {
				stopTime += dt;
			} else {
				stopTime = 0.0F;
			}
		}
		float newAngle = player.frontBox.angle;
		if (skidding) {
			// skidding is set only when pushLen > F, so pushLen is nonzero here; steering keeps 75
			// to 100 percent during a skid.
			float relForce = brakeForce * dt / pushLen * 2.0F;
			if (relForce > 1.0F) relForce = 1.0F;
			if (relForce < 0.75F) relForce = 0.75F;
			newAngle += relForce * (f * steerInput * speed * dt * 18.0F);
		} else {
			// Turn per frame is steer × speed × dt × 18: full steer at speed 20 and dt 0.05 turns
			// 18 degrees.
			newAngle += f * steerInput * speed * dt * 18.0F;
		}
		while (newAngle < 0.0F) newAngle += 360.0F;
		while (newAngle > 360.0F) newAngle -= 360.0F;
		// The nose moves by velocity, not by facing, which is what lets the car slide.
		player.noseX += player.velocity.x * dt;
		player.noseY += player.velocity.y * dt;
		// The box centre sits pivotOffset ahead of the nose along newAngle.
		player.setPosition(player.noseX + MathUtil.cosDeg(newAngle) * player.pivotOffset,
				player.noseY - MathUtil.sinDeg(newAngle) * player.pivotOffset, newAngle);
		if (engineOn && (btnMode == 4 || btnMode == 2)) {
			player.shakeX = (rng.nextInt(9) - 4) * 0.0006F;
			player.shakeY = (rng.nextInt(9) - 4) * 0.0006F;
		} else {
			player.shakeX = 0.0F;
			player.shakeY = 0.0F;
		}
		// Runs after the box moves, so the collision checks that follow use this frame's node.
		updatePlayerRoadIndex();
		if (skidding) {
			// Skidding adds (speed + 32) · 0.25 · dt of drift: 0.9 at speed 40 and dt 0.05. Above
			// speed 30 an extra mid-step mark fills gaps.
			driftDistance += (speed + 32.0F) * 0.25F * dt;
			if (!SaveGame.lowDetail) {
				if (speed > 30.0F) {
					skid.push(player.noseX - player.velocity.x * dt * 0.5F,
							player.noseY - player.velocity.y * dt * 0.5F,
							180.0F - player.frontBox.angle, speed);
				}
				skid.push(player.noseX, player.noseY, 180.0F - player.frontBox.angle, speed);
			}
		}
		// In btnMode 2 multiplayer the opponent is moved by its last known velocity between
		// updates.
		if (btnMode == 2 && multiplayer) {
			float opponentSpeed = opponent.velocity.length();
			opponent.frontBox.center.x += opponent.velocity.x * dt;
			opponent.frontBox.center.y += opponent.velocity.y * dt;
			opponent.angle += (opponent.gear == 1 ? -1 : 1) * (opponent.degPerRad * (opponentSpeed * dt));
		}
		headingHistory.record(dt, player.frontBox.angle);
		if ((levelInfo.category == 9 || levelInfo.slot == 9) && isOnLaneMark()) laneDistance += speed * dt;
		// Reaching a goal removes the closing barrier obstacles[1] so the finish can be reached.
		if ((levelInfo.category == 7 || levelInfo.slot == 7) && driftDistance >= levelInfo.hits) obstacles[1].active = false;
		if ((levelInfo.category == 9 || levelInfo.slot == 9) && laneDistance >= levelInfo.hits) obstacles[1].active = false;
		if ((levelInfo.category == 13 || levelInfo.slot == 13) && coinCount >= levelInfo.hits) obstacles[1].active = false;
		if ((levelInfo.category == 14 || levelInfo.slot == 14) && heartCount >= levelInfo.hits) obstacles[1].active = false;
		if (levelInfo.category == 24) {
			// Category 24 lights run a 20-second cycle: phase 2 for the first 3 seconds, 1 until
			// 9, then 0. At raceTime 45.5 the phase is 1.
			int n = (int) raceTime % 20;
			if (n < 3) {
				lightPhase = 2;
			} else if (n < 9) {
				lightPhase = 1;
			} else {
				lightPhase = 0;
			}
		}
	}
	/**
	 * Drives the gameMode 5 rivals: each steers toward the next node's angle, brakes behind the
	 * player, and otherwise speeds up to its own top speed.
	 */
	private void updateRivals(int btnMode, float dt) {
		advanceTraffic();
		// Moves the pass count by at most one per frame each way, comparing the player with rival
		// rivalsPassed - 1 or rivalsPassed; the cap of 19 matches the rivals placed.
		if (btnMode == 4) {
			displayedRivals += (rivalsPassed - displayedRivals) * dt * 3.0F;
			// rivalsPassed counts rivals passed, using the index order along the road; a
			// sound plays on each pass.
			if (rivalsPassed > 0 && player.roadPosition < traffic[rivalsPassed - 1].sequence - 1)
				rivalsPassed--;
			if (rivalsPassed < 19 && player.roadPosition > traffic[rivalsPassed].sequence) {
				rivalsPassed++;
				if (!GameActivity.gameSave.soundDisabled) {
					GameAssets.playSound(GameAssets.dingDongSound, 1.0F);
				}
			}
		}
		int order = 0;
		for (Racer r : traffic) {
			order++;
			if (r.active) {
				// Turn rate is the angle gap to the next node, clamped to ±30, times 0.1 · dt ·
				// speed: a 20-degree gap at speed 30 and dt 0.05 turns 3 degrees.
				float future_angle = roadNodes[r.sequence + 1].angle;
				float future_angle2 = roadNodes[r.sequence + 3].angle;
				float heading = r.position.angle;
				float angle = future_angle - heading;
				if (angle > 180.0F) angle -= 360.0F;
				if (angle < -180.0F) angle += 360.0F;
				if (angle > 30.0F) angle = 30.0F;
				if (angle < -30.0F) angle = -30.0F;
				r.turnAngle = angle;
				r.position.angle += r.turnAngle * 0.1F * dt * r.speed;
				while (r.position.angle < 0.0F) r.position.angle += 360.0F;
				while (r.position.angle > 360.0F) r.position.angle -= 360.0F;
				r.wheelSpin += r.speed;
				r.position.center.x += r.speed * MathUtil.cosDeg(r.position.angle) * dt;
				r.position.center.y -= r.speed * MathUtil.sinDeg(r.position.angle) * dt;
				boolean smash = false;
				// Near the player a probe box 1.5 + 0.1·speed ahead of the racer detects the
				// player's rear box. Touching it brakes the racer at 70 per second, and ready
				// makes the horn sound once per racer.
				if (r.sequence > player.state - 3 && r.sequence < player.state + 2) {
					r.shadowPos.angle = r.position.angle;
					r.shadowPos.center.x = r.position.center.x + (1.5F + r.speed * 0.1F) * MathUtil.cosDeg(r.position.angle);
					r.shadowPos.center.y = r.position.center.y - (1.5F + r.speed * 0.1F) * MathUtil.sinDeg(r.position.angle);
					if (MathUtil.overlaps(r.shadowPos, player.rearBox)) {
						smash = true;
						r.speed -= 70.0F * dt;
						if (r.speed < 0.0F) r.speed = 0.0F;
						if (!r.ready && !GameActivity.gameSave.soundDisabled) {
							if (turnToggle == 0) {
								turnToggle = 1;
								GameAssets.playSound(GameAssets.horn1Sound, 0.3F);
							} else {
								turnToggle = 0;
								GameAssets.playSound(GameAssets.horn2Sound, 0.6F);
							}
						}
						r.ready = true;
					}
				}
				if (!smash) {
					// order counts from 1, so racer 1 tops out at 26.25 and racer 19 at 48.75,
					// keeping the field spread along the road. Speed builds at a ninth of that per
					// second.
					float targetVel = order * 1.25F + 25.0F;
					r.speed += targetVel * dt / 9.0F;
					// On bends over 10 degrees a fast racer loses 15 per second until it drops
					// below 60 percent of its top or to 24.
					if ((r.turnAngle > 10.0F || r.turnAngle < -10.0F) &&
							r.speed > 0.6F * targetVel && r.speed > 24.0F)
						r.speed -= 15.0F * dt;
					if (r.speed > targetVel) r.speed = targetVel;
				}
				// blinker 3 is locked; otherwise the pose follows the angle three nodes ahead: 2
				// over +3°, 1 under −3°, 0 between.
				if (r.blinker < 3) {
					float opposite = future_angle2 - heading;
					if (opposite > 180.0F) opposite -= 360.0F;
					if (opposite < -180.0F) opposite += 360.0F;
					if (opposite > 3.0F) r.blinker = 2;
					else if (opposite < -3.0F) r.blinker = 1;
					else r.blinker = 0;
				}
			}
		}
	}
	/**
	 * Same driving as updateRivals, but every car has the same top speed, targetSpeed, and nothing
	 * moves until the first active car is within 15 nodes ahead of the player.
	 */
	private void updateRivalsNear(float dt) {
		advanceTraffic();
		// Finds the first active car; with none active, index 0 is used and the loop below skips
		// every car.
		int first = 0;
		while (true) {
			if (first >= 20) {
				first = 0;
				break;
			}
			if (traffic[first].active) break;
			first++;
		}
		if (traffic[first].sequence <= player.state + 15) {
			int order = 0;
			for (Racer r : traffic) {
				order++;
				if (r.active) {
					float future_angle = roadNodes[r.sequence + 1].angle;
					float future_angle2 = roadNodes[r.sequence + 3].angle;
					float heading = r.position.angle;
					float angle = future_angle - heading;
					if (angle > 180.0F) angle -= 360.0F;
					if (angle < -180.0F) angle += 360.0F;
					if (angle > 30.0F) angle = 30.0F;
					if (angle < -30.0F) angle = -30.0F;
					r.turnAngle = angle;
					r.position.angle += r.turnAngle * 0.1F * dt * r.speed;
					// Category 25 cars within 5 nodes ahead swerve to alternate sides by order
					// parity and slow at 13 per second; blinker 3 then stays fixed.
					if (levelInfo.category == 25 && r.sequence < player.state + 5) {
						if (order % 2 == 0)
							r.position.angle += 2.0F * dt * r.speed;
						else
							r.position.angle -= 2.0F * dt * r.speed;
						r.speed -= 13.0F * dt;
						r.blinker = 3;
						if (r.speed < 0.0F) r.speed = 0.0F;
					}
					while (r.position.angle < 0.0F) r.position.angle += 360.0F;
					while (r.position.angle > 360.0F) r.position.angle -= 360.0F;
					r.wheelSpin += r.speed;
					r.position.center.x += r.speed * MathUtil.cosDeg(r.position.angle) * dt;
					r.position.center.y -= r.speed * MathUtil.sinDeg(r.position.angle) * dt;
					boolean smash = false;
					if (r.sequence > player.state - 3 && r.sequence < player.state + 2) {
						r.shadowPos.angle = r.position.angle;
						r.shadowPos.center.x = r.position.center.x + (1.5F + r.speed * 0.1F) * MathUtil.cosDeg(r.position.angle);
						r.shadowPos.center.y = r.position.center.y - (1.5F + r.speed * 0.1F) * MathUtil.sinDeg(r.position.angle);
						if (MathUtil.overlaps(r.shadowPos, player.rearBox)) {
							smash = true;
							r.speed -= 70.0F * dt;
							if (r.speed < 0.0F) r.speed = 0.0F;
							if (!r.ready && !GameActivity.gameSave.soundDisabled) {
								if (turnToggle == 0) {
									turnToggle = 1;
									GameAssets.playSound(GameAssets.horn1Sound, 0.3F);
								} else {
									turnToggle = 0;
									GameAssets.playSound(GameAssets.horn2Sound, 0.6F);
								}
							}
							r.ready = true;
						}
					}
					if (!smash) {
						// Speed builds at targetSpeed / 8 per second, so from rest a car reaches
						// targetSpeed 25 in 8 seconds.
						r.speed += targetSpeed * dt / 8.0F;
						if (r.speed > targetSpeed) r.speed = targetSpeed;
					}
					if (r.blinker < 3) {
						float opposite = future_angle2 - heading;
						if (opposite > 180.0F) opposite -= 360.0F;
						if (opposite < -180.0F) opposite += 360.0F;
						if (opposite > 3.0F) r.blinker = 2;
						else if (opposite < -3.0F) r.blinker = 1;
						else r.blinker = 0;
					}
				}
			}
		}
	}
}
