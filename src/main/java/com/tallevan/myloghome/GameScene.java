/*
 * Builds, updates and draws a 3D scene with OpenGL ES 2.0, and keeps it in step with the settings
 * held by Config. The constructor creates the helper objects, and each one is given this instance
 * so it can reach the engine, the settings and the other helpers. start() and stop() arm and end a
 * run, and onSurfaceChanged sizes the engine and sets the camera up. onDrawFrame drives everything
 * else each frame: it applies pending settings through a set of dirty flags and, when
 * settingsDirty is false, rebuilds every GL resource and reloads the scene. It then advances the
 * clocks, updates the helpers and draws the scene, the post passes and the touch glow, in that
 * order.
 */
package com.tallevan.myloghome;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvorio.math.BoundingSphere;
import com.zalvorio.math.Color;
import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;
import com.dalmeren.scene.AseDocument;
import com.dalmeren.scene.AseMeshConverter;
import com.dalmeren.scene.AseReader;
import com.dalmeren.scene.CameraObject;
import com.dalmeren.scene.GeomObject;
import com.dalmeren.scene.Material;
import com.dalmeren.scene.MaterialMap;
import com.dalmeren.scene.NodeTransform;
import com.selnorex.scene.GlRenderer;
import com.selnorex.scene.NodeAnimation;
import com.selnorex.scene.NodeExtraInfo;
import com.selnorex.scene.Scene;
import com.selnorex.scene.SceneNode;
import com.io.FrameTimer;
import com.engine.util.RandomUtils;
import com.io.MeshIndex;
import com.io.MotionTracker;
import com.io.SortedMesh;
import com.io.StorageUtil;
import com.a.gl.ShaderAttribute;
import com.a.gl.ShaderProgram;
import com.tallevan.myloghome.weather.AnimNodeManager;
import com.tallevan.myloghome.weather.CalendarRenderer;
import com.tallevan.myloghome.weather.ClockScene;
import com.tallevan.myloghome.weather.EffectSlot;
import com.tallevan.myloghome.weather.PictureManager;
import com.tallevan.myloghome.weather.ScreenAnimator;
import com.tallevan.myloghome.weather.SnowScene;
import com.tallevan.myloghome.weather.SparkEffect;
import com.tallevan.myloghome.weather.SpiderWebScene;
import com.tallevan.myloghome.weather.SpriteLayer;
import com.tallevan.myloghome.weather.ToneEffect;
import com.tallevan.myloghome.weather.VaporRenderer;
import com.tallevan.myloghome.weather.WeatherScene;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Objects;

public final class GameScene {
    /**
     * True when startGyroscope succeeded; when it fails, the accelerometer is started instead.
     */
    boolean gyroscopeActive;
    /**
     * Counts down by engine.ticks each frame while spawnLives is above zero; once it drops below
     * zero a settings reload is queued and it restarts at 2500.
     */
    int spawnCountdown;
    /**
     * How many more times the countdown may queue a reload. The constructor sets 5 and start()
     * sets 1.
     */
    int spawnLives;
    /**
     * Set by start() and cleared after the first frame logs the time elapsed since startNanos.
     */
    boolean initLogPending;
    long startNanos;
    /**
     * When true, the full rebuild parses scene.ase from external storage, writes scene.mpe and
     * then loads the scene back from it. The static initializer sets it false, so by default the
     * scene comes from app resources.
     */
    static boolean debugSceneExport;
    /**
     * Set by the spawn countdown; the next frame merges texture paths and the flag from a lenient
     * settings copy.
     */
    boolean reloadPending;
    /**
     * Set by start(); the next frame compares settings, reloads them and restarts the weather and
     * motion sensors.
     */
    boolean rebuildPending;
    /**
     * While false, the next frame releases and rebuilds all GL resources and the scene, and sets
     * it true first. It starts false, so the first frame always rebuilds, and a change of texture
     * quality or colour mode clears it again.
     */
    boolean settingsDirty;
    boolean running;
    /**
     * engine.now, copied right after engine.tick() each frame.
     */
    public long frameTimeNow;
    /** Where the weather lookup posts its result, on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The camera position CameraController.update writes each frame. */
    public float[] cameraPosition = new float[4];
    public FlagScene nodeBuilder;
    public GlRenderer engine;
    public Scene scene;
    public Config settingsHolder;
    public WallpaperEngine sceneAnimator;
    /**
     * Makes the next frame reload the pictures and rebind their titles.
     */
    boolean textureDirty;
    public PictureManager textureSet;
    public MotionTracker motionTracker;
    public PostProcessor sceneRenderer;
    public SnowScene snowScene;
    /**
     * When true, the frame draws only the expiration texture quad in place of the scene.
     */
    boolean debugPass;
    public SparkEffect sparkEffect;
    public ScreenAnimator screenAnimator;
    public LensFlare lensFlare;
    public ClockScene clockScene;
    public ToneEffect toneEffect;
    public DustEffect dustEffect;
    public VaporRenderer vaporObjects;
    public WeatherScene weatherScene;
    public CameraController cameraController;
    /**
     * Trails frameTimeNow in steps of timeStep; each step taken calls spiderWebs.refreshDate().
     */
    public long timeAccumulator;
    public EffectSlot touchGlow;
    public SpriteLayer flareLayers;
    public AnimNodeManager animNodes;
    /**
     * Flag setting changed; the flag texture is rebuilt the next time the layerDirty block runs.
     */
    boolean sceneSettingsDirty;
    /**
     * Step size for timeAccumulator, in the same units as engine.now.
     */
    long timeStep;
    public SpiderWebScene spiderWebs;
    public CalendarRenderer calendarObjects;
    Matrix34 boundsTmp;
    /**
     * Notes text changed; the notes texture is redrawn in the layerDirty block.
     */
    boolean calendarDirty;
    /**
     * Reapplies the flag texture, the notes and object visibility on the next frame without a full
     * rebuild.
     */
    boolean layerDirty;
    static Matrix4 tmpMatrixA;
    static Matrix4 tmpMatrixB;
    static Color tmpColor;
    float[] tmpFloatsA;
    float[] tmpFloatsB;
    float[] tmpFloatsC;

    /**
     * Stores the renderer, settings and animator, then creates every helper with a back reference
     * to this scene. No GL call is made here; GL resources are created on the first frame, where
     * settingsDirty starts false. spawnLives starts at 5 here, but start() sets it to 1.
     */
    public GameScene(GlRenderer glRenderer, Config config, WallpaperEngine mySceneAnimator) {
        startNanos = 0L;
        initLogPending = false;
        settingsDirty = false;
        running = false;
        textureDirty = false;
        debugPass = false;
        timeAccumulator = 0L;
        timeStep = 10000L;
        spawnLives = 5;
        rebuildPending = false;
        reloadPending = false;
        layerDirty = false;
        sceneSettingsDirty = false;
        calendarDirty = false;
        boundsTmp = new Matrix34();
        tmpFloatsA = new float[4];
        tmpFloatsB = new float[4];
        tmpFloatsC = new float[4];

        engine = glRenderer;
        settingsHolder = config;
        sceneAnimator = mySceneAnimator;

        // Seeds the shared random source before any helper that may draw from it is built.
        RandomUtils.init();

        motionTracker = new MotionTracker();

        textureSet = new PictureManager(engine.context, this);
        nodeBuilder = new FlagScene(this);
        flareLayers = new SpriteLayer(this);
        sceneRenderer = new PostProcessor(this);
        lensFlare = new LensFlare(this);
        cameraController = new CameraController(this);
        touchGlow = new EffectSlot(this);
        animNodes = new AnimNodeManager(this);
        spiderWebs = new SpiderWebScene(this);
        calendarObjects = new CalendarRenderer(this);
        clockScene = new ClockScene(this);
        dustEffect = new DustEffect(this);
        snowScene = new SnowScene(this);
        sparkEffect = new SparkEffect(this);
        toneEffect = new ToneEffect(this);
        screenAnimator = new ScreenAnimator(this);
        vaporObjects = new VaporRenderer(this);
        weatherScene = new WeatherScene(this);
    }

    /**
     * Parses MpeData/ase/scene.ase from external storage and converts each mesh into a SceneNode,
     * which configureNode tags and inserts into myScene. A mesh that converts to null is logged
     * and left out. The parsed document is returned so the caller can look up its cameras.
     */
    private AseDocument loadAse(Scene myScene) {
        AseReader mpeAseReader = new AseReader(-1);
        File mExternalStorageDirectory = Environment.getExternalStorageDirectory();
        mpeAseReader.baseDir = new File(mExternalStorageDirectory, "MpeData/ase");
        mpeAseReader.setFileName("scene.ase");
        mpeAseReader.resources = engine.resources;
        AseDocument aseFile = mpeAseReader.parse();
        AseMeshConverter aseMeshConverter = new AseMeshConverter(aseFile);
        Log.e("MyScene", "aseFile.getGObjectsCount() = " + aseFile.getMeshCount());
        for (int i = 0; i < aseFile.getMeshCount(); i++) {
            GeomObject gObject = aseFile.getMesh(i);
            SceneNode node = aseMeshConverter.convert(gObject);
            if (node != null) {
                configureNode(aseFile, gObject, myScene, node);
            } else {
                Log.e("MyScene", "skipped mesh...");
            }
        }
        return aseFile;
    }

    static void logInit(int i, int i2) {
        String message = "initOneTime() : " + i +
                ", " + i2;
    }

    /**
     * Tags a converted mesh node with NodeExtraInfo and inserts it into the scene. keyA selects
     * the handling: 0 by default, 1 when animated, 2 for Pic_05, 3 for A_Sleep_Flag_01. Later name
     * checks overwrite earlier values. keyB is a texture index, or -1 when there is none.
     */
    public static void configureNode(AseDocument document, GeomObject meshObj, Scene myScene, SceneNode node) {
        // keyA and keyB start at -1, so a node with no material and no matching name ends with
        // keyA 0 or 1 (from animated) and keyB -1.
        node.extraInfo = new NodeExtraInfo(Objects.requireNonNull(node));
        node.extraInfo.keyA = -1;
        node.extraInfo.keyB = -1;
        int switchCase = node.animated ? 1 : 0;
        Material material = null;
        // A negative materialRef means the mesh has no material, so no texture or transparency is
        // taken from it.
        int i = meshObj.materialRef;
        if (i >= 0) {
            material = document.getMaterial(i);
        }
        if (material != null) {
            // Map slot 1 supplies the texture, looked up by the bitmap's file name; slot 6 only
            // marks the node transparent and sets keyC to 1.
            MaterialMap map = material.getMap(1);
            MaterialMap map2 = material.getMap(6);
            if (map != null) {
                String nameFromPath = StorageUtil.getNameFromPath(map.bitmapPath);
                node.extraInfo.keyB = WeatherSky.indexOfTexture(nameFromPath);
            }
            if (map2 != null && node.extraInfo != null) {
                node.extraInfo.keyC = 1;
                node.transparent = true;
            }
        }
        if (node.nodeName.equalsIgnoreCase("Pic_05")) {
            Log.e("MyScene", "NODE = Pic_05");
            node.extraInfo.keyB = -1;
            switchCase = 2;
        }
        // A node named after one of the first four PictureManager asset names gets keyD 4, and
        // keyB becomes that name's index, 0 to 3, replacing any texture index found above.
        for (int i2 = 0; i2 < 4; i2++) {
            if (node.nodeName.equalsIgnoreCase(PictureManager.assetNames[i2])) {
                node.extraInfo.keyD = 4;
                node.extraInfo.keyB = i2;
            }
        }
        // Checked last, so it wins over the texture and picture checks: keyB is -1 and keyC is 1
        // whatever the material said.
        if (node.nodeName.equalsIgnoreCase("A_Sleep_Flag_01")) {
            switchCase = 3;
            node.extraInfo.keyB = -1;
            node.extraInfo.keyC = 1;
        }
        // keyA is written only after every name check, so the last matching check decides it.
        node.extraInfo.keyA = switchCase;
        myScene.insertNode(node);
    }

    /**
     * Finishes a freshly loaded scene. Opaque nodes get their materials set up (the calendar and
     * notes nodes get their own copies of material 0) and are registered with the clock.
     * Transparent nodes are offered to the clock as hands, the camera path is attached, and the
     * snow node is added before the final sort. Every opaque node's material is cast to
     * WeatherSky, so any other material type throws here.
     */
    private void buildScene() {
        int i = 0;
        while (i < scene.opaqueNodes.size()) {
            SceneNode node = (SceneNode) scene.opaqueNodes.get(i);
            CalendarRenderer calObj = calendarObjects;
            if (!(node == null || node.nodeName == null)) {
                // The calendar and notes each get a copy of material 0 that points at one of the
                // calendar textures made during the rebuild. Their extraInfo is cleared before
                // initFromExtraInfo runs, so the tags from configureNode are dropped.
                if (node.nodeName.equalsIgnoreCase("Calendar_01")) {
                    Log.e("MCalendar", "NODE = Calendar");
                    WeatherSky material = new WeatherSky(calObj.owner.engine);
                    material.copyFrom(calObj.owner.nodeBuilder.getMaterial(0));
                    material.baseTexture = calObj.tallTexture;
                    node.extraInfo = null;
                    material.title = node.nodeName;
                    node.setMaterial(material);
                }
                if (node.nodeName.equalsIgnoreCase("Notes_01")) {
                    WeatherSky material2 = new WeatherSky(calObj.owner.engine);
                    material2.copyFrom(calObj.owner.nodeBuilder.getMaterial(0));
                    material2.baseTexture = calObj.smallTexture;
                    node.extraInfo = null;
                    material2.title = node.nodeName;
                    node.setMaterial(material2);
                }
            }
            nodeBuilder.initFromExtraInfo(node);
            clockScene.registerMaterial((WeatherSky) node.getMaterial());
            i++;
        }
        // Every transparent node is passed to registerHand, which decides for itself which ones
        // are clock hands.
        for (int i2 = 0; i2 < scene.transparentNodes.size(); i2++) {
            SceneNode aseSceneNode = (SceneNode) scene.transparentNodes.get(i2);
            clockScene.registerHand(aseSceneNode);
            nodeBuilder.initFromExtraInfo(aseSceneNode);
        }
        // The Camera01 node's behavior becomes the camera path. Without that node the camera keeps
        // whatever path it had.
        SceneNode aseSceneNode2 = scene.findNode("Camera01");
        if (aseSceneNode2 != null) {
            cameraController.setPathAnimation(aseSceneNode2.getBehavior());
        }
        // The snow effect is a node with no mesh that draws through its callback. It is
        // transparent so it sorts with the transparent pass, and it has a fixed bounding sphere
        // around its area.
        SceneNode snowSceneNode = new SceneNode();
        snowSceneNode.setCallback(snowScene);
        snowSceneNode.transparent = true;
        snowSceneNode.setBoundingSphere(new BoundingSphere(-94.0F, 490.0F, 150.0F, 200.0F));
        scene.insertNode(snowSceneNode);
        // Sorting happens after the snow node is inserted, so the snow node is part of the sorted
        // order.
        scene.prepareAndSort();
        scene.camera = cameraController.drawer;
    }

    /**
     * Applies the per-object visibility settings to scene nodes. Each key either names a group of
     * nodes (x1 to x7) or names a single node. Nodes that are not found are skipped, and nothing
     * happens before a scene exists. objectKeys and objectVisible are indexed up to
     * objectTitles.length, so neither may be shorter than that.
     */
    private void applyObjectVisibility() {
        ConfigValues settings = settingsHolder.settings;

        if (scene == null) {
            return;
        }

        for (int i = 0; i < WSettingsSub.objectTitles.length; i++) {
            String str = WSettingsSub.objectKeys[i];
            boolean visible = settings.objectVisible[i];

            // Spider webs; for key "x1" they are only touched here while switched off
            String[] targetNodes = new String[]{
                    "SpiderWeb_001", "SpiderWeb_002",
                    "SpiderWeb_003", "SpiderWeb_004",
                    "SpiderWeb_005", "SpiderWeb_006",
                    "SpiderWeb_007", "SpiderWeb_008"
            };

            // The group arrays are rebuilt on every pass of the loop; targetNodes keeps the
            // spider-web list unless a key selects another group.
            String[] nodes_behindDoor = new String[]{"A_Work_Spider_01", "A_Win_Spider_02"};
            String[] flagCats = new String[]{
                    "A_Enter_CatStatue_01",
                    "A_Enter_CatStatue_02",
                    "A_Enter_CatStatue_03",
                    "A_Enter_CatStatue_04"
            };
            String[] posters = new String[]{
                    "A_Pictures_Paper_01",
                    "A_Pictures_Paper_02",
                    "A_Pictures_Paper_03",
                    "A_Pictures_Paper_04"
            };
            String[] diaries = new String[]{"A_Picture_Frame_03", "Pic_03"};
            String[] jackets = new String[]{"A_Stairs_Jacket_01", "A_Stairs_Hat_01", "H_Stairs_rack_01"};
            String[] globes = new String[]{"H_Picture_GLobe_01", "H_Picture_GLobe_02"};

            boolean handled;
            // handled ends true when a group key was dealt with (including x1 while visible, which
            // changes nothing), and false only for keys outside x1 to x7.
            matched:
            {
                if (str.equalsIgnoreCase("x1")) {
                    if (visible) {
                        handled = true;
                        break matched;
                    }
                } else if (str.equalsIgnoreCase("x2")) {
                    targetNodes = nodes_behindDoor;
                } else if (str.equalsIgnoreCase("x3")) {
                    targetNodes = flagCats;
                } else if (str.equalsIgnoreCase("x4")) {
                    targetNodes = posters;
                } else if (str.equalsIgnoreCase("x5")) {
                    targetNodes = diaries;
                } else if (str.equalsIgnoreCase("x6")) {
                    targetNodes = jackets;
                } else {
                    // A key outside x1 to x7 leaves the block with handled false, so it is treated
                    // as a node name below.
                    if (!str.equalsIgnoreCase("x7")) {
                        handled = false;
                        break matched;
                    }
                    targetNodes = globes;
                }
                for (int j = 0; j < targetNodes.length; j++) {
                    SceneNode node = scene.findNode(targetNodes[j]);
                    if (node != null) {
                        node.setVisible(visible);
                    }
                }
                handled = true;
            }

            // Any other key names a single node
            if (!handled) {
                SceneNode node = scene.findNode(str);
                if (node != null) {
                    node.setVisible(settings.objectVisible[i]);
                }
            }
        }
    }

    /**
     * Arms a run: the start time is shared with FrameTimer for the init-time log, and the next
     * frame runs the settings rebuild. With spawnLives 1 and spawnCountdown 2000, exactly one
     * extra settings reload is queued once the countdown drops below zero.
     */
    public final void start() {
        startNanos = FrameTimer.startNanos = System.nanoTime();
        initLogPending = true;
        running = true;
        rebuildPending = true;
        spawnCountdown = 2000;
        spawnLives = 1;
    }

    /**
     * Stops the motion sensor listening started during the settings rebuild; running is cleared.
     */
    public final void stop() {
        motionTracker.stopListening();
        running = false;
    }

    /**
     * Resizes the engine, turns on fps logging and turns off vsync, then initialises the camera
     * for the new size before the baseline GL state is set.
     */
    final void onSurfaceChanged(int width, int height) {
        engine.resize(width, height);
        engine.fpsLogging = true;
        engine.vsync = false;

        cameraController.init();
        // onDrawFrame resets culling and front face every frame.
        GLES20.glClearColor(0.0F, 0.0F, 0.3F, 0.0F);
        GLES20.glClearDepthf(1.0F);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glFrontFace(GLES20.GL_CW);
        GLES20.glDisable(GLES20.GL_DITHER);
    }

    final void onDrawFrame() {
        // Example with 16 ticks per frame after start(): 2000 falls to 0 after 125 frames, which
        // is not below zero, and to -16 on the 126th. Then spawnLives drops from 1 to 0, the
        // countdown restarts at 2500 and a reload is queued; with no lives left, no further reload
        // follows.
        if (spawnLives > 0) {
            spawnCountdown -= engine.ticks;
            if (spawnCountdown < 0) {
                spawnLives--;
                spawnCountdown = 2500;
                reloadPending = true;
            }
        }
        // Settings rebuild: the copy from loadCopy is compared with the current settings before
        // reload() replaces them. A change of quality or colour mode forces a full GL rebuild
        // later in this same frame. Smaller changes are queued through layerDirty.
        if (rebuildPending) {

            ConfigValues oldConfig = settingsHolder.loadCopy();
            ConfigValues activeConfig = settingsHolder.settings;
            // mode 1 makes the frame render into sceneTexture and composite it afterwards; mode 0
            // draws straight to the screen.
            sceneRenderer.mode = 0;
            if (oldConfig.aberration) {
                sceneRenderer.mode = 1;
            }

            // fpsMax 0, 1 and 2 map to fixed frame-limit settings; any other value leaves the
            // current limit unchanged.
            switch (oldConfig.fpsMax) {
                case 0:
                    sceneAnimator.setFrameLimit(false, 15L, 1L);
                    break;
                case 1:
                    sceneAnimator.setFrameLimit(true, 31L, 3L);
                    break;
                case 2:
                    sceneAnimator.setFrameLimit(true, 64L, 3L);
                    break;
                default:
                    break;
            }

            // Any non-empty texture path among the five makes the pictures reload this frame.
            for (int i = 0; i < 5; i++) {
                String path = oldConfig.texturePaths[i];
                if (path != null && path.length() > 0) {
                    textureDirty = true;
                }
            }
            if (oldConfig.texturesQuality != activeConfig.texturesQuality) {
                settingsDirty = false;
            }
            if (oldConfig.colorMode != activeConfig.colorMode) {
                settingsDirty = false;
            }
            // Skipped when a full rebuild is pending, because the rebuild reapplies the flag, the
            // notes and visibility anyway.
            if (settingsDirty) {
                layerDirty = true;
                if (oldConfig.flag != activeConfig.flag) {
                    sceneSettingsDirty = true;
                }
                // Index 0 is the first object key; toggling its visibility restarts the spider-web
                // respawn timers.
                if (oldConfig.objectVisible[0] != activeConfig.objectVisible[0]) {
                    spiderWebs.resetRespawnTimes();
                }

                calendarDirty = !oldConfig.note.equals(activeConfig.note);
            }

            // Reloading comes after every comparison, since the comparisons need the values from
            // before the reload.
            settingsHolder.reload();

            weatherScene.resetState();
            if (settingsHolder.settings.weatherAuto) {
                sceneAnimator.requestLocation();
            }
            // Sensors start on every settings rebuild: the gyroscope when available, otherwise the
            // accelerometer.
            if (settingsHolder.settings.useGyro) {
                gyroscopeActive = motionTracker.startGyroscope(engine.context);
                if(!gyroscopeActive) {
                    motionTracker.startAccelerometer(engine.context);
                }
            }
            rebuildPending = false;
        }

        if (reloadPending) {
            // Only non-empty texture paths are copied into the live settings, so an empty path in
            // the lenient copy keeps the current one. A changed flag is copied and marked, but it
            // is applied only when the layerDirty block next runs.
            ConfigValues reloadValues = settingsHolder.loadCopyLenient();
            ConfigValues target = settingsHolder.settings;

            for (int i3 = 0; i3 < 5; i3++) {
                String path = reloadValues.texturePaths[i3];
                if (path != null && path.length() > 0) {
                    textureDirty = true;
                    target.texturePaths[i3] = reloadValues.texturePaths[i3];
                }
            }

            if (reloadValues.flag != target.flag) {
                sceneSettingsDirty = true;
                target.flag = reloadValues.flag;
            }

            reloadPending = false;
        }

        // Full rebuild: GL resources are released, textures and programs are recreated, and a new
        // Scene is loaded and finished. settingsDirty is set first, so the rebuild runs once even
        // though the steps below read the settings.
        if (!settingsDirty) {
            settingsDirty = true;

            // Clearing initialized makes snow and dust recreate their own GL data the next time
            // they are used.
            snowScene.initialized = false;
            dustEffect.initialized = false;
            sceneRenderer.release();
            engine.programs.releaseAll();
            engine.programs.resetCounter();

            // texturesQuality 0 selects the default texture set and 2 the low set; 1 and any other
            // value select the medium set.
            switch (settingsHolder.settings.texturesQuality) {
                case 0:
                    WeatherSky.textureIds = WeatherSky.defaultTextureIds;
                    break;
                case 2:
                    WeatherSky.textureIds = WeatherSky.lowTextureIds;
                    break;
                default:
                    WeatherSky.textureIds = WeatherSky.mediumTextureIds;
                    break;
            }

            textureSet.reloadPictures();

            // The MpeData directory is created only when external storage is writable, but the
            // program cache directory is set in either case.
            StorageUtil.checkExternalStorage();
            if (StorageUtil.externalWritable) {
                StorageUtil.createExternalDir("MpeData");
            }
            engine.programs.setCacheDir("MpeData/textures");

            // Materials must exist before bindTitles, which binds picture titles onto nodeBuilder.
            nodeBuilder.createMaterials();
            textureSet.bindTitles(nodeBuilder);

            flareLayers.init();
            sceneRenderer.init();

            lensFlare.init();
            // Both calendar textures are created and drawn here, before buildScene assigns them to
            // the calendar and notes materials.
            CalendarRenderer calendar = calendarObjects;
            calendar.tallTexture = calendar.owner.engine.programs.createDynamicTexture(3, 8, 8);
            calendar.smallTexture = calendar.owner.engine.programs.createDynamicTexture(3, 8, 8);
            calendar.renderCalendar();
            calendar.renderNotes();

            sparkEffect.prepare();
            toneEffect.prepare();

            // groupIndex 16 is the byte stride of one corner (four floats), and groupCount 4 is
            // the number of corners, so the buffer holds 64 bytes. Each corner is x, y, u, v: (-1,
            // 1, 0, 1), (-1, -1, 0, 0), (1, -1, 1, 0) and (1, 1, 1, 1).
            touchGlow.groupIndex = 16;
            touchGlow.groupCount = 4;
            touchGlow.indexBuffer = ByteBuffer.allocateDirect(touchGlow.groupCount * touchGlow.groupIndex).order(ByteOrder.nativeOrder());
            touchGlow.vertexBuffer = touchGlow.indexBuffer.asFloatBuffer();
            touchGlow.vertexBuffer.put(new float[]{-1.0F, 1.0F, 0.0F, 1.0F, -1.0F, -1.0F, 0.0F, 0.0F, 1.0F, -1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F});

            touchGlow.texture = touchGlow.engine.engine.programs.loadTexture(268438019, R.drawable.touchglow_rgb);
            touchGlow.texture.load();
            touchGlow.program = touchGlow.engine.engine.batch.loadProgram("pp0", R.raw.touchglow_vs, R.raw.touchglow_fs);

            // One four-float attribute at offset 0 covers a whole corner.
            touchGlow.program.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
            touchGlow.program.registerTexture(touchGlow.texture, "sTex0", 0);
            // colorA and colorB are the arrays the uniforms read; the touch pass fills them each
            // frame just before applyUniforms.
            touchGlow.program.registerUniform("uVPars0", 4, 1, touchGlow.colorA);
            touchGlow.program.registerUniform("uVPars1", 4, 1, touchGlow.colorB);

            vaporObjects.restart();
            // The new Scene replaces the old one; from here, scene refers to the one being loaded.
            scene = new Scene(engine);

            boolean sceneExported = false;
            // Export path: the scene is built from the ASE file into a separate scene, tuned,
            // mesh-sorted and saved as scene.mpe, then loaded back below.
            if (debugSceneExport) {
                Scene lampScene = new Scene(engine);
                // The ASE camera CAMERA_smooth becomes a hidden node named Camera01 with baked
                // keys; buildScene later takes the camera path from that name.
                CameraObject cameraObj = loadAse(lampScene).findCamera("CAMERA_smooth");
                if (cameraObj != null) {
                    SceneNode sceneNode = new SceneNode();
                    sceneNode.setNodeName("Camera01");
                    NodeTransform nodeTransform = cameraObj.animation;
                    NodeAnimation nodeAnimation = new NodeAnimation();
                    nodeAnimation.setKeys(nodeTransform);
                    nodeAnimation.bakeKeys();
                    sceneNode.setBehavior(nodeAnimation);
                    sceneNode.setVisible(false);
                    lampScene.insertNode(sceneNode);
                }
                animNodes.addAllNodes(lampScene);
                animNodes.addAllMeshes(lampScene);
                // Per-node depth offsets are set by name; a name missing from the scene has no
                // node to affect.
                lampScene.setDepthOffset("H_Picture_GLobe_02", -10000);
                lampScene.setDepthOffset("Plane017", 1000);
                lampScene.setDepthOffset("Plane018", 1100);
                lampScene.setDepthOffset("A_Enter_Clockhand_01", -100100);
                lampScene.setDepthOffset("A_Enter_Clockhand_02", -100150);
                lampScene.setDepthOffset("A_Enter_Clockhand_03", -100200);
                lampScene.setDepthOffset("A_Relax_Clockhand_001", 300);
                lampScene.setDepthOffset("A_Relax_Clockhand_02", 200);
                lampScene.setDepthOffset("A_Relax_Clockhand_03", 100);
                lampScene.setDepthOffset("a_work_glow_01", -11000);
                lampScene.setDepthOffset("a_work_glow_02", -12000);
                lampScene.setDepthOffset("a_work_lamp_01", -13000);
                lampScene.setDepthOffset("a_work_lamp_02", -14000);
                lampScene.setDepthOffset("a_win_cactus_02", 300);
                lampScene.setDepthOffset("A_Win_Cactus_03", 300);
                WeatherScene.initLayerOffsets(lampScene);

                // Named points with a radius are added at the effect positions so that they are
                // saved with the scene.
                lampScene.addNode("T0", new Vector3(-115.0F, -159.0F, 51.0F), 50.0F);
                lampScene.addNode("T1", new Vector3(-80.0F, -159.0F, 86.0F), 16.0F);
                lampScene.addNode(SparkEffect.sparkTag, SparkEffect.spawnCenter, 40.0F);
                lampScene.addNode("TTones", ToneEffect.spawnPosition, 25.0F);
                lampScene.addNode("TVapor", VaporRenderer.SPAWN_POSITION, 20.0F);
                lampScene.addNode("TLamp", FlagScene.lightPosition, 20.0F);
                lampScene.addNode("TPict", PictureManager.thumbnailBounds, 30.0F);

                ScreenAnimator.addScreens(lampScene);
                SpriteLayer.addSprites(lampScene);
                AnimNodeManager.applyDefaults(lampScene);
                SpiderWebScene.registerWebs(lampScene);
                ClockScene.registerHands(lampScene);
                // Bounding spheres are computed before prepareAndSort so that sorting and culling
                // can use them.
                if (!lampScene.opaqueNodes.isEmpty()) {
                    for (int i = 0; i < lampScene.opaqueNodes.size(); i++) {
                        SceneNode sceneNode2 = (SceneNode) lampScene.opaqueNodes.get(i);
                        if (sceneNode2 != null) {
                            sceneNode2.computeBoundingSphere();
                        }
                    }
                }
                if (!lampScene.transparentNodes.isEmpty()) {
                    for (int i4 = 0; i4 < lampScene.transparentNodes.size(); i4++) {
                        SceneNode sceneNode3 = (SceneNode) lampScene.transparentNodes.get(i4);
                        if (sceneNode3 != null) {
                            sceneNode3.computeBoundingSphere();
                        }
                    }
                }
                lampScene.prepareAndSort();
                Vector3 eyePoint = new Vector3(0.0F, 0.0F, 150.0F);

                // Reorder vertices of transparent meshes by distance from the eye point, then their triangles
                if (!lampScene.transparentNodes.isEmpty()) {
                    SortedMesh sortedMesh = new SortedMesh();
                    for (int nodeIndex = 0; nodeIndex < lampScene.transparentNodes.size(); nodeIndex++) {
                        SceneNode aseSceneNode3 = (SceneNode) lampScene.transparentNodes.get(nodeIndex);
                        if (aseSceneNode3 != null && aseSceneNode3.mesh != null) {
                            sortedMesh.mesh = aseSceneNode3.mesh;
                            // Each vertex's first three floats are read as its position, stepping
                            // floatsPerVertex floats each time. The key is the distance to (0, 0,
                            // 150), times ten, truncated and negated. For example, a vertex at (0,
                            // 0, 50) is 100 away and gets key -1000.
                            int vertexCount = sortedMesh.mesh.vertexCount;
                            sortedMesh.indices = new MeshIndex[vertexCount];
                            Vector3 sortVector = new Vector3();
                            int vertexStride = sortedMesh.mesh.floatsPerVertex;
                            int f3_index = 0;
                            FloatBuffer floatBuffer = sortedMesh.mesh.vertexFloats;
                            for (int i = 0; i < vertexCount; i++) {
                                MeshIndex meshIndex = new MeshIndex(sortedMesh);
                                meshIndex.index = i;
                                sortVector.set(floatBuffer.get(f3_index), floatBuffer.get(f3_index + 1), floatBuffer.get(f3_index + 2));
                                sortVector.subtract(eyePoint);
                                meshIndex.sortKey = (int) (sortVector.length() * 10.0F);
                                meshIndex.sortKey = -meshIndex.sortKey;
                                sortedMesh.indices[i] = meshIndex;
                                f3_index += vertexStride;
                            }
                            Arrays.sort(sortedMesh.indices);
                            int vertexCount3 = sortedMesh.mesh.vertexCount;
                            int vertexBytes = sortedMesh.mesh.strideBytes;
                            // Vertex bytes are copied into a new buffer in sorted order: slot i2
                            // receives the old vertex indices[i2].index, and the float and int
                            // views are recreated over the new buffer.
                            ByteBuffer temp = ByteBuffer.allocateDirect(vertexCount3 * vertexBytes).order(ByteOrder.nativeOrder());
                            for (int i2 = 0; i2 < vertexCount3; i2++) {
                                int sourceStart = sortedMesh.indices[i2].index * vertexBytes;
                                int destStart = i2 * vertexBytes;
                                for (int i3 = 0; i3 < vertexBytes; i3++) {
                                    temp.put(destStart + i3, sortedMesh.mesh.vertexBytes.get(sourceStart + i3));
                                }
                            }
                            sortedMesh.mesh.vertexBytes = temp;
                            sortedMesh.mesh.vertexFloats = sortedMesh.mesh.vertexBytes.asFloatBuffer();
                            sortedMesh.mesh.vertexInts = sortedMesh.mesh.vertexBytes.asIntBuffer();
                            // indices maps each old vertex number to its new slot. For example, if
                            // old vertex 5 sorted into slot 0, then indices[5] is 0 and every
                            // index 5 in the mesh is rewritten as 0, so triangles keep their
                            // corners.
                            int[] indices = new int[vertexCount3];
                            for (int i2 = 0; i2 < vertexCount3; i2++) {
                                indices[sortedMesh.indices[i2].index] = i2;
                            }
                            for (int i2 = 0; i2 < sortedMesh.mesh.indexCount; i2++) {
                                sortedMesh.mesh.indices.put(i2, (short) indices[sortedMesh.mesh.indices.get(i2)]);
                            }
                            // Each triangle's key is the sum of its three new vertex numbers, so
                            // it follows the triangles' places in the vertex order. For example,
                            // (0, 1, 2) gets 3 and (10, 11, 12) gets 33. The triangles' indices
                            // are then copied into a new buffer in sorted order.
                            if (sortedMesh.mesh.indexCount > 0) {
                                int sortIndex = sortedMesh.mesh.indexCount / 3;
                                sortedMesh.indices = new MeshIndex[sortIndex];
                                for (int i2 = 0; i2 < sortIndex; i2++) {
                                    MeshIndex meshIndex2 = new MeshIndex(sortedMesh);
                                    meshIndex2.index = i2;
                                    int triangleStart = i2 * 3;
                                    int first = sortedMesh.mesh.indices.get(triangleStart);
                                    int second = sortedMesh.mesh.indices.get(triangleStart + 1);
                                    meshIndex2.sortKey = sortedMesh.mesh.indices.get(triangleStart + 2) + (second + first);
                                    sortedMesh.indices[i2] = meshIndex2;
                                }
                                Arrays.sort(sortedMesh.indices);
                                ByteBuffer indexBytes = ByteBuffer.allocateDirect(sortedMesh.mesh.indexCount * 2).order(ByteOrder.nativeOrder());
                                ShortBuffer indexShort = indexBytes.asShortBuffer();
                                for (int i2 = 0; i2 < sortedMesh.indices.length; i2++) {
                                    int sourceStart = sortedMesh.indices[i2].index * 3;
                                    int destStart = i2 * 3;
                                    for (int i5 = 0; i5 < 3; i5++) {
                                        indexShort.put(destStart + i5, sortedMesh.mesh.indices.get(sourceStart + i5));
                                    }
                                }
                                sortedMesh.mesh.indexBytes = indexBytes;
                                sortedMesh.mesh.indices = indexShort;
                            }
                        }
                    }
                }

                // Node names are printed as diagnostic output before saving.
                if (!lampScene.opaqueNodes.isEmpty()) {
                    for (int i = 0; i < lampScene.opaqueNodes.size(); i++) {
                        ((SceneNode) lampScene.opaqueNodes.get(i)).printName();
                    }
                }
                if (!lampScene.transparentNodes.isEmpty()) {
                    for (int i = 0; i < lampScene.transparentNodes.size(); i++) {
                        ((SceneNode) lampScene.transparentNodes.get(i)).printName();
                    }
                }
                // Weather layers are hidden in the saved scene.
                weatherScene.hideAllLayers(lampScene);

                SceneLoader mpeLoader = new SceneLoader();
                Log.e("SceneLoader", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                mpeLoader.initFileDir2(mpeLoader.DIR_PREFIX);
                // Bracketed by log markers; the export is attempted only when the save stream can
                // be opened.
                BufferedOutputStream outputStream = mpeLoader.openSaveStream2("scene.mpe");
                // scene.mpe is written only when the stream opens; it counts as exported only when
                // both the save and the close succeed.
                if (outputStream != null) {
                    mpeLoader.output = new DataOutputStream(outputStream);
                    sceneExported = lampScene.save(mpeLoader, mpeLoader.output) == 0;
                    try {
                        mpeLoader.output.close();
                    } catch (IOException e) {
                        sceneExported = false;
                        e.printStackTrace();
                    }
                }
                Log.e("SceneLoader", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            }

            SceneLoader sceneLoader = new SceneLoader();
            // Once the export has succeeded, the scene is read back from the scene.mpe just
            // written; otherwise it comes from app resources.
            if (sceneExported) {
                Scene myScene = scene;
                Log.e("SceneLoader", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                sceneLoader.initFileDir2(sceneLoader.DIR_PREFIX);
                // Reads back the file just exported, after the directory prefix is set as it was
                // for writing.
                sceneLoader.load(myScene, sceneLoader.openLoadStream2("scene.mpe"));
                Log.e("SceneLoader", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            } else {
                Scene myScene = scene;
                Resources resources = engine.resources;
                Log.e("SceneLoader", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                sceneLoader.initFileDir2(sceneLoader.DIR_PREFIX);
                sceneLoader.load(myScene, SceneLoader.openSceneStream(resources));
                Log.e("SceneLoader", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            }
            // Finishing steps after loading: materials and clock registration, then the flag
            // texture, animated nodes and screens, visibility, picture titles and weather assets.
            buildScene();
            nodeBuilder.reinitFlagTexture(settingsHolder.settings.flag);
            animNodes.bindNodes(scene);
            screenAnimator.createChannels();
            screenAnimator.bindScreens(scene);
            applyObjectVisibility();
            textureSet.bindTitles(nodeBuilder);
            weatherScene.onLoadAssets();
            FrameTimer.reset();
        }
        // Runs after any full rebuild in the same frame, so the pictures also reload with the
        // current texture set.
        if (textureDirty) {
            textureSet.reloadPictures();
            textureSet.bindTitles(nodeBuilder);
            textureDirty = false;
        }
        // Applies the smaller queued changes: the flag texture only when the flag changed, and the
        // notes only when the note changed. Visibility is applied every time.
        if (layerDirty) {
            ConfigValues layerValues = settingsHolder.settings;
            if (sceneSettingsDirty) {
                nodeBuilder.reinitFlagTexture(layerValues.flag);
                sceneSettingsDirty = false;
            }
            if (calendarDirty) {
                calendarObjects.renderNotes();
                calendarDirty = false;
            }
            applyObjectVisibility();
            layerDirty = false;
        }
        engine.tick();
        frameTimeNow = engine.now;
        // If the engine clock moves backwards, the accumulator is pulled back to now and every web
        // is shown again.
        if (timeAccumulator > frameTimeNow) {
            timeAccumulator = frameTimeNow;
            spiderWebs.hideWebs();
        }
        // The accumulator moves one step at a time. For example, with a step of 10000, now 25000
        // and the accumulator at 10000, it moves to 20000 and the date refreshes once. If it lags
        // more than ten steps, it first jumps to now.
        if (timeAccumulator < frameTimeNow - timeStep) {
            if (timeAccumulator < frameTimeNow - (timeStep * 10L)) {
                timeAccumulator = frameTimeNow;
            }
            timeAccumulator += timeStep;
            spiderWebs.refreshDate();
        }
        // The animation speed is set from this frame's ticks before the camera and other helpers
        // update.
        NodeAnimation.speed = engine.preciseTicks;
        cameraController.update();
        // A pending touch gesture is evaluated once and then cleared. With interaction on and fade
        // + time under 50, the touch tags are applied. Otherwise, a long enough, quick gesture
        // turns into a swipe: direction 0 when posX is greater than rotation, 1 otherwise.
        EffectSlot effectSlot = touchGlow;
        if (effectSlot.visible) {
            if (effectSlot.engine.settingsHolder.settings.interaction && effectSlot.fade + effectSlot.time < 50.0F) {
                effectSlot.applyTags();
            } else if (effectSlot.fade > 100.0F && effectSlot.lastUpdate < 3000L && effectSlot.time / effectSlot.fade < 1.0F) {
                effectSlot.engine.cameraController.onSwipe(effectSlot.posX - effectSlot.rotation > 0.0F ? 0 : 1);
            }
            effectSlot.visible = false;
        }
        weatherScene.update();
        clockScene.update();
        screenAnimator.update();
        flareLayers.update();
        nodeBuilder.updateAnimation();
        // With post-processing on and no debug pass, the scene renders into sceneTexture, and
        // PostProcessor is initialised first if it is not active. Otherwise it renders straight to
        // the screen.
        if (sceneRenderer.mode <= 0 || debugPass) {
            sceneRenderer.bindTarget(null);
        } else {
            if (!sceneRenderer.active) {
                sceneRenderer.init();
            }
            sceneRenderer.bindTarget(sceneRenderer.sceneTexture);
        }
        // This per-frame state replaces that set in onSurfaceChanged.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glFrontFace(GLES20.GL_CCW);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(true);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClearDepthf(1.0F);
        // Only depth is cleared; the colour buffer is left as it is.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        // Blending is reset so that every pass below starts from the same blend state.
        engine.resetBlend();

        // The debug pass draws one full-screen quad with the expiration texture through
        // pass2Shader and skips the scene and all effects. The texture is loaded on first use.
        if (debugPass) {
            PostProcessor expirationProcessor = sceneRenderer;
            if (!expirationProcessor.active) {
                expirationProcessor.init();
            }
            GLES20.glDisable(2884);
            GLES20.glDisable(2929);
            expirationProcessor.context.resetBlend();
            PostProcessor.setUvFlip(expirationProcessor.tcParams0, true);
            FloatArrays.setVector4(expirationProcessor.pars0, 0.0F, 0.0F, 0.0F, 1.0F);
            if (!expirationProcessor.expirationTexture.created) {
                expirationProcessor.expirationTexture.load();
            }
            expirationProcessor.pass2TexSlot.texture = expirationProcessor.expirationTexture;
            expirationProcessor.pass2Shader.applyUniforms();
            expirationProcessor.drawQuad(expirationProcessor.pass2Shader);
            GLES20.glEnable(2929);
            GLES20.glEnable(2884);
        } else {
            // The normal pass: the scene, then tones, vapor, optional dust, sparks and optional
            // lens flares, then the post passes.
            scene.applyCulling();
            toneEffect.refresh();
            vaporObjects.refresh();
            if (settingsHolder.settings.dust) {
                dustEffect.render();
            }
            sparkEffect.refresh();
            if (settingsHolder.settings.lensFlares) {
                flareLayers.draw();
            }
            // The offscreen scene is composited onto the screen with pass0Shader, with both
            // tcParams2 components set to -0.003; depth testing is off during the quad.
            if (sceneRenderer.mode > 0) {
                PostProcessor warpProcessor = sceneRenderer;
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                warpProcessor.context.resetBlend();
                warpProcessor.bindTarget(null);
                PostProcessor.setUvFlip(warpProcessor.tcParams0, false);
                warpProcessor.tcParams2[1] = -0.003F;
                warpProcessor.tcParams2[0] = -0.003F;
                warpProcessor.pass0TexSlot.texture = warpProcessor.sceneTexture;
                warpProcessor.pass0Shader.applyUniforms();
                warpProcessor.drawQuad(warpProcessor.pass0Shader);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            }
            // The vignette is drawn over the result with blend mode 1 and is independent of the
            // aberration mode.
            if (settingsHolder.settings.vignette) {
                PostProcessor vignetteProcessor = sceneRenderer;
                if (!vignetteProcessor.active) {
                    vignetteProcessor.init();
                }
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                vignetteProcessor.context.setBlendMode(1);
                PostProcessor.setUvFlip(vignetteProcessor.tcParams0, false);
                FloatArrays.setVector4(vignetteProcessor.pars0, 0.0F, 0.0F, 0.0F, 1.0F);
                vignetteProcessor.pass1Shader.applyUniforms();
                vignetteProcessor.drawQuad(vignetteProcessor.pass1Shader);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            }
        }
        // While touched, the glow strength offsetY stays at 1. After release it fades by
        // preciseTicks × 0.002 per frame; at 16 ticks that is 0.032, so it is gone in about 31
        // frames. The quad is drawn only while the strength is above 0.001.
        if (settingsHolder.settings.touch) {
            EffectSlot touchSlot = touchGlow;
            if (touchSlot.active) {
                touchSlot.offsetY = 1.0F;
            } else {
                touchSlot.offsetY -= touchSlot.engine.engine.preciseTicks * 0.002F;
            }
            if (!(touchSlot.offsetY <= 0.001F)) {
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                touchSlot.engine.engine.setBlendMode(2);
                // Converts touch pixels to clip space with y flipped. For example, on a screen
                // 1080 wide (invWidth 1/1080), posX 540 gives 0 and posX 0 gives -1.
                float touchX = -1.0F + ((touchSlot.posX * 2.0F) * touchSlot.engine.engine.invWidth);
                float touchY = 1.0F - ((touchSlot.posY * 2.0F) * touchSlot.engine.engine.invHeight);
                float glowW = touchSlot.engine.engine.invWidth * 240.0F;
                float glowH = touchSlot.engine.engine.invHeight * 240.0F;
                // The colour phase advances by 0.02 per tick and wraps at 2π so that the float
                // stays small.
                touchSlot.offsetX += touchSlot.engine.engine.preciseTicks * 0.02F;
                if (touchSlot.offsetX > 6.283185F) {
                    touchSlot.offsetX -= 6.283185F;
                }
                // Three sines, phase-shifted, each lie between 0 and 0.4, so the glow slowly
                // cycles through hues; offsetY then scales them down as the glow fades.
                float r = (((float) Math.sin(touchSlot.offsetX)) * 0.2F) + 0.2F;
                float g = (((float) Math.sin(touchSlot.offsetX + 2.073451F)) * 0.2F) + 0.2F;
                float b = (((float) Math.sin(touchSlot.offsetX + 4.178318F)) * 0.2F) + 0.2F;
                FloatArrays.setVector4(touchSlot.colorA, touchX, touchY, glowW, glowH);
                FloatArrays.setVector4(touchSlot.colorB, touchSlot.offsetY * r, touchSlot.offsetY * g, touchSlot.offsetY * b, 1.0F);
                ShaderProgram glowShader = touchSlot.program;
                glowShader.applyUniforms();
                ShaderAttribute posAttr = glowShader.attributes[0];
                ((Buffer) touchSlot.indexBuffer).position(0);
                GLES20.glVertexAttribPointer(posAttr.location, posAttr.size, posAttr.type, posAttr.normalized, touchSlot.groupIndex, touchSlot.indexBuffer);
                GLES20.glEnableVertexAttribArray(posAttr.location);
                // The fan draws the four corners as one quad.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            }
        }
        // The elapsed time since start() is logged once, after the first full frame has been
        // drawn.
        if (initLogPending) {
            initLogPending = false;
            FrameTimer.logElapsed(startNanos, "INIT TIME");
        }
    }

    static {
        // With export off, each rebuild loads the scene from app resources; the shared matrices
        // and colour are allocated once for the class.
        debugSceneExport = false;
        tmpMatrixA = new Matrix4();
        tmpMatrixB = new Matrix4();
        tmpColor = new Color();
    }
}
