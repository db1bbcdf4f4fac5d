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

    AseReader reader3;
    AseDocument scene3;

    GeomObject(AseReader reader, AseDocument scene) {
        super(reader, scene);
        this.materialRef = -1;
        this.children = new ArrayList();
        this.reader3 = reader;
        this.scene3 = scene;
        if (this.reader3.debugLevel >= 3 )
        {
        }
    }

    final void parse() {
        while (true) {
            StringTokenizer token = this.reader3.nextLineTokens();
            if (token == null) break;

            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*NODE_NAME")) {
                nodeName = TokenUtil.nextQuotedString(token);
                if (this.reader3.debugLevel >= 3) {
                    String log = "nodeName >>>" + nodeName + "<<<";
                }


            } else if (s.equalsIgnoreCase("*NODE_TM")) {
                super.readNode();
            } else if (s.equalsIgnoreCase("*MESH")) {
                if (mesh != null) Log.e("AseGObject", "!!! MORE MESHES IN GOBJECT !!!");
                mesh = new Mesh(this, this.reader3);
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
                tmAnimation = new NodeTransform(Objects.requireNonNull(scene3), this.reader3);
                tmAnimation.parse();
            } else if (s.equalsIgnoreCase("}")) {
                break;
            } else if (this.reader3.debugLevel >= 2) {
                String log = "GOBJECT - UNKNOWN TOKEN: " + s;
            }
        }
    }
}
