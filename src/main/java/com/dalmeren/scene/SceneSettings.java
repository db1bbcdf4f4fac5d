/*
 * Reads the SCENE block from the shared reader into the file name, frame range, frame speed, ticks
 * per frame, and background and ambient colors, stopping at the closing brace or the end of input.
 */
package com.dalmeren.scene;

import com.zalvorio.math.Vector3;
import java.util.StringTokenizer;

public final class SceneSettings
{
	Vector3 backgroundColor;
	int frameSpeed;
	int firstFrame;
	AseReader reader;
	String fileName;
	/**
	 * Only stored here; the resampler in NodeTransform uses AseDocument.defaultFrameTime instead
	 * of this value.
	 */
	int ticksPerFrame;
	Vector3 ambientColor;
	int lastFrame;
	final AseDocument owner;

	SceneSettings(AseDocument document, AseReader reader) {
		this.owner = document;
		this.reader = reader;
	}

	/**
	 * Each keyword overwrites its field, so a repeated keyword keeps the last value. Missing
	 * keywords leave their fields at 0 or null, and unknown keywords are skipped silently.
	 */
	final void parse() {
		while (true) {
			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();
			if (token.equalsIgnoreCase("*SCENE_FILENAME")) {
				this.fileName = TokenUtil.nextQuotedString(s);
				continue;
			}
			if (token.equalsIgnoreCase("*SCENE_FIRSTFRAME")) {
				this.firstFrame = TokenUtil.nextInt(s);
				continue;
			}
			if (token.equalsIgnoreCase("*SCENE_LASTFRAME")) {
				this.lastFrame = TokenUtil.nextInt(s);
				continue;
			}
			if (token.equalsIgnoreCase("*SCENE_FRAMESPEED")) {
				this.frameSpeed = TokenUtil.nextInt(s);
				continue;
			}
			if (token.equalsIgnoreCase("*SCENE_TICKSPERFRAME")) {
				this.ticksPerFrame = TokenUtil.nextInt(s);
				continue;
			}
			if (token.equalsIgnoreCase("*SCENE_BACKGROUND_STATIC")) {
				this.backgroundColor = TokenUtil.nextVec3(s);
				continue;
			}
			if (token.equalsIgnoreCase("*SCENE_AMBIENT_STATIC")) {
				this.ambientColor = TokenUtil.nextVec3(s);
				continue;
			}
			if (token.equalsIgnoreCase("}")) {
				break;
			}
		}
	}
}
