/*
 * Parses a TM_ANIMATION block into one time-ordered list of Sample objects, merging the position,
 * rotation and scale tracks so that keys sharing a time land in the same sample. Each track parser
 * finds its sample through findOrCreateSample, passing its running key count as an index hint.
 * After parse, callers run applyStaticPose, fillMissingSamples and then resampleSamples, which
 * give every sample a position and, optionally, a fixed time step. The has flags record which
 * tracks appeared.
 */
package com.dalmeren.scene;

import com.zalvorio.math.Color2;
import com.zalvorio.math.Vector3;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class NodeTransform
{
	/**
	 * Each flag is set when its track block starts, even if the block holds no keys.
	 */
	public boolean hasRotation;
	public boolean hasPosition;
	public String nodeName;
	/**
	 * Stays sorted by time as long as inserts go through findOrCreateSample; resampleSamples
	 * replaces the whole list.
	 */
	public ArrayList<Sample> samples;
	AseReader reader;
	public boolean hasScale;
	final AseDocument owner;

	NodeTransform(AseDocument document, AseReader reader) {
		this.owner = document;
		this.samples = new ArrayList<Sample>();
		this.hasPosition = false;
		this.hasRotation = false;
		this.hasScale = false;
		this.reader = reader;
	}

	// Looks up the sample at the given index, falling back to a search by time;
	// creates a new sample and inserts it in time order if nothing matches and create is set.
	private Sample findOrCreateSample(int index, int inTime, boolean create) {
		Sample sample;

		// Example: positions at 0, 192 and 384 are followed by rotations at 0 and 384. The second
		// rotation key checks index 1 and finds time 192, so the full search returns the 384
		// sample.
		if (index >= 0 && index < this.samples.size()) {
			sample = this.samples.get(index);
			if (sample != null) {
				if (sample.time == inTime) {
					return sample;
				}

				if (this.reader.debugLevel >= 2) {
					String f1 = "!!! ANIM TIME !!! state.time != inTime; "
							+ sample.time + " != " + inTime;

				}

				// The hint missed, so search the whole list for the time. An index past the end
				// skips this search and adds a new sample.
				int i = this.samples.size();
				if (i > 0) {
					int j = 0;
					while (j < i) {
						sample = this.samples.get(j);
						if (sample != null && sample.time == inTime) {
							return sample;
						}
						j++;
					}
				}
			}
		}

		Sample created = null;
		// With create false, a miss returns null; resampleSamples relies on this to detect gaps.
		if (create) {
			created = new Sample(this.owner);
			created.time = inTime;
			// Walks back past samples with later times to keep the list sorted; with times 0 and
			// 384, a new 192 is inserted at index 1.
			int k = this.samples.size();
			while (k > 0 && this.samples.get(k - 1).time > inTime)
				k--;
			this.samples.add(k, created);
		}

		return created;
	}

	/**
	 * Reads CONTROL_POS_SAMPLE lines, each a time followed by an x, y, z position, until '}'. The
	 * counter i is the key count used as the lookup hint.
	 */
	private void parsePositions() {
		this.hasPosition = true;
		int i = 0;
		while (true) {
			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();
			if (token.equalsIgnoreCase("*CONTROL_POS_SAMPLE")) {
				int time = TokenUtil.nextInt(s);
				Vector3 pos = TokenUtil.nextVec3(s);

				Sample sample = findOrCreateSample(i, time, true);
				sample.posX = pos.x;
				sample.posY = pos.y;
				sample.posZ = pos.z;
				sample.hasPosition = true;

				i++;
				continue;
			}
			if (token.equalsIgnoreCase("}")) {
				break;
			}

			if (this.reader.debugLevel >= 2) {
				String f1 = "TM-ANIMATION - POSITIONS - UNKNOWN TOKEN: "
						+ token;
			}
		}
	}

	private void parseRotations() {
		this.hasRotation = true;

		int i = 0;
		while (true) {
			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();
			if (token.equalsIgnoreCase("*CONTROL_ROT_SAMPLE")) {
				int time = TokenUtil.nextInt(s);
				// Four values: the rotation axis x, y and z, followed by the angle.
				Color2 axisAngle = TokenUtil.nextVec4(s);

				Sample sample = findOrCreateSample(i, time, true);
				sample.rotAxisX = axisAngle.values[0];
				sample.rotAxisY = axisAngle.values[1];
				sample.rotAxisZ = axisAngle.values[2];
				sample.rotAngle = axisAngle.values[3];
				sample.hasRotation = true;

				i++;
				continue;
			}
			if (token.equalsIgnoreCase("}")) {
				break;
			}

			if (this.reader.debugLevel >= 2) {
				String f1 = "TM-ANIMATION - ROTATIONS - UNKNOWN TOKEN: "
						+ token;
			}
		}
	}

	private void parseScales() {
		this.hasScale = true;

		int i = 0;
		while (true) {
			StringTokenizer s = this.reader.nextLineTokens();
			if (s == null)
				break;
			if (!s.hasMoreTokens())
				continue;

			String token = s.nextToken();
			// Each scale key holds seven values after the time: scale x, y and z, then the scale
			// axis x, y and z, then its angle.
			if (token.equalsIgnoreCase("*CONTROL_SCALE_SAMPLE")) {
				int time = TokenUtil.nextInt(s);

				Sample sample = findOrCreateSample(i, time, true);
				sample.scaleX = TokenUtil.nextFloat(s);
				sample.scaleY = TokenUtil.nextFloat(s);
				sample.scaleZ = TokenUtil.nextFloat(s);
				sample.scaleAxisX = TokenUtil.nextFloat(s);
				sample.scaleAxisY = TokenUtil.nextFloat(s);
				sample.scaleAxisZ = TokenUtil.nextFloat(s);
				sample.scaleAxisAngle = TokenUtil.nextFloat(s);
				sample.hasScale = true;

				i++;
				continue;
			}
			if (token.equalsIgnoreCase("}")) {
				break;
			}

			if (this.reader.debugLevel >= 2) {
				String f1 = "TM-ANIMATION - SCALES - UNKNOWN TOKEN: " + token;
			}
		}
	}

	// Gives samples without a position the position of the nearest earlier
	// sample that has one, otherwise of the nearest later one.
	public final void fillMissingSamples() {
		if (!this.samples.isEmpty()) {
			int i = 0;
			while (i < this.samples.size()) {
				Sample sample = this.samples.get(i);

				if (!sample.hasPosition) {
					Sample source = null;

					// Earlier candidates may already have been filled in this pass. Example: when
					// only the middle of three samples has a position, the first sample takes it
					// from the later one and the third from the earlier one.
					if (i > 0) {
						int j = i - 1;
						while (j >= 0) {
							Sample candidate = this.samples.get(j);
							if (candidate != null && candidate.hasPosition) {
								source = candidate;
								break;
							}
							j--;
						}
					}

					if (source == null && i < this.samples.size() - 1) {
						int m = i + 1;
						while (m < this.samples.size()) {
							Sample candidate = this.samples.get(m);
							if (candidate != null && candidate.hasPosition) {
								source = candidate;
								break;
							}
							m++;
						}
					}

					if (source != null) {
						sample.hasPosition = true;
						sample.posX = source.posX;
						sample.posY = source.posY;
						sample.posZ = source.posZ;
					}
				}
				i++;
			}
		}
	}

	/**
	 * When no position track was parsed, every sample gets the NODE_TM position, so node must then
	 * be non-null. The method always reads the first sample, so the list must not be empty. A
	 * first sample before time 10 is reset to no rotation about the z axis and to unit scale,
	 * while its scale axis is left as it is.
	 */
	public final void applyStaticPose(TmNode node) {
		if ((!this.hasPosition) && (!this.samples.isEmpty())) {
			int i = 0;
			while (i < this.samples.size()) {
				Sample s = this.samples.get(i);
				s.posX = node.tmPos.x;
				s.posY = node.tmPos.y;
				s.posZ = node.tmPos.z;
				s.hasPosition = true;
				i++;
			}
		}

		Sample first = this.samples.get(0);
		if (first.time < 10) {
			first.rotAxisX = 0.0F;
			first.rotAxisY = 0.0F;
			first.rotAxisZ = 1.0F;
			first.rotAngle = 0.0F;
			first.scaleX = 1.0F;
			first.scaleY = 1.0F;
			first.scaleZ = 1.0F;
		}
	}

	// Rebuilds the sample list at a fixed frame time, filling gaps with
	// copies of the previous sample.
	public final void resampleSamples() {
		int lastTime = -1;

		if (!this.samples.isEmpty()) {
			int frameTime = -1;
			int time = -1;
			// A positive defaultFrameTime wins. Otherwise the step is the smallest gap above 10
			// between consecutive times, counting from 0: times 0, 160 and 320 give gaps of 0, 160
			// and 160, so the step is 160. If no gap exceeds 10, the step stays -1 and nothing
			// changes.
			if (AseDocument.defaultFrameTime > 0) {
				frameTime = AseDocument.defaultFrameTime;
			} else if ((!this.samples.isEmpty()) && (this.samples.size() > 0)) {
				int prevTime = 0;
				int i2 = 0;
				while (i2 < this.samples.size()) {
					Sample sample = this.samples.get(i2);
					time = sample.time;

					int dt = time - prevTime;

					if (dt > 10) {
						if ((dt < frameTime) || (frameTime == -1)) {
							frameTime = dt;
						}
					}
					prevTime = time;
					i2++;
				}
			}
			if ((!this.samples.isEmpty()) && (this.samples.size() > 0)) {
				int i2 = 0;

				// lastTime ends as the time of the last sample in list order.
				while (i2 < this.samples.size()) {
					Sample sample = this.samples.get(i2);
					lastTime = time = sample.time;
					i2++;
				}
			}

			// A last time of 0 or less, as with a single sample at time 0, leaves the list
			// untouched.
			if ((frameTime > 0) && (lastTime > 0)) {
				// Frames cover time 0 through lastTime inclusive: a step of 192 and a last time of
				// 960 give 960 / 192 + 1 = 6. The list is rebuilt only when this exceeds the
				// current count.
				int frameCount = lastTime / frameTime + 1;
				if (frameCount > this.samples.size()) {
					ArrayList<Sample> resampled = new ArrayList<Sample>();
					Sample sample = null;

					int gridTime = 0;
					for (int i1 = 0; i1 < frameCount; i1++) {
						// Index 0 with create set to false searches the whole list, so only a
						// sample with exactly this grid time is reused; samples lying between grid
						// times are dropped.
						Sample s = findOrCreateSample(0, gridTime, false);
						if (s == null) {
							// A missing first grid time gets a template built from the first
							// sample, with identity rotation, unit scale and a zeroed scale axis.
							if (sample == null) {
								sample = new Sample(this.owner,
										this.samples.get(0));
								sample.rotAngle = 0.0F;
								sample.rotAxisY = 0.0F;
								sample.rotAxisX = 0.0F;
								sample.rotAxisZ = 1.0F;
								sample.scaleX = 1.0F;
								sample.scaleY = 1.0F;
								sample.scaleZ = 1.0F;
								sample.scaleAxisAngle = 0.0F;
								sample.scaleAxisZ = 0.0F;
								sample.scaleAxisY = 0.0F;
								sample.scaleAxisX = 0.0F;
							}
							// Later gaps are built from the previous grid entry. Example with a
							// step of 192 and samples at 0 and 576: 0 is found, 192 and 384 are
							// built from their predecessors, and 576 is found.
							s = new Sample(this.owner, sample);
							s.time = gridTime;
						}
						sample = s;

						resampled.add(s);
						gridTime += frameTime;
					}

					this.samples = resampled;
				}
			}
		}
	}

	/**
	 * Reads until '}' or the end of input, dispatching each track block to its parser; unknown
	 * keywords are skipped.
	 */
	final void parse() {
		while (true) {
			StringTokenizer localStringTokenizer = this.reader.nextLineTokens();
			if (localStringTokenizer == null)
				break;
			if (!localStringTokenizer.hasMoreTokens())
				continue;

			String str = localStringTokenizer.nextToken();
			if (str.equalsIgnoreCase("*NODE_NAME")) {
				this.nodeName = TokenUtil.nextQuotedString(localStringTokenizer);
				if (this.reader.debugLevel >= 3) {
					String f1 = "name >>>" + this.nodeName + "<<<";
				}
				continue;
			}
			if (str.equalsIgnoreCase("*CONTROL_POS_TRACK")) {
				parsePositions();
				continue;
			}
			if (str.equalsIgnoreCase("*CONTROL_ROT_TRACK")) {
				parseRotations();
				continue;
			}
			if (str.equalsIgnoreCase("*CONTROL_SCALE_TRACK")) {
				parseScales();
				continue;
			}
			if (str.equalsIgnoreCase("}")) {
				break;
			}

			if (this.reader.debugLevel >= 2) {
				String f2 = "TM-ANIMATION - UNKNOWN TOKEN: " + str;
			}
		}
	}
}
