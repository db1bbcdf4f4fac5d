/*
 * Parses one CAMERAOBJECT block from the shared reader, line by line, until its closing brace or
 * the end of input. A direct CAMERA_SETTINGS block fills settings, and a CAMERA_ANIMATION block
 * fills the cameraSettings list with one entry per nested CAMERA_SETTINGS. NODE_TM goes to the
 * inherited readNode and TM_ANIMATION to a NodeTransform, while unknown keywords are skipped.
 */
package com.dalmeren.scene;

import java.util.ArrayList;
import java.util.Objects;
import java.util.StringTokenizer;

public final class CameraObject extends TmNodeParser
{
	/**
	 * Keyed settings from CAMERA_ANIMATION, in file order. The list is null until such a block is
	 * read and is replaced if a second one appears.
	 */
	public ArrayList<CameraSettings> cameraSettings;
	public NodeTransform animation;
	/**
	 * Settings from a direct CAMERA_SETTINGS block; a later block replaces them.
	 */
	public CameraSettings settings;
	public String cameraType;
	public String nodeName;

	CameraObject(AseReader aseReader, AseDocument aseDocument) {
		super(aseReader, aseDocument);
	}

	/**
	 * Fills the given object until '}' or the end of input; keys absent from the block leave their
	 * fields at zero.
	 */
	private void parseCameraSettings(CameraSettings cameraSettings) {
		while (true) {

			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();

			if (token.equalsIgnoreCase("*TIMEVALUE")) {
				cameraSettings.timeValue = TokenUtil.nextInt(s);
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERA_NEAR")) {
				cameraSettings.nearClip = TokenUtil.nextFloat(s);
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERA_FAR")) {
				cameraSettings.farClip = TokenUtil.nextFloat(s);
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERA_FOV")) {
				cameraSettings.fov = TokenUtil.nextFloat(s);
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERA_TDIST")) {
				cameraSettings.targetDistance = TokenUtil.nextFloat(s);
				continue;
			}
			if (token.equalsIgnoreCase("}")) {
				break;
			}

			if (this.reader.debugLevel >= 2) {
				String f1 = "CAMERA SETTINGS - UNKNOWN TOKEN: " + token;
			}
		}
	}

	private void parseCameraSettingsList() {
		this.cameraSettings = new ArrayList<CameraSettings>();

		while (true) {
			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();
			if (token.equalsIgnoreCase("*CAMERA_SETTINGS")) {
				CameraSettings cameraSettings = new CameraSettings(this);
				// The entry is parsed before it is added, so list order matches file order.
				parseCameraSettings(cameraSettings);
				this.cameraSettings.add(cameraSettings);
				continue;
			}
			if (token.equalsIgnoreCase("}")) {
				break;
			}

			if (this.reader.debugLevel >= 2) {
				String f1 = "CAMERA SETTINGS - UNKNOWN TOKEN: " + token;
			}
		}
	}

	final void parse() {
		while (true) {
			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();
			if (token.equalsIgnoreCase("*NODE_NAME")) {
				this.nodeName = TokenUtil.nextQuotedString(s);
				if (this.reader.debugLevel >= 3) {
					String f1 = "nodeName >>>" + this.nodeName + "<<<";
				}
				continue;
			}
			if (token.equalsIgnoreCase("*NODE_TM")) {
				// readNode consumes the nested NODE_TM block from the same reader.
				readNode();
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERA_TYPE")) {
				this.cameraType = TokenUtil.nextToken(s);
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERA_SETTINGS")) {
				this.settings = new CameraSettings(this);
				parseCameraSettings(this.settings);
				continue;
			}
			if (token.equalsIgnoreCase("*CAMERA_ANIMATION")) {
				parseCameraSettingsList();
				continue;
			}
			if (token.equalsIgnoreCase("*TM_ANIMATION")) {
				// requireNonNull throws if the inherited scene reference is null, so a track is
				// never created with no owner.
				this.animation = new NodeTransform(Objects.requireNonNull(this.scene), this.reader);
				this.animation.parse();
				continue;
			}
			if (token.equalsIgnoreCase("}")) {
				break;
			}

			if (reader.debugLevel >= 2) {
				String f2 = "CAMERA - UNKNOWN TOKEN: " + token;
			}
		}
	}
}
