package com.tallevan.myloghome.weather;

import android.util.Log;
import com.dalmeren.scene.AseDocument;
import com.dalmeren.scene.AseMeshConverter;
import com.dalmeren.scene.AseReader;
import com.dalmeren.scene.GeomObject;
import com.zalvorio.math.Color2;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.NodeAnimation;
import com.selnorex.scene.Scene;
import com.selnorex.scene.SceneNode;
import com.tallevan.myloghome.GameScene;

/**
 * Every table below is indexed by the same position i, so entry i of each one describes the same
 * animated object. All of them hold 58 entries except nodeIds (1) and actionCodes (57). Reordering
 * or inserting a row means changing every table in the same way.
 */
final public class AnimNodeManager {
	/**
	 * This holds one element, which Java sets to 0, so addAllNodes reads one resource and uses
	 * only index 0 of the other tables.
	 */
	public final static int[] nodeIds = new int[1];
	/**
	 * Fixed at class initialisation from the array length (1); it does not follow later writes to
	 * nodeIds' elements.
	 */
	public final static int nodeIdCount = nodeIds.length;

	//names reported when a node of nodeIds could not be added
	public final static String[] nodeNames = {
		"A_Hobby_door_01" ,
		"A_Hobby_Radio_01" ,
		"a_picture_drawer_01" ,
		"a_pictures_paper_01" ,
		"a_pictures_paper_02" ,
		"a_pictures_paper_03" ,
		"a_pictures_paper_04" ,
		"a_relax_boat_01" ,
		"a_relax_clockhand_04" ,
		"a_relax_chair_01" ,
		"a_sleep_doors_01" ,
		"a_sleep_drawer_01" ,
		"a_sleep_flag_01" ,
		"a_stairs_hat_01" ,
		"a_stairs_jacket_01" ,
		"a_win_handle_02" ,
		"a_win_spider_02" ,
		"a_work_chair_01" ,
		"a_work_spider_01" ,
		"pic_04" ,
		"a_enter_catstatue_01" ,
		"a_enter_catstatue_02" ,
		"a_enter_catstatue_03" ,
		"a_enter_catstatue_04" ,
		"a_enter_joystick_01" ,
		"a_enter_joystick_02" ,
		"a_picture_frame_01" ,
		"pic_02" ,
		"a_picture_frame_03" ,
		"pic_03" ,
		"a_relax_drawer_01" ,
		"a_relax_treasure_01" ,
		"a_relax_picture_01" ,
		"pic_01" ,
		"a_sleep_bed_01" ,
		"a_sleep_pillows_01" ,
		"a_stairs_glass_01" ,
		"a_stairs_window_01" ,
		"a_win_cactus_01" ,
		"a_win_cactus_02" ,
		"a_win_cactus_03" ,
		"a_win_handle_01" ,
		"a_win_window_01" ,
		"a_window_glass_01" ,
		"a_win_window_day_01" ,
		"a_win_window_night_01" ,
		"a_work_drawer_01" ,
		"a_work_handle_01" ,
		"a_work_glow_01" ,
		"a_work_glow_02" ,
		"a_work_lamp_01" ,
		"a_work_lamp_02" ,
		"a_spiderwork_1" ,
		"a_spiderwork_2" ,
		"a_spiderwork_3" ,
		"a_star_01" ,
		"a_star_02" ,
		"a_star_03" ,
	};

	//names looked up in the scene when binding the nodes
	public final static String[] lookupNames = {
		"A_Hobby_door_01" ,
		"A_Hobby_Radio_01" ,
		"a_picture_drawer_01" ,
		"a_pictures_paper_01" ,
		"a_pictures_paper_02" ,
		"a_pictures_paper_03" ,
		"a_pictures_paper_04" ,
		"a_relax_boat_01" ,
		"a_relax_clockhand_04" ,
		"a_relax_chair_01" ,
		"a_sleep_doors_01" ,
		"a_sleep_drawer_01" ,
		"a_sleep_flag_01" ,
		"a_stairs_hat_01" ,
		"a_stairs_jacket_01" ,
		"a_win_handle_02" ,
		"a_win_spider_02" ,
		"a_work_chair_01" ,
		"a_work_spider_01" ,
		"pic_04" ,
		"a_enter_catstatue_01" ,
		"a_enter_catstatue_02" ,
		"a_enter_catstatue_03" ,
		"a_enter_catstatue_04" ,
		"a_enter_joystick_01" ,
		"a_enter_joystick_02" ,
		"a_picture_frame_01" ,
		"pic_02" ,
		"a_picture_frame_03" ,
		"pic_03" ,
		"a_relax_drawer_01" ,
		"a_relax_treasure_01" ,
		"a_relax_picture_01" ,
		"pic_01" ,
		"a_sleep_bed_01" ,
		"a_sleep_pillows_01" ,
		"a_stairs_glass_01" ,
		"a_stairs_window_01" ,
		"a_win_cactus_01" ,
		"a_win_cactus_02" ,
		"a_win_cactus_03" ,
		"a_win_handle_01" ,
		"a_win_window_01" ,
		"a_window_glass_01" ,
		"a_win_window_day_01" ,
		"a_win_window_night_01" ,
		"a_work_drawer_01" ,
		"a_work_handle_01" ,
		"a_work_glow_01" ,
		"a_work_glow_02" ,
		"a_work_lamp_01" ,
		"a_work_lamp_02" ,
		"a_spiderwork_1" ,
		"a_spiderwork_2" ,
		"a_spiderwork_3" ,
		"a_star_01" ,
		"a_star_02" ,
		"a_star_03" ,
	};

	//node play modes 
	public final static int[] playModes = {
		2 ,	//	"A_Hobby_door_01" ,
		0 ,	//	"A_Hobby_Radio_01" ,
		2 ,	//	"a_picture_drawer_01" ,
		2 ,	//	"a_pictures_paper_01" ,
		2 ,	//	"a_pictures_paper_02" ,
		2 ,	//	"a_pictures_paper_03" ,
		2 ,	//	"a_pictures_paper_04" ,
		0 ,	//	"a_relax_boat_01" ,
		0 ,	//	"a_relax_clockhand_04" ,
		2 ,	//	"a_relax_chair_01" ,
		2 ,	//	"a_sleep_doors_01" ,
		2 ,	//	"a_sleep_drawer_01" ,
		0 ,	//	"a_sleep_flag_01" ,
		0 ,	//	"a_stairs_hat_01" ,
		0 ,	//	"a_stairs_jacket_01" ,
		0 ,	//	"a_win_handle_02" ,
		0 ,	//	"a_win_spider_02" ,
		2 ,	//	"a_work_chair_01" ,
		0 ,	//	"a_work_spider_01" ,
		2 ,	//	"pic_04" ,
		2 ,	//	"a_enter_catstatue_01" ,
		2 ,	//	"a_enter_catstatue_02" ,
		2 ,	//	"a_enter_catstatue_03" ,
		2 ,	//	"a_enter_catstatue_04" ,
		0 ,	//	"a_enter_joystick_01" ,
		0 ,	//	"a_enter_joystick_02" ,
		2 ,	//	"a_picture_frame_01" ,
		2 ,	//	"pic_02" ,
		2 ,	//	"a_picture_frame_03" ,
		2 ,	//	"pic_03" ,
		2 ,	//	"a_relax_drawer_01" ,
		2 ,	//	"a_relax_treasure_01" ,
		2 ,	//	"a_relax_picture_01" ,
		2 ,	//	"pic_01" ,
		0 ,	//	"a_sleep_bed_01" ,
		0 ,	//	"a_sleep_pillows_01" ,
		2 ,	//	"a_stairs_glass_01" ,
		2 ,	//	"a_stairs_window_01" ,
		0 ,	//	"a_win_cactus_01" ,
		0 ,	//	"a_win_cactus_02" ,
		0 ,	//	"a_win_cactus_03" ,
		2 ,	//	"a_win_handle_01" ,
		2 ,	//	"a_win_window_01" ,
		2 ,	//	"a_window_glass_01" ,
		2 ,	//	"a_win_window_day_01" ,
		2 ,	//	"a_win_window_night_01" ,
		2 ,	//	"a_work_drawer_01" ,
		2 ,	//	"a_work_handle_01" ,
		0 ,	//	"a_work_glow_01" ,
		0 ,	//	"a_work_glow_02" ,
		0 ,	//	"a_work_lamp_01" ,
		0 ,	//	"a_work_lamp_02" ,
		0 ,	//	"a_spiderwork_1" ,
		0 ,	//	"a_spiderwork_2" ,
		0 ,	//	"a_spiderwork_3" ,
		3 ,	//	"a_star_01" ,
		3 ,	//	"a_star_02" ,
		3 ,	//	"a_star_03" ,
	};

	//loop counts of the nodes; -2 marks nodes that are rewound when bound
	public final static int[] loopCounts = {
		0 ,	//	"A_Hobby_door_01" ,
		3 ,	//	"A_Hobby_Radio_01" ,
		0 ,	//	"a_picture_drawer_01" ,
		0 ,	//	"a_pictures_paper_01" ,
		0 ,	//	"a_pictures_paper_02" ,
		0 ,	//	"a_pictures_paper_03" ,
		0 ,	//	"a_pictures_paper_04" ,
		1 ,	//	"a_relax_boat_01" ,
		- 2 ,	//	"a_relax_clockhand_04" ,
		0 ,	//	"a_relax_chair_01" ,
		0 ,	//	"a_sleep_doors_01" ,
		0 ,	//	"a_sleep_drawer_01" ,
		1 ,	//	"a_sleep_flag_01" ,
		1 ,	//	"a_stairs_hat_01" ,
		1 ,	//	"a_stairs_jacket_01" ,
		1 ,	//	"a_win_handle_02" ,
		1 ,	//	"a_win_spider_02" ,
		0 ,	//	"a_work_chair_01" ,
		1 ,	//	"a_work_spider_01" ,
		0 ,	//	"pic_04" ,
		0 ,	//	"a_enter_catstatue_01" ,
		0 ,	//	"a_enter_catstatue_02" ,
		0 ,	//	"a_enter_catstatue_03" ,
		0 ,	//	"a_enter_catstatue_04" ,
		- 1 ,	//	"a_enter_joystick_01" ,
		- 1 ,	//	"a_enter_joystick_02" ,
		0 ,	//	"a_picture_frame_01" ,
		0 ,	//	"pic_02" ,
		0 ,	//	"a_picture_frame_03" ,
		0 ,	//	"pic_03" ,
		0 ,	//	"a_relax_drawer_01" ,
		0 ,	//	"a_relax_treasure_01" ,
		0 ,	//	"a_relax_picture_01" ,
		0 ,	//	"pic_01" ,
		1 ,	//	"a_sleep_bed_01" ,
		1 ,	//	"a_sleep_pillows_01" ,
		0 ,	//	"a_stairs_glass_01" ,
		0 ,	//	"a_stairs_window_01" ,
		1 ,	//	"a_win_cactus_01" ,
		1 ,	//	"a_win_cactus_02" ,
		1 ,	//	"a_win_cactus_03" ,
		0 ,	//	"a_win_handle_01" ,
		0 ,	//	"a_win_window_01" ,
		0 ,	//	"a_window_glass_01" ,
		0 ,	//	"a_win_window_day_01" ,
		0 ,	//	"a_win_window_night_01" ,
		0 ,	//	"a_work_drawer_01" ,
		0 ,	//	"a_work_handle_01" ,
		1 ,	//	"a_work_glow_01" ,
		1 ,	//	"a_work_glow_02" ,
		1 ,	//	"a_work_lamp_01" ,
		1 ,	//	"a_work_lamp_02" ,
		- 2 ,	//	"a_spiderwork_1" ,
		- 2 ,	//	"a_spiderwork_2" ,
		- 2 ,	//	"a_spiderwork_3" ,
		10 ,	//	"a_star_01" ,
		10 ,	//	"a_star_02" ,
		10 ,	//	"a_star_03" ,
	};

	//matrix counts passed to growMatrices when a node is added
	public final static int[] matrixCounts = {
		0 ,	//	"A_Hobby_door_01" ,
		0 ,	//	"A_Hobby_Radio_01" ,
		0 ,	//	"a_picture_drawer_01" ,
		0 ,	//	"a_pictures_paper_01" ,
		0 ,	//	"a_pictures_paper_02" ,
		0 ,	//	"a_pictures_paper_03" ,
		0 ,	//	"a_pictures_paper_04" ,
		0 ,	//	"a_relax_boat_01" ,
		0 ,	//	"a_relax_clockhand_04" ,
		0 ,	//	"a_relax_chair_01" ,
		0 ,	//	"a_sleep_doors_01" ,
		0 ,	//	"a_sleep_drawer_01" ,
		0 ,	//	"a_sleep_flag_01" ,
		0 ,	//	"a_stairs_hat_01" ,
		0 ,	//	"a_stairs_jacket_01" ,
		0 ,	//	"a_win_handle_02" ,
		0 ,	//	"a_win_spider_02" ,
		0 ,	//	"a_work_chair_01" ,
		0 ,	//	"a_work_spider_01" ,
		0 ,	//	"pic_04" ,
		40 ,	//	"a_enter_catstatue_01" ,
		40 ,	//	"a_enter_catstatue_02" ,
		40 ,	//	"a_enter_catstatue_03" ,
		40 ,	//	"a_enter_catstatue_04" ,
		60 ,	//	"a_enter_joystick_01" ,
		60 ,	//	"a_enter_joystick_02" ,
		0 ,	//	"a_picture_frame_01" ,
		0 ,	//	"pic_02" ,
		0 ,	//	"a_picture_frame_03" ,
		0 ,	//	"pic_03" ,
		0 ,	//	"a_relax_drawer_01" ,
		0 ,	//	"a_relax_treasure_01" ,
		0 ,	//	"a_relax_picture_01" ,
		0 ,	//	"pic_01" ,
		0 ,	//	"a_sleep_bed_01" ,
		0 ,	//	"a_sleep_pillows_01" ,
		0 ,	//	"a_stairs_glass_01" ,
		0 ,	//	"a_stairs_window_01" ,
		0 ,	//	"a_win_cactus_01" ,
		0 ,	//	"a_win_cactus_02" ,
		0 ,	//	"a_win_cactus_03" ,
		0 ,	//	"a_win_handle_01" ,
		0 ,	//	"a_win_window_01" ,
		0 ,	//	"a_window_glass_01" ,
		0 ,	//	"a_win_window_day_01" ,
		0 ,	//	"a_win_window_night_01" ,
		0 ,	//	"a_work_drawer_01" ,
		0 ,	//	"a_work_handle_01" ,
		0 ,	//	"a_work_glow_01" ,
		0 ,	//	"a_work_glow_02" ,
		0 ,	//	"a_work_lamp_01" ,
		0 ,	//	"a_work_lamp_02" ,
		0 ,	//	"a_spiderwork_1" ,
		0 ,	//	"a_spiderwork_2" ,
		0 ,	//	"a_spiderwork_3" ,
		0 ,	//	"a_star_01" ,
		0 ,	//	"a_star_02" ,
		0 ,	//	"a_star_03" ,
	};

	/**
	 * Only values[0..2] are read, as x, y and z, by applyDefaults. The no-argument entries sit at
	 * indices 21-23 and 52-54, whose timing is not above 1, so their values are never read.
	 */
	final static Color2[] nodePositions = {
			new Color2(312, 99, 41, 1f )
	,new Color2(312, 99, 41, 1f )
	,new Color2(-170, -54, 62, 1f )
	,new Color2(-218, -37, 178 )
	,new Color2(-218, -37, 151 )
	,new Color2(-218, -31, 119 )
	,new Color2(-218, -32, 91f )
	,new Color2(-341, 227, 148 )
	,new Color2(0, 0, 0 )
	,new Color2(-380, 92, 68f )
	,new Color2(387, -129, 15 )
	,new Color2(373, -124, 66f )
	,new Color2(420, -255, 230 )
	,new Color2(209, -450, 175 )
	,new Color2(232, -433, 125 )
	,new Color2(5, 333, 170 )
	,new Color2(-40, 268, 192 )
	,new Color2(196, 177, 50f )

	,new Color2(164, 228, 154 )
	,new Color2(416, 65, 205 )
	,new Color2(-279, -452, 87f )
	,new Color2( )

	,new Color2( )

	,new Color2( )
	,new Color2(-176, -303, 59 )
	,new Color2(-176, -303, 59 )
	,new Color2(-215, -73, 150 )
	,new Color2(-215, -73, 150 )
	,new Color2(-189, -83, 95 )
	,new Color2(-189, -83, 95 )
	,new Color2(-208, 144, 19 )
	,new Color2(-208, 144, 19 )
	,new Color2(-429, 102, 210 )
	,new Color2(-429, 102, 210 )
	,new Color2(307, -252, 25 )
	,new Color2(307, -252, 25 )
	,new Color2(195, -870, 324 )
	,new Color2(195, -870, 324 )
	,new Color2(-19, 258, 120 )
	,new Color2(-19, 258, 120 )
	,new Color2(-19, 258, 120 )
	,new Color2(-30, 333, 170 )
	,new Color2(-30, 333, 170 )
	,new Color2(-30, 333, 170 )
	,new Color2(-30, 333, 170 )
	,new Color2(-30, 333, 170 )
	,new Color2(146, 212, 64f )
	,new Color2(146, 212, 64f )
	,new Color2(218, 232, 120 )
	,new Color2(218, 232, 120 )
	,new Color2(218, 232, 120 )
	,new Color2(218, 232, 120 )

	,new Color2( )
	,new Color2( )
	,new Color2( )
	,new Color2(-208, 144, 19 )
	,new Color2(-208, 144, 19 )
	,new Color2(-208, 144, 19 )
	};

	/**
	 * nodeTags copies this reference when the class is initialised. Assigning a new name here
	 * later leaves entries 30 and 31 of nodeTags unchanged.
	 */
	static String defaultNodeName = "TRelDrawer01";

	//the last six nodes have no tag
	final static String[] nodeTags =
		{
			"TDoor" 
	,"TTones"
	,"TPicDrawer" 
	,"TPicPaper01" 
	,"TPicPaper02" 
	,"TPicPaper03" 
	,"TPicPaper04" 
	,"TRelBoat"
	,"TRelClockhand" 
	,"TRelChair" 
	,"TSlpDoors" 
	,"TSlpDrawer" 
	,"TSlpFlag" 
	,"TSHat" 
	,"TSJacket" 
	,"TWinHandle02"
	,"TWinSpider02"
	,"TWorkChair01"
	,"TWorkSpider01"
	,"TPic04" 
	,"TEntCats" 
	,"TEntCats" 
	,"TEntCats" 
	,"TEntCats" 
	,"TCons" 
	,"TCons" 
	,"TPictFrm01" 
	,"TPic02" 
	,"TPictFrm03" 
	,"TPic03" 
	,defaultNodeName 
	,defaultNodeName
	,"TRelFrm01" 
	,"TPic01"
	,"TSlpBed" 
	,"TSlpPil" 
	,"TStrGls01" 
	,"TStrWin01" 
	,"TWinCts01" 
	,"TWinCts02" 
	,"TWinCts03" 
	,"TWin01"
	,"TWin01"
	,"TWin01"
	,"TWin01"
	,"TWin01"
	,"TWrkDrw01" 
	,"TWrkHan01" 
	,"TL5" 
	,"TL5" 
	,"TL5" 
	,"TL5" 
	,null
	,null
	,null
	,null
	,null
	,null
		};

	//only tags with a timing above 1 are added by applyDefaults
	final static float timings[] = {
			30	//"TDoor" 
	,- 1	//"TTones"
	,30	//"TPicDrawer" 
	,15	//"TPicPaper01" 
	,15	//"TPicPaper02" 
	,15	//"TPicPaper03" 
	,15	//"TPicPaper04" 
	,20	//"TRelBoat"
	,0	//"TRelClockhand" 
	,60	//"TRelChair" 
	,30	//"TSlpDoors" 
	,22	//"TSlpDrawer" 
	,80	//"TSlpFlag" 
	,22	//"TSHat" 
	,40	//"TSJacket" 
	,20	//"TWinHandle02" 
	,20	//"TWinSpider02" 
	,40	//"TWorkChair01" 
	,20	//"TWorkSpider01" 
	,45	//"TPic04" 
	,38	//"TEntCats" 
	,0	//"TEntCats" 
	,0	//"TEntCats" 
	,0	//"TEntCats" 
	,0	//"TCons" 
	,0	//"TCons" 
	,25	//"TPictFrm01" 
	,25	//"TPic02" 
	,15	//"TPictFrm03" 
	,15	//"TPic03" 
	,25	//defaultNodeName 
	,25	//defaultNodeName
	,40	//"TRelFrm01" 
	,40	//"TPic01"
	,90	//"TSlpBed" 
	,90	//"TSlpPil" 
	,60	//"TStrGls01" 
	,60	//"TStrWin01" 
	,30	//"TWinCts01" 
	,30	//"TWinCts02" 
	,30	//"TWinCts03" 
	,20	//"TWin01"
	,0	//"TWin01"
	,0	//"TWin01"
	,0	//"TWin01"
	,0	//"TWin01"
	,15	//"TWrkDrw01" 
	,15	//"TWrkHan01" 
	,0	//"TL5" 
	,0	//"TL5" 
	,0	//"TL5" 
	,0	//"TL5" 
	,0
	,0
	,0
	,0
	,0
	,0
	};

	// extra actions taken when a visible node is updated;
	// 0 means the node is only reset
	final static int actionCodes[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 1, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0
	};

	/** The scene. */
	GameScene scene;
	/** The nodes bound by name from the scene. */
	SceneNode[] nodes;

	/**
	 * Instantiates a new anim node manager.
	 *
	 * @param parentScene the parent scene
	 */
	public AnimNodeManager(GameScene parentScene) {
		// nodes stays null until bindNodes runs.
		scene = parentScene;
	}

	/**
	 * Converts a mesh of the document into a scene node, configures its
	 * animation and attaches it to the scene.
	 *
	 * @return the scene node, or null if none was created
	 */
	private SceneNode addNode(Scene scene, AseDocument doc, GeomObject obj,
			int playMode, int loopCount, int matrixCount, boolean autoSmooth) {
		// The scene parameter here is the one the node is attached to. It hides the GameScene
		// field.
		AseMeshConverter conv = new AseMeshConverter(doc);
		// This is set before convert, the only call here that can use it.
		conv.resampleTrack = autoSmooth;
		SceneNode reNode = conv.convert(obj);
		if (reNode != null) {
			// The animation setup is skipped when the mesh has no behaviour, but the node is still
			// attached.
			NodeAnimation beh = reNode.getBehavior();
			if (beh != null) {
				beh.bakeKeys();
				beh.playMode = playMode;
				beh.loopCount = loopCount;
				// matrixCount comes from matrixCounts, e.g. 40 for the cat statues and 60 for the
				// joysticks.
				beh.growMatrices(matrixCount);
			}
			GameScene.configureNode(doc, obj, scene, reNode);
		}// if a node was loaded

		// This is null only when the converter produced no node, and in that case nothing is
		// attached.
		return reNode;
	}

	/**
	 * Reset node.
	 *
	 * @param i the index of the bound node
	 */
	private void resetNode(int i) {
		// bindNodes must have run first; otherwise nodes is null and this throws. i must be below
		// lookupNames.length (58).
		SceneNode node = nodes[i];
		if (node != null) {
			NodeAnimation nodebehavior = node.getBehavior();
			if (nodebehavior != null) {
				nodebehavior.handleState(0);
			}
		}
	}

	/**
	 * Adds every tag with a timing above 1 to the scene at its position.
	 *
	 * @param scene the scene
	 */
	public static void applyDefaults(Scene scene) {
		// Tags with timing -1, 0 or 1 are skipped, which covers all null tags (their timing is 0).
		// Of repeated tags, only entries whose own timing is above 1 are added, e.g. "TWin01"
		// once, from index 41.
		for (int i = 0; i < nodeTags.length; ++i) {
			if (timings[i] > 1) {
				// For example, index 0 adds "TDoor" at (312, 99, 41) with 30.
				scene.addNode(nodeTags[i], new Vector3(
						nodePositions[i].values[0], nodePositions[i].values[1], nodePositions[i].values[2]),
						timings[i]);
			}
		}
	}

	/**
	 * Update extra actions.
	 */
	public final void updateExtraActions() {
		// Null tags are skipped before actionCodes is read. actionCodes must therefore cover every
		// index whose tag is non-null; index 57 is reached only because its tag is null.
		for (int i = 0; i < nodeTags.length; ++i) {
			if (nodeTags[i] == null
					|| scene.scene.findVisibleNode(nodeTags[i]) == null) {
				// Tags with no visible node are left alone, so only visible ones are reset or
				// acted on.
				continue;
			}
			// Only index 30, tag defaultNodeName, node "a_relax_drawer_01", has a code other than
			// 0.
			if (actionCodes[i] != 0) {
				switch (actionCodes[i]) {
				case 1: {
					// the stars follow the direction of the triggering node
					Log.e("Anims", "EXTRA ACTION!!!");
					SceneNode node = nodes[i];
					NodeAnimation nodebehavior = node.getBehavior();
					// The direction is read before resetNode so that the stars get the state the
					// node had before handleState(0). A looping node gives -1, and then the stars
					// are not touched.
					int status = -1;
					if (nodebehavior.loop == false
							&& nodebehavior.forward == false)
						status = 2;
					if (nodebehavior.loop == false
							&& nodebehavior.forward == true)
						status = 1;
					// This resets even when the stars are not updated.
					resetNode(i);
					if (status != -1) {
						final String starNames[] = { "a_star_01", "a_star_02",
								"a_star_03" };
						// All three stars get the same status. A star that is not found, or has no
						// behaviour, is skipped.
						for (int a = 0; a < 3; ++a) {
							String starName = starNames[a];
							NodeAnimation beh = null;
							SceneNode nd = scene.scene.findNode(starName);
							if (nd != null) {
								beh = nd.getBehavior();
							}
							if (beh != null) {
								beh.handleState(status);
							}
						}
					}
					break;
				}
				}
			} else {
				// A visible node with code 0 is reset on every call.
				resetNode(i);
			}
		}
	}

	/**
	 * Adds the first mesh of each file in nodeIds.
	 *
	 * @param scene the scene
	 */
	public final void addAllNodes(Scene scene) {

		// Resources come from the GameScene field, while nodes are added to the scene parameter.
		for (int i = 0; i < nodeIds.length; ++i) {
			int animId = nodeIds[i];
			AseReader reader = new AseReader(animId);
			reader.resources = this.scene.engine.resources;
			AseDocument doc = reader.parse();
			// Only the first mesh of each file is used.
			GeomObject obj = doc.getMesh(0);
			int playMode = playModes[i];
			int repeatCount = loopCounts[i];
			int matrixCount = matrixCounts[i];
			// bake all keys of all objects and add them to the scene:
			if (addNode(scene, doc, obj, playMode, repeatCount, matrixCount,
					true) == null) {
				// A failed add is only logged, and the remaining entries are still processed.
				Log.e("Anims", "!!! NO NODE ADDED !!! " + nodeNames[i]);
			}
		}
	}

	// iterate through all nodes of the animfile
	/**
	 * Adds every mesh of the animation file to the scene.
	 *
	 * @param scene the scene
	 */
	public final void addAllMeshes(Scene scene) {
		// Unlike addAllNodes, this reads a single resource and adds every mesh in it.
		int animId = -1;
		AseReader reader = new AseReader(animId);
		reader.resources = this.scene.engine.resources;
		AseDocument doc = reader.parse();
		int count = doc.getMeshCount();
		for (int i = 0; i < count; ++i) {
			GeomObject obj = doc.getMesh(i);

			// bake all keys of all objects and add them to the scene:
			int playMode = 0;
			// -2 is the value bindNodes treats as rewind, but bindNodes tests loopCounts by lookup
			// name, not the node's own loop count.
			int repeatCount = -2;
			int matrixCount = 0;
			// Normals are not smoothed here, unlike addAllNodes.
			SceneNode node = addNode(scene, doc, obj, playMode, repeatCount,
					matrixCount, false);
			if (node == null) {
				Log.e("Anims", "!!! NO NODE ADDED !!! ");
			}
		}// for geom poly-objects

	}

	/**
	 * Bind nodes.
	 *
	 * @param scene the scene
	 */
	public final void bindNodes(Scene scene) {
		// fill a linear array with the nodes from the scene graph
		nodes = new SceneNode[lookupNames.length];
		// The array has one slot per lookup name. A name not found leaves null, which resetNode
		// skips; updateExtraActions with code 1 dereferences its node without this check.
		for (int i = 0; i < lookupNames.length; ++i) {
			String name = lookupNames[i];
			SceneNode e = scene.findNode(name);
			nodes[i] = e;

			// nodes flagged with -2 are reset right away
			if (loopCounts[i] == -2) {
				// This applies to index 8 and indices 52-54.
				if (e != null) {
					NodeAnimation beh = e.getBehavior();
					if (beh != null) {
						beh.handleState(0);
					}
				}
			}
		}

		// Branch layers are looked up in the same scene and reset to state 0. Missing layers, or
		// layers without a behaviour, are skipped.
		for (int i = 0; i < WeatherScene.branchLayers.length; ++i) {
			SceneNode node = scene.findNode(WeatherScene.branchLayers[i]);
			if (node != null) {
				NodeAnimation nodebehavior = node.getBehavior();
				if (nodebehavior != null) {
					nodebehavior.handleState(0);
				}
			}
		}
	}

}
