/*
 * Wraps one input and one output data stream with typed helpers for the scene format. Writers tag
 * each part with an int and mark optional values: a boolean before strings, a -1 length for a
 * missing buffer, the EMPTY tag for a missing node. Counts precede float arrays and buffers but
 * not matrices, so a reader must call the matching reads in the same order as the writes.
 */
package com.io;

import android.util.Log;

import com.selnorex.scene.SceneNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads and writes the scene file. Every part starts with an int tag (1 scene, 2 node, 3 extra
 * info, 4 mesh, 5 bounding sphere, 6 animation); EMPTY stands where a part is missing.
 */
public class SaveContext {
	static final int SCENE = 1;
	static final int EMPTY = 0;

	public DataInputStream dataIn;
	public DataOutputStream output;

	public SaveContext() {
	}

	/**
	 * Reads the tag Scene.save writes first. Returns false, after logging, when it is not there.
	 */
	public final boolean beginLoad() {
		int tag = -1;
		try {
			tag = readHeader();
		} catch (IOException e) {
			// A read failure leaves tag at -1, so it is reported as not a scene and the method
			// returns false.
			e.printStackTrace();
		}
		if (tag != SCENE) {
			Log.e("SaveContext", "!!! NOT A SCENE !!! tag = " + tag);
			return false;
		}
		return true;
	}

	public final int readHeader() throws IOException {
		return dataIn.readInt();
	}

	public final void writeHeader(int tag) {
		try {
			// An IOException is logged and swallowed, so a failed tag write does not stop the
			// caller from writing the next fields.
			output.writeInt(tag);
		} catch (IOException e) {
			Log.e("SaveContext", "!!! SAVE ERROR !!!");
			e.printStackTrace();
		}
	}

	public final int readType() throws IOException {
		return readHeader();
	}

	public final void writeType(int tag) {
		writeHeader(tag);
	}

	public final void writeEmpty() {
		writeHeader(EMPTY);
	}

	public final void writeNull() {
		writeHeader(EMPTY);
	}

	public final void writeNode(SceneNode node) {
		if (node == null) {
			writeEmpty();
		} else {
			node.save(this, output);
		}
	}

	public final String readString() throws IOException {
		if (!dataIn.readBoolean()) {
			return null;
		}
		return dataIn.readUTF();
	}

	public final void writeString(String s) throws IOException {
		output.writeBoolean(s != null);
		if (s != null) {
			// writeUTF throws UTFDataFormatException when the encoded string is longer than 65535
			// bytes.
			output.writeUTF(s);
		}
	}

	/**
	 * Reads as many floats as were written into values, which must be long enough.
	 */
	public final void readFloats(float[] values) throws IOException {
		// A count larger than values.length throws ArrayIndexOutOfBoundsException after part of
		// the stream has already been read.
		int count = dataIn.readInt();
		for (int i = 0; i < count; i++) {
			values[i] = dataIn.readFloat();
		}
	}

	public final void writeFloats(float[] values) throws IOException {
		output.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			output.writeFloat(values[i]);
		}
	}

	/**
	 * A matrix is the twelve floats of a 3x4 transform, with no count.
	 */
	public final void readMatrix(float[] m) throws IOException {
		for (int i = 0; i < 12; i++) {
			m[i] = dataIn.readFloat();
		}
	}

	public final void writeMatrix(float[] m) throws IOException {
		for (int i = 0; i < 12; i++) {
			output.writeFloat(m[i]);
		}
	}

	/**
	 * Returns a direct, native-order buffer at position 0, or null when null was written.
	 */
	public final ByteBuffer readBuffer() throws IOException {
		int size = dataIn.readInt();
		// Any negative size, not only -1, reads as null; a size of 0 gives an empty buffer.
		if (size < 0) {
			return null;
		}
		byte[] bytes = new byte[size];
		dataIn.readFully(bytes);
		ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		buffer.put(bytes);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Writes the whole capacity, whatever the buffer's position and limit; they are left as they
	 * were.
	 */
	public final void writeBuffer(ByteBuffer buffer) throws IOException {
		if (buffer == null) {
			output.writeInt(-1);
			return;
		}
		// The duplicate shares the bytes but has its own position and limit, and clear on it sets
		// position 0 and limit to capacity.
		ByteBuffer all = buffer.duplicate();
		all.clear();
		byte[] bytes = new byte[all.capacity()];
		all.get(bytes);
		output.writeInt(bytes.length);
		output.write(bytes);
	}
}
