/*
 * Holds a parsed ASE scene. parse pulls tokenized lines from the shared AseReader and acts on the
 * leading keyword of each line: it records the export version and comment, or hands the reader to
 * a SceneSettings, MaterialList, GeomObject or CameraObject whose own parse continues from the
 * same position. All sub-parsers share one reader, so they run strictly in file order. Afterwards,
 * meshes, cameras and materials are read back by index or name.
 */
package com.dalmeren.scene;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class AseDocument
{
	/**
	 * Fixed time step that NodeTransform.resampleSamples uses when it is positive; zero or below
	 * makes it derive the step from the gaps between samples. Being static, it applies to every
	 * document.
	 */
	public static int defaultFrameTime = 192;
	MaterialList materialList = null;
	ArrayList<GeomObject> meshes = new ArrayList<GeomObject>();
	ArrayList<CameraObject> cameras = new ArrayList<CameraObject>();
	ArrayList extraObjects = new ArrayList<>();

	String comment;
	SceneSettings scene = null;
	AseReader reader;
	String exportVersion;

	AseDocument(AseReader reader) {
		this.reader = reader;
	}

	/**
	 * Linear, case-insensitive search by node name; the first match in file order wins, and null
	 * means no camera has that name.
	 */
	public final CameraObject findCamera(String name) {
		int size = this.cameras.size();
		if (size > 0) {
			int i = 0;

			while (i < size) {
				CameraObject camera = this.cameras.get(i);
				if (camera.nodeName.equalsIgnoreCase(name)) {
					return camera;
				}
				i++;
			}
		}
		return null;
	}

	/**
	 * Returns null instead of throwing for an empty list or for any index outside 0 to size minus
	 * one.
	 */
	public final GeomObject getMesh(int index) {
		GeomObject mesh = null;

		if (!this.meshes.isEmpty() && index >= 0
				&& index < this.meshes.size()) {
			mesh = this.meshes.get(index);
		}
		return mesh;
	}

	/**
	 * Runs until nextLineTokens returns null. Blank lines and unrecognized top-level keywords are
	 * skipped, and there is no closing brace at this level.
	 */
	final void parse() {
		while (true) {
			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();
			if (token.equalsIgnoreCase("*3DSMAX_ASCIIEXPORT")) {
				this.exportVersion = TokenUtil.nextToken(s);
				continue;
			}
			if (token.equalsIgnoreCase("*COMMENT")) {
				// Tokens after the keyword are joined with no separator, and a comment line with
				// no text leaves the comment null.
				String comment = null;
				while (s.hasMoreTokens()) {
					if (comment == null)
						comment = "";
					comment = comment + s.nextToken();
				}

				this.comment = comment;
				continue;
			}
			if (token.equalsIgnoreCase("*SCENE")) {
				this.scene = new SceneSettings(this, this.reader);
				this.scene.parse();
				continue;
			}
			if (token.equalsIgnoreCase("*MATERIAL_LIST")) {
				this.materialList = new MaterialList(this.reader, this);
				this.materialList.parse();
				continue;
			}
			if (token.equalsIgnoreCase("*GEOMOBJECT")) {
				GeomObject geomObject = new GeomObject(this.reader, this);
				// The object is listed before it parses, so list order follows file order.
				this.meshes.add(geomObject);
				geomObject.parse();
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERAOBJECT")) {
				CameraObject cameraObject = new CameraObject(this.reader, this);
				this.cameras.add(cameraObject);
				cameraObject.parse();
				continue;
			}
		}
	}

	public final int getMeshCount() {
		return this.meshes.size();
	}

	/**
	 * Returns null when no material list was parsed or when the index is at or past its end.
	 */
	public final Material getMaterial(int index) {
		Material material = null;

		if (this.materialList != null) {
			MaterialList list = this.materialList;
			if (index < list.materials.size()) {
				material = (Material) list.materials.get(index);
			}
		}
		return material;
	}
}
