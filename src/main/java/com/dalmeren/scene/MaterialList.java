/*
 * Reads the material list block: it records the declared count and builds one top-level Material
 * per *MATERIAL line. Each material parses its own block from the shared reader, and the loop runs
 * until the list's closing brace or the end of input.
 */
package com.dalmeren.scene;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class MaterialList {

    /**
     * Top-level materials in file order; the index after *MATERIAL is stored as the id, not used
     * as a list position.
     */
    ArrayList materials;
    /**
     * Declared count from *MATERIAL_COUNT; it is not compared with the number of materials
     * actually read.
     */
    int count;
    AseReader reader;
    AseDocument scene;

    MaterialList(final AseReader reader, final AseDocument scene) {
        this.materials = new ArrayList();
        this.reader = reader;
        this.scene = scene;
    }

    final void parse() {
        while (true) {
            final StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MATERIAL_COUNT")) {
                count = TokenUtil.nextInt(token);
            } else {
                if (!s.equalsIgnoreCase("*MATERIAL")) {
                    if (s.equalsIgnoreCase("}")) {
                          return;
                    }
                    String log = "MATERIAL LIST - UNKNOWN TOKEN: " + s;
                    continue;
                }

                int matIndex = TokenUtil.nextInt(token);
                // A null parent marks a top-level material.
                Material material = new Material(this,matIndex, null);
                this.materials.add(material);
                material.id = matIndex;
                material.parse();
            }
        }
    }
}
