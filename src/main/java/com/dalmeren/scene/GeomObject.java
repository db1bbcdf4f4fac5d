/*
 * Reads one geometry object block from the shared line-token reader and stores its name, shadow
 * and blur flags, material reference, mesh and animation. Each keyword line either sets a field or
 * hands the following lines to a nested parser. The nested parsers are the superclass
 * node-transform reader, Mesh and NodeTransform, and each one consumes its own sub-block through
 * the same reader. The loop ends at this block's closing brace or when the reader returns no more
 * lines, so every nested parser must leave the reader just past its own closing brace.
 */
package com.dalmeren.scene;

import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;
import java.util.StringTokenizer;

public final class GeomObject extends TmNodeParser {

    public String nodeName;
    public Mesh mesh;
    public int motionBlur;
    public int castShadow;
    public int recvShadow;
    public int materialRef;
    public NodeTransform tmAnimation;
    public ArrayList children;

    GeomObject(AseReader reader, AseDocument scene) {
        super(reader, scene);
        // Starts at -1, so an object with no *MATERIAL_REF line can be told apart from one that
        // references material 0.
        this.materialRef = -1;
        this.children = new ArrayList();
    }

    final void parse() {
        while (true) {
            StringTokenizer token = this.reader.nextLineTokens();
            if (token == null) break;

            // A blank line yields a tokenizer with no tokens and is skipped.
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*NODE_NAME")) {
                nodeName = TokenUtil.nextQuotedString(token);
                if (this.reader.debugLevel >= 3) {
                    String log = "nodeName >>>" + nodeName + "<<<";
                }


            } else if (s.equalsIgnoreCase("*NODE_TM")) {
                super.readNode();
            } else if (s.equalsIgnoreCase("*MESH")) {
                // A second *MESH block replaces the earlier mesh after the error is logged, so
                // only the last mesh is kept.
                if (mesh != null) Log.e("AseGObject", "!!! MORE MESHES IN GOBJECT !!!");
                mesh = new Mesh(this, this.reader);
                mesh.parse();
            } else if (s.equalsIgnoreCase("*PROP_MOTIONBLUR")) {
                motionBlur = TokenUtil.nextInt(token);
            } else if (s.equalsIgnoreCase("*PROP_CASTSHADOW")) {
                castShadow = TokenUtil.nextInt(token);
            } else if (s.equalsIgnoreCase("*PROP_RECVSHADOW")) {
                recvShadow = TokenUtil.nextInt(token);
            } else if (s.equalsIgnoreCase("*MATERIAL_REF")) {
                materialRef = TokenUtil.nextInt(token);
            } else if (s.equalsIgnoreCase("*TM_ANIMATION")) {
                // requireNonNull throws NullPointerException when scene is null, before any
                // animation line is read.
                tmAnimation = new NodeTransform(Objects.requireNonNull(scene), this.reader);
                tmAnimation.parse();
            } else if (s.equalsIgnoreCase("}")) {
                // Only this object's own closing brace reaches here, because nested parsers
                // consume the braces of their own blocks.
                break;
            } else if (this.reader.debugLevel >= 2) {
                String log = "GOBJECT - UNKNOWN TOKEN: " + s;
            }
        }
    }
}
