/*
 * Holds the game's sounds, music players, texture atlases with their cut-out regions, meshes and
 * score tables as static fields that other code reads directly. loadLogoTextures readies the logo
 * atlas and clears the music fields. loadStep is then called again and again with the number it
 * last returned, loading a small slice each time, until it returns 99. restoreTextures loads at
 * most one flagged texture per call, while reload reloads every texture and mesh at once and
 * restarts the background track. releaseSounds disposes and nulls every sound and music field, and
 * the play and stop helpers skip null players.
 */
package com.welleza.app;

import com.ansangha.framework.gl.Mesh;
import com.ansangha.framework.gl.ObjLoader;
import com.ansangha.framework.gl.Texture;
import com.ansangha.framework.gl.TextureRegion;
import com.ansangha.framework.impl.GLGame;
import com.welleza.app.model.PageEntry;
import com.welleza.app.model.RangeEntry;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every field and method is static, so one set of assets is shared by all callers, and each field
 * keeps whatever the last loadStep, reload or releaseSounds call left in it.
 */
public class GameAssets {
	/**
	 * Decided once in loadStep step 0 from the GL strings and copied into the graphics object; it
	 * stays false until that step has run.
	 */
	public static boolean vboSupported = false;

	/**
	 * Sound effects are created by loadStep through game.getAudio().newSound, each in a fixed
	 * step. A field stays null until its step runs and goes back to null after releaseSounds,
	 * which is why playSound checks for null.
	 */
	public static com.ansangha.framework.Sound blinkerSound;
	public static com.ansangha.framework.Sound accidentSound;
	public static com.ansangha.framework.Sound levelUpSound;

	public static com.ansangha.framework.Sound driftLowSound;
	public static com.ansangha.framework.Sound manufactureSound;
	public static com.ansangha.framework.Sound assignmentSound;
	/**
	 * Two fields on one line, loaded in different steps: cardSound in step 14 and sellSound in
	 * step 6.
	 */
	public static com.ansangha.framework.Sound cardSound, sellSound; // 카드, 판매 소리
	public static com.ansangha.framework.Sound signSound;
	public static com.ansangha.framework.Sound marketSound;
	public static com.ansangha.framework.Sound brakeSound; // 브레이크 소리
	public static com.ansangha.framework.Sound errorSound; // 오류 소리
	public static com.ansangha.framework.Sound speedCameraSound;  // 속도카메라 소리
	public static com.ansangha.framework.Sound clickSound;  // 클릭 소리
	public static com.ansangha.framework.Sound refillSound;
	public static com.ansangha.framework.Sound explosionSound; // 폭발 소리
	public static com.ansangha.framework.Sound equipSound; // 장비 장착 소리
	public static com.ansangha.framework.Sound count1Sound; // 카운트다운 소리
	public static com.ansangha.framework.Sound rainSound; // 비 소리
	public static com.ansangha.framework.Sound engineSound; // 엔진 소리
	public static com.ansangha.framework.Sound refuelSound; // 주유 소리
	public static com.ansangha.framework.Sound signalSound;
	public static com.ansangha.framework.Sound sirenSound; // 사이렌 소리
	public static com.ansangha.framework.Sound gearSound; // 기어
	public static com.ansangha.framework.Sound hornSound, horn1Sound, horn2Sound; // 경적
	public static com.ansangha.framework.Sound coinSound, cashSound; // 동전
	public static com.ansangha.framework.Sound boxSound; // 상자 소리
	public static com.ansangha.framework.Sound dingDongSound;
	public static com.ansangha.framework.Sound count4Sound; // 카운트다운 4
	public static com.ansangha.framework.Sound timerSound; // 타이머 소리
	public static com.ansangha.framework.Sound upgradeSound; // 업그레이드 소리
	public static com.ansangha.framework.Sound starSound; // 별 소리
	public static com.ansangha.framework.Sound chapterSound;
	public static com.ansangha.framework.Sound airgunSound;
	public static com.ansangha.framework.Sound refreshSound;

	/**
	 * Music players are made with newMusic, which may give null; looping and volume are set only
	 * when a player is created. upbeatMusic is the only looping one and the only one started
	 * inside this class.
	 */
	public static com.ansangha.framework.Music upbeatMusic = null;
	public static com.ansangha.framework.Music assembleSound = null; // 결합
	public static com.ansangha.framework.Music stageSound = null; // 스테이지 음악
	public static com.ansangha.framework.Music crashSound = null; // 충돌 음악
	public static com.ansangha.framework.Music loseSound = null;  // 패배 음악
	public static com.ansangha.framework.Music seatbeltSound = null; // 매는 소리
	public static com.ansangha.framework.Music clapSound = null; // 박수소리
	public static com.ansangha.framework.Music startSound = null; // 시작 음악

	/**
	 * Cut only from carThumbs[0] in step 18, so it shows the first car's thumbnail; the other
	 * thumbnail textures have no region here.
	 */
	public static TextureRegion carThumb; // 자동차의 썸네일
	/**
	 * All three come from uiAtlas in step 15, placed 105 pixels apart: x is 6, 111 and 216, each
	 * 100 by 116.
	 */
	public static final TextureRegion carCards[] = new TextureRegion[3];
	/**
	 * Cut from backgroundAtlas in step 12; the three slots have different sizes, so they are set
	 * one by one and not in a loop.
	 */
	public static final TextureRegion backgroundIcons[] = new TextureRegion[3];
	public static final TextureRegion garagePanels[] = new TextureRegion[4];
	public static TextureRegion itemPanel, itemBar;
	/**
	 * Indexed [column][row]: in step 17 the first index moves x by 164 and the second moves y by
	 * 164, so itemGrid[5][2] starts at (824, 332).
	 */
	public static final TextureRegion itemGrid[][] = new TextureRegion[6][3];
	public static final TextureRegion itemRow[] = new TextureRegion[6];
	public static final TextureRegion itemSlots[] = new TextureRegion[3];
	public static final TextureRegion smallButtons[] = new TextureRegion[10];
	public static TextureRegion cardPanel, cardCheck;
	public static final TextureRegion bannerParts[] = new TextureRegion[8];
	public static TextureRegion coinBig;
	public static TextureRegion menuBanner, logoBanner;
	/**
	 * Every one of the 86 slots is set in step 13 with hand-written coordinates, so a new entry
	 * needs both a larger array and its own line there.
	 */
	public static final TextureRegion menuButtons[] = new TextureRegion[86];
	public static TextureRegion rainCloud, rainFull;
	public static TextureRegion backgroundBar, backgroundFull;
	public static TextureRegion tinyMarkerA;
	public static TextureRegion tinyMarkerB;
	/**
	 * Laid out 20 tiles per row in step 12; 237 tiles fill eleven full rows and a twelfth row of
	 * 17.
	 */
	public static final TextureRegion worldTiles[] = new TextureRegion[237];
	public static TextureRegion logoDot;
	/**
	 * Index 0 is a wide 302 by 72 strip; indices 1 to 24 are 72-pixel squares cut from a 13-column
	 * grid in loadLogoTextures.
	 */
	public static final TextureRegion logoFrames[] = new TextureRegion[25];
	public static final TextureRegion gaugeParts[] = new TextureRegion[12];
	public static final TextureRegion backgroundPanels[] = new TextureRegion[6];
	public static final TextureRegion uiButtons[] = new TextureRegion[28];
	public static TextureRegion bannerWide, checkIcon, circleIcon, bannerTall;
	public static TextureRegion dotIcon;
	public static final TextureRegion numberIcons[] = new TextureRegion[10];
	public static final TextureRegion miscIcons[] = new TextureRegion[28]; // 잡동사니들
	public static final TextureRegion miscStars[] = new TextureRegion[6];
	public static TextureRegion ratingBadgeLow, ratingBadgeMid, ratingBadgeHigh;
	public static final TextureRegion effectSprites[] = new TextureRegion[13]; // 이펙트들
	public static final TextureRegion effectNumbers[] = new TextureRegion[10];
	/**
	 * Indexed [column][row] like itemGrid: 6 columns and 7 rows of 44-pixel squares taken from
	 * miscAtlas in step 14.
	 */
	public static final TextureRegion[][] miscGrid = new TextureRegion[6][7];

	/**
	 * Indices 0 to 4 are cut in a row by a loop in step 15; index 5 lies apart on the atlas and is
	 * set on its own line.
	 */
	public static final TextureRegion uiLabels[] = new TextureRegion[6];
	public static final TextureRegion uiStars[] = new TextureRegion[5];
	public static final TextureRegion boxSlots[] = new TextureRegion[3];
	public static final TextureRegion boxPanels[] = new TextureRegion[3];
	public static final TextureRegion boxLabels[] = new TextureRegion[6];

	/**
	 * The four per-car arrays share one index order: 0 to 15 load the numbered files, 16 the bus
	 * files and 17 the fire files, so a car index picks its model, brake light, texture and
	 * thumbnail together.
	 */
	public static final Mesh brakeLightModels[] = new Mesh[18]; // 브레이크 등
	public static final Mesh carModels[] = new Mesh[18];
	public static final Texture carTextures[] = new Texture[18];
	public static final Texture carThumbs[] = new Texture[18];

	/**
	 * 56 road meshes share only 8 textures; the textures go by letter, with A and B having two
	 * each (A1, A2, B1, B2) and C to F one each.
	 */
	public static final Mesh roadModels[] = new Mesh[56]; // 도로들
	public static final Texture roadTextures[] = new Texture[8];

	/**
	 * Both arrays hold 27 entries but the same index does not always load the same base file name:
	 * indices 0 to 13 and 22 to 26 match, while 14 to 21 differ (one sky mesh at 14 against four
	 * sky textures at 14 to 17, then light and lot textures).
	 */
	public static final Mesh environmentModels[] = new Mesh[27]; // 배경
	public static final Texture environmentTextures[] = new Texture[27];

	/**
	 * Three meshes but four textures: index 2 of the meshes loads call.obj while call.png sits at
	 * texture index 3, after three passenger textures.
	 */
	public static final Mesh passengerModels[] = new Mesh[3]; // 승객들
	public static final Texture passengerTextures[] = new Texture[4];
	public static Mesh boxModel = null; // 상자

	/**
	 * Shared atlases that the TextureRegion fields point into; each stays null until its loading
	 * step runs, which is why restoreTextures and reload test each one for null.
	 */
	public static Texture effectAtlas = null;
	public static Texture logoAtlas = null;
	public static Texture worldAtlas = null;
	public static Texture uiAtlas = null;
	public static Texture backgroundAtlas = null;
	public static Texture menuAtlas = null;
	public static Texture miscAtlas = null;
	public static Texture itemAtlas = null;
	public static Texture rainAtlas = null;
	public static Texture garageAtlas = null;
	public static Texture boxAtlas = null;

	/**
	 * Built in step 1 around uiAtlas, so it is null before that step.
	 */
	public static com.ansangha.framework.gl.Batcher spriteBatcher;

	/**
	 * Two tables of 100 slots each, plus a separate entry for the player; every slot starts as
	 * null and nothing in this class fills or reads them.
	 */
	public static final PageEntry tournamentScores[] = new PageEntry[100];
	public static PageEntry playerTournamentScore = null;
	public static final RangeEntry topRaceScores[] = new RangeEntry[100];
	public static RangeEntry playerTopRaceScore = null;

	/**
	 * All Music fields are cleared first, so null checks in reload and releaseSounds see no
	 * stale players until loadStep creates new ones. This loads only logo.png, which loadStep
	 * never loads.
	 */
	public static void loadLogoTextures(GLGame game) {
		upbeatMusic = null;
		assembleSound = null; 
		stageSound = null;
		crashSound = null; 
		loseSound = null;  
		seatbeltSound = null;
		clapSound = null; 
		startSound = null;
		
		// The only place logoAtlas is created; loadStep never loads logo.png, yet reload and
		// restoreTextures still include it.
		logoAtlas = new Texture(game, "logo.png");

		// A 2 by 2 patch, the same size as uiButtons[0] and the two tiny markers on the menu
		// atlas.
		logoDot = new TextureRegion(logoAtlas, 307, 937, 2, 2);
		logoBanner = new TextureRegion(logoAtlas, 12, 775, 286, 170);
		logoFrames[0] = new TextureRegion(logoAtlas, 10, 950, 302, 72);
		// Frames 1 to 24 use a 78-pixel pitch over 13 columns. For i = 12, x = 12 * 78 + 6 = 942
		// and y = 6; for i = 13 the row wraps to x = 6 and y = 78 + 6 = 84.
		for (int i=0; i<24; i++) {
			logoFrames[i + 1] = new TextureRegion(logoAtlas, (i % 13) * 78 + 6, (i / 13) * 78 + 6, 72, 72);
		}
	}

	// 로딩 단계 i를 처리하고 다음 단계 번호를 반환합니다. 99는 로딩 완료입니다.
	public static int loadStep(GLGame game, int i) {
		// Only step 0 relies on this default of 1; every other branch sets its own next step.
		int nextStep = 1;
		if (i == 0) {
			// 여기서 VBO 지원 여부를 확인합니다.
			String extensions = " " + game.getGLGraphics().getGL().glGetString(GL10.GL_EXTENSIONS) + " ";
			String version = game.getGLGraphics().getGL().glGetString(GL10.GL_VERSION);

			// 소프트웨어 렌더러(PixelFlinger)인지 확인합니다.
			String renderer = game.getGLGraphics().getGL().glGetString(GL10.GL_RENDERER);
			// glGetString needs a current GL context, so step 0 must run where the game's GL
			// context is current.
			boolean pixelFlinger = renderer.contains("PixelFlinger");

			// GLES 1.0 에서는 vertex_buffer_object 확장이 있을 때만 VBO를 사용합니다.
			boolean gles10 = version.contains(" 1.0");

			// VBOs are turned off on the PixelFlinger renderer. Elsewhere they are on, except on
			// GLES 1.0, which needs the extension. For example, a 1.1 version string gives true,
			// and a 1.0 string without the extension gives false.
			vboSupported = !pixelFlinger && (!gles10 || extensions.contains("vertex_buffer_object "));
			// Copies the same decision into the graphics object's useVbo field, so that field and
			// vboSupported always agree after step 0.
			game.getGLGraphics().useVbo = vboSupported;

		} else if (i == 1) {
			// Created first because step 12 (uiStars) and step 15 (all other ui regions) cut
			// regions from uiAtlas, and the batcher below is built on it.
			uiAtlas = new Texture(game, "ui.png");

			spriteBatcher = new com.ansangha.framework.gl.SpriteBatcher(uiAtlas);

			// newMusic may return null, so every music player in loadStep is set up only inside a
			// null check; this one plays once at full volume.
			startSound = game.getAudio().newMusic("sounds/start.ogg");
			if (startSound != null) {
				startSound.setLooping(false);
				startSound.setVolume(1.0f);
			}

			count1Sound = game.getAudio().newSound("sounds/count1.ogg");
			nextStep = 2;

		} else if (i == 2) {
			count4Sound = game.getAudio().newSound("sounds/count4.ogg");

			// Plays once at 0.2 volume, the same low level later given to the looping upbeat
			// track.
			crashSound = game.getAudio().newMusic("sounds/crash.ogg");
			if (crashSound != null) {
				crashSound.setLooping(false);
				crashSound.setVolume(0.2f);
			}
			nextStep = 3;

		} else if (i == 3) {
			engineSound = game.getAudio().newSound("sounds/engine.ogg");

			// Plays once at full volume, like the start, seatbelt and stage players.
			assembleSound = game.getAudio().newMusic("sounds/assemble.ogg");
			if (assembleSound != null) {
				assembleSound.setLooping(false);
				assembleSound.setVolume(1.0f);
			}
			nextStep = 4;

		} else if (i == 4) {
			chapterSound = game.getAudio().newSound("sounds/chapter.ogg");

			// Plays once at 0.6 volume.
			clapSound = game.getAudio().newMusic("sounds/clap.ogg");
			if (clapSound != null) {
				clapSound.setLooping(false);
				clapSound.setVolume(0.6f);
			}
			nextStep = 5;

		} else if (i == 5) {
			blinkerSound = game.getAudio().newSound("sounds/blinker.ogg");
			nextStep = 6;

		} else if (i == 6) {
			// Plays once at 0.9 volume.
			loseSound = game.getAudio().newMusic("sounds/lose.ogg");
			if (loseSound != null) {
				loseSound.setLooping(false);
				loseSound.setVolume(0.9f);
			}

			sellSound = game.getAudio().newSound("sounds/sell.ogg");
			nextStep = 7;

		} else if (i == 7) {
			explosionSound = game.getAudio().newSound("sounds/explosion.ogg");
			accidentSound = game.getAudio().newSound("sounds/accident.ogg");
			nextStep = 8;

		} else if (i == 8) {
			brakeSound = game.getAudio().newSound("sounds/brake.ogg");

			// Plays once at full volume.
			seatbeltSound = game.getAudio().newMusic("sounds/seatbelt.ogg");
			if (seatbeltSound != null) {
				seatbeltSound.setLooping(false);
				seatbeltSound.setVolume(1.0f);
			}
			nextStep = 9;

		} else if (i == 9) {
			driftLowSound = game.getAudio().newSound("sounds/driftlow.ogg");
			nextStep = 10;

		} else if (i == 10) {
			// Last music player made before step 97; it plays once at full volume.
			stageSound = game.getAudio().newMusic("sounds/stage.ogg");
			if (stageSound != null) {
				stageSound.setLooping(false);
				stageSound.setVolume(1.0f);
			}
			nextStep = 11;

		} else if (i == 11) {
			// Two regions from one atlas: an 800 by 640 full layer at (5, 5) and a 434 by 346
			// cloud below it starting at y = 649.
			rainAtlas = new Texture(game, "rain.png");
			rainFull = new TextureRegion(rainAtlas, 5, 5, 800, 640);
			rainCloud = new TextureRegion(rainAtlas, 3, 649, 434, 346);
			nextStep = 12;

		} else if (i == 12) {
			refillSound = game.getAudio().newSound("sounds/refill.ogg");
			// worldAtlas is loaded here and its 237 tiles are cut later in the same step, after
			// the background regions.
			worldAtlas = new Texture(game, "world.png");
			// Reads uiAtlas from step 1. Stars are 38 pixels wide on a 40-pixel pitch, so j = 4
			// starts at x = 4 * 40 + 518 = 678.
			for (int j=0; j<5; j++) {
				uiStars[j] = new TextureRegion(uiAtlas, j * 40 + 518, 398, 38, 38);
			}

			// backgroundFull and backgroundBar overlap: the bar at y = 486 lies inside the
			// 640-pixel-high full region that starts at y = 5.
			backgroundAtlas = new Texture(game, "background.png");
			backgroundFull = new TextureRegion(backgroundAtlas, 5, 5, 800, 640);
			backgroundBar = new TextureRegion(backgroundAtlas, 5, 486, 400, 60);
			backgroundIcons[0] = new TextureRegion(backgroundAtlas, 809, 12, 54, 40);
			backgroundIcons[1] = new TextureRegion(backgroundAtlas, 869, 5, 74, 127);
			backgroundIcons[2] = new TextureRegion(backgroundAtlas, 949, 5, 74, 102);

			// Two rows of three panels on a 248 by 164 pitch starting at y = 650; for j = 4, x = 1
			// * 248 + 3 = 251 and y = 1 * 164 + 650 = 814.
			for (int j=0; j<6; j++) {
				backgroundPanels[j] = new TextureRegion(backgroundAtlas, (j % 3) * 248 + 3, (j / 3) * 164 + 650, 244, 150);
			}

			// Tiles are 48 by 36 on a 50 by 38 pitch, 20 per row. For j = 236, x = (236 % 20) * 50
			// + 2 = 802 and y = (236 / 20) * 38 + 2 = 420.
			for (int j=0; j<237; j++) {
				worldTiles[j] = new TextureRegion(worldAtlas, (j % 20) * 50 + 2, (j / 20) * 38 + 2, 48, 36);
			}
			nextStep = 13;

		} else if (i == 13) {
			boxSound = game.getAudio().newSound("sounds/box.ogg");

			// The menu atlas has no regular grid, so each of its 86 button regions and the three
			// extra regions after the list get explicit coordinates.
			menuAtlas = new Texture(game, "menu.png");
			menuButtons[0] = new TextureRegion(menuAtlas, 7, 205, 75, 40);
			menuButtons[1] = new TextureRegion(menuAtlas, 14, 183, 20, 44);
			menuButtons[2] = new TextureRegion(menuAtlas, 48, 188, 60, 34);
			menuButtons[3] = new TextureRegion(menuAtlas, 6, 739, 152, 200);
			menuButtons[4] = new TextureRegion(menuAtlas, 112, 183, 64, 44);
			menuButtons[5] = new TextureRegion(menuAtlas, 178, 183, 64, 44);
			menuButtons[6] = new TextureRegion(menuAtlas, 244, 183, 64, 44);
			menuButtons[7] = new TextureRegion(menuAtlas, 310, 183, 64, 44);
			menuButtons[8] = new TextureRegion(menuAtlas, 376, 183, 64, 44);
			menuButtons[9] = new TextureRegion(menuAtlas, 442, 183, 64, 44);
			menuButtons[10] = new TextureRegion(menuAtlas, 523, 170, 50, 51);
			menuButtons[11] = new TextureRegion(menuAtlas, 575, 170, 50, 51);
			menuButtons[12] = new TextureRegion(menuAtlas, 627, 170, 50, 51);
			menuButtons[13] = new TextureRegion(menuAtlas, 373, 229, 40, 40);
			menuButtons[14] = new TextureRegion(menuAtlas, 556, 272, 52, 52);
			menuButtons[15] = new TextureRegion(menuAtlas, 791, 870, 8, 146);
			menuButtons[16] = new TextureRegion(menuAtlas, 640, 342, 28, 28);
			menuButtons[17] = new TextureRegion(menuAtlas, 727, 745, 264, 62);
			menuButtons[18] = new TextureRegion(menuAtlas, 835, 170, 50, 51);
			menuButtons[19] = new TextureRegion(menuAtlas, 670, 342, 40, 40);
			menuButtons[20] = new TextureRegion(menuAtlas, 1011, 691, 4, 326);
			menuButtons[21] = new TextureRegion(menuAtlas, 630, 225, 44, 44);
			menuButtons[22] = new TextureRegion(menuAtlas, 462, 272, 38, 38);
			menuButtons[23] = new TextureRegion(menuAtlas, 502, 272, 52, 52);
			menuButtons[24] = new TextureRegion(menuAtlas, 168, 973, 46, 46);
			menuButtons[25] = new TextureRegion(menuAtlas, 824, 329, 196, 58);
			menuButtons[26] = new TextureRegion(menuAtlas, 824, 389, 196, 58);
			menuButtons[27] = new TextureRegion(menuAtlas, 824, 629, 178, 48);
			menuButtons[28] = new TextureRegion(menuAtlas, 824, 679, 178, 48);
			menuButtons[29] = new TextureRegion(menuAtlas, 4, 389, 216, 43);
			menuButtons[30] = new TextureRegion(menuAtlas, 676, 225, 44, 44);
			menuButtons[31] = new TextureRegion(menuAtlas, 783, 170, 50, 51);
			menuButtons[32] = new TextureRegion(menuAtlas, 538, 229, 18, 24);
			menuButtons[33] = new TextureRegion(menuAtlas, 691, 870, 94, 62);
			menuButtons[34] = new TextureRegion(menuAtlas, 4, 443, 216, 274);
			menuButtons[35] = new TextureRegion(menuAtlas, 610, 272, 68, 68);
			menuButtons[36] = new TextureRegion(menuAtlas, 584, 225, 44, 44);
			menuButtons[37] = new TextureRegion(menuAtlas, 860, 225, 44, 44);
			menuButtons[38] = new TextureRegion(menuAtlas, 339, 973, 34, 44);
			menuButtons[39] = new TextureRegion(menuAtlas, 375, 973, 34, 44);
			menuButtons[40] = new TextureRegion(menuAtlas, 680, 272, 36, 64);
			menuButtons[41] = new TextureRegion(menuAtlas, 718, 272, 36, 64);
			menuButtons[42] = new TextureRegion(menuAtlas, 257, 379, 116, 154);
			menuButtons[43] = new TextureRegion(menuAtlas, 257, 537, 92, 27);
			menuButtons[44] = new TextureRegion(menuAtlas, 162, 739, 480, 138);
			menuButtons[45] = new TextureRegion(menuAtlas, 679, 170, 50, 51);
			menuButtons[46] = new TextureRegion(menuAtlas, 738, 827, 238, 26);
			menuButtons[47] = new TextureRegion(menuAtlas, 442, 986, 343, 30);
			menuButtons[48] = new TextureRegion(menuAtlas, 442, 952, 343, 30);
			menuButtons[49] = new TextureRegion(menuAtlas, 375, 379, 76, 98);
			menuButtons[50] = new TextureRegion(menuAtlas, 610, 342, 28, 28);
			menuButtons[51] = new TextureRegion(menuAtlas, 4, 229, 138, 40);
			menuButtons[52] = new TextureRegion(menuAtlas, 144, 229, 116, 40);
			menuButtons[53] = new TextureRegion(menuAtlas, 262, 229, 108, 40);
			menuButtons[54] = new TextureRegion(menuAtlas, 749, 384, 70, 85);
			menuButtons[55] = new TextureRegion(menuAtlas, 981, 827, 2, 30);
			menuButtons[56] = new TextureRegion(menuAtlas, 988, 827, 2, 30);
			menuButtons[57] = new TextureRegion(menuAtlas, 997, 745, 2, 272);
			menuButtons[58] = new TextureRegion(menuAtlas, 257, 569, 190, 150);
			menuButtons[59] = new TextureRegion(menuAtlas, 518, 559, 296, 168);
			menuButtons[60] = new TextureRegion(menuAtlas, 731, 170, 50, 51);
			menuButtons[61] = new TextureRegion(menuAtlas, 770, 183, 36, 36);
			menuButtons[62] = new TextureRegion(menuAtlas, 442, 902, 42, 42);
			menuButtons[63] = new TextureRegion(menuAtlas, 488, 902, 42, 42);
			menuButtons[64] = new TextureRegion(menuAtlas, 534, 902, 42, 42);
			menuButtons[65] = new TextureRegion(menuAtlas, 768, 225, 44, 44);
			menuButtons[66] = new TextureRegion(menuAtlas, 722, 225, 44, 44);
			menuButtons[67] = new TextureRegion(menuAtlas, 814, 225, 44, 44);
			menuButtons[68] = new TextureRegion(menuAtlas, 4, 271, 348, 45);
			menuButtons[69] = new TextureRegion(menuAtlas, 5, 325, 346, 45);
			menuButtons[70] = new TextureRegion(menuAtlas, 414, 229, 40, 40);
			menuButtons[71] = new TextureRegion(menuAtlas, 455, 229, 40, 40);
			menuButtons[72] = new TextureRegion(menuAtlas, 496, 229, 40, 40);
			menuButtons[73] = new TextureRegion(menuAtlas, 6, 943, 78, 78);
			menuButtons[74] = new TextureRegion(menuAtlas, 86, 943, 78, 78);
			menuButtons[75] = new TextureRegion(menuAtlas, 828, 449, 188, 58);
			menuButtons[76] = new TextureRegion(menuAtlas, 828, 509, 188, 58);
			menuButtons[77] = new TextureRegion(menuAtlas, 827, 569, 190, 58);
			menuButtons[78] = new TextureRegion(menuAtlas, 803, 993, 184, 24);
			menuButtons[79] = new TextureRegion(menuAtlas, 804, 967, 182, 24);
			menuButtons[80] = new TextureRegion(menuAtlas, 804, 941, 182, 24);
			menuButtons[81] = new TextureRegion(menuAtlas, 804, 915, 182, 24);
			menuButtons[82] = new TextureRegion(menuAtlas, 804, 889, 182, 24);
			menuButtons[83] = new TextureRegion(menuAtlas, 804, 863, 182, 24);
			menuButtons[84] = new TextureRegion(menuAtlas, 162, 881, 192, 52);
			menuButtons[85] = new TextureRegion(menuAtlas, 358, 881, 64, 52);

			// Two 2 by 2 patches 20 pixels apart on the same row of the menu atlas.
			tinyMarkerA = new TextureRegion(menuAtlas, 988, 207, 2, 2);
			tinyMarkerB = new TextureRegion(menuAtlas, 968, 207, 2, 2);
			menuBanner = new TextureRegion(menuAtlas, 824, 277, 193, 48);
			nextStep = 14;

		} else if (i == 14) {
			cardSound = game.getAudio().newSound("sounds/card.ogg");

			// Everything from cardPanel to miscIcons below is cut from this atlas within the same
			// step.
			miscAtlas = new Texture(game, "misc.png");
			cardPanel = new TextureRegion(miscAtlas, 7, 709, 384, 310);
			cardCheck = new TextureRegion(miscAtlas, 532, 68, 16, 16);

			// 62-pixel digits on a 66-pixel pitch along the top edge; j = 9 starts at x = 9 * 66 +
			// 4 = 598.
			for (int j=0; j<10; j++) {
				numberIcons[j] = new TextureRegion(miscAtlas, j * 66 + 4, 4, 62, 62);
			}
			// The x start is j * 44 + 756, written as 800 - 44, so column 0 starts at 756 and
			// column 5 at 976; row k = 6 starts at y = 6 * 44 + 712 = 976.
			for (int j=0; j<6; j++) {
				for (int k=0; k<7; k++) {
					miscGrid[j][k] = new TextureRegion(miscAtlas, j * 44 + 800 - 44, k * 44 + 712, 44, 44);
				}
			}

			// Two rows of six 158 by 82 parts; j = 7 gives x = (7 % 6) * 161 + 4 = 165 and y = (7
			// / 6) * 86 + 153 = 239.
			for (int j=0; j<12; j++) {
				gaugeParts[j] = new TextureRegion(miscAtlas, (j % 6) * 161 + 4, (j / 6) * 86 + 153, 158, 82);
			}

			// Six 82-pixel stars on an 88-pixel pitch at y = 68; j = 5 starts at x = 444.
			for (int j=0; j<6; j++) {
				miscStars[j] = new TextureRegion(miscAtlas, j * 88 + 4, 68, 82, 82);
			}
			// Ten icons per row on a 94-pixel pitch, so 28 icons fill two rows and eight of a
			// third; j = 27 gives x = 7 * 94 + 4 = 662 and y = 2 * 94 + 325 = 513.
			for (int j=0; j<28; j++) {
				miscIcons[j] = new TextureRegion(miscAtlas, (j % 10) * 94 + 4, (j / 10) * 94 + 325, 90, 90);
			}
			nextStep = 15;

		} else if (i == 15) {
			coinSound = game.getAudio().newSound("sounds/coin.ogg");

			// This step loads no texture; every region here is cut from uiAtlas, which step 1
			// created.
			coinBig = new TextureRegion(uiAtlas, 87, 260, 208, 208);
			bannerTall = new TextureRegion(uiAtlas, 837, 377, 78, 142);
			bannerWide = new TextureRegion(uiAtlas, 921, 377, 88, 70);
			checkIcon = new TextureRegion(uiAtlas, 959, 495, 46, 37);
			circleIcon = new TextureRegion(uiAtlas, 959, 547, 44, 44);
			dotIcon = new TextureRegion(uiAtlas, 961, 593, 40, 40);
			// These three use the same rectangles as menuButtons[10] to [12] but take them from
			// uiAtlas, not menuAtlas.
			ratingBadgeLow = new TextureRegion(uiAtlas, 523, 170, 50, 51);
			ratingBadgeMid = new TextureRegion(uiAtlas, 575, 170, 50, 51);
			ratingBadgeHigh = new TextureRegion(uiAtlas, 627, 170, 50, 51);

			// Sizes vary from 22-pixel squares at indices 2 to 5 up to the 800 by 120 strip at
			// index 0, so each is set by hand.
			bannerParts[0] = new TextureRegion(uiAtlas, 200, 888, 800, 120);
			bannerParts[1] = new TextureRegion(uiAtlas, 808, 225, 88, 88);
			bannerParts[2] = new TextureRegion(uiAtlas, 10, 900, 22, 22);
			bannerParts[3] = new TextureRegion(uiAtlas, 42, 900, 22, 22);
			bannerParts[4] = new TextureRegion(uiAtlas, 74, 900, 22, 22);
			bannerParts[5] = new TextureRegion(uiAtlas, 105, 900, 22, 22);
			bannerParts[6] = new TextureRegion(uiAtlas, 578, 710, 200, 159);
			bannerParts[7] = new TextureRegion(uiAtlas, 806, 710, 200, 159);

			// Indices 2 to 9 are 22-pixel squares in two rows, y = 205 for even and y = 232 for
			// odd indices, at x = 63, 90, 117 and 144.
			smallButtons[0] = new TextureRegion(uiAtlas, 5, 259, 69, 176);
			smallButtons[1] = new TextureRegion(uiAtlas, 171, 205, 50, 50);
			smallButtons[2] = new TextureRegion(uiAtlas, 63, 205, 22, 22);
			smallButtons[3] = new TextureRegion(uiAtlas, 63, 232, 22, 22);
			smallButtons[4] = new TextureRegion(uiAtlas, 90, 205, 22, 22);
			smallButtons[5] = new TextureRegion(uiAtlas, 90, 232, 22, 22);
			smallButtons[6] = new TextureRegion(uiAtlas, 117, 205, 22, 22);
			smallButtons[7] = new TextureRegion(uiAtlas, 117, 232, 22, 22);
			smallButtons[8] = new TextureRegion(uiAtlas, 144, 205, 22, 22);
			smallButtons[9] = new TextureRegion(uiAtlas, 144, 232, 22, 22);

			carCards[0] = new TextureRegion(uiAtlas, 6, 530, 100, 116);
			carCards[1] = new TextureRegion(uiAtlas, 111, 530, 100, 116);
			carCards[2] = new TextureRegion(uiAtlas, 216, 530, 100, 116);

			// All 28 slots are set one by one; indices 8 and 14 have the same rectangle.
			uiButtons[0] = new TextureRegion(uiAtlas, 74, 884, 2, 2);
			uiButtons[1] = new TextureRegion(uiAtlas, 4, 658, 102, 102);
			uiButtons[2] = new TextureRegion(uiAtlas, 4, 764, 102, 102);
			uiButtons[3] = new TextureRegion(uiAtlas, 224, 772, 102, 102);
			uiButtons[4] = new TextureRegion(uiAtlas, 538, 532, 2, 278);
			uiButtons[5] = new TextureRegion(uiAtlas, 224, 668, 102, 102);
			uiButtons[6] = new TextureRegion(uiAtlas, 536, 311, 230, 60);
			uiButtons[7] = new TextureRegion(uiAtlas, 330, 772, 108, 98);
			uiButtons[8] = new TextureRegion(uiAtlas, 734, 384, 85, 70);
			uiButtons[9] = new TextureRegion(uiAtlas, 6, 482, 180, 46);
			uiButtons[10] = new TextureRegion(uiAtlas, 146, 720, 10, 290);
			uiButtons[11] = new TextureRegion(uiAtlas, 321, 530, 176, 116);
			uiButtons[12] = new TextureRegion(uiAtlas, 594, 223, 172, 40);
			uiButtons[13] = new TextureRegion(uiAtlas, 594, 267, 172, 40);
			uiButtons[14] = new TextureRegion(uiAtlas, 734, 384, 85, 70);
			uiButtons[15] = new TextureRegion(uiAtlas, 302, 198, 214, 46);
			uiButtons[16] = new TextureRegion(uiAtlas, 304, 248, 210, 46);
			uiButtons[17] = new TextureRegion(uiAtlas, 304, 298, 210, 46);
			uiButtons[18] = new TextureRegion(uiAtlas, 304, 348, 210, 46);
			uiButtons[19] = new TextureRegion(uiAtlas, 304, 398, 210, 46);
			uiButtons[20] = new TextureRegion(uiAtlas, 775, 321, 242, 53);
			uiButtons[21] = new TextureRegion(uiAtlas, 162, 900, 34, 34);
			uiButtons[22] = new TextureRegion(uiAtlas, 162, 936, 22, 17);
			uiButtons[23] = new TextureRegion(uiAtlas, 162, 955, 22, 17);
			uiButtons[24] = new TextureRegion(uiAtlas, 330, 668, 99, 98);
			uiButtons[25] = new TextureRegion(uiAtlas, 433, 668, 99, 98);
			uiButtons[26] = new TextureRegion(uiAtlas, 499, 532, 34, 34);
			uiButtons[27] = new TextureRegion(uiAtlas, 551, 532, 102, 102);

			// Five labels 74 wide on a 76-pixel pitch; j = 4 starts at x = 4 * 76 + 302 = 606, and
			// index 5 is placed apart at x = 657.
			for (int j=0; j<5; j++) {
				uiLabels[j] = new TextureRegion(uiAtlas, j * 76 + 302, 446, 74, 82);
			}

			uiLabels[5] = new TextureRegion(uiAtlas, 657, 532, 74, 82);
			nextStep = 16;

		} else if (i == 16) {
			levelUpSound = game.getAudio().newSound("sounds/levelup.ogg");

			// Four 230 by 340 panels on a 234-pixel pitch; j = 3 starts at x = 3 * 234 + 4 = 706.
			garageAtlas = new Texture(game, "garage.png");
			for (int j=0; j<4; j++) {
				garagePanels[j] = new TextureRegion(garageAtlas, j * 234 + 4, 677, 230, 340);
			}

			// effectSprites 3 to 8 and 10 to 12 are 200-pixel squares on a 204-pixel pitch; the
			// rest have their own sizes.
			effectAtlas = new Texture(game, "effect.png");
			effectSprites[0] = new TextureRegion(effectAtlas, 4, 462, 90, 90);
			effectSprites[1] = new TextureRegion(effectAtlas, 3, 679, 402, 342);
			effectSprites[2] = new TextureRegion(effectAtlas, 462, 834, 188, 188);
			effectSprites[3] = new TextureRegion(effectAtlas, 4, 4, 200, 200);
			effectSprites[4] = new TextureRegion(effectAtlas, 208, 4, 200, 200);
			effectSprites[5] = new TextureRegion(effectAtlas, 412, 4, 200, 200);
			effectSprites[6] = new TextureRegion(effectAtlas, 616, 4, 200, 200);
			effectSprites[7] = new TextureRegion(effectAtlas, 820, 4, 200, 200);
			effectSprites[8] = new TextureRegion(effectAtlas, 4, 208, 200, 200);
			effectSprites[9] = new TextureRegion(effectAtlas, 98, 462, 76, 98);
			effectSprites[10] = new TextureRegion(effectAtlas, 412, 462, 200, 200);
			effectSprites[11] = new TextureRegion(effectAtlas, 820, 462, 200, 200);
			effectSprites[12] = new TextureRegion(effectAtlas, 616, 462, 200, 200);
			// Digits stack down one column at x = 408, 18 high on a 20-pixel pitch; j = 9 starts
			// at y = 9 * 20 + 824 = 1004 and ends at 1022.
			for (int j=0; j<10; j++) {
				effectNumbers[j] = new TextureRegion(effectAtlas, 408, j * 20 + 824, 50, 18);
			}
			nextStep = 17;

		} else if (i == 17) {
			// Like step 14, one atlas feeds every item region in this step.
			itemAtlas = new Texture(game, "item.png");
			itemBar = new TextureRegion(itemAtlas, 832, 832, 188, 26);
			itemPanel = new TextureRegion(itemAtlas, 640, 832, 188, 188);

			// Three 174-pixel slots on a 178-pixel pitch at y = 660; j = 2 starts at x = 360.
			for (int j=0; j<3; j++) {
				itemSlots[j] = new TextureRegion(itemAtlas, j * 178 + 4, 660, 174, 174);
			}

			// Six columns and three rows of 160-pixel squares on a 164-pixel pitch; row k = 2 ends
			// at y = 332 + 160 = 492.
			for (int j=0; j<6; j++) {
				for (int k=0; k<3; k++) {
					itemGrid[j][k] = new TextureRegion(itemAtlas, j * 164 + 4, k * 164 + 4, 160, 160);
				}
			}
			// A fourth row with the same columns, starting at y = 496, just below the last grid
			// row.
			for (int j=0; j<6; j++) {
				itemRow[j] = new TextureRegion(itemAtlas, j * 164 + 4, 496, 160, 160);
			}

			// Labels, slots and panels are three separate strips of this atlas, at y = 4, 540 and
			// 766.
			boxAtlas = new Texture(game, "box.png");
			for (int j=0; j<6; j++) {
				boxLabels[j] = new TextureRegion(boxAtlas, j * 162 + 4, 4, 158, 128);
			}
			for (int j=0; j<3; j++) {
				// Slots use a 210-pixel pitch with a 14-pixel offset; j = 2 starts at x = 2 * 210
				// + 14 = 434.
				boxSlots[j] = new TextureRegion(boxAtlas, j * 210 + 14, 540, 188, 188);
			}
			for (int j=0; j<3; j++) {
				// Panels share the 210 pitch but start at 6, so j = 2 starts at x = 426 and each
				// panel is 204 by 252.
				boxPanels[j] = new TextureRegion(boxAtlas, j * 210 + 6, 766, 204, 252);
			}
			nextStep = 18;

		} else if (i == 18) {
			// All 18 thumbnail textures load in this one step, in the same index order as
			// carModels and carTextures.
			carThumbs[0] = new Texture(game, "cars/thumb00.png");
			carThumbs[1] = new Texture(game, "cars/thumb01.png");
			carThumbs[2] = new Texture(game, "cars/thumb02.png");
			carThumbs[3] = new Texture(game, "cars/thumb03.png");
			carThumbs[4] = new Texture(game, "cars/thumb04.png");
			carThumbs[5] = new Texture(game, "cars/thumb05.png");
			carThumbs[6] = new Texture(game, "cars/thumb06.png");
			carThumbs[7] = new Texture(game, "cars/thumb07.png");
			carThumbs[8] = new Texture(game, "cars/thumb08.png");
			carThumbs[9] = new Texture(game, "cars/thumb09.png");
			carThumbs[10] = new Texture(game, "cars/thumb10.png");
			carThumbs[11] = new Texture(game, "cars/thumb11.png");
			carThumbs[12] = new Texture(game, "cars/thumb12.png");
			carThumbs[13] = new Texture(game, "cars/thumb13.png");
			carThumbs[14] = new Texture(game, "cars/thumb14.png");
			carThumbs[15] = new Texture(game, "cars/thumb15.png");
			carThumbs[16] = new Texture(game, "cars/thumbbus.png");
			carThumbs[17] = new Texture(game, "cars/thumbfire.png");

			// Needs carThumbs[0] from the line just above it.
			carThumb = new TextureRegion(carThumbs[0], 2, 32, 252, 192);
			nextStep = 19;

		} else if (i == 19) {
			signalSound = game.getAudio().newSound("sounds/signal.ogg");

			// Environment meshes load three per step from steps 19 to 26, with one sound in each
			// step.
			environmentModels[0] = ObjLoader.load(game, "envi/coin.obj");
			environmentModels[1] = ObjLoader.load(game, "envi/construction.obj");
			environmentModels[2] = ObjLoader.load(game, "envi/shadow.obj");
			nextStep = 20;

		} else if (i == 20) {
			upgradeSound = game.getAudio().newSound("sounds/upgrade.ogg");
			environmentModels[3] = ObjLoader.load(game, "envi/tire.obj");
			environmentModels[4] = ObjLoader.load(game, "envi/tiretrack.obj");
			environmentModels[5] = ObjLoader.load(game, "envi/barricade.obj");
			nextStep = 21;

		} else if (i == 21) {
			refuelSound = game.getAudio().newSound("sounds/refuel.ogg");

			environmentModels[6] = ObjLoader.load(game, "envi/mist.obj");
			environmentModels[7] = ObjLoader.load(game, "envi/finish.obj");
			environmentModels[8] = ObjLoader.load(game, "envi/busstop.obj");
			nextStep = 22;

		} else if (i == 22) {
			timerSound = game.getAudio().newSound("sounds/timer.ogg");

			environmentModels[9] = ObjLoader.load(game, "envi/school.obj");
			environmentModels[10] = ObjLoader.load(game, "envi/arrow.obj");
			environmentModels[11] = ObjLoader.load(game, "envi/trafficlight.obj");
			nextStep = 23;

		} else if (i == 23) {
			dingDongSound = game.getAudio().newSound("sounds/dingdong.ogg");
			environmentModels[12] = ObjLoader.load(game, "envi/lane.obj");
			environmentModels[13] = ObjLoader.load(game, "envi/fuel.obj");
			environmentModels[14] = ObjLoader.load(game, "envi/sky.obj");
			nextStep = 24;

		} else if (i == 24) {
			starSound = game.getAudio().newSound("sounds/star.ogg");
			environmentModels[15] = ObjLoader.load(game, "envi/lotyellow.obj");
			environmentModels[16] = ObjLoader.load(game, "envi/lotgreen.obj");
			environmentModels[17] = ObjLoader.load(game, "envi/green.obj");
			nextStep = 25;

		} else if (i == 25) {
			airgunSound = game.getAudio().newSound("sounds/airgun.ogg");
			environmentModels[18] = ObjLoader.load(game, "envi/red.obj");
			environmentModels[19] = ObjLoader.load(game, "envi/yellow.obj");
			environmentModels[20] = ObjLoader.load(game, "envi/left.obj");
			nextStep = 26;

		} else if (i == 26) {
			signSound = game.getAudio().newSound("sounds/sign.ogg");

			environmentModels[21] = ObjLoader.load(game, "envi/right.obj");
			environmentModels[22] = ObjLoader.load(game, "envi/ice.obj");
			environmentModels[23] = ObjLoader.load(game, "envi/cone.obj");
			environmentModels[24] = ObjLoader.load(game, "envi/conearrow.obj");
			environmentModels[25] = ObjLoader.load(game, "envi/speedcamera.obj");

			// Index 26 is the last environment slot; both environment arrays are full once step 33
			// has run.
			environmentModels[26] = ObjLoader.load(game, "envi/taxicab.obj");

			// The box model is kept apart from the environmentModels array, so the mesh loops in
			// reload do not include it; reload reloads it on its own.
			boxModel = ObjLoader.load(game, "envi/box.obj");
			nextStep = 27;

		} else if (i == 27) {
			clickSound = game.getAudio().newSound("sounds/click.ogg");

			// Environment textures load from steps 27 to 33 into the same array indices as the
			// meshes where the base names match.
			environmentTextures[0] = new Texture(game, "envi/coin.png");
			environmentTextures[1] = new Texture(game, "envi/construction.png");
			environmentTextures[2] = new Texture(game, "envi/shadow.png");
			nextStep = 28;

		} else if (i == 28) {
			errorSound = game.getAudio().newSound("sounds/error.ogg");

			// The files are a mix of .png and .jpg; each path must match the asset file exactly.
			environmentTextures[3] = new Texture(game, "envi/tire.jpg");
			environmentTextures[4] = new Texture(game, "envi/tiretrack.png");
			environmentTextures[5] = new Texture(game, "envi/barricade.png");
			nextStep = 29;

		} else if (i == 29) {
			assignmentSound = game.getAudio().newSound("sounds/assignment.ogg");

			environmentTextures[6] = new Texture(game, "envi/mist.png");
			environmentTextures[7] = new Texture(game, "envi/finish.png");
			environmentTextures[8] = new Texture(game, "envi/busstop.png");
			nextStep = 30;

		} else if (i == 30) {
			refreshSound = game.getAudio().newSound("sounds/refresh.ogg");

			environmentTextures[9] = new Texture(game, "envi/school.png");
			environmentTextures[10] = new Texture(game, "envi/arrow.jpg");
			environmentTextures[11] = new Texture(game, "envi/trafficlight.png");
			nextStep = 31;

		} else if (i == 31) {
			manufactureSound = game.getAudio().newSound("sounds/manufacture.ogg");

			environmentTextures[12] = new Texture(game, "envi/lane.png");
			environmentTextures[13] = new Texture(game, "envi/fuel.png");
			// sky00 sits at index 14 beside the single sky mesh, and sky01 to sky03 fill 15 to 17,
			// pushing the other textures off the mesh indices.
			environmentTextures[14] = new Texture(game, "envi/sky00.png");
			nextStep = 32;

		} else if (i == 32) {
			equipSound = game.getAudio().newSound("sounds/equip.ogg");

			environmentTextures[15] = new Texture(game, "envi/sky01.png");
			environmentTextures[16] = new Texture(game, "envi/sky02.png");
			environmentTextures[17] = new Texture(game, "envi/sky03.png");
			// From here the texture indices carry light and lot images while the meshes at the
			// same indices hold lot and signal shapes.
			environmentTextures[18] = new Texture(game, "envi/brakelight.png");
			nextStep = 33;

		} else if (i == 33) {
			cashSound = game.getAudio().newSound("sounds/cash.ogg");

			// Index 22 onward lines up again with the mesh names: ice, cone, conearrow,
			// speedcamera and taxicab.
			environmentTextures[19] = new Texture(game, "envi/reverselight.png");
			environmentTextures[20] = new Texture(game, "envi/lot.jpg");
			environmentTextures[21] = new Texture(game, "envi/blinking.png");
			environmentTextures[22] = new Texture(game, "envi/ice.png");
			environmentTextures[23] = new Texture(game, "envi/cone.png");
			environmentTextures[24] = new Texture(game, "envi/conearrow.png");
			environmentTextures[25] = new Texture(game, "envi/speedcamera.png");

			environmentTextures[26] = new Texture(game, "envi/taxicab.png");
			nextStep = 34;

		} else if (i == 34) {
			hornSound = game.getAudio().newSound("sounds/horn.ogg");

			// Road meshes load four per step from steps 34 to 47, filling indices 0 to 55 in
			// order.
			roadModels[0] = ObjLoader.load(game, "roads/A00.obj");
			roadModels[1] = ObjLoader.load(game, "roads/A01.obj");
			roadModels[2] = ObjLoader.load(game, "roads/A02.obj");
			roadModels[3] = ObjLoader.load(game, "roads/A03.obj");
			nextStep = 35;

		} else if (i == 35) {
			horn1Sound = game.getAudio().newSound("sounds/horn1.ogg");
			roadModels[4] = ObjLoader.load(game, "roads/A04.obj");
			roadModels[5] = ObjLoader.load(game, "roads/A05.obj");
			roadModels[6] = ObjLoader.load(game, "roads/A06.obj");
			// After A06 the file names jump to A10, A20 and onward, so an array index cannot be
			// worked out from a file name by a simple formula.
			roadModels[7] = ObjLoader.load(game, "roads/A10.obj");
			nextStep = 36;

		} else if (i == 36) {
			horn2Sound = game.getAudio().newSound("sounds/horn2.ogg");
			roadModels[8] = ObjLoader.load(game, "roads/A20.obj");
			roadModels[9] = ObjLoader.load(game, "roads/A30.obj");
			roadModels[10] = ObjLoader.load(game, "roads/A40.obj");
			roadModels[11] = ObjLoader.load(game, "roads/A50.obj");
			nextStep = 37;

		} else if (i == 37) {
			rainSound = game.getAudio().newSound("sounds/rain.ogg");

			roadModels[12] = ObjLoader.load(game, "roads/A60.obj");
			roadModels[13] = ObjLoader.load(game, "roads/A70.obj");
			roadModels[14] = ObjLoader.load(game, "roads/A80.obj");
			roadModels[15] = ObjLoader.load(game, "roads/B00.obj");
			nextStep = 38;

		} else if (i == 38) {
			sirenSound = game.getAudio().newSound("sounds/siren.ogg");

			roadModels[16] = ObjLoader.load(game, "roads/B10.obj");
			roadModels[17] = ObjLoader.load(game, "roads/B20.obj");
			roadModels[18] = ObjLoader.load(game, "roads/B30.obj");
			roadModels[19] = ObjLoader.load(game, "roads/B40.obj");
			nextStep = 39;

		} else if (i == 39) {
			speedCameraSound = game.getAudio().newSound("sounds/speedcamera.ogg");

			roadModels[20] = ObjLoader.load(game, "roads/B50.obj");
			roadModels[21] = ObjLoader.load(game, "roads/B60.obj");
			roadModels[22] = ObjLoader.load(game, "roads/C00.obj");
			roadModels[23] = ObjLoader.load(game, "roads/C10.obj");
			nextStep = 40;

		} else if (i == 40) {
			roadModels[24] = ObjLoader.load(game, "roads/C20.obj");
			roadModels[25] = ObjLoader.load(game, "roads/C30.obj");
			roadModels[26] = ObjLoader.load(game, "roads/C40.obj");
			roadModels[27] = ObjLoader.load(game, "roads/C50.obj");
			nextStep = 41;

		} else if (i == 41) {
			roadModels[28] = ObjLoader.load(game, "roads/C60.obj");
			roadModels[29] = ObjLoader.load(game, "roads/D00.obj");
			roadModels[30] = ObjLoader.load(game, "roads/D01.obj");
			roadModels[31] = ObjLoader.load(game, "roads/D02.obj");
			nextStep = 42;

		} else if (i == 42) {
			roadModels[32] = ObjLoader.load(game, "roads/D10.obj");
			roadModels[33] = ObjLoader.load(game, "roads/D20.obj");
			roadModels[34] = ObjLoader.load(game, "roads/D30.obj");
			roadModels[35] = ObjLoader.load(game, "roads/D40.obj");
			nextStep = 43;

		} else if (i == 43) {
			roadModels[36] = ObjLoader.load(game, "roads/D50.obj");
			roadModels[37] = ObjLoader.load(game, "roads/D60.obj");
			roadModels[38] = ObjLoader.load(game, "roads/E00.obj");
			roadModels[39] = ObjLoader.load(game, "roads/E01.obj");
			nextStep = 44;

		} else if (i == 44) {
			roadModels[40] = ObjLoader.load(game, "roads/E02.obj");
			roadModels[41] = ObjLoader.load(game, "roads/E10.obj");
			roadModels[42] = ObjLoader.load(game, "roads/E20.obj");
			roadModels[43] = ObjLoader.load(game, "roads/E30.obj");
			nextStep = 45;

		} else if (i == 45) {
			roadModels[44] = ObjLoader.load(game, "roads/E40.obj");
			roadModels[45] = ObjLoader.load(game, "roads/E50.obj");
			roadModels[46] = ObjLoader.load(game, "roads/E60.obj");
			roadModels[47] = ObjLoader.load(game, "roads/F00.obj");
			nextStep = 46;

		} else if (i == 46) {
			roadModels[48] = ObjLoader.load(game, "roads/F01.obj");
			roadModels[49] = ObjLoader.load(game, "roads/F02.obj");
			roadModels[50] = ObjLoader.load(game, "roads/F10.obj");
			roadModels[51] = ObjLoader.load(game, "roads/F20.obj");
			nextStep = 47;

		} else if (i == 47) {
			marketSound = game.getAudio().newSound("sounds/market.ogg");

			roadModels[52] = ObjLoader.load(game, "roads/F30.obj");
			roadModels[53] = ObjLoader.load(game, "roads/F40.obj");
			roadModels[54] = ObjLoader.load(game, "roads/F50.obj");
			roadModels[55] = ObjLoader.load(game, "roads/F60.obj");
			// Returns 49, not 48, so step 48 is never reached by following the returned numbers; a
			// direct call with 48 would fall to the final else and return 99.
			nextStep = 49;

		} else if (i == 49) {
			// Road textures take three steps: three, three, then two, filling indices 0 to 7.
			roadTextures[0] = new Texture(game, "roads/A1.png");
			roadTextures[1] = new Texture(game, "roads/A2.png");
			roadTextures[2] = new Texture(game, "roads/B1.png");
			nextStep = 50;

		} else if (i == 50) {
			roadTextures[3] = new Texture(game, "roads/B2.png");
			roadTextures[4] = new Texture(game, "roads/C.png");
			roadTextures[5] = new Texture(game, "roads/D.png");
			nextStep = 51;

		} else if (i == 51) {
			roadTextures[6] = new Texture(game, "roads/E.png");
			roadTextures[7] = new Texture(game, "roads/F.png");
			nextStep = 52;

		} else if (i == 52) {
			// Brake light meshes load two per step, three in steps 58 and 59, filling indices 0 to
			// 17 in car order.
			brakeLightModels[0] = ObjLoader.load(game, "brake/light00.obj");
			brakeLightModels[1] = ObjLoader.load(game, "brake/light01.obj");
			nextStep = 53;

		} else if (i == 53) {
			brakeLightModels[2] = ObjLoader.load(game, "brake/light02.obj");
			brakeLightModels[3] = ObjLoader.load(game, "brake/light03.obj");
			nextStep = 54;

		} else if (i == 54) {
			brakeLightModels[4] = ObjLoader.load(game, "brake/light04.obj");
			brakeLightModels[5] = ObjLoader.load(game, "brake/light05.obj");
			nextStep = 55;
		
		} else if (i == 55) {
			brakeLightModels[6] = ObjLoader.load(game, "brake/light06.obj");
			brakeLightModels[7] = ObjLoader.load(game, "brake/light07.obj");
			nextStep = 56;
		
		} else if (i == 56) {
			gearSound = game.getAudio().newSound("sounds/gear.ogg");

			brakeLightModels[8] = ObjLoader.load(game, "brake/light08.obj");
			brakeLightModels[9] = ObjLoader.load(game, "brake/light09.obj");
			nextStep = 57;
		
		} else if (i == 57) {
			brakeLightModels[10] = ObjLoader.load(game, "brake/light10.obj");
			brakeLightModels[11] = ObjLoader.load(game, "brake/light11.obj");
			nextStep = 58;
		
		} else if (i == 58) {
			brakeLightModels[12] = ObjLoader.load(game, "brake/light12.obj");
			brakeLightModels[13] = ObjLoader.load(game, "brake/light13.obj");
			brakeLightModels[14] = ObjLoader.load(game, "brake/light14.obj");
			nextStep = 59;
		
		} else if (i == 59) {
			brakeLightModels[15] = ObjLoader.load(game, "brake/light15.obj");
			// Indices 16 and 17 match the bus and fire entries of carModels and carTextures.
			brakeLightModels[16] = ObjLoader.load(game, "brake/lightbus.obj");
			brakeLightModels[17] = ObjLoader.load(game, "brake/lightfire.obj");
			nextStep = 60;

		} else if (i == 60) {
			// One car mesh per step. The returned numbers go up by two until 76 (60, 62, ... 76)
			// and then by one up to 85, so odd numbers up to 75 are never returned.
			carModels[0] = ObjLoader.load(game, "cars/car00.obj");
			nextStep = 62;

		} else if (i == 62) {
			carModels[1] = ObjLoader.load(game, "cars/car01.obj");
			nextStep = 64;

		} else if (i == 64) {
			carModels[2] = ObjLoader.load(game, "cars/car02.obj");
			nextStep = 66;

		} else if (i == 66) {
			carModels[3] = ObjLoader.load(game, "cars/car03.obj");
			nextStep = 68;

		} else if (i == 68) {
			carModels[4] = ObjLoader.load(game, "cars/car04.obj");
			nextStep = 70;

		} else if (i == 70) {
			carModels[5] = ObjLoader.load(game, "cars/car05.obj");
			nextStep = 72;

		} else if (i == 72) {
			carModels[6] = ObjLoader.load(game, "cars/car06.obj");
			nextStep = 74;

		} else if (i == 74) {
			carModels[7] = ObjLoader.load(game, "cars/car07.obj");
			nextStep = 76;

		} else if (i == 76) {
			carModels[8] = ObjLoader.load(game, "cars/car08.obj");
			nextStep = 77;

		} else if (i == 77) {
			carModels[9] = ObjLoader.load(game, "cars/car09.obj");
			nextStep = 78;

		} else if (i == 78) {
			carModels[10] = ObjLoader.load(game, "cars/car10.obj");
			nextStep = 79;

		} else if (i == 79) {
			carModels[11] = ObjLoader.load(game, "cars/car11.obj");
			nextStep = 80;

		} else if (i == 80) {
			carModels[12] = ObjLoader.load(game, "cars/car12.obj");
			nextStep = 81;

		} else if (i == 81) {
			carModels[13] = ObjLoader.load(game, "cars/car13.obj");
			nextStep = 82;

		} else if (i == 82) {
			carModels[14] = ObjLoader.load(game, "cars/car14.obj");
			nextStep = 83;

		} else if (i == 83) {
			carModels[15] = ObjLoader.load(game, "cars/car15.obj");
			nextStep = 84;

		} else if (i == 84) {
			// Index 16 loads the bus and index 17 the fire truck, after the sixteen numbered cars.
			carModels[16] = ObjLoader.load(game, "cars/bus.obj");
			nextStep = 85;

		} else if (i == 85) {
			carModels[17] = ObjLoader.load(game, "cars/firetruck.obj");
			nextStep = 86;

		} else if (i == 86) {
			// Car textures load two or three per step from steps 86 to 92, in the same index order
			// as the meshes.
			carTextures[0] = new Texture(game, "cars/car00.png");
			carTextures[1] = new Texture(game, "cars/car01.png");
			nextStep = 87;

		} else if (i == 87) {
			carTextures[2] = new Texture(game, "cars/car02.png");
			carTextures[3] = new Texture(game, "cars/car03.png");
			nextStep = 88;

		} else if (i == 88) {
			carTextures[4] = new Texture(game, "cars/car04.png");
			carTextures[5] = new Texture(game, "cars/car05.png");
			nextStep = 89;

		} else if (i == 89) {
			carTextures[6] = new Texture(game, "cars/car06.png");
			carTextures[7] = new Texture(game, "cars/car07.png");
			carTextures[8] = new Texture(game, "cars/car08.png");
			nextStep = 90;

		} else if (i == 90) {
			carTextures[9] = new Texture(game, "cars/car09.png");
			carTextures[10] = new Texture(game, "cars/car10.png");
			carTextures[11] = new Texture(game, "cars/car11.png");
			nextStep = 91;

		} else if (i == 91) {
			carTextures[12] = new Texture(game, "cars/car12.png");
			carTextures[13] = new Texture(game, "cars/car13.png");
			carTextures[14] = new Texture(game, "cars/car14.png");
			nextStep = 92;

		} else if (i == 92) {
			carTextures[15] = new Texture(game, "cars/car15.png");
			carTextures[16] = new Texture(game, "cars/bus.png");
			carTextures[17] = new Texture(game, "cars/firetruck.png");
			nextStep = 93;

		} else if (i == 93) {
			// Only three meshes, while step 95 loads four textures.
			passengerModels[0] = ObjLoader.load(game, "passengers/passenger00.obj");
			passengerModels[1] = ObjLoader.load(game, "passengers/passenger01.obj");
			passengerModels[2] = ObjLoader.load(game, "passengers/call.obj");
			// Skips 94 and goes straight to 95; step 95 in turn skips 96.
			nextStep = 95;

		} else if (i == 95) {
			passengerTextures[0] = new Texture(game, "passengers/passenger00.png");
			passengerTextures[1] = new Texture(game, "passengers/passenger01.png");
			passengerTextures[2] = new Texture(game, "passengers/passenger02.png");
			passengerTextures[3] = new Texture(game, "passengers/call.png");
			nextStep = 97;

		} else if (i == 97) {
			// Created last so the background track starts only after all other assets are loaded;
			// it loops at 0.2 volume.
			upbeatMusic = game.getAudio().newMusic("sounds/upbeat.ogg");
			if (upbeatMusic != null) {
				upbeatMusic.setLooping(true);
				upbeatMusic.setVolume(0.2f);
				// Reads GameActivity.gameSave, so the save data must exist before step 97 runs.
				if (GameActivity.gameSave.musicDisabled == false) {
					upbeatMusic.play(); 
				}
			}
			nextStep = 99;

		} else {
			// Any number not handled above, such as 48, 98, 99 or a negative value, ends loading,
			// so calling again with 99 does nothing and keeps returning 99.
			nextStep = 99;
		}

		// The caller feeds this value back in as i on the next call; the chain from 0 ends when 99
		// comes back.
		return nextStep;
	}

	/**
	 * Reloads only the first texture it finds with needsReload set and then returns, so a caller
	 * that wants all textures back must call it until no flag is left. Meshes and sounds are not
	 * touched here.
	 */
	public static void restoreTextures() {
		// 어느 텍스처가 유실될 지 모른다. 아래의 순서대로 검사하고, 한 번에 하나만 다시 올린다.
		if (uiAtlas != null && uiAtlas.needsReload) {
			uiAtlas.load();

		} else if (menuAtlas != null && menuAtlas.needsReload) {
			menuAtlas.load();
			
		} else if (miscAtlas != null && miscAtlas.needsReload) {
			miscAtlas.load();
			
		} else if (backgroundAtlas != null && backgroundAtlas.needsReload) {
			backgroundAtlas.load();
			
		} else if (effectAtlas != null && effectAtlas.needsReload) {
			effectAtlas.load();
			
		} else if (boxAtlas != null && boxAtlas.needsReload) {
			boxAtlas.load();
			
		} else if (garageAtlas != null && garageAtlas.needsReload) {
			garageAtlas.load();
			
		} else if (itemAtlas != null && itemAtlas.needsReload) {
			itemAtlas.load();
			
		} else if (rainAtlas != null && rainAtlas.needsReload) {
			rainAtlas.load();
			
		} else if (worldAtlas != null && worldAtlas.needsReload) {
			worldAtlas.load();
			
		} else if (logoAtlas != null && logoAtlas.needsReload) {
			logoAtlas.load();
			
		} else {
			// The arrays are searched only when no atlas is flagged; each loop returns after one
			// load, so later arrays wait for later calls.
			for (Texture texture : environmentTextures) {
				if (texture != null && texture.needsReload) {
					texture.load();
					return;
				}
			}

			for (Texture texture : roadTextures) {
				if (texture != null && texture.needsReload) {
					texture.load();
					return;
				}
			}

			for (Texture texture : carTextures) {
				if (texture != null && texture.needsReload) {
					texture.load();
					return;
				}
			}

			for (Texture texture : carThumbs) {
				if (texture != null && texture.needsReload) {
					texture.load();
					return;
				}
			}

			for (Texture texture : passengerTextures) {
				if (texture != null && texture.needsReload) {
					texture.load();
					return;
				}
			}
		}
	}

	/**
	 * Unlike restoreTextures, this reloads every non-null texture and then every mesh in one call,
	 * whether flagged or not, and afterwards restarts the background track.
	 */
	public static void reload() {
		if (uiAtlas != null) uiAtlas.reload();
		if (worldAtlas != null) worldAtlas.reload();
		if (backgroundAtlas != null) backgroundAtlas.reload();
		if (itemAtlas != null) itemAtlas.reload();
		if (menuAtlas != null) menuAtlas.reload();
		if (miscAtlas != null) miscAtlas.reload();
		if (effectAtlas != null) effectAtlas.reload();
		if (boxAtlas != null) boxAtlas.reload();
		if (garageAtlas != null) garageAtlas.reload();
		if (rainAtlas != null) rainAtlas.reload();
		if (logoAtlas != null) logoAtlas.reload();

		// The arrays may be partly filled if loading stopped midway, so each element is checked
		// for null.
		for (Texture texture : environmentTextures) {
			if (texture != null) {
				texture.reload();
			}
		}

		for (Texture texture : roadTextures) {
			if (texture != null) {
				texture.reload();
			}
		}

		for (Texture texture : carTextures) {
			if (texture != null) {
				texture.reload();
			}
		}

		for (Texture texture : carThumbs) {
			if (texture != null) {
				texture.reload();
			}
		}

		for (Texture texture : passengerTextures) {
			if (texture != null) {
				texture.reload();
			}
		}

		// Meshes are reloaded after all textures; the order of the mesh arrays differs from the
		// order in which loadStep made them.
		for (Mesh model : brakeLightModels) {
			if (model != null) {
				model.reload();
			}
		}

		for (Mesh model : carModels) {
			if (model != null) {
				model.reload();
			}
		}
		
		for (Mesh model : roadModels) {
			if (model != null) {
				model.reload();
			}
		}
		
		for (Mesh model : environmentModels) {
			if (model != null) {
				model.reload();
			}
		}
		
		for (Mesh model : passengerModels) {
			if (model != null) {
				model.reload();
			}
		}

		if (boxModel != null) boxModel.reload();

		// Unlike loadStep, this does not set looping or volume again; it relies on the settings
		// given when the player was made.
		if (upbeatMusic != null && GameActivity.gameSave.musicDisabled == false) {
			upbeatMusic.play();
		}
	}

	/**
	 * Disposes every Sound and Music field this class holds and sets it to null; textures and
	 * meshes are kept. After this, playSound and the music helpers do nothing until loadStep
	 * creates the players again.
	 */
	public static void releaseSounds() {
		// Music players are disposed first; the order of the rest does not matter, because each
		// field is handled on its own.
		if (upbeatMusic != null) {
			upbeatMusic.dispose();
			upbeatMusic = null;
		}

		if (blinkerSound != null) {
			blinkerSound.dispose();
			blinkerSound = null;
		}

		if (accidentSound != null) {
			accidentSound.dispose();
			accidentSound = null;
		}

		if (driftLowSound != null) {
			driftLowSound.dispose();
			driftLowSound = null;
		}

		if (assembleSound != null) {
			assembleSound.dispose();
			assembleSound = null;
		}

		if (crashSound != null) {
			crashSound.dispose();
			crashSound = null;
		}

		if (seatbeltSound != null) {
			seatbeltSound.dispose();
			seatbeltSound = null;
		}

		if (clapSound != null) {
			clapSound.dispose();
			clapSound = null;
		}

		if (loseSound != null) {
			loseSound.dispose();
			loseSound = null;
		}

		if (stageSound != null) {
			stageSound.dispose();
			stageSound = null;
		}

		if (startSound != null) {
			startSound.dispose();
			startSound = null;
		}

		if (rainSound != null) {
			rainSound.dispose();
			rainSound = null;
		}

		if (engineSound != null) {
			engineSound.dispose();
			engineSound = null;
		}

		if (timerSound != null) {
			timerSound.dispose();
			timerSound = null;
		}

		if (manufactureSound != null) {
			manufactureSound.dispose();
			manufactureSound = null;
		}

		if (boxSound != null) {
			boxSound.dispose();
			boxSound = null;
		}

		if (cardSound != null) {
			cardSound.dispose();
			cardSound = null;
		}

		if (sellSound != null) {
			sellSound.dispose();
			sellSound = null;
		}

		if (starSound != null) {
			starSound.dispose();
			starSound = null;
		}

		if (marketSound != null) {
			marketSound.dispose();
			marketSound = null;
		}

		if (signSound != null) {
			signSound.dispose();
			signSound = null;
		}

		if (errorSound != null) {
			errorSound.dispose();
			errorSound = null;
		}

		if (assignmentSound != null) {
			assignmentSound.dispose();
			assignmentSound = null;
		}

		if (equipSound != null) {
			equipSound.dispose();
			equipSound = null;
		}

		if (airgunSound != null) {
			airgunSound.dispose();
			airgunSound = null;
		}

		if (clickSound != null) {
			clickSound.dispose();
			clickSound = null;
		}

		if (hornSound != null) {
			hornSound.dispose();
			hornSound = null;
		}

		if (horn1Sound != null) {
			horn1Sound.dispose();
			horn1Sound = null;
		}

		if (horn2Sound != null) {
			horn2Sound.dispose();
			horn2Sound = null;
		}

		if (cashSound != null) {
			cashSound.dispose();
			cashSound = null;
		}

		if (coinSound != null) {
			coinSound.dispose();
			coinSound = null;
		}

		if (dingDongSound != null) {
			dingDongSound.dispose();
			dingDongSound = null;
		}

		if (gearSound != null) {
			gearSound.dispose();
			gearSound = null;
		}

		if (upgradeSound != null) {
			upgradeSound.dispose();
			upgradeSound = null;
		}

		if (count1Sound != null) {
			count1Sound.dispose();
			count1Sound = null;
		}

		if (count4Sound != null) {
			count4Sound.dispose();
			count4Sound = null;
		}

		if (brakeSound != null) {
			brakeSound.dispose();
			brakeSound = null;
		}

		if (refuelSound != null) {
			refuelSound.dispose();
			refuelSound = null;
		}

		if (explosionSound != null) {
			explosionSound.dispose();
			explosionSound = null;
		}

		if (levelUpSound != null) {
			levelUpSound.dispose();
			levelUpSound = null;
		}

		if (signalSound != null) {
			signalSound.dispose();
			signalSound = null;
		}

		if (speedCameraSound != null) {
			speedCameraSound.dispose();
			speedCameraSound = null;
		}

		if (refillSound != null) {
			refillSound.dispose();
			refillSound = null;
		}

		if (chapterSound != null) {
			chapterSound.dispose();
			chapterSound = null;
		}

		if (sirenSound != null) {
			sirenSound.dispose();
			sirenSound = null;
		}

		if (refreshSound != null) {
			refreshSound.dispose();
			refreshSound = null;
		}
		
	} 
	
	// 사용자가 효과음을 끈 경우에는 재생하지 않습니다.
	public static void playSound(com.ansangha.framework.Sound sound) {
		// The setting is checked before the null test, so GameActivity.gameSave must be set even
		// when sound is null.
		if (GameActivity.gameSave.soundDisabled == false && sound != null) {
			sound.play(1.0f);
		}
	}
	
	/**
	 * The volume goes unchanged to Sound.play; no range is checked here.
	 */
	public static void playSound(com.ansangha.framework.Sound sound, float volume) {
		if (GameActivity.gameSave.soundDisabled == false && sound != null) {
			sound.play(volume);
		}
	}
	
	/**
	 * This does not check musicDisabled; callers must check it themselves, as loadStep and reload
	 * do.
	 */
	public static void playMusic(com.ansangha.framework.Music music) {
        // A null player is ignored, so calling this before step 97 or after releaseSounds does
        // nothing.
        if (music != null) music.play();
    }

	/**
	 * Null is ignored in the same way, and unlike playMusic no setting is consulted, since
	 * stopping is always allowed.
	 */
	public static void stopMusic(com.ansangha.framework.Music music) {
		if (music != null) music.stop();
	}
}
