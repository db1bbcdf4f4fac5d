/*
 * Holds one material's colors, scalar properties, texture maps and nested submaterials, all filled
 * by parse from the owning MaterialList's shared reader. parse reads keyword lines until the
 * block's closing brace. A *SUBMATERIAL line creates a child Material with this one as its parent
 * and recurses into it. A *MAP_ line hands the lines that follow to a MaterialMap, which is kept
 * only if its sub-number fits the maps array. Both nested parsers consume their own block, so this
 * loop resumes on the next property line.
 */
package com.dalmeren.scene;

import java.util.ArrayList;
import java.util.StringTokenizer;

import com.zalvorio.math.Color2;

public final class Material {

    final MaterialList owner;
    /* package-private */ Material parent;
    /* package-private */ int id;
    /* package-private */ int numSubMaterials;
    /**
     * Stays null until the first *SUBMATERIAL line. Submaterials are then appended in file order,
     * not placed by their index.
     */
    public ArrayList subMaterials;
    /**
     * Twelve slots indexed by each map's sub-number; a slot that no map was assigned to stays
     * null.
     */
    public MaterialMap[] maps;
    public String name;
    public String className;
    public Color2 ambient;
    public Color2 diffuse;
    public Color2 specular;
    public float shine;
    public float shineStrength;
    public float transparency;
    public float wireSize;
    public String shading;
    public float xpFalloff;
    public float selfIllum;
    public String falloff;
    public String xpType;

    Material(MaterialList owner, int id, Material parent) {
        this.owner = owner;
        this.numSubMaterials = 0;
        this.maps = new MaterialMap[12];
        this.subMaterials = null;


        if (this.owner.reader.debugLevel >= 3 )
        {
            String log = "ctor() MATERIAL ID = " + id;
        }
        this.id = id;
        this.parent = parent;
    }

    /**
     * Returns null both for an id outside 0..11 and for an empty slot, so callers must check the
     * result.
     */
    public final MaterialMap getMap(int id) {
        if (id < 0 || id >= this.maps.length) {
            return null;
        }
        return this.maps[id];
    }

    final void parse() {
        do {
            StringTokenizer token = this.owner.reader.nextLineTokens();
            if (token == null) {
                return;
            }
            if (!token.hasMoreTokens()) continue;
            String s = token.nextToken();

            if (s.equalsIgnoreCase("*NUMSUBMTLS")) {
                // The declared count is only recorded; it neither sizes nor limits the submaterial
                // list.
                numSubMaterials = TokenUtil.nextInt(token);
                continue;
            }
            if (s.equalsIgnoreCase("*SUBMATERIAL")) {


                // The number after *SUBMATERIAL becomes the child's id. For example, "*SUBMATERIAL
                // 2" gives a child with id 2, appended at whatever list position comes next.
                int subMatIndex = TokenUtil.nextInt(token);

                if (this.owner.reader.debugLevel >= 3 )
                {
                    String log = "newSubMaterial: " + subMatIndex;
                }

                if (this.subMaterials == null) {
                    this.subMaterials = new ArrayList();
                }

                final Material subMaterial = new Material(owner,subMatIndex, this);

                // Add to submaterial list
                subMaterials.add(subMaterial);

                subMaterial.id = subMatIndex;
                // The child shares this material's owner and reader, and it reads lines through
                // its own closing brace before this loop continues.
                subMaterial.parse();
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_NAME")) {
                name = TokenUtil.nextQuotedString(token);
                if (this.owner.reader.debugLevel < 3) continue;
                String log = "name >>>" + name + "<<<";
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_CLASS")) {
                className = TokenUtil.nextQuotedString(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_AMBIENT")) {
                ambient = TokenUtil.nextVec4(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_DIFFUSE")) {
                diffuse = TokenUtil.nextVec4(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_SPECULAR")) {
                specular = TokenUtil.nextVec4(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_SHINE")) {
                shine = TokenUtil.nextFloat(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_SHINESTRENGTH")) {
                shineStrength = TokenUtil.nextFloat(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_TRANSPARENCY")) {
                transparency = TokenUtil.nextFloat(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_WIRESIZE")) {
                wireSize = TokenUtil.nextFloat(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_SHADING")) {
                // Shading, falloff and type are kept as single raw tokens, while name and class
                // are read as quoted strings.
                shading = TokenUtil.nextToken(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_XP_FALLOFF")) {
                xpFalloff = TokenUtil.nextFloat(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_SELFILLUM")) {
                selfIllum = TokenUtil.nextFloat(token);
                continue;
            }

            if (s.equalsIgnoreCase("*MATERIAL_FALLOFF")) {
                falloff = TokenUtil.nextToken(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MATERIAL_XP_TYPE")) {
                xpType = TokenUtil.nextToken(token);
                continue;
            }

            // Matches any keyword that contains *MAP_, such as *MAP_DIFFUSE or *MAP_BUMP. None of
            // the keywords checked above contain it, so they never reach this branch.
            if (s.contains("*MAP_")) {
                final MaterialMap map =new MaterialMap(owner, this);
                map.parse();

                // A map with no *MAP_SUBNO line keeps sub-number -1 and, like any number past 11,
                // is parsed and then dropped. A later map with the same sub-number overwrites the
                // earlier one.
                if (map.subNumber < 0 || map.subNumber >= this.maps.length) {
                    continue;
                }
                maps[map.subNumber] = map;


                if (this.owner.reader.debugLevel < 3) continue;
                String log = "assigned map " + map.subNumber;
                continue;
            }




            // The closing brace ends this material; any other unrecognized keyword is skipped.
            if (s.equalsIgnoreCase("}")) break;
            if (this.owner.reader.debugLevel < 2) continue;
            String log = "MATERIAL - UNKNOWN TOKEN: " + s;
        } while (true);
    }
}
