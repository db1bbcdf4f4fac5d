/*
 * A single save method taking the SaveContext and its output stream, so a part can write nested
 * parts through the same context.
 */
package com.io;

import java.io.DataOutputStream;

/**
 * Something that writes itself into a scene file. Each implementation writes its own tag through
 * the SaveContext first; its load reads the fields after that tag.
 */
public interface Persistable {
	public int save(SaveContext context, DataOutputStream output);
}
